/*
 * Shows a search button that opens a full-width popup from the searchdaka layout as a drop-down
 * anchored below the button.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.diling_sollero.R;

public class SearchDaKaListActivity extends Activity{
	
	private Button search;
	PopupWindow pw = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdakalist);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Inflated on every click, even when the popup is already showing and the view
				// goes unused.
				View textEntryView = LayoutInflater.from(SearchDaKaListActivity.this).inflate(R.layout.searchdaka, null);
				// A new popup replaces the old one only after the old one is dismissed; a click
				// while it is visible has no effect.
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
