/*
 * Shrinks a single-line text view's font, one pixel at a time from the size it was created with,
 * until the text fits between the paddings, but never below 8 sp. A text change or a width change
 * runs the fit again. Measuring uses a copy of the view's paint, so the view's own size changes
 * only once, in the final setTextSize.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text until it fits its width, but not below a minimum size.
 */
public class EglsAutoScaleMinSizeTextView extends TextView {

    /**
     * The floor in sp; each fit converts it to pixels with the current display metrics, so it
     * follows the user's font scale.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Pixel size read once, in the constructor, and never lowered by a fit. Every fit starts from
     * it again, so shorter text or a wider view can grow back to full size.
     */
    private float maxTextSize;
    private final Paint testPaint = new Paint();

    public EglsAutoScaleMinSizeTextView(Context context) {
        this(context, null);
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0 and fitText returns at once; onSizeChanged then
        // does the first real fit.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height only cannot change whether the line fits, so it skips the measuring
        // loop.
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // No room after padding, or no usable starting size, leaves the current size as it is.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        String text = getText().toString();
        // Example: start 48 px, floor 16 px (8 sp at density 2, font scale 1). Text 300 px wide in
        // 200 px available drops to 47, 46, and so on until it fits or reaches 16.
        while (size > minSize && testPaint.measureText(text) > available) {
            size -= 1f;
            testPaint.setTextSize(size);
        }
        // With a fractional floor, e.g. 16.5 px, the 1 px steps can stop at 16; Math.max lifts the
        // result back to the floor.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }
}
