/*
 * Shows the current user's leave requests in a pull-to-refresh, load-more list and opens the
 * application form. Requests run on worker threads, which store the raw reply in jsonString_leave
 * and notify handler. Handler runs on the main thread and calls getListData to parse the reply and
 * rebuild the adapter. Paging state is shared across these steps. leavelist holds the last page
 * received, and newleavelist collects every page once load-more starts; null means only the first
 * page is shown. x is the index of the last loaded row, used to pick the next startid, and flag
 * blocks load-more while a page request is pending.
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

import com.sollero.dldemo.adapter.LeaveAdapter;
import com.sollero.dldemo.dal.LeaveModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.LeaveService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假列表界面类
 */
public class LeaveListActivity extends BaseActivity implements XListView.IXListViewListener {

	// 顶部
	private ImageButton back;
	// 添加请假记录的按钮
	private Button addleavelist;
	// 下一次查询的起始ID
	int lastStartId;
	// 角色标识
	int roleid;
	// 审核权限的标识
	String leaveflag;
	// 增量数据存储实例列表
	List<LeaveModel> newleavelist;
	// 请假实例列表
	List<LeaveModel> leavelist;
	// 请假适配器类
	LeaveAdapter leaveadapter;
	// 获取数据转换成字符串后的值
	String jsonString_leave;
	// 请假列表控件
	XListView leave;
	/**
	 * x is 0 until a second page is requested; GetJsongDate then moves it to the index of the last
	 * held row and adds 10 on each later page.
	 */
	int x = 0;
	boolean flag = false;
	private Handler mhandler;

