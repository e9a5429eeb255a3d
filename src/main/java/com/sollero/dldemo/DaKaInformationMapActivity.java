/*
 * Shows one attendance record's clock-in and clock-out times and positions, the positions as "lat,
 * lng" text, all taken from string extras without any request.
 */
package com.sollero.dldemo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.diling_sollero.R;

/**
 * 一条考勤记录的上下班时间与位置(以文字显示坐标)
 */
public class DaKaInformationMapActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dakainformationmap);
		// Expects the extras start_time, end_time, start_lat, start_lng, end_lat and end_lng.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.start_time)).setText(bundle.getString("start_time"));
		((TextView) findViewById(R.id.end_time)).setText(bundle.getString("end_time"));
		((TextView) findViewById(R.id.start_place)).setText(
				bundle.getString("start_lat") + ", " + bundle.getString("start_lng"));
		((TextView) findViewById(R.id.end_place)).setText(
				bundle.getString("end_lat") + ", " + bundle.getString("end_lng"));
		((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
