/*
 * Lets a signed-in user send edited profile fields (sex, nickname, address, mobile and car plate)
 * to the server as a JSON edit_user_info request. onCreate reads the stored user id and token from
 * sp before binding widgets, and initView clears every input, so the form always opens empty. The
 * activity is its own click listener: back finishes, and submit checks that no field is empty
 * before calling submitUserInfo. submitUserInfo copies the fields, posts them with the id and
 * token, and closes the screen on a positive result code.
 */
package com.sollero.dldemo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollero.dldemo.Constants;
import com.sollero.dldemo.utils.HttpUtils;
import com.example.diling_sollero.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends BaseActivity implements View.OnClickListener {
	// 标题
	private TextView title_name;
	// 输入框
	private EditText et_name, et_address, et_mobile, et_carno, et_sex;
	// 提交按钮
	private Button btn_submit;
	// 返回按钮
	private ImageButton ibtn_back;
	public static int age = 0;
	String sex = "";
	String nickname = "";
	String address = "";
	String mobile = "";
	String carno = "";

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		// USERID defaults to 0 and USERTOKEN to an empty string when nothing is stored; both are
		// sent unchanged with the request.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USERTOKEN", "");
		this.findViewById();
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		// 标题栏
		ibtn_back = (ImageButton) findViewById(R.id.back);
		title_name = (TextView) findViewById(R.id.tv_title);
		// 输入框
		et_name = (EditText) this.findViewById(R.id.et_name);
		et_address = (EditText) this.findViewById(R.id.et_address);
		et_mobile = (EditText) this.findViewById(R.id.et_mobile);
		et_carno = (EditText) this.findViewById(R.id.et_carno);
		et_sex = (EditText) this.findViewById(R.id.et_sex);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);

	}

	@Override
	protected void initView() {

		title_name.setText("修改信息");
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		// Both buttons share this one listener; onClick tells them apart by view id.
		btn_submit.setOnClickListener(this);

		et_name.setText("");
		et_sex.setText("");
		et_mobile.setText("");
		et_address.setText("");
		et_carno.setText("");
	}

	// 提交修改的用户信息
	public void submitUserInfo() {
		// Copied without trimming, so a field holding only spaces passes the emptiness check in
		// onClick and is sent as is.
		sex = et_sex.getText().toString();
		nickname = et_name.getText().toString();
		address = et_address.getText().toString();
		mobile = et_mobile.getText().toString();
		carno = et_carno.getText().toString();
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userid", user_id);
			jsonObject.put("usertoken", user_token);
			jsonObject.put("sex", sex);
			jsonObject.put("nick_name", nickname);
			jsonObject.put("address", address);
			jsonObject.put("mobile", mobile);
			jsonObject.put("carno", carno);
			jsonObject.put("action", "edit_user_info");
			// UTF-8 encoding keeps the Chinese field text intact in the request body.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString(), "utf-8");
			HttpUtils.post(this, urlString,
					stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("msg");
								String msg = jsonObject.getString("msgbox");
								// Same rule as registration: a msg above zero means success, shows
								// msgbox and closes the screen; zero or below shows a fixed
								// failure toast.
								if (code > 0) {
									DisplayToast(msg);
									finish();
								} else {
									DisplayToast("修改失败");
								}
							} catch (JSONException e) {

							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(Throwable e) {
							DisplayToast(e.toString());
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, closing the dialog opened at
							// the top of submitUserInfo.
							stopProgressDialog();
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_submit:

			// Fields are checked in form order and only the first empty one is reported; for
			// example, empty sex and empty address give only the sex prompt.
			if (et_sex.getText().toString().equals("")) {
				DisplayToast("请输入性别!");
			} else if (et_name.getText().toString().equals("")) {
				DisplayToast("请输入昵称!");
			} else if (et_address.getText().toString().equals("")) {
				DisplayToast("请输入地址!");
			} else if (et_mobile.getText().toString().equals("")) {
				DisplayToast("请输入电话!");
			} else if (et_carno.getText().toString().equals("")) {
				DisplayToast("请输入车牌号!");
			} else {
				submitUserInfo();
			}
			break;
		}

	}

}
