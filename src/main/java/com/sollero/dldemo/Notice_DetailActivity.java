/*
 * Shows the date, title and content of one notice. onCreate reads the userid, usertoken and notice
 * id from the intent extras and opens a progress dialog. Each onResume starts a worker thread that
 * posts the request and stores the raw reply in jsonString_notice, then messages handler. The
 * handler runs on the main thread, fills the views through getListData only when a reply string
 * exists, and always closes the dialog.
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

import com.sollero.dldemo.dal.NoticeModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.NoticeService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice_DetailActivity extends BaseActivity {

	ImageButton back;
	int id;
	String jsonString_notice;
	List<NoticeModel> noticelist;
	private TextView notice_detail_date, notice_detail_title, notice_detail_content;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; the "value"
	 * extra is only logged.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_notice != null) {
				getListData();	
			}
			stopProgressDialog();
		}
	};
	// 新开的线程访问网络 注意！！！
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// When the request throws, jsonString_notice keeps its earlier value, but the message
			// is still sent so the progress dialog always closes.
			try {
				// 获取json数据
				jsonString_notice = GetJsongDate();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		startProgressDialog("正在加载中...");
		notice_detail_date = (TextView) findViewById(R.id.notice_detail_date);
		notice_detail_title = (TextView) findViewById(R.id.notice_detail_title);
		notice_detail_content = (TextView) findViewById(R.id.notice_detail_content);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * json获取函数
	 * 
	 * @throws JSONException
	 */
	public String GetJsongDate() throws JSONException {
		// The request body carries the action name, the caller's credentials and the notice id
		// taken from the intent.
		JSONObject param = new JSONObject();
		param.put("action", "get_notice_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("noticeid", id);
		String jsonString = HttpUtil
				.JsonPost("https://mobile.example/tools/mobile_service.ashx", param);
		return jsonString;

	}

	/**
	 * 获取加载数据 一定要放在 访问网络那个线程后面 否则无法获取json数据
	 */
	public void getListData() {
		try {
			// On a parse failure noticelist keeps its previous value, which is null on the first
			// load, so the no-data toast is shown.
			noticelist = NoticeService.getJSONlistshops2(jsonString_notice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (noticelist != null) {//如果数据加载完成
			// 加载数据方法
			notice_detail_date.setText(noticelist.get(0).getAdd_time());
			notice_detail_title.setText(noticelist.get(0).getTitle());
			notice_detail_content.setText(noticelist.get(0).getContent());
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to this screen fetches the notice again.
		new Thread(runnable).start();
		super.onResume();
	}

}
