/*
 * Shows the user's visit records in a pull-to-refresh list that loads ten at a time; tapping a row
 * opens the detail screen with that record's id. Each fetch runs runnable on a background thread,
 * which stores the response in jsonString_visit and signals handler. getListData then builds a
 * fresh adapter for a first page, or appends to newvisitrecordlist for later pages. A null
 * newvisitrecordlist means first-page mode, and x is the offset into that list used to choose
 * startId. onResume and onRefresh reset both and reload page one.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.VisitRecordAdapter;
import com.sollero.dldemo.dal.VisitRecordModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.VisitRecordService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitRecordActivity extends com.sollero.dldemo.ui.BaseActivity implements XListView.IXListViewListener{

	ImageButton back;
	TextView tv_title;
	XListView visitrecordlistview;
	List<VisitRecordModel> visitrecordlist;
	List<VisitRecordModel> newvisitrecordlist;
	private Handler mhandler;
	VisitRecordAdapter visitrecordadapter;
	String jsonString_visit;
	int startId;
	PopupWindow pw = null;
	int x = 0;
	/**
	 * Set by onLoadMore to block further load-more calls while a request is pending; handler
	 * clears it.
	 */
	boolean flag = false;//判断当加载结束后，第二般继续加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitrecordlist);
		// sp, user_id and user_token are inherited; the stored values default to 0 and an empty
		// string.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USERTOKEN", "");
		startProgressDialog("正在加载中...");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("上传记录");
		visitrecordlistview = (XListView) findViewById(R.id.visitrecordlistview);
		back = (ImageButton) findViewById(R.id.back);
		mhandler = new Handler();// 可以处理多线程的消息，也就是说多个线程执行完毕后发送消息通知父类
		visitrecordlistview.setXListViewListener(this);// xlistview类

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		visitrecordlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				if(newvisitrecordlist==null){
						// Positions are offset by one from list indexes, so position 1 maps to
						// element 0.
						if(position<=visitrecordlist.size()){
							bundle.putInt("id", visitrecordlist.get(position-1).getId());
							openActivity(VisitRecordDetailActivity.class, bundle);
							}
					}else{
						if(position<=newvisitrecordlist.size()){
							bundle.putInt("id", newvisitrecordlist.get(position-1).getId());
							openActivity(VisitRecordDetailActivity.class, bundle);
							}
						}
				}
			});
	}

	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_visit_list");
		param.put("userid", user_id);
		param.put("usertoken", user_token);
		param.put("kewords", "");
		param.put("starttime", "");
		param.put("endtime", "");
		param.put("getcount", 10);
		// startId becomes the id of the last record already held. Worked case: with ten records
		// and x at 0, x becomes 9, which is below 10, so element 9 is used; on the next call x
		// becomes 19, the last element of a 20-record list.
		if (newvisitrecordlist != null) {// 若newvisitrecordlist不为null（说明有过加载更多操作）

			if (x == 0) {
				x = x + 9;
				if (x < newvisitrecordlist.size()) {
					x = newvisitrecordlist.size() - 1;
					startId = newvisitrecordlist.get(x).getId();
				}
			} else {
				x = x + 10;
				startId = newvisitrecordlist.get(x).getId();
			}
			param.put("startid", startId);// 添加startid参数
		} else {
			param.put("startid", 0);
		}
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (null != jsonString_visit) {
				getListData();
			}
			// Cleared after every response, whether or not parsing succeeded.
			flag = false;
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 传送数据
			try {
				jsonString_visit = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};

	public void getListData() {
		if (newvisitrecordlist != null) {// 若newvisitrecordlist不为null（说明有过加载更多操作）
			try {
				//解析jsonString返回值的函数
				visitrecordlist = VisitRecordService.getJSONlistshops(jsonString_visit);
				// The page is appended to the accumulated list; a page shorter than ten disables
				// load-more.
				newvisitrecordlist.addAll(visitrecordlist);
				if(visitrecordlist.size()<10){
					visitrecordlistview.setPullLoadEnable(false);
				}
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != newvisitrecordlist) {
				// The existing adapter is reused and refreshed with the full accumulated list.
				visitrecordadapter.refreshData(newvisitrecordlist);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}else{
			try{
				visitrecordlist = VisitRecordService.getJSONlistshops(jsonString_visit);
				if(visitrecordlist.size()<10){
					visitrecordlistview.setPullLoadEnable(false);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (null != visitrecordlist) {
				// A first-page load always builds a new adapter, so any appended pages are
				// dropped.
				visitrecordadapter = new VisitRecordAdapter(VisitRecordActivity.this, visitrecordlist,visitrecordlistview,user_id,user_token);
				visitrecordadapter.refreshData(visitrecordlist);
				visitrecordlistview.setAdapter(visitrecordadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			// Every resume resets the paging state and reloads page one.
			newvisitrecordlist = null;
			x = 0;
			new Thread(runnable).start();
			}
		super.onResume();
	}
	
	public void initdata() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();// 在后台线程请求数据
			}
	}

	private void onLoad() {
		// 停止刷新
		visitrecordlistview.stopRefresh();
		visitrecordlistview.stopLoadMore();
		// 设置没更新时的刷新时间
		visitrecordlistview.setRefreshTime("刚刚");
	}

	private void moreinfos() {
			// Loads another page only when the last fetched page was full. The first time, it
			// copies page one into newvisitrecordlist; after that it loads only while x+10 is
			// below the list size, e.g. x 9 with 20 records held.
			if (visitrecordlist != null && visitrecordlist.size() >= 10) {
				if (newvisitrecordlist == null) {// 第一次初始化newvisitrecordlist
					newvisitrecordlist = new ArrayList<VisitRecordModel>();
					newvisitrecordlist.addAll(visitrecordlist);
					this.initdata();
				} else if (x + 10 < newvisitrecordlist.size()) {//正常加载
					this.initdata();
				}
			}
	}

	// 下拉刷新，在onRefresh()方法里
	public void onRefresh() {
		// After 2000 ms the accumulated list and offset are cleared, so GetJsongDate sends startid
		// 0.
		mhandler.postDelayed(new Runnable() {
			public void run() {
				newvisitrecordlist = null;
				onLoad();
				x = 0;
				initdata();
			}
		}, 2000);// 2秒后重新加载第一页
	}

	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			public void run() {
				if (flag == false) {
					onLoad();
					moreinfos();//加载下一页数据
					if (newvisitrecordlist != null) {
						// flag becomes true when x+10 does not exceed the list size, as right
						// after the first load-more (x 0, ten records), which blocks repeats until
						// handler resets it.
						if (x + 10 > newvisitrecordlist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					if (visitrecordadapter != null) {
						visitrecordadapter.notifyDataSetChanged();
					}
				}
			}
		}, 2000);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void findViewById() {
	}

	}
