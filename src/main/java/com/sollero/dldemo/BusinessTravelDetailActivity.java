/*
 * Shows one business-trip record, fetched by `id`, and lets the user send an audit decision on it
 * with a remark. `onResume` starts `runnable` on a worker thread, which posts `get_trip_details`.
 * `handler` then fills the views through `getListData` and shows or hides the audit sections by
 * status. The two buttons start `runnable1` or `runnable2`, which post `update_audit` with status
 * 1 or 2; `handler1` parses the reply with `getData` and closes the screen when `msg` is 1. Worker
 * threads only write the JSON string fields, and all view work happens in the handlers on the main
 * thread, which also close the progress dialog opened before each request.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.BusinessTravelAdapter;
import com.sollero.dldemo.dal.BusinessTravelModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.BusinessTravelService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTravelDetailActivity extends BaseActivity{
	EditText newremarks;
	TextView addtime;
	TextView departure_name;
	TextView destination_name;
	TextView begindate;
	TextView enddate;
	TextView remarks;
	TextView user;
	TextView status;
	TextView audit_name;
	TextView audit_time;
	TextView audit_remarks;
	TextView budget;
	LinearLayout layout3;
	Button okbutton;
	Button cancelbutton;
	List<BusinessTravelModel> businesstravellist;
	BusinessTravelAdapter businesstraveladapter; 
	/**
	 * Raw reply of the detail request, written by `runnable` and read by `handler`; if the request
	 * throws, it keeps its earlier value, which is null before the first success.
	 */
	String jsonString_businesstravel;
	/**
	 * The `msg` value of the last audit reply; 1 makes `handler1` finish the activity.
	 */
	private int msgStr;
	/**
	 * Shared by `runnable1` and `runnable2`, so it always holds the reply of whichever audit
	 * request finished last.
	 */
	String jsonString_status;
	String msgbox;
	/**
	 * Record id from the launching intent, sent with every request this screen makes.
	 */
	int id;
	private ImageButton back;
	RelativeLayout layout10;
	RelativeLayout layout11;
	RelativeLayout layout12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.businesstraveldetail);
		this.startProgressDialog("正在加载中...");
		addtime=(TextView)findViewById(R.id.addtime);
		departure_name=(TextView)findViewById(R.id.departure_name);
		destination_name=(TextView)findViewById(R.id.destination_name);
		begindate=(TextView)findViewById(R.id.begindate);
		enddate=(TextView)findViewById(R.id.enddate);
		remarks=(TextView)findViewById(R.id.remarks);
		user=(TextView)findViewById(R.id.user);
		status=(TextView)findViewById(R.id.status);
		layout3=(LinearLayout)findViewById(R.id.layout3);
		okbutton=(Button)findViewById(R.id.okbutton);
		newremarks=(EditText)findViewById(R.id.newremarks);
		layout10=(RelativeLayout)findViewById(R.id.layout10);
		layout11=(RelativeLayout)findViewById(R.id.layout11);
		layout12=(RelativeLayout)findViewById(R.id.layout12);
		audit_name=(TextView)findViewById(R.id.audit_name);
		audit_time=(TextView)findViewById(R.id.audit_time);
		audit_remarks=(TextView)findViewById(R.id.audit_remarks);
		budget=(TextView)findViewById(R.id.budget);
		cancelbutton=(Button)findViewById(R.id.cancelbutton);
		back=(ImageButton)findViewById(R.id.back);
		
		Intent intent=getIntent();
		// The intent must carry extras, or `getExtras()` yields nothing to read from; `userid`,
		// `usertoken` and `businessflag` are not declared in this class, so these assignments fill
		// fields inherited from `BaseActivity`.
		id=intent.getExtras().getInt("id");
		userid=intent.getExtras().getInt("userid");
		usertoken=intent.getExtras().getString("usertoken");
		businessflag=intent.getExtras().getString("businessflag");
		
		okbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				boolean networkState = NetworkDetector.detect(BusinessTravelDetailActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The dialog is opened after the thread starts, and `handler1` closes it once
					// the reply arrives.
					new Thread(runnable1).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector.detect(BusinessTravelDetailActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new Thread(runnable2).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
	}
	/**
	 * Handles both audit replies. For example, a reply of {"msg":1,"msgbox":"..."} shows the
	 * msgbox text and closes the screen, while any other `msg` shows the text and stays open. A
	 * null reply string gets the network-unavailable toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// If `getData` fails to parse, `msgStr` and `msgbox` keep the values from the previous
			// reply.
			if (jsonString_status != null) {
					getData(jsonString_status);
					if(msgStr==1)
					{
						Toast.makeText(getApplicationContext(),msgbox, Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(),msgbox, Toast.LENGTH_SHORT).show();
					}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};
	/**
	 * Runs after the detail request; the first list entry decides the layout.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_businesstravel != null) {
				getListData(); 
				if(businesstravellist!=null&&businesstravellist.size()>0)
				{
					// Status 0 hides the three audit-result rows, and shows the action area
					// `layout3` only when `businessflag` is exactly "True".
					if(businesstravellist.get(0).getStatus()==0){
						layout10.setVisibility(View.GONE);
						layout11.setVisibility(View.GONE);
						layout12.setVisibility(View.GONE);
						if(businessflag.equals("True"))
							layout3.setVisibility(View.VISIBLE);
					}
					// Statuses 1 and 2 fill the audit name, time and remarks; other values leave
					// them as laid out.
					if(businesstravellist.get(0).getStatus()==1||businesstravellist.get(0).getStatus()==2)
					{
						audit_name.setText(businesstravellist.get(0).getAudit_name());
						audit_time.setText(businesstravellist.get(0).getAudit_time());
						audit_remarks.setText(businesstravellist.get(0).getAudit_remarks());
					}
				}
			}
			stopProgressDialog();
		}
	};
	/**
	 * Always posts a message, even after an exception, so `handler` still runs and closes the
	 * progress dialog.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_businesstravel = GetJsongDate();
				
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
	Runnable runnable1=new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_status= GetJsongDate1();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler1.sendMessage(msg);
		}
	};
	Runnable runnable2=new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_status= GetJsongDate2();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler1.sendMessage(msg);
		}
	};
	/**
	 * Builds the `update_audit` request with status 1. It reads the remark box at send time from
	 * the worker thread, so text typed after the tap is not included.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();

		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("status", 1);
		param.put("remarks",newremarks.getText());
		return HttpUtil
				.JsonPost(
						"https://api.example/tools/mobile_service.ashx",
						param);
	}
	/**
	 * Same request as `GetJsongDate1`, differing only in status 2.
	 */
	public String GetJsongDate2() throws JSONException {
	    JSONObject param = new JSONObject();

	    param.put("action", "update_audit");
	    param.put("userid", userid);
	    param.put("usertoken", usertoken);
	    param.put("id", id);
	    param.put("status", 2);
	    param.put("remarks",newremarks.getText());
	    return HttpUtil
				.JsonPost(
						"https://api.example/tools/mobile_service.ashx",
						param);
	}
	/**
	 * Asks for the full record of `id`; the reply is parsed by
	 * `BusinessTravelService.getJSONlistshops2`.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();

		param.put("action", "get_trip_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil
				.JsonPost(
						"https://api.example/tools/mobile_service.ashx",
						param);
	}
	/**
	 * Fills the detail views from element 0 only. If parsing throws, the list keeps its previous
	 * value, and a null or empty list shows a no-data toast.
	 */
	public void getListData() {
		try {
			businesstravellist=BusinessTravelService.getJSONlistshops2(jsonString_businesstravel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(businesstravellist!=null&&businesstravellist.size()>0)
		{
			
				addtime.setText(businesstravellist.get(0).getAdd_time());
				departure_name.setText(businesstravellist.get(0).getDeparture_name());
				destination_name.setText(businesstravellist.get(0).getDestination_name());
				begindate.setText(businesstravellist.get(0).getStart_time());
				enddate.setText(businesstravellist.get(0).getEnd_time());
				remarks.setText(businesstravellist.get(0).getRemarks());
				budget.setText(String.valueOf(businesstravellist.get(0).getBudget()));
				// Only statuses 0, 1 and 2 set a label; any other value leaves the status text as
				// it was.
				if(businesstravellist.get(0).getStatus()==0)
				 status.setText("未审核");
			   if(businesstravellist.get(0).getStatus()==1)
				status.setText("通过");
			   if(businesstravellist.get(0).getStatus()==2)
				status.setText("退回");
				user.setText(businesstravellist.get(0).getUsername());
		}
		else
		{
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
}
	/**
	 * The parameter shadows the field of the same name, so the reply being parsed is always the
	 * one passed in.
	 */
	public void getData(String jsonString_status) {

		try {
			JSONObject param = new JSONObject(jsonString_status);
			msgStr=param.getInt("msg");
			msgbox = param.getString("msgbox");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Refetches the record on every resume, so the screen is refreshed after returning from
	 * elsewhere. When offline, the dialog opened in `onCreate` is closed here, because no handler
	 * will run.
	 */
	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		}
		else
		{
			new Thread(runnable).start();
		}
		super.onResume();
	}
}
