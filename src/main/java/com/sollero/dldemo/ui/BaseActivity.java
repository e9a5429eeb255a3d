/*
 * Adds to the shared activity base the "users" preference file, opened in onCreate after super,
 * and two abstract hooks every screen must supply.
 */
package com.sollero.dldemo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 用户界面的基类: 登录时保存的用户信息, 查找控件与初始化; 进度框与提示见com.sollero.dldemo.BaseActivity
 */
public abstract class BaseActivity extends com.sollero.dldemo.BaseActivity {
	// 登录时保存的用户信息
	protected SharedPreferences sp;
	/**
	 * user_id and user_token start as 0 and null; this class never fills them from sp.
	 */
	protected int user_id;
	protected String user_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("users", Context.MODE_PRIVATE);
	}

	protected abstract void findViewById();

	protected abstract void initView();
}
