/*
 * Loads one visit record from the server by the id in the launching intent's extras and shows its
 * user, customer, address, remarks and up to three photos. onCreate binds the views, reads the
 * stored credentials and opens a progress dialog. onResume starts a worker thread running
 * runnable, which stores the GetJsongDate response in jsonString_visit and then messages handler.
 * On the main thread, handler runs getListData, which parses the response into visitrecordlist and
 * fills the views. The photo click listeners read visitrecordlist, so they do nothing until a
 * fetch has produced a non-empty list.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollero.dldemo.adapter.VisitRecordAdapter;
import com.sollero.dldemo.dal.VisitRecordModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.VisitRecordService;
import com.example.diling_sollero.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitRecordDetailActivity extends com.sollero.dldemo.ui.BaseActivity{
	TextView username,visitor,remarks,address,tv_title;
	ImageButton back;
	int id ;
	List<VisitRecordModel> visitrecordlist;
	VisitRecordAdapter visitrecordadapter;
	ImageView imageview1,imageview2,imageview3,imview;
	PopupWindow pw = null;
	RelativeLayout mainlayout;
	/**
	 * onCreate sets this to 1, and this class never clears it.
	 */
	public static int opened =0;
	// host prefix for the relative image urls of a record
	String path = "http://media.example";
    /**
     * Written by the worker thread in runnable and read by handler on the main thread. It stays
     * null until GetJsongDate returns, and after a failed request it keeps the previous response.
     */
    String jsonString_visit;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitdetail);
		// The shared loader must be initialised before getListData calls displayImage; this uses
		// the default configuration built from this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Missing preferences give 0 and an empty token, and GetJsongDate still sends them.
		user_id = sp.getInt("USERID", 0); 
		user_token = sp.getString("USERTOKEN", "");
		// Permits all operations on this thread, so StrictMode raises no violation for network or
		// disk access made on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// handler closes this dialog once the fetch ends, or onResume closes it at once when no
		// network is detected.
		startProgressDialog("正在加载中...");
		tv_title =(TextView)findViewById(R.id.tv_title);
		tv_title.setText("记录详情");
		username = (TextView)findViewById(R.id.username);
		visitor = (TextView)findViewById(R.id.visitor);
		address = (TextView)findViewById(R.id.address);
		remarks = (TextView)findViewById(R.id.remarks);
		mainlayout = (RelativeLayout)findViewById(R.id.mainlayout);
		back = (ImageButton)findViewById(R.id.back);
		imageview1 = (ImageView)findViewById(R.id.imageview1);
		imageview2 = (ImageView)findViewById(R.id.imageview2);
		imageview3 = (ImageView)findViewById(R.id.imageview3);
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		// The caller must supply extras; a missing "id" key reads as 0, which is then sent as the
		// record id.
		id = bl.getInt("id");
		opened = 1;
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VisitRecordDetailActivity.this.finish();
			}
		});
		imageview1.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v){
	    		// Opens the viewer only when a record is loaded and its first image URL is
	    		// non-empty. The URL is passed as stored, without the path prefix that getListData
	    		// adds.
	    		if(visitrecordlist!=null&&!visitrecordlist.isEmpty()&&!(visitrecordlist.get(0).getImg_url().equals(""))){
	    		   Intent intent = new Intent();
	    		    //传值
	    		   Bundle bundle = new Bundle();
	    		   bundle.putString("img_url", visitrecordlist.get(0).getImg_url());
	    		   intent.putExtras(bundle);
	    		   intent.setClass(VisitRecordDetailActivity.this, ImgViewActivity.class);
	    		   startActivity(intent);
	    		}
    		}
	    		
	    });
		
		// Same as imageview1, for the record's second image URL.
		imageview2.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v){
	    		if(visitrecordlist!=null&&!visitrecordlist.isEmpty()&&!(visitrecordlist.get(0).getImg_url1().equals(""))){
	    		   Intent intent = new Intent();
	    		    //传值
	    		   Bundle bundle = new Bundle();
	    		   bundle.putString("img_url", visitrecordlist.get(0).getImg_url1());
	    		   intent.putExtras(bundle);
	    		   intent.setClass(VisitRecordDetailActivity.this, ImgViewActivity.class);
	    		   startActivity(intent);
	    		}
    		}
	    		
	    });
		
		// Same as imageview1, for the record's third image URL.
		imageview3.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v){
	    		if(visitrecordlist!=null&&!visitrecordlist.isEmpty()&&!(visitrecordlist.get(0).getImg_url2().equals(""))){
	    		   Intent intent = new Intent();
	    		    //传值
	    		   Bundle bundle = new Bundle();
	    		   bundle.putString("img_url", visitrecordlist.get(0).getImg_url2());
	    		   intent.putExtras(bundle);
	    		   intent.setClass(VisitRecordDetailActivity.this, ImgViewActivity.class);
	    		   startActivity(intent);
	    		}
    		}
	    		
	    });

	}
	@Override
	protected void initView() {
		
	}

	@Override
	protected void findViewById() {
		
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// The "value" field is always "ok" and is only logged, so the outcome is judged by whether
		// jsonString_visit is set. The dialog is stopped on both paths.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			//加载信息
			if(jsonString_visit !=null){
				try {
					getListData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			stopProgressDialog();//停止对话框
		}
	};
	
	
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
			try {
				// Any exception is printed and the message is still sent, so handler always runs
				// and the dialog is always dismissed.
				jsonString_visit = GetJsongDate();
			} catch (Exception e) {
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
     * Builds the get_visit_details request from the credentials and record id, and returns the raw
     * response string from HttpUtil.JsonPost to Constants.APIURL.
     */
    public String GetJsongDate() throws JSONException{
    	JSONObject param = new JSONObject();
		param.put("action", "get_visit_details");
		param.put("userid", user_id);
		param.put("usertoken", user_token);
		param.put("id", id);
		return HttpUtil.JsonPost(Constants.APIURL, param);
    }
    /**
     * Only the first record of the parsed list is shown. A parse exception is printed and leaves
     * visitrecordlist as it was, so an earlier result may be shown again. An empty or null list
     * gives a toast instead.
     */
    public void getListData() throws JSONException{
    	//加载数据
		try {
			visitrecordlist = VisitRecordService.getJSONlistshops2(jsonString_visit); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(visitrecordlist!=null&&!visitrecordlist.isEmpty()){
	    	username.setText(visitrecordlist.get(0).getUser_name());
	    	visitor.setText(visitrecordlist.get(0).getCustomer_name());
	    	if(!"".equals(visitrecordlist.get(0).getImg_url())){
	    		imageLoader.displayImage(path+visitrecordlist.get(0).getImg_url(), imageview1);
	    	}
	    	if(!"".equals(visitrecordlist.get(0).getImg_url1())){
	    		imageLoader.displayImage(path+visitrecordlist.get(0).getImg_url1(), imageview2);
	    	}
	    	if(!"".equals(visitrecordlist.get(0).getImg_url2())){
	    		imageLoader.displayImage(path+visitrecordlist.get(0).getImg_url2(), imageview3);
	    	}
	    	remarks.setText(visitrecordlist.get(0).getRemarks());
	    	address.setText(visitrecordlist.get(0).getAddress());
	    	
    	}else{
			
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
    }
    
	/**
	 * Runs on every resume, including the return from ImgViewActivity, so the record is fetched
	 * and the views are refilled each time.
	 */
	protected void onResume() {
		//执行网络数据请求
		boolean networkState = NetworkDetector.detect(VisitRecordDetailActivity.this);
		if(!networkState){
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		}else{
			//执行网络请求
			new Thread(runnable).start();
		}
		super.onResume();
	}
	
	/**
	 * Connects to url on the calling thread and decodes the body with BitmapFactory. An
	 * IOException is printed and null is returned, as it also is when the body cannot be decoded.
	 */
	public Bitmap returnBitMap(String url)
	{
	URL myFileUrl = null;
	Bitmap bitmap = null;
	try {
	 myFileUrl = new URL(url);
	} catch (MalformedURLException e)
	{
	 e.printStackTrace();
	}
	try {
	 HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
	 conn.setDoInput(true);
	 conn.connect();
	 InputStream is = conn.getInputStream();
	 bitmap = BitmapFactory.decodeStream(is);
	 is.close();
	} catch (IOException e)
	{
	 e.printStackTrace();
	}
	return bitmap;
	}
}
