/*
 * Shows one go-out request fetched by id and, for a user allowed to audit, lets them approve or
 * reject it. Each onResume starts runnable, which fetches the details through GetJsongDate into
 * jsonString_out and signals handler. Handler fills the views via getListData, then shows either
 * the audit rows or the approve/reject area depending on the first record's status. The approve
 * and reject buttons run runnable1 or runnable2, which post status 1 or 2 with the typed remark,
 * store the reply in jsonString_status and signal handler1. Handler1 toasts msgbox and closes the
 * screen when msg is 1.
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

import com.sollero.dldemo.adapter.OutAdapter;
import com.sollero.dldemo.dal.OutModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.OutService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutDetailActivity extends BaseActivity {

	/**
	 * Id of the request shown; it comes from the Intent and is sent with every call.
	 */
	int id;
	String jsonString_out;
	List<OutModel> outlist;
	OutAdapter outadapter;
	TextView start_date;
	TextView username;
	TextView start_time;
	TextView end_time;
	TextView remarks;
	TextView status;
	TextView audit_name;
	TextView audit_time;
	TextView audit_remarks;
	EditText newremarks;
	Button okbutton;
	Button cancelbutton;
	RelativeLayout layout10;
	RelativeLayout layout11;
	RelativeLayout layout12;
	LinearLayout layout3;
	private int msgStr;
	String msgbox;
	/**
	 * Reply of the last approve or reject call; runnable1 and runnable2 both write it and handler1
	 * reads it.
	 */
	String jsonString_status;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.outdetail);

		// Handler closes this dialog after the fetch started in onResume, or onResume closes it
		// directly when the network is down.
		startProgressDialog("正在加载中...");
		start_date = (TextView) findViewById(R.id.start_date);
		username = (TextView) findViewById(R.id.username);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		remarks = (TextView) findViewById(R.id.remarks);
		status = (TextView) findViewById(R.id.status);
		okbutton = (Button) findViewById(R.id.okbutton);
		newremarks = (EditText) findViewById(R.id.newremarks);
		layout10 = (RelativeLayout) findViewById(R.id.layout10);
		layout11 = (RelativeLayout) findViewById(R.id.layout11);
		layout12 = (RelativeLayout) findViewById(R.id.layout12);
		audit_name = (TextView) findViewById(R.id.audit_name);
		audit_time = (TextView) findViewById(R.id.audit_time);
		audit_remarks = (TextView) findViewById(R.id.audit_remarks);
		cancelbutton = (Button) findViewById(R.id.cancelbutton);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = this.getIntent();
		id = intent.getExtras().getInt("id");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		// outflag is an inherited field; only the exact text True makes the approve/reject area
		// visible for a pending request.
		outflag = intent.getExtras().getString("outflag");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector.detect(OutDetailActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {

					new Thread(runnable1).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
		cancelbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector.detect(OutDetailActivity.this);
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// getListData runs first and fills the text views, then only the first record's status
			// is checked. Status 0 (pending) hides the three audit rows and, when outflag is True,
			// shows layout3 with the buttons; status 1 or 2 fills the auditor name, time and
			// remarks.
			if (jsonString_out != null) {
				getListData();
				if (outlist != null && outlist.get(0).getStatus() == 0) {
					layout10.setVisibility(View.GONE);
					layout11.setVisibility(View.GONE);
					layout12.setVisibility(View.GONE);
					if (outflag.equals("True")) {
						layout3.setVisibility(View.VISIBLE);
					}
				}
				if (outlist != null && (outlist.get(0).getStatus() == 1
						|| outlist.get(0).getStatus() == 2)) {
					audit_name.setText(outlist.get(0).getAudit_name());
					audit_time.setText(outlist.get(0).getAudit_time());
					audit_remarks.setText(outlist.get(0).getAudit_remarks());

				}
			}
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				jsonString_out = GetJsongDate();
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
	 * Requests get_goout_details for id with the user's credentials and returns the raw reply for
	 * getListData to parse.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_goout_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost(
				"https://api.example/tools/mobile_service.ashx", param);

	}

	/**
	 * Parses jsonString_out through OutService and copies the first record into the views; status
	 * 0, 1 and 2 map to the pending, approved and returned labels, and any other value leaves the
	 * status text untouched.
	 */
	public void getListData() {
		try {
			outlist = OutService.getJSONlistshops2(jsonString_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (outlist != null) {
			username.setText(outlist.get(0).getUsername());
			start_date.setText(outlist.get(0).getStartdate());
			start_time.setText(outlist.get(0).getStarttime());
			end_time.setText(outlist.get(0).getEndtime());
			remarks.setText(outlist.get(0).getRemarks());
			if (outlist.get(0).getStatus() == 0) {
				status.setText("未审核");
			}
			if (outlist.get(0).getStatus() == 1) {
				status.setText("通过");
			}
			if (outlist.get(0).getStatus() == 2) {
				status.setText("退回");
			}

		} else {
			// Reached when parsing produced no list, for example when an exception left outlist
			// null.
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// Refetches on every resume, so coming back to this screen shows the current status;
		// without network it only toasts and closes the progress dialog opened in onCreate.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			new Thread(runnable).start();
		}
		super.onResume();
	}

	// 审核外出
	public String GetJsongDate1() throws JSONException {
		// Same update_audit call as GetJsongDate2 except status 1; the text typed in newremarks
		// goes as remarks.
		JSONObject param = new JSONObject();
		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("status", 1);
		param.put("remarks", newremarks.getText());
		return HttpUtil.JsonPost(
				"https://api.example/tools/mobile_service.ashx", param);
	}

	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// msg 1 means the audit was recorded, so toast and close; otherwise toast msgbox and
			// stay so the user can retry.
			if (jsonString_status != null) {
				getData(jsonString_status);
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
	/**
	 * Exceptions from GetJsongDate1 are printed and swallowed, and handler1 is signalled
	 * regardless so the progress dialog closes.
	 */
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			// 请求接口
			try {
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

	/**
	 * Reads msg and msgbox into the fields handler1 checks; on a JSONException any field not yet
	 * assigned keeps its earlier value.
	 */
	public void getData(String json) {
		try {
			JSONObject param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 审核驳回
	public String GetJsongDate2() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		// Status 2 marks the request as returned, matching the label getListData shows for 2.
		param.put("status", 2);
		param.put("remarks", newremarks.getText());
		return HttpUtil.JsonPost(
				"https://api.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Same as runnable1 but sends status 2; both share jsonString_status and handler1.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// 请求接口
			try {
				jsonString_status = GetJsongDate2();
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
}
