/*
 * Binds a list of RepairModel repair records to ListView rows, showing customer name, add time and
 * a status label chosen from the record's service status. getView reuses row views through a
 * ListItemView holder stored as each view's tag. The shared listItemView field is also reused by
 * changeImageVisable, which keeps at most one row's layoutchoosen panel open by remembering the
 * last tapped view and position. Tapping a row's detail area opens RepairDetailActivity with the
 * record id and the user id, token and name given to the constructor. refreshData swaps in a new
 * list and redraws.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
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

import com.sollero.dldemo.RepairDetailActivity;
import com.sollero.dldemo.RepairListActivity;
import com.sollero.dldemo.dal.RepairModel;
import com.example.diling_sollero.R;

import java.util.List;

public class RepairAdapter extends BaseAdapter {
    /**
     * Kept as the concrete list activity so the click handler can start the detail activity from
     * it.
     */
    private RepairListActivity context;
    private LayoutInflater listContainer;
    List<RepairModel> msgList;
    String username;
    String examineflag;
    String mrepairflag;
    String purchaseflag;
    String finishflag;
    int userid;
    String usertoken;
    /**
     * Holder of the row most recently bound or toggled. Both getView and changeImageVisable
     * overwrite it, so it only means something within a single call.
     */
    ListItemView listItemView = null;
    /**
     * Position and view of the row last passed to changeImageVisable. They are -1 and null until
     * the first call, so the first tap has nothing to collapse.
     */
    private int mLastPosition;
    private View mLastView;

    /**
     * msgList is held by reference, and the ListView argument is not stored. The four flag strings
     * are kept as given.
     */
    public RepairAdapter(RepairListActivity context, List<RepairModel> msgList, ListView msgListView, int userid, String usertoken, String u_name, String examineflag, String mrepairflag, String purchaseflag, String finishflag) {
        this.context=context;
        this.msgList = msgList;
        listContainer = LayoutInflater.from(context);
        this.userid = userid;
        this.usertoken = usertoken;
        this.username=u_name;
        this.mLastPosition = -1;
        this.examineflag=examineflag;
        this.mrepairflag=mrepairflag;
        this.purchaseflag=purchaseflag;
        this.finishflag=finishflag;
    }

    public int getCount() {
        return msgList.size();
    }

    public Object getItem(int position) {
        return msgList.get(position);
    }
    /**
     * Row ids are just positions, so they change when the list is replaced through refreshData.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * On first use of a row view, every child is looked up once and the holder is cached in the
     * view's tag. Recycled views skip the lookups and read the holder back.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = listContainer.inflate(R.layout.item_repair, null);
            listItemView = new ListItemView();

            listItemView.customer_name = (TextView) convertView.findViewById(R.id.customer_name);
            listItemView.add_time = (TextView) convertView.findViewById(R.id.add_time);
            listItemView.status = (TextView) convertView.findViewById(R.id.status);
            listItemView.detail=(RelativeLayout) convertView.findViewById(R.id.detail);
            listItemView.repairlistlayout= (RelativeLayout) convertView.findViewById(R.id.repairlistlayout);
            listItemView.layoutchoosen=convertView.findViewById(R.id.layoutchoosen);
            listItemView.change=(RelativeLayout) convertView.findViewById(R.id.change);
            listItemView.image01=(ImageView) convertView.findViewById(R.id.image01);
            listItemView.delete=(RelativeLayout) convertView.findViewById(R.id.delete);
            listItemView.image02=(ImageView) convertView.findViewById(R.id.image02);
            listItemView.changetext=(TextView)convertView.findViewById(R.id.changetext);
            listItemView.deletetext=(TextView)convertView.findViewById(R.id.deletetext);
            // The delete control starts hidden, and no later code in getView shows it again.
            listItemView.delete.setVisibility(View.GONE);
            listItemView.changetext.setTextColor(0xff1a578e);
            convertView.setTag(listItemView);

        }else{
            listItemView = (ListItemView)convertView.getTag();
        }
        final RepairModel repairmodel = msgList.get(position);
        listItemView.customer_name.setText(repairmodel.getCustomer_name());
        listItemView.add_time.setText(repairmodel.getAdd_time());
        // Status codes 0, 1, 5, 2 and 3 each get their own fixed label. Code 4 is handled together
        // with the change control below.
        if (repairmodel.getService_status()==0)
        {
            listItemView.status.setText("等待技术部确认");
        }
        if (repairmodel.getService_status()==1)
        {
            listItemView.status.setText("等待物控部确认");
        }
        if (repairmodel.getService_status()==5)
        {
            listItemView.status.setText("等待采购部确认");
        }
        if (repairmodel.getService_status()==2)
        {
            listItemView.status.setText("等待生产部确认");
        }
        if (repairmodel.getService_status()==3)
        {
            listItemView.status.setText("等待客服部确认");
        }
        // Status 4 greys out and disables the change control. Every other status restores the
        // active colour, icon and enabled state, because a recycled row may still carry the
        // disabled look from a status-4 record.
        if (repairmodel.getService_status()==4)
        {
            listItemView.status.setText("完成");
            listItemView.changetext.setTextColor(0xffb9b9b9);
            listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
            listItemView.change.setEnabled(false);
        }else{
            listItemView.changetext.setTextColor(0xff1a578e);
            listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
            listItemView.change.setEnabled(true);
        }
        // A new listener is set on each bind so it captures this row's position. The id is read
        // from msgList at tap time, so after refreshData it comes from the current list at that
        // position.
        listItemView.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", msgList.get(position).getId());
                Log.i("aaaaaaaa",String.valueOf(msgList.get(position).getId()));
                bundle.putInt("userid",userid);
                bundle.putString("usertoken", usertoken);
                bundle.putString("u_name",username);
                intent.putExtras(bundle);
                intent.setClass(context, RepairDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static  class ListItemView{
        public TextView customer_name;
        public TextView add_time;
        public TextView status;
        public RelativeLayout detail;
        public RelativeLayout repairlistlayout;
        public View layoutchoosen;
        public RelativeLayout change;
        public ImageView image01;
        public RelativeLayout delete;
        public ImageView image02;
        public TextView changetext;
        public TextView deletetext;
    }
    /**
     * Replaces the list reference and asks the ListView to redraw. From then on, counts and click
     * lookups use the new list.
     */
    public void refreshData( List<RepairModel> listItems) {
        this.msgList = listItems;
        notifyDataSetChanged();
    }
    /**
     * Called with a tapped row's view and position. Example: tap row 2, then row 5, and row 2's
     * panel is hidden while row 5's is toggled visible. Tap row 5 again and, because the position
     * matches, only the toggle runs and hides it.
     */
    public void changeImageVisable(View view, int position){
        // The previously tapped row is collapsed only when a different row is tapped. A panel that
        // is already gone is left as it is.
        if (mLastView!=null&&mLastPosition!=position){

            listItemView=(ListItemView)mLastView.getTag();
            switch (listItemView.layoutchoosen.getVisibility()){
                case View.VISIBLE:
                    listItemView.layoutchoosen.setVisibility(View.GONE);
                    break;
                case View.GONE:
                    break;
                default:
                    break;
            }
        }
        mLastPosition = position;
        mLastView = view;
        listItemView = (ListItemView) view.getTag();
        // Views without a ListItemView tag are ignored. A visible panel is hidden and a gone one
        // is shown, while an INVISIBLE one is left unchanged.
        if (listItemView!=null){
            switch (listItemView.layoutchoosen.getVisibility()){
                case View.VISIBLE:
                    listItemView.layoutchoosen.setVisibility(View.GONE);
                    break;

                case View.GONE:
                    listItemView.layoutchoosen.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }
}
