/*
 * First password-recovery screen; tapping its layout region opens TakeBackPassword02 on top of
 * this screen, which stays in the back stack.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.example.diling_sollero.R;

public class TakeBackPassword01 extends Activity {
	private RelativeLayout takebackpasswordlayout01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takebackpassword);
		 takebackpasswordlayout01 = (RelativeLayout) findViewById(R.id.takebackpasswordlayout01);
         // The whole layout region acts as the button, so a tap anywhere inside it moves to the
         // next step.
         takebackpasswordlayout01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TakeBackPassword01.this,TakeBackPassword02.class);
				 startActivity(intent); 
				
			}
		});
		
		
	}

}
