/*
 * Shows the dish list held by CaidanActivity (context.caidanlist) as checkbox rows and keeps the
 * static CaidanActivity.checkLists in step with the boxes the user taps. The constructor copies
 * checked flags from checkLists onto the given list by dish id, and getView draws each box from
 * its Caidan's flag. Each box's listener adds its dish to checkLists or removes it, then shows the
 * selection count in context.dinner.
 */
package com.sollero.dldemo.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.CaidanActivity;
import com.sollero.dldemo.dal.Caidan;
import com.example.diling_sollero.R;

import java.util.HashMap;
import java.util.List;

public class CaidanAdapter extends BaseAdapter{
	private CaidanActivity context;
	private LayoutInflater listContainer;

    public String dishId;
    public String name;
    public String price;
	
	Caidan caidan;
	ListItemView listItemView = null;
	private boolean isChecked = false;
	public int sposition;
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>(); 
    public String image;


	/**
	 * Restores checked flags by comparing every dish id against every entry in checkLists. The
	 * list passed in is used only here; all later reads go through context.caidanlist.
	 */
	public CaidanAdapter(CaidanActivity context,List<Caidan> CaidanList,ListView CaidanListView){
		this.context =context ;
		listContainer=LayoutInflater.from(context);
		
		//初始化状态集合，改变选中状态
		for(Caidan caidan : CaidanList){
			for(Caidan _caidan : CaidanActivity.checkLists){
				if (caidan.getDishId().equals(_caidan.getDishId())) {
					caidan.setChecked(_caidan.isChecked());
				}
			}
		}
	}

	public int getCount() {
		return context.caidanlist.size();
	}

	public Object getItem(int position) {
		return context.caidanlist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		if(convertView == null){
			convertView = listContainer.inflate(R.layout.list_caidan, null);
			listItemView = new ListItemView();
			//初始化View对象
			listItemView.name=(TextView) convertView.findViewById(R.id.caidan_name);
			listItemView.spec= (TextView) convertView.findViewById(R.id.spec);

			listItemView.diancai=(CheckBox) convertView.findViewById(R.id.caidan_diancai);

			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		//设置文字
		caidan = context.caidanlist.get(position);
		String name = caidan.getTitle();
		
		listItemView.name.setText(name);

		listItemView.spec.setText(caidan.getSpec());
		// A new listener is made on each bind and captures this row's position, so a recycled
		// checkbox acts on the record it now shows.
		listItemView.diancai.setOnClickListener(new lvButtonListener(position));
		listItemView.diancai.setTag(caidan);

		// While nothing is selected, every box is drawn unchecked whatever the record's own flag
		// says.
		if(!CaidanActivity.checkLists.isEmpty()){
			listItemView.diancai.setChecked(caidan.isChecked());
		}else{
			listItemView.diancai.setChecked(false);
		}

		return convertView;
	}
	
	
	static class ListItemView{
		public TextView name;
        public TextView spec;
		public CheckBox diancai;
	}
	
	/** 
     * 复选框的点击监听，切换菜品在已选列表中的状态
     */
    class lvButtonListener implements View.OnClickListener {
    	private int position;
    	lvButtonListener(int pos) {
        	position = pos;  
        }

		
		public void onClick(View v) {
			int vid=v.getId();

			isChecked = true;

			// Compares against the checkbox id in the holder most recently bound by getView; every
			// row's checkbox shares that resource id, so any checkbox tap matches.
			if(vid == listItemView.diancai.getId()){
				Caidan caidan = context.caidanlist.get(position);

				caidan.setChecked(true);
				// Taps toggle membership: a dish already in checkLists is removed and unchecked,
				// and otherwise it is added with its flag set.
				if(CaidanActivity.checkLists.contains(caidan)){
					CaidanActivity.checkLists.remove(caidan);
					caidan.setChecked(false);
				}else{
					CaidanActivity.checkLists.add(caidan);
				}
			}

			// isChecked was set to true just above, so this call always takes the first branch of
			// onCheckedChanged.
			onCheckedChanged(listItemView.diancai,isChecked);

        }

		/**
		 * 复选框按钮选中事件
		 */
		@SuppressLint("InlinedApi")
		public void onCheckedChanged(CheckBox diancai, boolean isChecked) {
			// Both branches apply the same fill-parent layout params to context.layout.
			if (isChecked) {
				if(CaidanActivity.checkLists.isEmpty()){
					context.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}else{
					context.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}
			} else {
				CaidanActivity.checkLists.remove(position);
			}
			// The count is recomputed from checkLists' size on every tap, so context.dinner always
			// shows the current selection size.
			context.count=CaidanActivity.checkLists.size();
			context.dinner.setText(String.valueOf(context.count));
		}

    }
	




	/**
	 * 刷新数据
	 * @param listItems
	 */
	public void refreshData(List<Caidan> listItems){
		// Replaces the activity's list, which getCount, getItem and getView all read.
		context.caidanlist = listItems;
		notifyDataSetChanged();
}



}
