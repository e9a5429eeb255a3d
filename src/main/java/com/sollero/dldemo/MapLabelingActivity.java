/*
 * Lets the user view and set a customer's latitude and longitude. onCreate shows a dialog when
 * online and calls the base load; the base handler then fills the fields through show, filling the
 * two inputs with the stored values. Submit requires both fields, then posts an "edit_customer"
 * request on a worker thread. handlerPost shows the reply's msgbox and finishes when msg is 1.
 * Loading and saving use separate handlers and reply fields, so neither handler reads the other's
 * reply.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.CustomerModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户标注: 没有地图, 显示客户所在的地区、地址与已标注的经纬度, 填写经纬度后保存
 */
public class MapLabelingActivity extends CustomerDetailActivity {
	ImageButton back;
	Button submit;
	TextView crsname, address, location;
	EditText lat, lng;
	String jsonString_label;
	/**
	 * Result code from the save reply; the value 1 closes the screen.
	 */
	private int msgStr;
	String msgbox;

	@SuppressLint("HandlerLeak")
	Handler handlerPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null means PostJsonDate threw, which is reported as a failed submission.
			if (jsonString_label != null) {
				getData(jsonString_label);
				Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				if (msgStr == 1) {
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};

	Runnable runnablePost = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_label = PostJsonDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handlerPost.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplabeling);
		back = (ImageButton) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		crsname = (TextView) findViewById(R.id.crsname);
		address = (TextView) findViewById(R.id.address);
		location = (TextView) findViewById(R.id.location);
		lat = (EditText) findViewById(R.id.lat);
		lng = (EditText) findViewById(R.id.lng);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so values made only of spaces count as empty.
				if (lat.getText().toString().trim().equals("")
						|| lng.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写经纬度", Toast.LENGTH_SHORT).show();
				} else if (NetworkDetector.detect(MapLabelingActivity.this)) {
					startProgressDialog("正在提交...");
					new Thread(runnablePost).start();
				} else {
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The dialog is shown only when online, the same condition under which load starts the
		// fetch; offline, load shows its own toast and no dialog is opened.
		if (NetworkDetector.detect(this)) {
			startProgressDialog("正在加载中...");
		}
		load();
	}

	@Override
	void show(CustomerModel customer) {
		crsname.setText(customer.getTitle());
		address.setText(customer.getArea_parent() + " " + customer.getArea_name() + " " + customer.getAddress());
		location.setText(locationText(customer));
		// Fills the inputs with the stored coordinates, which are empty when the customer is not
		// yet labelled.
		lat.setText(customer.getLat());
		lng.setText(customer.getLng());
	}

	/**
	 * 只改客户的经纬度
	 */
	public String PostJsonDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_customer");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		// The trimmed text is sent as strings, without being parsed as numbers.
		param.put("lat", lat.getText().toString().trim());
		param.put("lng", lng.getText().toString().trim());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * If parsing fails, msgStr and msgbox keep their earlier values.
	 */
	public void getData(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			msgStr = jo.getInt("msg");
			msgbox = jo.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