	/**
	 * onCreate方法 程序入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavelist);

		startProgressDialog("正在加载中...");
		// 初始化UI组件
		addleavelist = (Button) findViewById(R.id.addleavelist);
		leave = (XListView) findViewById(R.id.leave);
		back = (ImageButton) findViewById(R.id.back);

		// Used only to delay refresh and load-more work by 2000 ms on the main thread.
		mhandler = new Handler();
		// 给XListView设置监听器
		leave.setXListViewListener(this);

		// 获取到父界面传递来的数据
		Intent intent = getIntent();
		// The extras must be present; userid and usertoken are passed on to the form and the
		// adapter, and leaveflag to the adapter.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		roleid = intent.getExtras().getInt("roleid");
		leaveflag = intent.getExtras().getString("leaveflag");

		//返回按钮的点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//添加请假信息按钮的点击事件
		addleavelist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(LeaveListActivity.this,
						LeaveApplicationActivity.class);
				startActivity(intent);
			}
		});

		//列表条目的点击事件
		leave.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 这里需要注意的是点击请假信息的item的时候，里面的是从1开始的，0表示的是topbar的位置
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position;

				if (newleavelist == null) {
					// Positions 0 and size+1 are the list header and footer, so only real rows
					// reach the adapter; size comes from whichever list the adapter currently
					// shows.
					if ((pos != 0) && (pos != leavelist.size() + 1)) {
						leaveadapter.changeImageVisable(view, position);
					}
				} else
				{

					if ((pos != 0) && (pos != newleavelist.size() + 1)) {

						leaveadapter.changeImageVisable(view, position);
					}
				}
			}
		});

	}

	/**
	 * Reload request from startid 0. getcount is the number of rows already loaded, or 10 when
	 * only the first page exists, so one reply replaces all of them.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_leave_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("enddate", "");
		param.put("endtime", "");
		if(newleavelist==null)
			param.put("getcount", 10);
		else
		param.put("getcount", newleavelist.size());
		param.put("startid", 0);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}
	
	// 获取请假列表JSON字符串
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_leave_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("enddate", "");
		param.put("endtime", "");
		param.put("getcount", 10);

		// startid is the id of the last row already held; 0 fetches the first page.
		if (newleavelist != null) {
			if (x == 0) {
				// On the first load-more with 10 rows, x becomes 9 and then size−1 = 9, so startid
				// is the id of row 9. Each later page adds 10; with 20 rows, x = 19.
				x = x + 9;
				if (x < newleavelist.size()) {
					x = newleavelist.size() - 1;
					lastStartId = newleavelist.get(x).getId();
				}
			} else {
				x = x + 10;
				lastStartId = newleavelist.get(x).getId();
			}
			param.put("startid", lastStartId);
		} else {
			param.put("startid", 0);
		}

		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",
				param);
	}

	/**
	 * 获取请假信息返回的数据并显示
	 */
	public void getListData() {
		// Once paging has started, the new page is appended to newleavelist and the adapter is
		// rebuilt over all rows collected so far.
		if (newleavelist != null) {
			try {
				leavelist = LeaveService.getJSONlistshops(jsonString_leave);
				newleavelist.addAll(leavelist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newleavelist != null) {
				leaveadapter = new LeaveAdapter(this, newleavelist, leave,
						userid, usertoken, leaveflag);
				leaveadapter.refreshData(newleavelist);
				leave.setAdapter(leaveadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			try {
				// On the first-page path, the parsed page becomes leavelist and is shown directly.
				leavelist = LeaveService.getJSONlistshops(jsonString_leave);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (leavelist != null) {
				leaveadapter = new LeaveAdapter(this, leavelist, leave,
						userid, usertoken, leaveflag);
				leaveadapter.refreshData(leavelist);
				leave.setAdapter(leaveadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}

	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_leave != null) {
				getListData();
			}
			// Cleared after every reply, whether it succeeded or not, so load-more can run again.
			flag = false;
			stopProgressDialog();
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_leave = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				// Setting the reply to null makes handler skip parsing, so the list stays as it
				// was.
				jsonString_leave = null;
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
				jsonString_leave = GetJsongDate1();
				if (jsonString_leave != null) {
					// 重新加载的列表替换原来的列表
					newleavelist = null;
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
	@Override
	protected void onResume() {
		// 在每次加载时获取请假的信息
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {

			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			// 更新列表数据, 从第一页重新加载
			newleavelist = null;
			x = 0;
			new Thread(runnable).start();
		}

		super.onResume();
	}

	@Override
	protected void onRestart() {
		if (leaveadapter != null) {
			// Refreshes with leavelist, the last page received, not with newleavelist.
			leaveadapter.refreshData(leavelist);
		}
		super.onRestart();
	}

	public void initdata() {
		boolean networkState = NetworkDetector.detect(LeaveListActivity.this);
		if (!networkState) {

			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();
		}
	}
	public void initdata1(){
		boolean networkState = NetworkDetector
				.detect(LeaveListActivity.this);
		if (!networkState) {
			
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable1).start();
		}
	}
	private void moreinfos() {
		// Load-more goes ahead only when the last page was full, with 10 or more rows; a shorter
		// page means the end was reached.
		if (leavelist != null && leavelist.size() >= 10) {
			if (newleavelist == null) {
				// The first load-more copies the first page into newleavelist so later pages can
				// be appended to it.
				newleavelist = new ArrayList<LeaveModel>();
				newleavelist.addAll(leavelist);
				initdata();
			} else {
				// A later page needs more than x+10 rows; for example, x = 9 needs at least 20
				// rows, which means the previous page was full.
				if(x+10<newleavelist.size())
				initdata();
			}
		}

	}

	/**
	 * Ends the header and footer loading indicators and sets the refresh label.
	 */
	private void onLoad() {
		leave.stopRefresh();
		leave.stopLoadMore();
		leave.setRefreshTime("刚刚");

	}

	@Override
	public void onRefresh() {
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Refresh drops all paging state and refetches the first page after a 2000 ms
				// delay.
				newleavelist=null;
				onLoad();
				x=0;
				
				initdata();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// flag true means a page request is still pending, so this callback does nothing
				// until handler clears it.
				if (flag == false) {
					onLoad();
					moreinfos();
					if (newleavelist!=null) {
						// flag is set when x+10 does not exceed the row count, e.g. x = 9 with 20
						// rows, marking a request in flight; otherwise it stays false.
						if (x+10>newleavelist.size()) {
							flag=false;
						}else {
							flag=true;
						}
					}
					
					if (leaveadapter != null)
						leaveadapter.notifyDataSetChanged();
				}

			}
		}, 2000);

	}

}
