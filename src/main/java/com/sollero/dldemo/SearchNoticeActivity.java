/*
 * Shows the search-notice layout and exposes its begin-date button through a public static field.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.example.diling_sollero.R;

public class SearchNoticeActivity extends Activity{
	/**
	 * Static, so other classes can reach the button without a reference to this activity.
	 */
	public static Button edittextbegin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchnotice);
		edittextbegin=(Button)findViewById(R.id.begindatebutton);


	}
}
