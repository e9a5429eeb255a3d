/*
 * Lets the user fill in a leave request (start and end dates, start and end times, a type and
 * remarks), checks it, and posts it to a remote service. Tapping a date or time field opens a
 * dialog with a picker; closing that dialog writes the value back into the field. When both dates
 * are set, choosing a date also shows the day count. Submit checks the fields, then `runnable`
 * posts the request on a background thread and hands off to `handler` on the main thread. The
 * handler reads the response through `getData` and closes the screen on success.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollero.dldemo.dal.LeaveModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends BaseActivity {
	private ImageButton back;
	TextView startdate;
	TextView starttime;
	TextView enddate;
	TextView endtime;
	TextView leavedays;
	/**
	 * Static, so the same view reference can be reached through the class from outside this
	 * instance; submit only needs it to be non-empty.
	 */
	static TextView styletext;
	Button submit;
	String jsonString_add;
	String jsonString_leave;
	String jsonString_update;
	int change;
	int id;
	RelativeLayout stylebutton;
	EditText remarks;
	List<LeaveModel> leavelist;
	/**
	 * Status code from the last parsed response; 1 means success in `handler`. If parsing fails it
	 * keeps its earlier value.
	 */
	private int msgStr;
	/**
	 * Message text from the last parsed response, shown as a toast whether the request succeeded
	 * or failed.
	 */
	String msgbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaveapplication);
		startdate=(TextView) findViewById(R.id.startdate);
		starttime=(TextView) findViewById(R.id.starttime);
		enddate=(TextView) findViewById(R.id.enddate);
		leavedays=(TextView) findViewById(R.id.leavedays);
		submit=(Button)findViewById(R.id.submit);
		remarks=(EditText) findViewById(R.id.remarks2);
		endtime=(TextView) findViewById(R.id.endtime);
		styletext=(TextView) findViewById(R.id.styletext);
		stylebutton=(RelativeLayout) findViewById(R.id.stylebutton);
		back=(ImageButton) findViewById(R.id.back);
        Intent intent = getIntent();
		// `getExtras()` must not be null here, so any caller starting this screen has to attach a
		// bundle; a missing int key reads as 0.
		userid=intent.getExtras().getInt("userid");
		usertoken=intent.getExtras().getString("usertoken");
		change=intent.getExtras().getInt("change");
		id=intent.getExtras().getInt("id");
        back.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		finish();
        		
        	}
        	
        });
        // Opens the date dialog on ACTION_DOWN only, so one tap opens one dialog and later move or
        // up events do nothing.
        startdate.setOnTouchListener(new OnTouchListener() 
        {
	    		@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						// 创建Dialog对象
						AlertDialog.Builder builder=new AlertDialog.Builder(LeaveApplicationActivity.this);
						View view=View.inflate(LeaveApplicationActivity.this, R.layout.date_dialog, null);
			        	final DatePicker datePicker=(DatePicker) view.findViewById(R.id.myDatePicker);
						builder.setView(view);
						Calendar cal=Calendar.getInstance();
						// An empty field starts the picker at today. Otherwise the picker starts
						// at the date already in the field.
						if(startdate.getText().equals("")){
		        			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		        		}else{
		        			// Reads the year, month and day by fixed position in "yyyy-MM-dd" text
		        			// (characters 0–4, 5–7, 8–10). The month has 1 subtracted because
		        			// DatePicker months start at 0, so "03" becomes 2.
		        			datePicker.init(Integer.parseInt(startdate.getText().toString().subSequence(0, 4).toString()),
		        					Integer.parseInt(startdate.getText().toString().subSequence(5, 7).toString())-1,
		        					Integer.parseInt(startdate.getText().toString().subSequence(8, 10).toString()), null);
		        		}
			        	// Dismissing the dialog without the button, for example with Back, still
			        	// writes the picker's date into the field. Only the positive button also
			        	// updates the day count.
			        	builder.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								StringBuffer sb=new StringBuffer();
					        	// Adds 1 to the month to undo the 0-based picker month, and pads
					        	// month and day to two digits so the fixed positions read at open
					        	// time still match.
					        	sb.append(String.format("%d-%02d-%02d",datePicker.getYear(),
						        		datePicker.getMonth()+1,
						        		datePicker.getDayOfMonth()));
						        startdate.setText(sb);
						         dialog.cancel();
							}
			              
			        	    });
						// Sends the down event to the view's own touch handling while its input
						// type is TYPE_NULL, then puts the saved input type back.
						int inType = startdate.getInputType();
						startdate.setInputType(InputType.TYPE_NULL);
						startdate.onTouchEvent(event);
						startdate.setInputType(inType);
		        		
						builder.setTitle("选取起始时间");
			            builder.setPositiveButton("确  定", 
			                    new DialogInterface.OnClickListener() {
			                        @SuppressLint("SimpleDateFormat")
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	StringBuffer sb=new StringBuffer();
							        	sb.append(String.format("%d-%02d-%02d",datePicker.getYear(),
								        		 datePicker.getMonth()+1,
								        		 datePicker.getDayOfMonth()));
								        startdate.setText(sb);
								         dialog.cancel();
								         // The day count is recomputed only when the other date is
								         // already filled in.
								         if(!enddate.getText().equals("")){
								         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");   
								         try {
								        	 
											String startDateText= startdate.getText().toString();
										    String endDateText= enddate.getText().toString();
										    // If the fifth character is '/', every slash is
										    // replaced with '-' so the "yyyy-MM-dd" parser accepts
										    // the text. The text must have at least five
										    // characters, or charAt throws.
										    if(String.valueOf(startDateText.charAt(4)).equals("/")){
										    	startDateText= startDateText.replaceAll("/","-"); 
										    	
										    }
										    if(String.valueOf(endDateText.charAt(4)).equals("/")){
										    	endDateText= endDateText.replaceAll("/","-");  
										    }
											long end = df.parse(endDateText).getTime();  
											long start=df.parse(startDateText).getTime();
											// Counts both ends of the range. The same day gives 0
											// ms / 86400000 + 1 = 1 day, and an end three days
											// after the start gives 3 + 1 = 4. An end before the
											// start gives zero or a negative number.
											int dd= Integer.parseInt(String.valueOf((end-start)/(1000*60*60*24)))+1;
											leavedays.setText(String.valueOf(dd));
										} catch (ParseException e) {
											e.printStackTrace();
										} 
								         }
			                        }
			                    });
			            Dialog dialog=builder.create();
		        		dialog.show();
		        	}
					// Returns true for every event, so the listener consumes all touches on the
					// field.
					return true;
				}
        });
        
        // Unlike the date fields, the time picker always starts at the current time and ignores
        // any time already in the field.
        starttime.setOnTouchListener(new OnTouchListener() 
        {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						// 创建Dialog对象
						AlertDialog.Builder builder=new AlertDialog.Builder(LeaveApplicationActivity.this);
						View view=View.inflate(LeaveApplicationActivity.this, R.layout.time_dialog, null);
			        	final TimePicker timepicker=(TimePicker) view.findViewById(R.id.myTimePicker);
						builder.setView(view);
						Calendar cal=Calendar.getInstance();
						timepicker.setIs24HourView(true);
						timepicker.setCurrentHour(cal.getTime().getHours());
						timepicker.setCurrentMinute(cal.getTime().getMinutes());
			        	builder.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								StringBuffer sb=new StringBuffer();
						        // Hour and minute are appended without padding, so 9 and 5 become
						        // "9:5". This text is sent as is in `addleave`.
						        sb.append(timepicker.getCurrentHour())
											 .append(":")
											 .append(timepicker.getCurrentMinute());
						        starttime.setText(sb);
						         dialog.cancel();
							}
			              
			        	    });
			        	int inType = starttime.getInputType();
						starttime.setInputType(InputType.TYPE_NULL);
						starttime.onTouchEvent(event);
						starttime.setInputType(inType);
		        		
						builder.setTitle("选取起始时间");
			            builder.setPositiveButton("确  定", 
			                    new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	StringBuffer sb=new StringBuffer();
			                        	sb.append(timepicker.getCurrentHour())
												 .append(":")
												 .append(timepicker.getCurrentMinute());
								        starttime.setText(sb);
								         dialog.cancel();
			                        }
			                    });
			            Dialog dialog=builder.create();
		        		dialog.show();
		        		
		        	}
					return true;
				}
        });
        
        // Mirrors the start-date handler, with the roles swapped: its positive button recomputes
        // the day count when a start date exists.
        enddate.setOnTouchListener(new OnTouchListener()
        {
	    		@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						// 创建Dialog对象
						AlertDialog.Builder builder=new AlertDialog.Builder(LeaveApplicationActivity.this);
						View view=View.inflate(LeaveApplicationActivity.this, R.layout.date_dialog, null);
			        	final DatePicker datePicker=(DatePicker) view.findViewById(R.id.myDatePicker);
						builder.setView(view);
						Calendar cal=Calendar.getInstance();
						if(enddate.getText().equals("")){
		        			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		        		}else{
		        			datePicker.init(Integer.parseInt(enddate.getText().toString().subSequence(0, 4).toString()),
		        					Integer.parseInt(enddate.getText().toString().subSequence(5, 7).toString())-1,
		        					Integer.parseInt(enddate.getText().toString().subSequence(8, 10).toString()), null);
		        		}
			        	builder.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								StringBuffer sb=new StringBuffer();
					        	sb.append(String.format("%d-%02d-%02d",datePicker.getYear(),
						        		datePicker.getMonth()+1,
						        		datePicker.getDayOfMonth()));
						        enddate.setText(sb);
						         dialog.cancel();
							}
			              
			        	    });
			        	int inType = enddate.getInputType();
						enddate.setInputType(InputType.TYPE_NULL);
						enddate.onTouchEvent(event);
						enddate.setInputType(inType);
		        		
						builder.setTitle("选取结束时间");
			            builder.setPositiveButton("确  定", 
			                    new DialogInterface.OnClickListener() {
			                        @Override
			                        @SuppressLint("SimpleDateFormat")
			                        public void onClick(DialogInterface dialog, int which) {
			                        	StringBuffer sb=new StringBuffer();
							        	sb.append(String.format("%d-%02d-%02d",datePicker.getYear(),
								        		 datePicker.getMonth()+1,
								        		 datePicker.getDayOfMonth()));
								        enddate.setText(sb);
								         dialog.cancel();
								        if(!startdate.getText().equals("")){
								        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");   
							         try {
							        	    String startDateText= startdate.getText().toString();
							        	    String endDateText= enddate.getText().toString();
							        	    if(String.valueOf(startDateText.charAt(4)).equals("/")){
										    	startDateText= startDateText.replaceAll("/","-");
							        	    }
							        	    if(String.valueOf(endDateText.charAt(4)).equals("/")){
										    	endDateText= endDateText.replaceAll("/","-"); 
							        	    }
							        	   
											long end = df.parse(endDateText).getTime();
											long start=df.parse(startDateText).getTime();
											int dd= Integer.parseInt(String.valueOf((end-start)/(1000*60*60*24)))+1;
											leavedays.setText(String.valueOf(dd));
										} catch (ParseException e) {
											e.printStackTrace();
										} 
							         }
			                        }
			                    });
			            Dialog dialog=builder.create();
		        		dialog.show();
		        	}
					return true;
				}
        });
        
        // Same flow as the start-time field, writing into `endtime`.
        endtime.setOnTouchListener(new OnTouchListener()
        {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						// 创建Dialog对象
						AlertDialog.Builder builder=new AlertDialog.Builder(LeaveApplicationActivity.this);
						View view=View.inflate(LeaveApplicationActivity.this, R.layout.time_dialog, null);
			        	final TimePicker timepicker=(TimePicker) view.findViewById(R.id.myTimePicker);
						builder.setView(view);
						Calendar cal=Calendar.getInstance();
						timepicker.setIs24HourView(true);
						timepicker.setCurrentHour(cal.getTime().getHours());
						timepicker.setCurrentMinute(cal.getTime().getMinutes());
			        	builder.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								StringBuffer sb=new StringBuffer();
						        sb.append(timepicker.getCurrentHour())
											 .append(":")
											 .append(timepicker.getCurrentMinute());
						        endtime.setText(sb);
						         dialog.cancel();
							}
			              
			        	    });
			        	int inType = endtime.getInputType();
						endtime.setInputType(InputType.TYPE_NULL);
						endtime.onTouchEvent(event);
						endtime.setInputType(inType);
		        		
						builder.setTitle("选取结束时间");
			            builder.setPositiveButton("确  定", 
			                    new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	StringBuffer sb=new StringBuffer();
			                        	sb.append(timepicker.getCurrentHour())
												 .append(":")
												 .append(timepicker.getCurrentMinute());
								        endtime.setText(sb);
								         dialog.cancel();
			                        }
			                    });
			            Dialog dialog=builder.create();
		        		dialog.show();
		        	}
					return true;
				}
        });
        
        submit.setOnClickListener(new OnClickListener(){
        	@SuppressLint("SimpleDateFormat")
			@Override
        	public void onClick(View v){
        		// Both dates must be set before anything else is checked. The checks then run in a
        		// fixed order, and only the first failing one shows its toast.
        		if(!enddate.getText().equals("")&&!startdate.getText().equals("")){
        			String startDateText= startdate.getText().toString();
        	    	String endDateText= enddate.getText().toString();
        	    	if(String.valueOf(startDateText.charAt(4)).equals("/")){
					    	startDateText= startDateText.replaceAll("/","-");
        	    	}
        	    	if(String.valueOf(endDateText.charAt(4)).equals("/")){
					    	endDateText= endDateText.replaceAll("/","-"); 
        	    	}
        	    	
         	try {
		        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
		             Date dt1 = df.parse(startDateText);  
		             Date dt2 = df.parse(endDateText);   
		             // Only an end date strictly before the start is rejected; equal dates pass,
		             // which gives a one-day leave.
		             if (dt1.getTime() > dt2.getTime()) { 
		            	 Toast.makeText(getApplicationContext(),"结束日期不能开始日期之前，请重新选择日期", Toast.LENGTH_SHORT).show();
	            	 }
		             else if(starttime.getText().equals("")){
		            	 Toast.makeText(getApplicationContext(),"请选择开始时间", Toast.LENGTH_SHORT).show();
		             }
		             else if(endtime.getText().equals("")){
		            	 Toast.makeText(getApplicationContext(),"请选择结束时间", Toast.LENGTH_SHORT).show();
		             }
		             else if(remarks.getText().toString().equals("")){
		            	 Toast.makeText(getApplicationContext(),"请填写请假事由", Toast.LENGTH_SHORT).show();
		             }
		             else if(styletext.getText().equals("")){
		            	 Toast.makeText(getApplicationContext(),"请选择请假类型", Toast.LENGTH_SHORT).show();
		             }
		             else{
			            	   // With no network, nothing is sent and no progress dialog appears.
			            	   boolean networkState = NetworkDetector.detect(LeaveApplicationActivity.this);
							   if (!networkState) {
							    Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
							   }
							   else{
							   	 // The request runs off the main thread. The progress dialog is
							   	 // stopped in `handler` once the thread posts its message.
							   	 new Thread(runnable).start();
							     startProgressDialog("正在加载中...");
							    }
		             }
		         } catch (ParseException e) {
		             e.printStackTrace();  
		         } 
         	}else{
         		Toast.makeText(getApplicationContext(),"请选择日期", Toast.LENGTH_SHORT).show();
         	}
        	}
               
        	
        });

        // Opens the leave-type list, passing on the same user id and token this screen received.
        stylebutton.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        	    Intent intent = new Intent();
        	    Bundle bundle=new Bundle();
     			bundle.putInt("userid", userid);
     			bundle.putString("usertoken", usertoken);
     			intent.putExtras(bundle);
        	    intent.setClass(LeaveApplicationActivity.this, LeaveStyleListViewActivity.class);
        	    startActivity(intent) ;
        	}
        
         } );

	}
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds it, so it runs on
	 * the main thread when the activity is constructed there. That lets it show toasts and call
	 * finish.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
	    @Override  
	    public void handleMessage(Message msg)
	    {  
	    	super.handleMessage(msg);
	        // `val` is only logged. The result actually comes from the shared field
	        // `jsonString_add`, which `runnable` sets before sending the message.
	        String val = msg.getData().getString("value");
	        Log.i("mylog", "请求结果为-->" + val);
	        // A null response string, for example when the first request threw, skips parsing and
	        // shows whatever `msgbox` holds.
	        if (jsonString_add != null) {
        		getData(jsonString_add);
        		if (msgStr == 1) {
        			Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
        			 // Resets the static category id on success, so the next request starts with
        			 // no type chosen.
        			 LeaveStyleListViewActivity.applicationStyleId=0;
	                 finish(); 
	    }else {
		    Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
		}
	        // stop progress bar
	        stopProgressDialog();

	    }
	};
   
