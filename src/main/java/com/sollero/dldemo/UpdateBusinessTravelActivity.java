/*
 * Loads one business-trip application by its id and lets the user edit and resubmit it. onCreate
 * wires the form and shows a progress dialog. onResume then starts runnable on a worker thread,
 * which posts get_trip_details and hands the reply to handler, whose getListData fills the form
 * from the first parsed record. Province and city choices open ProvinceListActivity and
 * CityListActivity, and this class reads back their static ids. Submit validates the form,
 * runnable1 posts edit_trip built by GetJsongDate1, and handler1 reads msg and msgbox, closing the
 * screen when msg is 1.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.BusinessTravelModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.BusinessTravelService;
import com.example.diling_sollero.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//编辑出差申请表
public class UpdateBusinessTravelActivity extends BaseActivity{
	private ImageButton back;
	/**
	 * These views are static, so one reference of each is shared by every instance of this class;
	 * the province text watchers clear the matching city view whenever the province text changes.
	 */
	static TextView departureprovince;
	static TextView departurecity;
	static TextView destinationprovince;
	static TextView destinationcity;
	private TextView begindateview;
	private TextView enddateview;
	private EditText reason;
	private Button submit;
	
	/**
	 * Holds the detail records parsed by getListData; only element 0 is used, and GetJsongDate1
	 * falls back to its departure and destination when no new city id was picked.
	 */
	List<BusinessTravelModel> businesstravellist;
    String 	jsonString_businesstravel;
    String jsonString_updatebusinesstravel;
    
    /**
     * Result code from the edit_trip reply, set by getData; 1 makes handler1 close the screen,
     * while msgbox holds the reply's message text, which is shown in either case.
     */
    private int msgStr;
    String msgbox;
    /**
     * Trip id taken from the intent and sent with both the detail request and the edit request.
     */
    int id;
    EditText budget;
    /**
     * Set once the detail has filled the form, so onResume does not fetch and write it again,
     * which would overwrite edits made after returning from the picker screens.
     */
    boolean loaded;
	
	/**
	 * Builds the form, starts the progress dialog that handler or onResume later stops, and
	 * attaches all listeners; the detail request itself is started by onResume, which runs after
	 * this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_businesstravel);
		/*加载dialog*/
		startProgressDialog("正在加载中...");
		/*加载dialog*/
		departureprovince=(TextView)findViewById(R.id.departureprovince);
		departurecity=(TextView)findViewById(R.id.departurecity);
		destinationprovince=(TextView)findViewById(R.id.destinationprovince);
		destinationcity=(TextView)findViewById(R.id.destinationcity);
		begindateview=(TextView)findViewById(R.id.begindateview);
		enddateview=(TextView)findViewById(R.id.enddateview);
	    reason=(EditText)findViewById(R.id.reason);
		submit=(Button)findViewById(R.id.submit);
		back=(ImageButton)findViewById(R.id.back);
		budget=(EditText)findViewById(R.id.budget);
		
		/**********************************传值************************************/
		 Intent intent = getIntent();
		 // userid and usertoken are not declared in this class; they are filled from the intent
		 // extras here and sent with both requests, so the launching intent must carry extras or
		 // getExtras() returns null and this line throws.
		 userid=intent.getExtras().getInt("userid");
		 usertoken=intent.getExtras().getString("usertoken");
		 id=intent.getExtras().getInt("id");
		 // Resets the shared picker state: a zero id means no province or city has been picked,
		 // which the city click handlers and GetJsongDate1 test, and a zero provinceChangedFlag
		 // lets onResume load the detail.
		 ProvinceListActivity.departureProvinceId = ProvinceListActivity.destinationProvinceId = ProvinceListActivity.provinceChangedFlag = 0;
		 CityListActivity.departureCityId = CityListActivity.destinationCityId = 0;
		 
		//回退
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		departureprovince.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    // The province list gets 2 for the departure field here and 3 for the destination
			    // field below.
			    bundle.putInt("province", 2);
			    intent.putExtras(bundle);
			    intent.setClass(UpdateBusinessTravelActivity.this, ProvinceListActivity.class);
			    (UpdateBusinessTravelActivity.this).startActivity(intent);
			    
				}
		});
		// Any change to the province text empties the departure city, so a city never stays paired
		// with a different province; the clear runs in both onTextChanged and afterTextChanged,
		// and getListData depends on it by setting provinces before cities.
		departureprovince.addTextChangedListener(new TextWatcher() {

			               @Override  
			                public void onTextChanged(CharSequence s, int start, int before,  
			                    int count) {  
			            	   departurecity.setText("");
			                 
			               }  
			                
			                @Override  
			                public void beforeTextChanged(CharSequence s, int start, int count,  
			                    int after) {  
			                 
			                }  

			                @Override  
			              public void afterTextChanged(Editable s) { 
			                	departurecity.setText("");  
			              }  
			            });
		 destinationprovince.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
				    Bundle bundle = new Bundle();
				    bundle.putInt("province", 3);
				    intent.putExtras(bundle);
				    intent.setClass(UpdateBusinessTravelActivity.this, ProvinceListActivity.class);
				    
				    (UpdateBusinessTravelActivity.this).startActivity(intent);
					}
			});
		  destinationprovince.addTextChangedListener(new TextWatcher() {

		               @Override  
		                public void onTextChanged(CharSequence s, int start, int before,  
		                    int count) {  
		            	   destinationcity.setText("");
		                  
		               }  
		                
		                @Override  
		                public void beforeTextChanged(CharSequence s, int start, int count,  
		                    int after) {  
		                 
		                }  

		                @Override  
		              public void afterTextChanged(Editable s) { 
		                	destinationcity.setText("");  
		              }  
		            });
		departurecity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    // The departure province id goes under key a (the destination uses b) with side
			    // flag 2; while no province has been picked the id is 0, and a toast asks for a
			    // province instead of opening the city list.
			    bundle.putInt("a", ProvinceListActivity.departureProvinceId);
			    bundle.putInt("city", 2);
			    intent.putExtras(bundle);
			    intent.setClass(UpdateBusinessTravelActivity.this, CityListActivity.class);
			    if(ProvinceListActivity.departureProvinceId==0){
			    	Toast.makeText(getApplicationContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
			    }else{
			  (UpdateBusinessTravelActivity.this).startActivity(intent);
			    }
			}
		});
			
			destinationcity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
				    Bundle bundle = new Bundle();
				    bundle.putInt("b", ProvinceListActivity.destinationProvinceId);
				    bundle.putInt("city", 3);
				    intent.putExtras(bundle);
				    intent.setClass(UpdateBusinessTravelActivity.this, CityListActivity.class);
				    if(ProvinceListActivity.destinationProvinceId==0){
				    	Toast.makeText(getApplicationContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
				    }else{
				        (UpdateBusinessTravelActivity.this).startActivity(intent);
				    }
					}
				});
		
		// On touch down, opens a DatePicker dialog preset from the field's current text and writes
		// the chosen date back as year-month-day with a two-digit month and day.
		begindateview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
                   AlertDialog.Builder builder=new AlertDialog.Builder(UpdateBusinessTravelActivity.this);
                   View myView=View.inflate(UpdateBusinessTravelActivity.this, R.layout.date_dialog, null);
                   final DatePicker datePicker=(DatePicker)myView.findViewById(R.id.myDatePicker);
                   builder.setView(myView);
                   Calendar cal=Calendar.getInstance();
                   // An empty field presets the picker to today's date from Calendar.
                   if(begindateview.getText().equals("")) {
                       datePicker.init(cal.get(Calendar.YEAR) , cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);
                   }else {
                       try {
                       	  // Slashes become dashes so the text can fit the full date-time pattern;
                       	  // the re-formatted text then has the year at 0-4, the month at 5-7 and
                       	  // the day at 8-10. Text with no time part fails to parse, the exception
                       	  // is only printed, and the picker keeps its own default date.
                       	  String newstartdate= begindateview.getText().toString().replaceAll("/", "-");
                           DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                           Date dt = df.parse(newstartdate);
                           String dateText = df.format(dt);
                           int year = Integer.parseInt(String.valueOf(dateText.subSequence(0, 4)));
                           int month = Integer.parseInt(String.valueOf(dateText.subSequence(5, 7)));
                           int day = Integer.parseInt(String.valueOf(dateText.subSequence(8, 10)));
                           // DatePicker months are 0-based, so a parsed month of 03 is passed as
                           // 2.
                           datePicker.init(year, month-1, day, null);
                       } catch (ParseException e) {
                           e.printStackTrace();
                       }
                   }
                   
                   // Cancelling the dialog, for example with the back key, also writes the picked
                   // date, so the field is updated whether the user confirms or cancels.
                   builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                       public void onCancel(DialogInterface dialog) {
                           StringBuffer sb=new StringBuffer();
                           // getMonth() is 0-based, hence the +1: year y, month index 2 and day 5
                           // give "y-03-05".
                           sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
                           begindateview.setText(sb);
                           dialog.cancel();
                       }
                   });
                   
                   // The input type is TYPE_NULL only while the view's own touch handler runs, so
                   // that touch does not raise the soft keyboard, and the original type is
                   // restored right after.
                   int inType = begindateview.getInputType(); // backup the input type
                   begindateview.setInputType(InputType.TYPE_NULL); // disable soft input
                   begindateview.onTouchEvent(event); // call the view's default handler
                   begindateview.setInputType(inType); // restore input type
                   builder.setTitle("选取起始时间");
                   builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           StringBuffer sb=new StringBuffer();
                           sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
                           begindateview.setText(sb);
                           dialog.cancel();
                       }
                   });
                   Dialog dialog=builder.create();
                   dialog.show();
               }
               // Every touch event is consumed here, not only touch down.
               return true;
           }
		});
		
		// Same flow as the start date listener, applied to the end date field with its own title.
		enddateview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(UpdateBusinessTravelActivity.this);
                    View myView=View.inflate(UpdateBusinessTravelActivity.this, R.layout.date_dialog, null);
                    final DatePicker datePicker=(DatePicker)myView.findViewById(R.id.myDatePicker);
                    builder.setView(myView);
                    Calendar cal=Calendar.getInstance();
                    Log.i("mylog", enddateview.getText().toString());
                    if(enddateview.getText().equals("")) {
                        datePicker.init(cal.get(Calendar.YEAR) , cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);
                    }else {
                        try {
                        	  String newstartdate= enddateview.getText().toString().replaceAll("/", "-");
                              DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                              Date dt = df.parse(newstartdate);
                              String dateText = df.format(dt);
                              int year = Integer.parseInt(String.valueOf(dateText.subSequence(0, 4)));
                              int month = Integer.parseInt(String.valueOf(dateText.subSequence(5, 7)));
                              int day = Integer.parseInt(String.valueOf(dateText.subSequence(8, 10)));
                              datePicker.init(year, month-1, day, null);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            StringBuffer sb=new StringBuffer();
                            sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
                            enddateview.setText(sb);
                            dialog.cancel();
                        }
                    });
                    int inType = enddateview.getInputType(); // backup the input type
                    enddateview.setInputType(InputType.TYPE_NULL); // disable soft input
                    enddateview.onTouchEvent(event); // call the view's default handler
                    enddateview.setInputType(inType); // restore input type
                    builder.setTitle("选取结束时间");
                    builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer sb=new StringBuffer();
                            sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
                            enddateview.setText(sb);
                            dialog.cancel();
                        }
                    });
                    Dialog dialog=builder.create();
                    dialog.show();
                    return true;
                }
				// Unlike the start date listener, events other than touch down are returned
				// unconsumed.
				return false;
			}
		});
		
		
		
		// Checks run in a fixed order and each failure shows a toast and stops: both dates set,
		// start not after end, departure and destination city set, reason and budget filled,
		// budget a positive integer, and network available. Only then does runnable1 start on a
		// new thread, with the progress dialog shown until handler1 stops it.
		submit.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				if(!enddateview.getText().equals("")&&!begindateview.getText().equals("")){
	    		String beginDate=begindateview.getText().toString();
	    		String endDate=enddateview.getText().toString();
	    		// A slash at index 4 marks a date written as yyyy/..., which is turned into dashes
	    		// for parsing; dates written by the pickers already use dashes.
	    		if(String.valueOf(beginDate.charAt(4)).equals("/"))
	    		beginDate=beginDate.replaceAll("/","-");
	    		if(String.valueOf(endDate.charAt(4)).equals("/"))
	    		endDate=endDate.replaceAll("/","-");
			
	    		try {
				// parse reads only the leading date, so a trailing time part is ignored; equal
				// start and end dates pass the order check below.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date dt1 = df.parse(beginDate);
				Date dt2 = df.parse(endDate);
				if(dt1.getTime()>dt2.getTime()){
					Toast.makeText(getApplicationContext(), "结束日期不能开始日期之前，请重新选择日期", Toast.LENGTH_SHORT).show();
				}else if(departurecity.getText().equals("")){
					Toast.makeText(getApplicationContext(), "请选择出发城市", Toast.LENGTH_SHORT).show();
				}
				else if(destinationcity.getText().equals("")){
					Toast.makeText(getApplicationContext(), "请选择到达城市", Toast.LENGTH_SHORT).show();
				}
				else if(reason.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请填写出差事由", Toast.LENGTH_SHORT).show();
				}
				else if(budget.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请填写预算", Toast.LENGTH_SHORT).show();
				}
				else if(Integer.parseInt(budget.getText().toString())<=0){
					Toast.makeText(getApplicationContext(), "请正确填写预算", Toast.LENGTH_SHORT).show();
				}
				else{
				//判断当前网络状况是否可用
				boolean networkState = NetworkDetector.detect(UpdateBusinessTravelActivity.this);
				if (!networkState) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",	Toast.LENGTH_SHORT).show();
				}else{
					// 开启异步处理
					new Thread(runnable1).start();
				    /*加载dialog*/
				    startProgressDialog("正在加载中...");
				    /*加载dialog*/
					}
				  }
				} catch (ParseException e) {
					// A date that will not parse is only printed, and no toast is shown to the
					// user.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请正确填写预算", Toast.LENGTH_SHORT).show();
				}
	    		}
				else{
					Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
			 
	}
	
	    /**************************************************异步操作1************************************************/		
		//线程
  Runnable runnable=new Runnable(){
  // Runs on a worker thread: fetches the detail JSON, leaving jsonString_businesstravel unchanged
  // if the request throws, then always posts a message so handler runs on the main thread and the
  // progress dialog is closed.
  @Override
  public void run() {
      try {
	  jsonString_businesstravel=GetJsongDate();
	  } catch (Exception e1) {
		  e1.printStackTrace();
	   }
	   //告诉主线程执行任务
	   Message msg = new Message();
	   Bundle data = new Bundle();
	   data.putString("value", "ok");
	   msg.setData(data);
	   handler.sendMessage(msg);
	   }
	  };

	//创建handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	// Runs on the main thread; the value is always "ok" and is only logged, so success is judged
	// by jsonString_businesstravel being non-null.
	@Override
	public void handleMessage(Message msg) {
	super.handleMessage(msg);
	//获取到子线程数据
	String val = msg.getData().getString("value");
	Log.i("mylog", "请求结果为-->" + val);	
	if (jsonString_businesstravel != null) {
	       getListData();
		} 
	/*停止dialog*/
	stopProgressDialog();
	/*停止dialog*/
	};
	};
	/*
	   * 获取数据
	   */
	  
	  public String GetJsongDate() throws JSONException{
	  
	  // Builds the get_trip_details request from the credentials and the trip id; the reply string
	  // is parsed later by getListData.
	  JSONObject param = new JSONObject();
	  param.put("action", "get_trip_details");
	  param.put("userid", userid);
	  param.put("usertoken", usertoken);
	  param.put("id", id);
	  return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",param);
	  }
	  
	/*数据解析
	   * */
  public void getListData(){
		// Parse errors are printed and leave businesstravellist as it was, so a first load that
		// fails to parse ends in the no-data toast below.
		try {			
			businesstravellist
					= BusinessTravelService
							.getJSONlistshops2(jsonString_businesstravel); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first record fills the form, and province views are set before city views
		// because each province change clears its city.
		if (businesstravellist != null && businesstravellist.size() > 0) {
			loaded = true;
			departureprovince.setText(businesstravellist.get(0).getDeparture_parent_name());
			destinationprovince.setText(businesstravellist.get(0).getDestination_parent_name());
			departurecity.setText(businesstravellist.get(0).getDeparture_name());
			destinationcity.setText(businesstravellist.get(0).getDestination_name());
			// Dates are shown as the record gives them; the date dialogs and the submit handler
			// turn slashes into dashes when reading them back.
			begindateview.setText(businesstravellist.get(0).getStart_time());
			enddateview.setText(businesstravellist.get(0).getEnd_time());
			reason.setText(businesstravellist.get(0).getRemarks());
			budget.setText(String.valueOf(businesstravellist.get(0).getBudget()));
			
		}else{
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	  }

	  /**
	   * Reloads only while nothing has loaded and provinceChangedFlag is 0, so coming back from a
	   * picker screen keeps the user's edits; with no network it closes the progress dialog opened
	   * in onCreate.
	   */
	  protected void onResume() {
		  //判断当前网络状况是否可用
		  boolean networkState = NetworkDetector.detect(UpdateBusinessTravelActivity.this);
		  if (!networkState) {
			  Toast.makeText(getApplicationContext(), "当前网络不可用",	Toast.LENGTH_SHORT).show();
			  stopProgressDialog();
		  }	else if(ProvinceListActivity.provinceChangedFlag==0&&!loaded){
			  new Thread(runnable).start();
		  }
		    super.onResume();
		        }
	  
	  
	  /**************************************************异步操作2************************************************/	
	  //线程
	  Runnable runnable1=new Runnable(){
	  // Same pattern as runnable for the edit_trip request; an exception inside GetJsongDate1
	  // leaves jsonString_updatebusinesstravel unchanged and handler1 still runs.
	  @Override
	  public void run() {
	      try {
		  jsonString_updatebusinesstravel=GetJsongDate1();
		  } catch (Exception e1) {
			  e1.printStackTrace();
		   }
		   //告诉主线程执行任务
		   Message msg = new Message();
		   Bundle data = new Bundle();
		   data.putString("value", "ok");
		   msg.setData(data);
		   handler1.sendMessage(msg);
		   }
		  };

		//创建handler
		@SuppressLint("HandlerLeak")
		Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		//获取到子线程数据
		String val = msg.getData().getString("value");	
		Log.i("mylog", "请求结果为-->" + val);	
		// A null reply, which includes a request that threw before returning, is reported as an
		// unavailable network.
		if (jsonString_updatebusinesstravel != null) {
			getData(jsonString_updatebusinesstravel);
			// msg 1 shows msgbox, resets provinceChangedFlag so the shared picker state starts
			// clean, and closes the screen; any other value only shows msgbox and keeps the form
			// open for another try.
			if(msgStr==1){
				Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
				ProvinceListActivity.provinceChangedFlag=0;
				finish();
			}else{
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
	
			}
		}else {
			Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();
		}
		
		
		/*停止dialog*/
		stopProgressDialog();
		/*停止dialog*/
		};
		};
		/*
		 * 获取数据
		 */
		public String GetJsongDate1() throws JSONException{
			 
			 // A city id of 0 means no new city was picked, so the loaded record's departure or
			 // destination is sent; this needs businesstravellist to hold the detail, otherwise
			 // the exception is caught in runnable1.
			 JSONObject param = new JSONObject();
			 param.put("action", "edit_trip");
			 param.put("userid", userid);
			 param.put("usertoken",usertoken);
			 if(CityListActivity.departureCityId==0){
				 param.put("fromarea",businesstravellist.get(0).getDeparture());
			 }else{
			 param.put("fromarea",CityListActivity.departureCityId);
			 }
			 if(CityListActivity.destinationCityId==0){
				 param.put("toarea",businesstravellist.get(0).getDestination());
			 }else{
			 param.put("toarea",CityListActivity.destinationCityId);
			 }
			 // The raw field text is sent; the slash conversion in the submit handler worked only
			 // on its local copies of the dates.
			 param.put("starttime", begindateview.getText());
			 param.put("endtime", enddateview.getText());
			 param.put("remarks", reason.getText().toString());
			 // The submit handler has already checked that this text parses to a positive integer.
			 param.put("budget", Integer.parseInt(budget.getText().toString()));
			 param.put("id", id);
			 return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",param);
			  
		  }
		 /**
		  * Reads msg and msgbox from the edit_trip reply; on a JSON error the exception is printed
		  * and both fields keep their previous values, which start as 0 and null.
		  */
		 public void getData(String jsonString){
			 try {
					JSONObject jsonObject = new JSONObject(jsonString);
					 msgStr = jsonObject.getInt("msg");
					 msgbox = jsonObject.getString("msgbox");
				} catch (JSONException e) {
					e.printStackTrace();
				}
}
}
