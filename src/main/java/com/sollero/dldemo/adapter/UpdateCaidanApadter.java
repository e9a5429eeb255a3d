/*
 * Shows MaterialDetailModel parts in a ListView for RepairApplicationActivity, one row per part
 * with title, spec, price and quantity. It reuses the item_repair_edit_parts_js row layout and
 * caches each row's views in a ListItemView holder set as the view's tag. refreshData replaces the
 * backing list and redraws.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.RepairApplicationActivity;
import com.sollero.dldemo.dal.MaterialDetailModel;
import com.example.diling_sollero.R;

import java.util.List;

public class UpdateCaidanApadter extends BaseAdapter {
        private RepairApplicationActivity context;
        private LayoutInflater listContainer;
        List<MaterialDetailModel> msgList ;


        ListItemView listItemView = null;
        private ListView listView;


        /**
         * The list is kept by reference. The context and ListView are stored, and the context also
         * supplies the LayoutInflater.
         */
        public UpdateCaidanApadter(RepairApplicationActivity context, List<MaterialDetailModel> msgList, ListView msgListView) {
            this.context=context;
            this.msgList = msgList;
            listView=msgListView;
            listContainer = LayoutInflater.from(context);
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
         * First use of a row view inflates the layout and looks up its four text views. Later
         * calls reuse the holder from the tag.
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
            final MaterialDetailModel materialmodel = msgList.get(position);
            listItemView.title.setText(materialmodel.getTitle());
            listItemView.spec.setText(materialmodel.getSpec());
            // Price and quantity are turned into strings before setText, which would otherwise
            // take an int as a resource id.
            listItemView.price.setText(String.valueOf(materialmodel.getPrice()));
            listItemView.quantity.setText(String.valueOf(materialmodel.getQuantity()));

            return convertView;
        }

        /**
         * Holder for one row. getView fills title, spec, price and quantity.
         */
        static  class ListItemView{
            public TextView title;
            public TextView spec;
            public TextView price;
            public TextView quantity;
            public TextView totleprice;

        }
        /**
         * Swaps in the new list and calls notifyDataSetChanged, so the ListView asks again for
         * counts and rows.
         */
        public void refreshData( List<MaterialDetailModel> listItems) {
            this.msgList = listItems;
            notifyDataSetChanged();
        }
    }
