/*
 * Loads one leave record from the server, fills an edit form with it, lets the user change dates,
 * times, reason and leave type, and then posts the edited record back. Loading starts in onResume:
 * runnable calls GetJsongDate on a worker thread, and handler then runs getListData on the main
 * thread to fill the views. Submitting follows the same path: the submit click validates the form,
 * runnable1 calls GetJsongDate1 on a worker thread, and handler1 reads the reply through getData
 * and closes the screen on success. The JSON string fields are written by the workers and read
 * only after their handler message arrives. The static LeaveStyleListViewActivity.updateStyleId is
 * shared with the type picker: it is reset to 0 here, and a nonzero value replaces the record's
 * own category on submit.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollero.dldemo.dal.LeaveModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.LeaveService;
import com.example.diling_sollero.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets userid, usertoken and the progress-dialog helpers from BaseActivity.
 */
public class UpdateLeaveActivity extends BaseActivity {
	TextView startdate;
	TextView enddate;
	TextView starttime;
	TextView endtime;
	TextView leavedays;
	Button submit;
	EditText remarks;
	/**
	 * Static, so every instance shares this field; each onCreate points it at the view of the
	 * current layout.
	 */
	static TextView styletext;
	RelativeLayout stylebutton;
	private ImageButton back;
	/**
	 * Record id taken from the launching intent and sent in both the load and the edit request.
	 */
	int id;

