/*
 * Fills the customer list of CustomerManageActivity. Each row shows the customer's title and
 * address, a label when the latitude string is non-empty, and an image loaded through the
 * activity's imageLoader. A per-row overlay is toggled by changeImageVisable, which records the
 * tapped position and the overlay's new visibility. getView replays that state for that position
 * and hides the overlay on every other row, so the state survives view recycling. Each row's
 * change button opens UpdateCustomerActivity for that customer, and one fade-in-on-first-load
 * listener serves every image.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.CustomerManageActivity;
import com.sollero.dldemo.UpdateCustomerActivity;
import com.sollero.dldemo.dal.CustomerModel;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	List<CustomerModel> msgList;
	ListItemView listItemView = null;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public String baseUrl = "http://images.backend.example";
	/**
	 * userid, usertoken and roleid are sent as extras by each row's change button.
	 */
	int userid;
	String username;
	String usertoken;
	String msgbox;
	String jsonString_bussinesstravel;
	int roleid;
	private CustomerManageActivity context;
	// 上一次点击的Item在ListView的位置
	private int mLastPosition;
	// 上一次点击的Item蒙层的可见性
	private int mLastVisibility;

	public CustomerAdapter(CustomerManageActivity context,
			List<CustomerModel> msgList, ListView msgListView) {
		this.context = context;
		this.msgList = msgList;
		listContainer = LayoutInflater.from(context);
		// -1 matches no row, so every overlay is hidden until changeImageVisable is first called.
		mLastPosition = -1;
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
		// A fresh row is inflated and its child views cached in a holder on the tag; a recycled
		// row reuses that holder.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_phonelist, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.telephone = (TextView) convertView.findViewById(R.id.telephone);
			listItemView.address = (TextView) convertView.findViewById(R.id.address);
			listItemView.tagtext = (TextView) convertView.findViewById(R.id.tagtext);
			listItemView.image = (ImageView) convertView.findViewById(R.id.reviewimage);
			listItemView.detail = (RelativeLayout) convertView.findViewById(R.id.detail);
			listItemView.change = (RelativeLayout) convertView.findViewById(R.id.change);
			listItemView.image01 = (ImageView) convertView.findViewById(R.id.image01);
			listItemView.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
			listItemView.image02 = (ImageView) convertView.findViewById(R.id.image02);
			listItemView.layoutchoosen = convertView.findViewById(R.id.layoutchoosen);
			listItemView.detail.setVisibility(View.GONE);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Set on every bind because a recycled row may carry another position's overlay state. For
		// example, tap row 3 to show its overlay, then tap row 5: mLastPosition becomes 5, and row
		// 3 is reset to GONE the next time it is bound.
		if (mLastPosition == position) {
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}
		final CustomerModel customermodel = msgList.get(position);
		// 设置名称和电话
		listItemView.title.setText(customermodel.getTitle());
		// The phone field is cleared on each bind so recycled rows never show a stale value.
		listItemView.telephone.setText("");
		listItemView.address.setText(customermodel.getAddress());
		// An empty latitude clears the label and any other value shows it; a null latitude would
		// throw here, because equals is called on it.
		if (!customermodel.getLat().equals("")) {
			listItemView.tagtext.setText("已标注");
		} else {
			listItemView.tagtext.setText("");
		}
		// Concatenates baseUrl and the stored image path with no separator; the shared listener
		// fades the image in on its first completed load.
		context.imageLoader.displayImage(baseUrl + customermodel.getImg_url(),
				listItemView.image, context.options,
				animateFirstListener);
		// 点击修改，打开客户编辑页
		listItemView.change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new listener is attached on every bind, replacing the one left from the row's
				// previous position.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("roleid", roleid);
				bundle.putInt("change", 1);
				// msgList is read at click time with the captured position, so after refreshData
				// this sends the id of whatever entry now sits at that index.
				bundle.putInt("id", msgList.get(position).getId());
				intent.putExtras(bundle);
				intent.setClass(context, UpdateCustomerActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ListItemView {
		public ImageView image;
		public TextView title;
		public TextView telephone;
		public TextView address;
		public TextView tagtext;

		public RelativeLayout change;
		public ImageView image01;

		public RelativeLayout delete;
		public ImageView image02;
		// 蒙层
		public View layoutchoosen;
		public RelativeLayout detail;
	}

	/**
	 * 刷新数据
	 * */
	public void refreshData(List<CustomerModel> listItems) {
		this.msgList = listItems;
		this.notifyDataSetChanged();
	}

	/**
	 * 切换点中Item的蒙层可见性
	 * */
	public void changeImageVisable(View view, int position) {
		// The position is recorded first; the view must be a row built by getView, because its tag
		// is cast to the holder.
		mLastPosition = position;
		listItemView = (ListItemView) view.getTag();
		// Only VISIBLE and GONE are toggled. An INVISIBLE overlay is left as it is and
		// mLastVisibility keeps its old value, although mLastPosition has already moved to the new
		// row.
		switch (listItemView.layoutchoosen.getVisibility()) {
		case View.VISIBLE:
			listItemView.layoutchoosen.setVisibility(View.GONE);
			mLastVisibility = View.GONE;
			break;
		case View.GONE:
			listItemView.layoutchoosen.setVisibility(View.VISIBLE);
			mLastVisibility = View.VISIBLE;
			break;

		default:
			break;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized so every adapter's loads share one record, which grows by one
		 * entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation and leaves the URI unrecorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
