/*
 * Draws a car bitmap at a position the caller supplies: each constructor decodes the image once,
 * setData records where it goes, and onDraw paints it there.
 */
package com.melteto.driver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melteto.driver.R;

public class MoveCarView extends View{
	// 定义自定义View当前位置(每次移动应该更新这里)
	private float left, top;
	private Paint paint;
	private Bitmap carBitmap;
	public MoveCarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		carBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car);
	}

	public MoveCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		carBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car);
	}

	public MoveCarView(Context context) {
		super(context);
		paint = new Paint();
		carBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car);
	}

	/**
	 * Only stores the coordinates and does not ask for a redraw, so the caller must invalidate the
	 * view for the move to show.
	 */
	public void setData(float left, float top){
		this.left = left;
		this.top = top;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// left and top place the bitmap's top-left corner in view pixels; before setData both are
		// 0, so the car appears at the view's top-left corner.
		canvas.drawBitmap(carBitmap, left, top, paint);
	}
}
