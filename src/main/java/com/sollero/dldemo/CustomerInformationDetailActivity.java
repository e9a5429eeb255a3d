/*
 * First tab of the customer detail view. It sets its layout after the base class has read the
 * extras, reloads the customer on every resume, and fills six text fields in show.
 */
package com.sollero.dldemo;

import android.os.Bundle;
import android.widget.TextView;

import com.sollero.dldemo.dal.CustomerModel;
import com.example.diling_sollero.R;

/**
 * 客户详情页的第一个标签: 客户的资料
 */
public class CustomerInformationDetailActivity extends CustomerDetailActivity {
	TextView crsname, area_name, address, telphone, fax, remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerinformationdetail);
		crsname = (TextView) findViewById(R.id.crsname);
		area_name = (TextView) findViewById(R.id.area_name);
		address = (TextView) findViewById(R.id.address);
		telphone = (TextView) findViewById(R.id.telphone);
		fax = (TextView) findViewById(R.id.fax);
		remarks = (TextView) findViewById(R.id.remarks);
	}

	@Override
	protected void onResume() {
		// Reloads each time the tab returns to the foreground, so changes made elsewhere appear.
		load();
		super.onResume();
	}

	@Override
	void show(CustomerModel customer) {
		crsname.setText(customer.getTitle());
		// Shows the parent area and the area name, joined by a space.
		area_name.setText(customer.getArea_parent() + " " + customer.getArea_name());
		address.setText(customer.getAddress());
		telphone.setText(customer.getTelphone());
		fax.setText(customer.getFax());
		remarks.setText(customer.getRemarks());
	}
}
