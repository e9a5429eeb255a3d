/*
 * Displays one remote image full screen. onCreate reads the relative img_url; a worker thread
 * appends it to the host prefix in path, then downloads and decodes the image. The handler sets
 * the bitmap or shows a failure toast, and tapping the image closes the screen.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.diling_sollero.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 全屏显示一张图片: 传入 img_url (服务器上的相对路径), 点击图片返回
 */
public class ImgViewActivity extends Activity {
	ImageView iv;
	// 图片地址的主机前缀
	String path = "http://media.example";
	/**
	 * Appended to path with no separator added between them.
	 */
	String img_url;
	Bitmap bitmap;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			} else {
				Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread; bitmap is null when the download or decoding fails.
			bitmap = returnBitMap(path + img_url);
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgview);
		iv = (ImageView) findViewById(R.id.iv);
		img_url = getIntent().getExtras().getString("img_url");
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(runnable).start();
	}

	// 获取网络图片
	public Bitmap returnBitMap(String url) {
		// Stays null if the connection throws or decodeStream cannot decode the stream.
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
