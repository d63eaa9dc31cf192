/*
 * Draws its own string rotated 90 degrees counter-clockwise, so it reads bottom to top, using a
 * private TextPaint. setText and setTextSize change that string or paint and request a new layout.
 * onMeasure refreshes the text bounds and then swaps the axes, so the view is as wide as the text
 * is tall. onDraw then moves and rotates the canvas before drawing.
 */
package com.sydero.affmlight.view.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sydero.affmlight.R;

public class VerticalTextView extends AppCompatTextView {

    private String text;
    private TextPaint paint;
    private Rect textBounds = new Rect();
    /**
     * Paint ascent, which is negative because the font's top lies above the baseline; it is cached
     * in measureWidth and used by onDraw.
     */
    private int ascent;

    public VerticalTextView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        initPaint();

        // Color defaults to opaque black, and a missing or zero size keeps the 15 px paint size.
        TypedArray a = ctx.obtainStyledAttributes(attr, R.styleable.VerticalTextView);
        String s = a.getString(R.styleable.VerticalTextView_text);
        if (s != null) setText(s.toString());
        setTextColor(a.getColor(R.styleable.VerticalTextView_textColor, 0xFF000000));
        // A dimension such as 12sp arrives here already converted to whole pixels; the int
        // argument then selects this class's setTextSize, not TextView's float version.
        int textSize = a.getDimensionPixelOffset(R.styleable.VerticalTextView_textSize, 0);
        if (textSize > 0) setTextSize(textSize);
        a.recycle();
    }

    private void initPaint(){
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // Raw pixels, since Paint sizes are not scaled by density.
        paint.setTextSize(15);
        paint.setColor(0xFF000000);
        paint.setTextAlign(Paint.Align.CENTER);
        setPadding(3, 3, 3, 3);
    }

    /**
     * onMeasure passes the height spec here, so this gives the view's height: the text length plus
     * top and bottom padding. Example: text 80 px long with padding 3 under AT_MOST 60 gives
     * min(86, 60) = 60.
     */
    private int measureWidth(int measureSpec){
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size = 0;
        ascent = (int) paint.ascent();
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = textBounds.width() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, specSize);
            }
        }
        return size;
    }

    /**
     * Gives the view's width from the width spec: text thickness plus left and right padding, so
     * 12 px tall text wants 18 px.
     */
    private int measureHeight(int measureSpec){
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = textBounds.height() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, specSize);
            }
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // translate(y, x) moves the origin right by the top padding plus the ascent, so the
        // baseline clears the left edge. It moves it down by half the text length, because the
        // paint centers text on its draw point.
        float x = getPaddingLeft() + (textBounds.width() / 2.0f);
        float y = getPaddingTop() - ascent;
        canvas.translate(y, x);
        canvas.rotate(-90);
        if (text != null) canvas.drawText(text, 0, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        if (text != null) paint.getTextBounds(text, 0, text.length(), textBounds);
        setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }

    /**
     * Overloads TextView.setText rather than overriding it, so String calls land here; a new
     * length changes the bounds, hence requestLayout.
     */
    public void setText(String s){
        text = s;
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextColor(int color){
        // Kept as the view's current text color too, so getCurrentTextColor() gives the drawn one.
        super.setTextColor(color);
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size){
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }
}
