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

import com.sollero.dldemo.DoneHandUpQuestActivity;
import com.sollero.dldemo.DoneQuestDetailActivity;
import com.sollero.dldemo.ToDoQuestDetailActivity;
import com.sollero.dldemo.dal.QuestModel;
import com.example.diling_sollero.R;

import java.util.List;

public class HandUpQuestAdapter extends BaseAdapter{

	ListItemView listItemView = null;	
	private LayoutInflater listContainer;
	List<QuestModel> msgList;   
	private ListView listView;
	private DoneHandUpQuestActivity context;
	int userid;
	String usertoken;
	String username;
	private int mLastPosition;
	private int mLastVisibility;	

   public HandUpQuestAdapter(DoneHandUpQuestActivity context,List<QuestModel> msgList,ListView msgListView,int userid, String usertoken){
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);
	
		this.userid=userid;
		this.usertoken = usertoken;
		this.mLastPosition=-1;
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
		// The id is just the position, so it is not stable across refreshData calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Views are looked up only when a row is first inflated; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {			
			convertView = listContainer.inflate(R.layout.item_todoquest, null);			
			listItemView = new ListItemView();
				
			listItemView.remarks = (TextView)convertView.findViewById(R.id.remarks);	
			listItemView.transactor_name = (TextView)convertView.findViewById(R.id.transactor_name);	
			listItemView.start_date = (TextView)convertView.findViewById(R.id.start_date);
			listItemView.end_date = (TextView)convertView.findViewById(R.id.end_date);
			listItemView.priority = (TextView)convertView.findViewById(R.id.priority);		
			listItemView.detail = (RelativeLayout)convertView.findViewById(R.id.detail);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}

		
		QuestModel questmodel = msgList.get(position);	
		listItemView.remarks.setText(questmodel.getRemarks());
		listItemView.transactor_name.setText(questmodel.getTransactor_name());
		listItemView.start_date.setText(questmodel.getStart_date());
		listItemView.end_date.setText(questmodel.getEnd_date());
		

		// Priorities 0, 1 and 2 each set one fixed label, and the checks exclude each other, so at
		// most one of them runs; other values set no text.
		if(questmodel.getPriority() == 0){
			listItemView.priority.setText("低");
			
		}
		if(questmodel.getPriority() == 1){
			listItemView.priority.setText("中");
		
		}
		if(questmodel.getPriority() == 2){
			listItemView.priority.setText("高");
		
		}
		
		// The listener is replaced on every bind so a recycled row opens the task at its current
		// position through the final parameter.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			Intent intent = new Intent();
		    Bundle bundle = new Bundle();
		    	// msgList is read at click time, so after refreshData the id and status come from
		    	// the newer list.
		    	bundle.putInt("id", msgList.get(position).getId());
		    	Log.i("aaaaaaaa",String.valueOf(msgList.get(position).getId()));
		    	bundle.putInt("userid", userid);
		    	bundle.putString("usertoken", usertoken);
		    	// Status 1 adds the extra aa set to 1 and opens the to-do detail screen; any other
		    	// status opens the done detail screen with only id, userid and usertoken.
		    	if(msgList.get(position).getStatus() == 1){
		    		bundle.putInt("aa", 1);
		    		intent.putExtras(bundle);
					intent.setClass(context, ToDoQuestDetailActivity.class);
		    	}
		    	else{
					intent.putExtras(bundle);
					intent.setClass(context, DoneQuestDetailActivity.class);
		    	};
		    	
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ListItemView{
		
		public TextView remarks;
		public TextView transactor_name;	
		public TextView start_date;
		public TextView end_date;
		public TextView priority;
		public RelativeLayout detail;
	}
	
	/**
	 * The passed list is kept by reference, and notifyDataSetChanged makes the ListView call
	 * getView again for its visible rows.
	 */
	public void refreshData(List<QuestModel> listItems){
		this.msgList = listItems;	
		
		this.notifyDataSetChanged();
	}

}
