/*
 * Shows customers in item_phonelist rows with title, address and a picture. The picture is loaded
 * through the imageLoader and options fields of the SelectCustomerActivity passed in, so that
 * activity must have both ready before the list is shown. The image address is baseUrl followed by
 * the customer's img_url. Recycled rows are rebound through a ListItemView tag, and refreshData
 * replaces the list and redraws.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.SelectCustomerActivity;
import com.sollero.dldemo.dal.CustomerModel;
import com.example.diling_sollero.R;

import java.util.List;

/**
 * 选择客户的列表: 名称、地址与图片
 */
public class SelectCustomerAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	List<CustomerModel> msgList;
	ListItemView listItemView = null;
	/**
	 * Joined to each img_url by plain string concatenation, so any separator has to be part of
	 * img_url already.
	 */
	public String baseUrl = "http://images.backend.example";
	private SelectCustomerActivity context;

	public SelectCustomerAdapter(SelectCustomerActivity context,
			List<CustomerModel> msgList, ListView msgListView) {
		this.context = context;
		this.msgList = msgList;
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
			convertView = listContainer.inflate(R.layout.item_phonelist, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.address = (TextView) convertView.findViewById(R.id.address);
			listItemView.image = (ImageView) convertView.findViewById(R.id.reviewimage);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		CustomerModel customermodel = msgList.get(position);
		listItemView.title.setText(customermodel.getTitle());
		listItemView.address.setText(customermodel.getAddress());
		// Called on every bind, recycled rows included, so each row requests the picture of the
		// customer now at its position.
		context.imageLoader.displayImage(baseUrl + customermodel.getImg_url(),
				listItemView.image, context.options);
		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
		public TextView address;
	}

	/**
	 * 刷新数据
	 * */
	public void refreshData(List<CustomerModel> listItems) {
		this.msgList = listItems;
		this.notifyDataSetChanged();
	}
}
