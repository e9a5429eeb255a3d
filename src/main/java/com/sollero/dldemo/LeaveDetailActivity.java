/*
 * Shows one leave request fetched from the server and lets an auditor approve or return it. The
 * record id, user id, token and audit flag come from the launching intent's extras. Each onResume
 * starts runnable on a worker thread, which stores the raw reply in jsonString_leave and then
 * signals handler. Handler runs on the main thread, parses the reply through getListData and shows
 * or hides the audit sections. The approve and return buttons start runnable1 or runnable2, which
 * differ only in the status sent. Both report to handler1, which shows the server message and
 * closes the screen on success.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.LeaveAdapter;
import com.sollero.dldemo.dal.LeaveModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.LeaveService;
import com.example.diling_sollero.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假详情界面类
 */
public class LeaveDetailActivity extends BaseActivity {

	// 顶部
	private ImageButton back;
	// 请假时间信息中的申请人
	TextView username;
	// 请假时间信息中的开始时间
	TextView startdate;
	// 请假时间信息中的结束时间
	TextView enddate;
	// 请假时间信息小计
	TextView leavedays;
	// 业务信息中的申请类别
	TextView leavestyle;
	// 业务信息中的状态
	TextView status;
	// 业务信息中的备注
	TextView remarks;
	// 业务信息中的审核意见布局
	LinearLayout layout3;
	// 填写审核意见框
	EditText newremarks;
	// 审核通过按钮
	Button okbutton;
	// 退回按钮
	Button cancelbutton;
	// 未审核时隐藏的布局
	RelativeLayout layout10;
	// 已审核人
	TextView audit_name;
	// 已审核时间
	TextView audit_time;
	// 已审核意见
	TextView audit_remarks;
	// 未审核时隐藏的布局
	RelativeLayout layout11;

	// 未审核时隐藏的布局
	RelativeLayout layout12;

	// 请假实例类
	List<LeaveModel> leavelist;
	// 请假记录的ID
	int id;
	// 获取数据转换成JSON字符串后的值
	String jsonString_leave;
	// 审核请求返回的结果值和提示信息
	private int msgStr;
	/**
	 * msgStr and msgbox hold the msg code and msgbox text from the last audit reply; handler1
	 * treats msgStr 1 as success.
	 */
	String msgbox;
	// 获取审核状态数据转换成JSON字符串后的值
	String jsonString_status;
	// 请假适配器类
	LeaveAdapter leaveadapter;

