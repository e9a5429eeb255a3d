/*
 * Lets the user change their password. On submit, the three fields are checked in order; then a
 * worker thread posts MD5 hashes of the old and new passwords with the user id and token. The
 * handler reads msg and msgbox from the JSON reply. A msg of 1 counts as success and opens
 * LoginActivity. The activity finishes itself whenever it is stopped.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.Utils;
import com.example.diling_sollero.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPWDActivity extends Activity{
	
	int userid;
	String usertoken;
	private ImageButton back;//返回按钮
	EditText oldpwd;
	EditText newpwd;
	EditText surepwd;
	Button submit;
	/**
	 * The server's msg code; 1 is taken as success.
	 */
	private int msgStr;
	String msgbox;
	String jsonString_pwd;
	/**
	 * Set to 1 after a successful change.
	 */
	int changed = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editpwd);
		oldpwd = (EditText)this.findViewById(R.id.oldpwd);
		newpwd = (EditText)this.findViewById(R.id.newpwd);
		surepwd = (EditText)this.findViewById(R.id.surepwd);
		submit = (Button)this.findViewById(R.id.submit);
		back = (ImageButton)this.findViewById(R.id.back);
		
		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		
		submit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order: old password present, new password present, then the new
				// password matches its confirmation; the first failure shows its toast and nothing
				// is sent.
				if(oldpwd.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
				}else if(newpwd.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "新密码不能为空",Toast.LENGTH_SHORT).show();
				}else if(!newpwd.getText().toString().equals(surepwd.getText().toString())){
					Toast.makeText(getApplicationContext(), "两次密码输入不一致",Toast.LENGTH_SHORT).show();
				}else{
					new Thread(runnable).start();
				}
			}
			
		});
		
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				EditPWDActivity.this.finish();
			}
			
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			
			// A null reply shows whatever msgbox holds from an earlier reply.
			if(jsonString_pwd!=null){
				getData(jsonString_pwd);
				if(msgStr==1){
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
					changed = 1;
					Intent intent = new Intent();
					intent.setClass(EditPWDActivity.this,LoginActivity.class);
					startActivity(intent);
				}else {
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
                }
			}else{
				Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
            }
		}
	};

	/**
	 * On failure jsonString_pwd keeps its previous value, unlike the task list, which resets to
	 * null.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_pwd = GetJsongDate();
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

	public String GetJsongDate() throws JSONException {
		String url = "https://api.example/tools/mobile_service.ashx";
		JSONObject param = new JSONObject();
		param.put("action", "edit_password");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// Both passwords go through Utils.getMD5Str, so only the hashes are placed in the request.
		param.put("oldpassword", Utils.getMD5Str(oldpwd.getText().toString()));
		param.put("newpassword", Utils.getMD5Str(newpwd.getText().toString()));
		return HttpUtil.JsonPost(url, param);
	}
	/**
	 * If the reply is not valid JSON, msgStr and msgbox keep their previous values.
	 */
	public void getData(String json){
		try {
			JSONObject param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Finishing on stop means leaving this screen, for example when LoginActivity opens, closes it
	 * for good.
	 */
	@Override
	protected void onStop() {
		this.finish();
		super.onStop();
	
	}
	
}
