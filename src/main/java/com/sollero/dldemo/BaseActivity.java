/*
 * Base for the app's screens. It holds the login identity and approval flags that subclasses copy
 * in, and one reusable progress dialog. The dialog is created on first use, relabelled on each
 * call, and dismissed in onDestroy, so it never outlives its activity.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 各界面的基类: 登录后传递的用户信息与审核权限, 进度框与提示
 */
public class BaseActivity extends Activity {
	// 用户ID
	protected int userid;
	// 用户令牌
	protected String usertoken;
	// 用户昵称
	protected String username;
	// 角色标识
	protected int roleid;
	// 审核权限的标识(报销, 外出, 出差, 请假, 加班, 审核, 维修, 采购, 完工)
	protected String expensesflag;
	protected String outflag;
	protected String businessflag;
	protected String leaveflag;
	protected String workflag;
	protected String examineflag;
	protected String mrepairflag;
	protected String purchaseflag;
	protected String finishflag;
	// 进度框
	private ProgressDialog progressDialog;

	/**
	 * The dialog is built once and reused. The user cannot cancel it, so every caller must reach
	 * stopProgressDialog. It is not shown once the activity is finishing.
	 */
	public void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing if no dialog was ever created or it is already hidden, so extra calls are
	 * harmless.
	 */
	public void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void DisplayToast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null pBundle starts the new screen with no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
}
