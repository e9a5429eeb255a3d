/*
 * Shows a paged list of customers fetched from a remote JSON service, and opens a map labeling
 * screen for the tapped customer. runnable fetches on a new thread through GetJsongDate and leaves
 * the reply in jsonString_customer. handler then parses it on the main thread via getListData and
 * rebinds the adapter. customerlist keeps the latest page, and newcustomerlist collects all pages
 * once load-more starts. The cursor x chooses each startid, and flag prevents overlapping
 * load-more requests; onResume and onRefresh return everything to the first page.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollero.dldemo.adapter.CustomerTagAdapter;
import com.sollero.dldemo.dal.CustomerModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerTagListActivity extends BaseActivity implements XListView.IXListViewListener{
	ImageButton back;
	XListView customertaglistview;
	CustomerTagAdapter customertagadapter;
	/**
	 * Most recent page from the server; moreinfos only continues paging while it holds at least 10
	 * customers.
	 */
	List<CustomerModel> customerlist;
	private Handler mhandler;
	/**
	 * Stays null until load-more first runs, then gathers every page and becomes the list shown
	 * and clicked.
	 */
	List<CustomerModel> newcustomerlist;
	/**
	 * Id of the last customer already loaded, sent as startid so the next reply continues after
	 * it.
	 */
	int lastStartId;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;//图像配置
    String jsonString_customer;
    
    
    /**
     * Position in newcustomerlist whose id was last used as startid; 0 means paging has not yet
     * gone past the first page.
     */
    int x = 0;
    /**
     * Blocks further load-more calls from the time a page is requested until handler processes its
     * reply.
     */
    boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customertag);
		startProgressDialog("正在加载中...");//显示进度条
		customertaglistview = (XListView) findViewById(R.id.customertaglistview);	
		 back = (ImageButton) findViewById(R.id.back);
		 mhandler = new Handler();
		 customertaglistview.setXListViewListener(this);
	 Intent intent=getIntent();
	 // Both values must be present in the launching intent's extras; they are sent with each
	 // request and passed on to the map screen.
	 userid = intent.getExtras().getInt("userid");
	 usertoken =intent.getExtras().getString("usertoken");
	 back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		CustomerTagListActivity.this.finish();
			
		}
	});
	imageLoader.init(ImageLoaderConfiguration.createDefault(CustomerTagListActivity.this));
	options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.img_touxiang)          //设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.img_touxiang)  //设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.img_touxiang)       //设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory()                        //设置下载的图片是否缓存在内存中
	.displayer(new RoundedBitmapDisplayer(100))  //设置成圆角图片
	.cacheOnDisc()                                  // 设置下载的图片是否缓存在SD卡中
	.build();                              //创建配置过得DisplayImageOption对象
	
	

	customertaglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			
			if (newcustomerlist==null) {
				// List positions are one ahead of list indexes, so position 1 opens customer 0;
				// the collected list is used once paging is active.
				if (position <= customerlist.size()) {
					bundle.putInt("id",customerlist.get(position-1).getId());
					bundle.putInt("userid", userid);
					bundle.putString("usertoken",usertoken);
					intent.putExtras(bundle);
					intent.setClass(CustomerTagListActivity.this,MapLabelingActivity.class);
					startActivity(intent);	
				}
				
			} else {
				if(position<=newcustomerlist.size()){
					bundle.putInt("id",newcustomerlist.get(position-1).getId());
					bundle.putInt("userid", userid);
					bundle.putString("usertoken",usertoken);
					intent.putExtras(bundle);
					intent.setClass(CustomerTagListActivity.this,MapLabelingActivity.class);
					startActivity(intent);
				 
				}
			}
		}
	});
	}
	/**
	 * Runs the network call on a worker thread; a thrown exception, including a JSONException from
	 * GetJsongDate, sets the reply to null so nothing is parsed.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_customer= GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_customer = null;
			}
			//告诉主界面，处理完毕
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("value", "ok");
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
	};

	/**
	 * Bound to the main thread where the activity is built, so reply handling can touch the views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String value = msg.getData().getString("value");
			  Log.i("mylog", "请求结果为-->" + value);
			if(jsonString_customer!=null){
				getListData();
			}	
			// Reset for every reply, successful or not, which lets the next load-more run.
			flag = false;
			  stopProgressDialog();//取消进度条
		}
	};
	/**
	 * Sends a customer query with type and area 0 and a page size of 10, blocking until the reply
	 * arrives. startid is 0 while no pages are collected. With 10 seeded customers, x goes from 0
	 * to 9 and customer 9's id is used; after a second page makes 20, x becomes 19 and customer
	 * 19's id is used.
	 */
	public String GetJsongDate() throws JSONException{		
		JSONObject param = new JSONObject();
		param.put("action", "get_customer");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("types", 0);
		param.put("areaid", 0);
		param.put("getcount", 10);
		if (newcustomerlist != null) {
			if (x == 0) {
				x = x + 9;
				// When more than 9 customers are held, x jumps straight to the last index.
				if (x < newcustomerlist.size()) {
					x = newcustomerlist.size() - 1;
					lastStartId = newcustomerlist.get(x).getId();
				}
			} else {
				x = x + 10;
				lastStartId = newcustomerlist.get(x).getId();
			}
			param.put("startid", lastStartId);
		} else {
			param.put("startid", 0);
		}
		return HttpUtil.JsonPost("https://wq.service.example/tools/mobile_service.ashx", param);
	}
	/*
	 * 提取数据
	 */
	public void getListData(){
		// Executed on the main thread: a new page is either appended to the collected customers or
		// shown alone, and the list view receives a freshly built adapter each time.
		if (newcustomerlist != null) {
			try {
				customerlist = CustomerService.getJSONlistshops(jsonString_customer);
				newcustomerlist.addAll(customerlist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newcustomerlist != null) {
				customertagadapter = new CustomerTagAdapter(CustomerTagListActivity.this,newcustomerlist,customertaglistview);
				customertagadapter.refreshData(newcustomerlist);
				customertaglistview.setAdapter(customertagadapter);
			} else { // 提醒用户无数据
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}	
		} else {
			try {
				customerlist = CustomerService.getJSONlistshops(jsonString_customer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A parsing exception keeps the earlier customerlist; only when it is still null does
			// the user get the no-data toast.
			if (customerlist != null) {
				customertagadapter = new CustomerTagAdapter(CustomerTagListActivity.this,customerlist,customertaglistview);
				customertagadapter.refreshData(customerlist);
				customertaglistview.setAdapter(customertagadapter);
			} else { // 提醒用户无数据
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	 /**
	  * Every resume discards collected pages and fetches the first page again; with no network the
	  * progress dialog is simply closed.
	  */
	 @Override
		protected void onResume() {
			boolean networkState = NetworkDetector.detect(this);
			if (!networkState) {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else {
				newcustomerlist = null;
				x = 0;
				new Thread(runnable).start();
			}
			super.onResume();
		}
	 /**
	  * Launches a fetch that keeps the current x and collected list, so the request continues from
	  * where paging stands.
	  */
	 public void initdata() {
			boolean networkState = NetworkDetector.detect(this);
			if (!networkState) {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
			} else {
				new Thread(runnable).start();
			}
		}


	 /**
	  * A page shorter than 10 ends paging. The first call seeds newcustomerlist with the current
	  * page and fetches; afterwards a fetch happens only if x + 10 is below the count held, for
	  * example x 19 with 30 customers.
	  */
	 private void moreinfos() {
		 
			if (customerlist != null && customerlist.size() >= 10) {
				
				if (newcustomerlist == null) {
					newcustomerlist = new ArrayList<CustomerModel>();
					newcustomerlist.addAll(customerlist);
					initdata();
				} else {
					if (x + 10 < newcustomerlist.size()) {
						initdata();
		
					}
				}

			}
		}
	   /**
	    * Stops the refresh and load-more animations and sets the label shown as the last refresh
	    * time.
	    */
	   private void onLoad() {
		   customertaglistview.stopRefresh();
		   customertaglistview.stopLoadMore();
		   customertaglistview.setRefreshTime("刚刚");
		}

		@Override
		public void onRefresh() {
			// Waits 2 seconds, then clears paging state and loads the first page again through
			// initdata.
			mhandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					 newcustomerlist =null;  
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
					// Ignored while flag is set. moreinfos may start a fetch, after which flag is
					// true if x + 10 is at most the count held; 20 customers with x at 9 gives 19,
					// so flag stays set until handler runs.
					if (!flag) {
						onLoad();
						moreinfos();
						if (newcustomerlist!= null) {
							if ((x + 10) > newcustomerlist.size()) {
								flag = false;
							} else {
								flag = true;
							}
						}
						if (customertagadapter != null) customertagadapter.notifyDataSetChanged();
					
				}
			}
			}, 2000);	
		}
}
