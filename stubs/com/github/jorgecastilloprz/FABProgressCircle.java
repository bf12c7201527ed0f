// Stand-in for the FABProgressCircle library (the one served version, 1.01, lacks setReusable,
// which the app calls): a FrameLayout around its FAB that draws a progress ring while shown.
// beginFinalAnimation ends the ring and then calls the listener; after it, show() draws the ring
// again only once setReusable(true) was called. Only the members the app calls.
package com.github.jorgecastilloprz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.jorgecastilloprz.listeners.FABProgressListener;

public class FABProgressCircle extends FrameLayout {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FABProgressListener mListener;
    private boolean mShown;
    private boolean mReusable;
    private boolean mFinished;

    public FABProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
    }

    public void attachListener(FABProgressListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mFinished && !mReusable) {
            return;
        }
        mFinished = false;
        mShown = true;
        invalidate();
    }

    public void hide() {
        mShown = false;
        invalidate();
    }

    public void setReusable(boolean reusable) {
        mReusable = reusable;
    }

    /**
     * Ends a running ring, then calls the listener once the ring is gone.
     */
    public void beginFinalAnimation() {
        if (!mShown) {
            return;
        }
        hide();
        mFinished = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFABProgressAnimationEnd();
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShown) {
            float inset = mRingPaint.getStrokeWidth() / 2;
            canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, 270, false, mRingPaint);
        }
    }
}
