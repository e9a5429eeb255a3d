/*
 * Loads the current user's task list from the server each time the screen resumes and shows it
 * with AllQuestAdapter; the search button opens a drop-down popup. onResume starts a worker thread
 * that calls GetJsongDate, stores the reply in jsonString_quest and messages `handler`. The
 * handler runs on the main thread and calls getListData, which parses the reply and sets a new
 * adapter. There is no paging: every load asks for the first 20 tasks.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sollero.dldemo.adapter.AllQuestAdapter;
import com.sollero.dldemo.dal.QuestModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.QuestService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuestListActivity extends Activity {

	private Button search;
	AllQuestAdapter questadapter;
	ListView allquestlistview;
	// listview数据集合
	List<QuestModel> questlist;
	int userid;
	String usertoken;
	Runnable runnable;
	PopupWindow pw = null;
	/**
	 * Written on the worker thread and read on the main thread after the message arrives; null
	 * until a request has returned.
	 */
	String jsonString_quest;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取服务器返回的数据
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_quest != null) {
				// 调用getListData
				getListData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchquestlist);
		search = (Button) findViewById(R.id.search);
		allquestlistview = (ListView) findViewById(R.id.allquestlist);
		Intent intent = this.getIntent();
		// The intent must carry extras with userid and usertoken, since getExtras() returns null
		// otherwise.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取popupwindow的view
				View textEntryView = LayoutInflater.from(
						SearchQuestListActivity.this).inflate(R.layout.searchquest, null);
				// A new popup is built only when none exists or the previous one was dismissed, so
				// clicks while it is showing do nothing.
				if (pw == null) {
					pw = new PopupWindow(textEntryView,
							WindowManager.LayoutParams.FILL_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);
				} else if (!pw.isShowing()) {
					pw = new PopupWindow(textEntryView,
							WindowManager.LayoutParams.FILL_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);
				}
			}
		});
	}

	/**
	 * Fixed query: the first 20 tasks (startid 0, status 0), with the current user as transactor
	 * and empty keyword and date filters.
	 */
	public String GetJsongDate() throws JSONException {
		// 请求返回的json通过post方法，拼接前面的url，参数在对象里面组成
		JSONObject param = new JSONObject();
		param.put("action", "get_tasks_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("transactor", userid);
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("enddate", "");
		param.put("endtime", "");
		param.put("getcount", 20);
		param.put("startid", 0);
		param.put("status", 0);
		return HttpUtil
				.JsonPost(
						"https://mobile.example/tools/mobile_service.ashx",
						param);
	}

	/*
	 * 服务器刷新完毕的时候调用此方法，用于修改界面
	 */
	public void getListData() {
		// Builds a new adapter from the parsed list on every reply, replacing the one set before.
		try {
			questlist = QuestService.getJSONlistshops(jsonString_quest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (questlist != null) {
			// 如果获取到了服务器上面的信息，就显示ListView
			questadapter = new AllQuestAdapter(this, questlist,
					allquestlistview,userid,usertoken);
			questadapter.refreshData(questlist);
			allquestlistview.setAdapter(questadapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A new Runnable and thread are created on every resume, so returning to this screen always
	 * fetches the list again.
	 */
	@Override
	protected void onResume() {
		/*
		 * 启动线程对服务器地址发送JSON，并返回服务器发回的数据的JSON
		 */
		// 异步获取list数据模块
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// 获取从服务器返回的json
					jsonString_quest = GetJsongDate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 构建Message对象
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", "ok");
				msg.setData(data);
				// Sent even when the request threw, so the handler always runs and decides what to
				// do by checking jsonString_quest.
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();

		super.onResume();
	}
}
