/*
 * Second password-recovery step, which only shows the passwordbyphone layout and has no behaviour
 * of its own.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.os.Bundle;

import com.example.diling_sollero.R;

public class TakeBackPassword02 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordbyphone);
		

		
	}

}
