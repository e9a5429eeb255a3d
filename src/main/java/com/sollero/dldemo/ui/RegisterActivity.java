/*
 * Collects a new user's name, password twice and car plate, checks them locally, then posts a JSON
 * registration request and closes the screen once the server reports success. onCreate inflates
 * the layout, findViewById binds the widgets, and initView then wires the back, submit and scroll
 * listeners. Submit runs userregister, which validates the input and only then calls
 * methodRegister. The device's ANDROID_ID, read in initView, is sent as the phone number.
 */
package com.sollero.dldemo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollero.dldemo.Constants;
import com.sollero.dldemo.http.Utils;
import com.sollero.dldemo.utils.HttpUtils;
import com.example.diling_sollero.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	String android_id;
	// 标题栏
	private ImageButton ibtn_back;
	// 标题
	private TextView tv_title;
	// 按钮
	private Button btn_submit;
	// 用户名和密码输入框
	private EditText et_user, et_password, et_repassword, et_car_card;
	private String carcard = "";
	// 输入内容
	private String username, repassword, userpass;
	ScrollView scrollView;

	@SuppressLint("WorldReadableFiles")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must run before initView, which calls methods on the fields bound here; the other order
		// would dereference nulls.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageButton) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		et_car_card = (EditText) findViewById(R.id.et_car_card);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
	}

	@Override
	protected void initView() {
		// Read once and kept in android_id; methodRegister sends it under the phoneno key.
		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);		
		// 标题栏设置
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回登录界面
				RegisterActivity.this.finish();
			}// onClick(View v)
		});
		// 用户注册
		tv_title.setText("用户注册");
		// 注册提交数据
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 注册信息提交
				userregister();
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging the scroll view hides the soft keyboard; returning false leaves the
				// touch unconsumed, so scrolling still happens.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}

		});
	}

	private void userregister() {
		// Values are trimmed before checking, so input of only spaces counts as empty. Checks run
		// in order and show only the first failing message; for example, password "abc" with a
		// matching confirmation stops at the six-character check before the car plate is looked
		// at.
		username = et_user.getText().toString().trim();
		repassword = et_repassword.getText().toString().trim();
		carcard = et_car_card.getText().toString().trim();
		userpass = et_password.getText().toString().trim();
		// 对数据合法性进行判断
		if (username.equals("")) {
			DisplayToast("用户名不能为空!");
		} else if (userpass.equals("")) {
			DisplayToast("密码不能为空!");
		} else if (repassword.equals("")) {
			DisplayToast("密码不能为空!");
		} else if (!repassword.equals(userpass)) {// 密码和确认密码是不是一致
			DisplayToast("密码和确认密码不一致!");
		} else if (userpass.length() < 6) {// 判断密码的安全性
			DisplayToast("密码不能小于六位数!");
		}  else if (carcard.equals("")) {
			DisplayToast("车牌号不能为空!");
		} else {
			// Only reached when every check passes, so a request is never sent with an empty field
			// or mismatched passwords.
			this.methodRegister();
		}// 判断而是注册是否输入数据 end
	}// 注册函数 End

	public void methodRegister() {
		// The dialog stays up until onFinish below runs after either success or failure.
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// Values are read again from the widgets untrimmed, so text is sent with any
			// surrounding spaces that validation ignored.
			jsonObject.put("username", et_user.getText().toString());
			jsonObject.put("action", "user_register");
			jsonObject.put("phoneno", android_id);
			jsonObject.put("carno", et_car_card.getText().toString());
			// Both passwords go out as Utils.getMD5Str hashes rather than the typed text.
			jsonObject.put("repassword", Utils.getMD5Str(et_repassword.getText().toString()));
			jsonObject.put("password", Utils.getMD5Str(et_password.getText().toString()));
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString(), "UTF-8");
			HttpUtils.post(this, urlString,
					stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {

								// The server's numeric msg is the result code and msgbox the text
								// shown; any code above zero counts as success and finishes back
								// to the previous screen.
								int code = jsonObject.getInt("msg");
								String msg = jsonObject.getString("msgbox");
								if (code > 0) {
									DisplayToast(msg);
									finish();
								} else {
									DisplayToast("注册失败!");
								}
							} catch (JSONException e) {

							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(Throwable e) {
							// Network or HTTP failure shows the throwable's own text as the toast.
							DisplayToast(e.toString());
						}

						@Override
						public void onFinish() {
							stopProgressDialog();
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

}// class End
