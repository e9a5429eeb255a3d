/*
 * Shows a list of Caidan items with title, spec, unit price and an editable quantity, and writes
 * quantity edits back into the Caidan objects in msgList. Each row's quantity EditText carries the
 * row's current position as a tag, refreshed whenever the row is recycled. The CustTextWatch
 * installed once per inflated row reads that tag in afterTextChanged, so cacheData updates the
 * right item. Either of two activities can host the adapter; from them it takes only the inflater.
 */
package com.sollero.dldemo.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.RepairApplicationActivity;
import com.sollero.dldemo.RepairEditActivity;
import com.sollero.dldemo.dal.Caidan;
import com.example.diling_sollero.R;

import java.util.List;

public class QingdanAdapter extends BaseAdapter {
	List<Caidan> msgList;
	private LayoutInflater listContainer;
	/**
	 * Only one of these two fields is set, depending on which constructor ran; the other stays
	 * null.
	 */
	private RepairApplicationActivity context;
	private RepairEditActivity contextEdit;
	ListItemView listItemView = null;
	public TextView title;
	
	public QingdanAdapter(RepairApplicationActivity context, List<Caidan> msgList,
			ListView msgListView) {
		super();
		this.context = context;
		this.msgList = msgList;
		listContainer = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public QingdanAdapter(RepairEditActivity context, List<Caidan> msgList,
			ListView msgListView) {
		super();
		this.contextEdit = context;
		this.msgList = msgList;
		listContainer = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断是否有缓存，加快UI加载效率
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_qingdan, null);

			listItemView.title = (TextView) convertView
					.findViewById(R.id.spec1);
			listItemView.spec = (TextView) convertView
					.findViewById(R.id.spec2);
			listItemView.singleprice=(TextView)convertView.findViewById(R.id.singleprice);
			listItemView.quantity = (EditText) convertView
					.findViewById(R.id.quantity);
			listItemView.quantity.setText("1");

			// The watcher is added only when a row is inflated, and a recycled row keeps it, so it
			// must learn its item index from this tag.
			listItemView.quantity.setTag(position);
			listItemView.quantity.addTextChangedListener(new CustTextWatch(
					listItemView) {

				@Override
				public void afterTextChanged(Editable s, ListItemView view) {
					int index = (Integer) view.quantity.getTag();
					// Empty text is skipped so that Integer.parseInt is never given "".
					if (!s.toString().equals("")) {
						cacheData(s.toString(), index);
					}
				}
			});

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
			// Re-tagged before the setText below, so the watcher fired by that setText writes into
			// the new item, not the old one.
			listItemView.quantity.setTag(position);
		}
		Caidan caidan = msgList.get(position);
		listItemView.title.setText(caidan.getTitle());
		listItemView.spec.setText(caidan.getSpec());
		listItemView.singleprice.setText(caidan.getSell_price().toString());
		// A stored quantity of 0 is shown as 1. The watcher then calls cacheData("1", position),
		// which sets that item's quantity to 1.
		listItemView.quantity.setText(String.valueOf(caidan.getQuantity() == 0 ? 1 : caidan.getQuantity()));

		return convertView;
	}

	void cacheData(String value, int index) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>", value + "  " + index);
		// Guards against an index beyond a list that refreshData has since shortened.
		if (index < msgList.size()) {
			Caidan mDataBean = msgList.get(index);
			// Text that is not a plain integer makes Integer.parseInt throw here.
			mDataBean.setQuantity(Integer.parseInt(value));
			msgList.set(index, mDataBean);
		}
	}

	/**
	 * Forwards afterTextChanged together with the holder it was built with; the other two
	 * callbacks do nothing.
	 */
	private abstract class CustTextWatch implements TextWatcher {
		private ListItemView listItemView;

		public CustTextWatch(ListItemView va) {
			listItemView = va;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, listItemView);
		}

		public abstract void afterTextChanged(Editable s, ListItemView view);
	}

	/**
	 * 存放控件
	 */
	public static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView singleprice;
		public TextView totleprice;
		public TextView spec; 
		public EditText quantity;

	}

	/**
	 * Keeps the given list reference and asks the ListView to rebind its visible rows.
	 */
	public void refreshData(List<Caidan> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}

 
}
