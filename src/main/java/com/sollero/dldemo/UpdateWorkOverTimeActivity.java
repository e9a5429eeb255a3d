/*
 * Lets a user edit one overtime record: on first resume it fetches the record by id on a
 * background thread, and a handler on the main thread fills the start and end date and time
 * fields, the reason text and a computed hour total. Tapping a date or time field opens a picker
 * dialog that writes its value back to the field and, once the other three fields are filled,
 * recomputes the hours. Submit checks date order, time order and a non-empty reason, then posts
 * the edited values on a second thread. That thread's handler shows the server's message and
 * closes the screen on success. Each worker thread writes a response string field that only its
 * own handler reads, after the message arrives.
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

import com.sollero.dldemo.dal.WorkOverTimeModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.WorkOverTimeService;
import com.example.diling_sollero.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWorkOverTimeActivity extends BaseActivity {

	EditText content;
	TextView begindateview, begintimeview, enddateview, endtimeview, overtimehours;
	Button submit;
	/**
	 * Raw JSON replies of the load and edit requests, plus the server's message text that handler1
	 * shows as a toast.
	 */
	String jsonString_workovertime, msgbox,jsonString_updateworkovertime;
	private ImageButton back;
	/**
	 * Record id taken from the launching intent and sent with both the load and the edit request.
	 */
	int id;
	/**
	 * Status code parsed from the edit reply; handler1 treats 1 as success and closes the screen.
	 */
	private int msgStr;
	List<WorkOverTimeModel> workovertimelist;
	/**
	 * Set only after a load returns at least one record, so onResume keeps refetching until one
	 * succeeds.
	 */
	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_workovertime);
		// Stays up until the load handler calls stopProgressDialog.
		startProgressDialog("正在加载中...");
		begindateview = (TextView) findViewById(R.id.begindateview);
		begintimeview = (TextView) findViewById(R.id.begintimeview);
		enddateview = (TextView) findViewById(R.id.enddateview);
		endtimeview = (TextView) findViewById(R.id.endtimeview);
		submit = (Button) findViewById(R.id.submit);
		overtimehours = (TextView) findViewById(R.id.overtimehours);
		content = (EditText) findViewById(R.id.content);
		back = (ImageButton) findViewById(R.id.back);
		
		Intent intent =getIntent();
		// userid and usertoken are not declared here and are assigned to inherited fields. The
		// intent must carry extras, and a missing int key reads as 0.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		back.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
		begindateview.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("SimpleDateFormat")
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					AlertDialog.Builder builder = new Builder(
							UpdateWorkOverTimeActivity.this);

					View view = View.inflate(UpdateWorkOverTimeActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);

					builder.setView(view);

					Calendar cal = Calendar.getInstance();
					// An empty field starts the picker at today; otherwise the picker starts at
					// the date already shown in the field.
					if (begindateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						try {
							// A value like Y/3/7 becomes Y-3-7 and is parsed, then reformatted
							// zero-padded as Y-03-07, so the fixed offsets 0-4, 5-7 and 8-10
							// always hold year, month and day.
							String newstartdate = begindateview.getText()
									.toString().replaceAll("/", "-");
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date dt = df.parse(newstartdate);
							String dateText = df.format(dt);

							int year = Integer
									.parseInt(String.valueOf(dateText.subSequence(0, 4)));

							int month = Integer
									.parseInt(String.valueOf(dateText.subSequence(5, 7)));

							int day = Integer.parseInt(String.valueOf(dateText
									.subSequence(8, 10)));

							// DatePicker months are zero-based, so month 03 is passed as 2.
							datePicker.init(year, month - 1, day, null);

						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}

					// Backing out of the dialog also writes the picked date into the field, but it
					// does not recompute the hours.
					builder.setOnCancelListener(new OnCancelListener() {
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

					// Runs the field's own touch handling while its input type is TYPE_NULL, then
					// restores the original type.
					int inType = begindateview.getInputType();
					begindateview.setInputType(InputType.TYPE_NULL);
					begindateview.onTouchEvent(event);
					begindateview.setInputType(inType);

					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									// Month is shifted back to one-based and zero-padded, so
									// picker month index 2 and day 7 give Y-03-07.
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									begindateview.setText(sb);
									// cancel() also fires the cancel listener above, which writes
									// the same text a second time.
									dialog.cancel();
									// Hours are recomputed only when the other three fields
									// already hold text; otherwise the total keeps its old value.
									if (!begintimeview.getText().equals("")
											&& !enddateview.getText().equals("")
											&& !endtimeview.getText().equals("")) {
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");

										try {
											String todate = enddateview
													.getText().toString()
													+ " "
													+ endtimeview.getText()
															.toString();

											String fromdate = begindateview
													.getText().toString()
													+ " "
													+ begintimeview.getText()
															.toString();

											long to = df.parse(todate)
													.getTime();
											long from = df.parse(fromdate)
													.getTime();

											// The difference is split into whole days, the
											// remaining hours and the remaining minutes, then
											// recombined as hours. For example, 09:00 to 18:30 on
											// one day gives l=34200000, so day=0, hour=9,
											// min=570-540=30, and the total is 9.5.
											long l = to - from;
											long day = l / 86400000;
											long hour = (l / 3600000 - day * 24);
											long min = ((l / 60000)
													- day * 24 * 60 - hour * 60);
											double overtime = day * 24 + hour
													+ min / 60.0;
											// The pattern 0.## drops trailing zeros, so 9.5 shows
											// as 9.5 and 8.0 shows as 8.
											overtimehours.setText(new DecimalFormat("0.##")
													.format(overtime));
										} catch (ParseException e) {
											e.printStackTrace();
										}

									}
								}
							});
					builder.create().show();

				}
				// Returning true consumes every touch action on this field, not only the press.
				return true;
			}
		});

		// Mirrors the start-date listener, but writes the end date and sets a different dialog
		// title.
		enddateview.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("SimpleDateFormat")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					AlertDialog.Builder builder = new Builder(
							UpdateWorkOverTimeActivity.this);

					View view = View.inflate(UpdateWorkOverTimeActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);

					builder.setView(view);

					Calendar cal = Calendar.getInstance();
					Log.i("mylog", enddateview.getText().toString());
					if (enddateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						try {
							String newstartdate = enddateview.getText()
									.toString().replaceAll("/", "-");
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date dt = df.parse(newstartdate);
							String dateText = df.format(dt);

							int year = Integer
									.parseInt(String.valueOf(dateText.subSequence(0, 4)));

							int month = Integer
									.parseInt(String.valueOf(dateText.subSequence(5, 7)));

							int day = Integer.parseInt(String.valueOf(dateText
									.subSequence(8, 10)));

							datePicker.init(year, month - 1, day, null);

						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}

					builder.setOnCancelListener(new OnCancelListener() {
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

					builder.setTitle("选取结束时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									enddateview.setText(sb);
									dialog.cancel();
									if (!begintimeview.getText().equals("")
											&& !begindateview.getText().equals("")
											&& !endtimeview.getText().equals("")) {
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");

										try {
											String todate = enddateview
													.getText().toString()
													+ " "
													+ endtimeview.getText()
															.toString();
											String fromdate = begindateview
													.getText().toString()
													+ " "
													+ begintimeview.getText()
															.toString();
											long to = df.parse(todate)
													.getTime();
											long from = df.parse(fromdate)
													.getTime();

											long l = to - from;
											long day = l / 86400000;
											long hour = (l / 3600000 - day * 24);
											long min = ((l / 60000)
													- day * 24 * 60 - hour * 60);
											double overtime = day * 24 + hour
													+ min / 60.0;

											overtimehours.setText(new DecimalFormat("0.##")
													.format(overtime));
										} catch (ParseException e) {
											e.printStackTrace();
										}

									}
								}
							});
					builder.create().show();

					// Only the press is consumed here; other actions return false and fall through
					// to the view's default handling.
					return true;
				}
				return false;
			}
		});

		// Time picker for the start time. Unlike the date pickers, it always opens at the current
		// clock time, not at the field's value.
		begintimeview.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					AlertDialog.Builder builder = new Builder(
							UpdateWorkOverTimeActivity.this);

					View view = View.inflate(UpdateWorkOverTimeActivity.this,
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);

					builder.setView(view);

					Calendar cal = Calendar.getInstance();
					// The picker uses a 24-hour view so that its hour matches the HH field in the
					// later parse.
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());

					builder.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							// Hour and minute are appended without zero padding, so 9 and 5 become
							// "9:5".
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

					// Same recompute rule as the date dialogs, skipped unless both dates and the
					// end time are set.
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									begintimeview.setText(sb);
									dialog.cancel();
									if (!begindateview.getText().equals("")
											&& !enddateview.getText().equals("")
											&& !endtimeview.getText().equals("")) {
										// The pattern expects dash-separated dates, which is the
										// format the date dialogs write.
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");

										try {
											String todate = enddateview
													.getText().toString()
													+ " "
													+ endtimeview.getText()
															.toString();

											String fromdate = begindateview
													.getText().toString()
													+ " "
													+ begintimeview.getText()
															.toString();

											long to = df.parse(todate)
													.getTime();
											long from = df.parse(fromdate)
													.getTime();

											long l = to - from;
											long day = l / 86400000;
											long hour = (l / 3600000 - day * 24);
											long min = ((l / 60000)
													- day * 24 * 60 - hour * 60);
											double overtime = day * 24 + hour
													+ min / 60.0;

											overtimehours.setText(new DecimalFormat("0.##")
													.format(overtime));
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

		// Mirrors the start-time listener but fills the end time, and the recompute waits on both
		// dates and the start time.
		endtimeview.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					AlertDialog.Builder builder = new Builder(
							UpdateWorkOverTimeActivity.this);

					View view = View.inflate(UpdateWorkOverTimeActivity.this,
							R.layout.time_dialog, null);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.myTimePicker);

					builder.setView(view);

					Calendar cal = Calendar.getInstance();
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.getTime().getHours());
					timepicker.setCurrentMinute(cal.getTime().getMinutes());

					builder.setOnCancelListener(new OnCancelListener() {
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
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(timepicker.getCurrentHour())
											.append(":")
											.append(timepicker
													.getCurrentMinute());
									endtimeview.setText(sb);
									dialog.cancel();
									if (!begintimeview.getText().equals("")
											&& !begindateview.getText().equals("")
											&& !enddateview.getText().equals("")) {
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");

										try {
											String todate = enddateview
													.getText().toString()
													+ " "
													+ endtimeview.getText()
															.toString();
											String fromdate = begindateview
													.getText().toString()
													+ " "
													+ begintimeview.getText()
															.toString();

											long to = df.parse(todate)
													.getTime();
											long from = df.parse(fromdate)
													.getTime();

											long l = to - from;
											long day = l / 86400000;
											long hour = (l / 3600000 - day * 24);
											long min = ((l / 60000)
													- day * 24 * 60 - hour * 60);
											double overtime = day * 24 + hour
													+ min / 60.0;

											overtimehours.setText(new DecimalFormat("0.##")
													.format(overtime));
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
			public void onClick(View v) {
				// Checks run in a fixed order, and only the first failing check shows its toast.
				// The order is both dates present, start date not after end date, end time set,
				// start time set, then same-day times in order and reason non-empty.
				if (!enddateview.getText().equals("")
						&& !begindateview.getText().equals("")) {
					String beginDate = begindateview.getText().toString();
					String endDate = enddateview.getText().toString();
					// Reading index 4 requires at least five characters; shorter text throws
					// StringIndexOutOfBoundsException, which the ParseException catch does not
					// handle. Slash dates from the server are converted to dashes so that one
					// pattern parses both forms.
					if ((String.valueOf(beginDate.charAt(4)).equals("/"))) {
						beginDate = beginDate.replaceAll("/", "-");
					}
					if ((String.valueOf(endDate.charAt(4)).equals("/"))) {
						endDate = endDate.replaceAll("/", "-");
					}

					try {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Date dt1 = df.parse(beginDate);
						Date dt2 = df.parse(endDate);

						// Only whole dates are compared here; times matter only when both dates
						// are equal, in the later branch.
						if (dt1.getTime() > dt2.getTime()) {
							Toast.makeText(getApplicationContext(),
									"结束日期不能开始日期之前，请重新选择日期", Toast.LENGTH_SHORT)
									.show();
						} else if (endtimeview.getText().equals("")) {
							Toast.makeText(getApplicationContext(), "请选择结束时间",
									Toast.LENGTH_SHORT).show();
						} else if (begintimeview.getText().equals("")) {
							Toast.makeText(getApplicationContext(), "请选择开始时间",
									Toast.LENGTH_SHORT).show();
						} else if (dt1.getTime() == dt2.getTime()
								&& new SimpleDateFormat("HH:mm").parse(endtimeview.getText().toString())
										.before(new SimpleDateFormat("HH:mm").parse(begintimeview.getText().toString()))) {
							Toast.makeText(getApplicationContext(), "结束时间不能开始时间之前，请重新选择时间",
									Toast.LENGTH_SHORT).show();
						} else if (content.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "请填写加班事由",
									Toast.LENGTH_SHORT).show();
						} else {
							// The thread is started before the dialog is shown. The dialog is
							// dismissed by handler1 once the reply arrives.
							new Thread(runnable1).start();
							startProgressDialog("正在加载中...");
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(getApplicationContext(), "请选择日期",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// After the first successful load, the record is not refetched, so returning to the screen
		// keeps any edits already made.
		if (!loaded) {
			new Thread(runnable).start();
		}
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// The response is null when the request threw, so the fields stay empty. The progress
			// dialog is still dismissed.
			if (jsonString_workovertime != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};

	/**
	 * Runs the load request off the main thread. It always posts a message, even after a failure,
	 * so the dialog is never left showing.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				jsonString_workovertime = GetJsongDate();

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
	 * Load payload: action name, credentials and the record id. Returns the reply body from
	 * HttpUtil.JsonPost.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();

		param.put("action", "get_overtime_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);

		return HttpUtil
				.JsonPost("https://api.example/tools/mobile_service.ashx",
						param);
	}

	@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
	public void getListData() {

		try {
			// If parsing throws, workovertimelist keeps its earlier value, which is null before
			// any successful parse.
			workovertimelist = WorkOverTimeService
					.getJSONlistshops2(jsonString_workovertime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first record of the list is used. An empty or null list shows a no-data toast
		// and leaves loaded false.
		if (workovertimelist != null && workovertimelist.size() > 0) {
			loaded = true;
			begindateview.setText(workovertimelist.get(0).getStartdate());
			begintimeview.setText(workovertimelist.get(0).getStarttime());
			enddateview.setText(workovertimelist.get(0).getEnddate());
			endtimeview.setText(workovertimelist.get(0).getEndtime());
			content.setText(workovertimelist.get(0).getRemarks());
			// Server dates are parsed with slashes here. The dialog-driven recomputation uses
			// dashes, because the pickers rewrite the field in that form.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			try {
				String todate = enddateview.getText().toString() + " "
						+ endtimeview.getText().toString();
				String fromdate = begindateview.getText().toString() + " "
						+ begintimeview.getText().toString();
				long to = df.parse(todate).getTime();
				long from = df.parse(fromdate).getTime();

				// Same split as in the dialogs. A 22:15 to 01:45 next-day span gives l=12600000,
				// so day=0, hour=3, min=210-180=30, and the total is 3.5.
				long l = to - from;
				long day = l / 86400000;
				long hour = (l / 3600000 - day * 24);
				long min = ((l / 60000) - day * 24 * 60 - hour * 60);
				double overtime = day * 24 + hour + min / 60.0;
				overtimehours.setText(new DecimalFormat("0.##").format(overtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Sends the edit off the main thread and always notifies handler1, leaving the reply string
	 * null if the request threw.
	 */
	Runnable runnable1 = new Runnable() {
		public void run() {
			try {
				jsonString_updateworkovertime = GetJsongDate1();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler1.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_updateworkovertime != null) {
				getData(jsonString_updateworkovertime);
				// If getData could not parse the reply, msgStr and msgbox keep their previous
				// values, which start as 0 and null.
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null reply means the request itself failed, and a network-unavailable toast is
				// shown instead of a server message.
				Toast.makeText(getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};
	/**
	 * Edit payload. It reads the current field texts from the worker thread, so the values are
	 * those present when the request is built, and the date text is sent in whatever separator the
	 * field holds.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_overtime");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("startdate", begindateview.getText());
		param.put("starttime", begintimeview.getText());
		param.put("enddate", enddateview.getText());
		param.put("endtime", endtimeview.getText());
		param.put("remarks", content.getText().toString());
		param.put("id", id);

		return HttpUtil
				.JsonPost("https://api.example/tools/mobile_service.ashx",
						param);
	}
	/**
	 * Reads the integer msg and the string msgbox from the reply. On a JSONException nothing is
	 * assigned after the failing key, so a reply without msg leaves both fields unchanged.
	 */
	public void getData(String json) {
		JSONObject param;
		try {
			param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
