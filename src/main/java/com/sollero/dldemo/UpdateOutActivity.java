/*
 * Lets the user edit one existing outing record, identified by the "id" extra. On resume it
 * fetches the record on a background thread and fills the date, start, end and reason fields; on
 * submit it posts the edited values back. Each network call is a Runnable that stores the raw JSON
 * response in a field and then messages a Handler, which parses it on the main thread and closes
 * the progress dialog. Tapping a date or time field opens a picker dialog, and the picker's value
 * is written into the field. The loaded flag stops later resumes from refetching and overwriting
 * unsent edits.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollero.dldemo.dal.OutModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.OutService;
import com.example.diling_sollero.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UpdateOutActivity extends BaseActivity {

	private ImageButton back;
	/**
	 * Record id taken from the intent and sent with both the detail request and the edit request.
	 */
	int id;
	TextView dateview;	
	TextView begintime;
	TextView endtime;
	EditText content;
	Button submit;
	/**
	 * Raw detail response, written by runnable on a worker thread and read by handler; it stays
	 * null if the request threw.
	 */
	String jsonString_out;
	/**
	 * Raw edit response, written by runnable1 and read by handler1; it stays null if the request
	 * threw.
	 */
	String jsonString_updateout;
	/**
	 * Value of "msg" parsed by getData from the edit response; 1 makes handler1 close the screen.
	 */
	private int msgStr;
	/**
	 * Text shown in the toast after a submit; it keeps its previous value, initially null, when
	 * parsing fails.
	 */
	String msgbox;
	List<OutModel> outlist;
	// 记录已加载, 返回界面时不再覆盖未提交的修改
	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_out);
		// Closed by handler once the detail load finishes, or by onResume when there is no
		// network.
		startProgressDialog("正在加载中...");
		
		dateview = (TextView)findViewById(R.id.dateview);
		begintime = (TextView)findViewById(R.id.begintime);
		endtime = (TextView)findViewById(R.id.endtime);
		content = (EditText)findViewById(R.id.content);
		submit = (Button)findViewById(R.id.submit);
		back = (ImageButton)findViewById(R.id.back);
		
		Intent intent = getIntent();
		// userid and usertoken are assigned here without a local declaration, so they are
		// inherited fields; a missing int extra reads as 0 and a missing string as null.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			}
		});
		
		//点击自定义日期选择器
		dateview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens a dialog, but true is returned for every event, so the
				// whole gesture is consumed here.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder=new AlertDialog.Builder(UpdateOutActivity.this);
				 	final View view=View.inflate(UpdateOutActivity.this, R.layout.date_dialog, null);
				 	final DatePicker datePicker=(DatePicker) view.findViewById(R.id.myDatePicker);		    		 
					builder.setView(view);
					Calendar cal=Calendar.getInstance();
					// An empty field starts the picker at today's date; otherwise the picker
					// starts at the date already shown.
					if(dateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
								 cal.get(Calendar.DAY_OF_MONTH), null);
					}else {
						try
	                    {
	                         // Slashes become dashes before parsing, and the parsed date is
	                         // re-formatted as yyyy-MM-dd so the month and day are always two
	                         // digits; the fixed substrings 0–4, 5–7 and 8–10 then hold the year,
	                         // month and day.
	                         String newstartdate = dateview.getText().toString().replaceAll("/","-");
	                         DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	                         Date dt = df.parse(newstartdate);
	                         String dateText = df.format(dt);
	                         int year=Integer.parseInt(String.valueOf(dateText.subSequence(0, 4)));
	                         int month=Integer.parseInt(String.valueOf(dateText.subSequence(5, 7)));
	                         int day=Integer.parseInt(String.valueOf(dateText.subSequence(8, 10)));
                             // The text holds a 1-based month while DatePicker takes a 0-based
                             // one, so a text month of 03 becomes 2 here.
                             datePicker.init(year,month-1,day,null);
	                    }
	                    catch (ParseException e)
	                    {
	                         // On a parse failure this branch leaves the picker without an
	                         // explicit initial date.
	                         e.printStackTrace();
	                    }
					}
					//取消点击事件
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// Cancelling the dialog still writes the picker's value, so cancel and
							// confirm both update the field; getMonth is 0-based, hence +1, and
							// %02d pads month and day to two digits.
							public void onCancel(DialogInterface dialog) {
								StringBuffer sb=new StringBuffer();
								sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
										datePicker.getMonth() + 1,datePicker.getDayOfMonth()));				
								dateview.setText(sb);
								dialog.cancel();
							}
					}); 
					
					//屏蔽软键盘
				    //获取当前的inputtype  
				    int inType = dateview.getInputType();  
				    //设置inputtype为null  
				    dateview.setInputType(InputType.TYPE_NULL);  
				    // The input type is set to TYPE_NULL while the event is forwarded, so the view
				    // handles the touch without raising the soft keyboard; the old type is
				    // restored afterwards.
				    dateview.onTouchEvent(event); 
				    //把原来的inputtype设置回去  
				    dateview.setInputType(inType); 
					builder.setTitle("选取外出日期");
					builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StringBuffer sb=new StringBuffer();
									sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
										datePicker.getMonth() + 1,datePicker.getDayOfMonth()));				
								dateview.setText(sb);
								dialog.cancel();
							}
					});
					builder.create().show();
					}
					return true;
			}
		});
		
		//点击开始时间选择器
		begintime.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 if(event.getAction() == MotionEvent.ACTION_DOWN) {
				 AlertDialog.Builder builder=new AlertDialog.Builder(UpdateOutActivity.this);
				 final View view=View.inflate(UpdateOutActivity.this, R.layout.time_dialog, null);
				 final TimePicker timepicker = (TimePicker) view.findViewById(R.id.myTimePicker);
				 builder.setView(view);
				 Calendar cal=Calendar.getInstance();
				 timepicker.setIs24HourView(true);
				 // The picker always starts at the current clock time, not at the time already in
				 // the field.
				 timepicker.setCurrentHour(cal.getTime().getHours());
				 timepicker.setCurrentMinute(cal.getTime().getMinutes());
				 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					 public void onCancel(DialogInterface dialog) {
						 StringBuffer sb=new StringBuffer();
						 // Hour and minute are appended unpadded, so 9 and 5 give "9:5", unlike
						 // the zero-padded date format.
						 sb.append(timepicker.getCurrentHour()).append(":").append(timepicker.getCurrentMinute());
						 begintime.setText(sb);
						 dialog.cancel();
					 }
				 });
				 int inType = begintime.getInputType();  
				    begintime.setInputType(InputType.TYPE_NULL);  
				    begintime.onTouchEvent(event);  
				begintime.setInputType(inType); 
				 builder.setTitle("选取起始时间");
				 builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb=new StringBuffer();
						sb.append(timepicker.getCurrentHour()).append(":").append(timepicker.getCurrentMinute());
						begintime.setText(sb);
						dialog.cancel();
					}
				});
				 Dialog dialog=builder.create();
				 dialog.show();
				 }
				 return true;
			}
		});
		
		//点击结束时间选择器
		endtime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		 // Same flow as the start-time picker, but the result goes into endtime.
		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
		 AlertDialog.Builder builder=new AlertDialog.Builder(UpdateOutActivity.this);
		 final View view=View.inflate(UpdateOutActivity.this, R.layout.time_dialog, null);
		 final TimePicker timepicker = (TimePicker) view.findViewById(R.id.myTimePicker);
		 builder.setView(view);
		 Calendar cal=Calendar.getInstance();
		 timepicker.setIs24HourView(true);
		 timepicker.setCurrentHour(cal.getTime().getHours());
		 timepicker.setCurrentMinute(cal.getTime().getMinutes());
		 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			 		public void onCancel(DialogInterface dialog) {
			 			StringBuffer sb=new StringBuffer();
			 			sb.append(timepicker.getCurrentHour()).append(":").append(timepicker.getCurrentMinute());
			 			endtime.setText(sb);
			 			dialog.cancel();
			 		}
		 });
		 int inType = endtime.getInputType();  
		    endtime.setInputType(InputType.TYPE_NULL);  
		    endtime.onTouchEvent(event);  
			endtime.setInputType(inType); 
			builder.setTitle("选取结束时间");
	 		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
	 			
	 			public void onClick(DialogInterface dialog, int which) {
	 				StringBuffer sb=new StringBuffer();
	 				sb.append(timepicker.getCurrentHour()).append(":").append(timepicker.getCurrentMinute());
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
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order, and the first empty field shows its toast and stops the
				// submit; network state is checked only after all four fields are filled.
				if(dateview.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出日期", Toast.LENGTH_SHORT).show();
				}else if(begintime.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出开始时间", Toast.LENGTH_SHORT).show();
				}else if(endtime.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出结束时间", Toast.LENGTH_SHORT).show();
				}else if(content.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出事由", Toast.LENGTH_SHORT).show();
				}else {
				boolean networkState = NetworkDetector.detect(UpdateOutActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					// The thread starts before the dialog is shown; handler1 closes the dialog
					// when the response arrives.
					new Thread(runnable1).start();
					startProgressDialog("正在加载中...");
				}
			}
		}
		});
	}

	@Override
	protected void onResume() {
		// Runs on the first show and on every return to this screen; once a load has succeeded,
		// loaded skips the refetch.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else if (!loaded) {
			new Thread(runnable).start();
			}
		super.onResume();
		}
	
	@SuppressLint("HandlerLeak")
   	Handler handler = new Handler() {
		
		// Created during field initialisation with no Looper argument, so it runs on the thread
		// that built the activity. "value" is always "ok" and is only logged; success is judged by
		// jsonString_out being non-null, and the dialog is closed either way.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (null != jsonString_out) {
				getListData();
			}
			stopProgressDialog();
		}
   	};
   	
   	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 传送数据
			try {
				// A failed request leaves jsonString_out unchanged, but the message is still sent
				// so the progress dialog closes.
				jsonString_out = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Builds the detail request from the action, the credentials and the record id, and returns
	 * the raw response body from HttpUtil.JsonPost.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_goout_details");
		param.put("userid",userid);
		param.put("usertoken",usertoken);
		param.put("id",id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}
	
	public void getListData() {
		try {
			// If parsing throws, outlist keeps its earlier value (null on a first load) and the
			// no-data toast is shown; only the first element is used.
			outlist = OutService.getJSONlistshops2(jsonString_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != outlist) {
			// Set before the fields are filled, so onResume will not reload over these values.
			loaded = true;
			dateview.setText(outlist.get(0).getStartdate());
			begintime.setText(outlist.get(0).getStarttime());
			endtime.setText(outlist.get(0).getEndtime());
			content.setText(outlist.get(0).getRemarks());
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
   	Handler handler1 = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// With a response, getData refreshes msgStr and msgbox; a msg of 1 shows the message
			// and closes the screen, and any other value shows it and keeps the form. Without a
			// response, msgbox is whatever was left from an earlier attempt, or null.
			if (null != jsonString_updateout) {
				getData(jsonString_updateout);
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
   	};
   	
   	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			// 传送数据
			try {
				jsonString_updateout = GetJsongDate1();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg1 = new Message();
			Bundle b1 = new Bundle();
			b1.putString("value", "ok");
			msg1.setData(b1);
			handler1.sendMessage(msg1);
		}
	};
	
	/**
	 * Sends the field texts exactly as displayed, so times go out in the unpadded H:m form
	 * produced by the pickers.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action","edit_goout");
		param.put("userid",userid);
		param.put("usertoken",usertoken);
		param.put("startdate", dateview.getText());
		param.put("starttime", begintime.getText());
		param.put("endtime", endtime.getText());
		param.put("remarks", content.getText().toString());
		param.put("id",id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	// 解析提交结果中的msg和msgbox
	public void getData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// If "msg" is missing, getInt throws before "msgbox" is read, so both fields keep
			// their previous values.
			msgStr = jsonObject.getInt("msg");
			msgbox = jsonObject.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
