/*
 * Collects a business-trip request (departure and destination province and city, start and end
 * dates, a reason and a budget), checks it on the main thread, then posts it as JSON from a
 * background thread. Province and city choices go through ProvinceListActivity and
 * CityListActivity, whose static id fields this class reads later, so a province must be picked
 * before its city. Date fields open a DatePicker dialog seeded from the current text and write
 * back a yyyy-MM-dd string. The submit click starts runnable, which stores the server reply in
 * jsonString_add and signals handler; handler parses it with getData, shows msgbox and closes the
 * screen when msg is 1.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTravelApplicationActivity extends BaseActivity {
	/**
	 * The four location views are static, so they belong to the class rather than to one screen,
	 * and each onCreate call rebinds them to the newest layout.
	 */
	static TextView departureprovince;
	static TextView departurecity;
	static TextView destinationprovince;
	static TextView destinationcity;
	private TextView begindateview;
	private TextView enddateview;
	private EditText reason;
	private Button submit;
	private ImageButton back;
	EditText budget;
	ListView citylist;
	String jsonString_businesstravel;
	String jsonString_add;
	String jsonString_city;
	List<String> list;
	View textEntryView;
	int id;
	int change;// 为1时日期可能以“/”分隔
	/**
	 * Result code read from the server reply by getData; handler treats 1 as success, and it keeps
	 * its old value if parsing fails.
	 */
	private int msgStr;
	/**
	 * Message text from the server reply, shown as a toast whatever msgStr is.
	 */
	String msgbox;
	PopupWindow pw = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds every view and reads the four extras before any listener is attached, because the
		// date listeners read change when a field is touched.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesstravelapplication);
		departureprovince = (TextView) findViewById(R.id.departureprovince);
		departurecity = (TextView) findViewById(R.id.departurecity);
		destinationprovince = (TextView) findViewById(R.id.destinationprovince);
		destinationcity = (TextView) findViewById(R.id.destinationcity);
		begindateview = (TextView) findViewById(R.id.begindateview);
		enddateview = (TextView) findViewById(R.id.enddateview);
		reason = (EditText) findViewById(R.id.reason);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageButton) findViewById(R.id.back);
		budget = (EditText) findViewById(R.id.budget);
		// getExtras() is dereferenced directly, so this screen must always be started with a
		// bundle holding userid, usertoken, change and id; a missing int key reads as 0.
		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		change = intent.getExtras().getInt("change");
		id = intent.getExtras().getInt("id");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessTravelApplicationActivity.this.finish();
			}
		});

		// Both province pickers open the same list and differ only in the "province" flag: 0 marks
		// departure, 1 marks destination.
		departureprovince.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("province", 0);// 表示从此页面点击出去的界面
				intent.putExtras(bundle);
				intent.setClass(BusinessTravelApplicationActivity.this,
						ProvinceListActivity.class);
				startActivity(intent);
			}
		});

		destinationprovince.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("province", 1);// 表示从此页面点击出去的界面
				intent.putExtras(bundle);
				intent.setClass(BusinessTravelApplicationActivity.this,
						ProvinceListActivity.class);
				startActivity(intent);
			}
		});

		departurecity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("a", ProvinceListActivity.departureProvinceId);// 返回所选取的省份的id
				bundle.putInt("city", 0);// 表示从此页面点击出去的界面
				intent.putExtras(bundle);
				intent.setClass(BusinessTravelApplicationActivity.this,
						CityListActivity.class);
				// A province id of 0 is taken as nothing chosen yet, so the city list opens only
				// after a province pick has set a non-zero id.
				if (ProvinceListActivity.departureProvinceId == 0) {
					Toast.makeText(getApplicationContext(),
							"请先选择省份", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(intent);
				}
			}
		});

		destinationcity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("b", ProvinceListActivity.destinationProvinceId);// 返回所选取的省份的id
				bundle.putInt("city", 1);// 表示从此页面点击出去的界面
				intent.putExtras(bundle);
				intent.setClass(BusinessTravelApplicationActivity.this,
						CityListActivity.class);
				if (ProvinceListActivity.destinationProvinceId == 0) {
					Toast.makeText(getApplicationContext(),
							"请先选择省份", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(intent);
				}
			}
		});

		// Any change to the province text clears the matching city, so a city from the old
		// province cannot be submitted with a new one; the destination watcher below does the
		// same.
		departureprovince.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				departurecity.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		destinationprovince.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				destinationcity.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Reacts only to ACTION_DOWN and returns true for every event, so the view consumes the
		// whole touch sequence.
		begindateview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BusinessTravelApplicationActivity.this);
					View view = View.inflate(
							BusinessTravelApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// An empty field seeds the picker with today; otherwise the current text is
					// split by fixed positions, and DatePicker months are 0-based, hence each -1
					// on the month.
					if (begindateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						// With change 1 the text may use "/" and single-digit parts, so "/" is
						// first turned into "-" (same width, so positions do not move) and the
						// layout is chosen from the separator position and the length.
						if (change == 1) {
							String newstartdate = begindateview.getText()
									.toString().replaceAll("/", "-");
							// A "-" at index 6 means a one-digit month: "2015/3/5" becomes
							// "2015-3-5", length 8, giving year 2015, month "3" (2 after -1) and
							// day from 7 to 8, "5"; "2015/3/15" has length 9, so the day is taken
							// from 7 to 9, "15".
							if (String.valueOf(newstartdate.charAt(6)).equals(
									"-")) {
								if (newstartdate.toCharArray().length < 9) {
									datePicker
											.init(Integer.parseInt((String) newstartdate
													.subSequence(0, 4)),
													Integer.parseInt((String) newstartdate
															.subSequence(5, 6)) - 1,
													Integer.parseInt((String) newstartdate
															.subSequence(7, 8)),
															null);
								} else {
									datePicker
											.init(Integer.parseInt((String) newstartdate
													.subSequence(0, 4)),
													Integer.parseInt((String) newstartdate
															.subSequence(5, 6)) - 1,
													Integer.parseInt((String) newstartdate
															.subSequence(7, 9)),
															null);
								}
							} else {
								// Here the month has two digits, for example "2015-03-5" (length
								// 9, day from 8 to 9) or "2015-03-15" (length 10, day from 8 to
								// 10); the substrings are cut from the original text, which lines
								// up with the converted copy.
								if (newstartdate.toCharArray().length < 10) {
									datePicker
											.init(Integer.parseInt(begindateview
													.getText().toString()
													.subSequence(0, 4)
													.toString()),
													Integer.parseInt(begindateview
															.getText().toString()
															.subSequence(5, 7)
															.toString()) - 1,
															Integer.parseInt(begindateview
																	.getText().toString()
																	.subSequence(8, 9)
																	.toString()), null);
								} else {
									datePicker
											.init(Integer.parseInt(begindateview
													.getText().toString()
													.subSequence(0, 4)
													.toString()),
													Integer.parseInt(begindateview
															.getText().toString()
															.subSequence(5, 7)
															.toString()) - 1,
															Integer.parseInt(begindateview
																	.getText().toString()
																	.subSequence(8, 10)
																	.toString()), null);
								}
							}
						} else {
							// Without change 1 the text must already be yyyy-MM-dd, since fixed
							// substrings 0-4, 5-7 and 8-10 are parsed and a shorter or other text
							// throws.
							datePicker
									.init(Integer.parseInt(begindateview
											.getText().toString()
											.subSequence(0, 4).toString()),
											Integer.parseInt(begindateview.getText()
													.toString().subSequence(5, 7).toString()) - 1,
													Integer.parseInt(begindateview.getText()
															.toString().subSequence(8, 10).toString()),
															null);
						}
					}
					// Cancelling the dialog, for example with the back key, still writes the
					// picker's current date, so closing it always commits a value.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(
									String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
							begindateview.setText(sb);
							dialog.cancel();
						}
					});

					// Input type is set to TYPE_NULL for the duration of the forwarded touch so
					// the view handles it without the soft keyboard opening, then the old type is
					// put back.
					int inType = begindateview.getInputType();
					begindateview.setInputType(InputType.TYPE_NULL);
					begindateview.onTouchEvent(event);
					begindateview.setInputType(inType);
					builder.setTitle("选取起始时间");
					// Confirming formats the date as yyyy-MM-dd with zero padding, so a picked 5
					// March 2015 shows "2015-03-05", which the fixed-position parsing above and
					// the submit check both accept.
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							StringBuffer sb = new StringBuffer();
							sb.append(
									String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
							begindateview.setText(sb);
							dialog.cancel();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
				// Returns true even for non-down events, unlike the end-date listener, which
				// returns false for them.
				return true;
			}
		});

		enddateview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BusinessTravelApplicationActivity.this);
					View view = View.inflate(
							BusinessTravelApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					Log.i("mylog", enddateview.getText().toString());
					// Mirrors the start-date seeding exactly, with the same change 1 layouts and
					// the same 0-based month.
					if (enddateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else if (change == 1) {
						String newenddate = enddateview.getText().toString()
								.replaceAll("/", "-");
						if (String.valueOf(newenddate.charAt(6)).equals("-")) {
							if (newenddate.toCharArray().length < 9) {
								datePicker
								.init(Integer.parseInt((String) newenddate
										.subSequence(0, 4)),
										Integer.parseInt((String) newenddate
												.subSequence(5, 6)) - 1,
												Integer.parseInt((String) newenddate
														.subSequence(7, 8)), null);
							} else {
								datePicker
								.init(Integer.parseInt((String) newenddate
										.subSequence(0, 4)),
										Integer.parseInt((String) newenddate
												.subSequence(5, 6)) - 1,
												Integer.parseInt((String) newenddate
														.subSequence(7, 9)), null);
							}
						} else {
							if (newenddate.toCharArray().length < 10) {
								datePicker
								.init(Integer.parseInt(enddateview
										.getText().toString()
										.subSequence(0, 4)
										.toString()),
										Integer.parseInt(enddateview
												.getText().toString()
												.subSequence(5, 7)
												.toString()) - 1,
												Integer.parseInt(enddateview
														.getText().toString()
														.subSequence(8, 9)
														.toString()), null);
							} else {
								datePicker
								.init(Integer.parseInt(enddateview
										.getText().toString()
										.subSequence(0, 4)
										.toString()),
										Integer.parseInt(enddateview
												.getText().toString()
												.subSequence(5, 7)
												.toString()) - 1,
												Integer.parseInt(enddateview
														.getText().toString()
														.subSequence(8, 10)
														.toString()), null);
							}
						}
					} else {
						datePicker
								.init(Integer.parseInt(enddateview.getText()
										.toString().subSequence(0, 4).toString()),
										Integer.parseInt(enddateview.getText()
												.toString().subSequence(5, 7).toString()) - 1,
												Integer.parseInt(enddateview.getText()
														.toString().subSequence(8, 10).toString()),
														null);
					}
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(
									String.format("%d-%02d-%02d",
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
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							StringBuffer sb = new StringBuffer();

							sb.append(
									String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
							enddateview.setText(sb);
							dialog.cancel();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
					// Only ACTION_DOWN is consumed here; other actions return false so they go on
					// to the view's default handling.
					return true;
				}
				return false;
			}
		});

		submit.setOnClickListener(new Button.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// Both dates must be set before any other check, since the later parsing needs
				// non-empty text.
				if (enddateview.getText().equals("")
						|| begindateview.getText().equals("")) {
					Toast.makeText(getApplicationContext(),
							"请选择日期", Toast.LENGTH_SHORT).show();
				} else {
					String startDate = begindateview.getText().toString();
					String endDate = enddateview.getText().toString();
					// Only a "/" at index 4 triggers conversion, and only these local copies
					// change; the fields themselves keep their text, which is what
					// addbusinesstravel later sends.
					if (String.valueOf(startDate.charAt(4)).equals("/")) {
						startDate = startDate.replaceAll("/", "-");
					}
					if (String.valueOf(endDate.charAt(4)).equals("/")) {
						endDate = endDate.replaceAll("/", "-");
					}
					// Checks run in a fixed order and stop at the first failure: date order,
					// departure city, destination city, reason, budget present, budget above 0,
					// then network.
					try {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Date dt1 = df.parse(startDate);
						Date dt2 = df.parse(endDate);
						// Equal dates pass, so a one-day trip is allowed; only a start later than
						// the end is rejected.
						if (dt1.getTime() > dt2.getTime()) {
							Toast.makeText(getApplicationContext(),
									"结束日期不能开始日期之前，请重新选择日期",
									Toast.LENGTH_SHORT).show();
						} else if (departurecity.getText().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请选择出发城市", Toast.LENGTH_SHORT).show();
						} else if (destinationcity.getText().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请选择到达城市", Toast.LENGTH_SHORT).show();
						} else if (reason.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请填写出差事由", Toast.LENGTH_SHORT).show();
						} else if (budget.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请填写预算", Toast.LENGTH_SHORT).show();
						} else if (Integer.parseInt(budget.getText()
								.toString()) <= 0) {
							Toast.makeText(getApplicationContext(),
									"请正确填写预算", Toast.LENGTH_SHORT).show();
						} else {
							// The request thread is started only when NetworkDetector reports a
							// connection, and the progress dialog shown here is closed by handler
							// in every case.
							boolean networkState = NetworkDetector
									.detect(BusinessTravelApplicationActivity.this);
							if (networkState == false) {
								Toast.makeText(getApplicationContext(),
										"当前网络不可用", Toast.LENGTH_SHORT).show();
							} else {
								// The progress dialog is shown right after the thread starts;
								// handler runs on the main thread, so it cannot stop the dialog
								// before this call returns.
								new Thread(runnable).start();
								startProgressDialog("正在加载中...");
							}
						}
					} catch (ParseException e) {
						// A date the formatter cannot parse is only logged, so the user gets no
						// toast and nothing is sent.
						e.printStackTrace();
					} catch (NumberFormatException e) {
						// Reached when the budget is not an integer, for example "12.5" or a
						// number beyond int range.
						Toast.makeText(getApplicationContext(),
								"请正确填写预算", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Created while the activity is built on the main thread, so it uses the main looper and may
	 * touch views and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply means the post threw in runnable, and it is reported to the user as the
			// network being unavailable.
			if (jsonString_add != null) {
				getData(jsonString_add);
				// Success closes this screen after the toast; any other code keeps the form open
				// with the server's message so the user can correct it.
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
			// Runs on every path so the dialog started at submit is always closed.
			stopProgressDialog();
		}
	};

	/**
	 * Runs off the main thread because addbusinesstravel blocks on the network; it always sends a
	 * message, even after an exception, so handler can stop the progress dialog.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 开线程，进行数据请求
			try {
				// On an exception the field keeps its earlier value, which is null on a first
				// attempt and so makes handler report the network error.
				jsonString_add = addbusinesstravel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The "ok" value is only logged by handler; the result travels through jsonString_add.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Reads the view texts and the city ids held by CityListActivity at send time, and returns the
	 * raw reply from HttpUtil.JsonPost, which runnable stores in jsonString_add.
	 */
	public String addbusinesstravel() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "trip");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("fromarea", CityListActivity.departureCityId);
		param.put("toarea", CityListActivity.destinationCityId);
		// The date text is sent as shown, so a "/" date loaded with change 1 and not picked again
		// goes out with "/".
		param.put("starttime", begindateview.getText());
		param.put("endtime", enddateview.getText());
		param.put("remarks", reason.getText().toString());
		// The budget is parsed again here; the submit checks have already made sure it is a
		// positive integer.
		param.put("budget", Integer.parseInt(budget.getText().toString()));
		return HttpUtil.JsonPost("https://app.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Copies "msg" and "msgbox" from the reply into msgStr and msgbox; a malformed reply or a
	 * missing key is only logged, leaving both fields as they were.
	 */
	public void getData(String json) {
		JSONObject param;
		try {
			param = new JSONObject(json);
			// msg is read first, so if it is missing, msgbox is not updated either and handler
			// shows the previous message.
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
