/*
 * Shows a list of users fetched from the server and returns the one the user taps to the caller.
 * onCreate reads userid, usertoken and gettype from the launching intent, wires the row and back
 * listeners, then calls initdata, which starts a background thread running GetJsongDate. That
 * thread stores the response in jsonString_person and posts a message to handler, which parses it
 * on the UI thread through getListData into personlist and the adapter. personlist has to be
 * filled before a row tap can work, because the click listener indexes it by position.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.PersonAdapter;
import com.sollero.dldemo.dal.PersonModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.PersonService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人员: 点击一行后以结果码1001返回 return_user_id, return_user_name 和启动时的 gettype (return_get_type)
 */
public class SelectUserActivity extends BaseActivity {
	ListView personlistview;
	private ImageButton back;
	/**
	 * Copied from the launch intent and handed back unchanged as return_get_type, so a caller that
	 * opens this screen for several purposes can tell which one the answer belongs to.
	 */
	int gettype;
	List<PersonModel> personlist;
	PersonAdapter personadapter;
	String jsonString_person;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. The message value
	 * is only logged. A null jsonString_person means the request threw, and then the list is left
	 * as it was and only the progress dialog is closed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String value = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + value);
			if (jsonString_person != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				jsonString_person = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even when the request failed, so the handler always gets to close the progress
			// dialog opened in initdata.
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
		setContentView(R.layout.selectuser);
		personlistview = (ListView) findViewById(R.id.personlistview);
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		gettype = intent.getExtras().getInt("gettype");

		personlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.putExtra("return_user_id", personlist.get(position).getId());
						intent.putExtra("return_user_name", personlist.get(position).getNick_name());
						intent.putExtra("return_get_type", gettype);
						SelectUserActivity.this.setResult(1001, intent);
						SelectUserActivity.this.finish();
					}
				});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectUserActivity.this.finish();
			}
		});
		initdata();
	}

	/**
	 * Builds the get_users request with groupid 0, startid 0 and getcount 1000 and posts it
	 * synchronously, so it has to run off the UI thread, as the runnable does.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("action", "get_users");
		js.put("userid", userid);
		js.put("usertoken", usertoken);
		js.put("groupid", 0);
		js.put("getcount", 1000);
		js.put("startid", 0);
		return HttpUtil.JsonPost(Constants.APIURL, js);
	}

	public void getListData() {
		try {
			personlist = PersonService.getJSONlistshops(jsonString_person);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (personlist != null) {
			personadapter = new PersonAdapter(this, personlist, personlistview);
			personadapter.refreshData(personlist);
			personlistview.setAdapter(personadapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void initdata() {
		startProgressDialog("正在加载中...");
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();
		}
	}
}
