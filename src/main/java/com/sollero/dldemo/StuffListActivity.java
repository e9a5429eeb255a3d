/*
 * Lets the user pick one person from a list fetched from the mobile service. Each onResume starts
 * a background thread that posts a get_users request and then messages `handler` on the main
 * thread. The handler parses the response and attaches a new PersonListAdapter to the list view.
 * Tapping a row writes the chosen nickname into ExpenseApplicationListActivity's text view, stores
 * the person's id in the static `selectedStuffId`, and closes this screen.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.PersonListAdapter;
import com.sollero.dldemo.dal.PersonModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.PersonService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StuffListActivity extends Activity {
	private ListView noticestylelistview;
	PersonListAdapter personadapter;
	List<PersonModel> personlist;
	String jsonString_user;
	int userid;
	String usertoken;
    /**
     * Static, so the choice outlives this activity; it stays 0 until a row is tapped, and each new
     * pick overwrites it.
     */
    static int selectedStuffId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.noticestyle);
		noticestylelistview = (ListView) findViewById(R.id.noticestylelistview);
		Intent intent = getIntent();
		userid  = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
        
		noticestylelistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The position indexes `personlist`, the same list the adapter was built from, so
				// the row and the model line up.
				ExpenseApplicationListActivity.applicatortext.setText(personlist.get(position).getNick_name());	

                StuffListActivity.selectedStuffId = personlist.get(position).getId();

                finish();
			}
		});
	
	}

	public String GetJsongDate() throws JSONException { 
			JSONObject param = new JSONObject();
			param.put("action", "get_users");
			param.put("userid", userid);
			param.put("usertoken", usertoken);
			// Group 0, up to 1000 users, starting from id 0, fetched in a single page.
			param.put("groupid", 0);
               param.put("getcount", 1000);
               param.put("startid", 0);
			String jsongDate = HttpUtil.JsonPost(
					"https://api.example/tools/mobile_service.ashx", param);
			return jsongDate;
		}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String value = b.getString("value");
			Log.i("mylog", "请求结果为-->" + value);
			// 更新界面
			if (jsonString_user != null) {
				getListData();
			}

		}

	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				jsonString_user = GetJsongDate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * A new adapter is built on every successful load; a parse failure leaves `personlist`
	 * unchanged and shows the "no data" toast when it is null.
	 */
	public void getListData() {

		try {
			personlist = PersonService
					.getJSONlistshops(jsonString_user);
			
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		if (personlist != null) {
				personadapter= new PersonListAdapter(StuffListActivity.this, personlist,noticestylelistview);
				personadapter.refreshData(personlist);
				noticestylelistview.setAdapter(personadapter);
	
			
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}
		@Override
	protected void onResume() {
		// Unlike the details screen, this fires the request on every resume without checking the
		// network; a failed request leaves the response null, and the handler then does nothing.
		new Thread(runnable).start();

		super.onResume();
	}
}
