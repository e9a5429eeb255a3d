/*
 * Lets the user pick one customer from a list fetched from a remote JSON service, then returns
 * that choice to the calling activity. onCreate reads the userid and usertoken extras into
 * inherited fields, sets up image options and listeners, and calls initdata. initdata shows a
 * progress dialog and, when a network is available, starts a worker thread. The worker stores the
 * HTTP response in jsonString_customer and posts a message to the handler. On the UI thread the
 * handler then parses that string into customerlist and binds it to the list view. A tap on an
 * item finishes the activity with result code 1001.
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
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.SelectCustomerAdapter;
import com.sollero.dldemo.dal.CustomerModel;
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

public class SelectCustomerActivity extends BaseActivity {
	ListView customermanagelistview;
	private ImageButton back;
	int x = 0;
	boolean flag = false;
	/**
	 * Sent back to the caller as return_get_type along with the selected customer.
	 */
	int gettype;
	public DisplayImageOptions options; // 设置图片显示相关参数

	public ImageLoader imageLoader = ImageLoader.getInstance(); // 初使化imageLoader

	List<CustomerModel> customerlist;
	SelectCustomerAdapter customeradapter;
	/**
	 * Raw response written by the worker thread and read by the handler once its message arrives.
	 */
	String jsonString_customer;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 此方法在ui线程运行
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String value = b.getString("value");
			Log.i("mylog", "请求结果为-->" + value);
			if (jsonString_customer != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};
	/**
	 * Catching every exception means the message is always sent, so the handler still runs and
	 * closes the progress dialog even when the request fails.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				jsonString_customer = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 请求完毕后给handler发送消息
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg); // 向消息队列添加一条消息
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcustomer);
		customermanagelistview = (ListView) findViewById(R.id.customermanagelistview);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		back = (ImageButton) findViewById(R.id.back);
		// The caller must supply both extras, because getExtras() returns null for an intent that
		// has none.
		userid = getIntent().getExtras().getInt("userid");
		usertoken = getIntent().getExtras().getString("usertoken");

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The same avatar drawable is used as the placeholder, for empty URIs and on load failure,
		// and images are drawn with a rounded-corner radius of 100.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_touxiang)
				// 设置图片在开始不显示时
				.showImageForEmptyUri(R.drawable.img_touxiang)
				// 设置图片Uri为空或是错误的时候显示
				.showImageOnFail(R.drawable.img_touxiang) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 启用内存缓存
				.displayer(new RoundedBitmapDisplayer(100))// 是否圆角
				.cacheOnDisc() // 启用外存缓存
				.build(); // 创建配置过得DisplayImageOption对象

		customermanagelistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();

						int return_cus_id = 0;
						String return_cus_name = "";
						if (position <= customerlist.size()) {
							return_cus_id = customerlist.get(position).getId();
							return_cus_name = customerlist.get(position)
									.getTitle();
						}
						// If the position check fails, the caller receives id 0 and an empty name.
						intent.putExtra("return_cus_id", return_cus_id);
						intent.putExtra("return_cus_name", return_cus_name);
						intent.putExtra("return_get_type", gettype);
						// The caller recognises this selection by result code 1001.
						SelectCustomerActivity.this.setResult(1001, intent);
						SelectCustomerActivity.this.finish();
					}
				});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCustomerActivity.this.finish();
			}
		});
		initdata();
	}

	/**
	 * Runs on the worker thread because it performs a blocking POST. It asks for up to 1000
	 * customers, starting at id 0, with an empty keyword and 0 for types and areaid.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("action", "get_customer");
		js.put("userid", userid);
		js.put("usertoken", usertoken);
		js.put("kewords", "");
		js.put("types", 0);
		js.put("areaid", 0);
		js.put("getcount", 1000);
		js.put("startid", 0);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", js);
	}

	/**
	 * If parsing throws, customerlist keeps its earlier value, which is null on the first load,
	 * and the "no data" toast is shown.
	 */
	public void getListData() {
		try {
			customerlist = CustomerService
					.getJSONlistshops(jsonString_customer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (customerlist != null) {
			customeradapter = new SelectCustomerAdapter(this, customerlist,
					customermanagelistview);
			// The adapter is built with the list, handed it again through refreshData, and only
			// then attached to the list view.
			customeradapter.refreshData(customerlist);
			customermanagelistview.setAdapter(customeradapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
					.show();
		}
		stopProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The progress dialog opens before the network check, so the offline branch has to close it
	 * itself. No thread is started in that case.
	 */
	public void initdata() {
		startProgressDialog("正在加载中...");
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			new Thread(runnable).start();
		}
	}
}
