/*
 * Lets the user sign with a finger. Finished strokes are painted onto an off-screen bitmap sized
 * once at construction, while the stroke in progress lives in a Path; onDraw shows the bitmap with
 * that path on top. clear repaints the bitmap white, and saveToFile writes it out as a PNG.
 */
package com.sollero.dldemo.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollero.dldemo.SignPhotoActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写板: 手指在白底上签字, 笔迹画在与屏幕同大的位图上, saveToFile 存为PNG
 */
public class SignPhotoView extends View {
	private Bitmap bitmap;
	private Canvas canvas;
	private final Path path = new Path();
	private final Paint paint = new Paint();
	private float lastX, lastY;

	public SignPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		// SignPhotoActivity.screenW and screenH must be set before this view is built; if either
		// is not positive, 480 by 800 is used, and strokes outside the bitmap are clipped.
		int w = SignPhotoActivity.screenW > 0 ? SignPhotoActivity.screenW : 480;
		int h = SignPhotoActivity.screenH > 0 ? SignPhotoActivity.screenH : 800;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.drawBitmap(bitmap, 0, 0, null);
		c.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// The previous point is the control and the midpoint is the end, which smooths the
			// line: with the last point at (10,10) and the current one at (20,30), the curve ends
			// at (15,20).
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			// A stroke is copied to the bitmap only when the finger lifts, so saveToFile leaves
			// out a stroke still being drawn.
			canvas.drawPath(path, paint);
			path.reset();
			break;
		default:
			break;
		}
		// These are updated after the switch so the next MOVE uses this point as the previous one.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/** 清除笔迹 */
	public void clear() {
		path.reset();
		canvas.drawColor(Color.WHITE);
		invalidate();
	}

	/** 把签字存为PNG文件 */
	public void saveToFile(String filePath) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(filePath);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
