/*
 * Loads one expense application by the id from the launching intent, shows its title, area,
 * budget, category and remarks, and submits an edited version. Category, province and city are
 * picked on other screens, and the chosen ids are read from static fields on ProvinceListActivity,
 * CityListActivity and ExpenseStyleActivity. onCreate zeroes those ids so a choice from an earlier
 * visit is not reused. onResume fetches the detail on a worker thread only until it has loaded and
 * while no province change is flagged, so returning from a picker keeps the chosen values. Submit
 * validates every field, then posts edit_expenses, falling back to the loaded area and category
 * ids where nothing new was picked, and closes the screen when the reply's msg is 1.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.ExpenseDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ExpenseDetailService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExpenseApplicationActivity extends BaseActivity {
	/**
	 * These three views are static, so they can be reached without an instance of this activity;
	 * only expensestyle is cleared in onDestroy.
	 */
	static TextView expensestyle;
	static TextView departureprovinces;
	static TextView departurecity;
	private Button submit;
	EditText title;// 项目名称
	EditText budget;// 预算
	EditText remarks;// 备注
	private ImageButton back;
	String jsonString_updateexpense;
	String jsonString_expense;
	private int msgStr;
	String msgbox;
	int id;
	List<ExpenseDetailModel> expenselist;
	boolean loaded;// 详情已加载, 返回本页时不再覆盖所填内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateexpenseapplication);
		startProgressDialog("正在加载中...");
		expensestyle = (TextView) findViewById(R.id.expensestyle);
		departureprovinces = (TextView) findViewById(R.id.departureprovinces);
		departurecity = (TextView) findViewById(R.id.departurecity);
		submit = (Button) findViewById(R.id.submit);
		title = (EditText) findViewById(R.id.title);
		budget = (EditText) findViewById(R.id.budget);
		remarks = (EditText) findViewById(R.id.remarks);
		back = (ImageButton) findViewById(R.id.back);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		// The chained assignments set all four static fields to 0, which GetJsongUpdateDate and
		// the city click handler read as no selection made during this visit.
		ProvinceListActivity.updateExpenseDepartureProvinceId = ProvinceListActivity.provinceChangedFlag = 0;
		CityListActivity.updateExpenseDepartureCityId = ExpenseStyleActivity.selectedUpdateExpenseStyleId = 0;

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		expensestyle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(UpdateExpenseApplicationActivity.this,
						ExpenseStyleActivity.class);
				startActivity(intent);
			}
		});
		departureprovinces.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker is opened with startActivity, so no result comes back; the chosen
				// province id is read later from
				// ProvinceListActivity.updateExpenseDepartureProvinceId.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("province", 6);
				intent.putExtras(bundle);
				intent.setClass(UpdateExpenseApplicationActivity.this,
						ProvinceListActivity.class);
				startActivity(intent);
			}
		});
		departurecity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The city list receives the chosen province id under the extra a. While that id
				// is still 0, as it is right after load because loading does not set it, the
				// screen is not opened and a toast asks for a province first.
				bundle.putInt("a", ProvinceListActivity.updateExpenseDepartureProvinceId);
				bundle.putInt("city", 6);
				intent.putExtras(bundle);
				intent.setClass(UpdateExpenseApplicationActivity.this,
						CityListActivity.class);
				if (ProvinceListActivity.updateExpenseDepartureProvinceId == 0) {
					Toast.makeText(getApplicationContext(), "请先选择省份",
							Toast.LENGTH_SHORT).show();
				} else {
					startActivity(intent);
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in this order and only the first empty field is reported; the
				// request starts only when all five are filled and the network is available.
				if (title.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写项目名称",
							Toast.LENGTH_SHORT).show();
				} else if (departurecity.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择地点",
							Toast.LENGTH_SHORT).show();
				}

				else if (budget.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写预算",
							Toast.LENGTH_SHORT).show();
				} else if (expensestyle.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择申请类型",
							Toast.LENGTH_SHORT).show();
				}

				else if (remarks.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写备注",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean networkState = NetworkDetector
							.detect(UpdateExpenseApplicationActivity.this);
					if (!networkState) {
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					} else {
						new Thread(updateRunnable).start();
						startProgressDialog("正在加载中...");

					}
				}

			}
		});
	}

	@Override
	protected void onResume() {
		boolean networkState = NetworkDetector
				.detect(UpdateExpenseApplicationActivity.this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else if(!loaded && ProvinceListActivity.provinceChangedFlag == 0) {
			new Thread(runnable).start();
		}

		super.onResume();
	}

	// 页面关闭后, 类别选择页不再写入本页的控件
	@Override
	protected void onDestroy() {
		expensestyle = null;
		super.onDestroy();
	}
	// 根据id获取费用申请详情
	public String GetJsongDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "get_expenses_details");
		jsonObject.put("userid", userid);
		jsonObject.put("usertoken", usertoken);
		jsonObject.put("id", id);
		return HttpUtil.JsonPost(
				"https://service.example/tools/mobile_service.ashx", jsonObject);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// On failure jsonString_expense keeps its previous value and the handler is still
			// signalled, so the progress dialog always closes.
			try {
				jsonString_expense = GetJsongDate();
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通过msg传递过来
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_expense != null) {
				getListData();
			}
			stopProgressDialog();
		}

	};

	// 解析费用申请详情并填充页面
	public void getListData() {
		try {
			expenselist = ExpenseDetailService
					.getJSONlistshops(jsonString_expense);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (expenselist != null) {
			title.setText(expenselist.get(0).getTitle());
			departurecity.setText(expenselist.get(0).getArea_name());// 初始化地址
			budget.setText(String.valueOf(expenselist.get(0).getBudget()));// 初始化预算
			expensestyle.setText(expenselist.get(0).getCategory());
			remarks.setText(expenselist.get(0).getRemarks());
			departureprovinces.setText(expenselist.get(0).getArea_parent_name());//地址父级
			loaded = true;
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Any exception from GetJsongUpdateDate, including a budget that is not an
				// integer, leaves the previous reply in jsonString_updateexpense, and
				// updateHandler still runs.
				jsonString_updateexpense = GetJsongUpdateDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			updateHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通过msg传递过来
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_updateexpense != null) {
				getData(jsonString_updateexpense);
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), msgbox,
						Toast.LENGTH_SHORT).show();
			}

			stopProgressDialog();
		}

	};

	// 修改费用申请
	public String GetJsongUpdateDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "edit_expenses");
		jsonObject.put("userid", userid);
		jsonObject.put("usertoken", usertoken);
		jsonObject.put("title", title.getText());
		if(CityListActivity.updateExpenseDepartureCityId == 0){
			jsonObject.put("toarea", expenselist.get(0).getArea_id());
		} else {
			jsonObject.put("toarea", CityListActivity.updateExpenseDepartureCityId);
		}
		
		if (ExpenseStyleActivity.selectedUpdateExpenseStyleId == 0) {
			jsonObject.put("categoryid", expenselist.get(0).getCategory_id());
		} else {
			jsonObject.put("categoryid",
					ExpenseStyleActivity.selectedUpdateExpenseStyleId);
		}
		jsonObject.put("remarks", remarks.getText().toString());
		// The budget is sent as an int, so text such as 12.5 throws NumberFormatException, which
		// is caught in updateRunnable.
		jsonObject.put("budget",
				Integer.parseInt(budget.getText().toString()));
		jsonObject.put("id", id);

		return HttpUtil.JsonPost(
				"https://service.example/tools/mobile_service.ashx", jsonObject);
	}

	/**
	 * Fills msgStr and msgbox for updateHandler; if the reply is not JSON or lacks either key, the
	 * previous values stay.
	 */
	public void getData(String jsonString_updateexpense) {
		try {
			JSONObject jsonobject = new JSONObject(jsonString_updateexpense);
			msgStr = jsonobject.getInt("msg");
			msgbox = jsonobject.getString("msgbox");
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
