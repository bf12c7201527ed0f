package com.lorreto.memorycleaner.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar of three segments, system, free and cache, left to right, each as wide as its
 * share of the whole.
 */
public class LinearColorBar extends View {

	private final int[] mColors = new int[3];
	private final float[] mRatios = new float[3];
	private final Paint mPaint = new Paint();

	public LinearColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int system, int free, int cache) {
		mColors[0] = system;
		mColors[1] = free;
		mColors[2] = cache;
		invalidate();
	}

	public void setRatios(float system, float free, float cache) {
		mRatios[0] = system;
		mRatios[1] = free;
		mRatios[2] = cache;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float left = 0;
		for (int i = 0; i < 3; i++) {
			float right = left + width * mRatios[i];
			mPaint.setColor(mColors[i]);
			canvas.drawRect(left, 0, right, getHeight(), mPaint);
			left = right;
		}
	}
}
