/*
 * Shows a search form as a drop-down popup anchored under the search button. Each tap inflates the
 * form layout, but a new popup is built and shown only when none has been made yet or the last one
 * is no longer on screen, so tapping again while the popup is open leaves it as it is.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.diling_sollero.R;

public class SearchWorkOverTimeListActivity extends Activity{
    private Button search;
    /**
     * Holds the most recently created popup and stays null until the first tap.
     */
    PopupWindow pw=null;
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchworkovertimelist); 
        search = (Button)this.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Inflated with a null parent, so the MATCH_PARENT and WRAP_CONTENT sizes come
				// from the PopupWindow constructor below and not from the layout's root.
				View textEntryView=LayoutInflater.from(SearchWorkOverTimeListActivity.this).inflate(R.layout.searchworkovertime, null);	
				WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				if(pw==null){
					pw = new PopupWindow(textEntryView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					pw.setFocusable(true);//获取焦点
					// The popup is given a background drawable as well as focus, and taps outside
					// it are not treated as outside touches.
					pw.setBackgroundDrawable(new BitmapDrawable());//设置背景图片
					pw.setOutsideTouchable(false);//触摸外面不收起
					pw.showAsDropDown(search);
				}else if(pw != null&&!pw.isShowing()){
					pw = new PopupWindow(textEntryView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
					pw.setFocusable(true);//获取焦点
					pw.setBackgroundDrawable(new BitmapDrawable());//设置背景图片
					pw.setOutsideTouchable(false);//触摸外面不收起
					pw.showAsDropDown(search);
				}
				
			}
		});
    }
}
