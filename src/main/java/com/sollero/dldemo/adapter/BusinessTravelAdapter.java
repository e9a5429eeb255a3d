/*
 * Binds each business-travel record in msgList to a list row with a status label, icons and an
 * expandable action panel (layoutchoosen), and carries out the row actions. getView styles a row
 * by status 0, 1 or 2. For the current user's own records in status 0 or 2, it also wires edit,
 * which opens UpdateBusinessTravelActivity, and delete. changeImageVisable toggles a row's panel
 * and records that row in mLastPosition, mLastView and mLastVisibility; getView reads these to
 * restore the panel when rebinding, and the rest of the class treats that position as one above
 * the msgList index. Delete asks for confirmation, then runnable sends the request from a worker
 * thread, using mLastPosition to pick the record. handler shows the server's reply on the thread
 * that built the adapter and calls context.initdata1() on success.
 */
package com.sollero.dldemo.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.BusinessTravelDetailActivity;
import com.sollero.dldemo.BusinessTravelManageActivity;
import com.sollero.dldemo.UpdateBusinessTravelActivity;
import com.sollero.dldemo.dal.BusinessTravelModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signed-in user's id, token, name and businessflag only to pass them on, in intents and
 * in the delete request.
 */
public class BusinessTravelAdapter extends BaseAdapter {

    private BusinessTravelManageActivity context;
    private LayoutInflater listContainer;//视图容器
    private ListView listView;   //直接包含listview视图

    /**
     * Scratch holder shared by getView and changeImageVisable; each call overwrites it, so it only
     * refers to the row being handled at that moment.
     */
    ListItemView listItemView = null;
    /**
     * Read directly by every method; refreshData swaps the reference, and delete looks the record
     * up by index in whatever list is current when the worker thread runs.
     */
    List<BusinessTravelModel> msgList;
    String usertoken;
    int userid;
    String username;
    String businessflag;

    /**
     * Holds the position passed to changeImageVisable, which is one above the msgList index:
     * getView matches it against position + 1, and GetJsongDate reads index mLastPosition - 1.
     */
    private int mLastPosition; //最后变换的item的位置
    private View mLastView;//最后一个变换的View
    /**
     * Panel visibility last set by changeImageVisable; getView reapplies it to the matching row,
     * so a recycled view shows the same panel state.
     */
    private int mLastVisibility;//最后一个变换导航的可见状态

