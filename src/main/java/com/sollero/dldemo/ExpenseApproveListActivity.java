/*
 * Shows a list of expense records awaiting approval, with pull-to-refresh and load-more. The
 * records come from a remote service as JSON pages of ten and are bound through
 * ExpenseApproveAdapter. Each fetch runs on a new worker thread: runnable for the plain list,
 * searchRunnable for the filtered one. The worker writes the response into jsonString_expense,
 * then messages handler, which parses it and rebinds the list on the main thread. Paging state is
 * shared by these steps: newexpenselist is null for a first-page load and otherwise collects all
 * pages, while x and lastItemId choose the startid cursor for the next request. onResume,
 * onRefresh and the search form's OK button reset that state before fetching, and onLoadMore
 * extends it.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.ExpenseApproveAdapter;
import com.sollero.dldemo.dal.ExpenseModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ExpenseApproveService;
import com.sollero.dldemo.view.XListView;
import com.sollero.dldemo.view.XListView.IXListViewListener;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XListView calls onRefresh and onLoadMore on this activity through the registered listener.
 */
public class ExpenseApproveListActivity extends BaseActivity implements  IXListViewListener {
	
	private ImageButton back;
	private Button search;
	
	XListView costapplicationlistview;
	ExpenseApproveAdapter expenseadapter;  
	/**
	 * Most recently parsed page. moreinfos takes a size of at least ten as the sign that another
	 * page may exist.
	 */
	List<ExpenseModel> expenselist;
	/**
	 * Rows collected across pages. Null means first-page mode: the next request sends startid 0
	 * and the response replaces the list instead of extending it.
	 */
	List<ExpenseModel> newexpenselist; 
	TextView begindatetext, enddatetext;
	/**
	 * Static, so it can be reached without an instance of this activity. It is reassigned to a new
	 * view every time the search form is built.
	 */
	static TextView style;
	EditText title;
	Button okbutton,cancelbutton;
	RelativeLayout statuslayout;
	/**
	 * Raw response, written by the worker thread and read by handler on the main thread. It is
	 * null after a failed request, which makes handler skip rebinding.
	 */
	String jsonString_expense;
	String expensesflag;
	/**
	 * Set while a load-more request is outstanding so onLoadMore ignores repeated triggers.
	 * handler clears it when the response arrives.
	 */
	boolean flag=false;
	boolean searched=false;// 显示的是查询结果: 翻页和返回本页时按同样的条件查询
	/**
	 * Id of the row sent as the paging cursor. It keeps its previous value when the x==0 branch
	 * finds nine rows or fewer.
	 */
	int lastItemId;
	/**
	 * Index into newexpenselist of the row whose id was last sent as startid. 0 means no cursor
	 * has been taken yet.
	 */
	int x=0;
	/**
	 * Created in onCreate, so it is bound to the main looper and the delayed refresh and load-more
	 * runnables run on the UI thread.
	 */
	private Handler mhandler;					//延迟线程
	/**
	 * Reused across taps on search, and replaced only when it is absent or no longer showing.
	 */
	PopupWindow pw = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.costapplicationrecordlist);
		// Dismissed by handler once the first fetch, started in onResume, returns, or by onResume
		// itself when there is no network.
		startProgressDialog("正在加载中...");
		back = (ImageButton) findViewById(R.id.back);
		costapplicationlistview = (XListView) findViewById(R.id.costapplicationlist);
		search = (Button) findViewById(R.id.search);
		mhandler = new Handler();
		costapplicationlistview.setXListViewListener(this);
		Intent intent = this.getIntent();
		// getExtras() is used without a null check, so callers must start this activity with the
		// userid, usertoken and expensesflag extras.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		expensesflag = intent.getExtras().getString("expensesflag");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(ExpenseApproveListActivity.this);
		        // A fresh form is inflated on every tap, and title, style, the date fields and the
		        // buttons are rebound to it. searchRunnable later reads its filters from these
		        // fields.
		        final View textEntryView = inflater.inflate(R.layout.searchexpense, null);
		        title = (EditText)textEntryView.findViewById(R.id.title);
				style = (TextView)textEntryView.findViewById(R.id.style);
				statuslayout = (RelativeLayout)textEntryView.findViewById(R.id.statuslayout);
				// The status filter row is hidden, and the search request always sends status 0.
				statuslayout.setVisibility(RelativeLayout.GONE);
				begindatetext = (TextView)textEntryView.findViewById(R.id.begindatetext);
				enddatetext = (TextView)textEntryView.findViewById(R.id.enddatetext);
				okbutton = (Button)textEntryView.findViewById(R.id.okbutton);
				cancelbutton = (Button)textEntryView.findViewById(R.id.cancelbutton);
				okbutton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing newexpenselist and x returns the search to its first page.
						// Setting searched makes later onResume and initdata calls keep using
						// searchRunnable.
						newexpenselist=null;
						x=0;
						searched=true;
						new Thread(searchRunnable).start();
						pw.dismiss();
						startProgressDialog("正在加载中...");
					}
				});
				cancelbutton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				
				style.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the category picker with the same credentials. GetJsongSearchDate
						// reads the category id from
						// ExpenseStyleActivity.selectedExpenseApproveStyleId, not from this
						// intent.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(ExpenseApproveListActivity.this, ExpenseStyleActivity.class);
						startActivity(intent);
					}
				});
				
				begindatetext.setOnTouchListener(new OnTouchListener(){
					public boolean onTouch(View v, MotionEvent event) {
				        // Only the press opens a dialog. This listener returns true for every
				        // event, so the field handles no touch itself except the one forwarded
				        // below.
				        if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        	final AlertDialog.Builder builder=new AlertDialog.Builder(ExpenseApproveListActivity.this); 
				        	final View view = View.inflate(ExpenseApproveListActivity.this, R.layout.date_dialog, null);
				        	final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);
				        	builder.setView(view);
				        	Calendar cal=Calendar.getInstance();
				        	Log.i("mylog",begindatetext.getText().toString());
				        	// An empty field starts the picker on today. Otherwise the text is
				        	// read as yyyy-MM-dd: year at 0-4, month at 5-7 and day at 8-10, with
				        	// one subtracted from the month because DatePicker months start at 0
				        	// (07 becomes 6).
				        	if(begindatetext.getText().equals(""))
				        	{	
					        	datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				        	}else
				        	{
				        		datePicker.init(Integer.parseInt(begindatetext.getText().toString().subSequence(0, 4).toString()),
			        					Integer.parseInt(begindatetext.getText().toString().subSequence(5, 7).toString())-1,
			        					Integer.parseInt(begindatetext.getText().toString().subSequence(8, 10).toString()),
			        					null);
				        	}
				        	// Cancelling the dialog with Back or an outside tap still writes the
				        	// picked date, the same as the confirm button.
				        	builder.setOnCancelListener(new OnCancelListener(){
						        @Override
						        public void onCancel(DialogInterface dialog) {
						        	// The month is shifted back to 1-based and zero-padded so the
						        	// text parses again above. For example, picker month 6 and day
						        	// 3 give -07-03.
						        	StringBuffer sb = new StringBuffer();
			        				sb.append(String.format("%d-%02d-%02d",
			                        datePicker.getYear(), 
			                        datePicker.getMonth() + 1,
			                        datePicker.getDayOfMonth()));
						        	begindatetext.setText(sb);
						            dialog.cancel();
						        }
						    });
				        	
							// The input type is cleared while the press is forwarded, so the field
							// reacts to the touch without raising the soft keyboard, and is then
							// restored.
							int inType = begindatetext.getInputType();
							begindatetext.setInputType(InputType.TYPE_NULL);
							begindatetext.onTouchEvent(event);
							begindatetext.setInputType(inType);
							builder.setTitle("选取起始时间");
							builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			        			@Override
			        			public void onClick(DialogInterface dialog, int which) {
			        				StringBuffer sb = new StringBuffer();
			        				sb.append(String.format("%d-%02d-%02d",
			                        datePicker.getYear(), 
			                        datePicker.getMonth() + 1,
			                        datePicker.getDayOfMonth()));
			        				begindatetext.setText(sb);
			        				dialog.cancel();
			        			}
			        		});
			        	    Dialog dialog=builder.create();
			        	    dialog.show(); 
				        }
				        return true;
				    }
				});
				
				enddatetext.setOnTouchListener(new OnTouchListener(){
					public boolean onTouch(View v, MotionEvent event) {
				        // Unlike the begin field, events other than the press fall through with
				        // false.
				        if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        	final AlertDialog.Builder builder=new AlertDialog.Builder(ExpenseApproveListActivity.this); 
				        	final View view = View.inflate(ExpenseApproveListActivity.this, R.layout.date_dialog, null);
				        	final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);
				        	builder.setView(view);
				        	Calendar cal=Calendar.getInstance();
				        	Log.i("mylog",enddatetext .getText().toString());
				        	// Same yyyy-MM-dd parsing and the same cancel-still-writes behaviour
				        	// as the begin date field.
				        	if(enddatetext .getText().equals(""))
				        	{	
					        	datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				        	}else
				        	{
				        		datePicker.init(Integer.parseInt(enddatetext .getText().toString().subSequence(0, 4).toString()),
			        					Integer.parseInt(enddatetext .getText().toString().subSequence(5, 7).toString())-1,
			        					Integer.parseInt(enddatetext .getText().toString().subSequence(8, 10).toString()),
			        					null);
				        	}
				        	builder.setOnCancelListener(new OnCancelListener(){
						        @Override
						        public void onCancel(DialogInterface dialog) {
						        	StringBuffer sb = new StringBuffer();
			        				sb.append(String.format("%d-%02d-%02d",
			                        datePicker.getYear(), 
			                        datePicker.getMonth() + 1,
			                        datePicker.getDayOfMonth()));
						        	enddatetext.setText(sb);
						            dialog.cancel();
						        }
						    });
				        	
							int inType = enddatetext.getInputType();
							enddatetext.setInputType(InputType.TYPE_NULL);
							enddatetext.onTouchEvent(event);
							enddatetext.setInputType(inType);
							builder.setTitle("选取结束时间");  
							builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			        			@Override
			        			public void onClick(DialogInterface dialog, int which) {
			        				StringBuffer sb = new StringBuffer();
			        				sb.append(String.format("%d-%02d-%02d",
			                        datePicker.getYear(), 
			                        datePicker.getMonth() + 1,
			                        datePicker.getDayOfMonth()));
			        				enddatetext.setText(sb);
			        				dialog.cancel();
			        			}
			        		});
			        	    Dialog dialog=builder.create();
			        	    dialog.show(); 
			        	    return true;
				        }
				        return false;
				    }
				});
				// A popup is created only if none exists or the previous one was dismissed, so a
				// tap while it is open does not stack a second one.
				if(pw == null){
					pw = new PopupWindow(textEntryView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法弹窗消失
				    pw.setFocusable(true);
				    pw.setBackgroundDrawable(new BitmapDrawable());
				    // 设置允许在外点击消失
				    pw.setOutsideTouchable(true);
					pw.showAsDropDown(search);
				}else if(!pw.isShowing()){
					 pw = new PopupWindow(textEntryView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					 pw.setFocusable(true);
					 pw.setBackgroundDrawable(new BitmapDrawable());
					 pw.setOutsideTouchable(true);
					 pw.showAsDropDown(search);
				}
			}
		});
	}
	
	//处理结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if(jsonString_expense!=null){
				getListData();
			}
			// Clearing flag here ends the load-more guard whether the request succeeded or not.
			flag = false;
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Any failure leaves jsonString_expense null but still sends the message, so the
			// progress dialog is closed.
			try {
				jsonString_expense = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_expense = null;
			}
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the unfiltered request (empty keyword and dates, category and status 0, ten rows per
	 * page) and posts it synchronously, so it must run off the main thread.
	 */
	public String GetJsongDate() throws JSONException {
		String url = "https://service.example/tools/mobile_service.ashx";
		JSONObject param = new JSONObject();
		param.put("action", "get_expenses_list"); 
		param.put("userid", this.userid); 
		param.put("usertoken", this.usertoken);
		param.put("kewords", "");
		param.put("fromarea", 0);
		param.put("toarea", 0);
		param.put("startdate", "");
		param.put("enddate", "");
		param.put("categoryid", 0);
		param.put("status", 0);
		param.put("getcount", 10);
		// On the first load-more (x 0) the cursor is index 9, the last row of the first page,
		// moved to size-1 if more rows are loaded; later calls step x by ten. Example: a first
		// page of 10 gives x 9 and row 9's id; after a second full page (size 20) the next call
		// gives x 19.
		if(newexpenselist!=null){
			if(x==0){
				x=x+9;
				if(x<newexpenselist.size()){
					x=newexpenselist.size()-1;
					lastItemId = newexpenselist.get(x).getId();
				}
			}else{
				x=x+10;
				// moreinfos only calls again when x+10 is below the list size, which keeps this
				// index in range.
				lastItemId = newexpenselist.get(x).getId();
			}
			param.put("startid", lastItemId); 
		}else{
			param.put("startid", 0); 
		}
		return HttpUtil.JsonPost(url, param);
	}
	
	//listview 绑定数据
	public void getListData() {
		if(newexpenselist!=null){
			try {
				expenselist = ExpenseApproveService.getJSONlistshops(jsonString_expense,expensesflag);
				// If parsing throws, this append is skipped and the list is rebound unchanged.
				newexpenselist.addAll(expenselist);
				flag=false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(newexpenselist!=null)
			{
				expenseadapter = new ExpenseApproveAdapter(ExpenseApproveListActivity.this,newexpenselist, costapplicationlistview,userid,usertoken);
				expenseadapter.refreshData(newexpenselist);
				costapplicationlistview.setAdapter(expenseadapter);
			}else{
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}else{
			// If parsing throws here, expenselist keeps the previous page and that page is bound
			// again.
			try {
				expenselist = ExpenseApproveService.getJSONlistshops(jsonString_expense,expensesflag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(expenselist!=null)
			{
				expenseadapter = new ExpenseApproveAdapter(ExpenseApproveListActivity.this,expenselist, costapplicationlistview,userid,usertoken);
				expenseadapter.refreshData(expenselist);
				costapplicationlistview.setAdapter(expenseadapter);
			}else{
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
	@Override
	protected void onResume() {
		// Every return to this activity, including the first start, reloads the first page in the
		// current search mode, which discards rows added by paging.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		}else{
			newexpenselist=null;
			x=0;
			new Thread(searched ? searchRunnable : runnable).start();
		}
		super.onResume();
	}
	
	// 页面关闭后, 类别选择页不再写入本页的控件
	@Override
	protected void onDestroy() {
		style = null;
		super.onDestroy();
	}
	/**
	 * Same fetch as in onResume, but without resetting newexpenselist or x, so moreinfos can use
	 * it to request the next page from the current cursor.
	 */
	public void initdata() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(searched ? searchRunnable : runnable).start();
		}
	}
	
	//加载更多信息
	private void moreinfos() {
		// A page shorter than ten means the end was reached, so no request is made. The first
		// load-more copies the shown page into newexpenselist, which switches getListData to
		// append mode. Later calls fetch only if index x+10 exists. Example: size 20 with x 9
		// fetches; size 15 with x 9 stops.
		if(expenselist!=null && expenselist.size()>=10){
			if(newexpenselist==null){
				newexpenselist =new ArrayList<>();
				newexpenselist.addAll(expenselist);
				initdata();
			}else{
				if((x+10)<newexpenselist.size()){
					initdata();
				}
			}
		}
	}
	
	//停止下载刷新
	private void onLoad() {
		// Ends the header and footer animations XListView shows while refreshing or loading.
		costapplicationlistview.stopRefresh();
		costapplicationlistview.stopLoadMore();
		costapplicationlistview.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// After a two-second delay on the main thread, drops the search filter and paging, then
		// reloads the plain first page.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newexpenselist=null;
				searched=false;
				onLoad();
				x=0;
				initdata();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped while a previous load-more is still in flight.
				if(!flag){
					onLoad();
					moreinfos();
					// flag is set only when index x+10 still fits in the list, blocking repeated
					// triggers until handler clears it.
					if(newexpenselist!=null){
						if(x+10>newexpenselist.size()){
							flag=false;
						}else{
							flag=true;
						}
					}
					// Redraws the current adapter. New rows arrive later through getListData,
					// which installs a new adapter.
					if(expenseadapter!=null) expenseadapter.notifyDataSetChanged();
				}
			}
		}, 2000);
	}
	
	/**
	 * Same flow as runnable, but the request is built from the search form. searched is true only
	 * after the form's OK button ran, so the form fields have been set.
	 */
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_expense = GetJsongSearchDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_expense = null;
			}
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};
	
	public String GetJsongSearchDate() throws JSONException {
		String url = "https://service.example/tools/mobile_service.ashx";
		JSONObject param = new JSONObject();
		param.put("action", "get_expenses_list");
		param.put("userid", this.userid); 
		param.put("usertoken", this.usertoken);
		// The form views are read from the worker thread. The dates go as the picked text, in
		// yyyy-MM-dd form or empty.
		param.put("kewords", title.getText().toString());
		param.put("fromarea", 0);
		param.put("toarea", 0);
		param.put("startdate", begindatetext.getText());
		param.put("enddate", this.enddatetext.getText()); 
		// The category comes from a static field on ExpenseStyleActivity, not from the form.
		param.put("categoryid", ExpenseStyleActivity.selectedExpenseApproveStyleId); 
		param.put("status", 0);
		param.put("getcount", 10);
		// Same cursor rule as in GetJsongDate.
		if(newexpenselist!=null){
			if(x==0){
				x=x+9;
				if(x<newexpenselist.size()){
					x=newexpenselist.size()-1;
					lastItemId = newexpenselist.get(x).getId();
				}
			}else{
				x=x+10;
				lastItemId = newexpenselist.get(x).getId();
			}
			param.put("startid", lastItemId); 
		}else{
			param.put("startid", 0); 
		}
		return HttpUtil.JsonPost(url, param);
	}
}
