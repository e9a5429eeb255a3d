/*
 * Implements BaseActivity's two setup hooks with empty bodies, binding and configuring no views.
 */
package com.sollero.dldemo.ui;

public class VisitListActivity extends BaseActivity {

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

}