/**
 * Catches any exception from the request so the message to `handler` is always sent and the
 * progress dialog always closes.
 */
Runnable runnable = new Runnable() {
		
        @Override
        public void run() {
        	try{
        		     jsonString_add=addleave();
        		    
               }catch(Exception e){
                e.printStackTrace();
               }
        	Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value","ok");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
       
	   /**
	    * Builds the request body from the current field text and posts it as JSON, returning the
	    * response string from `HttpUtil.JsonPost`. It reads views, so it depends on their contents
	    * not changing while the thread runs.
	    */
	   public String addleave()throws JSONException{
        // 建立一个JSONObject
        JSONObject param = new JSONObject();
        param.put("action","leave");
        param.put("userid",userid);
        param.put("usertoken",usertoken);
        param.put("startdate",startdate.getText());
        param.put("starttime",starttime.getText());
        param.put("enddate",enddate.getText());
        param.put("endtime",endtime.getText());
        // The category id is read from a static field of LeaveStyleListViewActivity rather than
        // from `styletext`.
        param.put("categoryid",LeaveStyleListViewActivity.applicationStyleId);
        param.put("remarks",remarks.getText().toString());
       
        return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
        
	   }
	   
	   /**
	    * Expects a JSON object with an int "msg" and a string "msgbox". If either is missing or
	    * the text is not valid JSON, the exception is printed and both fields keep their earlier
	    * values.
	    */
	   public void getData(String json){
	        JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(json);
				msgStr = jsonObj.getInt("msg");
				msgbox = jsonObj.getString("msgbox");
			  
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	    }	
	    
}