	/**
	 * Parsed server result; only element 0 is read. On submit it supplies the category id when no
	 * new type was picked.
	 */
	List<LeaveModel> leavelist;// 请假
	// 记录已加载, 返回界面时不再覆盖未提交的修改
	boolean loaded;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The value is always "ok" and is only logged.
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 获取数据
			if (jsonString_leave != null) {
				getListData();
			}
			stopProgressDialog();
		}
	};

	// 刷新Json数据数据
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 在这里调用服务器的接口，获取数据

			try {

				jsonString_leave = GetJsongDate();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 发送消息通知ui线程更新ui组件

			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);

			handler.sendMessage(msg);
		}
	};
	/**
	 * Result code from the reply's "msg" key; 1 means success in handler1. It starts at 0, so a
	 * reply that cannot be parsed is treated as a failure.
	 */
	private int msgStr;

	/**
	 * Server message shown in the toast after a submit attempt; it keeps its previous value when a
	 * reply cannot be parsed.
	 */
	String msgbox;
	String jsonString_leave;
	String jsonString_updateleave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_leave);
		// Dismissed by handler once the load that onResume starts right after onCreate has
		// finished.
		startProgressDialog("正在加载中...");
		startdate = (TextView) findViewById(R.id.startdate);
		starttime = (TextView) findViewById(R.id.starttime);
		enddate = (TextView) findViewById(R.id.enddate);
		leavedays = (TextView) findViewById(R.id.leavedays);
		submit = (Button) findViewById(R.id.submit);
		remarks = (EditText) findViewById(R.id.remarks2);
		endtime = (TextView) findViewById(R.id.endtime);
		styletext = (TextView) findViewById(R.id.styletext);
		stylebutton = (RelativeLayout) findViewById(R.id.stylebutton);
		back = (ImageButton) findViewById(R.id.back);

		Intent intent = this.getIntent();
		// The caller must supply extras holding userid, usertoken and id, because getExtras() is
		// dereferenced directly.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		// Resetting here makes onResume load the record and makes GetJsongDate1 keep the record's
		// category until the type picker sets a new id.
		LeaveStyleListViewActivity.updateStyleId = 0;

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stylebutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid); // 传id给下一个界面
				bundle.putString("usertoken", usertoken);
				bundle.putInt("leave", 1);
				intent.putExtras(bundle);
				intent.setClass(UpdateLeaveActivity.this,
						LeaveStyleListViewActivity.class);
				startActivity(intent);
			}
		});

		// Tapping the start date opens a date-picker dialog seeded with the current field value,
		// or with today when the field is empty.
		startdate.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 创建对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UpdateLeaveActivity.this);
					// 刚刚布填充器
					View view = View.inflate(UpdateLeaveActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// 如果startdate的内容为空，设置日历时间为当前时间
					if (startdate.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						try {
							// Record dates use slashes (getListData parses them as "yyyy/MM/dd"),
							// so they are turned into dashes first. Parsing and re-formatting pads
							// each part to a fixed width, which makes the substrings at 0-4, 5-7
							// and 8-10 valid. A one-digit month such as 3 becomes "03", and it is
							// passed to init as 2 because DatePicker months start at 0.
							String newstartdate = startdate.getText()
									.toString().replaceAll("/", "-");
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date dt = df.parse(newstartdate);
							String dateString = df.format(dt);
							int year = Integer.parseInt(String
									.valueOf(dateString.subSequence(0, 4)));
							int month = Integer.parseInt(String
									.valueOf(dateString.subSequence(5, 7)));
							int day = Integer.parseInt(String
									.valueOf(dateString.subSequence(8, 10)));
							datePicker.init(year, month - 1, day, null);

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Closing the dialog with back or an outside tap still writes the picker's
					// date into the field, but unlike OK it does not recompute leavedays.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(
									String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()))
									.toString();
							startdate.setText(sb);
							dialog.cancel();

						}
					});
					// Setting the input type to TYPE_NULL while the touch is forwarded lets the
					// view handle the touch without the soft keyboard coming up; the saved type is
					// then put back.
					int inType = startdate.getInputType(); // backup the input
															// type
					startdate.setInputType(InputType.TYPE_NULL); // disable
																	// soft
																	// input
					startdate.onTouchEvent(event); // 打开真正的显示和隐藏软件盘的开关
					startdate.setInputType(inType); // restore input type
					builder.setTitle("选取起始时间");
					// OK writes the date as year-month-day with a zero-padded month and day, then
					// recomputes the day count when an end date is already set.
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(
											String.format(
													"%d-%02d-%02d",
													datePicker.getYear(),
													datePicker.getMonth() + 1,
													datePicker
															.getDayOfMonth()))
											.toString();
									startdate.setText(sb);
									dialog.cancel();

									if (!enddate.getText().equals("")) {
										try {
											SimpleDateFormat df = new SimpleDateFormat(
													"yyyy-MM-dd");
											String startDateText = startdate
													.getText().toString();
											String endDateText = enddate
													.getText().toString();
											// The text can still hold slashes when the other date
											// came from the loaded record, so position 4, the
											// separator after the year, is checked.
											if (String.valueOf(
													startDateText.charAt(4))
													.equals("/")) {
												startDateText = startDateText
														.replaceAll("/", "-");
											}
											if (String.valueOf(
													endDateText.charAt(4))
													.equals("/")) {
												endDateText = endDateText
														.replaceAll("/", "-");
											}
											long to = df.parse(endDateText)
													.getTime();
											long from = df.parse(startDateText)
													.getTime();
											// The count is inclusive. A start on Monday and an end
											// on Wednesday give a difference of 2 days in
											// milliseconds, so 2 + 1 = 3. Long division truncates,
											// and an end one day before the start gives -1 + 1 =
											// 0.
											int dd = Integer
													.parseInt(String
															.valueOf((to - from)
																	/ (1000 * 60 * 60 * 24)))
													+ 1;
											leavedays.setText(String.valueOf(dd));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								}
							});

					builder.create().show();

				}

				return true;
			}
		});

		// Unlike the date fields, the time pickers always open at the current time and ignore the
		// text already in the field.
		starttime.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 创建对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UpdateLeaveActivity.this);
					// 刚刚布填充器
					View view = View.inflate(UpdateLeaveActivity.this,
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
							// Hours and minutes are not zero-padded, so 9 hours and 5 minutes is
							// written as "9:5".
							sb.append(timepicker.getCurrentHour()).append(":")
									.append(timepicker.getCurrentMinute())
									.toString();
							starttime.setText(sb);
							dialog.cancel();

						}
					});
					int inType = starttime.getInputType(); // backup the input
															// type
					starttime.setInputType(InputType.TYPE_NULL); // disable soft
																	// input
					starttime.onTouchEvent(event); // 打开真正的显示和隐藏软件盘的开关
					starttime.setInputType(inType); // restore input type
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
													.getCurrentMinute())
											.toString();
									starttime.setText(sb);
									dialog.cancel();

								}
							});

					Dialog dialog = builder.create();
					dialog.show();

				}

				return true;
			}
		});

		// Same flow as the start date. This listener, however, returns true only for ACTION_DOWN
		// and false for every other action.
		enddate.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 创建对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UpdateLeaveActivity.this);
					// 刚刚布填充器
					View view = View.inflate(UpdateLeaveActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// Logs the current end-date text before the picker is seeded from it.
					Log.i("mylog", enddate.getText().toString());
					// 如果enddate的内容为空，设置日历时间为当前时间
					if (enddate.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						try {
							// 获取enddate的文本，设置日历
							String newenddate = enddate.getText().toString()
									.replaceAll("/", "-");
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date dt = df.parse(newenddate);
							String dateString = df.format(dt);
							int year = Integer.parseInt(String
									.valueOf(dateString.subSequence(0, 4)));
							int month = Integer.parseInt(String
									.valueOf(dateString.subSequence(5, 7)));
							int day = Integer.parseInt(String
									.valueOf(dateString.subSequence(8, 10)));
							datePicker.init(year, month - 1, day, null);

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(
									String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()))
									.toString();
							enddate.setText(sb);
							dialog.cancel();

						}
					});
					int inType = enddate.getInputType();// backup the input type
					enddate.setInputType(InputType.TYPE_NULL);// disable soft
																// input
					enddate.onTouchEvent(event); // 打开真正的显示和隐藏软件盘的开关
					enddate.setInputType(inType); // restore input type;
					builder.setTitle("选取结束时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(
											String.format(
													"%d-%02d-%02d",
													datePicker.getYear(),
													datePicker.getMonth() + 1,
													datePicker
															.getDayOfMonth()))
											.toString();
									// Setting the end date recomputes leavedays only when a start
									// date exists; the count uses the same inclusive formula as
									// the start-date dialog.
									enddate.setText(sb);
									dialog.cancel();

									// 获取startdate的文本与enddate的文本，来算出请假天数
									if (!startdate.getText().equals("")) {
										try {
											SimpleDateFormat df = new SimpleDateFormat(
													"yyyy-MM-dd");
											String startDateText = startdate
													.getText().toString();
											String endDateText = enddate
													.getText().toString();
											if (String.valueOf(
													startDateText.charAt(4))
													.equals("/")) {
												startDateText = startDateText
														.replaceAll("/", "-");
											}
											if (String.valueOf(
													endDateText.charAt(4))
													.equals("/")) {
												endDateText = endDateText
														.replaceAll("/", "-");
											}
											long to = df.parse(endDateText)
													.getTime();
											long from = df.parse(startDateText)
													.getTime();
											int dd = Integer
													.parseInt(String
															.valueOf((to - from)
																	/ (1000 * 60 * 60 * 24)))
													+ 1;
											leavedays.setText(String.valueOf(dd));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}

								}
							});

					builder.create().show();

					return true;
				}

				return false;
			}
		});

		// Same time-picker flow as the start time, writing its result into endtime.
		endtime.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 创建对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UpdateLeaveActivity.this);
					// 刚刚布填充器
					View view = View.inflate(UpdateLeaveActivity.this,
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
							sb.append(timepicker.getCurrentHour()).append(":")
									.append(timepicker.getCurrentMinute())
									.toString();
							endtime.setText(sb);
							dialog.cancel();

						}
					});
					int inType = endtime.getInputType();// backup the input type
					endtime.setInputType(InputType.TYPE_NULL);// disable soft
																// input
					endtime.onTouchEvent(event); // 打开真正的显示和隐藏软件盘的开关
					endtime.setInputType(inType); // restore input type;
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
													.getCurrentMinute())
											.toString();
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

		// Checks run in a fixed order, and only the first one that fails shows a toast: both dates
		// present, start not after end, start time, end time, reason, leave type. The request is
		// sent only when all of them pass.
		submit.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				if (enddate.getText().equals("")
						|| startdate.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择日期",
							Toast.LENGTH_SHORT).show();
				} else {
					// 获取startdate的文本与enddate的文本，比较先后
					String startDateText = startdate.getText().toString();
					String endDateText = enddate.getText().toString();
					// A picked date writes a dash at position 4 and a loaded date a slash, so both
					// forms reach the same parser.
					if (String.valueOf(startDateText.charAt(4)).equals("/")) {
						startDateText = startDateText.replaceAll("/", "-");
					}
					if (String.valueOf(endDateText.charAt(4)).equals("/")) {
						endDateText = endDateText.replaceAll("/", "-");
					}
					try {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Date dt1 = df.parse(startDateText);
						Date dt2 = df.parse(endDateText);
						// A start and end on the same day pass this check because only a later
						// start is rejected.
						if (dt1.getTime() > dt2.getTime()) {
							Toast.makeText(getApplicationContext(),
									"结束日期不能开始日期之前，请重新选择日期",
									Toast.LENGTH_SHORT).show();
						} else if (starttime.getText().equals("")) {
							Toast.makeText(getApplicationContext(), "请选择开始时间",
									Toast.LENGTH_SHORT).show();
						} else if (endtime.getText().equals("")) {
							Toast.makeText(getApplicationContext(), "请选择结束时间",
									Toast.LENGTH_SHORT).show();
						} else if (remarks.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "请填写請假事由",
									Toast.LENGTH_SHORT).show();
						} else if (styletext.getText().equals("")) {
							Toast.makeText(getApplicationContext(), "请选择请假类型",
									Toast.LENGTH_SHORT).show();
						} else {
							// handler1 posts its result to the main-thread queue, so
							// stopProgressDialog cannot run before this click handler has shown
							// the dialog.
							new Thread(runnable1).start();
							startProgressDialog("正在加载中...");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 获取数据

			if (jsonString_updateleave != null) {
				getData(jsonString_updateleave);
				if (msgStr == 1) { // 提交成功
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
					LeaveStyleListViewActivity.updateStyleId = 0;
					finish();
				} else {
					// 提交失败
					Toast.makeText(getApplicationContext(), msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// 提交失败
				Toast.makeText(getApplicationContext(), msgbox,
						Toast.LENGTH_SHORT).show();
			}

			stopProgressDialog();

		}
	};

	/**
	 * Runs GetJsongDate1 off the main thread. Exceptions are caught, so handler1 is always
	 * notified and always dismisses the progress dialog.
	 */
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			// 在这里调用服务器的接口，获取数据

			try {

				jsonString_updateleave = GetJsongDate1();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 发送消息通知ui线程更新ui组件

			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);

			handler1.sendMessage(msg);
		}
	};

	/**
	 * Builds the get_leave_details request from the session values and the record id and posts it
	 * through HttpUtil.JsonPost. It performs network I/O and is called only from runnable.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_leave_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	@SuppressLint("SimpleDateFormat")
	public void getListData() {
		// 解析想要数据
		try {
			// Parse failures are swallowed, so leavelist keeps its previous value, which is null
			// on the first load, and the else branch below reports that no data was found.
			leavelist = LeaveService.getJSONlistshops2(jsonString_leave);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (leavelist != null) {
			loaded = true;
			startdate.setText(leavelist.get(0).getStartdate());
			starttime.setText(leavelist.get(0).getStarttime());
			enddate.setText(leavelist.get(0).getEnddate());
			endtime.setText(leavelist.get(0).getEndtime());
			remarks.setText(leavelist.get(0).getRemarks());
			styletext.setText(leavelist.get(0).getCategory_name());
			try {
				// Record dates are read with slashes here, while picked dates use dashes, so the
				// pattern differs from the dialogs. The count uses the same formula: equal start
				// and end give 1.
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				long to = df.parse(leavelist.get(0).getEnddate().toString())
						.getTime();
				long from = df.parse(
						leavelist.get(0).getStartdate().toString()).getTime();
				int dd = Integer.parseInt(String.valueOf((to - from)
						/ (1000 * 60 * 60 * 24)))
						+ 1;
				leavedays.setText(String.valueOf(dd));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// Returning from the type picker with a selection, or after a successful load, skips the
		// reload, so the user's unsaved edits are not overwritten.
		if (LeaveStyleListViewActivity.updateStyleId == 0 && !loaded) {
			new Thread(runnable).start();
		}

		super.onResume();
	}

	/**
	 * Sends the current field texts together with the session values and record id as an
	 * edit_leave request. When no new type was picked, the category comes from leavelist, so the
	 * record must have loaded before a submit.
	 */
	public String GetJsongDate1() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_leave");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("startdate", startdate.getText());
		param.put("starttime", starttime.getText());
		param.put("enddate", enddate.getText());
		param.put("endtime", endtime.getText());
		// A nonzero updateStyleId means the type picker set a new category after this screen reset
		// it.
		if (LeaveStyleListViewActivity.updateStyleId == 0) {
			param.put("categoryid", leavelist.get(0).getCategory_id());
		} else {
			param.put("categoryid", LeaveStyleListViewActivity.updateStyleId);
		}
		param.put("remarks", remarks.getText().toString());
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Reads the result code and message from the submit reply. A JSON error is only printed, so
	 * msgStr and msgbox keep their earlier values.
	 */
	public void getData(String str) {
		JSONObject param;
		// 解析返回的json数据
		try {
			param = new JSONObject(str);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
