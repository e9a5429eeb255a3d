/*
 * Shows one overtime request fetched by the id in the launching intent and lets the user approve
 * or return it. onResume starts runnable, which stores the GetJsongDate response in
 * jsonString_overtime and messages handler. handler calls getListData to fill the fields, compute
 * the hours and set the status label, then sets layout visibility from the status. okbutton and
 * cancelbutton start runnable1 or runnable2, which post update_audit with status 1 or 2, store the
 * reply in jsonString_status and message handler1. handler1 reads the reply through getData and
 * closes the activity when msg is 1. The JSON strings are written on worker threads and read only
 * inside the handlers.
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

import com.sollero.dldemo.adapter.WorkOverTimeAdapter;
import com.sollero.dldemo.dal.WorkOverTimeModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.WorkOverTimeService;
import com.example.diling_sollero.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOverTimeDetailActivity extends BaseActivity{
	TextView applicant,add_time,start_date,start_time,end_date,end_time,remarks,overtimehours,status,audit_name,audit_remarks,audit_time;
	private ImageButton back;
	int id,roleid;
	LinearLayout layout3;
	RelativeLayout layout10,layout11,layout12;
	Button okbutton,cancelbutton;
	EditText newremarks;
	List<WorkOverTimeModel> workovertimelist;
	WorkOverTimeAdapter workovertimeadapter;
	/**
	 * msgbox and msgStr hold the "msgbox" and "msg" fields of the last update_audit reply, set by
	 * getData; handler1 treats an msgStr of 1 as success.
	 */
	String msgbox;
	private int msgStr;
	/**
	 * runnable1 and runnable2 share jsonString_status, so it holds whichever update_audit reply
	 * was stored last.
	 */
	String jsonString_overtime,jsonString_status;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workovertimedetail);
		// 对话框
		startProgressDialog("正在加载中...");
	   
	    applicant = (TextView)findViewById(R.id.applicant);
	    add_time = (TextView)findViewById(R.id.add_time);
	    start_date= (TextView)findViewById(R.id.start_date);
	    start_time= (TextView)findViewById(R.id.start_time);
	    end_date= (TextView)findViewById(R.id.end_date);
	    end_time= (TextView)findViewById(R.id.end_time);
	    remarks= (TextView)findViewById(R.id.remarks);
	    overtimehours = (TextView)findViewById(R.id.overtimehours);
	    status= (TextView)findViewById(R.id.status);
	    okbutton = (Button)findViewById(R.id.okbutton);
		newremarks= (EditText)findViewById(R.id.newremarks);
		layout10= (RelativeLayout)findViewById(R.id.layout10);
		layout11= (RelativeLayout)findViewById(R.id.layout11);
		layout12= (RelativeLayout)findViewById(R.id.layout12);
		audit_name= (TextView)findViewById(R.id.audit_name);
		audit_time= (TextView)findViewById(R.id.audit_time);
		audit_remarks= (TextView)findViewById(R.id.audit_remarks);
		cancelbutton = (Button)findViewById(R.id.cancelbutton);
		layout3 = (LinearLayout)findViewById(R.id.layout3);
		
	    back = (ImageButton)findViewById(R.id.back);
	    Intent intent = getIntent();
		 Bundle bl = intent.getExtras();
		 // The caller must pass these extras. userid and usertoken go with every request, and
		 // workflag is later compared with the exact string "True".
		 id = bl.getInt("id");
		 userid = bl.getInt("userid");
		 usertoken = bl.getString("usertoken");
		 workflag = bl.getString("workflag");
	  
	    okbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The network check runs before the worker starts; handler1 closes the dialog
				// opened next.
				boolean networkState = NetworkDetector.detect(WorkOverTimeDetailActivity.this);
				if(!networkState){
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(runnable1).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
	    
	    back.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v){
	        	
	        	WorkOverTimeDetailActivity.this.finish();
	        }
	    });
	    
	    // Same as okbutton, except that runnable2 sends status 2.
	    cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector.detect(WorkOverTimeDetailActivity.this);
				if(!networkState){
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(runnable2).start();
					startProgressDialog("正在加载中...");
				}
			}
		});
	   
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Runs on the main thread after the detail fetch. The two status checks are separate ifs,
		// but they exclude each other because a record has a single status.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			//加载信息
			if(jsonString_overtime !=null){
				getListData();
				// Status 0 hides layout10 to layout12 and shows layout3 only when workflag is
				// "True". Statuses 1 and 2 instead fill the audit name, time and remarks.
				if(workovertimelist!=null&&workovertimelist.size()>0&&workovertimelist.get(0).getStatus()==0){
					layout10.setVisibility(View.GONE);
					layout11.setVisibility(View.GONE);
					layout12.setVisibility(View.GONE);
					if(workflag.equals("True")){
						layout3.setVisibility(View.VISIBLE);
					}
					
		    	}if(workovertimelist!=null&&workovertimelist.size()>0&&(workovertimelist.get(0).getStatus()==1||workovertimelist.get(0).getStatus()==2)){
		    		audit_name.setText(workovertimelist.get(0).getAudit_name());
		    		audit_time.setText(workovertimelist.get(0).getAudit_time());
		    		audit_remarks.setText(workovertimelist.get(0).getAudit_remarks());
		    	}
				
			}
			stopProgressDialog();//停止对话框
		}
	};
	

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
			try {
				// An exception is printed and leaves jsonString_overtime unchanged. The message is
				// still sent, so the dialog is dismissed either way.
				jsonString_overtime = GetJsongDate();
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
    
    /**
     * Builds the get_overtime_details request from the credentials and record id, and returns the
     * raw response from HttpUtil.JsonPost.
     */
    public String GetJsongDate() throws JSONException{
    	JSONObject param = new JSONObject();
		param.put("action", "get_overtime_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
    }
    
	/**
	 * Fills the fields from the first parsed record, then derives the hours from the text just
	 * placed in the date and time views, so that text must match yyyy/MM/dd HH:mm. A
	 * ParseException skips both the hours and the status label. A failed response parse keeps the
	 * old list, and an empty or null list gives a toast.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getListData(){
    	//加载数据
		try {
			workovertimelist = WorkOverTimeService.getJSONlistshops2(jsonString_overtime); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(workovertimelist!=null&&workovertimelist.size()>0){
			applicant.setText(workovertimelist.get(0).getUsername());
			add_time.setText(workovertimelist.get(0).getAddtime());
			start_date.setText(workovertimelist.get(0).getStartdate());
			start_time.setText(workovertimelist.get(0).getStarttime());
			end_date.setText(workovertimelist.get(0).getEnddate());
			end_time.setText(workovertimelist.get(0).getEndtime());
			remarks.setText(workovertimelist.get(0).getRemarks());
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        String todate = end_date.getText().toString()+" "+end_time.getText().toString();
	        String fromdate = start_date.getText().toString()+" "+start_time.getText().toString();
	        long to;
	        long from;
	        try {
	        	to = df.parse(todate).getTime();
	            from = df.parse(fromdate).getTime();
	            // The day, hour and minute split recombines to the whole minutes of the span
	            // divided by 60. For example, a start of 18:00 and an end of 20:30 the next day
	            // give 95,400,000 ms: day 1, hour 2, min 30, so 26.5.
	            long l = to-from ;
	            long day = l/(24*60*60*1000);  
	            long hour = (l/(60*60*1000)-day*24);  
	            long min =( (l/(60*1000))-day*24*60-hour*60);  
	            double overtime = day*24+hour+min/60.0;
	            // The pattern 0.## keeps at most two decimals and drops trailing zeros, so 20
	            // minutes shows as 0.33 and two hours as 2.
	            overtimehours.setText(new DecimalFormat("0.##").format(overtime));		
	            // Statuses other than 0, 1 and 2 leave the label's layout text in place.
	            if(workovertimelist.get(0).getStatus()==0){
		            status.setText("未审核");
		    	}	
	        	if(workovertimelist.get(0).getStatus()==1){
		            status.setText("通过");
		    	}
	        	if(workovertimelist.get(0).getStatus()==2){
	        		status.setText("退回");
	        	}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}  
	        

	    	
		}else{
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Runs on every resume, so the request is fetched again whenever the activity returns to the
	 * front.
	 */
	protected void onResume() {
		//执行网络数据请求
		boolean networkState = NetworkDetector.detect(WorkOverTimeDetailActivity.this);
		if(!networkState){
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		}else{
			//执行网络请求
			new Thread(runnable).start();
		}
		super.onResume();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler(){
		// A null jsonString_status means no reply has been stored, and it is reported with the
		// no-network toast. Otherwise msgbox is shown, and the activity finishes when msgStr is 1.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			//加载信息
			if(jsonString_status !=null){
				getData(jsonString_status);
				if(msgStr ==1){
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					WorkOverTimeDetailActivity.this.finish();
				}else{
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				
			}
			stopProgressDialog();//停止对话框
		}
	};
	
	
	/**
	 * Same pattern as runnable, but it sends the approve request and reports to handler1.
	 */
	Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
			try {
				jsonString_status = GetJsongDate1();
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
     * Sends update_audit with status 1 and the text typed into newremarks.
     */
    public String GetJsongDate1() throws JSONException{
    	JSONObject param = new JSONObject();
		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("status", 1);
		param.put("remarks", newremarks.getText());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
    }
    
    /**
     * msg is read before msgbox, so a reply without msg updates neither field. Both then keep
     * their earlier values, which start as 0 and null.
     */
    public void getData(String json){
    	try {
			JSONObject param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same as runnable1, for the return request built by GetJsongDate2.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
			try {
				jsonString_status = GetJsongDate2();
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
     * Identical to GetJsongDate1, except that status is 2.
     */
    public String GetJsongDate2() throws JSONException{
    	JSONObject param = new JSONObject();
		param.put("action", "update_audit");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("status", 2);
		param.put("remarks", newremarks.getText());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
    }
}
