/*
 * Shows a paged list of customer contact entries fetched from a remote JSON service, and opens a
 * detail screen for the tapped entry. Each fetch runs runnable on a new thread, which calls
 * GetJsongDate and stores the reply in jsonString_contactdetail. handler then runs getListData on
 * the main thread to parse the reply and rebind the adapter. contactdetaillist holds the latest
 * page; once load-more begins, newcontactdetaillist collects every page, and the cursor x picks
 * the next startid. onResume and onRefresh reset that state to the first page, and flag stops
 * onLoadMore from requesting another page before handler has seen the reply.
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

import com.sollero.dldemo.adapter.ContactDetailAdapter;
import com.sollero.dldemo.dal.ContactDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ContactDetailService;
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

public class CustomerPhoneListActivity extends BaseActivity implements XListView.IXListViewListener{
	ImageButton back;
	public static  XListView contactdetaillistview;
	ContactDetailAdapter contactdetailapapter;
	/**
	 * Latest page parsed from the server; a size of at least 10 is what lets moreinfos ask for
	 * another page.
	 */
	List<ContactDetailModel> contactdetaillist;
	private Handler mhandler;
	/**
	 * Null until the first load-more; after that every page is appended here, and the list shows
	 * this list instead of contactdetaillist.
	 */
	List<ContactDetailModel> newcontactdetaillist;
	/**
	 * Id of the last loaded item, sent as startid so the server returns the following page; it
	 * keeps its old value whenever GetJsongDate does not reassign it.
	 */
	int lastStartId;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;//图像配置
    String jsonString_contactdetail;
    /**
     * Index in newcontactdetaillist of the item whose id was last sent as startid; 0 means no page
     * after the first has been requested yet.
     */
    int x = 0;
    /**
     * True while a load-more request is outstanding; onLoadMore sets it and handler clears it once
     * the reply is handled.
     */
    boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonelist);
		 startProgressDialog("正在加载中...");//显示进度条
		 contactdetaillistview = (XListView) findViewById(R.id.customerphonelist);
		 back = (ImageButton) findViewById(R.id.back);
		 mhandler = new Handler();
		 contactdetaillistview.setXListViewListener(this);
	 Intent intent=getIntent();
	 // userid and usertoken come from the launching intent's extras, so the starting activity must
	 // supply both; they go into every request and into the detail intent.
	 userid = intent.getExtras().getInt("userid");
	 usertoken =intent.getExtras().getString("usertoken");
	 back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		CustomerPhoneListActivity.this.finish();
			
		}
	});
	imageLoader.init(ImageLoaderConfiguration.createDefault(CustomerPhoneListActivity.this));
	options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.img_touxiang)          //设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.img_touxiang)  //设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.img_touxiang)       //设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory()                        //设置下载的图片是否缓存在内存中
	.displayer(new RoundedBitmapDisplayer(100))  //设置成圆角图片
	.cacheOnDisc()                                  // 设置下载的图片是否缓存在SD卡中
	.build();                              //创建配置过得DisplayImageOption对象
	
	

	contactdetaillistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			
			if (newcontactdetaillist==null) {
				// The click position is offset by one from the list index, so position 1 opens
				// item 0; clicks are only handled for positions up to the list size.
				if (position <= contactdetaillist.size()) {
					bundle.putInt("id",contactdetaillist.get(position-1).getId());
					bundle.putInt("userid", userid);
					bundle.putString("usertoken",usertoken);
					intent.putExtras(bundle);
					intent.setClass(CustomerPhoneListActivity.this,CustomerPhoneInformationDetailActivity.class);
					startActivity(intent);	
				}
				
			} else {
				if(position<=newcontactdetaillist.size()){
					bundle.putInt("id",newcontactdetaillist.get(position-1).getId());
					bundle.putInt("userid", userid);
					bundle.putString("usertoken",usertoken);
					intent.putExtras(bundle);
					intent.setClass(CustomerPhoneListActivity.this,CustomerPhoneInformationDetailActivity.class);
					startActivity(intent);
				 
				}
			}
		}
	});
	}
	/**
	 * Worker body that performs the blocking request off the main thread; any exception leaves the
	 * reply null, so handler skips parsing.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_contactdetail= GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_contactdetail = null;
			}
			//告诉主界面，处理完毕
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("value", "ok");
			msg.setData(bundle);
			// The payload is only logged; handler reads the actual reply from the shared field.
			handler.sendMessage(msg);
			
		}
	};
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * update the views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String value = msg.getData().getString("value");
			  Log.i("mylog", "请求结果为-->" + value);
			  stopProgressDialog();//取消进度条
			if(jsonString_contactdetail!=null){
				getListData();
			}	
			// Cleared after every reply, including failed ones, so a later onLoadMore is not
			// blocked.
			flag = false;
		}
	};
	
	/**
	 * Builds the request and posts it synchronously, so it must run on a worker thread. With no
	 * collected list, startid is 0 for the first page. Otherwise x moves to the last loaded item:
	 * after the first load-more seeds 10 items, x goes from 0 to 9 and item 9's id is sent; once
	 * the next page brings the list to 20, x goes to 19, and so on.
	 */
	public String GetJsongDate(){		
		JSONObject param=new JSONObject();
		try {
			param.put("action","get_customer_links");
			param.put("userid",userid);
			param.put("usertoken",usertoken);
			param.put("kewords","");
			param.put("getcount",10);
				if (newcontactdetaillist != null) {
					if (x == 0) {
						x = x + 9;
						if (x < newcontactdetaillist.size()) {
							x = newcontactdetaillist.size() - 1;
							lastStartId = newcontactdetaillist.get(x).getId();
						}
					} else {
						x = x + 10;
						lastStartId = newcontactdetaillist.get(x).getId();
					}
					param.put("startid",lastStartId);
				}else{
					param.put("startid",0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 return HttpUtil.JsonPost("https://wq.service.example/tools/mobile_service.ashx", param);
	}
	 /*
	 * 提取数据
	 */
	public void getListData(){
	  // Runs on the main thread after a reply. In paging mode the parsed page is appended to the
	  // collected list; otherwise it replaces what is shown. Either way a new adapter is built and
	  // set on the list view.
	  if(newcontactdetaillist!=null){
		try {
				contactdetaillist = ContactDetailService.getJSONlistshops(jsonString_contactdetail);
				newcontactdetaillist.addAll(contactdetaillist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newcontactdetaillist!= null) {
				contactdetailapapter = new ContactDetailAdapter(CustomerPhoneListActivity.this,newcontactdetaillist,contactdetaillistview);
				contactdetailapapter.refreshData(newcontactdetaillist);
				contactdetaillistview.setAdapter(contactdetailapapter);
			} else { // 提醒用户无数据
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
	  }else{
		  try {
			contactdetaillist = ContactDetailService.getJSONlistshops(jsonString_contactdetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	  
		// If parsing throws, contactdetaillist keeps its previous value, or stays null on the
		// first load, in which case the no-data toast is shown.
		if (contactdetaillist != null) {
			contactdetailapapter = new ContactDetailAdapter(CustomerPhoneListActivity.this,contactdetaillist,contactdetaillistview);
			contactdetailapapter.refreshData(contactdetaillist);
			contactdetaillistview.setAdapter(contactdetailapapter);
		} else { // 提醒用户无数据
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}
	  }
	 /**
	  * Runs on every return to this screen, so collected pages are dropped and the first page is
	  * reloaded; without a network connection only the progress dialog is dismissed.
	  */
	 @Override
		protected void onResume() {
			boolean networkState = NetworkDetector.detect(this);
			if (!networkState) {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else {
				newcontactdetaillist = null;
				x = 0;
				new Thread(runnable).start();
			}
			super.onResume();
		}
	 /**
	  * Starts a fetch without resetting the paging state, so GetJsongDate picks the next startid
	  * from the current x and list.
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
	  * Requests another page only when the last reply held a full page of 10. The first call
	  * copies that page into a new newcontactdetaillist before fetching; later calls fetch only
	  * while x + 10 is below the number of items held, for example x 9 with 20 items.
	  */
	 private void moreinfos() {
		 
			if (contactdetaillist != null && contactdetaillist.size() >= 10) {
				
				if (newcontactdetaillist == null) {
					newcontactdetaillist = new ArrayList<ContactDetailModel>();
					newcontactdetaillist.addAll(contactdetaillist);
					initdata();
				} else {
					if (x + 10 < newcontactdetaillist.size()) {
						initdata();
		
					}
				}

			}
		}
	   /**
	    * Ends both the pull-to-refresh and the load-more indicators of the list view and updates
	    * its refresh-time label.
	    */
	   private void onLoad() {
			contactdetaillistview.stopRefresh();
			contactdetaillistview.stopLoadMore();
			contactdetaillistview.setRefreshTime("刚刚");
		}

		@Override
		public void onRefresh() {
			// After a 2-second delay, the paging state is reset so that initdata requests the
			// first page with startid 0.
			mhandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					 newcontactdetaillist =null;  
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
					// Skipped while a page request is outstanding. After moreinfos, flag becomes
					// true when x + 10 does not exceed the items held, which is the case right
					// after a fetch has started: 10 seeded items with x at 0 gives 10, which is
					// not above 10. handler clears the flag again.
					if (!flag) {
						onLoad();
						moreinfos();
						if (newcontactdetaillist!= null) {
							if ((x + 10) > newcontactdetaillist.size()) {
								flag = false;
							} else {
								flag = true;
							}
						}
						if (contactdetailapapter != null) contactdetailapapter.notifyDataSetChanged();
					
				}
			}
			}, 2000);	
		}
}
