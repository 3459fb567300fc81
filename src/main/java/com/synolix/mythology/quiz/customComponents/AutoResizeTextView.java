package com.synolix.mythology.quiz.customComponents;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to MIN_TEXT_SIZE_SP, until the text fits its width. Each
 * layout starts again from the size the layout gave, so a shorter text grows back.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken once from the XML size, so the setTextSize calls below never lower the ceiling.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width the text gets: the view less its padding and compound drawables.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Zero or less before the view has a size; there is nothing to fit yet.
        if (width <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A copy, so trial sizes leave the paint used for drawing alone.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // Steps down 1 px at a time: a 40 px text that fits at 30 px takes ten steps.
        while (size > minSize && paint.measureText(text) > width) {
            size = Math.max(minSize, size - 1);
            paint.setTextSize(size);
        }
        // Only on change, since setTextSize requests another layout and this method would run
        // again.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
