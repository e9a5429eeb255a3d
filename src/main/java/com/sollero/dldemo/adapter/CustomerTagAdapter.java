/*
 * Binds CustomerModel entries for CustomerTagListActivity to item_phonelist rows showing the
 * title, the address, an empty phone field, a label when the latitude string is non-empty, and an
 * image from baseUrl plus the image path. Rows are recycled through a holder kept on the view's
 * tag, and the detail section is hidden when a row is inflated. Images load through the activity's
 * imageLoader and options. They fade in only on the first completed load of each URI, tracked in a
 * static list shared by every instance of the listener.
 */
package com.sollero.dldemo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.CustomerTagListActivity;
import com.sollero.dldemo.dal.CustomerModel;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CustomerTagAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	List<CustomerModel> msgList;
	ListItemView listItemView = null;
	/**
	 * One listener instance serves every row bound by this adapter.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public String baseUrl = "http://images.backend.example";

	private CustomerTagListActivity context;
	private ListView listView;

	public CustomerTagAdapter(CustomerTagListActivity context,
			List<CustomerModel> msgList, ListView msgListView) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its child views cached in a holder on the tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_phonelist, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView
					.findViewById(R.id.title);
			listItemView.telephone = (TextView) convertView
					.findViewById(R.id.telephone);
			listItemView.address = (TextView) convertView
					.findViewById(R.id.address);
			listItemView.tagtext = (TextView) convertView
					.findViewById(R.id.tagtext);
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.reviewimage);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
			// Hidden once at inflation; binding never shows it, so recycled rows stay hidden too.
			listItemView.detail.setVisibility(View.GONE);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final CustomerModel customermodel = msgList.get(position);
		// 设置名称和电话
		listItemView.title.setText(customermodel.getTitle());
		// Cleared on each bind so a recycled row never keeps an earlier entry's text.
		listItemView.telephone.setText("");
		listItemView.address.setText(customermodel.getAddress());
		// An empty latitude string clears the label and any other value shows it; a null value
		// would throw on the equals call.
		if (!customermodel.getLat().equals("")) {
			listItemView.tagtext.setText("已标注");
		} else {
			listItemView.tagtext.setText("");
		}
		// The URL is baseUrl joined directly to the stored image path, with no separator added.
		context.imageLoader.displayImage(baseUrl + customermodel.getImg_url(),
				listItemView.image, context.options,
				animateFirstListener);
		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
		public TextView telephone;
		public TextView address;
		public TextView tagtext;
		public RelativeLayout detail;
	}

	/**
	 * 刷新数据
	 * */
	public void refreshData(List<CustomerModel> listItems) {
		// The reference is replaced, not copied, and notifyDataSetChanged rebinds the visible rows
		// from the new list.
		this.msgList = listItems;
		this.notifyDataSetChanged();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized: the record is shared across adapters and load callbacks, and it
		 * gains one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap triggers no animation and records nothing, so a later successful load
			// of the same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The contains check runs before add, so each URI is animated once, on its first
				// recorded completion.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
