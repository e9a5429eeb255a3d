/*
 * Lists PersonModel entries for OtherCustomerListActivity using the same item_phonelist row layout
 * as the customer list. Each row gets the nick name in the title view and the phone number in the
 * telephone view, and the avatar is loaded through the activity's imageLoader. The row's detail
 * area is hidden when the view is first inflated and is never shown again here. Avatars fade in on
 * their first successful load, tracked by a URI list private to this adapter's listener class.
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

import com.sollero.dldemo.OtherCustomerListActivity;
import com.sollero.dldemo.dal.PersonModel;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OtherPersonAdapter extends BaseAdapter {
	List<PersonModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private OtherCustomerListActivity context;


	public TextView title;
	public OtherPersonAdapter(OtherCustomerListActivity context,
			List<PersonModel> msgList, ListView msgListView) {
		super();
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
			// The layout is shared with the customer list, so the view ids keep the customer
			// naming: here the title view holds the nick name.
			convertView = listContainer.inflate(R.layout.item_phonelist, null);
			listItemView = new ListItemView();
			listItemView.user_name = (TextView) convertView
					.findViewById(R.id.title);
			listItemView.telphone = (TextView) convertView
					.findViewById(R.id.telephone);
			listItemView.address = (TextView) convertView
					.findViewById(R.id.address);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
			listItemView.reviewimage = (ImageView) convertView
					.findViewById(R.id.reviewimage);

			// Hidden once per inflated view; no bind step makes it visible again, so recycled rows
			// keep it hidden.
			listItemView.detail.setVisibility(View.GONE);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		PersonModel personmodel = msgList.get(position);

		// Both texts are set on every bind, so a recycled row never shows the previous person's
		// data.
		listItemView.user_name.setText(personmodel.getNick_name());
		listItemView.telphone.setText(personmodel.getTelephone());

		// The avatar URL is baseUrl followed by the value of getAvatar(), used as-is.
		context.imageLoader.displayImage(
				baseUrl + personmodel.getAvatar(),
				listItemView.reviewimage, context.options,
				animateFirstListener);



		return convertView;
	}

	public void refreshData(List<PersonModel> listItems) {

		this.msgList = listItems;

		notifyDataSetChanged();
	}

	static class ListItemView { // 自定义控件集合
		public TextView user_name;
		public TextView address;
		public TextView telphone;
		public RelativeLayout detail;
		public ImageView reviewimage;

	}

	/**
	 * Although declared after getView, these fields are initialized at construction, before any
	 * row is bound.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public String baseUrl = "http://img.example";

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This static list belongs to this nested class and is separate from the one in
		 * MyCustomerAdapter, so a URI already faded in there fades in again here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only a successful load is recorded; after a failed one the URI can still get the
			// fade later.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade is applied once per URI for the life of the process, since
					// the list is never cleared here.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

}
