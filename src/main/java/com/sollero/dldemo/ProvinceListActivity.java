/*
 * Lets the user pick a province from the areas the remote service returns, and hands the choice
 * back to the calling screen through static fields. Each onResume starts a background fetch whose
 * raw JSON lands in jsonString_city. handler then parses it on the main thread in getListData and
 * binds ProvinceAdapter. A row click uses the province extra to pick which screen's static text
 * view and id field to fill, then closes this activity.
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

public class ProvinceListActivity extends Activity{
	private ListView citylistview;
	/**
	 * Static results read by other activities; each holds the id of the last province picked for
	 * its caller and outlives this activity.
	 */
	public static int departureProvinceId;
	public static int destinationProvinceId;
	/**
	 * Set to 1 only by picks for the update screens (codes 2, 3 and 6) and never reset here.
	 */
	public static int provinceChangedFlag;
	public static int customerProvinceId;
	public static int expenseDepartureProvinceId;
	public static int updateExpenseDepartureProvinceId;
	public static int updateCustomerProvinceId;
	ProvinceAdapter cityadapter;
	List<CityModel> citylist;
	String jsonString_city;
	/**
	 * Caller code from the intent; Bundle.getInt yields 0 when the key is absent, which selects
	 * the business travel departure field.
	 */
	int province;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		citylistview = (ListView) findViewById(R.id.citylist);
		Intent intent = this.getIntent();
		province = intent.getExtras().getInt("province");
		citylistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position,
					long arg3) {
				// Codes 0 and 2 to 7 each map to one target field; any other value, including 1,
				// fills the business travel destination field.
				if(province == 0){
					BusinessTravelApplicationActivity.departureprovince.setText(citylist.get(position).getAreaName());
				    departureProvinceId = citylist.get(position).getId();
				}else if(province == 2){
					UpdateBusinessTravelActivity.departureprovince.setText(citylist.get(position).getAreaName());
				    departureProvinceId = citylist.get(position).getId();
				    provinceChangedFlag = 1; // 省份已更改的标志
				}else if(province == 3){
					UpdateBusinessTravelActivity.destinationprovince.setText(citylist.get(position).getAreaName());
				    destinationProvinceId = citylist.get(position).getId();
				    provinceChangedFlag = 1;
				}else if(province == 4){
					AddCustomerActivity.province.setText(citylist.get(position).getAreaName());
					customerProvinceId = citylist.get(position).getId();
				}else if(province == 5){
					ExpenseApplicationActivity.departureprovinces.setText(citylist.get(position).getAreaName());
					expenseDepartureProvinceId = citylist.get(position).getId();
				}else if(province == 6){
					UpdateExpenseApplicationActivity.departureprovinces.setText(citylist.get(position).getAreaName());
					updateExpenseDepartureProvinceId = citylist.get(position).getId();
					provinceChangedFlag = 1;
				}else if(province == 7){
					UpdateCustomerActivity.province.setText(citylist.get(position).getAreaName());
					updateCustomerProvinceId = citylist.get(position).getId();
				}else{
					BusinessTravelApplicationActivity.destinationprovince.setText(citylist.get(position).getAreaName());
				    destinationProvinceId = citylist.get(position).getId();
				}
				ProvinceListActivity.this.finish();
			}	
				
		});
		
	}

	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_area");
		param.put("parentid", 0);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// UI界面的更新等相关操作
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
			// The network call runs off the main thread; a failure leaves jsonString_city at its
			// previous value, which is null on the first load.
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
	
	/**
	 * If parsing throws, citylist keeps what it held before, so a failed reparse still shows the
	 * earlier list.
	 */
	public  void getListData(){
		try {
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
			// Refetches on every resume, so returning to this screen reloads the list from the
			// service.
			new Thread(runnable).start();
		super.onResume();
	}

}
