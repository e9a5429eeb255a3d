/*
 * Shows the user's expense records in a paged pull-to-refresh list and lets the user filter them
 * through a search popup. onResume, onRefresh and load-more start a worker thread that posts a
 * JSON request, either unfiltered or with the popup's filters, and stores the reply in
 * jsonString_expense. The UI-thread handler then parses that reply in getListData and rebuilds the
 * adapter. Paging state is shared by all these steps: newexpenselist accumulates pages, x indexes
 * the record whose id becomes the startId cursor, flag blocks a second load-more until a reply
 * arrives, and searched selects which request is repeated.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.ExpenseReimbursementAdapter;
import com.sollero.dldemo.dal.ExpenseModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ExpenseReimbursementService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//费用申请记录列表处理类
public class ExpenseReimbursementListActivity extends BaseActivity implements XListView.IXListViewListener{
        /**
         * Cursor sent as startid on paging requests: the id of the record at index x of
         * newexpenselist; it keeps its previous value when a request does not update it.
         */
        int startId;//开始ID
        String jsonString_expense;
	private Button search;//查询按钮
	XListView costapplicationlistview;//费用申请记录Listview
	/**
	 * Null while only the first page is shown; moreinfos creates it from that page and getListData
	 * appends each later page, so a non-null value means paging mode.
	 */
	List<ExpenseModel> newexpenselist;//存放新的数据合集
	ExpenseReimbursementAdapter expenseadapter;
	/**
	 * Index in newexpenselist of the record used as the next cursor; 0 means no cursor yet, and it
	 * is reset to 0 together with newexpenselist on every fresh load.
	 */
	int x=0;
	/**
	 * Last page parsed from a reply; moreinfos takes a page of 10 or more records as a sign that
	 * more may follow.
	 */
	List<ExpenseModel>  expenselist;
	/**
	 * True while a load-more request is outstanding; set in onLoadMore and cleared when the reply
	 * reaches the handler, so repeated load-more gestures do not fetch the same page twice.
	 */
	boolean flag=false;
	boolean searched=false;//显示的是查询结果: 翻页和返回本页时按同样的条件查询
	private ImageButton back;//回退按钮
	private Handler mhandler;
	PopupWindow pw=null;//创建一个PopupWindow   
	EditText title;//申请记录搜索框
	//OK按钮与取消按钮
        Button okbutton,cancelbutton;
        //开始与结束时间
        TextView begindatetext,enddatetext;
        //隐藏掉状态条
	RelativeLayout statuslayout;
	static TextView style;//申请类型
	String expensesflag;//费用申请扩展标识
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("value");
			Log.i("mylog", "请求结果为-->"+result );
			// The worker sends this message even when its request threw, so the progress dialog is
			// always dismissed. In that case jsonString_expense is null, so nothing is parsed.
			if(jsonString_expense!=null){
				//初始化费用申请记录Listview
				getListData();			
			}
			// Cleared here as well as in getListData, so a failed request does not leave load-more
			// blocked.
			flag = false;
			 stopProgressDialog(); 
		}
	};	
	
	 //主界面费用申请记录通讯线程
	Runnable runnable=new Runnable(){  
		   @Override  
		   public void run() {  
		    try {  
		    	// Runs on a background thread because HttpUtil.JsonPost does network I/O; the
		    	// reply is handed over through the shared field, not the message, whose value is
		    	// always "ok".
		    	jsonString_expense=GetJsongDate();//获取服务器数据  
		    } catch (Exception e) {  
		     e.printStackTrace();  
		     jsonString_expense=null;
		    }  
		    Message msg=new Message();  
		    Bundle data=new Bundle();  
		    data.putString("value","ok");  
		    msg.setData(data);  
		    handler.sendMessage(msg);//发送消息通知UI线程的更新  
		   }    
	};
	 //主界面费用申请记录搜索通讯线程
	Runnable searchRunnable=new Runnable(){  
		   @Override  
		   public void run() {  
		    try {  
		    	// Same handover as runnable, but the request reads the popup's fields, so the
		    	// popup must already have been built; searched only becomes true from its OK
		    	// button.
		    	jsonString_expense=GetJsongSearchDate();//获取服务器数据  
		    } catch (Exception e) {  
		     e.printStackTrace();  
		     jsonString_expense=null;
		    }  
		    Message msg=new Message();  
		    Bundle data=new Bundle();  
		    data.putString("value","ok");  
		    msg.setData(data);  
		    handler.sendMessage(msg);//发送消息通知UI线程的更新  
		   }    
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog opened below is closed by the handler after the first reply, or by
		// onResume when there is no network; the first load itself starts in onResume, which
		// follows onCreate.
		setContentView(R.layout.costapplicationrecordlist);
		//对话框加载提示
	    this.startProgressDialog("正在加载中...");
	    back=(ImageButton)findViewById(R.id.back);//回退按钮  
	    search=(Button)findViewById(R.id.search);//查询按钮
	    costapplicationlistview=(XListView) findViewById(R.id.costapplicationlist);//费用申请记录Liswtview
		mhandler=new Handler();
		costapplicationlistview.setXListViewListener(this);//实现RefreshListener接口，设置Listview分页处理
		//从费用申请主页上获取传过来的参数
	        Intent intent = this.getIntent(); 
		// The caller must supply the userid, usertoken and expensesflag extras; if getExtras()
		// returns null this line throws.
		userid=intent.getExtras().getInt("userid");
		usertoken=intent.getExtras().getString("usertoken");
		expensesflag=intent.getExtras().getString("expensesflag");
		//***实现回退按钮**//
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//*****查询按钮******//
		search.setOnClickListener(new View.OnClickListener(){
			//***实现搜索按钮的PopuWindows***//
			@Override
			public void onClick(View v) {
				// Each click inflates a fresh searchexpense layout and rebinds every popup field
				// and listener to it, so later searches read the newest popup's views.
				LayoutInflater factory = LayoutInflater.from(ExpenseReimbursementListActivity.this);  
	                        final View textEntryView = factory.inflate(R.layout.searchexpense, null);  
	                        //标题
	                        title=(EditText)textEntryView.findViewById(R.id.title);
				//申请类型
				style=(TextView) textEntryView.findViewById(R.id.style);
				//状态
				statuslayout=(RelativeLayout) textEntryView.findViewById(R.id.statuslayout);
				// The status row is hidden; both requests always send status 0.
				statuslayout.setVisibility(View.GONE);
				//开始时间与结束时间
	       		begindatetext=(TextView) textEntryView.findViewById(R.id.begindatetext);
	       		enddatetext=(TextView) textEntryView.findViewById(R.id.enddatetext);
				//确定按扭与取消按钮
	                        okbutton=(Button) textEntryView.findViewById(R.id.okbutton);
	                        cancelbutton=(Button) textEntryView.findViewById(R.id.cancelbutton);
	                        //确定按扭的处理类
	                        okbutton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						//查询结果替换当前列表
						newexpenselist=null;
						// Clearing the paging state makes GetJsongSearchDate send startid 0 and
						// getListData show the reply as a new first page; searched makes onResume
						// and initdata repeat this search later.
						x=0;
						searched=true;
						new Thread(searchRunnable).start();
						//消除掉当前的PopupWindows
						pw.dismiss();
						//重新弹加载提示框
						startProgressDialog("正在加载中...");								
						}	
		                 });
	                        //取消按钮
	                        cancelbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
		                });
	                      //申请类型的处理类
				style.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							// Opens the type picker; when the user comes back, onResume reloads
							// the list, using the search request if a search has run.
							Intent intent=new Intent();
							//保持登陆信息
							Bundle bundle=new Bundle();
							bundle.putInt("userid",userid);
							bundle.putString("usertoken",usertoken);
							intent.putExtras(bundle);
					    		intent.setClass(ExpenseReimbursementListActivity.this,ExpenseStyleActivity.class);
					    		startActivity(intent);
					}
				});
		       		//****开始时间*****//
       			    begindatetext.setOnTouchListener(new View.OnTouchListener() {
              			public boolean onTouch(View v, MotionEvent event) {
				    // Only ACTION_DOWN opens the picker, but this listener returns true for every
				    // event, so the field sees touches only through the forwarded call below.
				    if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseReimbursementListActivity.this);
					//取得DatePickerDialog的布局
					View view = View.inflate(ExpenseReimbursementListActivity.this, R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);						
					builder.setView(view);
					Calendar cal = Calendar.getInstance();	
					Log.i("mylog",begindatetext.getText().toString());
					//判断显示当前日期还是上次搜索日期
					if(begindatetext.getText().equals("")){
					        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);				
					}else{
						// Dates are stored as yyyy-MM-dd by the dialog buttons: characters 0-4
						// hold the year, 5-7 the month and 8-10 the day; the month is reduced by 1
						// because DatePicker months are zero-based.
						datePicker.init(Integer.parseInt(begindatetext.getText().toString().subSequence(0,4).toString()), Integer.parseInt(begindatetext.getText().toString().subSequence(5,7).toString())-1, Integer.parseInt(begindatetext.getText().toString().subSequence(8,10).toString()), null);
					}                                  
					//取消对话框时同样写回所选日期
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
							    StringBuffer sb = new StringBuffer();
							    // The month is stored plus one and both parts are zero-padded, so
							    // month index 0 and day 7 become "01" and "07", which keeps the
							    // fixed offsets parsed above valid.
							    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
							    begindatetext.setText(sb);
							    dialog.cancel();
							}
						}
					);	
					//临时屏蔽输入类型，避免弹出输入法	
					int inType = begindatetext.getInputType();
					begindatetext.setInputType(InputType.TYPE_NULL);
					// onTouchEvent is called directly because returning true from this listener
					// stops the view's own touch handling.
					begindatetext.onTouchEvent(event);
					begindatetext.setInputType(inType);
						builder.setTitle("选取起始时间");
						builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							   StringBuffer sb = new StringBuffer();
							   sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
							   begindatetext.setText(sb);
							   dialog.cancel();
						    }
						});						
						Dialog dialog = builder.create();
						dialog.show();					
				    }	
                                return true;
                               }
                            }
                        );	
       			//结束时间的处理类
				    enddatetext.setOnTouchListener(new View.OnTouchListener() {
              			        public boolean onTouch(View v, MotionEvent event) {
					   // Unlike the start field, this listener returns false for events other than
					   // ACTION_DOWN, so the TextView still handles those itself.
					   if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseReimbursementListActivity.this);
						//取得DatePickerDialog的布局
						View view = View.inflate(ExpenseReimbursementListActivity.this, R.layout.date_dialog, null);
						final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);						
						builder.setView(view);
						Calendar cal = Calendar.getInstance();	
						Log.i("mylog",enddatetext.getText().toString());
						if(enddatetext.getText().equals("")){
			                               datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
						}else{
							// Parsed with the same fixed offsets as the start date.
							datePicker.init(Integer.parseInt(enddatetext.getText().toString().subSequence(0,4).toString()), Integer.parseInt(enddatetext.getText().toString().subSequence(5,7).toString())-1, Integer.parseInt(enddatetext.getText().toString().subSequence(8,10).toString()), null);
						}                                  
						//取消对话框时同样写回所选日期
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								    StringBuffer sb = new StringBuffer();
								    sb.append(String.format("%d-%02d-%02d", 
								    datePicker.getYear(), 
								    datePicker.getMonth()+1,
								    datePicker.getDayOfMonth()));
								    enddatetext.setText(sb);
								    dialog.cancel();
								}
							}
						);	
						//临时屏蔽输入类型，避免弹出输入法	
						int inType = enddatetext.getInputType();
						enddatetext.setInputType(InputType.TYPE_NULL);
						enddatetext.onTouchEvent(event);
						enddatetext.setInputType(inType);
							builder.setTitle("选取结束时间");
							builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								   StringBuffer sb = new StringBuffer();
								   sb.append(String.format("%d-%02d-%02d", 
								   datePicker.getYear(), 
								   datePicker.getMonth()+1, 
								   datePicker.getDayOfMonth()));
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
                                }
                            );
	
				    // A new popup is shown only when none is visible; while one is showing, the
				    // views inflated above are not displayed.
				    if(pw==null){
					pw = new PopupWindow(textEntryView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);     
				        pw.setFocusable(true);					
				        // A background drawable together with setOutsideTouchable lets a touch
				        // outside the popup dismiss it.
				        pw.setBackgroundDrawable(new BitmapDrawable());  
				        pw.setOutsideTouchable(true);
				        pw.showAsDropDown(search);
			         }else if(!pw.isShowing()){
				        pw = new PopupWindow(textEntryView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);     
				        pw.setFocusable(true); 					
				        pw.setBackgroundDrawable(new BitmapDrawable());  
				        pw.setOutsideTouchable(true);
				        pw.showAsDropDown(search);      
			         }
			}
		});		
	}
	//GetJson数据格式
        public String GetJsongDate() throws JSONException {  
    	    // Unfiltered request: empty keywords and dates, zero for area, category and status,
    	    // and 10 records per page.
    	    JSONObject param =new JSONObject();            
    	    param.put("action", "get_expenses_list");
    	    param.put("userid", userid);
    	    param.put("usertoken", usertoken);
	    param.put("kewords","");//关键字
	    param.put("fromarea",0);//申请区域
	    param.put("toarea",0);//申请区域
	    param.put("startdate","");//时间
	    param.put("enddate","");//时间 
	    param.put("categoryid",0);//类型
	    param.put("status",0);//状态
	    param.put("getcount",10);//每页显示数据
	    // Example: after the first full page, moreinfos copies 10 records, so x goes from 0 to 9,
	    // 9 < 10 keeps x at 9 and startId becomes the id at index 9. If x is 0 and the list holds
	    // 9 or fewer records, x becomes 9 and startId is not changed.
	    if(newexpenselist!=null){
	    	if(x==0){
	    		x=x+9;
                                if(x<newexpenselist.size()){
        			x=newexpenselist.size()-1;
        			startId=newexpenselist.get(x).getId();
        		}		    			
	    	}else{
			x=x+10;
			// moreinfos only calls initdata when x+10 is below the list size, so after adding 10
			// the index is still inside the list; with 20 records, x goes from 9 to 19, the last
			// one.
			startId=newexpenselist.get(x).getId();
		}		
	        param.put("startid",startId);
	    }else{
		param.put("startid",0);
	    }
    	    // Returns the raw reply text; any exception thrown here is caught by the calling
    	    // runnable, which then sets jsonString_expense to null.
    	    return   HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",param);				
	}
        //获取JSON数据
	public void getListData(){
                   // Paging mode: the parsed page is appended to the accumulated list and a new
                   // adapter is built over the whole list; a parse exception is logged and leaves
                   // the list unchanged.
                   if(newexpenselist!=null){
               	    try {
    	                     expenselist =ExpenseReimbursementService.getJSONlistshops(jsonString_expense,expensesflag);
    	                     newexpenselist.addAll(expenselist);
    	                     flag=false;
      		    } catch (Exception e) {
      			   e.printStackTrace();
      		    }				    
      	      	    if(newexpenselist!=null){
            	 	 expenseadapter=new ExpenseReimbursementAdapter(ExpenseReimbursementListActivity.this,newexpenselist,costapplicationlistview,userid,usertoken);
            	 	 expenseadapter.refreshData(newexpenselist);
      		    	 costapplicationlistview.setAdapter(expenseadapter);		    	 
             	   }else{
                	 Toast.makeText(getApplicationContext(),"没有数据...",Toast.LENGTH_SHORT).show();
              	 }		    			
		  }else{
		    // First page only: the parsed page itself backs the adapter; if parsing throws,
		    // expenselist keeps its previous value.
		    try {
		            expenselist =ExpenseReimbursementService.getJSONlistshops(jsonString_expense,expensesflag);
		     } catch (Exception e) {
			    e.printStackTrace();
		     }
 		     // A null result shows a no-data toast and leaves the current adapter in place.
 		     if(expenselist!=null){
         		expenseadapter=new ExpenseReimbursementAdapter(this,expenselist,costapplicationlistview,userid,usertoken);		    
                         expenseadapter.refreshData(expenselist);
     		         costapplicationlistview.setAdapter(expenseadapter);
 		     }else{
          	        Toast.makeText(getApplicationContext(),"没有数据...",Toast.LENGTH_SHORT).show();
        	     }
		  }
	}
	@Override
	protected void onResume() {
		//***判断当前网络是否可用*//
		boolean state=NetworkDetector.detect(ExpenseReimbursementListActivity.this);
		// Runs after onCreate and each time the user returns, for example from the type picker, so
		// the list is refetched from its first page every time; without a network the loading
		// dialog is closed and the list stays as it is.
		if(!state){
			 Toast.makeText(getApplicationContext(),"当前网络不可用",Toast.LENGTH_SHORT).show();
			 stopProgressDialog();
		}else{
			 //***费用申请主界面通讯线程***//
			newexpenselist=null;
			x=0;
			new Thread(searched ? searchRunnable : runnable).start();		
		}
		super.onResume();
	}
	
        //**费用申请主界面数据**//
	public void initdata(){
		//判断当前网络是否可用//
		boolean state=NetworkDetector.detect(ExpenseReimbursementListActivity.this);
		// Unlike onResume, this keeps newexpenselist and x, so the request continues from the
		// current cursor; refresh and load-more start their requests here.
		if(!state){
			Toast.makeText(getApplicationContext(),"当前网络不可用",Toast.LENGTH_SHORT).show();
		}else{
			new Thread(searched ? searchRunnable : runnable).start();		
		}
	}

	
	//处理费用申请更多相关信息
	private void moreinfos(){
		// A page shorter than 10 records is taken as the last one, so nothing more is fetched.
		if(expenselist!=null && expenselist.size()>=10){
			// The first load-more switches to paging mode by copying page one into newexpenselist
			// before the fetch.
			if(newexpenselist==null){
				newexpenselist=new ArrayList<ExpenseModel>();
				newexpenselist.addAll(expenselist);
				//重新构造数据源，重新获取数据
				initdata();
			}else{
			      // Example: x 9 with 20 records gives 19 < 20, so page three is requested; if
			      // that page adds only 7, x 19 with 27 records fails the test and paging stops.
			      if((x+10)<newexpenselist.size()){
					initdata();
			      }
			}
		}
	}
	

	private void onLoad() {
		// Ends both XListView indicators and sets the refresh label shown to the user.
		costapplicationlistview.stopRefresh();
		costapplicationlistview.stopLoadMore();
		costapplicationlistview.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		//构造数据源
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//重新构造数据源，重新获取数据
				newexpenselist=null;//清空原来的数据
				// Pull-to-refresh leaves search mode, so this reload and later ones use the
				// unfiltered request; the 2000 ms delay runs on mhandler, which onCreate creates
				// on the UI thread.
				searched=false;
				onLoad();
				x=0;
				initdata();
			}
		}, 2000);	
	}
	
	@Override
	public void onLoadMore() {
		//构造数据源
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While a page request is outstanding, further load-more gestures do nothing.
				if(flag==false){
					onLoad();
					moreinfos();//获取更多信息
					if(newexpenselist!=null){
					       // flag becomes true whenever x+10 is at most the list size. Example: on
					       // the first load-more x is 0 and size is 10, so 10 > 10 is false and
					       // flag stays true until the handler clears it after the reply.
					       if(((x+10)>newexpenselist.size())){
						 flag= false;
					       }else{
					   	 flag= true;
					       }
					}
					// New rows arrive later through getListData, which replaces the adapter; this
					// call only redraws the current one.
					if(expenseadapter!=null) expenseadapter.notifyDataSetChanged();
				}
			}
		}, 2000);
	}

        //主界面费用申请记录搜索GetJson格式
        public String GetJsongSearchDate() throws JSONException {  
    	  // The title and date fields read below belong to the latest search popup; an empty date
    	  // field is sent as empty text.
    	  JSONObject param =new JSONObject();            
    	  param.put("action", "get_expenses_list");
    	  param.put("userid", userid);
    	  param.put("usertoken", usertoken);
	  param.put("kewords",title.getText().toString());//关键字
	  param.put("fromarea",0);//申请区域
	  param.put("toarea",0);//申请区域
	  param.put("startdate",begindatetext.getText());//时间
	  param.put("enddate",enddatetext.getText()); //时间 
	  // The category is read from ExpenseStyleActivity.selectedExpenseReimbursementStyleId at the
	  // moment the request is built, after the type screen opened from the style field.
	  param.put("categoryid",ExpenseStyleActivity.selectedExpenseReimbursementStyleId);//类型
	  param.put("status",0);//状态
	  param.put("getcount",10);//每页显示数据
	  // The search shares x, startId and newexpenselist with the plain list; the search button
	  // resets them, so a search starts from its first page and load-more pages through its results.
	  if(newexpenselist!=null){
	    	if(x==0){
	    		x=x+9;
                                if(x<newexpenselist.size()){
        			x=newexpenselist.size()-1;
        			startId=newexpenselist.get(x).getId();
        		}		    			
	    	}else{
			// As in GetJsongDate, moreinfos has checked x+10 against the list size before this
			// request starts, so get(x) stays in range.
			x=x+10;
			startId=newexpenselist.get(x).getId();
		}		
	    param.put("startid",startId);
	  }else{
	    param.put("startid",0);
	  } 
    	  return   HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",param);				
	}	
}
