/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both added when the view
 * is built, so position 0 is always the header and position getCount() - 1 is always the footer.
 * onTouchEvent measures how far the finger travels between press and release. A pull down at the
 * top calls startRefresh, and a push up at the bottom calls startLoadMore, as does a click on the
 * footer. The flags mRefreshing and mLoading block repeat listener calls until the host calls
 * stopRefresh or stopLoadMore. Nothing starts until setXListViewListener has supplied a listener.
 */
package com.sollero.dldemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diling_sollero.R;

/**
 * 下拉刷新、上拉加载更多的列表: 第0项为头部, 最后一项为底部
 */
public class XListView extends ListView {

	/**
	 * 刷新与加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉超过此距离松开时刷新
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener mListener;
	private View mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no press has been seen since the last release, so a stray move or up event without
	 * a down triggers nothing.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as parent with attach false gives the header list-suitable layout params
		// without adding it as a child; addHeaderView does the adding.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The header is not selectable, so a tap on position 0 is not reported as an item click,
		// and it is added here so it comes before any setAdapter call.
		addHeaderView(mHeaderView, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 是否显示底部的加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// A hidden footer still counts as the last position, so getCount() - 1 keeps pointing at
		// it; the flag is what actually blocks startLoadMore.
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		// The host must call this once its refresh is done, otherwise startRefresh ignores every
		// later pull.
		mRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 下拉刷新
	 */
	public void startRefresh() {
		// A pull during a refresh, or one made before a listener is set, changes nothing and
		// leaves the flag clear.
		if (!mRefreshing && mListener != null) {
			mRefreshing = true;
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onRefresh();
		}
	}

	/**
	 * 加载更多
	 */
	public void startLoadMore() {
		// The same three guards apply whether the call comes from the footer click, a gesture or
		// code outside the view.
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only shows the ready hint; the refresh itself waits for release. Example: press at
			// 300, move to 370 while the header is visible: 70 > 60, so the hint changes.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() - mDownY > PULL_DISTANCE && !mRefreshing) {
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		// Handles ACTION_UP, ACTION_CANCEL and any other action alike, so a cancelled gesture can
		// trigger too.
		default:
			if (mDownY >= 0) {
				// Example: press at 300 and release at 220 with the footer visible: delta -80 <
				// -60 calls startLoadMore; a release at 250 (delta -50) does nothing.
				float delta = ev.getRawY() - mDownY;
				if (getFirstVisiblePosition() == 0 && delta > PULL_DISTANCE) {
					startRefresh();
				} else if (getLastVisiblePosition() == getCount() - 1 && delta < -PULL_DISTANCE) {
					startLoadMore();
				}
			}
			mDownY = -1;
			break;
		}
		// The event always reaches ListView, so scrolling and row clicks still work during a pull.
		return super.onTouchEvent(ev);
	}
}
