/*
 * Lists all contacts of one customer, taken from the customer-details response. onCreate reads the
 * customer id and credentials and sets up a row-click listener. Each onResume checks connectivity
 * and, if online, starts runnable on a new thread. That thread posts the request, keeps the JSON
 * in jsonString_linkman and messages handler. On the UI thread, handler has getJSONlistshops3
 * parse every contact and binds a LinkManAdapter, which also receives the credentials.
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
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.LinkManAdapter;
import com.sollero.dldemo.dal.LinkmanModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerService;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此是客户详情页面的联系人列表（而不是联系人详情）
 */
public class LinkmanListActivity extends BaseActivity {

	ListView linkmanlistview;
	List<LinkmanModel> linkmanlist;
	LinkManAdapter linkmanadapter;
	String jsonString_linkman;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;

	/**
	 * Sent as the request id; every contact shown belongs to this customer.
	 */
	int id;// customerid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linkmanlist);
		startProgressDialog("正在加载中...");
		linkmanlistview = (ListView) findViewById(R.id.linkmanlistview);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");// customerid

		// Sets up the shared image loader and the rounded placeholder options also used on the
		// detail screen.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_touxiang)
				.showImageForEmptyUri(R.drawable.img_touxiang)
				.showImageOnFail(R.drawable.img_touxiang).cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
				.build();// 设置图片成圆角

		linkmanlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// linkmanadapter is non-null here: rows exist only after getListData has set the
				// adapter.
				linkmanadapter.changeImageVisable(arg1, position);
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
			// Null when the request threw; the list then stays empty and only the dialog is
			// dismissed.
			if (jsonString_linkman != null) {
				getListData();
			}
			// 请求结束,隐藏progressbar
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				// Runs off the UI thread; exceptions are printed and otherwise ignored.
				jsonString_linkman = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// Sent unconditionally, so the dialog is hidden whatever the outcome.
			handler.sendMessage(msg);
		}
	};

	// 定义http请求的方法
			public String GetJsongDate() throws JSONException {
			
				String serverUrl = "https://service.example/tools/mobile_service.ashx";
				
				JSONObject param = new JSONObject();
			
				
				// Same action as the detail screen; here every contact in the response is kept
				// rather than one.
				param.put("action", "get_customer_details");// 获取指定ID客户的联系人
				param.put("userid", userid);
				param.put("usertoken", usertoken);
				param.put("id", id);// 客户id

				//post请求
				return HttpUtil.JsonPost(serverUrl, param);
			}

	/*
	 * 处理json.数据文件
	 */
	public void getListData() {
		try {
			// Unlike getJSONlistshops4 on the detail screen, this parser takes no contact id, so
			// all contacts are returned.
			linkmanlist = CustomerService
					.getJSONlistshops3(jsonString_linkman);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (linkmanlist != null) {

			// The credentials are handed to the adapter, which the rows can use for their own
			// requests.
			linkmanadapter = new LinkManAdapter(this, linkmanlist,
					linkmanlistview, userid, usertoken);
			linkmanadapter.refreshData(linkmanlist);
			linkmanlistview.setAdapter(linkmanadapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResume() {// 开线程执行http请求

		// Offline, no request starts and the dialog is stopped at once.
		boolean networkState = NetworkDetector.detect(LinkmanListActivity.this);

		if (networkState == false) {

			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();

		} else {

			new Thread(runnable).start();
		}

		// Reached on both branches, so the list is fetched again whenever the screen resumes while
		// online.
		super.onResume();
	}

}
