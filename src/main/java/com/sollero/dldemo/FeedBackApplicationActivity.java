/*
 * Submits a feedback entry, a title plus content, to the server and reports the server's answer.
 * On submit, the click handler checks connectivity and rejects empty fields, then runs the request
 * on a worker thread. That thread stores the reply in jsonString_add and messages handler on the
 * UI thread. There getData reads the "msg" code and "msgbox" text; the screen closes only when the
 * code is 1.
 */
package com.sollero.dldemo;

import android.app.Activity;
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

public class FeedBackApplicationActivity extends Activity {
	EditText title, content;
	Button submit;

	ImageButton back;

	// 声明JSON格式数据
	String jsonString_add;

	/**
	 * Holds the server's "msg" code; the handler treats 1 as success.
	 */
	private int msgStr;
	String msgbox;

	int userid;
	String usertoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackapplication);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageButton) findViewById(R.id.back);
		// 获取上一页传过来的值
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so an offline user never sees the
				// empty-field prompts.
				boolean networkState = NetworkDetector
						.detect(FeedBackApplicationActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					// The title is checked before the content, so at most one prompt appears per
					// tap.
					if (title.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "请填写投诉主题",
								Toast.LENGTH_SHORT).show();
					} else if (content.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "请填写投诉内容",
								Toast.LENGTH_SHORT).show();
					} else {
						new Thread(runnable).start();
					}
				}
			}

		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	// 提交反馈
	public String addfeedback() throws JSONException {

		// 存储传向后台参数
		JSONObject jsonObjRequest = new JSONObject();
		jsonObjRequest.put("action", "add_feedback");
		jsonObjRequest.put("userid", userid);
		jsonObjRequest.put("usertoken", usertoken);
		// Called from the worker thread, so both EditTexts are read off the UI thread at submit
		// time. The content text is sent under the key "remarks".
		jsonObjRequest.put("title", title.getText().toString());
		jsonObjRequest.put("remarks", content.getText().toString());

		return HttpUtil
				.JsonPost("https://api.example/tools/mobile_service.ashx",
						jsonObjRequest);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 将JSON格式的数据传入，并解析数据
			if (jsonString_add != null) {
				getData(jsonString_add);
				// The server's own msgbox text is shown either way; only the finish() call
				// differs.
				if (msgStr == 1) {// 数据添加成功
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If this throws, jsonString_add keeps its previous value, so the handler may act
				// on an earlier reply.
				jsonString_add = addfeedback();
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

	public void getData(String jsonString) {
		try {
			// 将json数据变成jsonobject对象
			JSONObject jsonObject = new JSONObject(jsonString);
			// If either key is missing, parsing stops here and msgStr and msgbox keep their values
			// from any earlier submission.
			msgStr = jsonObject.getInt("msg");
			msgbox = jsonObject.getString("msgbox");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
