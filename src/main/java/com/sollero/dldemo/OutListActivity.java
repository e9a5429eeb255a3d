/*
 * Shows a paged list of go-out records fetched from a remote JSON service, with pull-to-refresh
 * and load-more through XListView. Each request runs on a new background thread. That thread
 * stores the raw response in jsonString_out and posts to handler, which parses it on the main
 * thread in getListData and rebinds the adapter. Paging state lives in newoutlist, x, lastStartId
 * and flag. onResume and onRefresh clear it to fetch the first page, while onLoadMore grows
 * newoutlist and advances x so the next request starts after the last loaded row.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollero.dldemo.adapter.OutAdapter;
import com.sollero.dldemo.dal.OutModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.OutService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutListActivity extends BaseActivity implements XListView.IXListViewListener{

	private ImageButton back;
	XListView out;
	OutAdapter outadapter;
	List<OutModel> outlist;
	/**
	 * Null while only the first page is shown; once load-more starts it holds every row loaded so
	 * far, and getListData appends each new page to it.
	 */
	List<OutModel> newoutlist;
	String jsonString_out;
	private Handler mhandler;
	private Button addoutlist;
	int roleid;
	int lastStartId;
	/**
	 * Index into newoutlist of the last loaded row, whose id becomes startid; 0 means no later
	 * page has been requested since the last reset.
	 */
	int x = 0;
	/**
	 * True while a load-more request is outstanding so onLoadMore ignores further triggers;
	 * handler clears it when a response arrives.
	 */
	boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outlist);
		startProgressDialog("正在加载中...");
		addoutlist = (Button) findViewById(R.id.addoutlist);
		out = (XListView) findViewById(R.id.outlist);
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = this.getIntent();
		userid=intent.getExtras().getInt("userid");
		usertoken=intent.getExtras().getString("usertoken");
		roleid=intent.getExtras().getInt("roleid");
		outflag=intent.getExtras().getString("outflag");
		mhandler = new Handler();
		out.setXListViewListener(this);
		addoutlist.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(OutListActivity.this,OutApplicationActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OutListActivity.this.finish();
			}
		});
		out
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position;
				// Position 0 and the position one past the last data row are skipped, so only data
				// rows toggle their image; the row count comes from whichever list is currently
				// bound.
				if(newoutlist == null){
					if (pos != 0 && pos != outlist.size() + 1){
						outadapter.changeImageVisable(view,position);
					}
				}else{
					if (pos != 0 && pos != newoutlist.size() + 1){
						outadapter.changeImageVisable(view,position);
					}
				}
				
			}
		});
	}
	
	/**
	 * Builds a 10-row page request. Without newoutlist it starts from startid 0; otherwise x moves
	 * to the last loaded row. For example, after the first page newoutlist has 10 rows, x goes
	 * from 0 to 9 and startid is the id at index 9; the next call moves x to 19 for a 20-row list.
	 * It blocks on the network, so only runnable calls it.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_goout_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("endtime", "");
		param.put("getcount", 10);
		if(newoutlist != null){
			if(x == 0){
				x +=9;
				if(x < newoutlist.size()){
					x = newoutlist.size() - 1;
					lastStartId = newoutlist.get(x).getId();
				}	
			}else{
				x +=10;
				lastStartId = newoutlist.get(x).getId();
			}
			param.put("startid", lastStartId);
		}else{
		   param.put("startid", 0);
		}
	return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}
	/**
	 * Reloads from startid 0 with getcount equal to the rows already accumulated, so one request
	 * can replace every loaded page.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_goout_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("endtime", "");
		if(newoutlist == null){
			param.put("getcount", 10);
		}else{
			param.put("getcount", newoutlist.size());
		}
		param.put("startid", 0);
	return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// UI界面的更新等相关操作
			if (jsonString_out != null) {
				getListData();
			}
			flag = false;
			stopProgressDialog();
		}
	};
	/**
	 * Runs off the main thread; any exception leaves jsonString_out null, and a message is always
	 * sent so the progress dialog gets dismissed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_out = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_out = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_out = GetJsongDate1();
				if (jsonString_out != null) {
					// 重新加载的列表替换原来的列表
					newoutlist = null;
					x = 0;
				}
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
	 * When newoutlist exists, the parsed page is appended and a new adapter is built over the
	 * whole list; otherwise the page itself becomes the list. If parsing throws, outlist keeps its
	 * previous value.
	 */
	public  void getListData(){
		if(newoutlist != null){
			try {
				outlist = OutService.getJSONlistshops(jsonString_out);
				newoutlist.addAll(outlist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newoutlist != null) {
				outadapter = new OutAdapter(this, newoutlist, out,userid,usertoken,outflag);
				outadapter.refreshData(newoutlist);
				out.setAdapter(outadapter);

			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}else{
			try {
				outlist = OutService.getJSONlistshops(jsonString_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (outlist != null) {
				outadapter = new OutAdapter(this, outlist, out,userid,usertoken,outflag);
				outadapter.refreshData(outlist);
				out.setAdapter(outadapter);

			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	public void initdata() {
		// Without network only a toast is shown, and no response reaches handler.
		boolean networkState = NetworkDetector.detect(OutListActivity.this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();

		}
	}
	public void initdata1() {
		boolean networkState = NetworkDetector.detect(OutListActivity.this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable1).start();

		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen discards loaded pages and refetches page one; without network
		// the progress dialog started in onCreate is closed here, since handler will not run.
		boolean networkState = NetworkDetector.detect(OutListActivity.this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			// 从第一页重新加载
			newoutlist = null;
			x = 0;
			new Thread(runnable).start();
		}
		super.onResume();
	}

	/**
	 * Only a last page of 10 or more rows leads to another request. The first load-more copies
	 * that page into newoutlist before requesting; later ones request only while x + 10 is below
	 * the list size, e.g. x 9 with 20 rows gives 19 < 20.
	 */
	private void moreinfos() {
		if (outlist != null && outlist.size() >= 10) {
			if (newoutlist == null) {
				newoutlist = new ArrayList<OutModel>();
				newoutlist.addAll(outlist);
				initdata();
			} else {
				if (x + 10 < newoutlist.size()) {
					initdata();
				}
			}
		}
	}
	
	private void onLoad() {
		out.stopRefresh();
		out.stopLoadMore();
		out.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The 2-second delay runs on the main thread via mhandler; clearing newoutlist and x makes
		// the next response replace the list from the first page.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新时重置分页状态
				newoutlist = null;
				onLoad();
				x = 0;
				initdata();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!flag){
					onLoad();
				    moreinfos();
				    // flag becomes true when x + 10 does not exceed the accumulated size, blocking
				    // repeat triggers until handler clears it; otherwise it stays false so another
				    // swipe can try again.
				    if(newoutlist != null){
					   if(x + 10 > newoutlist.size()){
						   flag = false;
					   }else{
						   flag = true;
					   }
				    }
				    if (outadapter != null)
				    	outadapter.notifyDataSetChanged();
				}
				
			}
		}, 2000);
	}
}
