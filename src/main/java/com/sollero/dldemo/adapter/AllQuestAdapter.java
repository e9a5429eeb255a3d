/*
 * Binds QuestModel rows from SearchQuestListActivity into item_todoquest list rows and opens a
 * detail screen when a row's detail area is tapped. getView reuses recycled rows through the
 * ListItemView holder stored in the view tag. It then fills the text fields, maps the numeric
 * priority to a label, and attaches a click listener that carries the quest id with the user id
 * and token. refreshData swaps the backing list and redraws.
 */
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

import com.sollero.dldemo.DoneQuestDetailActivity;
import com.sollero.dldemo.SearchQuestListActivity;
import com.sollero.dldemo.ToDoQuestDetailActivity;
import com.sollero.dldemo.dal.QuestModel;
import com.example.diling_sollero.R;

import java.util.List;

public class AllQuestAdapter extends BaseAdapter{
    private SearchQuestListActivity context;
	private LayoutInflater listContainer;		
	private int mLastPosition;
	List<QuestModel> msgList;
	private ListView listView;
	int userid;
	String usertoken;

	/**
	 * Shared holder slot, reassigned on every getView call to the holder of the row being bound.
	 */
	ListItemView listItemView = null;
	
	private int mLastVisibility;
   
    public AllQuestAdapter(SearchQuestListActivity context, List<QuestModel> msgList,ListView msgListView,int userid,String usertoken) {	
    
		this.context = context;			
		this.msgList = msgList;
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);	
		this.userid=userid;
		this.usertoken=usertoken;
		//初始化
		mLastPosition = -1;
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
		// Position doubles as the id, so ids follow list order rather than quest ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,  ViewGroup parent) {		
		// A new row is inflated and its views looked up once; a recycled row gets them back from
		// its tag.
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
			listItemView = (ListItemView) convertView.getTag();
		}
        final QuestModel questmodel= msgList.get(position);
        listItemView.remarks.setText(questmodel.getRemarks());
        listItemView.transactor_name.setText(questmodel.getTransactor_name());
        listItemView.start_date.setText(questmodel.getStart_date());
        listItemView.end_date.setText(questmodel.getEnd_date());
        // 0, 1 and 2 map to low, medium and high labels; any other value leaves the label
        // unchanged, so a recycled row keeps the text it last showed.
        if(questmodel.getPriority()==0){
        	listItemView.priority.setText("低");
        }
        if(questmodel.getPriority()==1){
        	listItemView.priority.setText("中");
        }
        if(questmodel.getPriority()==2){
        	listItemView.priority.setText("高");
        }
        // A new listener is set on every bind, replacing the recycled row's old one. It reads
        // msgList at click time, so after a refreshData, position refers to the new list.
        listItemView.detail.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		Intent intent=new Intent();
    		    Bundle bundle=new Bundle();
    		    bundle.putInt("id",msgList.get(position).getId());
    		    Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
    		    bundle.putInt("userid", userid);
    		    bundle.putString("usertoken", usertoken);
    		    intent.putExtras(bundle);
    		    // Status 1 opens the to-do detail screen; every other status opens the done detail
    		    // screen.
    		    if(msgList.get(position).getStatus()==1){
    		    intent.setClass(context, ToDoQuestDetailActivity.class);
    		    }else{
        		intent.setClass(context, DoneQuestDetailActivity.class);
        		}
        		context.startActivity(intent);		
			}		
		});  
        return convertView;
	}
	
	/**
	 * Holds a row's child views so rebinding a recycled row avoids repeated findViewById calls.
	 */
	static class ListItemView {
		public TextView remarks;
		public TextView transactor_name;
        public TextView start_date;
        public TextView end_date;
        public TextView priority;
        public RelativeLayout detail;
	}
	/**
	 * Stores the given list reference rather than a copy, so getCount and getView then read the
	 * caller's list directly.
	 */
	public void refreshData(List<QuestModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}
}
