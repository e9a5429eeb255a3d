/*
 * Binds a list of CaidanSort entries to ListView rows, one inflated list_caidan_category row per
 * entry showing its title in white text. Rows are recycled through a holder stored as the view's
 * tag. The row whose index equals the stored selected position gets a drawable background, and
 * every other row gets a flat grey. setSelectedPosition only stores the index and does not redraw,
 * so the highlight moves on the next getView pass, for example after refreshData.
 */
package com.sollero.dldemo.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.CaidanActivity;
import com.sollero.dldemo.dal.CaidanSort;
import com.example.diling_sollero.R;

import java.util.List;

public class CaidanSortAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
	private List<CaidanSort> listItems;
	ListItemView listItemView=null;
	/**
	 * -1 matches no row index, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
    /**
     * The ListView argument is not kept; the caller's list is stored by reference, so changes to
     * it show on the next redraw.
     */
    public CaidanSortAdapter(CaidanActivity context,
			List<CaidanSort> CaidanSortList, ListView listView_caidansort) {
    	listContainer = LayoutInflater.from(context);
    	listItems = CaidanSortList;
	}
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no row to recycle, inflate one and cache its child views in a holder on the tag, so
		// recycled rows skip the findViewById lookups.
		if(convertView==null)
		{
			convertView = listContainer.inflate(R.layout.list_caidan_category, null);
	         listItemView = new ListItemView();  
	         listItemView.name = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(listItemView);
			listItemView.layout = (LinearLayout) convertView.findViewById(R.id.RelativeLayout02);
		 
		 }else{
		        listItemView = (ListItemView)convertView.getTag(); 
		            }
		 
		// The background is set in both branches because a recycled row may still carry the
		// highlight from the position it showed before.
		if (selectedPosition == position) {
	        listItemView.name.setTextColor(Color.WHITE);
	        listItemView.layout.setBackgroundResource(R.drawable.ima_cebian02);
	    } else {
	    	listItemView.name.setTextColor(Color.WHITE);
	    	listItemView.layout.setBackgroundColor(Color.parseColor("#b9b9b9"));
	    }

		final CaidanSort caidanSort = listItems.get(position);
		// 设置名称
		String name = caidanSort.getTitle();	
        listItemView.name.setText(name);
        listItemView.name.setTextColor(Color.WHITE);
        return convertView;
	}
	static class ListItemView{           
		        public TextView name; 
		        public TextView id; 
		        public LinearLayout layout; 
				public TextView restaurantId;
	}
	/**
     * 刷新数据
     * */
	public void refreshData(List<CaidanSort> listItems) {
		// Only the reference is swapped; selectedPosition is kept, so it may now point at a
		// different entry in the new list.
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}
}
