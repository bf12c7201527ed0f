// Stand-in for the ArrowDownloadButton library, which no registry serves: a View that draws its
// progress (0-100) as an arc around a circle. Only the members the app calls.
package com.fenjuly.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArrowDownloadButton extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimating;
    private float mProgress;

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(stroke);
        mCirclePaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(Color.rgb(0x00, 0x96, 0x88));
    }

    public void startAnimating() {
        mAnimating = true;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mCirclePaint.getStrokeWidth();
        RectF bounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, mCirclePaint);
        if (mAnimating) {
            canvas.drawArc(bounds, -90, 360 * mProgress / 100, false, mProgressPaint);
        }
    }
}
