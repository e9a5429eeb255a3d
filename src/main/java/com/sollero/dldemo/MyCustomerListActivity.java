/*
 * Shows the user's customers in a pull-to-refresh list, fetched ten at a time from a JSON web
 * service. Each load runs runnable on a new thread, which sends the request built by GetJsongDate
 * and then posts to handler, which parses the reply on the UI thread in getListData. The fields
 * newcustomerlist (null until the first load-more), x and startId hold the paging state. onResume
 * and onRefresh reset it to the first page, while onLoadMore goes through moreinfos to ask for the
 * page after the last loaded customer.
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

import com.sollero.dldemo.adapter.MyCustomerAdapter;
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
 * Implementing IXListViewListener makes the list's pull-down call onRefresh and its pull-up call
 * onLoadMore.
 */
public class MyCustomerListActivity extends BaseActivity implements XListView.IXListViewListener {
	XListView customermanagelistview; // 顾客列表
	int id; // 这个Id值没有用在接口里
	String jsonString_customer;
	List<CustomerModel> customerlist; // 顾客item数据
	List<CustomerModel> newcustomerlist;// 新的顾客列表
	MyCustomerAdapter customeradapter;// adapter适配器集合
	ImageButton back;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Index into newcustomerlist of the customer whose id becomes startId; 0 means no later page
	 * has been asked for since the last reset.
	 */
	int x = 0;// 记录顾客数据的个数和加载更多数据的个数
	private Handler mhandler; // 用于延时执行刷新和加载更多
	boolean flag = false;// 判断是否显示加载更多
	Button add;
	int startId; // 请求的起始id值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermanage);
		startProgressDialog("正在加载中...");
		customermanagelistview = (XListView) findViewById(R.id.customermanagelistview);
		add = (Button) findViewById(R.id.add);
		back = (ImageButton) findViewById(R.id.back);
		mhandler = new Handler();
		customermanagelistview.setXListViewListener(this);
		// 获取传入的 token and userid
		Intent intent = this.getIntent();
		// getExtras() must be non-null, so callers have to pass these extras; userid and usertoken
		// are inherited fields reused by every request and by the add screen.
		this.userid = intent.getExtras().getInt("userid");
		this.usertoken = intent.getExtras().getString("usertoken");
		this.id = intent.getExtras().getInt("id");
		// 点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCustomerListActivity.this.finish();
			}
		});
		// 将图片转化成圆形
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_touxiang) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_touxiang) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_touxiang) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(100)) // rounded
															// corner设置图片为圆角图片，[可选]
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build();
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(MyCustomerListActivity.this, AddCustomerActivity.class);
				MyCustomerListActivity.this.startActivity(intent);
			}
		});
		customermanagelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and size + 1 are skipped, so with 10 customers only positions 1 to
				// 10 reach changeImageVisable, which gets the raw position.
				int pos = position;
				if (newcustomerlist == null) {
					if (pos != 0 && pos != customerlist.size() + 1) {
						customeradapter.changeImageVisable(view, position);
					}
				} else {
					if (pos != 0 && pos != newcustomerlist.size() + 1) {
						customeradapter.changeImageVisable(view, position);
					}
				}

			}
		});
		new Thread(runnable).start();

	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch the list view.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply means the request threw, so the shown list stays as it is and only the
			// dialog closes.
			if (jsonString_customer != null) {
				getListData();// 获取数据
			}
			flag = false;
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 请求网络
			try {
				// A failed request is logged and leaves no text, so an earlier reply is not parsed
				// again. The message below is still sent, so the handler always runs.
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

	/**
	 * Posts synchronously, so it must run off the UI thread. With 10 customers copied into
	 * newcustomerlist, the first load-more sets x = 9 and startId to item 9's id; after 20 are
	 * merged, the next adds 10, giving x = 19.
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
				x = x + 9;
				if (x < newcustomerlist.size()) {// 数据一页显示不完
					x = newcustomerlist.size() - 1;
					startId = newcustomerlist.get(x).getId();
				}
			} else {
				x = x + 10;
				startId = newcustomerlist.get(x).getId();
			}
			param.put("startid", startId);
		} else {
			param.put("startid", 0);
		}

		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	// 获取数据
	public void getListData() {
		// The parsed page is appended to the merged list and a new adapter over all of it replaces
		// the old one; otherwise the page alone is shown. customerlist keeps the latest parsed
		// page for moreinfos.
		if (newcustomerlist != null) {
			try {
				customerlist = CustomerService.getJSONlistshops(jsonString_customer);
				newcustomerlist.addAll(customerlist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newcustomerlist != null) {
				customeradapter = new MyCustomerAdapter(MyCustomerListActivity.this, newcustomerlist, customermanagelistview, userid, usertoken);
				customeradapter.refreshData(newcustomerlist);
				customermanagelistview.setAdapter(customeradapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据..." ,Toast.LENGTH_SHORT).show();
			}

		} else {
			try {
				customerlist = CustomerService.getJSONlistshops(jsonString_customer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (customerlist != null) {
				customeradapter = new MyCustomerAdapter(MyCustomerListActivity.this, customerlist, customermanagelistview, userid, usertoken);
				customeradapter.refreshData(customerlist);
				customermanagelistview.setAdapter(customeradapter);
			}

		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and whenever the activity returns to the front, e.g. after
		// AddCustomerActivity finishes, reloading from startid 0.
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			newcustomerlist = null;
			x = 0;
			new Thread(runnable).start();
		}
		super.onResume();
	}

	// 检查网络后请求数据
	public void initdata() {
		// Unlike onResume this keeps the paging state, so the request continues from x.
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();
		}
	}

	private void moreinfos() {
		// Only a full page of at least 10 suggests more data. The first load-more copies it into
		// newcustomerlist; later ones need x + 10 below the merged size, e.g. 9 + 10 = 19 < 20.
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

	private void onLoad() {
		customermanagelistview.stopRefresh();
		customermanagelistview.stopLoadMore();
		customermanagelistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The delay runs on the UI thread through mhandler; the reset matches onResume.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newcustomerlist = null;
				onLoad();
				x = 0;
				initdata();

			}
		}, 2000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While flag is true, later load-more gestures do nothing; handleMessage clears it
				// once a reply arrives.
				if (!flag) {
					onLoad();
					moreinfos();
					if (newcustomerlist != null) {
						// Checked right after moreinfos: with 10 merged customers and x = 0, 10 >
						// 10 is false, so flag becomes true.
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

	public DisplayImageOptions options;

}
