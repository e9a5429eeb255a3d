/*
 * Shows a paged list of overtime records for the user passed in the launching intent, fetched as
 * JSON on a worker thread and parsed by WorkOverTimeService into WorkOverTimeModel rows. Each
 * fetch runs a Runnable on a new Thread and stores the raw reply in jsonString_overtime, then
 * posts to handler, which rebuilds the adapter on the UI thread and clears flag and the progress
 * dialog. onResume and pull-to-refresh reset the paging state (newworkovertimelist null, x zero)
 * and load the first ten rows. Load-more accumulates pages in newworkovertimelist, and x and
 * lastLoadedId choose the startid of the next request.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollero.dldemo.adapter.WorkOverTimeAdapter;
import com.sollero.dldemo.dal.WorkOverTimeModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.WorkOverTimeService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOvertimeListActivity extends BaseActivity implements XListView.IXListViewListener{
	private Handler mhandler;
	private Button addworkovertimelist;
	String username,workflag;
    int roleid;
    
    /**
     * Index into newworkovertimelist of the row used as the page cursor; 0 means no cursor has
     * been set since the last reset.
     */
    int x=0;
    /**
     * Id of the row at index x, sent as startid in the next page request.
     */
    int lastLoadedId;
    /**
     * Set by onLoadMore while a page is expected and cleared by handler when a reply arrives;
     * load-more does nothing while it is true.
     */
    boolean flag=false;
    XListView workovertime;
    WorkOverTimeAdapter workovertimeadapter;
    /**
     * workovertimelist holds the last parsed page; newworkovertimelist stays null until the first
     * load-more and then accumulates every page shown.
     */
    List<WorkOverTimeModel> workovertimelist,newworkovertimelist;
    private ImageButton back;
    /**
     * Raw reply of the last request, written on the worker thread and read by getListData; null
     * when the request threw.
     */
    String jsonString_overtime;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workovertimelist);
		startProgressDialog("正在加载中...");
		addworkovertimelist=(Button) findViewById(R.id.addworkovertimelist);
		workovertime=(XListView) findViewById(R.id.workovertime);
		back=(ImageButton) findViewById(R.id.back);
		// Created on the UI thread, so the delayed refresh and load-more Runnables posted to it
		// run there.
		mhandler=new Handler();
		workovertime.setXListViewListener(this);
		Intent intent=getIntent();
		// The extras are read without a null check, so the launching intent must carry a bundle.
		username=intent.getExtras().getString("u_name");
		userid = intent.getExtras().getInt("userid");
		roleid = intent.getExtras().getInt("roleid");
		usertoken = intent.getExtras().getString("usertoken");
		workflag=intent.getExtras().getString("workflag");
		
		// Passes the same user id, name and token to the application form; the list reloads
		// through onResume when the user comes back.
		addworkovertimelist.setOnClickListener(new View.OnClickListener
				(){
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("u_name",username);
						bundle.putString("usertoken",usertoken);
						intent.putExtras(bundle);
						intent.setClass(WorkOvertimeListActivity.this, WorkOvertimeApplicationActivity.class);
						startActivity(intent);
					}		
				});

		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
				finish();
			}
	    });
		workovertime.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // XListView counts its header as position 0 and its footer as size + 1, so only
				 // positions 1 to size are rows; size comes from whichever list the adapter
				 // currently shows.
				 int pos = position;
	                // 点击header、footer时候不操作
				 if(newworkovertimelist==null){
					 if (pos == 0 || pos == workovertimelist.size() + 1) {
		                    return;
		                } 
		                workovertimeadapter.changeImageVisable(view, position);
				 }else{
					 if (pos == 0 || pos == newworkovertimelist.size() + 1) {
		                    return;
		                } 
		                workovertimeadapter.changeImageVisable(view, position);
				 }
			}
		});
	}

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if(jsonString_overtime!=null){			
			getListData();
			}
			flag=false;
			stopProgressDialog();
		}
	};
	/**
	 * Fetches the page chosen by GetJsongDate off the UI thread; any exception becomes a null
	 * reply, and the message is still sent so handler can clean up.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_overtime = GetJsongDate();
			} catch (Exception e) {
				jsonString_overtime = null;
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
      * Same as runnable but builds its request with GetJsongDate1.
      */
     Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_overtime = GetJsongDate1();
			} catch (Exception e) {
				jsonString_overtime = null;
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
	 * Requests from startid 0 with getcount equal to the rows already accumulated, or 10 before
	 * any load-more, so it re-reads everything currently shown in one request.
	 */
	public String GetJsongDate1() throws JSONException
	{
		JSONObject param = new JSONObject();
		param.put("action", "get_overtime_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");	
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("enddate", "");
		param.put("endtime", "");
		if(newworkovertimelist==null)
		{
		  param.put("getcount", 10);
		}else
		{
			param.put("getcount", newworkovertimelist.size());
		}
		param.put("startid", 0);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);
	}
	
	/**
	 * Always asks for ten rows. Before any load-more the request starts at id 0. On the first
	 * load-more after a reset, x goes from 0 to 9 and then to size - 1. With ten accumulated rows,
	 * startid is therefore the id of row 9. Each later call advances x by 10, for example from 9
	 * to 19, and sends the id of that row.
	 */
	public String GetJsongDate() throws JSONException
	{
		JSONObject param = new JSONObject();
		param.put("action", "get_overtime_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");	
		param.put("startdate", "");
		param.put("starttime", "");
		param.put("enddate", "");
		param.put("endtime", "");
		param.put("getcount", 10);
		if(newworkovertimelist!=null)
		{
		  if(x==0)
		  {
			  x+=9;
			  if(x<newworkovertimelist.size()){
			  x=newworkovertimelist.size()-1;
			  lastLoadedId=newworkovertimelist.get(x).getId();
			 }
		  }else
		  {
		   x+=10;
		   lastLoadedId=newworkovertimelist.get(x).getId();
		  }
		  param.put("startid",lastLoadedId); 
		}else
		{
			param.put("startid", 0);
		}
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);
	}
	
	/**
	 * Parses the last reply. Once load-more has started, the new rows are appended to
	 * newworkovertimelist; otherwise they replace workovertimelist. A new adapter is set each
	 * time, and a parse failure is only logged, leaving the previous rows in place.
	 */
	public void getListData(){
		if(newworkovertimelist!=null){
			try {
				workovertimelist=WorkOverTimeService.getJSONlistshops(jsonString_overtime);	
				newworkovertimelist.addAll(workovertimelist);
				flag=false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(newworkovertimelist!=null){
				workovertimeadapter=new WorkOverTimeAdapter(this, newworkovertimelist, workovertime, userid, usertoken, username,workflag);			
				workovertimeadapter.refreshData(newworkovertimelist);
				workovertime.setAdapter(workovertimeadapter);
			}else{
	            Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			try {
				workovertimelist=WorkOverTimeService.getJSONlistshops(jsonString_overtime);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(workovertimelist!=null){
			workovertimeadapter=new WorkOverTimeAdapter(this,workovertimelist, workovertime, userid, usertoken, username,workflag);			
			workovertimeadapter.refreshData(workovertimelist);
			workovertime.setAdapter(workovertimeadapter);
        }else{
            Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
	 }
	}
	
	@Override
	protected void onResume() {
		// On every resume, including the first and a return from the application form, accumulated
		// pages are discarded and the first ten rows reload; without a network, only the progress
		// dialog started in onCreate is dismissed.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(),"当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			newworkovertimelist = null;
			x=0;
			new Thread(runnable).start();
		}
    	super.onResume();
	}

	public void initdata(){
		 
	   boolean networkState=NetworkDetector.detect(this);
	   if(!networkState){
		   Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        }else{
        	new Thread(runnable).start();
        } 
   }
	public void initdata1(){
		 
		   boolean networkState=NetworkDetector.detect(this);
		   if(!networkState){
			   Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		   }else{
			   new Thread(runnable1).start();
		   } 
	   }
	/**
	 * A further page is requested only when the last parsed page held at least ten rows. The first
	 * load-more seeds newworkovertimelist with that page before fetching. Later ones fetch only
	 * while x + 10 is a valid index: with 20 rows and x at 9, one more request is allowed, keeping
	 * GetJsongDate's get(x) within the list.
	 */
	private void moreinfos() {
		 if(workovertimelist!=null&&workovertimelist.size()>=10){
		  if(newworkovertimelist==null){
           newworkovertimelist=new ArrayList<WorkOverTimeModel>();
           newworkovertimelist.addAll(workovertimelist);
           initdata();
		  }else {
			 if(x+10<newworkovertimelist.size()){
		     initdata(); 
		    }
		   }
		}
	}
	
	private void onLoad() {
		 workovertime.stopRefresh();
		 workovertime.stopLoadMore();
		 workovertime.setRefreshTime("刚刚");
	}
	
	
	@Override
	public void onRefresh() {
		// After 2000 ms, drops accumulated pages, resets x and reloads the first page.
		mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {   
                newworkovertimelist = null;
                onLoad();
                x=0;
                initdata();    // refresh data
            }
        }, 2000);
	}
	@Override
	public void onLoadMore() {
		 // Do the work to load more items at the end of list
        // here
       //保证每个page回来才能loadmore
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(!flag){
            	 onLoad();
                 moreinfos();
                if(newworkovertimelist!=null){
                	 if(x+10>newworkovertimelist.size()){
                		 flag=false;
                  }else{
                	 flag=true; 
                  }
                 }
                 // Only redraws the current adapter; new rows appear when handler rebuilds it.
                 if(workovertimeadapter!=null){
                	 workovertimeadapter.notifyDataSetChanged();
                 }
               }	
           }
        }, 2000);
	}	
}
