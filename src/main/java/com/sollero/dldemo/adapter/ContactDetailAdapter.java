/*
 * Binds ContactDetailModel entries to item_phonelist rows for CustomerPhoneListActivity. Each row
 * shows the model's true name, its title in the address field, an empty phone field and an image
 * loaded from baseUrl plus the model's image path. Images go through the activity's imageLoader
 * and options, so both must be ready before the list is drawn. One listener serves every row and
 * fades an image in only the first time its URI finishes loading, tracked in a static list shared
 * by every instance of that listener class.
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

import com.sollero.dldemo.CustomerPhoneListActivity;
import com.sollero.dldemo.dal.ContactDetailModel;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContactDetailAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
	 List<ContactDetailModel> msgList;
	ListItemView listItemView=null;
	/**
	 * One listener instance is shared by every row this adapter binds.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public String baseUrl = "http://images.backend.example";
	private ListView listView;
	private CustomerPhoneListActivity context;

    public ContactDetailAdapter(CustomerPhoneListActivity context,
			List<ContactDetailModel> msgList, ListView msgListView) {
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
		// A null convertView means a fresh row: inflate it and keep its child views in a holder on
		// the tag, so later binds of a recycled row avoid findViewById.
		if(convertView==null)
		{
	         convertView = listContainer.inflate(R.layout.item_phonelist, null);
	         listItemView = new ListItemView();  
	         listItemView.image = (ImageView) convertView.findViewById(R.id.reviewimage);
	         listItemView.title = (TextView) convertView.findViewById(R.id.title);
	         listItemView.address = (TextView) convertView.findViewById(R.id.address);
	         listItemView.phonenumber = (TextView) convertView.findViewById(R.id.telephone);
	         listItemView.detail = (RelativeLayout) convertView.findViewById(R.id.detail);
	         // The detail section is hidden once, when the row is inflated; binding never changes
	         // it, so recycled rows keep it hidden.
	         listItemView.detail.setVisibility(View.GONE);
	         convertView.setTag(listItemView);
		 
		 }else{
		        listItemView = (ListItemView)convertView.getTag(); 
		        }

		final ContactDetailModel contactdetailmodel = msgList.get(position);
		// 设置名称和电话
        listItemView.title.setText(contactdetailmodel.getTrue_name());
        listItemView.address.setText(contactdetailmodel.getTitle());
        // The phone field is cleared on every bind so a recycled row never keeps text from an
        // earlier entry.
        listItemView.phonenumber.setText("");
        // The URL is plain string concatenation of baseUrl and the stored image path, with no
        // separator added between them.
        context.imageLoader.displayImage(
				baseUrl + contactdetailmodel.getImage(),
				listItemView.image, context.options,
				animateFirstListener);
        return convertView;
	}
	static class ListItemView{           
	        public ImageView image; 
	        public TextView title;  
	        public TextView address; 
	        public TextView phonenumber;  
	        public RelativeLayout detail; 
	}
	/**
     * 刷新数据
     * */
	public void refreshData(List<ContactDetailModel> listItems) {
		this.msgList = listItems;
		this.notifyDataSetChanged();
	}
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized: the record outlives any one adapter, concurrent load callbacks
		 * cannot corrupt it, and it only grows, one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing loaded; no animation runs and the URI stays unrecorded,
			// so a later successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check and the later add are two separate calls, so the lookup cost grows
				// with the number of distinct URIs shown so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
