/*
 * Shows a pageable list of expense applications in an XListView, with pull-to-refresh and
 * load-more. A background thread posts a get_expenses_list JSON request, stores the raw reply in
 * jsonString_expense and signals handler. On the main thread, handler parses the reply through
 * ExpenseService and rebuilds the adapter. Paging state is shared by the request builders,
 * getListData and moreinfos: newexpenselist is null while only the first page is shown, and
 * otherwise accumulates pages, while x and lastId pick the next start id. A search popup sets
 * searched, so later reloads and pages repeat the filtered query.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.ExpenseAdapter;
import com.sollero.dldemo.dal.ExpenseModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ExpenseService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//费用申请主页界面
public class ExpenseApplicationListActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageButton back;
	XListView costapplicationlistview;
	/**
	 * Raw reply of the latest request, written on a worker thread and read by handler on the main
	 * thread; null means the request threw.
	 */
	String jsonString_expense;
	/**
	 * Most recently parsed page; moreinfos treats fewer than 10 rows here as the end of the data.
	 */
	List<ExpenseModel> expenselist;
	ExpenseAdapter expenseadapter;
	/**
	 * All rows loaded so far once paging has begun; null means the first page alone is shown, and
	 * requests then use startid 0.
	 */
	List<ExpenseModel> newexpenselist;
	/**
	 * Id of the last row of the newest loaded page, sent as startid when the next page is
	 * requested.
	 */
	int lastId;
	TextView begindatetext,enddatetext,nav_title;
	/**
	 * Static, so these fields belong to the class rather than to one instance; onDestroy clears
	 * style.
	 */
	static TextView status,style,applicatortext;
	RelativeLayout  applicator;
	Button okbutton, cancelbutton;
	EditText title;
	/**
	 * Index in newexpenselist of the row whose id becomes lastId; 0 means no page beyond the first
	 * has been requested yet.
	 */
	int x=0;
	private Handler mhandler;
    private Button search;
    /**
     * True while a load-more request may be pending, which blocks further load-more work; handler
     * and getListData reset it.
     */
    boolean flag=false;
    boolean searched=false;// 显示的是查询结果: 翻页和返回本页时按同样的条件查询
    /**
     * Compared with "True" and "False" when the search popup is built and when a search request is
     * made, so the extra must be present.
     */
    String  expensesflag;
    /**
     * Kept in a field so the popup's OK and cancel buttons can dismiss it.
     */
    PopupWindow pw = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.costapplicationrecordlist);
		// No request starts here: onResume starts the first load, and handler closes this dialog
		// when that reply arrives.
		startProgressDialog("正在加载中...");
		back=(ImageButton) findViewById(R.id.back);
		costapplicationlistview=(XListView)findViewById(R.id.costapplicationlist);
		search=(Button)findViewById(R.id.search);
		nav_title=(TextView)findViewById(R.id.nav_title);
		nav_title.setText("费用申请记录");
		mhandler = new Handler();
		costapplicationlistview.setXListViewListener(ExpenseApplicationListActivity.this);
		 //从前台传值
		Intent intent=getIntent();
        // getExtras() is dereferenced directly, so the starting intent must carry userid,
        // usertoken and expensesflag.
        userid=intent.getExtras().getInt("userid"); 
        usertoken=intent.getExtras().getString("usertoken");
        expensesflag = intent.getExtras().getString("expensesflag");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpenseApplicationListActivity.this.finish();
	 
			}
		});
		// Positions 0 and size+1 are skipped because the XListView adds a header row and a footer
		// row around the data rows; the size is taken from whichever list currently backs the
		// adapter.
		costapplicationlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(newexpenselist == null){ 
                	if(position != 0 && position != expenselist.size()+1){
                		expenseadapter.changeImageVisable(view, position);
                	}
                }
                else{
                	if(position != 0 && position != newexpenselist.size()+1){
                		expenseadapter.changeImageVisable(view, position);
                	}
                }
            }
        });
	
	// Each tap inflates a new search layout and points the form fields at its views;
	// GetJsongSearchDate later reads its filters from those fields.
	search.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				View textEntryView = LayoutInflater.from(ExpenseApplicationListActivity.this).inflate(R.layout.searchexpense, null);
				title=(EditText)textEntryView.findViewById(R.id.title);
				style=(TextView)textEntryView.findViewById(R.id.style);
		        status = (TextView) textEntryView.findViewById(R.id.status);
		        applicatortext =(TextView) textEntryView.findViewById(R.id.applicatortext);
		        applicator=(RelativeLayout)textEntryView.findViewById(R.id.applicator);
		        begindatetext = (TextView) textEntryView.findViewById(R.id.begindatetext);
				enddatetext = (TextView) textEntryView.findViewById(R.id.enddatetext);
				okbutton = (Button) textEntryView.findViewById(R.id.okbutton);
				cancelbutton = (Button) textEntryView.findViewById(R.id.cancelbutton);
		        // The applicant filter row is shown only when expensesflag is "False";
		        // GetJsongSearchDate likewise ignores the applicant when the flag is "True".
		        if(expensesflag.equals("False")){
		        	applicator.setVisibility(View.VISIBLE);
		        } 
		        // Opens the status picker; GetJsongSearchDate then reads
		        // DailyWorkListViewActivity.selectedIndex, and onResume reloads the list when this
		        // activity returns.
		        status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("userid", userid);
		    			bundle.putString("usertoken", usertoken);
		    			intent.putExtras(bundle);
		    			intent.setClass(ExpenseApplicationListActivity.this,DailyWorkListViewActivity.class);
		    			startActivity(intent);  
					}
		        	
		        });
		        applicatortext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("userid", userid);
		    			bundle.putString("usertoken", usertoken);
		    			intent.putExtras(bundle);
		    			intent.setClass(ExpenseApplicationListActivity.this,StuffListActivity.class);
		    			startActivity(intent);  
					}
				});
		        okbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The thread is started before the popup is dismissed. It still reads the
						// dismissed popup's views, which stay valid. The results replace the list.
						newexpenselist=null;
						x=0;
						searched=true;
						new Thread(searchRunnable).start();
				        pw.dismiss();
						startProgressDialog("正在加载中...");
					}
				});
		        cancelbutton.setOnClickListener(new View.OnClickListener() { //取消按钮
					
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				}); 
		        style.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		    			Intent intent=new Intent();
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("userid", userid);
		    			bundle.putString("usertoken", usertoken);
		    			intent.putExtras(bundle);
		    			intent.setClass(ExpenseApplicationListActivity.this,ExpenseStyleActivity.class);
		    			startActivity(intent);  
					}
				});
		        // On ACTION_DOWN this opens a date dialog; the picker starts at today when the
		        // field is empty, and at the date in the field otherwise.
		        begindatetext.setOnTouchListener(new View.OnTouchListener() { //选取起始时间

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseApplicationListActivity.this);
							View view = View.inflate(ExpenseApplicationListActivity.this, R.layout.date_dialog, null);
							final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);
							builder.setView(view);
							Calendar cal = Calendar.getInstance();
							Log.i("mylog", begindatetext.getText().toString());
							// A filled field must hold yyyy-MM-dd text: characters 0 to 3 give the
							// year, 5 to 6 the month (minus one, since DatePicker months start at
							// 0) and 8 to 9 the day.
							if (begindatetext.getText().equals("")) {
								datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
										cal.get(Calendar.DAY_OF_MONTH), null);
							} else {
								datePicker.init(
										Integer.parseInt(begindatetext.getText().toString()
												.subSequence(0, 4).toString()),
										Integer.parseInt(begindatetext.getText().toString()
												.subSequence(5, 7).toString()) - 1,
										Integer.parseInt(begindatetext.getText().toString()
												.subSequence(8, 10).toString()), null);
							}

							// Cancelling the dialog, for example with back, still writes the
							// picker's date, so closing the dialog in any way keeps the chosen
							// value.
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									StringBuffer sb = new StringBuffer();
									// The month is shifted back to 1-based and zero-padded, so
									// month index 2 and day 5 come out with "-03-05".
									sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
											datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
									begindatetext.setText(sb);
									dialog.cancel();
								}
							});

							// The view handles the touch while its input type is TYPE_NULL, so no
							// soft keyboard opens; the original input type is then restored.
							int inType = begindatetext.getInputType();
							begindatetext.setInputType(InputType.TYPE_NULL);
							begindatetext.onTouchEvent(event);
							begindatetext.setInputType(inType);
							builder.setTitle("选取起始时间");

							builder.setPositiveButton("确  定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											StringBuffer sb = new StringBuffer();
											sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
													datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
											begindatetext.setText(sb);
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
		        
		        // Same as the start-date handler, but non-DOWN events return false here, so they
		        // are not consumed.
		        enddatetext.setOnTouchListener(new View.OnTouchListener() { //选取结束时间

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseApplicationListActivity.this);
							View view = View.inflate(ExpenseApplicationListActivity.this, R.layout.date_dialog, null);
							final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);
							builder.setView(view);
							Calendar cal = Calendar.getInstance();
							Log.i("mylog", enddatetext.getText().toString());
							if (enddatetext.getText().equals("")) {
								datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
										cal.get(Calendar.DAY_OF_MONTH), null);
							} else {
								datePicker.init(
										Integer.parseInt(enddatetext.getText().toString()
												.subSequence(0, 4).toString()),
										Integer.parseInt(enddatetext.getText().toString()
												.subSequence(5, 7).toString()) - 1,
										Integer.parseInt(enddatetext.getText().toString()
												.subSequence(8, 10).toString()), null);
							}

							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
											datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
									enddatetext.setText(sb);
									dialog.cancel();
								}
							});

							int inType = enddatetext.getInputType();
							enddatetext.setInputType(InputType.TYPE_NULL);
							enddatetext.onTouchEvent(event);
							enddatetext.setInputType(inType);
							builder.setTitle("选取结束时间");

							builder.setPositiveButton("确  定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											StringBuffer sb = new StringBuffer();
											sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
													datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
											enddatetext.setText(sb);
											dialog.cancel();
										}
									});
							Dialog dialog = builder.create();
							dialog.show();
							return true;
						}
						return false;
					}

				});

		        
				int width=WindowManager.LayoutParams.MATCH_PARENT;
		        int hight=WindowManager.LayoutParams.WRAP_CONTENT;
		        
		        // A new popup is built only when none exists or the old one is not showing; a
		        // second tap while it is open does not open another.
		        if(pw==null){
		        pw=new PopupWindow(textEntryView,width,hight);
		        pw.setFocusable(true);
		        // With a background drawable set and outside touches enabled, a tap outside the
		        // popup dismisses it.
		        pw.setBackgroundDrawable(new BitmapDrawable()); 
		        pw.setOutsideTouchable(true);
		        pw.showAsDropDown(search);
		        }
		        else if (!pw.isShowing()) {
		        	pw=new PopupWindow(textEntryView,width,hight);
		        	pw.setFocusable(true);
				    pw.setBackgroundDrawable(new BitmapDrawable()); 
				    pw.setOutsideTouchable(true);
				    pw.showAsDropDown(search);
				}
		}
	
	});
	}
	//请求费用申请列表，起始id为0
	public String GetJsongReloadDate() throws JSONException {
			// Reload request: unfiltered, always from startid 0, and sized to cover every row
			// already on screen.
			JSONObject param = new JSONObject();
			param.put("action", "get_expenses_list");//申请列表
			param.put("userid", userid);
			param.put("usertoken", usertoken);
			param.put("kewords", "");
			param.put("fromarea", 0);
			param.put("toarea", 0);
			param.put("startdate", "");
			param.put("enddate", "");
			param.put("categoryid", 0);
			param.put("status", 0);
			// This reloads from startid 0 and asks for as many rows as are loaded now, or 10 when
			// nothing has been paged yet. The reloaded rows replace the list.
			if(newexpenselist==null){
				// For example, with 30 rows paged in, one request fetches 30 rows; newexpenselist
				// and x are then reset, so getListData shows the reply as a fresh first page.
				param.put("getcount", 10);
			}else{
			param.put("getcount",newexpenselist.size());
			newexpenselist=null;
			x=0;
			}
			param.put("startid", 0);
			return HttpUtil.JsonPost("https://app.example/tools/mobile_service.ashx", param);
		}
	                                           
	
	//请求费用申请列表，获取id判断加载数据
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_expenses_list"); //申请列表
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("fromarea", 0);
		param.put("toarea", 0);
		param.put("startdate", "");
		param.put("enddate", "");
		param.put("categoryid", 0);   // 类型
		param.put("status", 0);     //状态
		param.put("getcount", 10);
		// Paging trace: a first page of 10 is copied into newexpenselist, so with x at 0 it
		// becomes 9 and lastId is row 9's id; after 10 more rows arrive, x becomes 19 and lastId
		// is row 19's id.
		if(newexpenselist != null ){
			if(x==0){
				x=x+9;
				if(x<newexpenselist.size()){
					x=newexpenselist.size()-1;
					lastId = newexpenselist.get(x).getId();
				}
			}else{
				x=x+10;
				lastId = newexpenselist.get(x).getId();
			}		
			param.put("startid",lastId);
		}
		else{
			param.put("startid", 0);
		}
		return HttpUtil.JsonPost("https://app.example/tools/mobile_service.ashx", param);

	}	                                       
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// jsonString_expense is null when the request failed. The progress dialog is
			// stopped either way.
			if(jsonString_expense!=null){
			 getListData();			 
			}
			flag = false;
			ExpenseApplicationListActivity.this.stopProgressDialog();
		}
	};
	/**
	 * Runs GetJsongDate off the main thread, since it performs the HTTP post; any exception is
	 * logged and turned into a null reply.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				jsonString_expense = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_expense = null;
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}

	};
	/**
	 * Same pattern as runnable, but it builds the full-size reload request.
	 */
	Runnable reloadRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				jsonString_expense = GetJsongReloadDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_expense = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
	}
	};
    //获取查询请求的返回结果
	public String GetJsongSearchDate() throws JSONException {

		JSONObject param = new JSONObject();
		param.put("action", "get_expenses_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// Runs on the worker thread and reads the text of the popup's fields, which keep their
		// last values after the popup is dismissed.
		param.put("kewords", title.getText().toString());
		param.put("fromarea", 0);
		param.put("toarea", 0);
		param.put("startdate", begindatetext.getText());
		param.put("enddate", enddatetext.getText());
		// The category comes from a static field of ExpenseStyleActivity, so it carries whatever
		// value that class last stored.
		param.put("categoryid", ExpenseStyleActivity.selectedExpenseListStyleId);  //报销类型
		// searchuserid 0 is sent when expensesflag is "True" or no applicant text was chosen;
		// otherwise StuffListActivity.selectedStuffId is used.
		if(expensesflag.equals("True")){
			param.put("searchuserid", 0);
		}else{
			if(applicatortext.getText().equals("")){
				param.put("searchuserid", 0);
			}else{
			   param.put("searchuserid", StuffListActivity.selectedStuffId);
			} 
		}
		// Both branches send selectedIndex as the status.
		if(DailyWorkListViewActivity.selectedIndex==0){
			param.put("status", 0);
		}else{
			param.put("status", DailyWorkListViewActivity.selectedIndex);
		}
		param.put("getcount", 10);
		// Same paging arithmetic as GetJsongDate, so the next page of a search continues after the
		// last row loaded.
		if(newexpenselist != null ){
			if(x==0){
				x=x+9;
				if(x<newexpenselist.size()){
					x=newexpenselist.size()-1;
					lastId = newexpenselist.get(x).getId();
				}
			}else{
				x=x+10;
				lastId = newexpenselist.get(x).getId();
			}		
			param.put("startid",lastId);
		}
		else{
			param.put("startid", 0);
		}	
		return HttpUtil.JsonPost("https://app.example/tools/mobile_service.ashx", param);
		     	
    }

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
		Bundle data = new Bundle();
		data.putString("value", "ok");
		msg.setData(data);
		handler.sendMessage(msg);
	}

   };
	/**
	 * Called only from handler with a non-null reply. When paging, it appends the parsed page and
	 * rebinds all rows; otherwise it shows the parsed page alone.
	 */
	public	void getListData(){
        if(newexpenselist != null){
        	try {
    			expenselist =ExpenseService.getJSONlistshops(jsonString_expense,expensesflag);  
    			// If parsing throws, nothing is appended and the earlier rows are rebound
    			// unchanged.
    			newexpenselist.addAll(expenselist);
    			flag=false;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	if (newexpenselist!=null) {
    			expenseadapter=new ExpenseAdapter(ExpenseApplicationListActivity.this,newexpenselist,costapplicationlistview,userid,usertoken);
    			expenseadapter.refreshData(newexpenselist);
    			costapplicationlistview.setAdapter(expenseadapter);
    		}
    		else{
    			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
    		}
        }else{
        	// If parsing throws, expenselist keeps its previous value, so that page is shown
        	// again; the toast appears only while expenselist is still null.
        	try {
    			expenselist =ExpenseService.getJSONlistshops(jsonString_expense,expensesflag);  
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	if (expenselist!=null) {
    			expenseadapter=new ExpenseAdapter(ExpenseApplicationListActivity.this,expenselist,costapplicationlistview,userid,usertoken);
    			expenseadapter.refreshData(expenselist);
    			costapplicationlistview.setAdapter(expenseadapter);
    		}
    		else{
    			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
    		}
         }
        
	}
    @Override
    protected void onResume() {
		// This runs every time the activity returns to the front, including after the style,
		// status and staff pickers started from the search popup, so the list is requested again
		// from its first page (of the search's results while they are shown).
		boolean networkState = NetworkDetector.detect(ExpenseApplicationListActivity.this);
		// With no network, no request is started, so the progress dialog opened in onCreate is
		// closed here.
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();

		} else {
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
     * Continues paging from the current newexpenselist and x, so any reset of those must come
     * before the call.
     */
    public void initdata() {
		boolean networkState = NetworkDetector.detect(ExpenseApplicationListActivity.this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();

		} else {
			new Thread(searched ? searchRunnable : runnable).start();
		}
	}
    /**
     * Leaves search mode and resends the unfiltered query sized to the rows already loaded.
     */
    public void initdata1() {
		boolean networkState = NetworkDetector.detect(ExpenseApplicationListActivity.this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();

		} else {
			searched=false;
			new Thread(reloadRunnable).start();
		}
	}
	//是否还加载更多费用申请
    private void moreinfos(){
		// More rows are assumed only after a full page of 10. The first call copies that page into
		// newexpenselist; later calls need x+10 < size, so with x = 9, at least 20 loaded rows are
		// required.
		if(expenselist!=null && expenselist.size()>=10){
			if(newexpenselist==null){    					
				newexpenselist=new ArrayList<ExpenseModel>();
				newexpenselist.addAll(expenselist);
				initdata();
			}
			else if(x+10<newexpenselist.size()){
				initdata();
			}
		}
    }
   // 停止刷新事件
	private void onLoad() {
		// Ends both the pull-down header and the load-more footer animations before new data
		// arrives.
		costapplicationlistview.stopRefresh();
		costapplicationlistview.stopLoadMore();
		costapplicationlistview.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// After a 2-second delay, drops paging and search mode and requests the unfiltered first
		// page again.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// refresh logic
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
				// load more logic
				if (!flag) {
					onLoad();
					moreinfos();
					if(newexpenselist!=null){
						if(x+10 > newexpenselist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					// The adapter exists once the first page has been delivered through getListData.
					if (expenseadapter != null) expenseadapter.notifyDataSetChanged();
				}
			}

		}, 2000);
	}
}
