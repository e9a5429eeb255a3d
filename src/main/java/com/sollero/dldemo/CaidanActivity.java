/*
 * Picks spare parts from two linked lists: categories on the left and the parts of the selected
 * category on the right. On create, the categories load in the background and reply with message
 * 0. When they arrive, the first category is selected and its parts load with message 1; tapping
 * another category repeats the parts load. Both requests are built by post as "get_goods_list" and
 * answered through one handler keyed on msg.what. The static checkLists outlives this screen, and
 * its size is shown in dinner when the screen opens.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.CaidanAdapter;
import com.sollero.dldemo.adapter.CaidanSortAdapter;
import com.sollero.dldemo.dal.Caidan;
import com.sollero.dldemo.dal.CaidanSort;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.CaidanService;
import com.sollero.dldemo.service.CaidanSortService;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择备件: 左侧分类, 右侧该分类的备件; 勾选的备件(连同在清单中填的数量)保存在静态的 checkLists 中,
 * 返回维修申请/编辑界面后由它们读取
 */
public class CaidanActivity extends BaseActivity {
	// 已选的备件
	public static List<Caidan> checkLists = new ArrayList<Caidan>();
	// 当前分类的备件
	public List<Caidan> caidanlist = new ArrayList<Caidan>();
	// 备件列表所在的区域
	public LinearLayout layout;
	// 已选数量
	public TextView dinner;
	/**
	 * Taken from checkLists.size() at creation and displayed in dinner.
	 */
	public int count;

	ImageButton back;
	Button toDingdan;
	ListView listView_caidansort;
	ListView listView_caidan;
	List<CaidanSort> caidansortlist;
	CaidanSortAdapter caidansortadapter;
	CaidanAdapter caidanadapter;
	/**
	 * Category whose parts runnableCaidan fetches; it must be set before each parts thread starts.
	 */
	int category_id;
	String jsonString_sort;
	String jsonString_caidan;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what 0 is the category reply and 1 the parts reply; a null reply for either one
			// falls through to the failure toast.
			if (msg.what == 0 && jsonString_sort != null) {
				getSortData();
			} else if (msg.what == 1 && jsonString_caidan != null) {
				getCaidanData();
			} else {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}
			// Dismisses the dialog after either load. When getSortData chains the first parts
			// load, that load runs without a dialog, because getSortData opens none and this line
			// closes the one from onCreate.
			stopProgressDialog();
		}
	};

	Runnable runnableSort = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_sort = post(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	};

	Runnable runnableCaidan = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_caidan = post(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_caidan);
		userid = getIntent().getExtras().getInt("userid");
		usertoken = getIntent().getExtras().getString("usertoken");
		back = (ImageButton) findViewById(R.id.back);
		toDingdan = (Button) findViewById(R.id.toDingdan);
		listView_caidansort = (ListView) findViewById(R.id.list_kouwei);
		listView_caidan = (ListView) findViewById(R.id.list_caidan);
		layout = (LinearLayout) findViewById(R.id.layout);
		dinner = (TextView) findViewById(R.id.dinner);
		count = checkLists.size();
		dinner.setText(String.valueOf(count));

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		back.setOnClickListener(close);
		// The back button and the order button both just close the screen; the chosen parts stay
		// in checkLists for the screen that reads them.
		toDingdan.setOnClickListener(close);

		listView_caidansort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				caidansortadapter.setSelectedPosition(position);
				caidansortadapter.notifyDataSetChanged();
				// Set before the thread starts because post reads category_id on the worker
				// thread.
				category_id = caidansortlist.get(position).getId();
				startProgressDialog("正在加载中...");
				new Thread(runnableCaidan).start();
			}
		});

		startProgressDialog("正在加载中...");
		new Thread(runnableSort).start();
	}

	/**
	 * get_goods_list: type "category" 取分类, 否则取 category_id 分类下的备件
	 */
	String post(boolean sort) throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_goods_list");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		if (sort) {
			param.put("type", "category");
		} else {
			param.put("category_id", category_id);
			// A parts request sends an empty keyword and zero for both startid and getcount.
			param.put("kewords", "");
			param.put("startid", 0);
			param.put("getcount", 0);
		}
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	void getSortData() {
		try {
			// A parse failure shows a "no data" toast and leaves the category list without an
			// adapter.
			caidansortlist = CaidanSortService.getJSONlistCaidanSort(jsonString_sort);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			return;
		}
		caidansortadapter = new CaidanSortAdapter(this, caidansortlist, listView_caidansort);
		listView_caidansort.setAdapter(caidansortadapter);
		// With no categories, no parts load is started and the right-hand list is left as it was.
		if (!caidansortlist.isEmpty()) {
			caidansortadapter.setSelectedPosition(0);
			category_id = caidansortlist.get(0).getId();
			new Thread(runnableCaidan).start();
		}
	}

	void getCaidanData() {
		try {
			caidanlist = CaidanService.getJSONlistcaidan(jsonString_caidan);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			return;
		}
		caidanadapter = new CaidanAdapter(this, caidanlist, listView_caidan);
		// The adapter is refreshed with the same list it was built with.
		caidanadapter.refreshData(caidanlist);
		listView_caidan.setAdapter(caidanadapter);
	}
}
