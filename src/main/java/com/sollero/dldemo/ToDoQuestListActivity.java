/*
 * Shows a paged list of pending tasks from a JSON web service, with pull-to-refresh, load-more and
 * a popup search form. onResume, onRefresh and onLoadMore start either runnable or searchRunnable
 * on a background thread. Each builds a request with GetJsongDate or GetJsongSearchDate, stores
 * the reply in jsonString_quest and messages handler, which calls getListData on the main thread
 * to parse and bind rows. Paging state is shared through newquestlist, questlist, x and
 * lastQuestId. searchflag picks which request is repeated, and flag holds off further load-more
 * until a reply arrives.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.ToDoQuestAdapter;
import com.sollero.dldemo.dal.QuestModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.QuestService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToDoQuestListActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * The most recently parsed page; moreinfos treats a page of at least 10 rows as a sign that
	 * more may exist.
	 */
	List<QuestModel> questlist;
	XListView todoquestlistview;
	ToDoQuestAdapter questadapter ;
	ImageButton back;
	private Button search;
	/**
	 * Id of the row at index x in newquestlist, sent as startid for the next page; it keeps its
	 * old value when the x==0 branch finds too few rows.
	 */
	int lastQuestId;
	/**
	 * Null means the next fetch is a fresh first page; non-null means pages accumulate here and
	 * getListData appends to it.
	 */
	List<QuestModel> newquestlist;
	private Handler mhandler;
	Button okbutton;
	Button cancelbutton;
	static TextView transactor;
	EditText titleedittext;
	TextView begindate;
	TextView enddate;
	/**
	 * Created lazily by the search button and rebuilt only when absent or no longer showing.
	 */
	PopupWindow pw=null;
	/**
	 * Paging cursor into newquestlist; 0 means no follow-up page has been requested since the last
	 * reset.
	 */
	int x=0;
	/**
	 * Set by onLoadMore while another page may be pending and cleared by handler, so load-more
	 * requests don't overlap.
	 */
	boolean flag = false;
	/**
	 * True after OK in the search popup, so onResume and initdata repeat the filtered request;
	 * onRefresh sets it back to false.
	 */
	boolean searchflag = false;
	String jsonString_quest;//需要刷新的问题列表的json字符串
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todoquest);		
		// Dismissed by handler once the first reply arrives, or by onResume when there is no
		// network.
		startProgressDialog("正在加载中...");
		todoquestlistview = (XListView)findViewById(R.id.todoquestlistview);
		back = (ImageButton)findViewById(R.id.back);
		search = (Button)findViewById(R.id.search);
		mhandler = new Handler();
		todoquestlistview.setXListViewListener(this);
		
		Intent intent = this.getIntent();
		// The launching intent must carry extras with these keys, or getExtras returns null and
		// this line throws.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToDoQuestListActivity.this.finish();

			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup view is inflated again on every click, and the fields
				// GetJsongSearchDate reads are repointed into this new view.
				LayoutInflater factory = LayoutInflater.from(ToDoQuestListActivity.this); // 使用activity中的layoutinflater
				final View textEntryView = factory.inflate(R.layout.searchtodoquest, null);
				titleedittext = (EditText)textEntryView.findViewById(R.id.titleedittext);
				begindate = (TextView)textEntryView.findViewById(R.id.begindatebutton);
				enddate = (TextView)textEntryView.findViewById(R.id.enddatebutton);
				transactor = (TextView)textEntryView.findViewById(R.id.transactor);
				okbutton = (Button)textEntryView.findViewById(R.id.okbutton);
				cancelbutton = (Button)textEntryView.findViewById(R.id.cancelbutton);
				// Opens the person picker with the same credentials; the chosen id is later read
				// from QuestPersonListActivity.selectedPersonId.
				transactor.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(ToDoQuestListActivity.this, QuestPersonListActivity.class);
						ToDoQuestListActivity.this.startActivity(intent);
						

					}
				});
				begindate.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Only ACTION_DOWN opens the picker, but every event is consumed because
						// both paths return true.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ToDoQuestListActivity.this);
							View view = View.inflate(ToDoQuestListActivity.this,
									R.layout.date_dialog, null);
							final DatePicker datePicker = (DatePicker) view
									.findViewById(R.id.myDatePicker);
							builder.setView(view);

							Calendar cal = Calendar.getInstance();
							// An empty field seeds the picker with today. Otherwise the text is
							// read as yyyy-MM-dd by position (0-4, 5-7, 8-10), and the month is
							// lowered by one because DatePicker months start at 0, so "05" becomes
							// 4.
							if(begindate.getText().equals("")){
								datePicker.init(cal.get(Calendar.YEAR), cal
										.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
							}else{
								datePicker.init(Integer.parseInt(begindate.getText().toString().subSequence(0, 4).toString()), Integer.parseInt(begindate.getText().toString().subSequence(5, 7).toString())-1, Integer.parseInt(begindate.getText().toString().subSequence(8, 10).toString()), null);
							}
							// Cancelling the dialog also writes the picked date, so backing out
							// still records the selection.
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									StringBuffer sb = new StringBuffer();
									// Month and day are zero-padded to two digits, keeping the
									// fixed substring positions parsed above valid on the next
									// open.
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(), datePicker
													.getMonth() + 1, datePicker
													.getDayOfMonth()));
									begindate.setText(sb);
									dialog.cancel();
								}
							});
							// The touch is forwarded to the field while its input type is
							// TYPE_NULL, then the original type is restored.
							int inType = begindate.getInputType(); 
							begindate.setInputType(InputType.TYPE_NULL); 
							begindate.onTouchEvent(event);
							begindate.setInputType(inType);
							builder.setTitle("选取日期");
							builder.setPositiveButton("确  定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											StringBuffer sb = new StringBuffer();
											sb.append(String.format("%d-%02d-%02d",
													datePicker.getYear(), datePicker
															.getMonth() + 1, datePicker
															.getDayOfMonth()));
											begindate.setText(sb);
											dialog.cancel();

										}
									});
							Dialog dialog = builder.create();
							dialog.show();
							return true;
						}
						return true;
					}
				});
				// Same picker flow as the begin date, writing to the end-date field.
				enddate.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ToDoQuestListActivity.this);
							View view = View.inflate(ToDoQuestListActivity.this,
									R.layout.date_dialog, null);
							final DatePicker datePicker = (DatePicker) view
									.findViewById(R.id.myDatePicker);
							builder.setView(view);

							Calendar cal = Calendar.getInstance();
							if(enddate.getText().equals("")){
								datePicker.init(cal.get(Calendar.YEAR), cal
										.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
							}else{
								datePicker.init(Integer.parseInt(enddate.getText().toString().subSequence(0, 4).toString()), Integer.parseInt(enddate.getText().toString().subSequence(5, 7).toString())-1, Integer.parseInt(enddate.getText().toString().subSequence(8, 10).toString()), null);
							}
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(), datePicker
													.getMonth() + 1, datePicker
													.getDayOfMonth()));
									enddate.setText(sb);
									dialog.cancel();
								}
							});
							int inType = enddate.getInputType(); 
							enddate.setInputType(InputType.TYPE_NULL); 
							enddate.onTouchEvent(event);
							enddate.setInputType(inType);
							builder.setTitle("选取日期");
							builder.setPositiveButton("确  定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											StringBuffer sb = new StringBuffer();
											sb.append(String.format("%d-%02d-%02d",
													datePicker.getYear(), datePicker
															.getMonth() + 1, datePicker
															.getDayOfMonth()));
											enddate.setText(sb);
											dialog.cancel();

										}
									});
							Dialog dialog = builder.create();
							dialog.show();
							return true;
						}
						return true;
					}
				});
				// Resets paging to the first page and switches to search mode before starting the
				// filtered fetch.
				okbutton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						newquestlist = null;
						x = 0;
						searchflag = true;
						new Thread(searchRunnable).start();
						pw.dismiss();
						startProgressDialog("正在加载中...");
					}
				});
				cancelbutton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						pw.dismiss();
					}
				});
				
				// If a popup is already showing, no new one is shown.
				if(pw==null)	{
					pw = new PopupWindow(textEntryView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//创建PopupWindow
					pw.setFocusable(true);//让窗口获得焦点
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);
				}else if(pw.isShowing()==false){
					pw = new PopupWindow(textEntryView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//创建PopupWindow
					pw.setFocusable(true);//让窗口获得焦点
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);//在anchor下方显示窗口
				}
				

										
			}
		});
	}
	 /**
	  * Created on the main thread, so handleMessage runs there and may touch views. A null reply
	  * skips getListData and leaves the list as it was, but the flag and the progress dialog are
	  * cleared either way.
	  */
	 @SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		    @Override
		    public void handleMessage(Message msg)
		    {
		        super.handleMessage(msg);
		        String val = msg.getData().getString("value");//获取从runnable发送过来的数据
		        Log.i("mylog", "请求结果为-->" + val);
		        if(jsonString_quest!=null) getListData();  //更新完问题列表后，重新读取列表并显示
		        flag = false;
		        stopProgressDialog();
		    }
		};
		    
		/**
		 * Any failure, including a JSON build error, nulls the reply so handler skips the update;
		 * the "ok" value is only logged.
		 */
		Runnable runnable=new Runnable() {  //这里把耗时的操作，放在一个子线程中操作
		        @Override
		         public void run() {
		            try {
		            	 jsonString_quest=GetJsongDate();  //请求http获得json数据
		            } catch (Exception e) {
		                e.printStackTrace();
		                jsonString_quest = null;
		            }
		              Message msg = new Message();
		              Bundle data = new Bundle();
		              data.putString("value", "ok");//回传数据到主线程
		              msg.setData(data);
		              handler.sendMessage(msg);   //发送消息
		            }
		};
		
		/**
		 * Same as runnable, but issues the filtered request built from the popup fields.
		 */
		Runnable searchRunnable=new Runnable() {  //这里把耗时的操作，放在一个子线程中操作
	        @Override
	         public void run() {
	            try {
	            	jsonString_quest=GetJsongSearchDate();  //请求http获得json数据
	            } catch (Exception e) {
	                e.printStackTrace();
	                jsonString_quest = null;
	            }
	              Message msg = new Message();
	              Bundle data = new Bundle();
	              data.putString("value", "ok");//回传数据到主线程
	              msg.setData(data);
	              handler.sendMessage(msg);   //发送消息
	            }
		};
	 
    /**
     * Requests up to 10 tasks with status 1 and no filters. Paging trace: with newquestlist null,
     * startid is 0. On the first follow-up, x goes from 0 to 9, and if the list has 10 rows x
     * stays 9 and the id of row 9 is sent. On later calls x grows by 10, e.g. to 19, which needs
     * at least 20 rows; moreinfos checks this with x+10 < size before starting the fetch.
     */
    public String GetJsongDate() throws JSONException {
		
		JSONObject param = new JSONObject();
		param.put("action","get_tasks_list");
		param.put("userid",userid);	
		param.put("usertoken",usertoken);
		param.put("kewords","");
		param.put("transactor",0);
		param.put("startdate","");
		param.put("starttime","");
		param.put("enddate","");
		param.put("endtime","");
		param.put("getcount",10);
		if(newquestlist != null ){
			if(x==0){
				x = x +9;
				if(x<newquestlist.size()){
					x = newquestlist.size()-1;
					lastQuestId= newquestlist.get(x).getId();
				}
			}else{
				x = x+10;
				lastQuestId= newquestlist.get(x).getId();
			}
			param.put("startid",lastQuestId);
		}else{
			param.put("startid",0);
		}
		param.put("status",1);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);//从服务器获得问题信息的json字符串
	}
    /**
     * Runs on the main thread from handler. In paging mode the parsed page is appended to
     * newquestlist, and a parse failure leaves the accumulated rows unchanged. Otherwise questlist
     * is replaced, or keeps its earlier page if parsing throws. A new adapter is bound each time
     * rather than the existing one being updated.
     */
    public void getListData(){		
		if(newquestlist != null){
			try
			{
				questlist =QuestService.getJSONlistshops(jsonString_quest);
				newquestlist.addAll(questlist);
				flag = false;
			}catch (Exception e)
		  {
				e.printStackTrace();
		  }
			if(newquestlist!=null){
				questadapter = new ToDoQuestAdapter(this,newquestlist,todoquestlistview,userid , usertoken);
				questadapter.refreshData(newquestlist);
				todoquestlistview.setAdapter(questadapter);	
			}else{
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}else{
			try
			{
				questlist =QuestService.getJSONlistshops(jsonString_quest);
			}catch (Exception e)
		  {
				e.printStackTrace();
		  }
			if(questlist!=null){
				questadapter = new ToDoQuestAdapter(this,questlist,todoquestlistview,userid,usertoken);
				questadapter.refreshData(questlist);
				todoquestlistview.setAdapter(questadapter);	
			}else{
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}	
	}
	/**
	 * Every resume, including the first after onCreate and the return from the person picker,
	 * reloads from the first page and repeats the search if searchflag is set. Offline, it only
	 * shows a toast and dismisses the progress dialog.
	 */
	@Override
	protected void onResume() {

		boolean netState = NetworkDetector.detect(this);
		if(!netState){
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();				
			stopProgressDialog();
		}else{
			newquestlist = null;
			x = 0;
		    new Thread(searchflag ? searchRunnable : runnable).start();
		}
		super.onResume();		
	}
	
	/**
	 * Reads the search popup fields, so it relies on the popup having been inflated; searchflag
	 * only becomes true after its OK button, which ensures that. A blank transactor sends 0, the
	 * same value the unfiltered request uses, and dates go as yyyy-MM-dd text or empty.
	 */
	public String GetJsongSearchDate() throws JSONException {
		
		JSONObject param = new JSONObject();
		param.put("action","get_tasks_list");
		param.put("userid",userid);	
		param.put("usertoken",usertoken);
		param.put("kewords",titleedittext.getText().toString());
		if(transactor.getText().equals("")){
			param.put("transactor",0);
		}else{
			param.put("transactor",QuestPersonListActivity.selectedPersonId);
		}	
		param.put("startdate",begindate.getText());
		param.put("starttime","");
		param.put("enddate",enddate.getText());
		param.put("endtime","");
		param.put("getcount",10);
		if(newquestlist != null ){
			if(x==0){
				x = x +9;
				if(x<newquestlist.size()){
					x = newquestlist.size()-1;
					lastQuestId= newquestlist.get(x).getId();
				}
			}else{
				x = x+10;
				lastQuestId= newquestlist.get(x).getId();
			}
			param.put("startid",lastQuestId);
		}else{
			param.put("startid",0);
		}
		param.put("status",1);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);//从服务器获得问题信息的json字符串
	}
	/**
	 * Starts a fetch without resetting paging, so whether it loads the first or the next page
	 * depends on newquestlist and x at that moment.
	 */
	public void initdata(){
        boolean netState = NetworkDetector.detect(this);
        if (!netState) {
            Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else {

            new Thread(searchflag ? searchRunnable : runnable).start();
        }
    }
	/**
	 * Asks for more only after a full page of 10 or more rows. The first time, the current page is
	 * copied into newquestlist. After that, a request goes out only if x+10 < size: e.g. x 9 with
	 * 20 rows gives 19 < 20 and requests, while 15 rows stops paging.
	 */
	private void moreinfos() {
		//需要判断是否已经获取了全部数据，以及网络不正常等情况
		if(questlist != null && questlist.size()>=10){
			if(newquestlist == null){
				newquestlist = new ArrayList<QuestModel>();
				newquestlist.addAll(questlist);
				initdata();
			}else{
				if(x+10<newquestlist.size()){
					initdata();
				}
			}
		}
	}

	/**
	 * Ends both refresh and load-more animations on the list header and footer.
	 */
	private void onLoad() {
		todoquestlistview.stopRefresh();
		todoquestlistview.stopLoadMore();
		todoquestlistview.setRefreshTime("刚刚");
	}
	/**
	 * After a 2-second delay, drops accumulated pages and search mode, then fetches the first
	 * unfiltered page.
	 */
	@Override
	public void onRefresh() {
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				newquestlist = null;
				onLoad();
				x =0;
				searchflag = false;
				initdata();
			}
		}, 2000);
	}

	/**
	 * After a 2-second delay, proceeds only when flag is false. flag then becomes true when x+10
	 * does not exceed the list size, e.g. x 0 with 10 copied rows, and stays set until handler
	 * clears it on the reply.
	 */
	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				//需要判断是否已经获取了全部数据，以及网络不正常等情况
				if(!flag == true){
					onLoad();
					moreinfos();
					if(newquestlist!=null){
						if(x+10>newquestlist.size()){
							flag = false;
						}else{
							flag =true;
						}
					}
					if(questadapter != null){
						questadapter.notifyDataSetChanged();
					}
				}				
			}

		}, 2000);
	}
	
}
