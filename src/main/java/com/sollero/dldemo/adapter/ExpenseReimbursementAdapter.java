/*
 * Backs a ListView of expense records by filling item_expense rows from the ExpenseModel at each
 * position. getView caches each row's child views in a ListItemView holder stored as the row's
 * tag. Tapping a row's detail area starts ExpenseReimbursementDetailActivity with the record id
 * and the user id and token given to the constructor. refreshData swaps in a new list and asks the
 * ListView to redraw, so getCount, getItem and the click handlers read whichever list was last
 * given.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.ExpenseReimbursementDetailActivity;
import com.sollero.dldemo.ExpenseReimbursementListActivity;
import com.sollero.dldemo.dal.ExpenseModel;
import com.example.diling_sollero.R;

import java.util.List;

public class ExpenseReimbursementAdapter extends BaseAdapter{

	/**
	 * Holder for the row currently being bound; each getView call overwrites it, so it keeps no
	 * lasting state per row.
	 */
	ListItemView listItemView = null;	
	private LayoutInflater listContainer;
	List<ExpenseModel> msgList;   
	private int msgStr;
	private ListView listView;
	private ExpenseReimbursementListActivity context;
	int userid;
	String usertoken;
	String username;
	int roleid;
	String msgbox;
	/**
	 * Position whose layoutchoosen panel takes mLastVisibility; the starting value -1 matches no
	 * position, so rows begin with the panel hidden.
	 */
	private int mLastPosition;
	private int mLastVisibility;	
	String jsonString_expense;
	
   public ExpenseReimbursementAdapter(ExpenseReimbursementListActivity context,List<ExpenseModel> msgList,ListView msgListView,int userid, String usertoken){
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);
		this.userid= userid;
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
		// The position doubles as the id, so an id belongs to a slot, not a record, and shifts
		// when refreshData supplies a reordered list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// A null convertView means no recycled row is available, so one is inflated and its views
		// looked up once; recycled rows read the holder back from their tag and skip findViewById
		// while scrolling.
		if (convertView == null) {			
			convertView = listContainer.inflate(R.layout.item_expense, null);			
			listItemView = new ListItemView();
			
			listItemView.add_time = (TextView)convertView.findViewById(R.id.addtime);	
			listItemView.user_name = (TextView)convertView.findViewById(R.id.user_name);	
			listItemView.title = (TextView)convertView.findViewById(R.id.title);
			listItemView.layoutchoosen = convertView.findViewById(R.id.layoutchoosen);	
			listItemView.reviewimage =(ImageView)convertView.findViewById(R.id.reviewimage);
			listItemView.reviewtext = (TextView)convertView.findViewById(R.id.reviewtext);			
			listItemView.detail = (RelativeLayout)convertView.findViewById(R.id.detail);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}

		// A recycled row still carries the panel visibility of the position it showed before, so
		// every bind must set it again.
		if (mLastPosition == position) {  
            
			listItemView.layoutchoosen.setVisibility(mLastVisibility);  
        } else {  
        	 listItemView.layoutchoosen.setVisibility(View.GONE);
        }  
		ExpenseModel expensemodel = msgList.get(position);	
		listItemView.add_time.setText(expensemodel.getAdd_time());
		listItemView.title.setText(expensemodel.getTitle());
		listItemView.user_name.setText(expensemodel.getUser_name());

		// Every row gets the same status image, text and colour, whatever the record holds.
		listItemView.reviewimage.setBackgroundResource(R.drawable.ima_tongguo);
		listItemView.reviewtext.setText("已通过");
		listItemView.reviewtext.setTextColor(0xFF62B355);
		// A new listener is set on each bind so that a recycled row opens the record at its
		// current position, captured through the final parameter.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
		    	Bundle bundle = new Bundle();	    	
		    	// msgList is read when the click happens, so after refreshData the id comes from
		    	// the newer list.
		    	bundle.putInt("id", msgList.get(position).getId());
		    	bundle.putString("u_name", username);
		    	bundle.putInt("userid", userid);
		    	bundle.putString("usertoken", usertoken);
		    	bundle.putInt("roleid", roleid);
		    	bundle.putInt("approve",2);
		    	intent.putExtras(bundle);
				intent.setClass(context, ExpenseReimbursementDetailActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ListItemView{
		public TextView user_name;
		public TextView title;	
		public TextView add_time;
        public View layoutchoosen;
        public ImageView reviewimage;
        public TextView reviewtext;
		public RelativeLayout detail;
	}
	
	/**
	 * The adapter keeps a reference to the passed list itself, so later changes to that list show
	 * at the next redraw.
	 */
	public void refreshData(List<ExpenseModel> listItems){
		this.msgList = listItems;	
		
		this.notifyDataSetChanged();
	}


}