    public BusinessTravelAdapter(BusinessTravelManageActivity context, List<BusinessTravelModel> msglist,ListView listView,int userid,String usertoken,String username,String businessflag){
        this.context = context;
        this.msgList = msglist;
        this.listView = listView;
        this.listContainer = LayoutInflater.from(context);
        this.userid = userid;
        this.usertoken = usertoken;
        this.username = username;
        this.mLastPosition = -1;//初始化为-1 表示所有都还没有点击，这样才不会影响前面已经有的item
        this.businessflag = businessflag;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id names a row slot rather than a particular record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        if (convertView == null) {
            // A row is built only when the ListView hands back no recycled view; its widgets are
            // looked up once and kept in a ListItemView stored as the view's tag.
            convertView = listContainer.inflate(R.layout.item_businesstravel, null);

            listItemView = new ListItemView();
            //获取控件对象
            listItemView.add_time = (TextView) convertView.findViewById(R.id.begindate);
            listItemView.departure = (TextView) convertView.findViewById(R.id.fromarea);
            listItemView.destination = (TextView) convertView.findViewById(R.id.toarea);
            listItemView.remarks = (TextView) convertView.findViewById(R.id.remarks);
            listItemView.layoutchoosen = convertView.findViewById(R.id.layoutchoosen);
            listItemView.reviewimage = (ImageView) convertView.findViewById(R.id.reviewimage);
            listItemView.reviewtext = (TextView) convertView.findViewById(R.id.reviewtext);
            listItemView.detail = (RelativeLayout) convertView.findViewById(R.id.detail);
            listItemView.change = (RelativeLayout) convertView.findViewById(R.id.change);
            listItemView.image01 = (ImageView) convertView.findViewById(R.id.image01);
            listItemView.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
            listItemView.image02 = (ImageView) convertView.findViewById(R.id.image02);
            listItemView.changetext = (TextView) convertView.findViewById(R.id.changetext);
            listItemView.deletetext = (TextView) convertView.findViewById(R.id.deletetext);
            listItemView.leave = (RelativeLayout) convertView.findViewById(R.id.leave);
            listItemView.arrive = (RelativeLayout) convertView.findViewById(R.id.arrive);
            listItemView.back = (RelativeLayout) convertView.findViewById(R.id.back);
            listItemView.image03 = (ImageView) convertView.findViewById(R.id.image03);
            listItemView.image04 = (ImageView) convertView.findViewById(R.id.image04);
            listItemView.image05 = (ImageView) convertView.findViewById(R.id.image05);
            listItemView.leavetext = (TextView) convertView.findViewById(R.id.leavetext);
            listItemView.arrivetext = (TextView) convertView.findViewById(R.id.arrivetext);
            listItemView.backtext = (TextView) convertView.findViewById(R.id.backtext);

            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // Recycled rows reuse the holder from the tag, so every widget below must be set again
            // for the new record or it keeps the previous record's state.
            listItemView = (ListItemView) convertView.getTag();
        }
        // Only the row whose index + 1 equals mLastPosition gets the recorded visibility; every
        // other row has its panel hidden, which closes panels left open on recycled views.
        // Example: after changeImageVisable(view, 3) opened a panel, the row at index 2 shows it
        // open and all others hide theirs.
        if (mLastPosition == position + 1) {
            listItemView.layoutchoosen.setVisibility(mLastVisibility);
        } else {
            listItemView.layoutchoosen.setVisibility(View.GONE);
        }

        //设置文字和图片
        BusinessTravelModel businesstravelmodel = msgList.get(position);
        listItemView.add_time.setText(businesstravelmodel.getAdd_time());
        listItemView.departure.setText(businesstravelmodel.getDeparture_name());
        listItemView.destination.setText(businesstravelmodel.getDestination_name());
        // The remarks view is filled with the record's username.
        listItemView.remarks.setText(businesstravelmodel.getUsername());
        // Status 0 and status 2 get the same icons and actions, differing only in the label and
        // its color; status 1 uses the opposite icon set. A status outside 0 to 2 matches none of
        // the three blocks, so that row keeps whatever styling and listeners the recycled view
        // already had.
        if (businesstravelmodel.getStatus() == 0) {
            //未审核的状态
            listItemView.reviewimage.setBackgroundResource(R.drawable.img_weishenhe);
            listItemView.reviewtext.setText("未审核");
            listItemView.reviewtext.setTextColor(0xffb3b3dc);
            listItemView.changetext.setTextColor(0xff19187e);
            listItemView.deletetext.setTextColor(0xff19187e);
            listItemView.leavetext.setTextColor(0xffb9b9b9);
            listItemView.arrivetext.setTextColor(0xffb9b9b9);
            listItemView.backtext.setTextColor(0xffb9b9b9);
            listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
            listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
            listItemView.image03.setBackgroundResource(R.drawable.img_likai_un);
            listItemView.image04.setBackgroundResource(R.drawable.img_dida_un);
            listItemView.image05.setBackgroundResource(R.drawable.img_guilai_un);
            // Leave, arrive and back are only made unclickable here; this adapter sets no click
            // listener on them.
            listItemView.leave.setClickable(false);
            listItemView.arrive.setClickable(false);
            listItemView.back.setClickable(false);
            // Edit and delete work only on the current user's own records; for other users'
            // records both are made unclickable and shown with the _un icons.
            if (businesstravelmodel.getUserid()==userid) {
                listItemView.changetext.setTextColor(0xff19187e);
                listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
                listItemView.deletetext.setTextColor(0xff19187e);
                listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
                // setOnClickListener also makes the view clickable again, which undoes a
                // setClickable(false) left on a recycled row by an earlier bind.
                listItemView.change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", userid);
                        bundle.putString("usertoken", usertoken);
                        bundle.putInt("change", 1);
                        // position is captured at bind time and the id is read from msgList when
                        // the button is pressed, so after refreshData it takes the record that now
                        // sits at that index.
                        bundle.putInt("id", msgList.get(position).getId());
                        intent.putExtras(bundle);
                        intent.setClass(context, UpdateBusinessTravelActivity.class);
                        context.startActivity(intent);
                    }
                });

