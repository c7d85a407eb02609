/*
 * Image view that draws a green outline box over its image, with bounds given in a 720x1024 source
 * frame and scaled to the view's current size. setRect and clearFaceRect write the four bounds
 * under a ReentrantLock and then request a redraw with postInvalidate. onDraw reads the bounds
 * under the same lock, so it sees all four from a single update.
 */
package com.zalnerel.android.palm.demo.demo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.locks.ReentrantLock;

public class RectImageView extends androidx.appcompat.widget.AppCompatImageView {
    public final static String RECT_TAG = "RectImageView";

    private ReentrantLock mLock = new ReentrantLock();
    private Rect mRect = new Rect();

    private Paint mPaint;
    /**
     * Used for scaling until onSizeChanged reports the real size.
     */
    private int mWidgetWidth = 350;
    private int mWidgetHeight = 497;
    private int mRectTop = 0;
    private int mRectLeft = 0;
    private int mRectRight = 0;
    private int mRectBottom = 0;

    public RectImageView(Context context) {
        this(context, null);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setAlpha(180);
    }

    /**
     * 根据算法返回数据进行实时绘制框框
     *
     * @param rect = [left, top, width, height] in a 720x1024 frame
     */
    public void setRect(float[] rect) {
        mLock.lock();
        try {
            // A null rect, like clearFaceRect, collapses the box to an empty rect at the origin.
            if (rect == null) {
                mRectLeft = 0;
                mRectTop = 0;
                mRectRight = 0;
                mRectBottom = 0;
            } else {
                // Example: [360, 512, 180, 256] in a 350x497 view gives left 175, top 248, right
                // 262 and bottom 372; any negative result is clamped to 0.
                mRectLeft = Math.max((int) ((rect[0] * mWidgetWidth) / 720f), 0);
                mRectTop = Math.max((int) ((rect[1] * mWidgetHeight) / 1024f), 0);
                mRectRight = Math.max((int) (((rect[2] + rect[0]) * mWidgetWidth) / 720f), 0);
                mRectBottom = Math.max((int) (((rect[3] + rect[1]) * mWidgetHeight) / 1024f), 0);
            }
        } finally {
            mLock.unlock();
        }
        // postInvalidate, called after the lock is released, lets this method be called from a
        // thread other than the UI thread.
        postInvalidate();
    }

    public void clearFaceRect() {
        mLock.lock();
        try {
            mRectLeft = 0;
            mRectTop = 0;
            mRectRight = 0;
            mRectBottom = 0;
        } finally {
            mLock.unlock();
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidgetWidth = w;
        mWidgetHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWidgetWidth < 0 || mWidgetHeight < 0) {
            return;
        }
        // Holding the lock keeps the draw from reading bounds while setRect or clearFaceRect is
        // writing them.
        mLock.lock();
        try {
            mRect.set(mRectLeft, mRectTop, mRectRight, mRectBottom);
            canvas.drawRect(mRect, mPaint);
        } finally {
            mLock.unlock();
        }
    }
}
