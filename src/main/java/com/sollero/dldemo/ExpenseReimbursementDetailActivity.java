/*
 * Loads one expense record from a remote service, shows it, and lets the record's owner enter the
 * real amount spent, then marks the record as complete. Each request runs on a background thread
 * that stores the raw JSON reply in a field and posts a message to a matching Handler. That
 * Handler reads the field on the main thread. onResume starts the load, the submit button starts
 * the edit request, and only a successful edit reply starts the status update. The fields msgStr
 * and msgbox are shared by the edit and status replies, and getData overwrites them each time.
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

import com.sollero.dldemo.dal.ExpenseDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ExpenseDetailService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseReimbursementDetailActivity extends BaseActivity{
	
	
	    TextView title;
	    TextView area_name;
	    TextView budget;
	    TextView remarks;
	    TextView add_time;
	    TextView audit_name;
	    TextView audit_time;
	    TextView status;
	    TextView username;
	    TextView category;
	    int approve;
	    TextView department;
	    EditText real_expenses;
	    Button submit;
	    /**
	     * Record id taken from the Intent and sent with every request this screen makes.
	     */
	    int id;
	    
	    /**
	     * Raw reply of the load request; it stays null if GetJsongDate threw, and the handler uses
	     * that to skip the display.
	     */
	    String jsonString_expense;		
	    String jsonString_editexpense;
	    String jsonString_status;
	    String msgbox;
		List<ExpenseDetailModel> expenselist;
		private ImageButton back;
		/**
		 * Result code parsed by getData from the latest edit or status reply; both handlers treat
		 * 1 as success.
		 */
		private int msgStr;
		
		
	    protected void onCreate(Bundle savedInstanceState) {		
			super.onCreate(savedInstanceState);
			setContentView(R.layout.expensereimbursementdetail);
			
			// This dialog is closed by handler once the load finishes, or in onResume when no
			// network is found.
			startProgressDialog("正在加载中...");
			title=(TextView)findViewById(R.id.title);
			area_name=(TextView)findViewById(R.id.area_name);
			budget=(TextView)findViewById(R.id.budget);
			remarks=(TextView)findViewById(R.id.remarks);
			add_time=(TextView)findViewById(R.id.add_time);
			audit_name=(TextView)findViewById(R.id.audit_name);
			audit_time=(TextView)findViewById(R.id.audit_time);
			real_expenses=(EditText)findViewById(R.id.real_expenses);
			status=(TextView)findViewById(R.id.status);
			back=(ImageButton) findViewById(R.id.back);
			username=(TextView)findViewById(R.id.user_name);
			category=(TextView)findViewById(R.id.category);
			department=(TextView)findViewById(R.id.department);
			submit=(Button)findViewById(R.id.submit);
			
			
			Intent intent=getIntent();
			// The caller must supply userid, usertoken and id; userid is later compared with the
			// record's owner to decide whether the amount can be edited.
			userid=intent.getExtras().getInt("userid");
			usertoken=intent.getExtras().getString("usertoken");
			id=intent.getExtras().getInt("id");
			
			
			
			back.setOnClickListener(new View.OnClickListener()
			{	
				public void onClick(View v)
				{
					finish();
				}
			});
			
			
			submit.setOnClickListener(new View.OnClickListener()//修改
			{

				@Override
				public void onClick(View arg0) {
					int realExpenses;
					// Input that is not a number, such as "abc", becomes 0 and is rejected just
					// like "-5", so only positive whole numbers reach editRunnable.
					try {
						realExpenses = Integer.parseInt(real_expenses.getText().toString());
					} catch (NumberFormatException e) {
						realExpenses = 0;
					}
					if(realExpenses<=0)
					{
						Toast.makeText(getApplicationContext(), "请正确填写预算", Toast.LENGTH_SHORT).show();
					}
					 else 
					 {

						 new Thread(editRunnable).start();
	                 }
				}
			});
		}
	    
	    
	    
	    
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				
				super.handleMessage(msg);
				// The value is always "ok"; the real result is read from jsonString_expense, which
				// the runnable assigned before sending.
				String val = msg.getData().getString("value");
				Log.i("mylog", "请求结果为-->" + val);
				// 数据请求成功
				if (jsonString_expense!= null) 
				{
					getListData();					
				}
				stopProgressDialog();				
			}
		};
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				try {
					jsonString_expense = GetJsongDate();

				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				// 发消息
				Message msg = new Message();
				Bundle data = new Bundle();				
				data.putString("value", "ok");
				msg.setData(data);
				handler.sendMessage(msg);			
			}
		};
		/**
		 * Builds the load request from the action name, credentials and record id, posts it, and
		 * returns the reply body as a string.
		 */
		public String GetJsongDate() throws JSONException 
		{
			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("action","get_expenses_details");
			 jsonObject.put("userid",userid);
			 jsonObject.put("usertoken",usertoken);
			 jsonObject.put("id", id); 
			return HttpUtil.JsonPost("https://wq.service.example/tools/mobile_service.ashx",jsonObject);
		}
	    
	    /**
		 * 处理数据的显示
		 */	    
		public void getListData()
		{
			try {
				// If parsing fails, expenselist keeps its previous value, which is null on the
				// first load, so the "no data" toast shows.
				expenselist=ExpenseDetailService.getJSONlistshops(jsonString_expense);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	
		   if(expenselist!=null)
		   {    
			   // Only the first record of the parsed list is displayed.
			   title.setText(expenselist.get(0).getTitle());
			   username.setText(expenselist.get(0).getUsername());
		       area_name.setText(expenselist.get(0).getArea_name());
		       budget.setText(String.valueOf(expenselist.get(0).getBudget()));
		       remarks.setText(expenselist.get(0).getRemarks());
		       add_time.setText(expenselist.get(0).getAdd_time());
		       audit_name.setText(expenselist.get(0).getAudit_name());
		       audit_time.setText(expenselist.get(0).getAudit_time());
		       real_expenses.setText("");
		       // Viewers who are not the owner cannot type an amount; for example, userid 7
		       // viewing a record owned by user 9 gets a disabled field.
		       if(userid!=expenselist.get(0).getUserid())
		       {
		    		real_expenses.setEnabled(false);
		       }
		       category.setText(expenselist.get(0).getCategory());
		       department.setText(expenselist.get(0).getDepartment());
		       // Status codes 0 to 3 map to the four labels; any other value leaves the status
		       // text as it was.
		       if(expenselist.get(0).getStatus()==0)
		           status.setText("未审核");
		       if(expenselist.get(0).getStatus()==1)
		           status.setText("通过");
		       if(expenselist.get(0).getStatus()==2)
		           status.setText("退回");
		       if(expenselist.get(0).getStatus()==3)
		           status.setText("完成");
            
		}
	    else 
	    {
	    	Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
		   
        } 
	  
	    @Override	
		protected void onResume() 
		{
			// The load runs on every resume, so coming back to this screen refetches the record
			// and clears real_expenses.
			boolean networkState = NetworkDetector.detect(this);
			if (!networkState) 
			{
				Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else
			{
				new Thread(runnable).start();
			}
			super.onResume();
		}
	    
	    Runnable editRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				try {
					jsonString_editexpense = GetJsongEditDate();

				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				// 发消息
				Message msg = new Message();
				Bundle data = new Bundle();				
				data.putString("value", "ok");
				msg.setData(data);
				editHandler.sendMessage(msg);			
			}
		};
      
		@SuppressLint("HandlerLeak")
		Handler editHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				
				super.handleMessage(msg);
				String val = msg.getData().getString("value");
				Log.i("mylog", "请求结果为-->" + val);
				
				// A null reply means GetJsongEditDate threw; the toast then shows whatever msgbox
				// holds from an earlier reply.
				if (jsonString_editexpense!= null) 
				{
					getData(jsonString_editexpense);
					if(msgStr==1)
					{
						Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
						// The status update starts only when the save reply has msg 1, and
						// finish() follows at once without waiting for its reply.
						new Thread(statusRunnable).start();// 实际费用保存后再标记完成
						finish();
					}
						
					else 
					{
			            Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					}
					
					
				}
				else 
				{
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				}
				stopProgressDialog();				
				
			}
		};
		
		public String GetJsongEditDate() throws JSONException 
		{
			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("action","edit_expenses_field");
			 jsonObject.put("userid",userid);
			 jsonObject.put("usertoken",usertoken);
			 // The text is parsed again here; the submit listener has already checked that it is a
			 // positive integer.
			 jsonObject.put("RealExpenses", Integer.parseInt(real_expenses.getText().toString()));
			 jsonObject.put("id", id); 
			return HttpUtil.JsonPost("https://wq.service.example/tools/mobile_service.ashx",jsonObject);
		}
		
		/**
		 * Reads msg and msgbox from a reply; on a JSONException both fields keep their previous
		 * values.
		 */
		public void getData(String jsonString_editexpense)
		{
			try {
				  JSONObject jso=new JSONObject(jsonString_editexpense);
				  msgStr = jso.getInt("msg");			
				  msgbox = jso.getString("msgbox");			
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Runs only after a successful save and sends status 3, the code that getListData shows as
		 * 完成.
		 */
		Runnable statusRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				try {
					jsonString_status = GetJsongStatusDate();

				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				// 发消息
				Message msg = new Message();
				Bundle data = new Bundle();				
				data.putString("value", "ok");
				msg.setData(data);
				statusHandler.sendMessage(msg);			
			}
		};
		
		@SuppressLint("HandlerLeak")
		Handler statusHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				
				super.handleMessage(msg);
				String val = msg.getData().getString("value");
				Log.i("mylog", "请求结果为-->" + val);
				
				if (jsonString_status!= null) 
				{
					// Reuses getData, so msgStr and msgbox from the edit reply are overwritten by
					// the status reply.
					getData(jsonString_status);
					if(msgStr==1)
					{
						Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					}		
					else 
					{
						Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					}	
				}
				else 
				{
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				}
				stopProgressDialog();				
				
			}
		};
		public String GetJsongStatusDate() throws JSONException 
		{
			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("action","update_expenses_audit");
			 jsonObject.put("userid",userid);
			 jsonObject.put("usertoken",usertoken);
			 jsonObject.put("id", id);	
			 // Status 3 is the same code the display maps to 完成; remarks are sent empty.
			 jsonObject.put("status", 3);	
			 jsonObject.put("remarks", "");
			return HttpUtil.JsonPost("https://wq.service.example/tools/mobile_service.ashx",jsonObject);
			
			
		}
}
