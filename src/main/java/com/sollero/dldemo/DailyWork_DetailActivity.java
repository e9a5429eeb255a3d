/*
 * Loads one report's details from the mobile service and fills the date, title and content views.
 * onCreate shows a progress dialog and reads userid, usertoken and id from the intent. onResume
 * checks connectivity and, if the network is available, sends the request on a background thread.
 * That thread stores the raw response in jsonString_dailywork and always posts a message, so the
 * main-thread handler can parse the response and close the dialog. userid and usertoken are
 * inherited fields, set here before any request is sent.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class DailyWork_DetailActivity extends BaseActivity {
	String jsonString_dailywork;
	int id;
	List<DailyWorkModel> dailyworklist;
    TextView date;
    TextView title;
    TextView  content;
	private ImageButton back;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 此处可以更新UI
			if (jsonString_dailywork != null) {
				getListData();
			}
			// Reached whether or not data arrived, so the dialog started in onCreate is dismissed
			// once the request ends.
			stopProgressDialog();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailywork_detail);
		startProgressDialog("正在加载中...");
		date =(TextView)findViewById(R.id.date);
		title =(TextView)findViewById(R.id.title);
		content =(TextView)findViewById(R.id.content);
		back=(ImageButton)findViewById(R.id.back);
		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id=intent.getExtras().getInt("id");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DailyWork_DetailActivity.this.finish();
			}
		});
	}

	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_report_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id",id);
		return HttpUtil.JsonPost("https://wq.example/tools/mobile_service.ashx", param);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// An exception leaves the field unchanged: null on the first load, or the previous
				// response on a later resume, which is then shown again.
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

	public void getListData() {
		/* 获取json对象 */
		try {
			dailyworklist = DailyWorkService
					.getJSONlistshops2(jsonString_dailywork);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dailyworklist != null && !dailyworklist.isEmpty()) {
			// Only the first parsed model is displayed. An empty or unparsable response falls
			// through to the toast instead.
			date.setText(dailyworklist.get(0).getAdd_time());
			title.setText(dailyworklist.get(0).getUser_name());
			content.setText(dailyworklist.get(0).getContent());
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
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
}
