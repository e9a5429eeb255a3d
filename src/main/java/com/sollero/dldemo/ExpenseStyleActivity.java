/*
 * Lets the user pick an expense category from a server-provided list and writes the choice back
 * into whichever calling screen is waiting for it. Each onResume starts a background thread that
 * posts the category request and stores the raw JSON reply in jsonString_expensestyle. That thread
 * then messages handler, which runs on the UI thread, parses the reply and binds the list. A tap
 * copies the row's title into the caller's static label field, records the id in a static field
 * and closes this screen.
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

import com.sollero.dldemo.adapter.ExpenseStypeAdapter;
import com.sollero.dldemo.dal.NoticeStyleModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.NoticeStyleService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseStyleActivity extends Activity {
	private ListView noticestylelistview;
	// 声明用于显示数据的适配器对象
	ExpenseStypeAdapter noticestyleadapter;

	// 声明存放所有费用类别的集合
	List<NoticeStyleModel> noticestylelist;

	// 声明JSON格式数据
	String jsonString_expensestyle;

	int userid;
	String usertoken;

	// 各页面选中的费用类别ID
	static int selectedExpenseStyleId;
	/**
	 * These fields are static, so a recorded id outlives this activity after finish(). Only the
	 * field matching the caller found in onItemClick is written.
	 */
	static int selectedUpdateExpenseStyleId;
	static int selectedExpenseListStyleId;
	static int selectedExpenseApproveStyleId;
	static int selectedExpenseReimbursementStyleId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticestyle);
		noticestylelistview = (ListView) findViewById(R.id.noticestylelistview);
        //获取上一页传过来的值
		Intent intent = getIntent();
		// Both extras must be present: getExtras() returns null when the launching intent carries
		// none.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		noticestylelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The first non-null static label wins, so the order of these checks decides which
				// caller receives the choice when more than one is set.
				if(ExpenseApplicationActivity.expensestyle!=null){
					ExpenseApplicationActivity.expensestyle
							.setText(noticestylelist.get(position).getTitle());
					selectedExpenseStyleId = noticestylelist.get(position).getId();					
					finish();
				} else if(UpdateExpenseApplicationActivity.expensestyle!=null){
					UpdateExpenseApplicationActivity.expensestyle
							.setText(noticestylelist.get(position).getTitle());
					selectedUpdateExpenseStyleId = noticestylelist.get(position).getId();					
					// Only the update-application branch also raises this flag.
					ProvinceListActivity.provinceChangedFlag = 1;
					finish();
				} else if(ExpenseApplicationListActivity.style!=null){
					ExpenseApplicationListActivity.style
							.setText(noticestylelist.get(position).getTitle());
					selectedExpenseListStyleId = noticestylelist.get(position).getId();					
					finish();
				} else if(ExpenseApproveListActivity.style!=null){
					ExpenseApproveListActivity.style
							.setText(noticestylelist.get(position).getTitle());
					selectedExpenseApproveStyleId = noticestylelist.get(position).getId();					
					finish();
				} else if(ExpenseReimbursementListActivity.style!=null){
					ExpenseReimbursementListActivity.style
							.setText(noticestylelist.get(position).getTitle());
					selectedExpenseReimbursementStyleId = noticestylelist.get(position).getId();					
					finish();
				}
			}
		});
	}

	// 获取JSON文件
	public String GetJsongDate() throws JSONException {

		// 存储传向后台参数
		JSONObject jsonObjRequest = new JSONObject();
		// parentid is always sent as 0. The reply is passed unchanged to NoticeStyleService for
		// parsing.
		jsonObjRequest.put("action", "get_expenses_category");
		jsonObjRequest.put("userid", userid);
		jsonObjRequest.put("usertoken", usertoken);
		jsonObjRequest.put("parentid", 0);
		return HttpUtil
				.JsonPost("https://api.example/tools/mobile_service.ashx",
						jsonObjRequest);
	}

	/**
	 * The Handler is built during construction on the main thread, so handleMessage runs there and
	 * may touch the ListView.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 将JSON格式的数据传入，并解析数据
			if (jsonString_expensestyle != null) {
				getListData();
			}
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// This runs on the worker thread. If the request throws, the field keeps any
				// earlier reply, and that reply is parsed again.
				jsonString_expensestyle = GetJsongDate();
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

	// 解析费用类别数据
	public void getListData() {
		try {
			noticestylelist = NoticeStyleService
					.getJSONlistshops(jsonString_expensestyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 将解析得到的数据集加载到适配器中
		if (noticestylelist != null) {
			// A new adapter is built on every load rather than refreshing the old one.
			noticestyleadapter = new ExpenseStypeAdapter(this, noticestylelist,
					noticestylelistview);
			noticestyleadapter.refreshData(noticestylelist);
			noticestylelistview.setAdapter(noticestyleadapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 重写onResume方法
	@Override
	protected void onResume() {
		// The list is fetched again every time the screen returns to the foreground.
		new Thread(runnable).start();
		super.onResume();
	}
}
