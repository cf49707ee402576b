package com.gallatia.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gallatia.support.R;

/**
 * A circle that fills clockwise from 0 to 360 degrees. In auto increment it fills by itself over
 * a few seconds and tells its OnCompleteListener once it is full.
 */
public class ProgressWheel extends View {

    public interface OnCompleteListener {
        void onCircleCompleted();
    }

    public static final int MAX_PROGRESS = 360;
    private static final int STEP = 6;
    private static final long STEP_DELAY_MS = 50;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private boolean autoIncrementing;
    private OnCompleteListener onCompleteListener;

    private final Runnable increment = new Runnable() {
        @Override
        public void run() {
            if (!autoIncrementing) {
                return;
            }
            setProgress(progress + STEP);
            if (progress >= MAX_PROGRESS) {
                stopAutoIncrement();
                if (onCompleteListener != null) {
                    onCompleteListener.onCircleCompleted();
                }
            } else {
                postDelayed(this, STEP_DELAY_MS);
            }
        }
    };

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(getResources().getColor(R.color.gray));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(getResources().getColor(R.color.green));
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public boolean isAutoIncrementing() {
        return autoIncrementing;
    }

    public void startAutoIncrement() {
        if (!autoIncrementing) {
            autoIncrementing = true;
            postDelayed(increment, STEP_DELAY_MS);
        }
    }

    public void stopAutoIncrement() {
        autoIncrementing = false;
        removeCallbacks(increment);
    }

    public void toggleAutoIncrement() {
        if (autoIncrementing) {
            stopAutoIncrement();
        } else {
            startAutoIncrement();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