	/**
	 * onCreate方法 程序入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavedetail);

		// The dialog stays up until handler dismisses it after the detail load; if the network
		// check in onResume fails, onResume dismisses it instead.
		startProgressDialog("正在加载中...");

		// 初始化UI组件
		username = (TextView) findViewById(R.id.username);
		startdate = (TextView) findViewById(R.id.startdate);
		enddate = (TextView) findViewById(R.id.enddate);
		remarks = (TextView) findViewById(R.id.remarks5);
		leavedays = (TextView) findViewById(R.id.leavedays);
		status = (TextView) findViewById(R.id.status);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		okbutton = (Button) findViewById(R.id.okbutton);
		newremarks = (EditText) findViewById(R.id.newremarks);
		layout10 = (RelativeLayout) findViewById(R.id.layout10);
		layout11 = (RelativeLayout) findViewById(R.id.layout11);
		layout12 = (RelativeLayout) findViewById(R.id.layout12);
		audit_name = (TextView) findViewById(R.id.audit_name);
		audit_time = (TextView) findViewById(R.id.audit_time);
		audit_remarks = (TextView) findViewById(R.id.audit_remarks);
		cancelbutton = (Button) findViewById(R.id.cancelbutton);

		leavestyle = (TextView) findViewById(R.id.leavestyle);

		// 获取到父界面传递来的数据
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = getIntent();
		// getExtras() must be non-null, so the caller has to pass id, userid, usertoken and
		// leaveflag; id selects which record is requested.
		id = intent.getExtras().getInt("id");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		leaveflag = intent.getExtras().getString("leaveflag");

		//审核通过的点击事件
		okbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector
						.detect(LeaveDetailActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is dismissed by handler1 once runnable1 posts its message.
					new Thread(runnable1).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
		//返回按钮的点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//退回的点击事件
		cancelbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector
						.detect(LeaveDetailActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnable2).start();
					startProgressDialog("正在加载中...");
				}
			}
		});

	}

	// 获取请假详情JSON字符串
	public String GetJsongDate() throws JSONException {
		// Builds the get_leave_details request from the caller's credentials and the record id. It
		// runs on the worker thread and returns the raw reply string from HttpUtil.JsonPost.
		JSONObject param = new JSONObject();
		param.put("action", "get_leave_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",
				param);
	}

	/**
	 * 获取请假信息返回的数据并显示
	 */
	@SuppressLint("SimpleDateFormat")
	public void getListData() {
		try {
			// A parse failure is only logged and leaves leavelist with its previous value (null on
			// first load), which the check below reports as no data.
			leavelist = LeaveService.getJSONlistshops2(jsonString_leave);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (leavelist != null) {
			// Only the first element is displayed; the reply is expected to hold just the
			// requested record.
			username.setText(leavelist.get(0).getUsername());
			startdate.setText(leavelist.get(0).getStartdate());
			enddate.setText(leavelist.get(0).getEnddate());
			remarks.setText(leavelist.get(0).getRemarks());
			leavestyle.setText(leavelist.get(0).getCategory_name());
			// Status codes are 0 pending, 1 approved and 2 returned; any other value leaves the
			// status text unchanged.
			if (leavelist.get(0).getStatus() == 0) {
				status.setText("未审核");
			}
			if (leavelist.get(0).getStatus() == 1) {
				status.setText("通过");
			}
			if (leavelist.get(0).getStatus() == 2) {
				status.setText("退回");
			}

			//计算请假天数；
			try {
				// Both dates must be in yyyy/MM/dd form; any other format throws ParseException
				// and leaves the day count empty.
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				// 通过parse(s)方法把日期字符串转换成date型，再取得long型的毫秒数。
				long endTime = df.parse(leavelist.get(0).getEnddate().toString())
						.getTime();
				long startTime = df.parse(leavelist.get(0).getStartdate().toString())
						.getTime();
				long l = endTime - startTime;
				// 上面获取的毫秒数做差，除以(1000ms*3600s*24h)就得到差的天数。
				int dd;

				// The count includes both ends: dates one day apart give 86,400,000 ms /
				// 86,400,000 = 1, plus 1 = 2 days, and the same date gives 1.
				dd = Integer.parseInt(String.valueOf(l / (1000 * 60 * 60 * 24))) + 1;
				leavedays.setText(String.valueOf(dd));

			} catch (ParseException e) {
				// 如果有解析错误，ParseException错误将会被抛出
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 加载请假信息数据
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// On any exception jsonString_leave keeps its previous value, and handler is still
				// notified and decides from that value.
				jsonString_leave = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// The message only wakes the main thread; its "ok" value is just logged, and the real
			// result is read from jsonString_leave.
			handler.sendMessage(msg);
		}
	};

	// 获取数据并显示
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// If no reply was stored, the views stay as they are and only the dialog is dismissed.
			if (jsonString_leave != null) {
				getListData();
				if (leavelist != null) {
					// For a pending record the audit-result rows are hidden. The comment box with
					// the approve and return buttons appears only when leaveflag is exactly
					// "True".
					if (leavelist.get(0).getStatus() == 0) {

						layout10.setVisibility(View.GONE);
						layout11.setVisibility(View.GONE);
						layout12.setVisibility(View.GONE);

						if (leaveflag.equals("True")) {
							layout3.setVisibility(View.VISIBLE);
						}
					}
					// Reviewed records show the auditor name, time and remarks instead.
					if (leavelist.get(0).getStatus() == 1
							|| leavelist.get(0).getStatus() == 2) {
						audit_name.setText(leavelist.get(0).getAudit_name());
						audit_time.setText(leavelist.get(0).getAudit_time());
						audit_remarks.setText(leavelist.get(0).getAudit_remarks());
					}
				}
			}
			stopProgressDialog();
		}
	};

	@Override
	protected void onResume() {
		// 在每次加载时获取请假的信息
		boolean networkState = NetworkDetector.detect(this);
		// Runs on every resume, including return from another screen, so the detail is refetched
		// each time.
		if (!networkState) {

			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			// Without network the load is skipped, and the dialog opened in onCreate is closed
			// here.
			stopProgressDialog();
		} else {
			// 更新UI
			new Thread(runnable).start();
		}

		super.onResume();
	}

	// 获取审核状态JSON字符串
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();
		// Sends status 1 (approve) with the text typed into newremarks; GetJsongDate2 is the same
		// except that it sends status 2.
		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("status", 1);
		param.put("remarks", newremarks.getText());

		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",
				param);
	}

	/**
	 * Reads the integer msg and the string msgbox from the audit reply; if parsing fails, both
	 * keep their previous values.
	 */
	public void getData(String json) {

		try {
			// 创建一个包含原始json串的json对象
			JSONObject jsonObject = new JSONObject(json);

			// 获取mes结果值
			msgStr = jsonObject.getInt("msg");
			msgbox = jsonObject.getString("msgbox");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 审核通过的请求
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				// Same pattern as runnable: a failure is logged and handler1 is notified
				// regardless.
				jsonString_status = GetJsongDate1();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler1.sendMessage(msg);
		}
	};

	// 审核状态返回的处理
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_status != null) {
				getData(jsonString_status);
				// A msg of 1 means the audit was accepted, and the screen closes. Any other value
				// keeps it open so the user can try again.
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();

				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), msgbox,
						Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};

	// 退回的方法
	public String GetJsongDate2() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		// Status 2 marks the request as returned.
		param.put("status", 2);
		param.put("remarks", newremarks.getText());

		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",
				param);
	}

	// 退回状态的请求
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_status = GetJsongDate2();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// Reports to handler1, the same handler as approval, so both buttons share the reply
			// handling.
			handler1.sendMessage(msg);
		}
	};
}
