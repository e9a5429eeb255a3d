/*
 * Binds a list of CustomerModel rows to the item_phonelist layout for MyCustomerListActivity. Each
 * row shows a title, an address, a tag when latitude is set, and an image loaded through the
 * activity's imageLoader. Three click areas on each row start an update, detail or add-contact
 * activity, passing the row's id plus the user's id and token stored at construction.
 * changeImageVisable toggles one expandable panel per tap and remembers the position and
 * visibility it left, so getView can restore that panel when the row is rebound. refreshData swaps
 * the backing list and asks the list to redraw.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.AddLinkManActivity;
import com.sollero.dldemo.MyCustomerActivity;
import com.sollero.dldemo.MyCustomerListActivity;
import com.sollero.dldemo.UpdateCustomerActivity;
import com.sollero.dldemo.dal.CustomerModel;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyCustomerAdapter extends BaseAdapter {
	List<CustomerModel> msgList;
	/**
	 * Scratch holder shared by getView and changeImageVisable; each call overwrites it, so it only
	 * refers to the row currently being handled.
	 */
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private MyCustomerListActivity context;

	String usertoken;
	String username;
	int userid;
	int roleid;
	String msgbox;
	int itemIndex;

	/**
	 * Each adapter has its own listener, but the list of already-shown image URIs it checks is
	 * static, so every instance shares it.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public String baseUrl = "http://img.example";

	/**
	 * The launching intent of the activity must carry extras, because u_name and roleid are read
	 * from them here and forwarded later by the change button.
	 */
	public MyCustomerAdapter(MyCustomerListActivity context,
			List<CustomerModel> msgList, ListView msgListView, int userid,
			String usertoken) {
		super();
		this.context = context;
		this.msgList = msgList;

		listContainer = LayoutInflater.from(context);
		// -1 matches no row, because getView compares it against position + 1, which is at least
		// 1.
		mLastPosition = -1;
		this.userid = userid;
		this.usertoken = usertoken;
		this.username = context.getIntent().getExtras().getString("u_name");
		this.roleid = context.getIntent().getExtras().getInt("roleid");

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
		// The position doubles as the id, so ids do not stay stable across refreshData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row view is inflated once and its child lookups are cached in the tag; recycled views
		// reuse that holder.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_phonelist, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.reviewimage);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.title);
			listItemView.telephone = (TextView) convertView
					.findViewById(R.id.telephone);
			listItemView.tagtext = (TextView) convertView
					.findViewById(R.id.tagtext);
			listItemView.address = (TextView) convertView
					.findViewById(R.id.address);

			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
			listItemView.change = (RelativeLayout) convertView
					.findViewById(R.id.change);
			listItemView.image01 = (ImageView) convertView
					.findViewById(R.id.image01);
			listItemView.add = (RelativeLayout) convertView
					.findViewById(R.id.add);
			listItemView.image02 = (ImageView) convertView
					.findViewById(R.id.image02);
			listItemView.layoutchoosen = convertView
					.findViewById(R.id.layoutchoosen);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A recycled view may still carry an open panel from another row, so every other row is
		// forced to GONE. For example, after changeImageVisable(view, 3), only adapter position 2
		// restores mLastVisibility.
		if (mLastPosition == position + 1) {// mLastPosition为列表中的位置, 第0项为头部
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);

		}

		// Listeners are rebound on every bind so the captured position matches the row shown. The
		// item is read at click time, so after refreshData the id comes from the new list.
		listItemView.change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only this button forwards u_name and roleid along with the id, userid and token.
				bundle.putInt("id", msgList.get(position).getId());
				Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
				bundle.putString("u_name", username);
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("roleid", roleid);
				intent.putExtras(bundle);
				intent.setClass(context, UpdateCustomerActivity.class);
				context.startActivity(intent);

			}

		});
		// The detail and add buttons pass only id, userid and usertoken.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(context, MyCustomerActivity.class);
				context.startActivity(intent);

			}

		});
		listItemView.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(context, AddLinkManActivity.class);
				context.startActivity(intent);

			}

		});

		CustomerModel customermodel = msgList.get(position);

		listItemView.title.setText(customermodel.getTitle());

		// The telephone field is always blanked for customers.
		listItemView.telephone.setText("");
		listItemView.address.setText(customermodel.getAddress());
		// getLat() must be non-null. An empty string clears the tag, and any other value marks the
		// customer as located.
		if (!customermodel.getLat().equals("")) {

			listItemView.tagtext.setText("已标注");
		} else {
			listItemView.tagtext.setText("");
		}

		// The image URL is baseUrl followed by the item's img_url; both the loader and its options
		// belong to the activity.
		context.imageLoader.displayImage(baseUrl + customermodel.getImg_url(),
				listItemView.image, context.options, animateFirstListener);

		return convertView;
	}

	public void refreshData(List<CustomerModel> listItems) {

		// The new list replaces the old reference without copying, so later changes to it show on
		// the next redraw.
		this.msgList = listItems;
		notifyDataSetChanged();
	}

	// 图片首次显示时淡入
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Grows by one entry per distinct URI and is never trimmed here. The synchronized wrapper
		 * serializes each single contains or add call.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load with a null bitmap is neither animated nor recorded, so a later
			// successful load of that URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade runs only the first time a URI is shown; later displays of
					// that URI appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	/**
	 * State for the single expanded row: the view tapped last, its position as passed in, and the
	 * visibility it was left with.
	 */
	private View mLastView;
	private int mLastPosition;
	private int mLastVisibility;

	/**
	 * pos uses getView's numbering, one above the adapter position. Trace: tap pos 3 first, and
	 * its panel goes GONE to VISIBLE. Tap pos 5 next, and the panel of pos 3 is collapsed while
	 * that of pos 5 opens. Tap pos 5 again, and with no collapse step its panel goes back to GONE.
	 */
	public void changeImageVisable(View view, int pos) {
		// The previously opened panel is collapsed only when a different row is tapped; tapping
		// the same row falls through to the toggle below.
		if (null != mLastView && mLastPosition != pos) {
			listItemView = (ListItemView) mLastView.getTag();
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				break;

			}

		}
		mLastPosition = pos;
		mLastView = view;
		// A view without a holder tag is still recorded as the last view but is not toggled.
		listItemView = (ListItemView) view.getTag();
		if (listItemView != null) {
			switch (listItemView.layoutchoosen.getVisibility()) {

			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				mLastVisibility = View.GONE;
				break;
			case View.GONE:
				listItemView.layoutchoosen.setVisibility(View.VISIBLE);
				mLastVisibility = View.VISIBLE;
				break;

			}
		}
	}

	static class ListItemView { // 自定义控件集合
		public TextView title;

		public TextView address;
		public TextView telephone;
		public TextView tagtext;

		public RelativeLayout detail;
		public RelativeLayout change;
		public ImageView image01;
		public RelativeLayout add;
		public ImageView image;
		public ImageView image02;
		public View layoutchoosen;

	}

}
