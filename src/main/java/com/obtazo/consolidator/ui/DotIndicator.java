package com.obtazo.consolidator.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtazo.consolidator.R;
import com.obtazo.consolidator.utility.CommonUtility;

/**
 * Horizontal row of dots with one highlighted. Its size comes only from radius, interval and dot
 * count; the parent's measure specs are ignored.
 */
public class DotIndicator extends View {
    private static final int DEFAULT_NORMAL_COLOR = Color.parseColor("#8F8F9D");
    private static final int DEFAULT_SELECTED_COLOR = Color.WHITE;
    private static final int DEFAULT_RADIUS = 4; // Unit: dp
    private static final int DEFAULT_INTERVAL = 8; // Unit: dp

    private Paint mNormalPaint;
    private Paint mSelectedPaint;
    private float mRadius;
    private float mInterval;
    private int mDotNumber;
    private int mDotIndex;

    public DotIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int normalColor, selectedColor;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotIndicator);
            normalColor = typedArray.getColor(R.styleable.DotIndicator_normal_color, DEFAULT_NORMAL_COLOR);
            selectedColor = typedArray.getColor(R.styleable.DotIndicator_selected_color, DEFAULT_SELECTED_COLOR);
            int defaultRadius = CommonUtility.dp2px(context, DEFAULT_RADIUS);
            // Attribute dimensions come back in px; the defaults are dp converted to px.
            mRadius = typedArray.getDimension(R.styleable.DotIndicator_radius, defaultRadius);
            int defaultInterval = CommonUtility.dp2px(context, DEFAULT_INTERVAL);
            mInterval = typedArray.getDimension(R.styleable.DotIndicator_dot_interval, defaultInterval);
            typedArray.recycle();
        } else {
            normalColor = DEFAULT_NORMAL_COLOR;
            selectedColor = DEFAULT_SELECTED_COLOR;
            mRadius = CommonUtility.dp2px(context, DEFAULT_RADIUS);
            mInterval = CommonUtility.dp2px(context, DEFAULT_INTERVAL);
        }

        mNormalPaint = new Paint();
        mNormalPaint.setColor(normalColor);
        mNormalPaint.setAntiAlias(true);
        mSelectedPaint = new Paint();
        mSelectedPaint.setColor(selectedColor);
        mSelectedPaint.setAntiAlias(true);
    }

    /**
     * Method to set the color of the normal(unselected) dots of the indicator
     */
    public void setNormalColor(int normalColor) {
        mNormalPaint.setColor(normalColor);
        postInvalidate();
    }

    /**
     * Method to set the color of the selected dot of the indicator
     */
    public void setSelectedColor(int selectedColor) {
        mSelectedPaint.setColor(selectedColor);
        postInvalidate();
    }

    /**
     * Method to set the dot's radius
     *
     * @param radius unit:px
     */
    public void setRadius(float radius) {
        mRadius = radius;
        // Skips requestLayout while a layout pass is running; a request made then would be
        // deferred.
        if (!isInLayout()) {
            requestLayout();
        }
    }

    /**
     * Method to set the intervals between two dots
     *
     * @param interval unit:px
     */
    public void setInterval(float interval) {
        mInterval = interval;
        if (!isInLayout()) {
            requestLayout();
        }
    }

    /**
     * Method to set the number of dots
     */
    public void setDotNumber(int number) {
        // The width depends on the count, so a new layout is requested.
        mDotNumber = number;
        if (!isInLayout()) {
            requestLayout();
        }
    }

    /**
     * Method to set the selected index of the dots
     */
    public void setDotIndex(int index) {
        // An index outside 0..number-1 leaves every dot in the normal color.
        mDotIndex = index;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots plus the gaps between them, with no trailing gap. Example: radius 8px, interval
        // 16px, 3 dots: (16+16)*3-16 = 80px wide, 16px high. No dots give a width of 0.
        int totalWidth = Math.max(0, (int)((mRadius * 2 + mInterval) * mDotNumber - mInterval));
        setMeasuredDimension(
            totalWidth,
            (int)(mRadius * 2)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        for (int i = 0; i < mDotNumber; ++i) {
            // Same example: centres at 8, 40 and 72px; the last dot ends at 80, the measured
            // width.
            float cx = (mRadius * 2 + mInterval) * i + mRadius;
            float cy = mRadius;
            float radius = mRadius;
            Paint paint = (i == mDotIndex) ? mSelectedPaint : mNormalPaint;
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
