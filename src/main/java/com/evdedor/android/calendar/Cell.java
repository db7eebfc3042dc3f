/*
 * Holds one calendar grid cell: the text it shows, its bounds, and paints for the text and an
 * optional background. The constructor fits the text size to the bounds and stores the offsets
 * that centre the text, which draw then uses. The text colour follows the enabled flag and falls
 * back to gray when the cell is disabled.
 */
package com.evdedor.android.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Date;

/**
 * 单个格子.
 */

public class Cell {
    /**
     * Null for cells that stand for no date, such as grey neighbouring-month cells.
     */
    private Date date;
    /**
     * Half the text width and half the text height; draw subtracts and adds them so the text sits
     * centred in the bounds.
     */
    protected int dx, dy;
    protected RectF mBound = null;
    protected String displayValue = "";
    protected int mDayOfMonth = 1;

    /**
     * Kept apart from the paint colour so that setCellEnabled(true) can restore it after a
     * disabled gray.
     */
    private int textColor;
    private Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint();
    private boolean isCellEnabled;
    private boolean displayBackground;

    public Cell(String displayValue, RectF rect, float textSize, boolean bold) {
        this.displayValue = displayValue;
        mBound = rect;
        displayBackground = false;
        mPaint.setTextSize(textSize);
        setTextColor(Color.BLACK);
        if (bold) {
            mPaint.setFakeBoldText(true);
        }

        // Default colour for a highlighted cell; subclasses may replace it, and it shows only
        // after enableBackground.
        setBackgroundColor(Color.parseColor("#AAFFAA"));
        bgPaint.setStyle(Paint.Style.FILL);

        // shrink the text until it fits into the cell
        float width = 0;
        // Shrinks the text one unit at a time until its width is at most 80 percent of the cell's
        // width, then does the same for height; a cell 50 wide keeps text no wider than 40.
        while ((width = mPaint.measureText(displayValue)) > rect.width() * 0.8) {
            mPaint.setTextSize(--textSize);
        }

        Rect bound = new Rect();
        mPaint.getTextBounds(displayValue, 0, displayValue.length(), bound);
        while (bound.height() > rect.height() * 0.8) {
            mPaint.setTextSize(--textSize);
            mPaint.getTextBounds(displayValue, 0, displayValue.length(), bound);
        }

        width = mPaint.measureText(displayValue);
        // The cast applies before the division, so a width of 25.6 becomes 25 and then 12.
        dx = (int) width / 2;
        dy = bound.height() / 2;

        // Applies textColor to the paint; subclass constructors that call setTextColor afterwards
        // replace it.
        setCellEnabled(true);
    }

    public Cell(Date date, int mDayOfMonth, RectF rect, float textSize) {
        // The day number becomes the displayed text, in regular weight.
        this(String.valueOf(mDayOfMonth), rect, textSize, false);
        this.date = date;
        this.mDayOfMonth = mDayOfMonth;
    }

    protected void draw(Canvas canvas) {
        if (displayBackground)
            canvas.drawRect(mBound, bgPaint);
        canvas.drawText(displayValue, mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
    }

    public Date getDate() {
        return date;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    public boolean hitTest(int x, int y) {
        return mBound.contains(x, y);
    }

    public RectF getBound() {
        return mBound;
    }

    @Override
    public String toString() {
        return displayValue + "(" + mBound.toString() + ")";
    }

    public void enableBackground() {
        displayBackground = true;
    }

    protected void setTextColor(int textColor) {
        this.textColor = textColor;
        mPaint.setColor(textColor);
    }

    protected void setBackgroundColor(int backgroundColor) {
        bgPaint.setColor(backgroundColor);
    }

    public void setCellEnabled(boolean isCellEnabled) {
        this.isCellEnabled = isCellEnabled;
        mPaint.setColor(isCellEnabled ? textColor : Color.GRAY);
    }

    public boolean isCellEnabled() {
        return isCellEnabled;
    }

}
