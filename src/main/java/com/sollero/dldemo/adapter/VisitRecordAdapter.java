/*
 * Shows VisitRecordModel visit records in a ListView, each row with the user name, add time and
 * customer name. getView inflates item_visitrecord only for new row views and caches their text
 * views in a ListItemView holder stored as the tag. refreshData replaces the list and redraws, and
 * the user id and token passed in are kept on the adapter.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.VisitRecordActivity;
import com.sollero.dldemo.dal.VisitRecordModel;
import com.example.diling_sollero.R;

import java.util.List;

    public class VisitRecordAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        List<VisitRecordModel> msgList;
        String username;

        ListItemView listItemView = null;
        int userid;
        String usertoken;

            /**
             * The context only supplies the LayoutInflater. The list is held by reference, and the
             * ListView argument is not kept.
             */
            public VisitRecordAdapter(VisitRecordActivity context, List<VisitRecordModel> msgList, ListView msgListView, int userid, String usertoken) {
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

            /**
             * The position doubles as the row id, so ids shift when the list is replaced.
             */
            public long getItemId(int position) {
                return position;
            }

            /**
             * Recycled views skip inflation and lookups. All three texts are set on every call, so
             * a reused row shows the current record.
             */
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = listContainer.inflate(R.layout.item_visitrecord, null);
                    listItemView = new ListItemView();

                    listItemView.user_name = (TextView) convertView.findViewById(R.id.user_name);
                    listItemView.add_time = (TextView) convertView.findViewById(R.id.add_time);
                    listItemView.customer_name = (TextView) convertView.findViewById(R.id.customer_name);


                    convertView.setTag(listItemView);

                } else {
                    listItemView = (ListItemView) convertView.getTag();
                }
                final VisitRecordModel visitrecordmodel = msgList.get(position);
                listItemView.add_time.setText(visitrecordmodel.getAdd_time());
                listItemView.customer_name.setText(visitrecordmodel.getCustomer_name());
                listItemView.user_name.setText(visitrecordmodel.getUser_name());



                return convertView;
            }

            /**
             * Holder for one row. getView looks up its three text views.
             */
            static class ListItemView {
                public TextView user_name;
                public TextView add_time;
                public TextView customer_name;
                public RelativeLayout detail;

            }

            /**
             * Replaces the list reference and calls notifyDataSetChanged so the ListView rebinds
             * its rows.
             */
            public void refreshData(List<VisitRecordModel> listItems) {
                this.msgList = listItems;
                notifyDataSetChanged();
            }
        }
