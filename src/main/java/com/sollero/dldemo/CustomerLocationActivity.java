/*
 * Shows a customer's name, full address and labelled coordinates as text, reloading through the
 * base class's load on every resume.
 */
package com.sollero.dldemo;

import android.os.Bundle;
import android.widget.TextView;

import com.sollero.dldemo.dal.CustomerModel;
import com.example.diling_sollero.R;

/**
 * 客户详情页的位置标签: 没有地图, 以文字显示客户所在的地区、地址与标注的经纬度
 */
public class CustomerLocationActivity extends CustomerDetailActivity {
	TextView crsname, address, location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerlocation);
		crsname = (TextView) findViewById(R.id.crsname);
		address = (TextView) findViewById(R.id.address);
		location = (TextView) findViewById(R.id.location);
	}

	@Override
	protected void onResume() {
		load();
		super.onResume();
	}

	@Override
	void show(CustomerModel customer) {
		crsname.setText(customer.getTitle());
		// Joins the parent area, area name and address with single spaces.
		address.setText(customer.getArea_parent() + " " + customer.getArea_name() + " " + customer.getAddress());
		// Shows the not-labelled message when the latitude is empty.
		location.setText(locationText(customer));
	}
}
