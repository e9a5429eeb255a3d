/*
 * Shows a server-side list of service records in an XListView, with pull-to-refresh and load-more
 * paging. Every fetch runs `runnable` on a new worker thread. That thread calls GetJsongDate and
 * stores the reply in jsonString_repair, then messages `handler` on the main thread, which calls
 * getListData. getListData either builds a fresh adapter (when newrepairlist is null) or appends
 * the page to newrepairlist. onResume and onRefresh reset newrepairlist and x to go back to the
 * first page, while onLoadMore goes through moreinfos and initdata.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.RepairAdapter;
import com.sollero.dldemo.dal.RepairModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.RepairService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairListActivity extends BaseActivity implements XListView.IXListViewListener {

	RepairAdapter repairadapter;
	XListView repairlistview;
	Handler handler;
	Runnable runnable;
	// listview数据集合
	List<RepairModel> repairlist;
	// 已加载列表中的位置索引
	int x = 0;
	/**
	 * Id of the newrepairlist row at index x, sent as startid so the server returns the rows after
	 * it.
	 */
	int lastId;
	// 存放服务器返回的信息的全局变量
	String jsonString_repair;
	int userid;
	String usertoken;
	String username;
	// 权限控制变量
	String examineflag;
	String mrepairflag;
	String purchaseflag;
	String finishflag;
	// 上拉列表变量
	private Handler mhandler;
	/**
	 * Set after a load-more while newrepairlist already holds at least x + 10 rows; onLoadMore
	 * does nothing while it is true, and the handler clears it on each reply.
	 */
	boolean flag = false;
	/**
	 * Null in first-page mode; once load-more starts it holds every row shown so far, and each
	 * later page is appended to it.
	 */
	List<RepairModel> newrepairlist;
	// 返回变量
	ImageButton back;
	// 标题变量
	TextView tv_title;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairlist);
		repairlistview = (XListView) findViewById(R.id.repairlistview);
		back = (ImageButton) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.tv_title_repairlist);

		// 上拉菜单用到的项
		mhandler = new Handler();
		// 设置刷新监听器
		repairlistview.setXListViewListener(this);

		// 接受各个选项的值
		Intent intentuserid = this.getIntent();
		// getExtras() is null when the launching intent has no extras, so this screen must be
		// started with userid, usertoken, u_name and the four permission flags.
		userid = intentuserid.getExtras().getInt("userid");
		usertoken = intentuserid.getExtras().getString("usertoken");
		username = intentuserid.getExtras().getString("u_name");

		// 申请模块权限
		examineflag = intentuserid.getExtras().getString("examineflag");
		mrepairflag = intentuserid.getExtras().getString("mrepairflag");
		purchaseflag = intentuserid.getExtras().getString("purchaseflag");
		finishflag = intentuserid.getExtras().getString("finishflag");

		// 点击返回事件
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 异步获取list数据模块
		handler = new Handler() {
			// Runs on the main thread because the Handler was created in onCreate; the "value"
			// entry is always "ok" and is only logged.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 获取服务器返回的数据
				Bundle data = msg.getData();
				String val = data.getString("value");
				Log.i("mylog", "请求结果为-->" + val);
				if (jsonString_repair != null) {
					// 调用getListData
					getListData();
				}
				// Reset on every reply, with or without data, so the progress dialog opened in
				// onResume is closed and load-more is allowed again.
				flag = false;
				stopProgressDialog();
			}
		};

		// Shared by onResume, onRefresh and onLoadMore; the network call stays off the main
		// thread, and the message is sent even when GetJsongDate throws.
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// 获取从服务器返回的json
					jsonString_repair = GetJsongDate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 构建Message对象
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", "ok");
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};

		repairlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

			}

		});

	}

	/**
	 * Requests pages of 10. Example: moreinfos has copied a first page of 10 rows and x is 0, so x
	 * becomes 9, 9 < 10 sets x to 9 again, and startid is the id of row 9. Once that page is
	 * appended (size 20), the next call sets x to 19 and sends the id of row 19.
	 */
	public String GetJsongDate() throws JSONException {
		// 请求返回的json通过post方法，拼接前面的url，参数在对象里面组成
		JSONObject param = new JSONObject();
		param.put("action", "get_service_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("cusid", 0);
		param.put("kewords", "");
		param.put("startdate", "");
		param.put("enddate", "");
		param.put("getcount", 10);
		// 假如是刷新或者是第一次进入该界面则startid为0
		if (newrepairlist != null) {
			if (x == 0) {
				x = x + 10 - 1;
				if (x < newrepairlist.size()) {
					x = newrepairlist.size() - 1;
					lastId = newrepairlist.get(x).getId();
				}
			} else {
				x = x + 10;
				lastId = newrepairlist.get(x).getId();
			}
			param.put("startid", lastId);
		} else {
			param.put("startid", 0);
		}

		return HttpUtil
				.JsonPost(
						"https://mobile.example/tools/mobile_service.ashx",
						param);
	}

	/*
	 * 服务器刷新完毕的时候调用此方法，用于修改界面
	 */
	public void getListData() {
		// In append mode repairlist is overwritten with only the latest page, and moreinfos later
		// checks that page to decide whether more may exist.
		if (newrepairlist != null) {
			// 把返回的json执行解析的操作
			try {
				repairlist = RepairService.getJSONlistshops(jsonString_repair);
				newrepairlist.addAll(repairlist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newrepairlist != null) {
				// 如果获取到了服务器上面的信息，就显示ListView
				repairadapter.refreshData(newrepairlist);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// newrepairlist假如为null，执行下面的步骤
			try {
				repairlist = RepairService.getJSONlistshops(jsonString_repair);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// First-page mode creates a new adapter each time, passing the credentials and
			// permission flags, and replaces any adapter already set.
			if (repairlist != null) {
				// 如果获取到了服务器上面的信息，就显示ListView
				repairadapter = new RepairAdapter(this, repairlist,
						repairlistview, userid, usertoken, username,
						examineflag, mrepairflag, purchaseflag, finishflag);
				repairadapter.refreshData(repairlist);
				repairlistview.setAdapter(repairadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Runs on every return to this screen, so the list always reloads from startid 0.
	 */
	@Override
	protected void onResume() {
		/*
		 * 启动线程对服务器地址发送JSON，并返回服务器发回的数据的JSON
		 */

		startProgressDialog("正在加载中...");
		newrepairlist = null;
		x = 0;
		new Thread(runnable).start();

		super.onResume();
	}

	/*
	 * 下拉刷新和上拉加载使用到------------start-----
	 */
	public void initdata() {
		// 判断是否有网络
		boolean networkstate = NetworkDetector.detect(this);
		if (networkstate == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			// 开启一个线程，处理网络数据的获取，防止线程阻塞而错误
			new Thread(runnable).start();
		}
	}

	/**
	 * Continues only when the last page came back full (10 rows, the getcount sent). The first
	 * call seeds newrepairlist with the page on screen; later calls fetch only when the list holds
	 * more than x + 10 rows.
	 */
	private void moreinfos() {
		// 返回的条数不少于10条时才继续加载
		if (repairlist != null && repairlist.size() >= 10) {
			if (newrepairlist == null) {
				// newrepairlist为null时，先保存已有数据再加载
				newrepairlist = new ArrayList<RepairModel>();
				newrepairlist.addAll(repairlist);
				initdata();
			} else {
				// 判断是否应该到达底部了
				if (x + 10 < newrepairlist.size()) {
					initdata();
				}
			}
		}

	}

	private void onLoad() {
		repairlistview.stopRefresh();
		repairlistview.stopLoadMore();
		repairlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Posted on the main thread after 2000 ms; clearing newrepairlist and x makes the next
		// reply rebuild the adapter from the first page.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newrepairlist = null; // 放在onload()之前首先将newrepairlist变为空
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
				// While flag is true the whole load-more request is ignored, including the call to
				// onLoad.
				if (!flag) {
					onLoad();
					moreinfos();
					if (newrepairlist != null) {
						if (x + 10 > newrepairlist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					if (repairadapter != null) {
						repairadapter.notifyDataSetChanged();
					}
				}
			}
		}, 2000);
	}
	/*
	 * 下拉刷新和上拉加载使用到----------------end---------------
	 */
}
