/*
 * Collects a new expense request (project title, destination, budget, category and remarks) and
 * submits it to the mobile service. The submit button checks the fields in order and then checks
 * connectivity. If both pass, it starts a worker thread running runnable and shows a progress
 * dialog. The thread stores the raw reply in jsonString_add and posts a message to handler on the
 * main thread. handler parses the reply through getData, toasts msgbox, and closes the page when
 * msg is 1. The destination and category ids are read from static fields of ProvinceListActivity,
 * CityListActivity and ExpenseStyleActivity, which are opened from the clickable text views.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用申请页面
 */

public class ExpenseApplicationActivity extends BaseActivity {
	/**
	 * These views are static, so they are reachable through the class and not only through an
	 * instance; onDestroy clears expensestyle.
	 */
	static TextView expensestyle;//申请类型
	static TextView departureprovinces;//出发地点（省）
	static TextView departurecity;//出发地点（市）
	private Button submit;
	EditText title;//项目名称
	EditText budget;//预算
	EditText remarks;//备注
	/**
	 * Result code from the last reply's "msg" field; only 1 closes the page.
	 */
	private int msgStr;
	private ImageButton back;
	/**
	 * Written by the worker thread before it posts to handler, so handler always reads the
	 * finished value.
	 */
	String jsonString_add;
	String msgbox;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获得子线程传过来的值
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Null when addexpense threw, because the assignment never happened; msgbox is then
			// not refreshed.
			if(jsonString_add!=null){
				getData(jsonString_add);
				if(msgStr==1){
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
			}
			// Closes the dialog opened by submit on every outcome.
			stopProgressDialog();
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			try {
				// The network call runs off the main thread. Any exception, such as a non-numeric
				// budget, is printed and the message is still sent, so the dialog closes.
				jsonString_add=addexpense();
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
		setContentView(R.layout.expenseapplication);
		expensestyle=(TextView) findViewById(R.id.expensestyle);
		departureprovinces=(TextView) findViewById(R.id.departureprovinces);
		departurecity=(TextView) findViewById(R.id.departurecity);
		submit=(Button) findViewById(R.id.submit);
		title=(EditText) findViewById(R.id.title);
		budget=(EditText) findViewById(R.id.budget);
		remarks=(EditText) findViewById(R.id.remarks);
		back=(ImageButton) findViewById(R.id.back);
		Intent intent = this.getIntent();
		// getExtras() must be non-null, so the launcher has to supply userid and usertoken.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	expensestyle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b=new Bundle();
				b.putInt("userid", userid);
				b.putString("usertoken",usertoken);
				intent.putExtras(b);
				intent.setClass(ExpenseApplicationActivity.this,ExpenseStyleActivity.class);
				startActivity(intent);
			}
		});
	departureprovinces.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("province", 5);
				intent.putExtras(b);
				intent.setClass(ExpenseApplicationActivity.this,ProvinceListActivity.class);
				startActivity(intent);
			}
		});
	departurecity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();//定义intent 用来跳页面
				Bundle b = new Bundle();//创建bundle
				b.putInt("a",ProvinceListActivity.expenseDepartureProvinceId);
				b.putInt("city",5);
				intent.putExtras(b);//放入bundle
				intent.setClass(ExpenseApplicationActivity.this,CityListActivity.class);
				// The city list needs a chosen province, and 0 means none has been chosen yet.
				if(ProvinceListActivity.expenseDepartureProvinceId==0){
					Toast.makeText(getApplicationContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
				}
				else{
					startActivity(intent);
				}					
			}
		});
	submit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checks run top to bottom, and only the first empty field is reported.
			if(title.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请填写项目名称",Toast.LENGTH_SHORT).show();
			}
			else if(departurecity.getText().equals("")){
				Toast.makeText(getApplicationContext(), "请选择地点",Toast.LENGTH_SHORT).show();
			}
			else if(budget.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请填写预算",Toast.LENGTH_SHORT).show();
			}
			else if(expensestyle.getText().equals("")){
				Toast.makeText(getApplicationContext(), "请选择申请类型",Toast.LENGTH_SHORT).show();
			}
			else if(remarks.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请填写备注",Toast.LENGTH_SHORT).show();
			}
			else{
				// The request and its dialog start only when a network is detected.
				boolean networkState = NetworkDetector.detect(ExpenseApplicationActivity.this);
				if (networkState==false) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();}
				else{
				new Thread(runnable).start(); 
				startProgressDialog("正在加载中...");}
				}
			
			
		}
	});
		
		
		
	}
	// 页面关闭后, 类别选择页不再写入本页的控件
	@Override
	protected void onDestroy() {
		expensestyle = null;
		super.onDestroy();
	}
	/**
	 * Called on the worker thread; it combines the form fields with ids chosen on other pages and
	 * returns the reply as a string.
	 */
	public String addexpense() throws JSONException{
		JSONObject param = new JSONObject();
		param.put("action","add_expenses");
		param.put("userid",userid);
		param.put("usertoken", usertoken);
		param.put("title", title.getText());
		param.put("toarea", CityListActivity.expenseDepartureCityId);
		param.put("categoryid", ExpenseStyleActivity.selectedExpenseStyleId);
		param.put("remarks", remarks.getText().toString());
		// For example, "1500" is sent as the number 1500; non-digits throw NumberFormatException
		// into runnable's catch.
		param.put("budget", Integer.parseInt(budget.getText().toString()));
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);	
	}
	/**
	 * A JSONException stops parsing, so any field not yet read keeps its earlier value.
	 */
	public void getData(String s) {
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(s);
			msgStr = jsonobj.getInt("msg");		
			msgbox = jsonobj.getString("msgbox");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	

}
