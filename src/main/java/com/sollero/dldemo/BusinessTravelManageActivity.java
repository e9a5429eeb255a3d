/*
 * Lists business trips in an `XListView` with pull-to-refresh and paged load-more. `onResume` and
 * `onRefresh` clear paging state and fetch a first page of 10 through `runnable`. `onLoadMore`
 * copies the shown page into `newbusinesstravellist` and fetches the next page, starting after
 * `lastLoadedId`. `handler` runs `getListData`, which appends the new page and installs a fresh
 * adapter. `runnable1` instead refetches as many rows as have been gathered, starting from id 0.
 * `flag` is set in `onLoadMore` and cleared by `handler`, so only one load-more runs at a time.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollero.dldemo.adapter.BusinessTravelAdapter;
import com.sollero.dldemo.dal.BusinessTravelModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.BusinessTravelService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTravelManageActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Button addbusinesstravel;
	XListView businesstravelmanagelist;
	/**
	 * The page parsed from the most recent reply.
	 */
	List<BusinessTravelModel> businesstravellist;
	/**
	 * All rows gathered across pages; null means only the first page is shown.
	 */
	List<BusinessTravelModel> newbusinesstravellist;
	String jsonString_bussinesstravel;
	BusinessTravelAdapter businesstraveladapter;
	private Handler mhandler;
	int roleid;
	/**
	 * Id of the row at index `x`, sent as `startid` for the next page.
	 */
	int lastLoadedId;
	private ImageButton back;
	/**
	 * Index into `newbusinesstravellist` of the last row already loaded; 0 means no further page
	 * has been requested yet.
	 */
	int x = 0;
	/**
	 * True while a load-more request is pending; it blocks further load-more calls.
	 */
	boolean flag = false;
	String username;
	String businessflag;
	LinearLayout layoutchoosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.businesstravelmanage);
		this.startProgressDialog("正在加载中...");
		addbusinesstravel = (Button) findViewById(R.id.addbusinesstravel);
		businesstravelmanagelist = (XListView) findViewById(R.id.businesstravelmanagelist);
		back = (ImageButton) findViewById(R.id.back);

		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		username = intent.getExtras().getString("u_name");
		roleid = intent.getExtras().getInt("roleid");
		businessflag = intent.getExtras().getString("businessflag");

		mhandler = new Handler();
		businesstravelmanagelist.setXListViewListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The application screen receives only `userid` and `usertoken`.
		addbusinesstravel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(BusinessTravelManageActivity.this,
						BusinessTravelApplicationActivity.class);
				startActivity(intent);
			}
		});

		businesstravelmanagelist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						int pos = position;
						// Positions 0 and size+1 are skipped, so with 10 rows only clicks at 1
						// through 10 reach the adapter; the size is taken from whichever list is
						// currently displayed.
						if (newbusinesstravellist == null) {
							if ((pos != 0)
									&& pos != (businesstravellist.size() + 1)) {
								businesstraveladapter.changeImageVisable(view,
										position);
							}

						} else {
							if ((pos != 0)
									&& pos != (newbusinesstravellist
											.size() + 1)) {

								businesstraveladapter.changeImageVisable(view,
										position);
							}
						}
					}
				});
	}

	/**
	 * Clears `flag` and closes the dialog even when the reply is null, so a failed page does not
	 * lock load-more.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_bussinesstravel != null) {
				getListData();
			}
			flag = false;
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_bussinesstravel = GetJsongDate();
			} catch (Exception e) {
				// Resetting to null makes `handler` skip parsing instead of reusing the previous
				// page.
				jsonString_bussinesstravel = null;
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_bussinesstravel = GetJsongDate1();
			} catch (Exception e) {
				jsonString_bussinesstravel = null;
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
	 * Reloads every gathered row in one request (`getcount` is the gathered size, otherwise 10),
	 * starting from id 0.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();

		param.put("action", "get_trip_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("fromarea", 0);
		param.put("toarea", 0);
		param.put("startdate", "");
		param.put("enddate", "");
		if (newbusinesstravellist == null) {
			param.put("getcount", 10);
		} else {
			param.put("getcount", newbusinesstravellist.size());
		}

		param.put("startid", 0);
		return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",
				param);
	}

	/**
	 * Requests 10 rows after `lastLoadedId`. Worked example: `moreinfos` copies a first page of 10
	 * rows, then x goes from 0 to 9, and since 9 < 10 it becomes size-1 = 9, so `startid` is the
	 * id of row 9. After that page is appended, the size is 20, x goes to 19, and `startid` is the
	 * id of row 19.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();

		param.put("action", "get_trip_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("kewords", "");
		param.put("fromarea", 0);
		param.put("toarea", 0);
		param.put("startdate", "");
		param.put("enddate", "");
		param.put("getcount", 10);
		if (newbusinesstravellist != null) {
			if (x == 0) {
				x = x + 9;
				if (x < newbusinesstravellist.size()) {
					x = newbusinesstravellist.size() - 1;
					lastLoadedId = newbusinesstravellist.get(x).getId();
				}
			} else {
				x = x + 10;
				lastLoadedId = newbusinesstravellist.get(x).getId();
			}
			param.put("startid", lastLoadedId);
		} else {
			param.put("startid", 0);
		}
		return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",
				param);
	}

	/**
	 * When gathering pages, the parsed page is appended, and any page under 10 rows turns off
	 * pull-to-load. The adapter is rebuilt on each reply, so the list scrolls against a new
	 * adapter each time.
	 */
	public void getListData() {

		if (newbusinesstravellist != null) {

			try {
				businesstravellist = BusinessTravelService
						.getJSONlistshops(jsonString_bussinesstravel);
				newbusinesstravellist.addAll(businesstravellist);
				if (businesstravellist.size() < 10) {
					businesstravelmanagelist.setPullLoadEnable(false);
				}
				flag = false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newbusinesstravellist != null) {
				businesstraveladapter = new BusinessTravelAdapter(this,
						newbusinesstravellist, businesstravelmanagelist,
						userid, usertoken, username,businessflag);
				businesstraveladapter.refreshData(newbusinesstravellist);
				businesstravelmanagelist.setAdapter(businesstraveladapter);

			} else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				businesstravellist = BusinessTravelService
						.getJSONlistshops(jsonString_bussinesstravel);
				if (businesstravellist.size() < 10) {
					businesstravelmanagelist.setPullLoadEnable(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without gathered pages, the first page alone is shown; if the parse failed, the list
			// keeps whatever it held before.
			if (businesstravellist != null) {
				businesstraveladapter = new BusinessTravelAdapter(this,
						businesstravellist, businesstravelmanagelist, userid,
						usertoken, username,businessflag);
				businesstraveladapter.refreshData(businesstravellist);
				businesstravelmanagelist.setAdapter(businesstraveladapter);

			} else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Every resume returns to the first page and resets the paging index.
	 */
	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			newbusinesstravellist = null;
			x = 0;
			new Thread(runnable).start();
		}
		super.onResume();
	}

	public void initdata() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable).start();
		}
	}

	public void initdata1() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(runnable1).start();
		}
	}

	/**
	 * Starts a next-page request only when the last page was full. Example: after two pages x is 9
	 * and the size is 20, so 19 < 20 lets the third request go.
	 */
	private void moreinfos() {
		if (businesstravellist != null && businesstravellist.size() >= 10) {
			if (newbusinesstravellist == null) {
				newbusinesstravellist = new ArrayList<BusinessTravelModel>();
				newbusinesstravellist.addAll(businesstravellist);
				initdata();
			} else {
				if ((x + 10) < newbusinesstravellist.size()) {
					initdata();
				}
			}
		}
	}

	/**
	 * Stops both list indicators and sets the last-update label.
	 */
	private void onLoad() {
		businesstravelmanagelist.stopRefresh();
		businesstravelmanagelist.stopLoadMore();
		// 设置最新更新时间
		businesstravelmanagelist.setRefreshTime("刚刚");
	}

	/**
	 * Runs 2000 ms later on the main thread; it drops gathered rows and sets x back to 0 before
	 * fetching, so `GetJsongDate` sends `startid` 0.
	 */
	@Override
	public void onRefresh() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newbusinesstravellist = null;
				onLoad();
				x = 0;
				initdata();
			}
		}, 2000);
	}

	/**
	 * After starting a request, `flag` stays true while `x + 10` does not exceed the gathered
	 * size. For example, with size 10 and x 0, 10 > 10 is false, so `flag` becomes true until
	 * `handler` clears it.
	 */
	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!flag) {
					onLoad();
					moreinfos();
					if (newbusinesstravellist != null) {
						if ((x + 10) > newbusinesstravellist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					if (businesstraveladapter != null) {
						businesstraveladapter.notifyDataSetChanged();
					}
				}
			}
		}, 2000);
	}
}
