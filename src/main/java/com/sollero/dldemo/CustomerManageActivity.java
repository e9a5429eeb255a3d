/*
 * Shows a paged list of customers fetched from a remote service and opens a customer's details
 * when a row is tapped. onResume resets the paging state and starts a worker thread running
 * runnable, which posts the request built by GetJsongDate and signals handler on the UI thread;
 * handler then calls getListData to parse the JSON and bind a CustomerAdapter. XListView's refresh
 * and load-more gestures reach onRefresh and onLoadMore, which act after a 2 second delay through
 * mhandler. Paging state is shared by all these paths: x, lastStartId, flag and the two lists.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.CustomerAdapter;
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

/**
 * Implements XListView.IXListViewListener so the list's pull-down refresh and pull-up load-more
 * gestures call onRefresh and onLoadMore.
 */
public class CustomerManageActivity extends BaseActivity implements
		XListView.IXListViewListener {
	RelativeLayout mainlayout;
	CustomerAdapter customeradapter;
	Button canclebutton;
	Button okbutton;
	ImageButton addcustomer;
	Button add;
	String phonenumber;
	TextView  text, dialogtext;
	XListView customermanagelistview;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	PopupWindow pw = null;
	/**
	 * Index into newcustomerlist of the record used as the paging anchor; 0 means no anchor has
	 * been chosen yet, and onResume and onRefresh reset it to 0.
	 */
	int x = 0;
	/**
	 * Id of the anchor record at index x, sent as startid; it keeps its old value on any call
	 * where GetJsongDate does not reassign it.
	 */
	int lastStartId;
	/**
	 * True while a load-more page is expected; onLoadMore ignores gestures while it is set, and
	 * handler and getListData clear it when a response arrives.
	 */
	boolean flag = false;
	String jsonString_customer;
	/**
	 * customerlist holds the most recently parsed page; newcustomerlist stays null until the first
	 * load-more and afterwards gathers every page shown, which makes it the list the adapter and
	 * row clicks use.
	 */
	List<CustomerModel> customerlist;
	List<CustomerModel> newcustomerlist;

	ImageButton back;
	private Handler mhandler;

	/**
	 * Built in a field initializer on the UI thread, so handleMessage runs there and may touch
	 * views. It parses only when the worker thread stored a response, but it always clears flag
	 * and dismisses the progress dialog, even after a failed fetch.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_customer != null) {
				getListData();
			}
			flag = false;
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermanage);
		startProgressDialog("正在加载中...");
		add = (Button) findViewById(R.id.add);
		text = (TextView) findViewById(R.id.text);
		add.setVisibility(View.GONE);
		customermanagelistview = (XListView) findViewById(R.id.customermanagelistview);
		back = (ImageButton) findViewById(R.id.back);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		text.setText("客户管理");
		mhandler = new Handler();
		customermanagelistview.setXListViewListener(this);
		// 接收数据
		Intent intent = this.getIntent();
		// getExtras must be non-null, so the launching intent has to carry userid and usertoken;
		// both are sent with every request.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		// 初始化ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_touxiang)
				.showImageForEmptyUri(R.drawable.img_touxiang)
				.showImageOnFail(R.drawable.img_touxiang).cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
				.build();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		customermanagelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Reads from whichever list the adapter was last bound to. The row's data index is
				// position - 1, and positions beyond the list size are ignored.
				if (newcustomerlist == null) {
					if (position <= customerlist.size()) {
						bundle.putInt("id", customerlist.get(position - 1)
								.getId());
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(CustomerManageActivity.this,
								MyCustomerActivity.class);
						startActivity(intent);
					}
				} else {
					if (position <= newcustomerlist.size()) {
						bundle.putInt("id", newcustomerlist.get(position - 1)
								.getId());
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(CustomerManageActivity.this,
								MyCustomerActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Builds the get_customer request for 10 records. Without paging, startid is 0. On the first
	 * load-more, newcustomerlist holds the first page of 10, so x becomes 9, then size - 1 = 9,
	 * and startid is the id of the 10th record. On the next call, x is 19 with 20 records, giving
	 * the id of the 20th.
	 */
	public String GetJsongDate() throws JSONException {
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
				x += 9;
				if (x < newcustomerlist.size()) {
					x = newcustomerlist.size() - 1;
					lastStartId = newcustomerlist.get(x).getId();
				}
			} else {
				x += 10;
				lastStartId = newcustomerlist.get(x).getId();
			}
			param.put("startid", lastStartId);
		} else {
			param.put("startid", 0);
		}

		// A blocking HTTP post, so it is only called from the worker thread in runnable.
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * In paging mode the new page is appended to newcustomerlist and a fresh adapter is bound to
	 * the whole accumulated list. Otherwise the page alone is bound. If parsing throws,
	 * customerlist keeps its previous value.
	 */
	public void getListData() {
		if (newcustomerlist != null) {
			try {
				customerlist = CustomerService
						.getJSONlistshops(jsonString_customer);
				newcustomerlist.addAll(customerlist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newcustomerlist != null) {
				customeradapter = new CustomerAdapter(this, newcustomerlist,
						customermanagelistview);
				customeradapter.refreshData(newcustomerlist);
				customermanagelistview.setAdapter(customeradapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		} else {

			try {
				customerlist = CustomerService
						.getJSONlistshops(jsonString_customer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (customerlist != null) {
				customeradapter = new CustomerAdapter(this, customerlist,
						customermanagelistview);
				customeradapter.refreshData(customerlist);
				customermanagelistview.setAdapter(customeradapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on a worker thread. jsonString_customer is set to null on any failure so that handler
	 * skips parsing, and a message is always sent so that the dialog is dismissed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 获取网络数据
			try {
				jsonString_customer = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_customer = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// 判断网络连接是否可用
		boolean networkState = NetworkDetector.detect(CustomerManageActivity.this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			// Every resume, including the return from MyCustomerActivity, reloads from the first
			// page, so paging state is cleared before the fetch.
			newcustomerlist = null;
			x = 0;
			new Thread(runnable).start();

		}
		super.onResume();
	}

	/**
	 * Unlike onResume, this leaves paging state alone; callers set newcustomerlist and x first,
	 * because GetJsongDate reads them to pick startid.
	 */
	public void initdata() {
		// 判断网络连接是否可用
		boolean networkState = NetworkDetector.detect(CustomerManageActivity.this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();

		}

	}

	// 判断加载更多
	private void moreinfos() {
		// Only a full last page (10 or more records) suggests more data. The first load-more
		// copies that page into newcustomerlist, which switches on paging mode.
		if (customerlist != null && customerlist.size() >= 10) {
			if (newcustomerlist == null) {
				newcustomerlist = new ArrayList<CustomerModel>();
				newcustomerlist.addAll(customerlist);
				initdata();
			} else {
				// Fetches again only while the last page filled its slot. With 20 records and x at
				// 9, 19 < 20 fetches; with 25 records and x at 19, 29 < 25 stops.
				if (x + 10 < newcustomerlist.size()) {
					initdata();
				}
			}
		}
	}

	private void onLoad() {
		customermanagelistview.stopRefresh();
		customermanagelistview.stopLoadMore();
		customermanagelistview.setRefreshTime("刚刚");
	}

	/**
	 * After the delay on the UI thread this drops paged data and fetches the first page again,
	 * without the progress dialog.
	 */
	public void onRefresh() {
		mhandler.postDelayed(new Runnable() {
			public void run() {
				newcustomerlist = null;
				onLoad();
				x = 0;
				initdata();
			}
		}, 2000);
	}

	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			public void run() {
				// Skipped while an earlier load-more is still pending, so overlapping gestures
				// don't request the same page twice.
				if (flag == false) {
					onLoad();
					moreinfos();
					if (newcustomerlist != null) {
						// With 10 records and x at 0, 10 > 10 is false, so flag becomes true until
						// handler clears it when the page arrives.
						if ((x + 10) > newcustomerlist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					if (customeradapter != null) customeradapter.notifyDataSetChanged();
				}
			}
		}, 2000);
	}
}
