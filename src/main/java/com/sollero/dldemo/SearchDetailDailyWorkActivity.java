/*
 * Shows a user's daily work reports in a list with pull-to-refresh and load-more, and lets the
 * user filter them by keyword and date range. Every load runs one of three runnables on a new
 * thread. Each runnable posts a JSON request, stores the reply in the shared field
 * jsonString_dailywork, then messages the handler, which parses the reply on the main thread
 * through getListData, clears the load-more guard and closes the progress dialog. Paging state
 * lives in newdailyworklist, x and startId, which the request builders read and advance, so a new
 * query must first reset newdailyworklist to null and x to 0. The searching flag decides whether
 * reloads use the plain request or the filtered one.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.DailyWorkAdapter;
import com.sollero.dldemo.dal.DailyWorkModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.DailyWorkService;
import com.sollero.dldemo.view.XListView;
import com.sollero.dldemo.view.XListView.IXListViewListener;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the list's refresh and load-more callbacks; onCreate opens the progress dialog and
 * onResume starts the first load, so the dialog stays up until the handler gets that reply.
 */
public class SearchDetailDailyWorkActivity extends BaseActivity implements IXListViewListener {

	private ImageButton button;
	RelativeLayout addworkcontent;
	RelativeLayout search;
	RelativeLayout cancel;
	TextView begindatebutton;
	TextView enddatebutton;
	Button okbutton;
	Button cancelbutton;
	private ImageButton back;
	public static XListView dailyworklistview;
	public static LinearLayout layout;
	RelativeLayout mainlayout;
	/**
	 * pw holds the menu popup and newpw the search form popup; each is rebuilt only when it is
	 * null or no longer showing, so a second tap while one is open does nothing.
	 */
	PopupWindow pw = null;
	PopupWindow newpw = null;
	EditText titleedittext;
	DailyWorkAdapter dailyworkadapter;

	/**
	 * Index into newdailyworklist of the item whose id was last sent as startid; 0 means no paged
	 * request has been built since the last reset.
	 */
	int x = 0;
	private Handler mhandler;
	/**
	 * Set after a load-more while another page may exist, and cleared by the handler when a reply
	 * arrives, so onLoadMore ignores further triggers in between.
	 */
	boolean flag = false;
	boolean searching = false;// 查询结果显示中: 加载更多与返回时按查询条件请求
	/**
	 * Id of the last accumulated item, sent as startid so the server returns the page that follows
	 * it.
	 */
	int startId;

	List<DailyWorkModel> dailyworklist;// 最近一次请求得到的数据
	List<DailyWorkModel> newdailyworklist;// 分页加载时累积的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdailywork_detail);
		startProgressDialog("正在加载中...");
		button = (ImageButton) findViewById(R.id.dailyworkmenu);
		back = (ImageButton) findViewById(R.id.back);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		mhandler = new Handler();

		Intent intent = getIntent();
		// The launching intent must carry u_name, userid and usertoken; getExtras() returns null
		// when the intent has no extras, and this line would then throw.
		username = intent.getExtras().getString("u_name");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");

		dailyworklistview = (XListView) findViewById(R.id.dailyworklistview);

		dailyworklistview.setXListViewListener(this);

		button.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// The menu popup offers adding a work entry, opening the search form, or closing
				// the popup.
				View textEntryView = LayoutInflater.from(
						SearchDetailDailyWorkActivity.this).inflate(
								R.layout.dailywork_dialog, null);
				addworkcontent = (RelativeLayout) textEntryView
						.findViewById(R.id.addworkcontent);
				search = (RelativeLayout) textEntryView
						.findViewById(R.id.search);
				cancel = (RelativeLayout) textEntryView
						.findViewById(R.id.cancel);

