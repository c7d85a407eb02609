/*
 * Draws a row of circles with a smaller circle sliding back and forth across them, joining the
 * sliding circle to each nearby circle with a curved bridge so the shapes seem to merge. A
 * repeating Animation stores its interpolated time in mInterpolatedTime and invalidates the view.
 * onDraw turns that time into the sliding circle's x position, then calls metaball once for every
 * other circle; metaball enlarges that circle and builds the bridge path. The animation starts
 * when the view is attached or becomes visible, and is cleared when the view is detached or
 * hidden.
 */
package com.zalnerel.android.palm.demo.demo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

public class MetaballView extends View {
    private final int ITEM_COUNT = 6;
    private final int ITEM_DIVIDER = 60;
    private final float SCALE_RATE = 0.3f;

    private Paint paint = new Paint();
    /**
     * Multiplied by the v of 0.6 that onDraw passes, this caps the relative handle length in
     * metaball at 1.2.
     */
    private float handle_len_rate = 2f;

    private float radius = 30;

    /**
     * center is an {x, y} array in view pixels; entry 0 of circlePaths is the one onDraw moves.
     */
    private class Circle {
        float[] center;
        float radius;
    }

    private MoveAnimation moveAnimation;
    /**
     * Last interpolated time reported by MoveAnimation, from 0 to 1; onDraw scales it by maxLength
     * to place the moving circle.
     */
    private float mInterpolatedTime;

    private ArrayList<Circle> circlePaths = new ArrayList<>();
    private float maxLength;
    private Circle circle;

    public MetaballView(Context context) {
        super(context);
        init();
    }


