/*
 * Lists the cities under one province and hands the chosen city back to the screen that opened it.
 * The caller passes a code under "city" that tells which screen and field to fill, plus the
 * province id under "a" or "b". Each onResume starts a "get_area" fetch in the background, and the
 * handler turns the reply into the list. A tap writes the city name straight into a static
 * TextView of the calling screen, stores the id in one of the static fields here, and finishes.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.ProvinceAdapter;
import com.sollero.dldemo.dal.CityModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.CityService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表: 列出ProvinceListActivity所选省份的城市, 所选城市的id留在静态字段中供打开本页的界面读取
 */
public class CityListActivity extends Activity {
	private ListView citylistview;
	// 出差申请/修改: 出发城市id, 到达城市id
	public static int departureCityId;
	public static int destinationCityId;
	// 新增客户, 修改客户: 地区id
	public static int customerAreaId;
	public static int updateCustomerAreaId;
	// 费用申请, 修改费用申请: 地点id
	public static int expenseDepartureCityId;
	public static int updateExpenseDepartureCityId;
	ProvinceAdapter cityadapter;
	List<CityModel> citylist;
	String jsonString_city;
	/**
	 * Codes 0 and 1 are departure and destination for a new business trip, 2 and 3 the same when
	 * editing a trip, 4 a new customer, 5 a new expense, 6 an edited expense and 7 an edited
	 * customer.
	 */
	int city;// 表示从哪个页面点击进来
	int parentid;// 所选省份的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		citylistview = (ListView) findViewById(R.id.citylist);
		Intent intent = this.getIntent();
		city = intent.getExtras().getInt("city");
		// Codes 1 and 3, the destination pickers, read the province id from "b"; every other code
		// reads "a".
		if (city == 1 || city == 3) {
			parentid = intent.getExtras().getInt("b");
		} else {
			parentid = intent.getExtras().getInt("a");
		}
		citylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position,
					long arg3) {
				String name = citylist.get(position).getAreaName();
				int id = citylist.get(position).getId();
				// For example, code 3 sets the text of
				// UpdateBusinessTravelActivity.destinationcity, stores the id in destinationCityId
				// and raises ProvinceListActivity.provinceChangedFlag.
				if (city == 0) {
					BusinessTravelApplicationActivity.departurecity.setText(name);
					departureCityId = id;
				} else if (city == 1) {
					BusinessTravelApplicationActivity.destinationcity.setText(name);
					destinationCityId = id;
				} else if (city == 2) {
					UpdateBusinessTravelActivity.departurecity.setText(name);
					departureCityId = id;
					// Only codes 2, 3 and 6, the editing screens, set provinceChangedFlag to 1.
					ProvinceListActivity.provinceChangedFlag = 1;
				} else if (city == 3) {
					UpdateBusinessTravelActivity.destinationcity.setText(name);
					destinationCityId = id;
					ProvinceListActivity.provinceChangedFlag = 1;
				} else if (city == 4) {
					AddCustomerActivity.areaid.setText(name);
					customerAreaId = id;
				} else if (city == 5) {
					ExpenseApplicationActivity.departurecity.setText(name);
					expenseDepartureCityId = id;
				} else if (city == 6) {
					UpdateExpenseApplicationActivity.departurecity.setText(name);
					updateExpenseDepartureCityId = id;
					ProvinceListActivity.provinceChangedFlag = 1;
				} else if (city == 7) {
					UpdateCustomerActivity.areaid.setText(name);
					updateCustomerAreaId = id;
				}
				// Any other code stores nothing, but the screen still closes.
				CityListActivity.this.finish();
			}
		});
	}

	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_area");
		param.put("parentid", parentid);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply means the request threw, and the toast reports the network as
			// unavailable.
			if (jsonString_city != null) {
				getListData();
			} else {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_city = GetJsongDate();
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

	public void getListData() {
		try {
			// On a parse failure citylist keeps its previous value, which is null only if no
			// earlier load succeeded.
			citylist = CityService.getJSONlistshops(jsonString_city);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (citylist != null) {
			cityadapter = new ProvinceAdapter(this, citylist, citylistview);
			cityadapter.refreshData(citylist);
			citylistview.setAdapter(cityadapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to this screen reloads the list.
		new Thread(runnable).start();
		super.onResume();
	}
}
