/*
 * Shows the leave categories fetched from the server and lets the user pick one for a leave form.
 * onCreate shows the progress dialog and reads the extras. Each onResume starts a thread that
 * posts the request and stores the raw JSON in jsonString_leavestyle, then messages handler.
 * handler parses the JSON on the UI thread, binds the adapter and hides the dialog. A tap writes
 * the chosen title into the caller's static text view, keeps the id in a static field, and
 * finishes the activity.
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
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.LeaveStyleAdapter;
import com.sollero.dldemo.dal.LeaveStyleModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.LeaveStyleService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStyleListViewActivity extends BaseActivity {

	private ListView noticestylelistview;
	/**
	 * The click listener indexes this list by row position, so it must be the same list the
	 * adapter was built from.
	 */
	List<LeaveStyleModel> leavestylelist;
	LeaveStyleAdapter leavestyleadapter;
	String jsonString_leavestyle;
	/**
	 * Static, so the value outlives this activity after finish(); it is set only when leave is not
	 * 1.
	 */
	static int applicationStyleId;// 申请单的状态id
	static int updateStyleId;// 更新单据传递过来的状态id

	/**
	 * 1 selects the update-leave screen; any other value, including 0 when the extra is absent,
	 * selects the new-application screen.
	 */
	int leave;// 标志区分请假和修改请假

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticestyle);
		startProgressDialog("正在加载中...");
		noticestylelistview = (ListView) findViewById(R.id.noticestylelistview);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		leave = intent.getExtras().getInt("leave");
		noticestylelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				// For example, leave=1 and a tap on row 2 sets UpdateLeaveActivity's text to row
				// 2's title and updateStyleId to row 2's id.
				if (leave == 1) {

					UpdateLeaveActivity.styletext.setText(leavestylelist.get(
							position).getTitle());

					updateStyleId = leavestylelist.get(position).getId();

				} else {
					LeaveApplicationActivity.styletext.setText(leavestylelist
							.get(position).getTitle());

					applicationStyleId = leavestylelist.get(position).getId();

				}

				LeaveStyleListViewActivity.this.finish();

			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Stays null if the request threw, so only the dialog is dismissed and no toast
			// appears.
			if (jsonString_leavestyle != null) {
				getListData();
			}
			// 请求结束,隐藏progressbar
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				// Runs off the UI thread; any failure is only printed, so the field keeps its
				// previous value.
				jsonString_leavestyle = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// Sent whether or not the request succeeded, so the progress dialog is always
			// dismissed.
			handler.sendMessage(msg);
		}
	};

	// 定义http请求的方法
	public String GetJsongDate() throws JSONException {
		// 请求的接口url
		String serverUrl = "https://service.example/tools/mobile_service.ashx";

		// 设置传递的参数和key值
		JSONObject param = new JSONObject();
		// userid and usertoken are inherited fields filled in onCreate, which runs before onResume
		// starts this request.
		param.put("action", "get_qjcategory");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("parentid", 0);
		return HttpUtil.JsonPost(serverUrl, param);
	}

	/*
	 * 处理json.数据文件
	 */
	public void getListData() {
		try {
			leavestylelist = LeaveStyleService
					.getJSONlistshops(jsonString_leavestyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null only when parsing fails on the first load; the user then sees a toast instead
		// of a list.
		if (leavestylelist != null) {

			leavestyleadapter = new LeaveStyleAdapter(this, leavestylelist,
					noticestylelistview);
			leavestyleadapter.refreshData(leavestylelist);
			noticestylelistview.setAdapter(leavestyleadapter);

		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {// 开线程执行http请求

		// onResume runs every time the screen returns to the foreground, so the list is fetched
		// again each time.
		new Thread(runnable).start();
		super.onResume();
	}

}
