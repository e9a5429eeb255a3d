package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.ExpenseStyleActivity;
import com.sollero.dldemo.dal.NoticeStyleModel;
import com.example.diling_sollero.R;

import java.util.List;

//费用类别
public class ExpenseStypeAdapter extends BaseAdapter {
	List<NoticeStyleModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private ExpenseStyleActivity context;

	public ExpenseStypeAdapter(ExpenseStyleActivity context,
			List<NoticeStyleModel> msgList, ListView msgListView) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		listContainer = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_noticestyle, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.title.setText(msgList.get(position).getTitle());
		return convertView;
	}

	static class ListItemView {
		public TextView title;
	}

	public void refreshData(List<NoticeStyleModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}
}
