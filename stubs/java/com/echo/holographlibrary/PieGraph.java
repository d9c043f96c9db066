/*
 * Stand-in for HoloGraphLibrary's pie chart (com.echo.holographlibrary.PieGraph), an outside library that no
 * package registry serves. A small pie view: it draws its slices in proportion to their values, clockwise from the
 * top, as a ring when the layout gives pieInnerCircleRatio (0-255 of the radius), animates the slices to their goal
 * values, and reports which slice was tapped.
 */
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PieGraph extends View {
    public interface OnSliceClickedListener {
        void onClick(int index);
    }

    // Slices start at the top of the circle.
    private static final float START_ANGLE = -90f;

    private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int innerCircleRatio;
    // Gap between two slices, in degrees.
    private int padding;
    private int duration = 300;
    private OnSliceClickedListener listener;
    private ValueAnimator animator;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieGraph);
        innerCircleRatio = a.getInt(R.styleable.PieGraph_pieInnerCircleRatio, 0);
        a.recycle();
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public PieSlice getSlice(int index) {
        return slices.get(index);
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves every slice from its current value to its goal value over the set duration.
     */
    public void animateToGoalValues() {
        if (animator != null) {
            animator.cancel();
        }
        for (PieSlice slice : slices) {
            slice.oldValue = slice.value;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                for (PieSlice slice : slices) {
                    slice.value = slice.oldValue + (slice.goalValue - slice.oldValue) * fraction;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = totalValue();
        if (total <= 0) {
            return;
        }
        float outerRadius = outerRadius();
        float innerRadius = innerRadius();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // A ring is drawn as a stroke along the middle of the ring, a pie as filled wedges.
        boolean ring = innerRadius > 0;
        float radius = ring ? (outerRadius + innerRadius) / 2f : outerRadius;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setStyle(ring ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(outerRadius - innerRadius);

        float angle = START_ANGLE;
        for (PieSlice slice : slices) {
            float sweep = slice.value / total * 360f;
            if (sweep > padding) {
                paint.setColor(slice.color);
                canvas.drawArc(oval, angle + padding / 2f, sweep - padding, !ring, paint);
            }
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        int index = sliceAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return index >= 0;
            case MotionEvent.ACTION_UP:
                if (index >= 0) {
                    listener.onClick(index);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Index of the slice drawn at (x, y), or -1 when the point is on no slice.
     */
    private int sliceAt(float x, float y) {
        float total = totalValue();
        if (total <= 0) {
            return -1;
        }
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        if (distance > outerRadius() || distance < innerRadius()) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE;
        angle = (angle + 360.0) % 360.0;
        float end = 0;
        for (int i = 0; i < slices.size(); i++) {
            end += slices.get(i).value / total * 360f;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }

    private float totalValue() {
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.value;
        }
        return total;
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float innerRadius() {
        return outerRadius() * innerCircleRatio / 255f;
    }
}
