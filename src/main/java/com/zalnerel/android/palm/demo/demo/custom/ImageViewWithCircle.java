/*
 * Image view that draws a filled circle in the yellow_tips color over a region supplied in
 * 720x1024 coordinates. startAnimation grows that circle every 20 ms, clipped to a fixed outline,
 * until its radius passes the circle's y coordinate. setInitViewByPID picks the device drawable
 * and the outline shape. A global layout listener records the bounds the drawable would have if
 * centered at its intrinsic size, and resetFixPath scales those bounds to build the outline. The
 * view fields are shared between the animation runnable and onDraw through the handler and
 * postInvalidate.
 */
package com.zalnerel.android.palm.demo.demo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalnerel.android.palm.demo.R;

public class ImageViewWithCircle extends AppCompatImageView {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, and the
     * animation ticks run there.
     */
    private Handler mHandler = new Handler();
    private Paint paint;
    private Path realPath, fixPath;
    private float radius, x, y;
    private volatile float valRadius;
    private volatile boolean isAnimating;
    private float centerX, centerY, mWidth, mHeight;
    /**
     * Static, so every instance shares the last radius computed by any instance's resetFixPath.
     */
    private static float FIX_RADIUS;
    private volatile float scale = 0.03f;
    private int currentPid;

    /**
     * Each tick multiplies the radius by 1 + scale; for example, 100 at scale 0.12 becomes 112 and
     * then 125.44. The tick intersects the grown circle with fixPath and repeats until the radius
     * exceeds y.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            valRadius += valRadius * scale;
            Path cirPath = new Path();
            cirPath.addCircle(x, y, valRadius, Path.Direction.CW);
            // The op replaces realPath's previous contents with the intersection, so only the
            // latest frame is kept.
            realPath.op(fixPath, cirPath, Path.Op.INTERSECT);
            postInvalidate();
            if (valRadius > y) {
                // isAnimating stays true here, so onDraw draws this empty path, and nothing
                // appears until stopAnimation is called.
                realPath.reset();
                mHandler.removeCallbacks(this);
            } else {
                mHandler.postDelayed(this, 20);
            }
        }
    };

    public ImageViewWithCircle(Context context) {
        super(context);
        init();
    }

    public ImageViewWithCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewWithCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds the outline only while both centers are still zero, so later size changes do not
        // rebuild it here.
        if (centerX == 0 && centerY == 0) {
            resetFixPath();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While animating, the clipped growing shape is drawn; otherwise the plain circle from
        // setROI is drawn.
        if (isAnimating) {
            canvas.drawPath(realPath, paint);
        } else {
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    private void init() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getColor(R.color.yellow_tips));
        paint.setAntiAlias(true);
        realPath = new Path();
        fixPath = new Path();

        // Computes the drawable's bounds as if it were centered at its intrinsic size. The
        // listener stays registered while there is no drawable or the width is zero.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = getDrawable();
                if (drawable != null) {

                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();

                    int viewWidth = getWidth();
                    int viewHeight = getHeight();

                    currentImageLeft = (viewWidth - intrinsicWidth) / 2.0f;
                    currentImageTop = (viewHeight - intrinsicHeight) / 2.0f;
                    currentImageRight = currentImageLeft + intrinsicWidth;
                    currentImageBottom = currentImageTop + intrinsicHeight;

                    if (currentImageRight - currentImageLeft != 0) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * A smaller starting radius gets a larger growth rate; for example, a radius of 150 falls in
     * the second band and grows by 8% per tick.
     */
    public void startAnimation() {
        isAnimating = true;
        valRadius = radius;
        Log.i("LBC","startAnimation()----valRadius:"+ valRadius);
        if (valRadius > 165) {
            scale = 0.07f;
        } else if (valRadius > 135) {
            scale = 0.08f;
        } else if (valRadius > 120) {
            scale = 0.09f;
        } else {
            scale = 0.12f;
        }
        mHandler.post(runnable);
    }

    public void stopAnimation() {
        Log.i("LBC","stopAnimation()");
        isAnimating = false;
        mHandler.removeCallbacks(runnable);
    }

    // Maps a region given in 720x1024 coordinates to this view and centers the circle on it
    public void setROI(int left, int top, int width, int height) {
        int realWidth = width * getWidth() / 720;
        int realHeight = height * getHeight() / 1024;
        // Uses integer arithmetic throughout, so halves are truncated. For a 360x512 view and
        // region 0,0,720,1024, this gives x=180, y=256 and a radius of sqrt(360²+512²)/2 ≈ 312.9,
        // half the diagonal, so the circle passes through the region's corners.
        x = left * getWidth() / 720 + realWidth / 2;
        y = top * getHeight() / 1024 + realHeight / 2;
        radius = (float) Math.sqrt(Math.pow(realWidth, 2.0) + Math.pow(realHeight, 2.0)) / 2.0f;
        postInvalidate();
    }

    /**
     * Both lambdas are posted to the view's queue in order, so the drawable is set before
     * resetFixPath runs.
     */
    public void setInitViewByPID(int pid) {
        currentPid = pid;
        post(() -> {
            if (pid == 25092 || pid == 25093 || pid == 4105 || pid == 8201 || pid == 12592) {
                setImageResource(R.mipmap.palm_device_500x500_rect);
            } else {
                setImageResource(R.mipmap.palm_device_500x500_circle);
            }
        });
        post(() -> resetFixPath());
    }

    /**
     * m is the drawable's intrinsic size divided by the view's padded content size, taken along
     * the shorter view side, so w/m and h/m are the drawable's on-screen size. With w=500 and 250
     * px of content, m=2, and the circle radius becomes 0.34*250=85. The rectangle is inset by a
     * tenth of that scaled size on each side and has corners of 0.166 of the scaled width.
     */
    private void resetFixPath() {
        mWidth = getWidth();
        mHeight = getHeight();
        centerX = mWidth / 2;
        centerY = mHeight / 2;
        float w = currentImageRight - currentImageLeft;
        float h = currentImageBottom - currentImageTop;
        float m = 1f;
        if (mWidth <= mHeight) {
            m = w / (mWidth - getPaddingLeft() - getPaddingRight());
        } else {
            m = h / (mHeight - getPaddingTop() - getPaddingBottom());
        }
        fixPath.reset();
        if (currentPid == 25092 || currentPid == 25093 || currentPid == 4105 || currentPid == 8201) {
            float rr = 0.166f * w / m;
            RectF rectF = new RectF(centerX - w / 2.0f / m + w / 10.0f / m, centerY - h / 2.0f / m + h / 10.0f / m,
                    centerX + w / 2.0f / m - w / 10.0f / m, centerY + h / 2.0f / m - h / 10.0f / m);
            fixPath.addRoundRect(rectF, rr, rr, Path.Direction.CW);
        } else {
            FIX_RADIUS = 0.34f * w / m;
            fixPath.addCircle(centerX, centerY, FIX_RADIUS, Path.Direction.CW);
        }
    }

    /**
     * Written by the global layout listener and read by resetFixPath.
     */
    private volatile float currentImageLeft;
    private volatile float currentImageTop;
    private volatile float currentImageRight;
    private volatile float currentImageBottom;
}
