/*
 * Pages through attendance records ten at a time in an XListView. load records the start id, shows
 * the dialog and fetches "get_daka_list" on a worker thread. The handler replaces the list when
 * startId is 0 and appends the page otherwise, then ends both pull states. Pull-to-refresh calls
 * load(0), and load-more passes the id of the last loaded record so the server continues after it.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollero.dldemo.adapter.DaKaInforAdapter;
import com.sollero.dldemo.dal.DaKaInforListModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.DaKaInformationService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤记录列表
 */
public class DaKaInformationListActivity extends BaseActivity implements XListView.IXListViewListener {
	ImageButton back;
	XListView dakalistview;
	// 已加载的考勤记录
	List<DaKaInforListModel> dakalist = new ArrayList<DaKaInforListModel>();
	DaKaInforAdapter dakaadapter;
	String jsonString_daka;
	// 下一页的起始ID, 0为第一页
	int startId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dakainformation);
		userid = getIntent().getExtras().getInt("userid");
		usertoken = getIntent().getExtras().getString("usertoken");
		back = (ImageButton) findViewById(R.id.back);
		dakalistview = (XListView) findViewById(R.id.dakalistview);
		dakalistview.setXListViewListener(this);
		// The adapter holds the same dakalist instance that the handler changes in place.
		dakaadapter = new DaKaInforAdapter(this, dakalist, dakalistview, userid, usertoken);
		dakalistview.setAdapter(dakaadapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loads the first page; a start id of 0 starts from the top.
		load(0);
	}

	// 获取考勤记录JSON字符串
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_daka_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// The page size 10 must match the handler's check that decides whether more pages may
		// exist.
		param.put("getcount", 10);
		param.put("startid", startId);
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (jsonString_daka != null) {
				try {
					List<DaKaInforListModel> page = DaKaInformationService.getJSONlistshops(jsonString_daka);
					// A refresh (startId 0) replaces the list; any other start id appends to it.
					if (startId == 0) {
						dakalist.clear();
					}
					dakalist.addAll(page);
					// A short page, for example 7 records, turns load-more off; a full page of 10
					// keeps it on.
					dakalistview.setPullLoadEnable(page.size() >= 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed, so the list keeps showing what was already
				// loaded.
				dakaadapter.refreshData(dakalist);
				if (dakalist.isEmpty()) {
					Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
				}
			}
			// Ends both pull states, whichever one started the load.
			dakalistview.stopRefresh();
			dakalistview.stopLoadMore();
			dakalistview.setRefreshTime("刚刚");
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_daka = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(new Message());
		}
	};

	// 从startid之后加载一页
	private void load(int startid) {
		if (!NetworkDetector.detect(this)) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		startId = startid;
		startProgressDialog("正在加载中...");
		new Thread(runnable).start();
	}

	public void onRefresh() {
		load(0);
	}

	public void onLoadMore() {
		if (!dakalist.isEmpty()) {
			// For example, if the last record's id is 153, this asks for the page after 153; an
			// empty list starts no load.
			load(dakalist.get(dakalist.size() - 1).getId());
		}
	}
}
