/*
 * Collects an overtime request (start date and time, end date and time, reason) and submits it as
 * JSON from a background thread. Touching any of the four date/time fields opens a picker dialog;
 * confirming it writes the field and, once all four are filled, recomputes the overtime hours
 * shown. The submit button validates the fields in a fixed order, checks the network, then starts
 * `runnable` and shows a progress dialog. `runnable` stores the raw response in
 * `jsonString_overtime` and messages `handler`, which parses it on the UI thread, shows the
 * server's message, closes the screen on success and always stops the progress dialog.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOvertimeApplicationActivity extends BaseActivity {

	Button submit;
	/**
	 * Date fields hold "yyyy-MM-dd" text and time fields hold "H:m" text. The pickers and the
	 * submit check depend on these exact shapes.
	 */
	TextView begindateview, begintimeview, enddateview, endtimeview,overtimehours;
	/**
	 * Shared between threads: `jsonString_overtime` is written by `runnable` and read by
	 * `handler`; `msgbox` is filled by `getData`.
	 */
	String jsonString_overtime,msgbox;
	/**
	 * Status code parsed from the response's "msg" key; `handler` treats 1 as success. It keeps
	 * its previous value (initially 0) if parsing fails.
	 */
	private int msgStr;
	EditText content;
	String username;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workovertimeapplication);
		begindateview = (TextView) findViewById(R.id.begindateview);
		begintimeview = (TextView) findViewById(R.id.begintimeview);
		enddateview = (TextView) findViewById(R.id.enddateview);
		endtimeview = (TextView) findViewById(R.id.endtimeview);
		submit = (Button) findViewById(R.id.submit);
		overtimehours = (TextView) findViewById(R.id.overtimehours);
		content = (EditText) findViewById(R.id.content);
		back = (ImageButton) findViewById(R.id.back);
		// The launching intent must carry extras with "u_name", "userid" and "usertoken"; `userid`
		// and `usertoken` are later sent with the request.
		Intent intent = getIntent();
		username = intent.getExtras().getString("u_name");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 加班日期
		begindateview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens a dialog, so a single tap (down, moves, up) shows one
				// picker. Returning true consumes every event, so the view never handles the touch
				// itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new Builder(
							WorkOvertimeApplicationActivity.this);
					View view = View.inflate(WorkOvertimeApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// An empty field starts the picker at today; otherwise the existing text is
					// read back by fixed positions.
					if (begindateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						// The text is sliced as year [0,4), month [5,7) and day [8,10), which only
						// fits the zero-padded "%d-%02d-%02d" text written below. A month part of
						// "03" becomes DatePicker index 2, because its months are zero-based.
						datePicker.init(Integer.parseInt(begindateview.getText().toString().subSequence(0, 4).toString()),
								Integer.parseInt(begindateview.getText().toString().subSequence(5, 7).toString()) - 1,
								Integer.parseInt(begindateview.getText().toString().subSequence(8, 10).toString()), null);

					}
					// Dismissing the dialog with back or an outside tap still commits the picker's
					// date, but unlike the positive button it does not recompute the overtime
					// hours.
					builder.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							begindateview.setText(sb);
							dialog.cancel();

						}
					});
					// The view gets the touch with its input type briefly set to TYPE_NULL so that
					// no soft keyboard opens, then the original type is restored.
					int inType = begindateview.getInputType();
					begindateview.setInputType(InputType.TYPE_NULL);
					begindateview.onTouchEvent(event);
					begindateview.setInputType(inType);
					builder.setTitle("选取加班日期");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									begindateview.setText(sb);
									dialog.cancel();
									// The hours are recomputed only when the other three fields
									// are filled; with any of them empty the branch does nothing.
									if (begintimeview.getText().equals("")
											|| enddateview.getText().equals("")
											|| endtimeview.getText().equals("")) {
									}else{
										// The pattern must match the joined "date time" text.
										// Single-digit hour or minute parts such as "9:5" still
										// parse as 09:05, because numeric fields in
										// SimpleDateFormat accept fewer digits.
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										try {
											String todate = enddateview.getText().toString() + " "+ endtimeview.getText().toString();
											String fromdate = begindateview.getText().toString()+ " "+ begintimeview.getText().toString();
											long to = df.parse(todate).getTime();
											long from = df.parse(fromdate).getTime();
											long diff = to - from;
											// Splits the millisecond difference into whole days,
											// the remaining hours and the remaining minutes, then
											// adds them back as decimal hours. For a difference of
											// 1 day 2 h 30 min: day=1, hour=26-24=2,
											// min=1590-1440-120=30, giving 26.5.
											long day = (diff / (1000 * 60 * 60 * 24));
											long hour = (diff / (1000 * 60 * 60) - (day * 24));
											long min = ((diff / (60 * 1000)) - 24 * day * 60 - 60 * hour);
											// "0.##" keeps at most two decimals: 20 minutes shows
											// as "0.33" and an exact hour as "3". An end before
											// the start gives a negative figure, because long
											// division truncates toward zero.
											overtimehours.setText(new DecimalFormat("0.##").format((24*day) + hour + ( min / 60.0)));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		// 加班起始时间
		begintimeview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new Builder(
							WorkOvertimeApplicationActivity.this);
					View view = View.inflate(WorkOvertimeApplicationActivity.this,
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);
					builder.setView(view);
					// Unlike the date pickers, the time picker always starts at the current time,
					// whatever the field already holds.
					Calendar cal = Calendar.getInstance();
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());
					builder.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							// Hour and minute are appended without padding, so 9:05 is stored as
							// "9:5". The "HH:mm" parsing elsewhere still reads this correctly.
							sb.append(timepicker.getCurrentHour()).append(":")
									.append(timepicker.getCurrentMinute());
							begintimeview.setText(sb);
							dialog.cancel();

						}
					});

					int inType = begintimeview.getInputType();
					begintimeview.setInputType(InputType.TYPE_NULL);
					begintimeview.onTouchEvent(event);
					begintimeview.setInputType(inType);
					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									begintimeview.setText(sb);
									dialog.cancel();
									// Same recomputation as in the start-date dialog, triggered by
									// confirming the start time.
									if (begindateview.getText().equals("")
											|| enddateview.getText().equals("")
											|| endtimeview.getText().equals("")) {
									}else{
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										try {
											String todate = enddateview.getText().toString() + " "+ endtimeview.getText().toString();
											String fromdate = begindateview.getText().toString()+ " "+ begintimeview.getText().toString();
											long to = df.parse(todate).getTime();
											long from = df.parse(fromdate).getTime();
											long diff = to - from;
											long day = (diff / (1000 * 60 * 60 * 24));
											long hour = (diff / (1000 * 60 * 60) - (day * 24));
											long min = ((diff / (60 * 1000)) - 24 * day * 60 - 60 * hour);
											overtimehours.setText(new DecimalFormat("0.##").format((24*day) + hour + ( min / 60.0)));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		// 加班结束日期
		enddateview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new Builder(
							WorkOvertimeApplicationActivity.this);
					View view = View.inflate(WorkOvertimeApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// The same slicing rules as the start-date picker apply to the end-date text.
					if (enddateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						datePicker.init(Integer.parseInt(enddateview.getText().toString().subSequence(0, 4).toString()),
								Integer.parseInt(enddateview.getText().toString().subSequence(5, 7).toString()) - 1,
								Integer.parseInt(enddateview.getText().toString().subSequence(8, 10).toString()), null);

					}
					builder.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							enddateview.setText(sb);
							dialog.cancel();

						}
					});
					int inType = enddateview.getInputType();
					enddateview.setInputType(InputType.TYPE_NULL);
					enddateview.onTouchEvent(event);
					enddateview.setInputType(inType);
					builder.setTitle("选取加班结束日期");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									enddateview.setText(sb);
									dialog.cancel();
									// Confirming the end date recomputes the hours when the start
									// date, start time and end time are all set.
									if (begintimeview.getText().equals("")
											|| begindateview.getText().equals("")
											|| endtimeview.getText().equals("")) {
									}else{
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										try {
											String todate = enddateview.getText().toString() + " "+ endtimeview.getText().toString();
											String fromdate = begindateview.getText().toString()+ " "+ begintimeview.getText().toString();
											long to = df.parse(todate).getTime();
											long from = df.parse(fromdate).getTime();
											long diff = to - from;
											long day = (diff / (1000 * 60 * 60 * 24));
											long hour = (diff / (1000 * 60 * 60) - (day * 24));
											long min = ((diff / (60 * 1000)) - 24 * day * 60 - 60 * hour);
											overtimehours.setText(new DecimalFormat("0.##").format((24*day) + hour + ( min / 60.0)));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		// 加班结束时间
		endtimeview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new Builder(
							WorkOvertimeApplicationActivity.this);
					View view = View.inflate(WorkOvertimeApplicationActivity.this,
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);
					builder.setView(view);
					// The end-time picker also starts at the current time in 24-hour view.
					Calendar cal = Calendar.getInstance();
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());
					builder.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(timepicker.getCurrentHour()).append(":")
									.append(timepicker.getCurrentMinute());
							endtimeview.setText(sb);
							dialog.cancel();

						}
					});
					int inType = endtimeview.getInputType();
					endtimeview.setInputType(InputType.TYPE_NULL);
					endtimeview.onTouchEvent(event);
					endtimeview.setInputType(inType);
					builder.setTitle("选取结束时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									endtimeview.setText(sb);
									dialog.cancel();
									// Confirming the end time recomputes the hours when both dates
									// and the start time are set.
									if (begintimeview.getText().equals("")
											|| begindateview.getText().equals("")
											|| enddateview.getText().equals("")) {
									} else {
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										try {
											String todate = enddateview.getText().toString() + " "+ endtimeview.getText().toString();
											String fromdate = begindateview.getText().toString()+ " "+ begintimeview.getText().toString();
											long to = df.parse(todate).getTime();
											long from = df.parse(fromdate).getTime();
											long diff = to - from;
											long day = (diff / (1000 * 60 * 60 * 24));
											long hour = (diff / (1000 * 60 * 60) - (day * 24));
											long min = ((diff / (60 * 1000)) - 24 * day * 60 - 60 * hour);
											overtimehours.setText(new DecimalFormat("0.##").format((24*day) + hour +( min / 60.0)));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {// 提交申请加班的信息
				// Validation runs in this order: both dates set, end date not before start date,
				// end time set, start time set, and on the same day end time not before start
				// time. After that come a non-empty reason and an available network. The first
				// failure shows one toast and stops.
				if (enddateview.getText().equals("")
						|| begindateview.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择日期",
							Toast.LENGTH_SHORT).show();
				} else {
					String beginDate = begindateview.getText().toString();
					String endDate = enddateview.getText().toString();
					// If the fifth character is '/', every '/' becomes '-' so "yyyy-MM-dd" can
					// parse the date. This copy is used only for checking; the request sends the
					// field text as shown.
					if(String.valueOf(beginDate.charAt(4)).equals("/")){
						beginDate = beginDate.replaceAll("/", "-");
					}
					if(String.valueOf(endDate.charAt(4)).equals("/")){
						endDate = endDate.replaceAll("/", "-");
					}
					try {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Date dt1 = df.parse(beginDate);
						Date dt2 = df.parse(endDate);

						// The comparison is on dates only. Times are compared only when both dates
						// are equal, in the same-day branch below.
						if (dt1.getTime() > dt2.getTime()) {
							Toast.makeText(getApplicationContext(),
									"结束日期不能开始日期之前，请重新选择日期", Toast.LENGTH_SHORT)
									.show();
						} else if (endtimeview.getText().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请选择结束时间", Toast.LENGTH_SHORT).show();
						} else if (begintimeview.getText().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请选择开始时间", Toast.LENGTH_SHORT).show();
						} else if (dt1.getTime() == dt2.getTime()
								&& new SimpleDateFormat("HH:mm").parse(endtimeview.getText().toString())
										.before(new SimpleDateFormat("HH:mm").parse(begintimeview.getText().toString()))) {
							Toast.makeText(getApplicationContext(),
									"结束时间不能开始时间之前，请重新选择时间", Toast.LENGTH_SHORT).show();
						} else if (content.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请填写加班事由", Toast.LENGTH_SHORT).show();
						} else {
							boolean networkState = NetworkDetector.detect(WorkOvertimeApplicationActivity.this);
							if (!networkState) {
								Toast.makeText(getApplicationContext(), "当前网络不可用",
										Toast.LENGTH_SHORT).show();
							} else {// 开线程调取接口
								// Starting the worker before showing the progress dialog is fine:
								// `handler` runs on this UI thread, so its `stopProgressDialog`
								// call cannot run before this click handler returns.
								new Thread(runnable).start();
								startProgressDialog("正在加载中...");

							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper. This lets it touch views and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The "value" entry is always "ok" and is only logged; the result is read from
			// `jsonString_overtime`.
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null response means `addovertime` threw or returned null, and is reported as the
			// network being unavailable.
			if (null != jsonString_overtime) {
				getData(jsonString_overtime);
				// The server's `msgbox` text is shown either way, but only status 1 closes the
				// screen. If `getData` failed to parse, the previous `msgStr` and `msgbox` values
				// are used.
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
			}
			// Runs on every path, so the progress dialog started by the submit button is always
			// dismissed.
			stopProgressDialog();

		}
	};

	/**
	 * Runs off the UI thread. Any exception from building or sending the request is caught and
	 * turned into a null response, so a message is always sent and the UI never waits forever.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			try {
				jsonString_overtime = addovertime();
			} catch (Exception e) {
				jsonString_overtime = null;
				e.printStackTrace();
			}
			// The message carries only a marker; the real result travels through the shared
			// `jsonString_overtime` field written just above.
			Message msg = new Message();
			Bundle b = new Bundle();

			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};

	/**
	 * 申请加班的信息
	 */
	public String addovertime() throws JSONException {
		JSONObject param = new JSONObject();
		// "action" selects the overtime operation; the user id and token come from the launching
		// intent.
		param.put("action", "overtime");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// The date and time values are the field text as written by the pickers ("yyyy-MM-dd" and
		// unpadded "H:m"), not the '/'-normalised copies checked at submit.
		param.put("startdate", begindateview.getText());
		param.put("starttime", begintimeview.getText());
		param.put("enddate", enddateview.getText());
		param.put("endtime", endtimeview.getText());
		param.put("remarks", content.getText().toString());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Parses the response and stores its integer "msg" and string "msgbox" into the shared fields
	 * that `handler` reads right after.
	 */
	public void getData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			msgStr = jsonObject.getInt("msg");
			msgbox = jsonObject.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
