/*
 * Shows one feedback record, chosen by the id in the launching intent. Each onResume checks
 * connectivity and starts a worker thread that posts the detail request and stores the reply in
 * jsonString_feedback. The thread then messages handler on the UI thread. getListData parses the
 * reply and fills the four TextViews from the first parsed record.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.FeedBackModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.FeedBackService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDetailActivity extends Activity {
	// 声明存放反馈详情的集合
	List<FeedBackModel> feedbacklist;

	// 声明JSON格式数据
	String jsonString_feedback;

	ImageButton back;
	TextView title, user_name, add_time, content;

	int userid, id;
	String usertoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackdetail);
		title = (TextView) findViewById(R.id.title);
		user_name = (TextView) findViewById(R.id.user_name);
		add_time = (TextView) findViewById(R.id.add_time);
		content = (TextView) findViewById(R.id.content);
		back = (ImageButton) findViewById(R.id.back);

		// 获取上一页传过来的值
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		// FeedBackListActivity supplies this id together with the user credentials.
		id = intent.getExtras().getInt("id");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	// 获取JSON文件
	public String GetJsongDate() throws JSONException {

		// 存储传向后台参数
		JSONObject jsonObjRequest = new JSONObject();
		jsonObjRequest.put("action", "get_feedback_details");
		jsonObjRequest.put("userid", userid);
		jsonObjRequest.put("usertoken", usertoken);
		// The record is selected only by this id; userid and usertoken travel with every request.
		jsonObjRequest.put("id", id);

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
			if (jsonString_feedback != null) {
				getListData();
			}
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the UI thread. On an exception the field keeps any earlier reply, which
				// is then displayed again.
				jsonString_feedback = GetJsongDate();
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

	// 解析反馈详情数据
	public void getListData() {
		try {
			feedbacklist = FeedBackService.getJSONlistshops2(jsonString_feedback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 将解析得到的数据显示到界面
		if (feedbacklist != null) {
			// Only the first record in the parsed list is shown.
			title.setText(feedbacklist.get(0).getTitle());
			user_name.setText(feedbacklist.get(0).getUser_name());
			add_time.setText(feedbacklist.get(0).getAdd_time());
			content.setText(feedbacklist.get(0).getRemarks());
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// The check and the request happen on every resume, so the details reload each time the
		// screen reappears.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();
		}
		super.onResume();
	}
}
