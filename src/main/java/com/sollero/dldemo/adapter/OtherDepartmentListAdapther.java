/*
 * Builds the narrow side list of departments for OtherCustomerListActivity, one
 * item_otherdepartment TextView per DepartmentModel. The row at the activity's static cur_pos gets
 * a highlight drawable and white text, and all other rows get a plain background and blue text.
 * Each department title is cut to its first three characters, stacked vertically. Highlighting
 * reads cur_pos at bind time, so a change to it only shows once rows are rebound, for example
 * after refreshData.
 */
package com.sollero.dldemo.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.OtherCustomerListActivity;
import com.sollero.dldemo.dal.DepartmentModel;
import com.example.diling_sollero.R;

import java.util.List;

public class OtherDepartmentListAdapther extends BaseAdapter {
	List<DepartmentModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private OtherCustomerListActivity context;


	public OtherDepartmentListAdapther(OtherCustomerListActivity context,
			List<DepartmentModel> msgList, ListView msgListView) {
		super();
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
			convertView = listContainer
					.inflate(R.layout.item_otherdepartment, null);
			listItemView = new ListItemView();
			listItemView.textview = (TextView) convertView
					.findViewById(R.id.textview);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		DepartmentModel departmentmodel = msgList.get(position);
		// Both branches set background and text color, so a recycled view that was highlighted is
		// reset when it is bound to another position.
		if (position == OtherCustomerListActivity.cur_pos) {

			listItemView.textview.setBackgroundResource(R.drawable.ima_cebian02);
			listItemView.textview.setTextColor(Color.WHITE);

		} else {

			listItemView.textview.setBackgroundColor(414141);
			// This ARGB literal has full alpha, so the blue is opaque.
			listItemView.textview.setTextColor(0xff1a578e);
		}
		String title = departmentmodel.getTitle();
		// At most the first three characters are shown, one per line, each followed by \r\n.
		char[] charArray = title.toCharArray();
		// 前三个字竖排显示
		String text = "";
		// Example: the title "ABCDE" gives "A\r\nB\r\nC\r\n", a two-character title gives two
		// lines, and an empty title gives empty text.
		for (int i = 0; i < charArray.length && i < 3; i++) {
			text = text + charArray[i] + "\r\n";
		}
		listItemView.textview.setText(text);

		return convertView;
	}

	public void refreshData(List<DepartmentModel> listItems) {

		// Only the list reference changes; the highlighted row is still chosen by cur_pos, not by
		// the list contents.
		this.msgList = listItems;

		notifyDataSetChanged();
	}

	static class ListItemView { // 自定义控件集合
		public TextView textview;


	}

}
