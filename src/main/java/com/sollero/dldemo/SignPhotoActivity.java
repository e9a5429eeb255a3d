/*
 * A handwriting pad where the user draws a signature on a SignPhotoView. Save writes the drawing
 * as a PNG into the public Pictures directory. It then pushes the file name and path into static
 * fields of RepairEditActivity or RepairApplicationActivity and sets that activity's submitFlag to
 * 1. The "tyle" extra read in onCreate (1 to 6) selects which group of static fields is updated.
 * Clear wipes the drawing.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollero.dldemo.sign.SignPhotoView;
import com.example.diling_sollero.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

public class SignPhotoActivity extends Activity implements View.OnClickListener{

    /** 手写板view */
    private SignPhotoView view;
    /** 屏幕（手机）高度 */
	public static int screenH;
	/** 屏幕（手机）宽度 */
	public static int screenW;
	
	ImageButton back ;
	/**
	 * Chooses which signature slot receives the saved file; any value other than 1 to 6 saves the
	 * file without updating another screen.
	 */
	int type;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 取得屏幕宽高
        screenW = this.getWindowManager().getDefaultDisplay().getWidth();        
        screenH = this.getWindowManager().getDefaultDisplay().getHeight();                
        setContentView(R.layout.signphoto);
        view = (SignPhotoView) findViewById(R.id.mainView1);
        
        View btn = findViewById(R.id.iv_btn_save);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.iv_btn_clear);
        btn.setOnClickListener(this);
        Intent inInt = this.getIntent();
        // The key is read as "tyle", so the caller must put its extra under that exact key.
        type = inInt.getExtras().getInt("tyle");
        back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SignPhotoActivity.this.finish();			
			}
		});
    }

    @SuppressLint("InlinedApi")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_btn_save:
        	try {
				// Without mounted external storage, break leaves the switch and nothing is saved.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD卡未准备好！", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				// The result of mkdirs is ignored; a missing directory surfaces later when
				// saveToFile throws.
				path.mkdirs();
				Calendar calendar = Calendar.getInstance();
				// The fields are joined without separators or zero padding, and Calendar.MONTH is
				// zero-based. For example, month index 2, day 7 and time 9:05:03 contribute
				// "27953".
				String filename = "" + calendar.get(Calendar.YEAR)
									+	      calendar.get(Calendar.MONTH)
									+	      calendar.get(Calendar.DATE)
									+         calendar.get(Calendar.HOUR_OF_DAY)
									+         calendar.get(Calendar.MINUTE)
									+	      calendar.get(Calendar.SECOND)
									+".png";
				String strpath = path.getPath() + "/" + filename;
				// A FileNotFoundException here skips the finish and all slot updates, going
				// straight to the failure toast.
				view.saveToFile(strpath);
				Toast.makeText(this, "保存成功！\n文件保存在：" + strpath, Toast.LENGTH_LONG).show();
				
				// finish() only schedules the activity to close, so the static updates below still
				// run before it goes away.
				this.finish();
				// Each branch hides that slot's sign button, shows its text view with the file
				// name, stores the full path, and raises submitFlag.
				if(type==1){
					RepairEditActivity.layoutJs_examine_sign.setVisibility(View.GONE);
					RepairEditActivity.layoutJs_examine_signtext.setVisibility(View.VISIBLE);
	        		RepairEditActivity.layoutJs_examine_signtext.setText(filename);
	        		RepairEditActivity.layoutJs_examine_signpath=strpath;
	        		RepairEditActivity.submitFlag=1;
				}else if(type == 2){
					RepairEditActivity.layoutCg_buyer_sign.setVisibility(View.GONE);
					RepairEditActivity.layoutCg_buyer_signtext.setVisibility(View.VISIBLE);
					RepairEditActivity.layoutCg_buyer_signtext.setText(filename);
					RepairEditActivity.layoutCg_buyer_signpath=strpath;
					RepairEditActivity.submitFlag=1;
				}else if(type ==3){
					RepairEditActivity.layoutSc_serviceman_sign.setVisibility(View.GONE);
					RepairEditActivity.layoutSc_serviceman_signtext.setVisibility(View.VISIBLE);
					RepairEditActivity.layoutSc_serviceman_signtext.setText(filename);
					RepairEditActivity.layoutSc_serviceman_signpath=strpath;
					RepairEditActivity.submitFlag=1;
				}else if(type == 4){
					RepairEditActivity.layoutKf_customer_sign.setVisibility(View.GONE);
					RepairEditActivity.layoutKf_customer_signtext.setVisibility(View.VISIBLE);
					RepairEditActivity.layoutKf_customer_signtext.setText(filename);
					RepairEditActivity.layoutKf_customer_signpath=strpath;
					RepairEditActivity.submitFlag=1;
				}else if(type==5){
					RepairEditActivity.layoutWk_stockman_sign.setVisibility(View.GONE);
					RepairEditActivity.layoutWk_stockman_signtext.setVisibility(View.VISIBLE);
					RepairEditActivity.layoutWk_stockman_signtext.setText(filename);
					RepairEditActivity.layoutWk_stockman_signpath=strpath;
					RepairEditActivity.submitFlag=1;
				}else if(type==6){
					RepairApplicationActivity.examine_sign.setVisibility(View.GONE);
					RepairApplicationActivity.examine_signtext.setVisibility(View.VISIBLE);
					RepairApplicationActivity.examine_signtext.setText(filename);
					RepairApplicationActivity.examine_signpath=strpath;
					RepairApplicationActivity.submitFlag=1;
				}
			} catch (FileNotFoundException e) {
				Toast.makeText(this, "保存失败！\n" + e, Toast.LENGTH_LONG).show();
			}
			break;
        case R.id.iv_btn_clear:
            // Only the drawing is wiped; the activity stays open.
            view.clear();
            break;
        default:
            break;
        }
    }
}
