/*
 * Shows goods fetched from Constants.APIURL ten at a time in an XListView, with pull-to-refresh
 * and load-more. Each fetch runs runnable on a new thread, which stores the reply in
 * jsonString_material and messages handler. handler calls getListData, which creates the adapter
 * for a first page or appends to newmateriallist for later ones. newmateriallist, x and
 * lastStartId hold the paging position, and onResume and onRefresh reset them so loading starts
 * again from startid 0.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.MaterialAdapter;
import com.sollero.dldemo.dal.MaterialModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.MaterialService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialListActivity extends BaseActivity implements XListView.IXListViewListener{

	XListView materiallistview;
		
	MaterialAdapter materialadapter;
	
	/**
	 * Only delays the refresh and load-more callbacks by two seconds; fetch results go to handler.
	 */
	private Handler mhandler;  
	ImageView image;

	List<MaterialModel> materiallist;
	
	List<MaterialModel> newmateriallist;
	String jsonString_material;
	
	int lastStartId;
	
	Button submit;
		
	int x = 0;
	
	/**
	 * Set true in onLoadMore and cleared by handler once a fetch finishes. While it is true,
	 * further load-more callbacks do nothing.
	 */
	boolean flag=false;

	int count = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materiallist);
		materiallistview = (XListView) findViewById(R.id.materiallistview);
		startProgressDialog("正在加载中...");
		submit = (Button) findViewById(R.id.submit);

		Intent intent = this.getIntent();
		// The launching intent must carry "userid" and "usertoken" extras, which are sent with
		// every request.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		    mhandler = new Handler();
		materiallistview.setXListViewListener(this);

		materiallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
	
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);

			if (jsonString_material != null) {
				getListData();
			}
			flag = false;
			stopProgressDialog();
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_material = GetJsongDate();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Without newmateriallist the request starts at startid 0. Otherwise x picks the item whose id
	 * is sent. With 10 items loaded and x at 0, x becomes 9, the last item; on the next call x
	 * becomes 19, the last of 20 items.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_goods_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("getcount", 10);
		if (newmateriallist != null) {
			if (x ==0) {
				x += 9;
				if (x < newmateriallist.size()) {
				x=newmateriallist.size()-1;
				lastStartId = newmateriallist.get(x).getId();
				}
			} else {
				x += 10;
				lastStartId = newmateriallist.get(x).getId();

			}
			param.put("startid", lastStartId);
		} else {
			param.put("startid", 0);
		}
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	/**
	 * A null newmateriallist means a first page, so a new adapter is built. Otherwise the parsed
	 * page is appended and the whole list is refreshed. materiallist always keeps the last parsed
	 * page, which moreinfos checks.
	 */
	public void getListData()   {
		if (newmateriallist != null) {
			try {
				materiallist = MaterialService.getJSONlistshops(jsonString_material);
				newmateriallist.addAll(materiallist);
				flag=false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (newmateriallist != null) {
				materialadapter.refreshData(newmateriallist);

			} else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}

		} else {
			try {
				materiallist = MaterialService.getJSONlistshops(jsonString_material);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (materiallist != null) {
				materialadapter = new MaterialAdapter(MaterialListActivity.this,
						materiallist, materiallistview);
				materialadapter.refreshData(materiallist);
				materiallistview.setAdapter(materialadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
			stopProgressDialog();
		} else {
			// Returning to the screen drops appended pages and reloads from the start, and this
			// fetch closes the dialog opened in onCreate.
			newmateriallist = null;
			x = 0;
			new Thread(runnable).start();
		}
		super.onResume();
	}

	public void initdata() {
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
		} else {

			new Thread(runnable).start();
		}
	}

	/**
	 * More is loaded only when the last page was full, with at least 10 items. The first call
	 * copies that page into newmateriallist, which puts GetJsongDate and getListData into append
	 * mode. Later calls need x + 10 below the size, for example x 9 with 20 items.
	 */
	private void moreinfos() {
		if (materiallist != null && materiallist.size() >= 10) {
			if (newmateriallist == null) {
				newmateriallist = new ArrayList<MaterialModel>();
				newmateriallist.addAll(materiallist);
			    initdata();
			} else {

				if ((x + 10)< newmateriallist.size()) {
					initdata();
				}
			}

		}
		
	}

	/**
	 * 停止刷新并设置刷新时间
	 */

	private void onLoad() {
		materiallistview.stopRefresh();
		materiallistview.stopLoadMore();
		materiallistview.setRefreshTime("刚刚");
	}

	/**
	 * After two seconds, clears newmateriallist and x, so the next fetch uses startid 0 and builds
	 * a new adapter.
	 */
	public void onRefresh() {
		mhandler.postDelayed(new Runnable() {
			public void run() {

				newmateriallist = null;
				onLoad();
			x =0;
				initdata();
				
				
			}
		}, 2000);

	}

	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			public void run() {
				if (!flag) {
					onLoad();
					moreinfos();
					if (newmateriallist != null) {
						if((x+10)>newmateriallist.size()){
							flag = false;
						}else{
							flag = true;
						}
					}
					if (materialadapter != null) {
						materialadapter.notifyDataSetChanged();
					}

				}
			}
		}, 2000);
	}

}
