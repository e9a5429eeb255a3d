/*
 * Shows the details of one finished task fetched from the server. Each onResume checks
 * connectivity and then starts a background thread. That thread posts a JSON request built from
 * the user id, token and task id passed in the Intent, and stores the raw reply in
 * jsonString_quest. A message to handler then brings control back to the UI thread, which parses
 * the reply with QuestService and fills the views. The parsed list is kept so that clicking the
 * image name can open ImgViewActivity. returnBitMap separately downloads and decodes an image from
 * a URL.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.DoneQuestAdapter;
import com.sollero.dldemo.dal.QuestModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.QuestService;
import com.example.diling_sollero.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已办任务详细页面，用于显示某一条已办任务数据
 */
public class DoneQuestDetailActivity extends BaseActivity {

    /**
     * All of these are filled by getListData from the first parsed quest; img_url shows only the
     * image file name, not the full address.
     */
    TextView remarks, transactor, priority, end_date, img_url, record, result, update_date;

    ImageView iv_img;

    RelativeLayout mainlayout;

    /**
     * Written by the worker thread before it sends its message, and read on the UI thread in
     * handleMessage; it stays null if the request threw.
     */
    String jsonString_quest;

    DoneQuestAdapter questadapter;

    PopupWindow pw = null;

    ImageButton back;

    /**
     * Stays null until a reply has been parsed, so the click handler can ignore taps that arrive
     * before the data.
     */
    List<QuestModel> questlist;

    /**
     * Task id from the extras, sent to the server as "id".
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.donequestdetail);
        // The dialog stays open until handleMessage runs or onResume finds no network.
        startProgressDialog("正在加载中...");

        remarks = (TextView) findViewById(R.id.remarks);
        transactor = (TextView) findViewById(R.id.transactor);
        priority = (TextView) findViewById(R.id.priority);
        end_date = (TextView) findViewById(R.id.end_date);
        update_date = (TextView) findViewById(R.id.update_date);
        record = (TextView) findViewById(R.id.record);
        img_url = (TextView) findViewById(R.id.img_url);
        mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
        back = (ImageButton) findViewById(R.id.back);
        result = (TextView) findViewById(R.id.result);

        iv_img = (ImageView) findViewById(R.id.iv_img);

        Intent intent = getIntent();
        // userid and usertoken are not declared here, so they are inherited from BaseActivity and
        // read by GetJsongDate.
        userid = intent.getExtras().getInt("userid");
        usertoken = intent.getExtras().getString("usertoken");

        id = intent.getExtras().getInt("id");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_url.setClickable(true);
        img_url.setFocusable(true);

        img_url.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (questlist == null) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the first parsed item is used; its full image address goes to
                // ImgViewActivity under the key "img_url".
                bundle.putString("img_url", questlist.get(0).getImg_url());
                intent.putExtras(bundle);
                intent.setClass(DoneQuestDetailActivity.this, ImgViewActivity.class);
                startActivity(intent);
            }

        });

    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. The "value" string is only logged; whether data arrived is decided by
     * jsonString_quest.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String val = b.getString("value");
            Log.i("mylog", "请求结果为-->" + val);

            if (jsonString_quest != null) {
                getListData();
            }
            stopProgressDialog();
        }

    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The exception is swallowed so the message below is still sent, which keeps the
                // dismissal of the progress dialog on the failure path too.
                jsonString_quest = GetJsongDate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("value", "ok");
            msg.setData(b);
            handler.sendMessage(msg);
        }
    };

    /**
     * Builds a request with the keys action, userid, usertoken and id, and returns the server's
     * reply as a string.
     */
    public String GetJsongDate() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("action", "get_tasks_details");
        param.put("userid", userid);
        param.put("usertoken", usertoken);
        param.put("id", id);

        return HttpUtil.JsonPost(
                "https://api.example/tools/mobile_service.ashx", param);
    }

    @SuppressWarnings("static-access")
    public void getListData() {
        try {
            questlist = QuestService.getJSONlistshops2(jsonString_quest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questlist != null) {

            end_date.setText(questlist.get(0).getEnd_date());

            // Priority 0, 1 and 2 map to low, medium and high; any other value leaves the view's
            // text as it was.
            if (questlist.get(0).getPriority() == 0) {
                priority.setText("低");
            }
            if (questlist.get(0).getPriority() == 1) {
                priority.setText("中");
            }
            if (questlist.get(0).getPriority() == 2) {
                priority.setText("高");
            }

            remarks.setText(questlist.get(0).getRemarks());

            transactor.setText(questlist.get(0).getTransactor_name());

            update_date.setText(questlist.get(0).getUpdate_date());

            record.setText(questlist.get(0).getSummary());

            String photo = questlist.get(0).getImg_url();

            // Status 2 shows as done and 3 as declined; any other status leaves the result view
            // untouched.
            if (questlist.get(0).getStatus() == 2) {
                result.setText("已办");
            }
            if (questlist.get(0).getStatus() == 3) {
                result.setText("回绝");
            }

            if (photo.equals("")) {
                img_url.setText("");

            } else {
                // Keeps the text after the last slash, e.g. "a/b/pic.jpg" gives "pic.jpg"; with no
                // slash, lastIndexOf gives -1, so the whole string is kept.
                String newphoto = photo.substring(photo.lastIndexOf("/") + 1);
                img_url.setText(newphoto);
            }
        } else {
            Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    protected void onResume() {
        // This runs on every resume, so returning to the screen fetches the task again.
        boolean networkState = NetworkDetector.detect(DoneQuestDetailActivity.this);
        if (!networkState) {
            Toast.makeText(getApplicationContext(), "当前网络不可用",
                    Toast.LENGTH_SHORT).show();
            stopProgressDialog();
        } else {
            new Thread(runnable).start();
        }
        super.onResume();
    }

    // 获取网络图片
    public Bitmap returnBitMap(String url) {
        // Returns null when the URL cannot be parsed, the connection fails, or the stream cannot
        // be decoded. It does network I/O, so it must be called off the main thread.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // 地址无效时直接返回空图片
        if (myFileUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // Marks the connection for reading so the image bytes can be taken from
            // getInputStream.
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
