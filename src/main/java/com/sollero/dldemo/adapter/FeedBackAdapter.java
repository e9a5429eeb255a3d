/*
 * Backs a ListView of feedback entries, showing each entry's title and add time in an
 * item_feedback row. getView reuses recycled rows through a ListItemView holder kept as the row's
 * tag. refreshData replaces the list and calls notifyDataSetChanged so the ListView binds its rows
 * again from the new data.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.FeedBackListActivity;
import com.sollero.dldemo.dal.FeedBackModel;
import com.example.diling_sollero.R;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter{

	ListItemView listItemView = null;	
	private LayoutInflater listContainer;
	List<FeedBackModel> msgList;       
	private ListView listView;
	private FeedBackListActivity context;
	public TextView title;
   public FeedBackAdapter(FeedBackListActivity context,List<FeedBackModel> msgList,ListView msgListView){
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);
		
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
		// Ids are positions, so an id stays with a slot rather than an entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only newly inflated rows get a holder; recycled rows read theirs back from the tag, so
		// each row's view lookups run once.
		if (convertView == null) {			
			convertView = listContainer.inflate(R.layout.item_feedback, null);			
			listItemView = new ListItemView();
			listItemView.title = (TextView)convertView.findViewById(R.id.title);
			listItemView.add_time = (TextView)convertView.findViewById(R.id.add_time);	
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// Both text views are set on every bind, which replaces whatever a recycled row showed
		// before.
		FeedBackModel feedbackmodel = msgList.get(position);	
		listItemView.title.setText(feedbackmodel.getTitle());
		listItemView.add_time.setText(feedbackmodel.getAdd_time());
		return convertView;
	}

	static class ListItemView{
		
		public TextView title;	
		public TextView add_time;

	}
	
	/**
	 * The given list is kept by reference and getCount reads its size from then on.
	 */
	public void refreshData(List<FeedBackModel> listItems){
		this.msgList = listItems;	
		
		this.notifyDataSetChanged();
	}


}