                listItemView.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The network check runs before the dialog, so no confirmation is shown
                        // while offline.
                        boolean networkState = NetworkDetector.detect(context);
                        if (networkState == false) {
                            Toast.makeText(context.getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
                        } else {
                            alert = new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("确定要删除么？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int i) {
                                            // The request runs off the UI thread. The shared
                                            // runnable reads mLastPosition, not this row's
                                            // position, so the record deleted is the one whose
                                            // panel was last toggled through changeImageVisable.
                                            new Thread(runnable).start();
                                        }

                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int i) {
                                            dialog.cancel();
                                        }

                                    })
                                    .show();
                        }
                    }
                });
            }else {
                // setClickable(false) stops these rows from reacting to taps, even if the recycled
                // view still holds a listener from an earlier bind.
                listItemView.changetext.setTextColor(0xffb9b9b9);
                listItemView.change.setClickable(false);
                listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
                listItemView.delete.setClickable(false);
                listItemView.deletetext.setTextColor(0xffb9b9b9);
                listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
            }

        }
        // Approved records (status 1) have edit and delete disabled for everyone, owner included,
        // and the leave/arrive/back icons switch to their active drawables. Those three views are
        // not made clickable here, so they keep whatever clickability the layout or an earlier
        // bind left.
        if (businesstravelmodel.getStatus() == 1) {
            listItemView.reviewimage.setBackgroundResource(R.drawable.ima_tongguo);
            listItemView.reviewtext.setText("已通过");
            listItemView.reviewtext.setTextColor(0xff62ce55);
            listItemView.changetext.setTextColor(0xffb9b9b9);
            listItemView.deletetext.setTextColor(0xffb9b9b9);
            listItemView.leavetext.setTextColor(0xff19187e);
            listItemView.arrivetext.setTextColor(0xff19187e);
            listItemView.backtext.setTextColor(0xff19187e);
            listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
            listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
            listItemView.image03.setBackgroundResource(R.drawable.img_likai);
            listItemView.image04.setBackgroundResource(R.drawable.img_dida);
            listItemView.image05.setBackgroundResource(R.drawable.img_guilai);
            listItemView.change.setClickable(false);
            listItemView.delete.setClickable(false);
        }
        // Returned records (status 2) repeat the status 0 setup, so owners can still edit or
        // delete them.
        if (businesstravelmodel.getStatus() == 2) {
            listItemView.reviewimage.setBackgroundResource(R.drawable.ima_dahui);
            listItemView.reviewtext.setText("被打回");
            listItemView.reviewtext.setTextColor(0xffFF3434);
            listItemView.changetext.setTextColor(0xff19187e);
            listItemView.deletetext.setTextColor(0xff19187e);
            listItemView.leavetext.setTextColor(0xffb9b9b9);
            listItemView.arrivetext.setTextColor(0xffb9b9b9);
            listItemView.backtext.setTextColor(0xffb9b9b9);
            listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
            listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
            listItemView.image03.setBackgroundResource(R.drawable.img_likai_un);
            listItemView.image04.setBackgroundResource(R.drawable.img_dida_un);
            listItemView.image05.setBackgroundResource(R.drawable.img_guilai_un);
            listItemView.leave.setClickable(false);
            listItemView.arrive.setClickable(false);
            listItemView.back.setClickable(false);
            if (businesstravelmodel.getUserid()==userid) {
                listItemView.changetext.setTextColor(0xff19187e);
                listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
                listItemView.deletetext.setTextColor(0xff19187e);
                listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
                listItemView.change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", userid);
                        bundle.putString("usertoken", usertoken);
                        bundle.putInt("change", 1);
                        bundle.putInt("id", msgList.get(position).getId());
                        intent.putExtras(bundle);
                        intent.setClass(context, UpdateBusinessTravelActivity.class);
                        context.startActivity(intent);
                    }
                });

                listItemView.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        boolean networkState = NetworkDetector.detect(context);
                        if (networkState == false) {
                            Toast.makeText(context.getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
                        } else {
                            alert = new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("确定要删除么？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int i) {
                                            new Thread(runnable).start();
                                        }

                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int i) {
                                            dialog.cancel();
                                        }

                                    })
                                    .show();
                        }
                    }
                });
            }else {
                listItemView.changetext.setTextColor(0xffb9b9b9);
                listItemView.change.setClickable(false);
                listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
                listItemView.delete.setClickable(false);
                listItemView.deletetext.setTextColor(0xffb9b9b9);
                listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
            }
        }
        // 监听器
        listItemView.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", msgList.get(position).getId());
                Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
                bundle.putString("u_name", username);
                bundle.putInt("userid", userid);
                bundle.putString("usertoken", usertoken);
                bundle.putString("businessflag", businessflag);
                intent.putExtras(bundle);
                intent.setClass(context, BusinessTravelDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Confirmation dialog from the most recent delete tap; each tap replaces the reference.
     */
    AlertDialog alert;
    /**
     * Built with Handler's no-argument constructor, so it is bound to the looper of the thread
     * that creates the adapter. That lets handleMessage show toasts and reload data after the
     * worker thread finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // runnable always sends "ok", and the value is only logged; success is decided from
            // the response fields instead.
            String val = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            // 更新界面
            if (jsonString_bussinesstravel != null) {
                getData(jsonString_bussinesstravel);
                if (msgStr == 1) {
                    Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
                    context.initdata1();
                } else {
                    Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Written by the worker thread and read by handler after the message arrives. It is never
     * cleared, so a failed request leaves the previous response in place.
     */
    String jsonString_bussinesstravel;
    /**
     * Defaults to 0, so a reply whose msg cannot be read counts as a failure unless an earlier
     * reply set it to 1.
     */
    private int msgStr;
    String msgbox;

    // 后台线程发送删除请求，完成后通知handler
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Any exception is caught and printed, including the IndexOutOfBoundsException
                // that GetJsongDate raises when no row has been toggled, and the message is still
                // sent, so handler always runs.
                jsonString_bussinesstravel = GetJsongDate();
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
     * Swaps the list reference without copying and redraws. mLastPosition is kept, so a later
     * delete indexes into the new list.
     */
    public void refreshData(List<BusinessTravelModel> listItems) {
        msgList = listItems;
        notifyDataSetChanged();
    }

    /**
     * 改变选项按钮的可见性
     *
     * @param view     ：整个视图根布局
     * @param position ：item的位置
     */
    public void changeImageVisable(View view, final int position) {
        //首先判断mLastView是否有被点击
        if (mLastView != null) {
            //判断之前被点击的是不是现在被点击的 是同一个就不执行
            if (mLastPosition != position) {
                // Hides the previously toggled row's panel only when a different position is
                // tapped; a second tap on the same row is handled by the toggle below.
                listItemView = (ListItemView) mLastView.getTag();
                switch (listItemView.layoutchoosen.getVisibility()) {
                    case View.VISIBLE:
                        listItemView.layoutchoosen.setVisibility(View.GONE);
                        break;

                }
            }

        }
        // Recorded before the toggle, so getView and GetJsongDate use this tap's position even if
        // the view has no holder tag.
        mLastPosition = position;
        mLastView = view;

        listItemView = (ListItemView) view.getTag();
        if (listItemView != null) {
            // Flips the panel between GONE and VISIBLE and stores the result for getView. Example:
            // a first tap on position 3 shows the panel and stores VISIBLE; a second tap on 3
            // skips the hide above, finds VISIBLE, hides it and stores GONE. A panel that is
            // INVISIBLE is left unchanged.
            switch (listItemView.layoutchoosen.getVisibility()) {
                case View.GONE:
                    listItemView.layoutchoosen.setVisibility(View.VISIBLE);
                    mLastVisibility = View.VISIBLE;
                    break;

                case View.VISIBLE:
                    listItemView.layoutchoosen.setVisibility(View.GONE);
                    mLastVisibility = View.GONE;
                default:
                    break;
            }
        }


    }

    //发送删除请求，返回服务器的Json数据：
    public String GetJsongDate() throws JSONException{
        // Builds the del_attendance request from the user's id and token and the id at index
        // mLastPosition - 1, with mLastPosition 0 also mapped to index 0. Example: mLastPosition 3
        // sends msgList.get(2).getId(); mLastPosition -1, before any toggle, calls get(-2) and
        // throws.
        JSONObject param = new JSONObject();
        param.put("action", "del_attendance");
        param.put("userid", userid);
        param.put("usertoken", usertoken);
        if (mLastPosition == 0) {
            param.put("id", msgList.get(0).getId());
        } else {
            param.put("id", msgList.get(mLastPosition - 1).getId());
        }
        // Returns the reply string from HttpUtil.JsonPost, which handler later parses through
        // getData.
        return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
    }

    //    获取json数据中的msg和msgbox：
    public void getData(String str) {
        JSONObject jsonObject = null;
        try {
            // Expects an object with an int msg and a string msgbox. On a parse error the fields
            // that were not yet read keep their previous values.
            jsonObject = new JSONObject(str);
            msgStr = jsonObject.getInt("msg");
            msgbox = jsonObject.getString("msgbox");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * View holder stored in each row's tag, so findViewById runs once per inflated row instead of
     * on every bind.
     */
    public class ListItemView {
        public TextView add_time;
        public TextView departure;
        public TextView destination;
        public TextView remarks;
        public View layoutchoosen;
        public ImageView reviewimage;
        public TextView reviewtext;
        public RelativeLayout detail;
        public RelativeLayout change;
        public ImageView image01;
        public RelativeLayout delete;
        public ImageView image02;
        public TextView changetext;
        public TextView deletetext;
        public RelativeLayout leave;
        public RelativeLayout arrive;
        public RelativeLayout back;
        public ImageView image03;
        public ImageView image04;
        public ImageView image05;
        public TextView leavetext;
        public TextView arrivetext;
        public TextView backtext;
    }

}
