/*
 * Lets the user type a work-report entry and submit it to the service as an "add_report" action.
 * The submit click rejects empty text and checks the network, then starts the background runnable
 * and shows a progress dialog. The runnable stores the raw reply in jsonString_adddailywork and
 * posts a message to handler on the main thread. The handler parses "msg" and "msgbox" through
 * getData, shows msgbox, and closes the screen only when msg equals 1. The user id and token come
 * from the launching intent's extras and are kept in the fields inherited from BaseActivity.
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
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkContentActivity extends BaseActivity {
	EditText workcontent;
	Button submit;
	private ImageButton back;
	String jsonString_adddailywork;
	/**
	 * Result code from the reply's "msg" field; the value 1 closes the screen.
	 */
	private int msgStr;
	String msgbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addworkcontent);
		workcontent = (EditText) findViewById(R.id.workcontent);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = getIntent();
		// Requires the intent to carry extras; the id and token are sent with every request built
		// in GetJsongDate.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only an exactly empty string is rejected; text made only of spaces is still
				// submitted.
				if (workcontent.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
				} else {
					boolean networkState = NetworkDetector
							.detect(AddWorkContentActivity.this);
					if (!networkState) {
						Toast.makeText(getApplicationContext(),
								"当前网络不可用", Toast.LENGTH_SHORT).show();
						return;
					}
					// The reply is handled on the main thread through handler, so the dialog shown
					// on the next line is always up before handleMessage can dismiss it.
					new Thread(runnable).start();
					startProgressDialog("正在提交...");
				}
			}
		});
	}

	// 添加日志
	public String GetJsongDate() throws JSONException {
		// The content is read from the EditText here, on the worker thread, at the moment the
		// request is built.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "add_report");
		jsonObject.put("userid", userid);
		jsonObject.put("usertoken", usertoken);
		jsonObject.put("content", workcontent.getText().toString());
		return HttpUtil.JsonPost(
				Constants.APIURL, jsonObject);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// If the request throws, the field keeps its earlier value (null on the first
				// attempt), and the handler reports a failed submission.
				jsonString_adddailywork = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// The "value" extra is only logged; the handler judges success by
			// jsonString_adddailywork alone.
			handler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_adddailywork != null) {
				getData(jsonString_adddailywork);
				Toast.makeText(getApplicationContext(), msgbox,
						Toast.LENGTH_SHORT).show();
				if (msgStr == 1) {
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), "提交失败",
						Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};

	/**
	 * If parsing fails, msgStr and msgbox keep whatever values they held before.
	 */
	public void getData(String json) {
		try {
			JSONObject jsonobject = new JSONObject(json);
			msgStr = jsonobject.getInt("msg");
			msgbox = jsonobject.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
