/*
 * Shows a login form, fills it from the private "users" preferences and posts the entered
 * credentials to a web service on a background thread. runnable stores the raw reply in
 * jsonString_login and always sends a message to handler on the main thread. handler parses the
 * reply with getData, updates the saved credentials, and then either opens CameraActivity with the
 * user's id, token, role and permission flags or shows the server's msgbox text. loginClickable
 * blocks new button requests until that message is handled, and onResume refills the fields each
 * time the screen returns.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.http.Utils;
import com.sollero.dldemo.ui.RegisterActivity;
import com.example.diling_sollero.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText user_edit;
	private EditText password_edit;
	private Button login;
	/**
	 * Static, so these checkboxes and the preferences below refer to the views and editor of the
	 * most recently created LoginActivity.
	 */
	public static CheckBox rememberpassword;
	public static CheckBox checkauto;

	/**
	 * Set to false in onClick when a request thread starts and back to true in every branch of
	 * handleMessage, so login taps during a request are ignored.
	 */
	private boolean loginClickable = true;
	public static SharedPreferences sp;
	public static SharedPreferences.Editor ed;
	private TextView takebackpswview;
	private TextView tv_register;
	public static int exitRequested;
	String password;
	String android_id;

	private int msgStr;
	int logout;
	String msgbox;
	String newverson;
	private TextView registerview;
	String verson;
	String uniqueid;
	String jsonString_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		login = (Button) findViewById(R.id.loginbutton);
		takebackpswview = (TextView) findViewById(R.id.takebackpswview);
		registerview = (TextView) findViewById(R.id.registerview);
		user_edit = (EditText) findViewById(R.id.user_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		checkauto = (CheckBox) findViewById(R.id.checkauto);
		rememberpassword = (CheckBox) findViewById(R.id.updatepassword);

		tv_register = (TextView) findViewById(R.id.tv_register);
		takebackpswview.setVisibility(View.GONE);
		registerview.setVisibility(View.GONE);
		init();

	}

	private void init() {

		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		sp = this.getSharedPreferences("users", Context.MODE_PRIVATE);
		// One editor is reused for every write in this class, and each change is committed
		// synchronously right after it is made.
		ed = sp.edit();

		if (sp.getBoolean("ISCHECK", false)) {
			// 设置默认是记录密码状态
			rememberpassword.setChecked(true);
		}
		checkauto.setChecked(sp.getBoolean("AUTO_ISCHECK", false));
		checkauto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ed.putBoolean("AUTO_ISCHECK", checkauto.isChecked());
				ed.commit();
			}
		});
		// 判断自动登陆多选框状态
		if (sp.getBoolean("AUTO_ISCHECK", false)) {
			// 设置默认是自动登录状态
			startProgressDialog("正在加载中...");
			checkauto.setChecked(true);
			// 等onResume填入保存的用户名和密码后再登录
			handler.post(new Runnable() {
				public void run() {
					new Thread(runnable).start();
				}
			});

		}
		rememberpassword.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ed.putBoolean("ISCHECK", rememberpassword.isChecked());
				ed.commit();

			}
		});

		// Any change to the user name clears the password and unticks remember-password, including
		// the setText in onResume, so a password never stays paired with a different name.
		user_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				password_edit.setText("");
				rememberpassword.setChecked(false);

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {

			}
		});
		tv_register.setOnClickListener(this);
		login.setOnClickListener(this);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread. The "value" extra is always "ok", so the outcome depends only
		// on jsonString_login and, after parsing, on msgStr.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_login != null) {
				getData(jsonString_login);

				if (!rememberpassword.isChecked()) {
					// oa_pass is written for every reply that arrived, including failed logins,
					// while PASSWORD below is written only on success.
					ed.putString("oa_pass", "");
					ed.commit();
				} else {
					ed.putString("oa_pass", password_edit.getText().toString());
					ed.commit();
				}
				// For example, a reply with "msg":1 saves the name, id and token and opens
				// CameraActivity, while "msg":0 only shows msgbox as a toast.
				if (msgStr ==1 ) {
					ed.putString("oa_name", user_edit.getText().toString());// 存储登录用户名
					// The password is kept when either box is ticked, so onResume can refill it
					// for an automatic login.
					ed.putString("PASSWORD", rememberpassword.isChecked() || checkauto.isChecked()
							? password_edit.getText().toString() : "");// 记住密码或自动登录时存储密码
					ed.putInt("USERID", userid);
					ed.putString("USERTOKEN", usertoken);
					ed.commit();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("u_name", user_edit.getText().toString());
					bundle.putInt("userid", userid);
					Log.i("userid", String.valueOf(userid));
					bundle.putString("usertoken", usertoken);

					bundle.putInt("roleid", roleid);
					Log.i("roleid", String.valueOf(roleid));

					bundle.putString("expensesflag", expensesflag);
					bundle.putString("outflag", outflag);
					bundle.putString("businessflag", businessflag);
					bundle.putString("leaveflag", leaveflag);
					bundle.putString("workflag", workflag);
					bundle.putString("examineflag", examineflag);
					bundle.putString("mrepairflag", mrepairflag);
					bundle.putString("purchaseflag", purchaseflag);
					bundle.putString("finishflag", finishflag);
					intent.putExtras(bundle);
					intent.setClass(LoginActivity.this, CameraActivity.class);
					loginClickable = true;
					startActivity(intent);
				} else {
					loginClickable = true;
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				}
			} else {
				loginClickable = true;
				Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};
	/**
	 * Shared by the login button and the automatic login in init. Exceptions are only logged and
	 * the message is still sent, so handleMessage always runs, resets loginClickable and closes
	 * the dialog.
	 */
	Runnable runnable = new Runnable() {
		public void run() {

			try {
				jsonString_login = GetUserData();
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
	 * Builds the user_login request from the current field values, with the device id as "phoneno"
	 * and the password passed through Utils.getMD5Str. Returns the raw text from
	 * HttpUtil.JsonPost.
	 */
	public String GetUserData() throws JSONException {
		JSONObject param = new JSONObject();

		String reponse = null;
		param.put("phoneno", android_id);
		param.put("action", "user_login");

		param.put("username", user_edit.getText().toString());
		param.put("password", Utils.getMD5Str(password_edit.getText()
				.toString()));
		reponse = HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
		return reponse;
	}

	/**
	 * getString and getInt throw when a key is missing or has the wrong type, and the exception is
	 * only logged. A reply holding just "msgbox" and "msg" therefore sets those two and leaves
	 * userid, token, role and flags as they were.
	 */
	public void getData(String json) {
		try {
			JSONObject param = new JSONObject(json);
			msgbox = param.getString("msgbox");
			msgStr =( param.getInt("msg"));
			userid = param.getInt("userid");
			username = param.getString("nick_name");
			roleid = param.getInt("roleid");
			usertoken = param.getString("usertoken");

			expensesflag = (param.getString("work_expenses_audit"));
			outflag = (param.getString("work_attendance_wc_audit"));
			businessflag = (param.getString("work_attendance_cc_audit"));
			leaveflag = (param.getString("work_attendance_qj_audit"));
			workflag = (param.getString("work_attendance_jb_audit"));
			examineflag = (param.getString("service_examine"));
			mrepairflag = (param.getString("service_repair"));
			purchaseflag = (param.getString("service_purchase"));
			finishflag = (param.getString("service_finish"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 对返回键进行监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process through System.exit(0); other keys go to the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 实现按下一次退出系统
			exit();
			exitRequested = 1;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private void exit() {
		System.exit(0);
	}

	@Override
	protected void onResume() {
		// Without a network only a warning is shown, and the saved name and password are still
		// filled in.
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
		}

		user_edit.setText(sp.getString("oa_name", ""));
		// Must follow the setText on the user name, because that call triggers the watcher that
		// clears the password.
		password_edit.setText(sp.getString("PASSWORD", ""));
		// 填入保存的用户名时不算改了用户名, 记住密码的状态保持
		rememberpassword.setChecked(sp.getBoolean("ISCHECK", false));

		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginbutton:
			// Without a network no thread starts and the flag stays true.
			if (loginClickable) {
				boolean networkState = NetworkDetector.detect(this);
				if (networkState == false) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					startProgressDialog("正在加载中...");
					loginClickable = false;
					new Thread(runnable).start();
				}

			}
			break;
		case R.id.tv_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);

			break;

		}
	}

}
