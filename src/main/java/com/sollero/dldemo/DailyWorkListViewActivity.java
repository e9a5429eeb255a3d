/*
 * Shows a fixed three-entry choice list. When an entry is tapped, it writes that entry's text into
 * ExpenseApplicationListActivity's static status view, stores the choice as a 1-based index in
 * selectedIndex, and closes. The caller must supply userid and usertoken extras, because onCreate
 * reads them from getExtras().
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

public class DailyWorkListViewActivity extends Activity {
	int userid;
	String usertoken;
	private ListView listview;
	List<String> list;
	/**
	 * Static, so the value outlives this activity; holds position plus one (1 to 3), e.g. tapping
	 * the second entry stores 2.
	 */
	static int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statusstyle);
		listview = (ListView) findViewById(R.id.noticestylelistview);
		Intent intent = this.getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		// getData() builds a new list on every call, so this copy and the adapter's are separate
		// but match in order, which keeps list.get(position) aligned with the tapped row.
		list = getData();
		// 创建adapter对象
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, getData());
		// 给listview添加适配器
		listview.setAdapter(adapter);
		// 给listview添加点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 参数1：代表适配器视图的对象
			// 参数2：当前点击的条目上的View的对象
			// 参数3:当前点击的条目的索引
			// 参数4:代表getItemId方法的返回值
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExpenseApplicationListActivity.status.setText(list.get(position).toString());
				selectedIndex = position + 1;// 保存条目的索引值加1
				finish();
			}
		});
	}

	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("通过");
		data.add("打回");
		data.add("完成");
		return data;
	}
}
