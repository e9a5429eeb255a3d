/*
 * Shows a paged, pull-to-refresh list of tasks requested with status 4, plus a drop-down form for
 * filtering them. onResume, refresh and load-more start a worker thread running either runnable
 * (no filters) or searchRunnable (form filters), chosen by searchflag. The worker stores the raw
 * JSON reply in jsonString_quest and posts to handler, which parses it on the main thread through
 * getListData and rebuilds the adapter. Paging state is shared across these steps: newquestlist is
 * null while only the first page is shown, and x picks the row whose id is sent as startid for the
 * next page. When flag is true, onLoadMore is skipped; the handler clears flag after each reply.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.DoneQuestAdapter;
import com.sollero.dldemo.dal.QuestModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.QuestService;
import com.sollero.dldemo.view.XListView;
import com.sollero.dldemo.view.XListView.IXListViewListener;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoneQuestListActivity extends BaseActivity implements IXListViewListener{

	ImageButton back;
	/**
	 * Created and shown only when no popup is visible; each new popup wraps a freshly inflated
	 * form.
	 */
	PopupWindow pw = null;
	private Button search;
	XListView donequestlistview;
	DoneQuestAdapter questadapter;
	String jsonString_quest;
	List<QuestModel> questlist;
	/**
	 * Index into newquestlist of the row whose id becomes lastId; set back to 0 whenever a fresh
	 * first page is requested.
	 */
	int x = 0;
	/**
	 * Null means only the first page (questlist) is shown; once load-more starts it holds every
	 * row loaded so far.
	 */
	List<QuestModel> newquestlist;
	/**
	 * Id sent as startid so the server returns the rows after it.
	 */
	int lastId;
	EditText titleedittext;
	TextView begindate,enddate;
	Button okbutton;
	Button cancelbutton; 
	/**
	 * Static, so every instance of this activity shares the one view last assigned here.
	 */
	static TextView transactor;
	boolean flag = false;
	/**
	 * When true, resume and load-more reload with the form's filters; only onRefresh sets it back
	 * to false.
	 */
	boolean searchflag = false;
	private Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donequest);
		
		// Dismissed by handler once the first request, started from onResume, finishes.
		this.startProgressDialog("正在加载中...");
		search = (Button)this.findViewById(R.id.search);
		donequestlistview = (XListView)this.findViewById(R.id.donequestlistview);
		back = (ImageButton)this.findViewById(R.id.back);
		
		//下面是刷新和加载更多
		mhandler = new Handler();
		donequestlistview.setXListViewListener(this);
		
		// userid and usertoken are inherited fields; getExtras() returns null if the intent
		// carries no extras, so launching this screen without them throws here.
		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				DoneQuestListActivity.this.finish();
			}
			
		});
		search.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap inflates a new form, so the field references below always point at the
				// latest form's views.
				LayoutInflater factory = LayoutInflater.from(DoneQuestListActivity.this);
				View textEntryView = factory.inflate(R.layout.searchdonequest, null);
				
				titleedittext = (EditText)textEntryView.findViewById(R.id.titleedittext);
				begindate = (TextView)textEntryView.findViewById(R.id.begindatebutton);
				enddate = (TextView)textEntryView.findViewById(R.id.enddatebutton);
				transactor = (TextView)textEntryView.findViewById(R.id.transactor);
				
				okbutton = (Button) textEntryView.findViewById(R.id.okbutton);
				cancelbutton = (Button) textEntryView.findViewById(R.id.cancelbutton);
				
				// Opens the person picker; GetJsongSearchDate later reads the id picked there from
				// QuestPersonListActivity.selectedPersonId.
				transactor.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(DoneQuestListActivity.this, QuestPersonListActivity.class);
						startActivity(intent);
					}
					
				});
				begindate.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							AlertDialog.Builder builder = new AlertDialog.Builder(DoneQuestListActivity.this);
							View view = View.inflate(DoneQuestListActivity.this,R.layout.date_dialog, null);
							final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);
							builder.setView(view);
							Calendar cal = Calendar.getInstance();
							
							// An empty field opens the picker on today; otherwise the text is read
							// by fixed positions as yyyy-MM-dd, and the month is lowered by one
							// because DatePicker months start at 0, so "03" becomes 2.
							if(begindate.getText().equals("")){
								datePicker.init(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
							}else{
								int y1 = Integer.parseInt(begindate.getText().toString().subSequence(0, 4).toString());
								int m1 = Integer.parseInt(begindate.getText().toString().subSequence(5, 7).toString())-1;
								int d1 = Integer.parseInt(begindate.getText().toString().subSequence(8, 10).toString());
								datePicker.init(y1,m1, d1, null);
							}
							
							// Cancelling the dialog also writes the shown date, so every way of
							// closing it commits the picked value.
							builder.setOnCancelListener(new OnCancelListener(){
		                          @Override
		                          public void onCancel(DialogInterface dialog) {
		                        	  StringBuffer sb = new StringBuffer();
		                        	  // Month is raised back by one and zero-padded, giving the
		                        	  // exact layout the fixed-position parsing expects when the
		                        	  // picker is reopened.
		                        	  sb.append(String.format("%d-%02d-%02d",datePicker.getYear(), datePicker.getMonth() + 1,
													datePicker.getDayOfMonth()));
										begindate.setText(sb);
										dialog.cancel();

		                          }
		                      });
							
							 // The touch is passed to the view while its input type is TYPE_NULL,
							 // then the original input type is restored.
							 int inType = begindate.getInputType();
							 begindate.setInputType(InputType.TYPE_NULL);
							 begindate.onTouchEvent(event);
							 begindate.setInputType(inType);
							 
							builder.setTitle("选取日期");
							builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													 
													StringBuffer sb = new StringBuffer();
													sb.append(String.format("%d-%02d-%02d",datePicker.getYear(), datePicker.getMonth() + 1,
																	datePicker.getDayOfMonth()));
													begindate.setText(sb);
													dialog.cancel();
												}
											});
							Dialog dialog = builder.create();
							dialog.show();
						}
						return true;
					}
				});
				// Same picker flow as the begin date, writing into the end date field.
				enddate.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							AlertDialog.Builder builder = new AlertDialog.Builder(DoneQuestListActivity.this);
							View view = View.inflate(DoneQuestListActivity.this,R.layout.date_dialog, null);
							final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);
							builder.setView(view);
							Calendar cal = Calendar.getInstance();
							// Empty text opens on today; otherwise year, month and day are cut
							// from positions 0-4, 5-7 and 8-10.
							if(enddate.getText().equals("")){
								datePicker.init(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
							}else{
								int y1 = Integer.parseInt(enddate.getText().toString().subSequence(0, 4).toString());
								int m1 = Integer.parseInt(enddate.getText().toString().subSequence(5, 7).toString())-1;
								int d1 = Integer.parseInt(enddate.getText().toString().subSequence(8, 10).toString());
								datePicker.init(y1,m1, d1, null);
							}
							
							builder.setOnCancelListener(new OnCancelListener(){
		                          @Override
		                          public void onCancel(DialogInterface dialog) {
		                        	  StringBuffer sb = new StringBuffer();
		                        	  sb.append(String.format("%d-%02d-%02d",datePicker.getYear(), datePicker.getMonth() + 1,
													datePicker.getDayOfMonth()));
										enddate.setText(sb);
										dialog.cancel();

		                          }
		                      });
							
							 int inType = enddate.getInputType();
							 enddate.setInputType(InputType.TYPE_NULL);
							 enddate.onTouchEvent(event);
							 enddate.setInputType(inType);
							 
							builder.setTitle("选取日期");
							builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													 
													StringBuffer sb = new StringBuffer();
													sb.append(String.format("%d-%02d-%02d",datePicker.getYear(), datePicker.getMonth() + 1,
																	datePicker.getDayOfMonth()));
													enddate.setText(sb);
													dialog.cancel();
												}
											});
							Dialog dialog = builder.create();
							dialog.show();
						}
						return true;
					}

				});
				// Starts over from the first page in search mode; the progress dialog opened here
				// is closed by handler when the reply arrives.
				okbutton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						newquestlist = null;
						x = 0;
						searchflag = true;
						new Thread(searchRunnable).start();
						pw.dismiss();//关闭对话框
						DoneQuestListActivity.this.startProgressDialog("正在加载中...");
					}

				});
				cancelbutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pw.dismiss();
						
					}
					
				});
				
				// A new popup is built only when none exists or the last one is not showing, so
				// repeated taps never stack windows.
				if (pw == null) {
					pw = new PopupWindow(textEntryView,
							android.view.WindowManager.LayoutParams.MATCH_PARENT,
							android.view.WindowManager.LayoutParams.WRAP_CONTENT);

					pw.setFocusable(true);// 获得焦点
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);

				} else if(!pw.isShowing()){
					pw = new PopupWindow(textEntryView,
							android.view.WindowManager.LayoutParams.MATCH_PARENT,
							android.view.WindowManager.LayoutParams.WRAP_CONTENT);

					pw.setFocusable(true);// 获得焦点
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);
				}
			}
			
		});
	}

	/**
	 * Built during activity construction, so it handles messages on the main thread, where the
	 * list views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			
			// A null reply means the request threw; the list is left as it was, but the dialog is
			// still closed and flag cleared.
			if(jsonString_quest!=null){
				getListData();
			}
			flag = false;
			DoneQuestListActivity.this.stopProgressDialog();
		}
	};

	/**
	 * Runs on a worker thread; any failure stores null so the handler skips parsing.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_quest = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_quest = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the unfiltered request. With newquestlist null, startid is 0 (first page). On the
	 * first load-more (x == 0), x becomes 9; with 10 rows loaded, 9 < 10 keeps x at size-1 = 9 and
	 * lastId is the tenth row's id. Each later call adds 10, so x = 19 needs at least 20 rows;
	 * moreinfos only calls initdata when x+10 is below the list size.
	 */
	public String GetJsongDate() throws JSONException {
		String url = "https://api.example/tools/mobile_service.ashx";
		JSONObject param = new JSONObject();
		param.put("action", "get_tasks_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("transactor", 0);
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("enddate", "");
		param.put("endtime", "");
		param.put("getcount", 10);
		if (newquestlist != null) {
			if (x == 0) {
				x += 9;
				if (x < newquestlist.size()) {
					x = newquestlist.size() - 1;
					lastId = newquestlist.get(x).getId();
				}
			} else {
				x += 10;
				lastId = newquestlist.get(x).getId();
			}
			param.put("startid", lastId);
		} else {
			param.put("startid", 0);
		}
		param.put("status", 4);
		return HttpUtil.JsonPost(url, param);
	}

	/**
	 * In paged mode the new page is parsed and appended, and the adapter is rebuilt over the whole
	 * accumulated list. In first-page mode the parsed page replaces questlist. On a parse
	 * exception questlist keeps its earlier value.
	 */
	public void getListData() {// 获取所有事务列表数据

		if (newquestlist != null) {
			try {
				questlist = QuestService.getJSONlistshops(jsonString_quest);
				
				newquestlist.addAll(questlist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newquestlist != null) {
				questadapter = new DoneQuestAdapter(this, newquestlist,donequestlistview, userid, usertoken);
				questadapter.refreshData(newquestlist);
				donequestlistview.setAdapter(questadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				questlist = QuestService.getJSONlistshops(jsonString_quest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null questlist shows a no-data toast instead of an adapter.
			if (questlist!= null) {
				questadapter = new DoneQuestAdapter(this, questlist,donequestlistview, userid, usertoken);
				questadapter.refreshData(questlist);
				donequestlistview.setAdapter(questadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on every return to the screen, including coming back from the person picker, so the
	 * first page is always reloaded in the current mode. Without a network the loading dialog
	 * opened in onCreate is closed here.
	 */
	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			newquestlist = null;
			x = 0;
			new Thread(searchflag ? searchRunnable : runnable).start();
		}
		super.onResume();
	}

	/**
	 * Same flow as runnable, but builds the request from the search form.
	 */
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_quest = GetJsongSearchDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_quest = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);

		}

	};

	/**
	 * Reads the form views from the worker thread; searchflag only becomes true from the form's OK
	 * button, so the form has been inflated by then. An empty transactor sends 0, otherwise the
	 * picker's selected id. Paging works as in GetJsongDate.
	 */
	public String GetJsongSearchDate() throws JSONException {
		String url = "https://api.example/tools/mobile_service.ashx";
		JSONObject param = new JSONObject();
		param.put("action", "get_tasks_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", titleedittext.getText().toString());
		if(transactor.getText().equals("")){
			param.put("transactor", 0);
		}else{
			param.put("transactor", QuestPersonListActivity.selectedPersonId);
		}
		param.put("startdate", begindate.getText());
		param.put("starttime", "");
		param.put("enddate", enddate.getText());
		param.put("endtime", "");
		param.put("getcount", 10);
		if (newquestlist != null) {
			if (x == 0) {
				x += 9;
				if (x < newquestlist.size()) {
					x = newquestlist.size() - 1;
					lastId = newquestlist.get(x).getId();
				}
			} else {
				x += 10;
				lastId = newquestlist.get(x).getId();
			}
			param.put("startid", lastId);
		} else {
			param.put("startid", 0);
		}
		param.put("status", 4);
		return HttpUtil.JsonPost(url, param);
	}
	/**
	 * Starts the next fetch without touching the paging state; callers set newquestlist and x
	 * first.
	 */
	public void initdata(){
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(searchflag ? searchRunnable : runnable).start();
		}
	}
	/**
	 * Pages further only when the last parsed page was full (10 or more rows). The first call
	 * seeds newquestlist with the first page before fetching. Later calls fetch only while x+10 is
	 * below the size: with 20 rows and x = 9, 19 < 20, so a fetch runs and x moves to 19.
	 */
	private void moreinfos() {
		int maxsize = 10;
		if (questlist != null && questlist.size() >= maxsize) {
			if (newquestlist == null) {
				newquestlist = new ArrayList<QuestModel>();
				newquestlist.addAll(questlist);
				initdata();
			} else {
				if (x + maxsize < newquestlist.size()) {
					initdata();
				}
			}
		}
	}
	/**
	 * Stops both the header and footer spinners of the list.
	 */
	private void onLoad() {
		donequestlistview.stopRefresh();
		donequestlistview.stopLoadMore();
		donequestlistview.setRefreshTime("刚刚");
	}

	/**
	 * After a 2 s delay, returns to the unfiltered first page and leaves search mode.
	 */
	@Override
	public void onRefresh() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newquestlist = null;
				onLoad();
				x = 0;
				searchflag = false;
				initdata();
			}
		}, 2000);
	}

	/**
	 * After a 2 s delay, tries to load the next page unless flag is set.
	 */
	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if (flag == false) {
					onLoad();
					moreinfos();
					if (newquestlist != null) {
						// flag becomes true when x+10 is at most the accumulated size; handler
						// clears it when a reply arrives.
						if (x + 10 > newquestlist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					if (questadapter != null) {
						questadapter.notifyDataSetChanged();
					}
				}
			}
		}, 2000);
	}
}
