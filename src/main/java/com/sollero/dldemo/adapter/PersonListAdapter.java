/*
 * Shows staff nick names for StuffListActivity in the item_noticestyle row layout, so each row's
 * single title view carries a person's nick name. A ListItemView tag caches that view on first
 * inflation and is read back for recycled rows. refreshData replaces the list and redraws.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.StuffListActivity;
import com.sollero.dldemo.dal.PersonModel;
import com.example.diling_sollero.R;

import java.util.List;

//人员列表
public class PersonListAdapter extends BaseAdapter {
	List<PersonModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private StuffListActivity context;

	public PersonListAdapter(StuffListActivity context,
			List<PersonModel> msgList, ListView msgListView) {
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
		// Ids are list positions, so they carry no person identity.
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
		// The title view of the shared layout is filled from getNick_name, not from any title
		// field.
		listItemView.title.setText(msgList.get(position).getNick_name());
		return convertView;
	}

	static class ListItemView {
		public TextView title;
	}

	public void refreshData(List<PersonModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}
}
