/*
 * Lists MaterialDetailModel parts with title, spec, quantity and a stock checkbox, and mirrors
 * checkbox taps into the static RepairEditActivity.WkCheckLists collection. getView recycles rows
 * through a ButtonViewHolder tag, sets each checkbox from the model's checked flag, and attaches a
 * fresh lvButtonListener carrying the row's position. Each tap flips the model's checked flag and
 * adds the model to WkCheckLists or removes it, so the collection and the model flags change
 * together.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.RepairEditActivity;
import com.sollero.dldemo.dal.MaterialDetailModel;
import com.example.diling_sollero.R;

import java.util.List;

public class RepairEditPartsAdpaterWK extends BaseAdapter {
    private LayoutInflater listContainer;
    int userid;
    String usertoken;
    List<MaterialDetailModel> msgList;
    ButtonViewHolder listItemViewHolder = null;


    public RepairEditPartsAdpaterWK(RepairEditActivity context, List<MaterialDetailModel> msgList, ListView msgListView, int userid, String usertoken) {
        this.msgList = msgList;
        listContainer = LayoutInflater.from(context);
        this.userid = userid;
        this.usertoken = usertoken;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = listContainer.inflate(R.layout.item_repair_edit_parts_wk, null);
            listItemViewHolder = new ButtonViewHolder();
            listItemViewHolder.title = (TextView) convertView.findViewById(R.id.materialtitle);
            listItemViewHolder.spec = (TextView) convertView.findViewById(R.id.spec);
            listItemViewHolder.quantity = (TextView) convertView.findViewById(R.id.quantity);
            listItemViewHolder.cbStock = (CheckBox) convertView.findViewById(R.id.cbStock);
            convertView.setTag(listItemViewHolder);
        }else{
            listItemViewHolder = (ButtonViewHolder)convertView.getTag();
        }
        MaterialDetailModel materialmodel = msgList.get(position);

        listItemViewHolder.title.setText(materialmodel.getTitle());
        listItemViewHolder.spec.setText(materialmodel.getSpec());
        listItemViewHolder.quantity.setText(String.valueOf(materialmodel.getQuantity()));
        // The checkbox state comes from the model on every bind, so a recycled row never shows the
        // previous item's check.
        listItemViewHolder.cbStock.setChecked(materialmodel.isChecked());
            // The listener is replaced on each bind so it always holds the position this view
            // currently shows.
            listItemViewHolder.cbStock.setOnClickListener(new lvButtonListener(position));
        return convertView;
    }


    /**
     * 内部类，自定义Button监听器
     */
    class lvButtonListener implements View.OnClickListener {
        /**
         * Row position captured at bind time. onClick looks the model up in msgList by this
         * position.
         */
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Every row inflates the same layout, so every checkbox shares one id. Comparing with
            // the holder's checkbox id therefore matches a tap on any row's checkbox.
            if (vid ==listItemViewHolder.cbStock.getId()) {
                MaterialDetailModel PartsModel = msgList.get(position);
                // The flag is set first and cleared only on removal. An item already in
                // WkCheckLists is taken out and unchecked; otherwise it is added and stays
                // checked. Membership uses whatever equality MaterialDetailModel defines.
                PartsModel.setChecked(true);
                if (RepairEditActivity.WkCheckLists.contains(PartsModel)) {

                    RepairEditActivity.WkCheckLists.remove(PartsModel);
                    PartsModel.setChecked(false);

                } else {
                    RepairEditActivity.WkCheckLists.add(PartsModel);
                }

            }

        }
    }

    /**
     * Holder for one row's views, stored as the view's tag.
     */
    static class ButtonViewHolder {
        public TextView title;
        public TextView spec;
        public TextView quantity;
        public CheckBox cbStock;

    }

    /**
     * Replaces the list reference and redraws. Entries already in WkCheckLists stay there.
     */
    public void refreshData(List<MaterialDetailModel> listItems) {
        this.msgList = listItems;
        notifyDataSetChanged();
    }
}
