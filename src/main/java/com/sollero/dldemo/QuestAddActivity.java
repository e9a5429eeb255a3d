/*
 * Presents a form for creating a task and sends it to the server as JSON. The form holds start and
 * end dates and times, a person picked through SelectUserActivity, content text and a three-way
 * priority. Each date or time view opens a picker dialog on touch and writes the picked value back
 * as text. Submit checks the form, then runs addquest on a worker thread. The worker stores the
 * reply in jsonString_add and posts to handler, which parses it with getData, shows a toast and
 * closes the activity on success.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestAddActivity extends BaseActivity {

	TextView  questdate, questtime, questenddate, questendtime;
	/**
	 * Static, so every instance of this activity shares it, and it refers to the view of the
	 * instance that ran onCreate most recently.
	 */
	static TextView questperson;
	EditText questcontent;
	RadioButton rb1, rb2, rb3;
	Button submit;
	ImageButton back;
	String username;
	/**
	 * Id returned by SelectUserActivity; stays 0 until a person is picked and is sent as
	 * "transactor".
	 */
	int questperson_id;
	/**
	 * Raw server reply, written by the worker thread and read by handler; null means the request
	 * threw.
	 */
	String jsonString_add;
	String msgbox;
	/**
	 * Reply code from getData; handler treats only 1 as success, and it keeps its previous value
	 * if parsing fails.
	 */
	private int msgStr;

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and may
	 * touch views and toasts after the worker finishes.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The bundle value is always "ok" and is only logged; the outcome is read from
			// jsonString_add instead.
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_add != null) {
				getData(jsonString_add);
				// Success closes the form after showing the server's message; any other code keeps
				// the form open so the user can retry.
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					QuestAddActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
			}
			// Runs on every path, so the progress dialog shown at submit is always dismissed once
			// the request ends.
			stopProgressDialog();
		};
	};
	/**
	 * Worker body: performs the blocking request off the main thread, then always posts one
	 * message, even on failure.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_add = addquest();
			} catch (Exception e) {
				e.printStackTrace();
				// A null reply tells handler to show the network-unavailable toast.
				jsonString_add = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addquest);
		questdate = (TextView) findViewById(R.id.questdate);
		questtime = (TextView) findViewById(R.id.questtime);
		questperson = (TextView) findViewById(R.id.questperson);
		questcontent = (EditText) findViewById(R.id.questcontent);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		submit = (Button) findViewById(R.id.submit);
		questenddate = (TextView) findViewById(R.id.questenddate);
		questendtime = (TextView) findViewById(R.id.questendtime);
		back = (ImageButton) findViewById(R.id.back);

		// Makes the third button, which addquest sends as priority 0, the default choice.
		rb3.setChecked(true);
		Intent intent = getIntent();
		// Expects the launching intent to carry extras; userid and usertoken are not declared in
		// this class, so they come from BaseActivity.
		username = intent.getExtras().getString("u_name");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestAddActivity.this.finish();
			}
		});

		// Consumes every touch (returns true) and acts only on ACTION_DOWN, so each press opens
		// exactly one date dialog.
		questdate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							QuestAddActivity.this);
					View view = View.inflate(QuestAddActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// An empty field starts the picker at today; otherwise the picker is loaded
					// from the field's own text.
					if (questdate.getText().equals("")) {

						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						// Relies on the "%d-%02d-%02d" text written by the dialog: characters 0–4
						// give the year, 5–7 the month and 8–10 the day; the month string "03"
						// becomes 3 and then 2, because DatePicker months are zero-based.
						datePicker.init(Integer.parseInt(questdate.getText()
								.toString().subSequence(0, 4).toString()),
								Integer.parseInt(questdate.getText()
										.toString().subSequence(5, 7)
										.toString()) - 1, Integer
										.parseInt(questdate.getText()
												.toString()
												.subSequence(8, 10).toString()),
								null);
					}
					// Writing the value on cancel as well means that closing the dialog with back
					// or an outside tap still stores the shown date.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							questdate.setText(sb);
							dialog.cancel();
						}
					});
					// The down event is passed to the view's own handler while its input type is
					// TYPE_NULL, and the original type is restored right afterwards.
					int inType = questdate.getInputType();
					questdate.setInputType(InputType.TYPE_NULL);
					questdate.onTouchEvent(event);
					questdate.setInputType(inType);
					builder.setTitle("选取日期");

					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									questdate.setText(sb);
									// cancel() also fires the cancel listener above, which writes
									// the same value again.
									dialog.cancel();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		questtime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							QuestAddActivity.this);
					View view = View.inflate(QuestAddActivity.this,
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();

					// Unlike the date dialog, the time picker always starts at the current time,
					// not at the field's text.
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							// Hour and minute are not zero-padded, so 9 hours 5 minutes is stored
							// as "9:5".
							sb.append(timepicker.getCurrentHour()).append(":")
									.append(timepicker.getCurrentMinute());
							questtime.setText(sb);
							dialog.cancel();
						}
					});
					int inType = questtime.getInputType();
					questtime.setInputType(InputType.TYPE_NULL);
					questtime.onTouchEvent(event);
					questtime.setInputType(inType);
					builder.setTitle("选取起始时间");

					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									questtime.setText(sb);
									dialog.cancel();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		questenddate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							QuestAddActivity.this);
					View view = View.inflate(QuestAddActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// Same flow as the start-date dialog, applied to the end date.
					if (questenddate.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						datePicker.init(Integer.parseInt(questenddate.getText()
								.toString().subSequence(0, 4).toString()),
								Integer.parseInt(questenddate.getText()
										.toString().subSequence(5, 7)
										.toString()) - 1, Integer
										.parseInt(questenddate.getText()
												.toString()
												.subSequence(8, 10).toString()),
								null);
					}

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							questenddate.setText(sb);
							dialog.cancel();
						}
					});
					int inType = questenddate.getInputType();
					questenddate.setInputType(InputType.TYPE_NULL);
					questenddate.onTouchEvent(event);
					questenddate.setInputType(inType);
					builder.setTitle("选取日期");

					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									questenddate.setText(sb);
									dialog.cancel();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		questendtime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							QuestAddActivity.this);
					View view = View.inflate(QuestAddActivity.this,
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();

					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							sb.append(timepicker.getCurrentHour()).append(":")
									.append(timepicker.getCurrentMinute());
							questendtime.setText(sb);
							dialog.cancel();
						}
					});
					int inType = questendtime.getInputType();
					questendtime.setInputType(InputType.TYPE_NULL);
					questendtime.onTouchEvent(event);
					questendtime.setInputType(inType);
					builder.setTitle("选取时间");

					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									questendtime.setText(sb);
									dialog.cancel();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		// Opens the person picker with gettype 2; the choice comes back through onActivityResult
		// with request code 1000.
		questperson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("gettype", 2);
				intent.putExtras(bundle);
				intent.setClass(QuestAddActivity.this, SelectUserActivity.class);
				QuestAddActivity.this.startActivityForResult(intent, 1000);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: both dates set, start not after end, person chosen,
				// content filled, network available; only the time fields go unchecked.
				if (questenddate.getText().equals("")
						|| questdate.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择日期",
							Toast.LENGTH_SHORT).show();
				} else {
					// With dashes removed, the zero-padded yyyy-MM-dd text becomes an 8-digit
					// yyyyMMdd number, so comparing the numbers compares the calendar days; equal
					// days pass.
					int startDate = Integer.parseInt(questdate.getText()
							.toString().replace("-", ""));
					int endDate = Integer.parseInt(questenddate.getText()
							.toString().replace("-", ""));
					if (startDate > endDate) {
						Toast.makeText(getApplicationContext(), "结束日期不能开始日期之前，请重新选择日期",
								Toast.LENGTH_SHORT).show();
					} else if (questperson.getText().equals("")) {
						Toast.makeText(getApplicationContext(), "请选择办理人",
								Toast.LENGTH_SHORT).show();
					} else if (questcontent.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "请填写任务内容",
								Toast.LENGTH_SHORT).show();
					} else {
						boolean networkState = NetworkDetector
								.detect(QuestAddActivity.this);
						if (!networkState) {
							Toast.makeText(getApplicationContext(), "当前网络不可用",
									Toast.LENGTH_SHORT).show();
						} else {
							// The thread starts before the progress dialog is shown; handler later
							// dismisses it.
							new Thread(runnable).start();
							startProgressDialog("正在加载中...");
						}
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepts a result from the picker request (1000) that carries the picker's success
		// code 1001.
		if (requestCode == 1000 && resultCode == 1001) {
			String return_user_name = data
					.getStringExtra("return_user_name");
			questperson_id = data.getIntExtra(
					"return_user_id", 0);
			questperson.setText(return_user_name);
		}
	}

	/**
	 * Builds the request from the form's current text, runs on the worker thread and returns the
	 * body given by HttpUtil.JsonPost; a JSONException goes up to the runnable, which treats it as
	 * a null reply.
	 */
	public String addquest() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "add_tasks");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("startdate", questdate.getText());
		param.put("starttime", questtime.getText());
		param.put("enddate", questenddate.getText());
		param.put("endtime", questendtime.getText());
		param.put("transactor", questperson_id);
		param.put("remarks", questcontent.getText().toString());
		// The radio buttons map to priority 2, 1 and 0; if more than one were checked, the later
		// put would win.
		if (rb1.isChecked()) {
			param.put("priority", 2);
		}
		if (rb2.isChecked()) {
			param.put("priority", 1);
		}
		if (rb3.isChecked()) {
			param.put("priority", 0);
		}
		return HttpUtil.JsonPost("https://tasks.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Reads "msg" and "msgbox" from the reply; if either is missing or the text is not JSON, the
	 * exception is only printed and earlier values are kept.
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
