/*
 * Shows a paged list of notices fetched from the server and lets the user filter them through a
 * search popup with title, date range and notice type. Each request is built and posted on a
 * background thread by runnable or runnable1, which store the raw JSON in jsonString_notice and
 * then message handler. The handler parses that JSON on the main thread and rebinds the list.
 * Pagination state is shared across these steps: x, startId, newnoticelist and flag. The searching
 * flag decides whether refresh, load-more and resume repeat the plain list request or the filtered
 * one.
 */
package com.sollero.dldemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.NoticeAdapter;
import com.sollero.dldemo.dal.NoticeModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.NoticeService;
import com.sollero.dldemo.view.XListView;
import com.sollero.dldemo.view.XListView.IXListViewListener;
import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements IXListViewListener {

    private ImageButton back;
    /**
     * Static so that other code can reach the list view without a reference to this activity.
     */
    public static XListView noticelistview; // 公告列表
    int userid;
    String usertoken;
    /**
     * Raw JSON of the latest response. It is written on a background thread and read by handler on
     * the main thread, and it is set to null when the request throws so that handler skips
     * parsing.
     */
    String jsonString_notice = null;
    /**
     * Most recently parsed page. moreinfos reads its size to decide whether another page may
     * exist.
     */
    List<NoticeModel> noticelist; // 解析返回的数据
    NoticeAdapter noticeadapter; // 适配
    private Button searchNotice;// 查询按钮
    /**
     * Accumulates every page loaded so far. While it is null, only the first page is shown and
     * requests start from notice id 0. Clicks and pagination read from it whenever it is non-null.
     */
    List<NoticeModel> newnoticelist; // 将获取到的数据添加到列表末尾
    private Handler mHandler;
    TextView texttitle;
    PopupWindow pw = null;
    /**
     * Index into newnoticelist of the notice whose id becomes the next request's starting point.
     * It is reset to 0 whenever the list restarts from the first page.
     */
    int x = 0;
    int startId;
    /**
     * Set by onLoadMore when a further page is pending and cleared by handler on every response.
     * While it is set, onLoadMore does nothing.
     */
    boolean flag = false;
    boolean searching = false; // 查询结果显示中: 加载更多与返回时按查询条件请求
    private EditText title;
    public static TextView styletext;
    private RelativeLayout stylebutton;
    private Button edittextbegin;
    private Button edittextend;
    private Button okbutton;
    private Button cancelbutton;

    /** 获取sever端返回的消息 */
    Handler handler = new Handler() {

        // Runs on the main thread after either runnable finishes. It parses the response only when
        // one arrived, then always clears the load-more guard and hides the progress dialog, so a
        // failed request still unblocks the screen.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            // 更新界面
            if (jsonString_notice != null) {
                getListData();
            }
            flag = false;
            stopProgressDialog();
        }

    };

    /** 从server获取消息,并通过handler通知界面 */
    Runnable runnable = new Runnable() {
        // Runs off the main thread because GetJsongDate performs a blocking HTTP post. The message
        // it sends carries only "ok"; the actual result travels through jsonString_notice.
        @Override
        public void run() {
            try {
                jsonString_notice = GetJsongDate();

            } catch (Exception e) {
                e.printStackTrace();
                jsonString_notice = null;
            }
            // A message is sent even after an exception, so handler always runs and resets flag
            // and the dialog.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "ok");
            msg.setData(data);
            handler.sendMessage(msg);
        }

    };

    /** 从server获取查询结果,并通过handler通知界面 */
    Runnable runnable1 = new Runnable() {
        // Same flow as runnable, but it sends the search request built from the popup's fields.
        @Override
        public void run() {
            try {
                jsonString_notice = GetJsongSearchDate();

            } catch (Exception e) {
                e.printStackTrace();
                jsonString_notice = null;
            }
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "ok");
            msg.setData(data);
            handler.sendMessage(msg);
        }

    };

    /**
     * Wires the back button, the search popup, pull-to-refresh and item clicks. The first data
     * load is not started here; it is started by onResume, which always follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        this.startProgressDialog("正在加载中...");
        back = (ImageButton) findViewById(R.id.back);
        searchNotice = (Button) findViewById(R.id.search);
        noticelistview = (XListView) findViewById(R.id.noticelist);
        texttitle = (TextView) findViewById(R.id.texttitle);
        // 允许下拉刷新
        noticelistview.setXListViewListener(this);
        mHandler = new Handler();
        Intent intent = getIntent();
        // Requires the launching intent to carry extras with userid and usertoken; these are
        // forwarded with every request and every child activity.
        userid = intent.getExtras().getInt("userid");
        usertoken = intent.getExtras().getString("usertoken");

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each click inflates a fresh popup view and rebinds all the search fields to it. That
        // means GetJsongSearchDate reads whichever popup view was inflated most recently.
        searchNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View textEntryView = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.searchnotice, null);
                texttitle.setText("公告查询");
                stylebutton = (RelativeLayout) textEntryView.findViewById(R.id.stylebutton);
                styletext = (TextView) textEntryView.findViewById(R.id.styletext);
                edittextbegin = (Button) textEntryView.findViewById(R.id.begindatebutton);
                edittextend = (Button) textEntryView.findViewById(R.id.enddatebutton);
                title = (EditText) textEntryView.findViewById(R.id.titleedittext);
                okbutton = (Button) textEntryView.findViewById(R.id.okbutton);
                cancelbutton = (Button) textEntryView.findViewById(R.id.cancelbutton);
                // 焦点
                textEntryView.setFocusable(true);
                textEntryView.setFocusableInTouchMode(true);
                // 加onkeylistener
                textEntryView.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Consumes only the back key, closing the popup instead of the activity.
                        // All other keys fall through.
                        boolean flag = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            pw.dismiss();

                            flag = true;
                        }
                        return flag;
                    }
                });
                okbutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Starting a search discards accumulated pages and the index cursor, so
                        // the filtered results begin at notice id 0. Setting searching makes later
                        // refreshes and load-more requests keep the same filter.
                        searching = true;
                        newnoticelist = null;
                        x = 0;
                        new Thread(runnable1).start();
                        pw.dismiss();
                        texttitle.setText("通知公告");

                        startProgressDialog("正在加载中...");
                    }
                });

                cancelbutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        texttitle.setText("通知公告");
                    }
                });

                // Opens the type picker. That activity writes the chosen title into styletext and
                // the id into NoticeStyleListViewActivity.selectedTypeId, which the search request
                // reads.
                stylebutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", userid);
                        bundle.putString("usertoken", usertoken);
                        intent.putExtras(bundle);
                        intent.setClass(NoticeActivity.this, NoticeStyleListViewActivity.class);
                        startActivity(intent);

                    }
                });

                // Consumes every touch and opens a date dialog on ACTION_DOWN. The result is
                // written back into the button text in yyyy-MM-dd form.
                edittextbegin.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivity.this);
                            View view = View.inflate(NoticeActivity.this, R.layout.date_dialog, null);
                            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);

                            builder.setView(view);
                            // 获取当前日期
                            Calendar cal = Calendar.getInstance();
                            Log.i("mylog", edittextbegin.getText().toString());
                            if (edittextbegin.getText().equals("")) {
                                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                        cal.get(Calendar.DAY_OF_MONTH), null);
                            } else {
                                // Re-opens the picker at the previously chosen date by slicing the
                                // yyyy-MM-dd text: characters 0–3 give the year, 5–6 the month and
                                // 8–9 the day. One is subtracted from the month because DatePicker
                                // months run from 0 to 11.
                                datePicker.init(Integer.parseInt(edittextbegin.getText().toString()
                                        .subSequence(0, 4).toString()),
                                        Integer.parseInt(edittextbegin.getText().toString()
                                                .subSequence(5, 7).toString()) - 1,
                                        Integer.parseInt(edittextbegin.getText().toString()
                                                .subSequence(8, 10).toString()), null);
                            }

                            // Dismissing the dialog without pressing OK still stores the picker's
                            // current date.
                            builder.setOnCancelListener(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    StringBuffer sb = new StringBuffer();
                                    // Adds one back to the month and zero-pads it, so month index
                                    // 2 and day 5 are written as "-03-05".
                                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                                    edittextbegin.setText(sb);
                                    dialog.cancel();

                                }
                            });
                            int inType = edittextbegin.getInputType(); // backup the input type
                            edittextbegin.setInputType(InputType.TYPE_NULL); // disable soft input
                            edittextbegin.onTouchEvent(event); // call default handler
                            edittextbegin.setInputType(inType); // restore input type
                            builder.setTitle("选取起始时间");

                            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                                    edittextbegin.setText(sb);
                                    dialog.cancel();
                                }
                            });
                            Dialog dialog = builder.create();
                            dialog.show();

                        }
                        return true;

                    }
                });

                // Mirrors the start-date handler for the end date. Unlike that handler, it returns
                // false for actions other than ACTION_DOWN, leaving those events to the button.
                edittextend.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivity.this);
                            View view = View.inflate(NoticeActivity.this, R.layout.date_dialog, null);
                            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.myDatePicker);

                            builder.setView(view);
                            // 获取当前日期
                            Calendar cal = Calendar.getInstance();
                            Log.i("mylog", edittextend.getText().toString());
                            if (edittextend.getText().equals("")) {
                                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                        cal.get(Calendar.DAY_OF_MONTH), null);
                            } else {
                                datePicker.init(Integer.parseInt(edittextend.getText().toString().subSequence(0, 4)
                                        .toString()), Integer
                                        .parseInt(edittextend.getText().toString().subSequence(5, 7).toString()) - 1,
                                        Integer.parseInt(edittextend.getText().toString().subSequence(8, 10)
                                                .toString()), null);
                            }

                            builder.setOnCancelListener(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                                    edittextend.setText(sb);
                                    dialog.cancel();

                                }
                            });
                            int inType = edittextend.getInputType(); // backup the input type
                            edittextend.setInputType(InputType.TYPE_NULL); // disable soft input
                            edittextend.onTouchEvent(event); // call default handler
                            edittextend.setInputType(inType); // restore input type
                            builder.setTitle("选取结束时间");

                            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                                    edittextend.setText(sb);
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

                // A new popup is created only when none exists or the old one is hidden, so a
                // second tap while the popup is showing does not stack another window.
                if (pw == null) {
                    pw = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    pw.setFocusable(true);
                    pw.showAsDropDown(searchNotice);

                } else if (!pw.isShowing()) {
                    pw = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    pw.setFocusable(true);
                    pw.showAsDropDown(searchNotice);

                }
            }
        });
        /**
         * 给listview每条公告增加点击事件,打开公告详情
         */
        noticelistview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The clicked position is shifted down by one, so position 1 opens the first
                // notice. The list read from is the accumulated one when it exists, otherwise the
                // single first page.
                if (newnoticelist == null) {
                    if (position <= noticelist.size()) {
                        bundle.putInt("id", noticelist.get(position - 1).getId());
                        bundle.putInt("userid", userid);
                        bundle.putString("usertoken", usertoken);
                        intent.putExtras(bundle);
                        intent.setClass(NoticeActivity.this, Notice_DetailActivity.class);
                        startActivity(intent);

                    }
                } else {
                    if (position <= newnoticelist.size()) {
                        bundle.putInt("id", newnoticelist.get(position - 1).getId());
                        bundle.putInt("userid", userid);
                        bundle.putString("usertoken", usertoken);
                        intent.putExtras(bundle);
                        intent.setClass(NoticeActivity.this, Notice_DetailActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });

    }

    /**
     * 获取json数据
     * 
     * 获取公告列表返回的json数据
     */
    public String GetJsongDate() throws JSONException {
        JSONObject para = new JSONObject();
        para.put("action", "get_notice_list");
        para.put("userid", userid);
        para.put("usertoken", usertoken);
        para.put("notice_title", "");
        para.put("notice_startdate", "");
        para.put("notice_enddate", "");
        // A type id of 0 and empty title and date fields make this the unfiltered list request.
        // Each request asks for 10 notices.
        para.put("notice_typeid", 0);
        para.put("notice_count", 10);
        // 分页: 以已加载列表中某条公告的id作为起点
        if (newnoticelist != null) {
            if (x == 0) {
                x = x + 9;
                if (x < newnoticelist.size()) {
                    x = newnoticelist.size() - 1;
                    startId = newnoticelist.get(x).getId();

                }
            } else {
                x = x + 10;
                startId = newnoticelist.get(x).getId();
            }
            para.put("notice_noticeid", startId);
        } else {

            // No accumulated list means the first page, requested from id 0.
            para.put("notice_noticeid", 0);
        }

        String requrl = Constants.APIURL;
        // 获取JSON
        String jsonString = HttpUtil.JsonPost(requrl, para);
        return jsonString;

    }

    /**
     * 获取json数据
     * 
     * 查询，获取返回的json数据
     */
    public String GetJsongSearchDate() throws JSONException {
        JSONObject para = new JSONObject();
        para.put("action", "get_notice_list");
        para.put("userid", userid);
        para.put("usertoken", usertoken);
        para.put("notice_title", title.getText().toString());
        Log.i("aaaaaaa", edittextbegin.getText().toString());
        para.put("notice_startdate", edittextbegin.getText().toString());
        // 选取的时间
        para.put("notice_enddate", edittextend.getText().toString());
        // Filters by the type last chosen in NoticeStyleListViewActivity. This static field keeps
        // its value between searches until another type is picked.
        para.put("notice_typeid", NoticeStyleListViewActivity.selectedTypeId);
        para.put("notice_count", 10);
        // Uses the same index-cursor pagination as GetJsongDate, so refresh and load-more behave
        // the same while searching.
        if (newnoticelist != null) {
            if (x == 0) {
                x = x + 9;
                if (x < newnoticelist.size()) {
                    x = newnoticelist.size() - 1;

                    startId = newnoticelist.get(x).getId();

                }
            } else {
                x = x + 10;
                startId = newnoticelist.get(x).getId();
            }
            para.put("notice_noticeid", startId);
        } else {

            para.put("notice_noticeid", 0);
        }

        String requrl = Constants.APIURL;
        // 获取JSON
        String jsonString = HttpUtil.JsonPost(requrl, para);
        return jsonString;

    }

    /**
     * 解析json数据
     */
    public void getListData() {
        // In paging mode the new page is appended to newnoticelist. Otherwise the parsed page
        // replaces the list. Either way a new adapter is built and set on the list view.
        if (newnoticelist != null) {
            try {

                // If parsing throws, noticelist keeps its previous value and the append is
                // skipped. The adapter is still rebuilt over the existing accumulated list.
                noticelist = NoticeService.getJSONlistshops(jsonString_notice);
                newnoticelist.addAll(noticelist);
                flag = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newnoticelist != null) {
                noticeadapter = new NoticeAdapter(this, newnoticelist, noticelistview);
                noticeadapter.refreshData(newnoticelist);
                noticelistview.setAdapter(noticeadapter); // 适配
            } else {
                Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {

                // A parse failure here leaves noticelist as it was, so the previous page stays on
                // screen, or the "no data" toast appears if nothing was ever loaded.
                noticelist = NoticeService.getJSONlistshops(jsonString_notice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (noticelist != null) {
                noticeadapter = new NoticeAdapter(this, noticelist, noticelistview);
                noticeadapter.refreshData(noticelist);
                noticelistview.setAdapter(noticeadapter); // 适配
            } else {
                Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reloads from the first page on every resume, including returns from the detail or
     * type-picker screens. The current search filter is kept when searching is set.
     */
    @Override
    protected void onResume() {

        // 这个方法是监测网络是否可用的，如果不可用则显示提示信息
        boolean netState = NetworkDetector.detect(this);
        if (!netState) {
            Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {
            newnoticelist = null;
            x = 0;
            new Thread(searching ? runnable1 : runnable).start();
        }
        super.onResume();
        // Hides the dialog shown by onCreate or by the OK button right after the request starts.
        // handler hides it again when the response arrives.
        stopProgressDialog();
    }

    // 判断加载更多的长度
    private void moreinfos() {
        // 已经加载的数据长度不少于10才允许加载更多
        if (noticelist != null && noticelist.size() >= 10) {
            // 第一次加载的时候将数据保存到新的集合中
            // 之后仅当新的集合长度大于x+10时才再次请求服务器数据
            if (newnoticelist == null) {
                // 将老的集合数据加载到新的集合中
                newnoticelist = new ArrayList<NoticeModel>();
                // moreinfos acts only when the last page was full (at least 10 items), which
                // suggests more exist. The first call seeds the accumulated list with that page
                // before requesting. After that it requests only while x + 10 is less than the
                // accumulated size, for example x = 9 with 20 items gives 19 < 20.
                newnoticelist.addAll(noticelist);

                // 获取服务器端json数据
                initdata();
            } else if (x + 10 < newnoticelist.size()) {
                // 获取服务器端json数据
                initdata();
            }

        }
    }

    /**
     * Ends both the refresh and the load-more animations of the XListView and updates its refresh
     * label.
     */
    private void onLoad() {
        noticelistview.stopRefresh();
        noticelistview.stopLoadMore();
        noticelistview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The 2-second delay runs on mHandler, so the body executes on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A pull-to-refresh always leaves search mode and restarts unfiltered from the
                // first page.
                newnoticelist = null;
                searching = false;
                onLoad();
                x = 0;
                // 获取服务器端json数据
                initdata();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped while a previous load-more is pending. After requesting, flag stays set
                // while x + 10 does not exceed the accumulated size; with x = 9 and 20 items, 19 ≤
                // 20 sets it, and handler clears it when the response lands.
                if (!flag) {
                    onLoad();
                    moreinfos();
                    if (newnoticelist != null) {
                        if (x + 10 > newnoticelist.size()) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    }
                    if (noticeadapter != null) {
                        noticeadapter.notifyDataSetChanged();
                    }

                }
            }
        }, 2000);
    }

    /**
     * Starts the request that matches the current mode, or only shows a toast when NetworkDetector
     * reports no network.
     */
    public void initdata() {
        // 这个方法是监测网络是否可用的，如果不可用则显示提示信息
        boolean netState = NetworkDetector.detect(this);
        if (!netState) {
            Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {
            new Thread(searching ? runnable1 : runnable).start();
        }
    }

}
