/*
 * Shows expense categories with exactly the rows and behaviour of NoticeStyleAdapter, only
 * narrowing the constructor to take an ExpenseStyleActivity.
 */
package com.sollero.dldemo.adapter;

import android.widget.ListView;

import com.sollero.dldemo.ExpenseStyleActivity;
import com.sollero.dldemo.dal.NoticeStyleModel;

import java.util.List;

//费用类别: 与公告类型同样显示
public class ExpenseStypeAdapter extends NoticeStyleAdapter {

	public ExpenseStypeAdapter(ExpenseStyleActivity context,
			List<NoticeStyleModel> msgList, ListView msgListView) {
		super(context, msgList, msgListView);
	}
}
