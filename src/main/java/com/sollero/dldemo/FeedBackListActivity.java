/*
 * Shows the user's feedback entries in an XListView with pull-to-refresh and load-more, and opens
 * detail or new-entry screens. Requests run on a worker thread that stores the reply in
 * jsonString_feedback and messages handler, which parses and binds on the UI thread. The first
 * page lives in feedbacklist. Once more pages are loaded, they accumulate in newfeedbacklist. The
 * counter x marks which accumulated entry's id is sent as startid, and flag blocks repeated
 * load-more while a request is pending. onResume and onRefresh reset x and newfeedbacklist to
 * start over from the first page.
 */
package com.sollero.dldemo;

import android.app.Activity;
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

import com.sollero.dldemo.adapter.FeedBackAdapter;
import com.sollero.dldemo.dal.FeedBackModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.FeedBackService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackListActivity extends Activity implements XListView.IXListViewListener{
	Button add;
	// 声明用于列表显示的对象以及适配器对象
	XListView feedbacklistview;
	FeedBackAdapter feedbackadapter;

	// 声明存放所有反馈信息的集合
	List<FeedBackModel> feedbacklist;
	/**
	 * A null value means only the first page is loaded; otherwise this list holds every page
	 * fetched so far, in order.
	 */
	List<FeedBackModel> newfeedbacklist;

	// 声明JSON格式数据
	String jsonString_feedback;

	ImageButton back;
	/**
	 * Index in newfeedbacklist of the entry whose id was last sent as startid.
	 */
	int x = 0;
	int lastFeedbackId;

	int userid;
	String usertoken;
	private Handler mhandler;
	
	/**
	 * Set after a load-more request is started and cleared when its reply is handled, so delayed
	 * onLoadMore calls don't stack requests.
	 */
	boolean flag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbacklist);
		add = (Button) findViewById(R.id.add);
		feedbacklistview = (XListView) findViewById(R.id.feedbacklistview);
		back = (ImageButton) findViewById(R.id.back);
		mhandler = new Handler();
		feedbacklistview.setXListViewListener(this);
		// 获取上一页传过来的值
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 页面跳转
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(FeedBackListActivity.this,
						FeedBackApplicationActivity.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		feedbacklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 页面跳转
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Row positions are treated as one-based here: position 1 maps to entry 0. The
				// bounds check skips positions past the list end.
				if (newfeedbacklist == null) {
					if (position <= feedbacklist.size()) {
						bundle.putInt("id", feedbacklist.get(position - 1).getId());
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(FeedBackListActivity.this,
								FeedBackDetailActivity.class);
						startActivity(intent);
					}
				} else {
					if (position <= newfeedbacklist.size()) {
						bundle.putInt("id", newfeedbacklist.get(position - 1)
								.getId());
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(FeedBackListActivity.this,
								FeedBackDetailActivity.class);
						startActivity(intent);
					}
				}
			}

		});

	}

	// 获取JSON文件
	public String GetJsongDate() throws JSONException {

		// 存储传向后台参数
		JSONObject jsonObjRequest = new JSONObject();
		jsonObjRequest.put("action", "get_feedback_list");
		jsonObjRequest.put("userid", userid);
		jsonObjRequest.put("usertoken", usertoken);
		jsonObjRequest.put("kewords", "");
		jsonObjRequest.put("getcount", 10);
		// Example: after a first page of 10, moreinfos copies them here and x goes from 0 to 9.
		// Since 9 < 10, x becomes size - 1 = 9 and the last entry's id is sent. After the next
		// page the size is 20, and x moves by 10 to 19, again the last entry.
		if (newfeedbacklist != null) {
			if (x == 0) {
				x = x + 9;
				if (x < newfeedbacklist.size()) {
					x = newfeedbacklist.size() - 1;
					lastFeedbackId = newfeedbacklist.get(x).getId();
				}
			} else {
				x = x + 10;
				lastFeedbackId = newfeedbacklist.get(x).getId();
			}
			// With no accumulated list, startid 0 requests the first page.
			jsonObjRequest.put("startid", lastFeedbackId);
		} else
			jsonObjRequest.put("startid", 0);

		return HttpUtil
				.JsonPost("https://api.example/tools/mobile_service.ashx",
						jsonObjRequest);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 将JSON格式的数据传入，并解析数据
			if (jsonString_feedback != null) {
				getListData();
			}
			// Cleared for any reply, even a null one, so load-more is usable again.
			flag = false;
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_feedback = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_feedback = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	// 解析反馈信息数据
	public void getListData() {
		if (newfeedbacklist != null) {

			try {
				feedbacklist = FeedBackService.getJSONlistshops(jsonString_feedback);
				// feedbacklist is overwritten with just the newest page. moreinfos later tests its
				// size to decide whether another page can exist.
				newfeedbacklist.addAll(feedbacklist);
				flag=false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 将解析得到的数据集加载到适配器中
			if (newfeedbacklist != null) {
				// The whole accumulated list is rebound each time, so the adapter always shows
				// every page loaded so far.
				feedbackadapter = new FeedBackAdapter(this, newfeedbacklist, feedbacklistview);
				feedbackadapter.refreshData(newfeedbacklist);
				feedbacklistview.setAdapter(feedbackadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				feedbacklist = FeedBackService
						.getJSONlistshops(jsonString_feedback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 将解析得到的数据集加载到适配器中
			if (feedbacklist != null) {
				feedbackadapter = new FeedBackAdapter(this, feedbacklist, feedbacklistview);
				feedbackadapter.refreshData(feedbacklist);
				feedbacklistview.setAdapter(feedbackadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			// Coming back to this screen, for example after adding feedback, discards extra pages
			// and reloads the first page.
			newfeedbacklist = null;
			x = 0;
			new Thread(runnable).start();
		}
		super.onResume();
	}
    
	public void initdata() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			// Unlike onResume, this keeps x and newfeedbacklist, so it fetches whichever page
			// GetJsongDate selects next.
			new Thread(runnable).start();
		}

	}

	private void moreinfos() {
		// A page with fewer than 10 entries ends paging, because the server had no more to give.
		if (feedbacklist != null && feedbacklist.size() >= 10) {
			if (newfeedbacklist == null) {
				newfeedbacklist = new ArrayList<FeedBackModel>();
				newfeedbacklist.addAll(feedbacklist);
				initdata();
			} else {
				// With x = 9 and 20 entries, 19 < 20 triggers a fetch; once x + 10 reaches the
				// list size, no request is made.
				if ((x + 10) < newfeedbacklist.size()) {
					initdata();
				}
			}
		}
	}

	private void onLoad() {
		feedbacklistview.stopRefresh();
		feedbacklistview.stopLoadMore();
		feedbacklistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The reset and reload run 2000 ms later on the main thread through mhandler.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newfeedbacklist = null;
				onLoad();
				x = 0;
				initdata();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!flag) {
					onLoad();
					moreinfos();
					if (newfeedbacklist != null) {
						// flag is left set only when moreinfos could have started a request, that
						// is when x + 10 does not exceed the list size; the handler clears it
						// again.
						if (x + 10 > newfeedbacklist.size()) {
							flag = false;
						} else {
							flag = true;
						}
					}
					if (feedbackadapter != null) {
						// This runs before any new page has arrived; the new rows appear when
						// getListData rebinds the adapter.
						feedbackadapter.notifyDataSetChanged();
					}
				}
			}
		}, 2000);
	}

}
