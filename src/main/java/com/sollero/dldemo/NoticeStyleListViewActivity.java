/*
 * Lets the user pick a notice type for the search in NoticeActivity. Each resume fetches the type
 * list on a background thread and parses it on the main thread through handler. A tap writes the
 * chosen type's title into NoticeActivity.styletext and its id into selectedTypeId, then closes
 * the activity.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.NoticeStyleAdapter;
import com.sollero.dldemo.dal.NoticeStyleModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.NoticeStyleService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeStyleListViewActivity extends Activity {

    private ListView noticestylelistview;
    String jsonString_noticestyle = null;
    List<NoticeStyleModel> noticestylelist; // 解析返回的数据
    NoticeStyleAdapter noticestyleadapter; // 适配
    int userid;
    String usertoken;
    /**
     * Static so that NoticeActivity.GetJsongSearchDate can read the choice after this activity has
     * finished. It stays 0 until the user picks a type.
     */
    public static int selectedTypeId; // 选中的公告类型id

    /** 获取sever端返回的消息 */
    Handler handler = new Handler() {

        // Runs on the main thread and rebuilds the list only when a response string is present.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            // 更新界面
            if (jsonString_noticestyle != null) {
                getListData();
            }

        }

    };

    /** 从server获取消息,并通过handler通知界面 */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // On an exception the field keeps its previous value, which is null on the first load,
            // so handler skips parsing.
            try {
                jsonString_noticestyle = GetJsongDate();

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticestyle);
        noticestylelistview = (ListView) findViewById(R.id.noticestylelistview);
        Intent intent = getIntent();
        userid = intent.getExtras().getInt("userid");
        usertoken = intent.getExtras().getString("usertoken");
        noticestylelistview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on NoticeActivity.styletext, which is set when NoticeActivity opens its
                // search popup; this screen is launched only from that popup.
                NoticeActivity.styletext.setText(noticestylelist.get(position).getTitle());
                selectedTypeId = noticestylelist.get(position).getId();
                finish();
            }

        });

    }

    /**
     * 获取json数据
     */
    public String GetJsongDate() throws JSONException {
        JSONObject para = new JSONObject();
        para.put("action", "get_notice_type");
        para.put("userid", userid);
        para.put("usertoken", usertoken);

        String requrl = Constants.APIURL;
        // 获取JSON
        String jsonString = HttpUtil.JsonPost(requrl, para);
        return jsonString;

    }

    /**
     * 解析json数据
     */
    public void getListData() {
        try {
            noticestylelist = NoticeStyleService.getJSONlistshops(jsonString_noticestyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (noticestylelist != null) {
            noticestyleadapter = new NoticeStyleAdapter(this, noticestylelist, noticestylelistview);
            noticestyleadapter.refreshData(noticestylelist);
            noticestylelistview.setAdapter(noticestyleadapter); // 适配
        } else {
            Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Requests the type list again on every resume, so the list reflects the server each time
        // the screen appears.
        new Thread(runnable).start();
        super.onResume();
    }

}