				addworkcontent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only the user id and token are passed on; coming back from that screen
						// runs onResume, which reloads the list.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						intent.putExtras(bundle);
						intent.setClass(SearchDetailDailyWorkActivity.this,
								AddWorkContentActivity.class);
						startActivity(intent);
					}
				});

				search.setOnClickListener(new OnClickListener() {

					@SuppressLint("InflateParams")
					@Override
					public void onClick(View v) {
						// The search form holds the keyword field and both date fields that
						// GetJsongDate2 reads, so these fields must be assigned before runnable2
						// ever runs.
						View textEntryView = LayoutInflater.from(
								SearchDetailDailyWorkActivity.this).inflate(
										R.layout.searchweeklywork, null);
						titleedittext = (EditText) textEntryView
								.findViewById(R.id.titleedittext);

						begindatebutton = (TextView) textEntryView
								.findViewById(R.id.begindatebutton);
						enddatebutton = (TextView) textEntryView
								.findViewById(R.id.enddatebutton);
						okbutton = (Button) textEntryView
								.findViewById(R.id.okbutton);
						cancelbutton = (Button) textEntryView
								.findViewById(R.id.cancelbutton);

						okbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Starts a fresh filtered query: clearing the accumulated list and
								// x makes GetJsongDate2 send startid 0, and makes getListData
								// replace the list rather than append to it.
								searching = true;
								newdailyworklist = null;
								x = 0;
								new Thread(runnable2).start();
								newpw.dismiss();
								startProgressDialog("正在加载中...");
							}
						});
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								newpw.dismiss();

							}
						});
						begindatebutton
								.setOnTouchListener(new OnTouchListener() {

									@SuppressLint("InflateParams")
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										// Each press builds a new date dialog; this listener
										// returns true for every event, so the field handles
										// touches only through the onTouchEvent call below.
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													SearchDetailDailyWorkActivity.this);

											View view = View
													.inflate(
															SearchDetailDailyWorkActivity.this,
															R.layout.date_dialog,
															null);
											final DatePicker datePicker = (DatePicker) view
													.findViewById(R.id.myDatePicker);

											builder.setView(view);

											Calendar cal = Calendar
													.getInstance();
											// When the field has text it is read as yyyy-MM-dd:
											// characters 0 to 4 give the year, 5 to 7 the month
											// and 8 to 10 the day. The month is lowered by one
											// because DatePicker months start at zero, so "03"
											// becomes 2. Text of any other shape makes subSequence
											// or parseInt throw.
											Log.i("mylog",
													begindatebutton.getText()
															.toString());
											// 下面这句话是判断文本框中的字符为空，只从系统获取获取当前的年月日
											if (begindatebutton.getText()
													.equals("")) {
												datePicker
														.init(cal
																.get(Calendar.YEAR),
																cal.get(Calendar.MONTH),
																cal.get(Calendar.DAY_OF_MONTH),
																null);
											} else {
												// 如果文本框中有字符则更新到DatePicker中去
												datePicker
														.init(Integer
																.parseInt(begindatebutton
																		.getText()
																		.toString()
																		.subSequence(
																				0,
																				4)
																		.toString()),
																Integer.parseInt(begindatebutton
																		.getText()
																		.toString()
																		.subSequence(
																				5,
																				7)
																		.toString()) - 1,
																Integer.parseInt(begindatebutton
																		.getText()
																		.toString()
																		.subSequence(
																				8,
																				10)
																		.toString()),
																null);
											}
											// Closing the dialog without the button still writes
											// the picked date back, the same as the positive
											// button does; one is added to getMonth() and month
											// and day are zero-padded to two digits.
											builder.setOnCancelListener(new OnCancelListener() {

												@Override
												public void onCancel(
														DialogInterface dialog) {
													StringBuffer sb = new StringBuffer();
													sb.append(String
															.format("%d-%02d-%02d",
																	datePicker
																			.getYear(),
																	datePicker
																			.getMonth() + 1,
																	datePicker
																			.getDayOfMonth()));
													begindatebutton
															.setText(sb);

													dialog.cancel();
												}
											});

											// 以无输入类型处理本次触摸事件，然后恢复原输入类型
											int inType = begindatebutton
													.getInputType();
											begindatebutton.setInputType(InputType.TYPE_NULL);
											begindatebutton
													.onTouchEvent(event);
											begindatebutton.setInputType(inType);
											builder.setTitle("选取起始时间");
											builder.setPositiveButton(
													"确  定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															StringBuffer sb = new StringBuffer();
															sb.append(String
																	.format("%d-%02d-%02d",
																			datePicker
																					.getYear(),
																			datePicker
																					.getMonth() + 1,
																			datePicker
																					.getDayOfMonth()));
															begindatebutton
																	.setText(sb);

															dialog.cancel();
														}
													});
											Dialog dialog = builder.create();
											dialog.show();

										}
										return true;
									}
								});
						// Mirrors the begin date field, except that it consumes only ACTION_DOWN
						// and lets other touch events through by returning false.
						enddatebutton.setOnTouchListener(new OnTouchListener() {

							@SuppressLint("InflateParams")
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SearchDetailDailyWorkActivity.this);

									View view = View
											.inflate(
													SearchDetailDailyWorkActivity.this,
													R.layout.date_dialog, null);
									final DatePicker datePicker = (DatePicker) view
											.findViewById(R.id.myDatePicker);

									builder.setView(view);

									Calendar cal = Calendar.getInstance();
									Log.i("mylog", enddatebutton.getText()
											.toString());
									// 下面这句话是判断文本框中的字符为空，只从系统获取获取当前的年月日
									if (enddatebutton.getText().equals("")) {
										datePicker
												.init(cal
														.get(Calendar.YEAR),
														cal.get(Calendar.MONTH),
														cal.get(Calendar.DAY_OF_MONTH),
														null);
									} else {
										// 如果文本框中有字符则更新到DatePicker中去
										datePicker
												.init(Integer
														.parseInt(enddatebutton
																.getText()
																.toString()
																.subSequence(0,
																		4)
																.toString()),
														Integer.parseInt(enddatebutton
																.getText()
																.toString()
																.subSequence(5,
																		7)
																.toString()) - 1,
														Integer.parseInt(enddatebutton
																.getText()
																.toString()
																.subSequence(8,
																		10)
																.toString()),
														null);
									}
									// As with the begin date, cancelling the dialog also stores
									// the picked date.
									builder.setOnCancelListener(new OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											StringBuffer sb = new StringBuffer();
											sb.append(String.format(
													"%d-%02d-%02d",
													datePicker.getYear(),
													datePicker.getMonth() + 1,
													datePicker.getDayOfMonth()));
											enddatebutton.setText(sb);

											dialog.cancel();
										}
									});

									// 以无输入类型处理本次触摸事件，然后恢复原输入类型
									int inType = enddatebutton.getInputType();
									enddatebutton.setInputType(InputType.TYPE_NULL);
									enddatebutton.onTouchEvent(event);
									enddatebutton.setInputType(inType);
									builder.setTitle("选取结束时间");
									builder.setPositiveButton(
											"确  定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													StringBuffer sb = new StringBuffer();
													sb.append(String
															.format("%d-%02d-%02d",
																	datePicker
																			.getYear(),
																	datePicker
																			.getMonth() + 1,
																	datePicker
																			.getDayOfMonth()));
													enddatebutton.setText(sb);

													dialog.cancel();
												}
											});
									Dialog dialog = builder.create();
									dialog.show();
									return true;
								}
								return false;
							}
						});

						// The menu popup is dismissed before the search form takes its place, full
						// screen below mainlayout.
						if (newpw == null) {
							pw.dismiss();
							newpw = new PopupWindow(textEntryView,
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							newpw.setFocusable(true);
							newpw.setBackgroundDrawable(new BitmapDrawable());
							newpw.setOutsideTouchable(false);
							newpw.showAsDropDown(mainlayout);

						} else {
							if (newpw != null && !newpw.isShowing()) {
								pw.dismiss();
								newpw = new PopupWindow(textEntryView,
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT);
								newpw.setFocusable(true);
								newpw.setBackgroundDrawable(new BitmapDrawable());
								newpw.setOutsideTouchable(false);
								newpw.showAsDropDown(mainlayout);
							}
						}

					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				// Sized to fill the screen and shown below mainlayout; it is made focusable so its
				// rows can take input.
				if (pw == null) {
					pw = new PopupWindow(textEntryView,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(mainlayout);
				} else {
					if (pw != null && !pw.isShowing()) {
						pw = new PopupWindow(textEntryView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.setOutsideTouchable(false);
						pw.showAsDropDown(mainlayout);
					}
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Positions 0 and size+1 are skipped, so only positions 1 to size reach
		// changeImageVisable; the size comes from the accumulated list once paging has begun, and
		// from the last page before that.
		dailyworklistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (newdailyworklist == null) {
					if (position != 0 && position != dailyworklist.size() + 1) {
						dailyworkadapter.changeImageVisable(view, position);
					}
				} else {
					if (position != 0 && position != newdailyworklist.size() + 1) {
						dailyworkadapter.changeImageVisable(view, position);
					}
				}

			}

		});

	}

	/**
	 * Builds an unfiltered request from startid 0 for as many items as are already accumulated, or
	 * 10 when nothing is accumulated, so one reply can rebuild the whole visible list. For
	 * example, after two load-more pages 30 items are requested.
	 */
	public String GetJsongDate1() {
		JSONObject param = new JSONObject();
		try {
			param.put("action", "get_report_list");
			param.put("userid", userid);
			param.put("usertoken", usertoken);
			param.put("kewords", "");
			param.put("startdate", "");
			param.put("enddate", "");

			if (newdailyworklist == null) {
				param.put("getcount", 10);
			} else {
				param.put("getcount", newdailyworklist.size());
			}
			param.put("startid", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.APIURL;
		String jsonString = HttpUtil.JsonPost(url, param);
		return jsonString;

	}

	/**
	 * Reply text shared between the worker threads and the handler; each runnable writes it before
	 * sendMessage, and sets it to null when building or posting the request threw.
	 */
	String jsonString_dailywork;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The message only carries "ok" for logging; the real result is read from
			// jsonString_dailywork.
			String msgString = b.getString("value");
			Log.i("mylog", "请求结果为-->" + msgString);

			// A null reply leaves the list as it was, but flag is still cleared and the dialog
			// closed, so the screen is not left blocked.
			if (jsonString_dailywork != null) {
				getListData();
			}
			flag = false;
			stopProgressDialog();
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on a background thread because the HTTP post blocks; any exception becomes
				// a null reply, so the handler still gets its message.
				jsonString_dailywork = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_dailywork = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	/**
	 * Reloads the plain list at its current length and leaves the list position state reset for
	 * the next load-more.
	 */
	Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_dailywork = GetJsongDate1();
				// 回复从第一条起包含已加载的全部条数, 取代而不追加到列表
				if (jsonString_dailywork != null) {
					newdailyworklist = null;
					x = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_dailywork = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the unfiltered page request. Trace: with the first 10 items copied into
	 * newdailyworklist and x at 0, x becomes 9 and then size-1, which is 9, so startId is item 9's
	 * id. After the next 10 items arrive, size is 20, x goes to 19 and startId becomes item 19's
	 * id. If 9 or fewer items are accumulated, x stays 9 and startId keeps its previous value.
	 * With no accumulated list, startid is 0 and the first page is fetched.
	 */
	public String GetJsongDate() {
		JSONObject param = new JSONObject();
		try {
			param.put("action", "get_report_list");
			param.put("userid", userid);
			param.put("usertoken", usertoken);
			param.put("kewords", "");
			param.put("startdate", "");
			param.put("enddate", "");
			param.put("getcount", 10);

			if (newdailyworklist != null) {
				if (x == 0) {
					x = x + 9;
					if (x < newdailyworklist.size()) {
						x = newdailyworklist.size() - 1;
						startId = newdailyworklist.get(x).getId();
					}
				} else {
					// moreinfos calls in only while x + 10 is less than the accumulated size,
					// which keeps this index inside the list.
					x = x + 10;
					startId = newdailyworklist.get(x).getId();
				}
				param.put("startid", startId);
			} else {
				param.put("startid", 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.APIURL;
		String jsonString = HttpUtil.JsonPost(url, param);
		return jsonString;

	}

	/**
	 * Appends the parsed page once paging has begun and otherwise replaces the list; either way a
	 * new adapter is built over the result. A parse exception is only printed.
	 */
	public void getListData() {
		if (newdailyworklist != null) {
			try {
				dailyworklist = DailyWorkService
						.getJSONlistshops(jsonString_dailywork);
				// Pages accumulate here; the adapter is rebuilt over the whole list rather than
				// notified of the change.
				newdailyworklist.addAll(dailyworklist);
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newdailyworklist != null) {
				dailyworkadapter = new DailyWorkAdapter(this,
						newdailyworklist, dailyworklistview, userid, usertoken);
				dailyworkadapter.refreshData(newdailyworklist);
				dailyworklistview.setAdapter(dailyworkadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				dailyworklist = DailyWorkService
						.getJSONlistshops(jsonString_dailywork);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dailyworklist != null) {
				dailyworkadapter = new DailyWorkAdapter(this, dailyworklist,
						dailyworklistview, userid, usertoken);
				dailyworkadapter.refreshData(dailyworklist);
				dailyworklistview.setAdapter(dailyworkadapter);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Each time the screen comes back to the foreground the list restarts at the first page,
		// in whichever mode, plain or search, was last active. Without a network only a toast is
		// shown and the dialog opened in onCreate is closed.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			newdailyworklist = null;
			x = 0;
			new Thread(searching ? runnable2 : runnable).start();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Only the menu popup is dismissed here; newpw is left as it is.
		if (pw != null) {
			pw.dismiss();
		}

		super.onStop();
	}

	/**
	 * Starts the next request in the current mode without touching the paging state, so the
	 * request continues from x and newdailyworklist.
	 */
	public void init() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			new Thread(searching ? runnable2 : runnable).start();
		}
	}

	/**
	 * Leaves search mode and reloads the plain list at its current length through runnable1.
	 */
	public void init1() {
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			searching = false;
			new Thread(runnable1).start();
		}
	}

	/**
	 * Load-more applies only when the last page was full, with 10 or more items. The first time,
	 * the shown page is copied into a new list, which switches the request builders into paging
	 * mode. After that, a request is made only while x + 10 is below the accumulated size. For
	 * example, x at 19 with size 25 means the last page returned 5 items, so loading stops.
	 */
	private void moreinfos() {
		if (dailyworklist != null && dailyworklist.size() >= 10) {
			if (newdailyworklist == null) {
				newdailyworklist = new ArrayList<DailyWorkModel>();
				newdailyworklist.addAll(dailyworklist);
				init();
			} else {
				if (x + 10 < newdailyworklist.size()) {
					init();
				}
			}
		}
	}

	/**
	 * Ends the header and footer animations and labels the last refresh time.
	 */
	private void onLoad() {
		dailyworklistview.stopRefresh();
		dailyworklistview.stopLoadMore();
		dailyworklistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The 2000 ms delay keeps the refresh animation visible; the reset then makes init fetch
		// the unfiltered first page outside search mode.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newdailyworklist = null;
				searching = false;
				onLoad();
				x = 0;
				init();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A true flag means a page request is still pending, so this pass does nothing.
				// After moreinfos, flag is set when x + 10 does not exceed the accumulated size,
				// and it stays set until the handler clears it.
				if (!flag) {
					onLoad();
					moreinfos();
					if (newdailyworklist != null) {
						if (x + 10 > newdailyworklist.size()) {

							flag = false;
						} else {
							flag = true;
						}
					}
					if (dailyworkadapter != null) {
						dailyworkadapter.notifyDataSetChanged();
					}

				}
			}
		}, 2000);

	}

	/**
	 * Uses the same paging as GetJsongDate, but the keyword and both dates come from the search
	 * form's current text, read on the worker thread.
	 */
	public String GetJsongDate2() {
		JSONObject param = new JSONObject();
		try {
			param.put("action", "get_report_list");
			param.put("userid", userid);
			param.put("usertoken", usertoken);
			param.put("kewords", titleedittext.getText());
			param.put("startdate", begindatebutton.getText());
			param.put("enddate", enddatebutton.getText());
			param.put("getcount", 10);

			if (newdailyworklist != null) {
				if (x == 0) {
					x = x + 9;
					if (x < newdailyworklist.size()) {
						x = newdailyworklist.size() - 1;
						startId = newdailyworklist.get(x).getId();
					}
				} else {
					x = x + 10;
					startId = newdailyworklist.get(x).getId();
				}
				param.put("startid", startId);
			} else {
				param.put("startid", 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.APIURL;
		String jsonString = HttpUtil.JsonPost(url, param);
		return jsonString;

	}

	/**
	 * Filtered counterpart of runnable, started by the search button, and by onResume and init
	 * while searching is true.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_dailywork = GetJsongDate2();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_dailywork = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
