/*
 * Custom view that draws a compass image, rotated by the heading in YamaNavi.mDegree and centered
 * in the view. It adds a vertical red line through the center and the rounded heading as red text.
 * Each draw reads mDegree, mDensity, mCompassLock and mCompassLockDegree from YamaNavi.
 */
package dalleria.iwana.yamanavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class YamaNaviCompass extends View {
	static final String TAG = "YamaNaviCompass";
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	int pos_X = 0;
	int pos_Y = 0;
	int width = 0;
	int height = 0;
	private Matrix mMatrix = new Matrix();
	/**
	 * Decoded when the view is constructed. mOffset, a quarter of its height, lowers the heading
	 * text below center.
	 */
	private Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.compass);
	private int mOffset = mBitmap.getHeight() / 4;
	private float mRadius = mBitmap.getHeight() / 2.0f;

	public YamaNaviCompass(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double orientation;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		mViewWidth = getMeasuredWidth();
		mViewHeight = getMeasuredHeight();
		int x = mViewWidth / 2;
		int y = mViewHeight / 2;
		
		float direction;
		direction = 360 - YamaNavi.mDegree;
		mMatrix = new Matrix();
		mMatrix.postRotate(direction);
		// Rotates by 360 minus the heading, e.g. heading 90 gives 270. The new bitmap's bounds
		// grow to fit the turn, so half of its own size is used to center it.
		Bitmap _bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
		int w, h;
		w = _bitmap.getWidth() / 2;
		h = _bitmap.getHeight() / 2;
		canvas.drawBitmap(_bitmap, x - w, y - h, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2.0f);
		canvas.drawLine(x, 0, x, mViewHeight, paint);

		// Scaled by screen density, e.g. density 2 gives 48.
		float fontSize = 24 * YamaNavi.mDensity;
		paint.setTextSize(fontSize);
		paint.setStrokeWidth(2);
		paint.setColor(Color.argb(255, 255, 0, 0));
		paint.setStyle(Paint.Style.FILL);

		if ( YamaNavi.mCompassLock == false ) {
			orientation = 360 - YamaNavi.mDegree;
		} else {
			orientation = 360 - YamaNavi.mCompassLockDegree ;
		}
		if ( orientation >= 360 ) {
			orientation -= 360;
		}
		canvas.drawText(Long.toString(Math.round(YamaNavi.mDegree))+"°", x + 40 * YamaNavi.mDensity, mOffset + y, paint);

	}
}
