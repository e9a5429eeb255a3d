package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.ToDoQuestDetailActivity;
import com.sollero.dldemo.ToDoQuestListActivity;
import com.sollero.dldemo.dal.QuestModel;
import com.example.diling_sollero.R;

import java.util.List;

public class ToDoQuestAdapter extends BaseAdapter{
    /**
     * Stored so the click handler can start the detail activity from the list activity.
     */
    private ToDoQuestListActivity context;
    private LayoutInflater listContainer;
    List<QuestModel> msgList;
    String username;


    /**
     * Holder of the most recently bound row. It is overwritten on every getView call.
     */
    ListItemView listItemView = null;
    private ListView listView;
    int userid;
    String usertoken;
    private int mLastPosition;
    private int mLastVisibility;

    /**
     * The list is kept by reference, the ListView is stored, and mLastPosition starts at -1.
     */
    public ToDoQuestAdapter(ToDoQuestListActivity context, List<QuestModel> msgList, ListView msgListView, int userid, String usertoken) {
        this.context=context;
        this.msgList = msgList;
        listView=msgListView;
        listContainer = LayoutInflater.from(context);
        this.userid = userid;
        this.usertoken = usertoken;
        mLastPosition=-1;
    }

    public int getCount() {
        return msgList.size();
    }

    public Object getItem(int position) {
        return msgList.get(position);
    }
    /**
     * Ids are positions, so they shift whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * New row views are inflated from item_todoquest and their six children are looked up once.
     * Recycled views read the cached holder instead.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = listContainer.inflate(R.layout.item_todoquest, null);
            listItemView = new ListItemView();

            listItemView.remarks = (TextView) convertView.findViewById(R.id.remarks);
            listItemView.transactor_name = (TextView) convertView.findViewById(R.id.transactor_name);
            listItemView.start_date = (TextView) convertView.findViewById(R.id.start_date);
            listItemView.end_date = (TextView) convertView.findViewById(R.id.end_date);
            listItemView.priority = (TextView) convertView.findViewById(R.id.priority);
            listItemView.detail=(RelativeLayout) convertView.findViewById(R.id.detail);

            convertView.setTag(listItemView);

        }else{
            listItemView = (ListItemView)convertView.getTag();
        }
        final QuestModel questmodel = msgList.get(position);
        listItemView.remarks.setText(questmodel.getRemarks());
        listItemView.transactor_name.setText(questmodel.getUser_name());
        listItemView.start_date.setText(questmodel.getStart_date());
        listItemView.end_date.setText(questmodel.getEnd_date());
        // Priority values 0, 1 and 2 each map to their own fixed label.
        if(questmodel.getPriority()==0){listItemView.priority.setText("低");}
        if(questmodel.getPriority()==1){listItemView.priority.setText("中");}
        if(questmodel.getPriority()==2){listItemView.priority.setText("高");}

        // A new listener per bind captures the position, and the id is fetched from msgList at
        // click time. Unlike the repair list, no user name is put in the bundle.
        listItemView.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", msgList.get(position).getId());
                Log.i("aaaaaaaa",String.valueOf(msgList.get(position).getId()));
                bundle.putInt("userid",userid);
                bundle.putString("usertoken", usertoken);
                intent.putExtras(bundle);
                intent.setClass(context, ToDoQuestDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static  class ListItemView{
        public TextView remarks;
        public TextView transactor_name;
        public TextView start_date;
        public TextView end_date;
        public TextView priority;
        public RelativeLayout detail;
    }
    /**
     * Replaces the list reference and redraws.
     */
    public void refreshData( List<QuestModel> listItems) {
        this.msgList = listItems;
        notifyDataSetChanged();
    }


}