    public MetaballView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MetaballView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Mode 0 draws outlines only; any other value fills the shapes.
     */
    public void setPaintMode(int mode) {
        paint.setStyle(mode == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidate();
    }


    private void init() {
        paint.setColor(0xFF4DB9FF);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        Circle c = new Circle();
        // The moving circle has three quarters of the normal radius, 22.5 px; onDraw replaces its
        // x before every draw.
        c.center = new float[]{radius + 60, 1.3f * radius};
        c.radius = radius / 4f * 3f;
        circlePaths.add(c);
        for (int i = 1; i < ITEM_COUNT; i++) {
            Circle circle = new Circle();
            // With radius 30 and divider 60, the fixed centers fall at x 120, 240, 360, 480 and
            // 600, all at y 39.
            circle.center = new float[]{(i * ((2 * radius) + ITEM_DIVIDER)), 1.3f * radius};
            circle.radius = radius;
            circlePaths.add(circle);
        }

        // The moving circle's travel, 6 * 120 = 720, matches the measured width.
        maxLength = (ITEM_COUNT * ((2 * radius) + ITEM_DIVIDER));

    }

    /**
     * Converts an angle in radians and a length into an x, y offset from the origin; callers add a
     * center to turn it into a point.
     */
    private float[] getVector(float arc, float radius) {
        return new float[]{(float) (Math.cos(arc) * radius), (float) (Math.sin(arc) * radius)};
    }

    /**
     * Draws circle i, enlarged when circle fixedIndex is within maxDistance. If the two circles
     * are close enough and neither contains the other, it also fills a bridge between them; v from
     * 0 to 1 moves the bridge's attachment points from where the outlines cross toward the outer
     * tangent points.
     */
    private void metaball(Canvas canvas, int i, int fixedIndex, float v, float handle_len_rate, float maxDistance) {
        Circle c1 = circlePaths.get(fixedIndex);
        Circle c2 = circlePaths.get(i);


        RectF r1 = new RectF();
        r1.left = c1.center[0] - c1.radius;
        r1.top = c1.center[1] - c1.radius;
        r1.right = r1.left + (c1.radius * 2f);
        r1.bottom = r1.top + (c1.radius * 2f);

        RectF r2 = new RectF();
        r2.left = c2.center[0] - c2.radius;
        r2.top = c2.center[1] - c2.radius;
        r2.right = r2.left + (c2.radius * 2f);
        r2.bottom = r2.top + (c2.radius * 2f);

        float[] p2 = new float[]{r1.centerX(), r1.centerY()};
        float[] p4 = new float[]{r2.centerX(), r2.centerY()};

        float d1 = getDistance(p2, p4);
        float r3 = r1.width() / 2f;
        float r4 = r2.width() / 2f;


        // With maxDistance 120, a fixed circle at distance 60 is drawn with radius 30 * (1 + 0.3 *
        // 0.5) = 34.5, and at distance 0 with radius 39.
        if (d1 > maxDistance) {
            canvas.drawCircle(r2.centerX(), r2.centerY(), c2.radius, paint);
        } else {
            // the closer the moving circle, the larger this one grows
            r4 *= (1f + SCALE_RATE * (1f - d1 / maxDistance));
            canvas.drawCircle(r2.centerX(), r2.centerY(), r4, paint);
        }

        if (r3 == 0 || r4 == 0)
            return;

        // Returning when d1 <= |r3 - r4| keeps (r3 - r4) / d1 inside -1..1 for the acos below, and
        // skips the bridge when one circle lies inside the other.
        if (d1 > maxDistance || d1 <= Math.abs(r3 - r4))
            return;

        float u1;
        float u2;
        // When the circles overlap, the law of cosines gives u1 and u2, the angles from each
        // center to the points where the two outlines cross; when they are apart, both are 0 and
        // the bridge starts from the line between the centers.
        if (d1 < r3 + r4) {
            u1 = (float) Math.acos((r3 * r3 + d1 * d1 - r4 * r4) / (2f * r3 * d1));
            u2 = (float) Math.acos((r4 * r4 + d1 * d1 - r3 * r3) / (2f * r4 * d1));
        } else {
            u1 = 0;
            u2 = 0;
        }

        float angle_p2_p4 = (float) Math.atan2(p4[1] - p2[1], p4[0] - p2[0]);
        // Angle, measured from the center line, of the points where the outer tangents touch the
        // circles.
        float angle_d2 = (float) Math.acos((r3 - r4) / d1);

        // angle1 and angle2 on the first circle, and angle3 and angle4 on the second, mirror each
        // other about the center line; each is interpolated by v between the crossing angle and
        // the tangent angle.
        float angle1 = angle_p2_p4 + u1 + ((angle_d2 - u1) * v);
        float angle2 = angle_p2_p4 - u1 - ((angle_d2 - u1) * v);

        float angle3 = (float) (angle_p2_p4 + Math.PI - u2 - ((Math.PI - u2 - angle_d2) * v));
        float angle4 = (float) (angle_p2_p4 - Math.PI + u2 + ((Math.PI - u2 - angle_d2) * v));

        float[] p1 = getVector(angle1, r3);
        float[] p3 = getVector(angle2, r3);
        float[] p6 = getVector(angle3, r4);
        float[] p5 = getVector(angle4, r4);

        p1 = new float[]{p1[0] + p2[0], p1[1] + p2[1]};
        p3 = new float[]{p3[0] + p2[0], p3[1] + p2[1]};
        p5 = new float[]{p5[0] + p4[0], p5[1] + p4[1]};
        p6 = new float[]{p6[0] + p4[0], p6[1] + p4[1]};

        float[] p2_p1 = new float[]{p1[0] - p6[0], p1[1] - p6[1]};

        // Handle length relative to the radii: the gap between p1 and p6 divided by the sum of the
        // radii, capped at v * handle_len_rate.
        float d2_2 = Math.min(getLength(p2_p1) / (r3 + r4), v * handle_len_rate);

        // Shrinks the handles when the centers are closer than half the sum of the radii, so the
        // curves stay small when the circles nearly coincide.
        float factor = Math.min(1, d1 * 2f / (r3 + r4)) * d2_2;

        // Each handle is perpendicular to the radius at its attachment point.
        float[] h1 = getVector(angle1 - (float) Math.PI / 2f, r3 * factor);
        float[] h2 = getVector(angle2 + (float) Math.PI / 2f, r3 * factor);
        float[] h3 = getVector(angle3 + (float) Math.PI / 2f, r4 * factor);
        float[] h4 = getVector(angle4 - (float) Math.PI / 2f, r4 * factor);

        // The outline runs from p1 along a curve to p6 on the second circle, straight across to
        // p5, then along a curve back to p3 and on to p1, enclosing the neck between the two
        // circles.
        Path path = new Path();
        path.moveTo(p1[0], p1[1]);
        path.cubicTo(p1[0] + h1[0], p1[1] + h1[1], p6[0] + h3[0], p6[1] + h3[1], p6[0], p6[1]);
        path.lineTo(p5[0], p5[1]);
        path.cubicTo(p5[0] + h4[0], p5[1] + h4[1], p3[0] + h2[0], p3[1] + h2[1], p3[0], p3[1]);
        path.lineTo(p1[0], p1[1]);
        path.close();
        canvas.drawPath(path, paint);


    }

    private float getLength(float[] vector1) {
        return (float) Math.sqrt((vector1[0] * vector1[0]) + (vector1[1] * vector1[1]));
    }

    private float getDistance(float[] nums1, float[] nums2) {
        float d1 = nums1[0] - nums2[0];
        float d2 = nums1[1] - nums2[1];
        return (float) Math.sqrt((d1 * d1 + d2 * d2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        circle = circlePaths.get(0);
        // At time 0.5 the moving circle sits at x 360, over the third fixed circle.
        circle.center[0] = maxLength * mInterpolatedTime;

        RectF rect = new RectF();
        rect.left = circle.center[0] - circle.radius;
        rect.top = circle.center[1] - circle.radius;
        rect.right = rect.left + circle.radius * 2f;
        rect.bottom = rect.top + circle.radius * 2f;
        canvas.drawCircle(rect.centerX(), rect.centerY(), circle.radius, paint);

        // for all items except the first (moving) one, draw a metaball to the first item
        for (int i = 1, l = circlePaths.size(); i < l; i++) {
            // A maxDistance of radius * 4 = 120 equals the spacing between neighbouring centers.
            metaball(canvas, i, 0, 0.6f, handle_len_rate, radius * 4f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 720 covers the moving circle's full travel; a height of 84 leaves room for a
        // fixed circle grown to radius 39 about y 39.
        int width = resolveSizeAndState((int) ((radius * 2 + ITEM_DIVIDER) * ITEM_COUNT), widthMeasureSpec, 0);
        int height = resolveSizeAndState((int) (radius * 2 * 1.4f), heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    public void stopAnimation() {
        clearAnimation();
        postInvalidate();
    }

    /**
     * Each call builds a new animation; REVERSE with INFINITE repeats makes the time run from 0 to
     * 1 and back, 2.5 s each way.
     */
    private void startAnimation() {
        moveAnimation = new MoveAnimation();
        moveAnimation.setDuration(2500);
        moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimation.setRepeatCount(Animation.INFINITE);
        moveAnimation.setRepeatMode(Animation.REVERSE);
        startAnimation(moveAnimation);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE)
            stopAnimation();
        else
            startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private class MoveAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Runs on every animation frame; storing the time and invalidating here is what drives
            // onDraw.
            mInterpolatedTime = interpolatedTime;
            invalidate();
        }
    }
}
