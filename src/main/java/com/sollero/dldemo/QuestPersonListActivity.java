/*
 * Lets the user pick a person from a list fetched from a web service. onResume starts a background
 * thread that posts the request; when it finishes it sends a message to the handler, which parses
 * the reply into personlist and binds it to the ListView. The reply is kept in jsonString_person.
 * Tapping a row copies that person's nick name into whichever static text fields of other screens
 * are non-null, stores the id in selectedPersonId, and closes the screen.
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
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.PersonAdapter;
import com.sollero.dldemo.dal.PersonModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.PersonService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestPersonListActivity extends BaseActivity {
	private ListView questpersonlist;
	PersonAdapter personadapter;
	List<PersonModel> personlist;
	String username;
	int userid;
	String usertoken;
	String jsonString_person;
	/**
	 * Static, so the last picked id outlives this activity instance.
	 */
	static int selectedPersonId;
	// Handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// The handler is created with the activity, so this runs on the UI thread and may touch
		// views. The message value is only logged. The list is built only if a reply exists, and
		// the progress dialog is closed in both cases.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// UI界面的更新等相关操作
			if (jsonString_person != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};

	// Runnable
	Runnable runnable = new Runnable() {

		// Runs on a worker thread. Any request error is caught, so the message is always sent and
		// jsonString_person keeps its previous value.
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				jsonString_person = GetJsongDate();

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
		setContentView(R.layout.questpersonlist);
		startProgressDialog("正在加载中...");
		questpersonlist = (ListView) findViewById(R.id.questpersonlistview);
		Intent intent = this.getIntent();
		username = intent.getExtras().getString("u_name");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		questpersonlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> v, View view,
							int position, long arg3) {
						// Each target field is written only when non-null, so a tap updates only
						// the screens whose static field is set.
						if(QuestAddActivity.questperson!=null){
							QuestAddActivity.questperson
							.setText(personlist.get(position).getNick_name());
						}
						
						if(ToDoQuestListActivity.transactor!=null){
							ToDoQuestListActivity.transactor
							.setText(personlist.get(position).getNick_name());
						}
						
						if(DoneQuestListActivity.transactor!=null){
							DoneQuestListActivity.transactor
							.setText(personlist.get(position).getNick_name());
						}
						
						if(DoneHandUpQuestActivity.transactor!=null){
							DoneHandUpQuestActivity.transactor
							.setText(personlist.get(position).getNick_name());
						}

						// The id is saved before finish() so it is kept once this screen closes.
						selectedPersonId = personlist.get(position).getId();
						finish();
					}
				});

	}

	/**
	 * getcount of 100000 with startid 0 asks for the whole list in one call. JSONException can
	 * come only from put.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_users");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("groupid", 0);
		param.put("getcount", 100000);// 导出所有的数据
		param.put("startid", 0);// 获取所有，这里从0开始

		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	public void getListData() {
		try {
			// If parsing throws, personlist keeps its old value, which is null on the first load.
			personlist = PersonService.getJSONlistshops3(jsonString_person,userid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (personlist != null) 
		{
			 personadapter = new PersonAdapter(QuestPersonListActivity.this, personlist,questpersonlist);
			 personadapter.refreshData(personlist);
			 questpersonlist.setAdapter(personadapter);
		}else{
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
			.show();
		}
	}

	@Override
	protected void onResume() {
		// 开启线程
		new Thread(runnable).start();
		super.onResume();

	}

}
