/*
 * Shared base for the customer screens. onCreate reads userid, usertoken and the customer id from
 * the extras. Subclasses call load, which checks the network and fetches "get_customer_details" on
 * a worker thread. The handler parses the reply on the main thread and passes the first customer
 * to the subclass's show, and it always dismisses the progress dialog, whether or not a subclass
 * showed one.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sollero.dldemo.dal.CustomerModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户资料、位置与标注界面的基类: 读取一个客户的资料(get_customer_details)后交给show显示
 */
public abstract class CustomerDetailActivity extends BaseActivity {
	/**
	 * Comes from the "id" extra and is sent with every details request, and with the save request
	 * in MapLabelingActivity.
	 */
	int id;// 客户id
	String jsonString_customer;
	List<CustomerModel> customerlist;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply, from a request that threw, skips parsing without a message; only the
			// dialog is dismissed.
			if (jsonString_customer != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_customer = GetJsongDate();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = getIntent().getExtras().getInt("userid");
		usertoken = getIntent().getExtras().getString("usertoken");
		id = getIntent().getExtras().getInt("id");
	}

	// 在后台线程读取客户资料
	void load() {
		// Without a network no thread starts, so the handler does not run for this call.
		if (NetworkDetector.detect(this)) {
			new Thread(runnable).start();
		} else {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_customer_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	public void getListData() {
		try {
			customerlist = CustomerService.getJSONlistshops2(jsonString_customer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first entry of the parsed list is shown.
		if (customerlist != null && customerlist.size() > 0) {
			show(customerlist.get(0));
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
	}

	// 显示客户资料
	abstract void show(CustomerModel customer);

	/**
	 * 标注的经纬度, 未标注时给出提示
	 */
	static String locationText(CustomerModel customer) {
		// An empty latitude alone marks the customer as not yet labelled. For example, lat "31.2"
		// and lng "121.5" give "纬度 31.2, 经度 121.5".
		if (customer.getLat().equals("")) {
			return "尚未标注位置";
		}
		return "纬度 " + customer.getLat() + ", 经度 " + customer.getLng();
	}
}
