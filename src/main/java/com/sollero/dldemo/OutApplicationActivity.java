/*
 * Collects a go-out request from the user and submits it to the mobile service. Touching the date
 * field opens a DatePicker dialog, and touching either time field opens a 24-hour TimePicker
 * dialog; each dialog writes its choice back into the touched TextView. The submit button checks
 * that date, start time, end time and reason are all filled and that the network is up. It then
 * starts runnable on a worker thread, which stores addout's reply in jsonString_add and signals
 * handler. On the main thread, handler parses msg and msgbox through getData, toasts msgbox, and
 * closes the activity only when msg is 1.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OutApplicationActivity extends BaseActivity {
	/**
	 * The three picker-driven TextViews hold the text that addout sends exactly as displayed.
	 */
	TextView begintime;
	TextView endtime;
	TextView dateview;
	Button submit;
	EditText content;
	/**
	 * Raw reply from addout, written by the worker thread and read by handler once its message
	 * arrives.
	 */
	String jsonString_add;
	/**
	 * msg value from the last parsed reply; 1 means the request was accepted.
	 */
	private int msgStr;
	String msgbox;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outapplication);
		dateview = (TextView) findViewById(R.id.dateview);
		begintime = (TextView) findViewById(R.id.begintime);
		endtime = (TextView) findViewById(R.id.endtime);
		submit = (Button) findViewById(R.id.submit);
		content = (EditText) findViewById(R.id.content);
		back = (ImageButton) findViewById(R.id.back);

		// userid and usertoken are inherited fields filled from the launching Intent's extras, so
		// the caller must supply extras; addout sends both with every request.
		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only ACTION_DOWN opens the dialog, but every event returns true, so the whole gesture is
		// consumed and later events of it do nothing.
		dateview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final MotionEvent eventM = event;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							OutApplicationActivity.this);
					View view = LayoutInflater.from(
							OutApplicationActivity.this).inflate(
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// An empty field seeds the picker with today; otherwise the text is parsed
					// back by fixed positions, which relies on the YYYY-MM-DD shape this dialog
					// writes.
					if (dateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						// Characters 0-3 are the year, 5-6 the month and 8-9 the day; month text
						// 03 becomes index 2 because DatePicker months are zero-based.
						int begin_year = Integer.parseInt(dateview.getText()
								.toString().subSequence(0, 4).toString());
						int begin_month = Integer.parseInt(dateview.getText()
								.toString().subSequence(5, 7).toString()) - 1;
						int begin_day = Integer.parseInt(dateview.getText()
								.toString().subSequence(8, 10).toString());
						datePicker.init(begin_year, begin_month, begin_day,
								null);
					}
					// Dismissing the dialog with back or a touch outside still stores the picker's
					// current date, so cancel acts like confirm.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							// Adds 1 back to the zero-based month and zero-pads month and day to
							// two digits, giving the fixed layout the parse above depends on.
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							dateview.setText(sb);
							dialog.cancel();
						}
					});

					// Forwards the same press to the view with its input type briefly set to
					// TYPE_NULL, then restores the original type, so the view handles the touch
					// without acting as an editable field.
					int inType = dateview.getInputType();
					dateview.setInputType(InputType.TYPE_NULL);
					dateview.onTouchEvent(eventM);
					dateview.setInputType(inType);
					builder.setTitle("选取外出日期");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									dateview.setText(sb);

									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}

		});
		begintime.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final MotionEvent eventM = event;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							OutApplicationActivity.this);
					View view = LayoutInflater.from(
							OutApplicationActivity.this).inflate(
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// The picker always starts at the current hour and minute on a 24-hour clock,
					// ignoring any time already in the field.
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());

					// As with the date, cancelling still stores the picker's current time.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							// Hour and minute are appended as plain Integers without padding, so 9
							// hours 5 minutes becomes 9:5, and addout sends that text as is.
							sb.append(timepicker.getCurrentHour())
									.append(":")
									.append(timepicker.getCurrentMinute());

							begintime.setText(sb);
							dialog.cancel();
						}
					});

					int inType = begintime.getInputType();
					begintime.setInputType(InputType.TYPE_NULL);
					begintime.onTouchEvent(eventM);
					begintime.setInputType(inType);
					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									begintime.setText(sb);
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}

		});
		// Same dialog flow as begintime, but it writes into endtime.
		endtime.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final MotionEvent eventM = event;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							OutApplicationActivity.this);
					View view = LayoutInflater.from(
							OutApplicationActivity.this).inflate(
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(timepicker.getCurrentHour())
									.append(":")
									.append(timepicker.getCurrentMinute());

							endtime.setText(sb);
							dialog.cancel();
						}
					});

					int inType = endtime.getInputType();
					endtime.setInputType(InputType.TYPE_NULL);
					endtime.onTouchEvent(eventM);
					endtime.setInputType(inType);
					builder.setTitle("选取结束时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									endtime.setText(sb);
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}

		});
		// Checks run in field order and stop at the first empty field with one toast; the request
		// starts only when all four are filled and NetworkDetector reports a connection.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dateview.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出日期",
							Toast.LENGTH_SHORT).show();
				} else if (begintime.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出开始时间",
							Toast.LENGTH_SHORT).show();
				} else if (endtime.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出结束时间",
							Toast.LENGTH_SHORT).show();
				} else if (content.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写外出事由",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean networkState = NetworkDetector.detect(OutApplicationActivity.this);
					if (!networkState) {
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					} else {
						// The request runs off the main thread; handler dismisses the progress
						// dialog shown here when the worker posts its message.
						new Thread(runnable).start();
						startProgressDialog("正在加载中...");
					}
				}
			}
		});

	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views; val is always ok and is only logged.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_add != null) {
				getData(jsonString_add);
				// msg 1 means accepted, so toast and close; any other value only toasts msgbox and
				// keeps the form for another try.
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// With no reply, this toasts whatever msgbox last held.
				Toast.makeText(getApplicationContext(), msgbox,
						Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};
	/**
	 * Any exception from addout is printed and swallowed, and the message is sent either way, so
	 * handler always runs and closes the progress dialog.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 请求接口
			try {
				jsonString_add = addout();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the goout request from userid, usertoken and the current text of the four form
	 * fields, posts it with HttpUtil.JsonPost and returns the reply string; runnable calls it.
	 */
	public String addout() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "goout");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("startdate", dateview.getText());
		param.put("starttime", begintime.getText());
		param.put("endtime", endtime.getText());
		param.put("remarks", content.getText().toString());
		return HttpUtil.JsonPost(
				"https://api.example/tools/mobile_service.ashx", param);

	}

	/**
	 * Reads msg as an int and msgbox as a string into the fields handler checks; on a
	 * JSONException the error is printed and any field not yet assigned keeps its earlier value.
	 */
	public void getData(String json) {
		try {
			JSONObject param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
