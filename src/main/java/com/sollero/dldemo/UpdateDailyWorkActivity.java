/*
 * Loads one daily work report by the id passed in the launching intent and lets the user edit and
 * resubmit its text. onResume starts a worker thread that posts a get_report_details request, and
 * handler, running on the UI thread, parses the reply into the text field. Once that succeeds it
 * sets loaded, so later resumes do not refetch and overwrite edits. The submit button checks for
 * empty text and connectivity, then starts a second thread that posts edit_report with the current
 * text. handler1 reads the reply's msg and msgbox fields and closes the screen when msg equals 1.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.DailyWorkModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.DailyWorkService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDailyWorkActivity extends BaseActivity {
	TextView workcontent;
	Button submit;
	private ImageButton back;
	int id;// 耳机该id传递过来 再根据id加载页面,重新调用获取详情那个接口
	String jsonString_dailywork;
	String jsonString_updatedailywork;
	List<DailyWorkModel> dailyworklist;
	/**
	 * Set by getData from the reply's msg field; handler1 treats 1 as success and finishes the
	 * screen, while any other value leaves it open.
	 */
	private int msgStr;
	/**
	 * Text from the reply's msgbox field, shown as a toast whatever the result.
	 */
	String msgbox;
	boolean loaded = false;// 详情已加载: 返回本页时不再覆盖用户的修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dailywork);
		// The dialog opened here is closed by handler once the detail request returns, or by
		// onResume when there is no network.
		startProgressDialog("正在加载中...");
		workcontent = (TextView) findViewById(R.id.workcontent);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = getIntent();
		// All three values are read through getExtras(), so the launching intent must carry a
		// bundle; a missing int key yields 0.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (workcontent.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
				} else {
					boolean networkState = NetworkDetector
							.detect(UpdateDailyWorkActivity.this);
					if (!networkState) {
						Toast.makeText(getApplicationContext(),
								"当前网络不可用", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
						return;
					}
					// The request does network I/O, so it runs on its own thread; the dialog
					// started next is closed by handler1 when the reply arrives.
					new Thread(runnable1).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector
				.detect(UpdateDailyWorkActivity.this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else if (!loaded) {
			new Thread(runnable).start();
		}
		super.onResume();
	}

	// 根据id重新获取日志详情方法
	public String GetJsongDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "get_report_details");
		jsonObject.put("userid", userid);
		jsonObject.put("usertoken", usertoken);
		jsonObject.put("id", id);
		return HttpUtil.JsonPost(
				Constants.APIURL, jsonObject);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// A failed request leaves jsonString_dailywork at its previous value, and the message
			// is still sent so the handler can close the progress dialog.
			try {
				jsonString_dailywork = GetJsongDate();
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通过msg传递过来
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_dailywork != null) {
				getListData();
			}
			stopProgressDialog();
		}

	};

	// 解析日志详情并填充页面
	public void getListData() {
		try {
			dailyworklist = DailyWorkService
					.getJSONlistshops2(jsonString_dailywork);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dailyworklist != null && !dailyworklist.isEmpty()) {
			workcontent.setText(dailyworklist.get(0).getContent());
			loaded = true;

		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}
	Runnable runnable1 = new Runnable() {

		@Override
		public void run() {
			try {
				jsonString_updatedailywork = GetJsongDate1();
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

	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通过msg传递过来
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_updatedailywork != null) {
				getData(jsonString_updatedailywork);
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

	// 修改日志
	public String GetJsongDate1() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "edit_report");
		jsonObject.put("userid", userid);
		jsonObject.put("usertoken", usertoken);
		jsonObject.put("content", workcontent.getText().toString());
		jsonObject.put("id", id);
		return HttpUtil.JsonPost(
				Constants.APIURL, jsonObject);
	}

	/**
	 * Fills msgStr and msgbox for handler1; if the reply is not JSON or lacks either key, the
	 * fields keep their earlier values.
	 */
	public void getData(String jsonString_updatedailywork) {
		try {
			JSONObject jsonobject = new JSONObject(jsonString_updatedailywork);
			msgStr = jsonobject.getInt("msg");
			msgbox = jsonobject.getString("msgbox");
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

}
