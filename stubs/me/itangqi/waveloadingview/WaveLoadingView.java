// Stand-in for the WaveLoadingView library, which no registry serves: a View that fills up to its
// progress value (0-100) in its wave colour and draws its top, centre and bottom titles. Only the
// members the app calls.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgressValue;
    private String mTopTitle;
    private String mCenterTitle;
    private String mBottomTitle;

    /**
     * Only the setters change progress, colour and titles here. Unlike the library, this stub
     * reads none of its custom XML attributes.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.LTGRAY);
        mWavePaint.setColor(Color.GRAY);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setProgressValue(int progressValue) {
        mProgressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setWaveColor(int color) {
        mWavePaint.setColor(color);
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        mTopTitle = topTitle;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        mCenterTitle = centerTitle;
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        mBottomTitle = bottomTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Draws a flat rectangle filled up to the progress, inside a square border, with no moving
        // wave, unlike the library's animated wave.
        canvas.drawRect(0, height - height * mProgressValue / 100f, width, height, mWavePaint);
        canvas.drawRect(0, 0, width - 1, height - 1, mBorderPaint);
        drawTitle(canvas, mTopTitle, height / 4f);
        drawTitle(canvas, mCenterTitle, height / 2f);
        drawTitle(canvas, mBottomTitle, height * 3 / 4f);
    }

    private void drawTitle(Canvas canvas, String title, float y) {
        if (title != null) {
            canvas.drawText(title, getWidth() / 2f, y, mTextPaint);
        }
    }
}
