package com.sollero.dldemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.diling_sollero.R;

public class ResultListActivity extends Activity {

	ListView resultlistview;
	String [] strs=new String[]{"已办","回绝"};
	static int selectedStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultlist);
		resultlistview=(ListView)findViewById(R.id.resultlistview);
		ArrayAdapter<String> resultadapter=new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, strs);
		resultlistview.setAdapter(resultadapter);
		resultlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> v, View view, int position,
					long arg3) {
				if (position==0) {
					ToDoQuestDetailActivity.styletext.setText("已办");
				}
				if (position==1) {
					ToDoQuestDetailActivity.styletext.setText("回绝");
				}
				// Stored as position + 2, so the first entry gives 2 and the second gives 3;
				// because the field is static, the value outlives finish().
				selectedStatus=(position+2);
				finish();
			}
		});
	}
}
