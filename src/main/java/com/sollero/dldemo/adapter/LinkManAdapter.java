/*
 * Backs the contact list screen: getView binds each LinkmanModel to a recycled row, loads its
 * avatar through the activity's image loader and wires detail and edit buttons that open other
 * activities with the contact and customer ids. changeImageVisable toggles a tapped row's action
 * panel and records its position and visibility, so getView can restore that panel when the row is
 * rebound. AnimateFirstDisplayListener fades an avatar in only the first time its URI finishes
 * loading.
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

import com.sollero.dldemo.LinkManDetailActivity;
import com.sollero.dldemo.LinkmanListActivity;
import com.sollero.dldemo.UpdateLinkManActivity;
import com.sollero.dldemo.dal.LinkmanModel;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LinkManAdapter extends BaseAdapter {
	private LinkmanListActivity context; // 运行上下文
	List<LinkmanModel> msgList;
	ListItemView listItemView = null; // 自定义控件集合
	private LayoutInflater listContainer; // 视图容器
	private ListView listView;
	/**
	 * One listener instance serves every row, and the set of URIs it has already shown is static.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Prefix joined directly to each contact's avatar path to form the image URL.
	 */
	public String baseUrl = "http://media.example";
	/**
	 * Unlike the leave list, this position is compared with the data index directly, without a
	 * header offset.
	 */
	private int mLastPosition;// 最后一次的位置
	private int mLastVisibility;// 最后一次的状态
	int userid;
	String usertoken;

	public LinkManAdapter(LinkmanListActivity context,
			List<LinkmanModel> msgList, ListView msgListView, int userid,
			String usertoken) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		// -1 matches no row, so every panel starts collapsed.
		mLastPosition = -1;
		this.userid = userid;
		this.usertoken = usertoken;
	}

	@Override
	public int getCount() {
		return msgList.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return this.msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up and cached in the tag only when a row is first inflated.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_phonelist, null);// 创建View
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.title = (TextView) convertView
					.findViewById(R.id.title);
			listItemView.telephone = (TextView) convertView
					.findViewById(R.id.telephone);
			listItemView.true_name = (TextView) convertView
					.findViewById(R.id.true_name);
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.reviewimage);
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
			// The add button is hidden once, when the row is inflated, and is never shown again by
			// this adapter.
			listItemView.add.setVisibility(View.GONE);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Only the row at the last tapped position keeps its recorded panel state; all other
		// rebound rows are collapsed.
		if (mLastPosition == position) {
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}

		LinkmanModel linkmanmodel = msgList.get(position);
		// 设置控件属性
		listItemView.title.setText(linkmanmodel.getTrue_name());
		// The telephone field is always set to an empty string.
		listItemView.telephone.setText("");
		// The loader and its display options belong to the activity; the URL is baseUrl plus the
		// avatar path.
		context.imageLoader.displayImage(baseUrl + linkmanmodel.getAvatar(),
				listItemView.image, context.options, animateFirstListener);

		listItemView.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// "id" carries the contact's customer id, and "linkmanid" carries the contact's
				// own id.
				bundle.putInt("id", msgList.get(position).getCustomer_id());
				Log.i("aaaaaaaa",
						String.valueOf(msgList.get(position).getId()));
				bundle.putInt("linkmanid", msgList.get(position).getId());
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(context, LinkManDetailActivity.class);
				context.startActivity(intent);
			}
		});
		// Opens the edit screen with the same id pair that the detail screen receives.
		listItemView.change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id",
						msgList.get(position).getCustomer_id());
				Log.i("aaaaaaaa",
						String.valueOf(msgList.get(position).getCustomer_id()));
				bundle.putInt("userid", userid);
				bundle.putInt("linkmanid",
						msgList.get(position).getId());
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(context, UpdateLinkManActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Replaces the list reference and asks the ListView to rebind its rows; mLastPosition is not
	 * reset.
	 */
	public void refreshData(List<LinkmanModel> listItems) {

		this.msgList = listItems;
		// 发送通知
		notifyDataSetChanged();
	}

	/**
	 * Toggles only the tapped row's panel and records its state. A previously expanded row is not
	 * collapsed here; it collapses only when getView rebinds it, because its position no longer
	 * matches.
	 */
	public void changeImageVisable(View view, int position) {
		mLastPosition = position;
		listItemView = (ListItemView) view.getTag();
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

	/**
	 * Fades in an avatar for 500 ms the first time a given URI finishes loading; later loads of
	 * the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and wrapped as a synchronized list, so every adapter instance shares one record
		 * of which URIs have already been shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed loads deliver no bitmap, so they are neither animated nor recorded.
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

	// listitem的元素对应控件类
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView telephone;
		public TextView true_name;

		public ImageView image;
		public RelativeLayout change;
		public RelativeLayout add;
		public View layoutchoosen;
		public RelativeLayout detail;

		public ImageView image01;
		public ImageView image02;
	}
}
