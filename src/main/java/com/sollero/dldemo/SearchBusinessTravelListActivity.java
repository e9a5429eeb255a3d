/*
 * Shows a search button that opens a full-width popup, inflated from the searchbusinesstravle
 * layout, as a drop-down anchored below the button.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.diling_sollero.R;

public class SearchBusinessTravelListActivity extends Activity{
	private Button search;
	PopupWindow pw = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchbusinesstravellist);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View textEntryView = null;
				// A fresh view is inflated on every click but is only used when a new popup gets
				// built.
				textEntryView = LayoutInflater.from(SearchBusinessTravelListActivity.this).inflate(R.layout.searchbusinesstravle, null);
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// A popup is built only when none exists yet or the previous one has been
				// dismissed, so clicks while it is showing do nothing.
				if (pw == null) {
					pw = new PopupWindow(textEntryView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);
				} else if (!pw.isShowing()) {
					pw = new PopupWindow(textEntryView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(search);
				}
			}
		});
	}
}
