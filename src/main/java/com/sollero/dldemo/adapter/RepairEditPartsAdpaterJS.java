/*
 * Shows a read-only list of MaterialDetailModel parts for RepairDetailActivity, with title, spec,
 * unit price and quantity per row. getView recycles rows through a ListItemView holder kept in
 * each view's tag, and refreshData swaps the backing list and redraws. The user id, token and
 * service status from the constructor are kept as fields.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.RepairDetailActivity;
import com.sollero.dldemo.dal.MaterialDetailModel;
import com.example.diling_sollero.R;

import java.util.List;

public class RepairEditPartsAdpaterJS extends BaseAdapter {
        private LayoutInflater listContainer;
        int userid;
        String usertoken;
        List<MaterialDetailModel> msgList ;
        ListItemView listItemView = null;
        int service_status;


        /**
         * The list is kept by reference, and the context is used to get a LayoutInflater. The
         * ListView argument is not stored.
         */
        public RepairEditPartsAdpaterJS(RepairDetailActivity context, List<MaterialDetailModel> msgList, ListView msgListView, int userid, String usertoken, int service_status) {
            this.msgList = msgList;
            listContainer = LayoutInflater.from(context);
            this.userid = userid;
            this.usertoken = usertoken;
            this.service_status = service_status;
        }

        public int getCount() {
            return msgList.size();
        }

        public Object getItem(int position) {
            return msgList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates item_repair_edit_parts_js once per new row view and caches its four text views.
         * Recycled views reuse the cached holder.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = listContainer.inflate(R.layout.item_repair_edit_parts_js, null);
                listItemView = new ListItemView();
                listItemView.title = (TextView) convertView.findViewById(R.id.materialtitle);
                listItemView.spec = (TextView) convertView.findViewById(R.id.spec);
                listItemView.price = (TextView) convertView.findViewById(R.id.single_price);
                listItemView.quantity = (TextView) convertView.findViewById(R.id.quantity);

                convertView.setTag(listItemView);
            }else{
                listItemView = (ListItemView)convertView.getTag();
            }
            MaterialDetailModel modelPart = msgList.get(position);

            listItemView.title.setText(modelPart.getTitle());
            listItemView.spec.setText(modelPart.getSpec());
            // Numbers go through String.valueOf because an int passed straight to setText is
            // treated as a string resource id.
            listItemView.price.setText(String.valueOf(modelPart.getPrice()));
            listItemView.quantity.setText(String.valueOf(modelPart.getQuantity()));

           return convertView;
        }




        /**
         * Holder for one row's views. getView looks up only title, spec, price and quantity.
         */
        static  class ListItemView{
            public TextView title;
            public TextView spec;
            public  TextView price;
            public TextView quantity;
            public TextView totleprice;
            public TextView stock_quantity;
        }
        /**
         * Replaces the list reference and calls notifyDataSetChanged, so the ListView asks again
         * for counts and rows.
         */
        public void refreshData( List<MaterialDetailModel> listItems) {
            this.msgList = listItems;
            notifyDataSetChanged();
        }
    }
