/*
 * Fetches the group list for parentid 0 from the mobile service and shows it in a ListView through
 * DepartmentAdapter. Each onResume starts a background thread that posts a get_groups request and
 * always signals the handler afterwards. The handler parses the stored response on the main
 * thread, but only when it is not null. Unlike the detail screen, the request has no connectivity
 * check or progress dialog around it, and tapping a row does nothing.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.DepartmentAdapter;
import com.sollero.dldemo.dal.DepartmentModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.DepartmentService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListActivity extends Activity {
	int userid;
	String usertoken;
	String jsonString_department;
	private ListView questpersonlist;
	DepartmentAdapter departmentadapter;
	List<DepartmentModel> departmentlist;
	static int a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questpersonlist);
		questpersonlist = (ListView) findViewById(R.id.questpersonlistview);

		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		questpersonlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 此处可以更新UI
			if (jsonString_department != null) {
				getListData();
			}
		}
	};

	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_groups");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("parentid", 0);
		return HttpUtil.JsonPost("https://wq.example/tools/mobile_service.ashx", param);
	}

    Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// On an exception the previous response stays in place. After a failed refresh,
				// the handler therefore reparses the last good response, or skips parsing if none
				// ever arrived.
				jsonString_department = GetJsongDate();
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
			departmentlist = DepartmentService
					.getJSONlistshops(jsonString_department);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only null counts as no data; an empty parsed list still gets an adapter and simply shows
		// no rows.
		if (departmentlist != null) {
			departmentadapter = new DepartmentAdapter(this, departmentlist,
					questpersonlist);
			departmentadapter.refreshData(departmentlist);
			questpersonlist.setAdapter(departmentadapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen sends the request again and rebuilds
		// the adapter from the new response.
		new Thread(runnable).start();
		super.onResume();
	}
}
