/*
 * Edits one contact of a customer. On open it loads the customer details, picks out the contact
 * whose id is linkmanid and fills the form; on submit it posts the edited fields back. Each
 * network call has its own runnable and handler pair: a background thread stores the raw response
 * in a field (jsonString_linkman or jsonString_update), then signals a handler created on the UI
 * thread, which parses that field and updates the views. id is the customer id and linkmanid the
 * contact id; both come from the launching intent along with the inherited userid and usertoken.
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
import android.widget.RadioButton;
import android.widget.Toast;

import com.sollero.dldemo.dal.LinkmanModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改联系人
 */
public class UpdateLinkManActivity extends BaseActivity {
	ImageButton back;
	Button submit;
	EditText true_name, email, address, department, mobile, qq, telphone;
	RadioButton male, female;
	int id;// 客户id
	int linkmanid;// 联系人id
	String jsonString_linkman, jsonString_update;
	List<LinkmanModel> linkmanlist;
	/**
	 * Result flag read from the msg key of the update response by getData. The value 1 closes the
	 * screen after the toast.
	 */
	private int msgStr;
	/**
	 * Server text from the msgbox key, shown as a toast after each submit that gets a response.
	 */
	String msgbox;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_linkman != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_linkman = GetJsongDate();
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
	 * Handles the end of a submit. When there is a response, getData parses it first, so msgbox
	 * and msgStr are current before the toast and the finish check. When there is no response
	 * because the post threw, a failure toast is shown and the form stays open.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (jsonString_update != null) {
				getData(jsonString_update);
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
				jsonString_update = PostJsonDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always signals, so the progress dialog opened by the submit click is closed whether
			// or not the post succeeded.
			handlerPost.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_linkman);
		back = (ImageButton) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		true_name = (EditText) findViewById(R.id.true_name);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		department = (EditText) findViewById(R.id.department);
		mobile = (EditText) findViewById(R.id.mobile);
		qq = (EditText) findViewById(R.id.qq);
		telphone = (EditText) findViewById(R.id.telphone);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		linkmanid = intent.getExtras().getInt("linkmanid");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: name, then the telphone field, then network. Only when
				// all three pass is the progress dialog shown and the post started; any failed
				// check leaves the form untouched.
				if (true_name.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写联系人姓名", Toast.LENGTH_SHORT).show();
				} else if (telphone.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
				} else if (NetworkDetector.detect(UpdateLinkManActivity.this)) {
					startProgressDialog("正在提交...");
					new Thread(runnablePost).start();
				} else {
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (NetworkDetector.detect(this)) {
			startProgressDialog("正在加载中...");
			new Thread(runnable).start();
		} else {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 联系人随客户详情一起返回
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_customer_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Asks CustomerService for the contact matching linkmanid in the details response and fills
	 * the form from the first element. A null or empty list, including one left null by a parse
	 * exception, ends in the no-data toast. The female button is checked only when the sex equals
	 * the same literal PostJsonDate sends for female; any other value checks male.
	 */
	public void getListData() {
		try {
			linkmanlist = CustomerService.getJSONlistshops4(jsonString_linkman, linkmanid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (linkmanlist != null && linkmanlist.size() > 0) {
			LinkmanModel linkman = linkmanlist.get(0);
			true_name.setText(linkman.getTrue_name());
			email.setText(linkman.getEmail());
			address.setText(linkman.getAddress());
			department.setText(linkman.getDepartment());
			mobile.setText(linkman.getMobile());
			qq.setText(linkman.getQq());
			telphone.setText(linkman.getTelphone());
			if (linkman.getSex().equals("女")) {
				female.setChecked(true);
			} else {
				male.setChecked(true);
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads every field straight from the views, so it sends whatever the form shows at submit
	 * time. The sex is derived from the female radio button alone. The request id carries the
	 * contact and customerid carries the customer.
	 */
	public String PostJsonDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_linkman");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", linkmanid);
		param.put("customerid", id);
		param.put("truename", true_name.getText().toString());
		param.put("email", email.getText().toString());
		param.put("sex", female.isChecked() ? "女" : "男");
		param.put("telphone", telphone.getText().toString());
		param.put("qq", qq.getText().toString());
		param.put("address", address.getText().toString());
		param.put("department", department.getText().toString());
		param.put("mobile", mobile.getText().toString());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * If the response is not JSON or lacks either key, the exception is only printed, so msgStr
	 * and msgbox keep their previous values.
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
