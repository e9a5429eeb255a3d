/*
 * Hosts three child activities in a TabHost: customer detail, customer location and contact list.
 * Each is started with the userid, id and usertoken extras received from the launching intent. A
 * RadioGroup replaces the tab bar: onCheckedChanged highlights the chosen button and switches tabs
 * by tag. The static tabhost and mainlayout fields refer to the views of the most recently created
 * instance.
 */
package com.sollero.dldemo;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.example.diling_sollero.R;

public class MyCustomerActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	ImageButton back;

	private RadioGroup tab;
	public static TabHost tabhost;
	private Intent mycustomer;
	private Intent linkmanlist;
	private Intent customerlocation;
	RadioButton rb1,rb2,rb3;

	int userid;
	int id;
	String usertoken;
	LinearLayout view;
	static RelativeLayout mainlayout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycustomer);
		back = (ImageButton) findViewById(R.id.back);
		tab = (RadioGroup) findViewById(R.id.main_tab);
		rb1 = (RadioButton) findViewById(R.id.radio_button0);
		rb2 = (RadioButton) findViewById(R.id.radio_button1);
		rb3 = (RadioButton) findViewById(R.id.radio_button2);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);

		tab.setOnCheckedChangeListener(this);
		Intent intent = this.getIntent();
		// The launching intent must carry extras, and these three values are passed on unchanged
		// to every tab.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyCustomerActivity.this.finish();

			}
		});
		tabhost = this.getTabHost();
		tabhost.setCurrentTab(0);
		// The group listener is already attached, so if this call changes the checked button,
		// onCheckedChanged runs before any tab has been added.
		rb1.setChecked(true);
		mycustomer = new Intent(this, CustomerInformationDetailActivity.class);
		linkmanlist = new Intent(this, LinkmanListActivity.class);
		customerlocation = new Intent(this, CustomerLocationActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("userid", userid);
		bundle.putInt("id", id);
		
		bundle.putString("usertoken", usertoken);
		mycustomer.putExtras(bundle);
		customerlocation.putExtras(bundle);
		linkmanlist.putExtras(bundle);
		// Tabs are added in the order detail, location, contact list. Buttons select them by tag,
		// so this order does not decide which button shows which tab. All three share one
		// indicator string and icon.
		tabhost.addTab(tabhost
				.newTabSpec("mycustomer")
				.setIndicator(getResources().getString(R.string.main_home),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(mycustomer));
		tabhost.addTab(tabhost
				.newTabSpec("customerlocation")
				.setIndicator(getResources().getString(R.string.main_home),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(customerlocation));
		tabhost.addTab(tabhost
				.newTabSpec("linkmanlist")
				.setIndicator(getResources().getString(R.string.main_home),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(linkmanlist));

	}

	/**
	 * The selected button's text turns #1a578e and the other two turn white. radio_button1 opens
	 * linkmanlist and radio_button2 opens customerlocation, which is not the order in which the
	 * tabs were added.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			Log.i("TAG", "@@@@@@@@@@@@@@@@@@@@@@@" + checkedId);
			rb1.setTextColor(Color.parseColor("#1a578e"));
			rb2.setTextColor(Color.parseColor("#ffffff"));
			rb3.setTextColor(Color.parseColor("#ffffff"));
			tabhost.setCurrentTabByTag("mycustomer");
			break;
		case R.id.radio_button1:
			Log.i("TAG", "@@@@@@@@@@@@@@@@@@@@@@@" + checkedId);
			
			rb1.setTextColor(Color.parseColor("#ffffff"));
			rb2.setTextColor(Color.parseColor("#1a578e"));
			rb3.setTextColor(Color.parseColor("#ffffff"));
			tabhost.setCurrentTabByTag("linkmanlist");
			break;
			case R.id.radio_button2:
			Log.i("TAG", "@@@@@@@@@@@@@@@@@@@@@@@" + checkedId);
			
			rb1.setTextColor(Color.parseColor("#ffffff"));
			rb2.setTextColor(Color.parseColor("#ffffff"));
			rb3.setTextColor(Color.parseColor("#1a578e"));
			tabhost.setCurrentTabByTag("customerlocation");
			break;
		default:
			break;
		}
	}

}
