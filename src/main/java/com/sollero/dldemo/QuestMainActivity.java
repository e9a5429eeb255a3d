/*
 * Acts as the task menu screen. It reads the user name, id and token from its launching intent and
 * passes them on to the activity for each button: add, to-do list, done list, handed-up list and
 * search. Only the add screen receives the user name, and the to-do list also gets an "aa" value
 * of 0.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.example.diling_sollero.R;

public class QuestMainActivity extends Activity {
	private ImageButton addquest, todoquest, donequest, handupquest,searchquest,
			back;
	String username;
	int userid;
	String usertoken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.questmain);
		addquest = (ImageButton) findViewById(R.id.addquest);
		todoquest = (ImageButton) findViewById(R.id.todoquest);
		donequest = (ImageButton) findViewById(R.id.donequest);
		handupquest = (ImageButton) findViewById(R.id.handupquest);
		searchquest = (ImageButton)findViewById(R.id.searchquest);
		back = (ImageButton)findViewById(R.id.back);
		// Expects the launching intent to carry extras; the three values are stored in fields so
		// that the click listeners below can forward them.
		Intent intent = getIntent();
		username = intent.getExtras().getString("u_name");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuestMainActivity.this.finish();

			}
		});
		// QuestAddActivity reads "u_name", "userid" and "usertoken" from these extras in its own
		// onCreate.
		addquest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("u_name", username);
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(QuestMainActivity.this, QuestAddActivity.class);
				QuestMainActivity.this.startActivity(intent);
			}
		});
		todoquest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				// Extra value passed only to the to-do list screen.
				bundle.putInt("aa", 0);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(QuestMainActivity.this,
						ToDoQuestListActivity.class);
				QuestMainActivity.this.startActivity(intent);
			}
		});

		donequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(QuestMainActivity.this,
						DoneQuestListActivity.class);
				QuestMainActivity.this.startActivity(intent);
			}
		});
		handupquest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(QuestMainActivity.this,
						DoneHandUpQuestActivity.class);
				QuestMainActivity.this.startActivity(intent);
			}
		});
		// Each list screen is started with startActivity, so no result comes back to this menu.
		searchquest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(QuestMainActivity.this,
						SearchQuestListActivity.class);
				QuestMainActivity.this.startActivity(intent);
			}
		});
	}

}
