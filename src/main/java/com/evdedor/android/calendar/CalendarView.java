/*
 * Draws a month as a seven-column grid on an ImageView: one row of weekday names above six week
 * rows, with Monday first. A MonthDisplayHelper holds the shown year and month. Each month change
 * runs onMonthChanged, which checks moving back or forward against the optional start and end
 * dates and reports the result to the listener. initCells then rebuilds the Cell objects from the
 * current size, and invalidate redraws them. Touches are mapped to cells: grey cells of a
 * neighbouring month switch months, and enabled cells of the shown month report their date.
 */
package com.evdedor.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zaldedor.cac.R;
import com.zaldedor.cas.utils.date.DateUtils;
import com.zaldedor.cas.utils.date.SmopaDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class displays the days of a month on an ImageView. Touching a day of
 * the previous or next month switches to that month.
 */

public class CalendarView extends ImageView {
    /**
     * Set from server time at creation and by setTimeInMillis only; month steps and goToday leave
     * it unchanged.
     */
    private Calendar mRightNow = null;
    private MonthDisplayHelper mHelper;

    // 行、列，这里是6行7列
    private Cell[][] mCells = new Cell[6][7];
    /**
     * Filled from row 1 of the grid in initCells and null before the first layout, which is why
     * onDraw checks each entry.
     */
    private HeaderCell[] mHeaderCells = new HeaderCell[7];

    // 边长，头部行高
    private float CELL_WIDTH = 0;
    private float CELL_HEIGH = 0;
    private float HEADER_HEIGH = 0;

    private float CELL_TEXT_SIZE = 0; // set according to cell's size
    private float HEADER_TEXT_SIZE = 0; // set according to cell's size

    private Paint linePaint;

    /**
     * Each constructor passes down to the three-argument one, which already runs init, so init
     * runs again here; each run only resets gregorianCalendar.
     */
    public CalendarView(Context context) {
        this(context, null);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initCalendarView();
    }

    private void init() {
        gregorianCalendar = GregorianCalendar.getInstance();
        gregorianCalendar.setTimeInMillis(SmopaDate.serverCurrentTimeMillis());
        // After clear, generateDate sets only year, month and day, so every Date it returns is
        // the device's midnight of that day.
        gregorianCalendar.clear();
    }

    private void initCalendarView() {
        mRightNow = Calendar.getInstance();
        mRightNow.setTimeInMillis(SmopaDate.serverCurrentTimeMillis());

        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.LTGRAY);

        // Calendar.MONDAY as the week start puts Monday in column 0 and Sunday in column 6 of
        // every row the helper returns.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH),
                Calendar.MONDAY);

        // No listener exists yet during construction, so this call only sets previousMonthAllowed
        // and nextMonthAllowed; setOnCalendarListener calls it again to report them.
        onMonthChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Seven rows of equal height: the header plus six week rows. For a 700 by 560 view, cells
        // are 100 by 80, so the smaller side, 80, gives both text sizes as 40.
        CELL_WIDTH = w / 7.0f;
        CELL_HEIGH = h / 7.0f;
        HEADER_HEIGH = CELL_HEIGH;

        if (CELL_WIDTH < CELL_HEIGH) {
            CELL_TEXT_SIZE = CELL_WIDTH / 2.0f;
            HEADER_TEXT_SIZE = CELL_WIDTH / 3.0f;
        } else {
            CELL_TEXT_SIZE = CELL_HEIGH / 2.0f;
            HEADER_TEXT_SIZE = CELL_HEIGH / 2.0f;
        }
    }

    private void initCells() {
        class _calendar {
            public final int day;
            public final boolean thisMonth;
            public final boolean isWeekend;

            public _calendar(int day, int dayOfWeek, boolean thisMonth) {
                this.day = day;
                this.thisMonth = thisMonth;

                // With a Monday start getWeekStartDay is 2, so columns 5 and 6 give (5+2)%7 = 0
                // and (6+2)%7 = 1, which marks Saturday and Sunday as the weekend.
                isWeekend = (dayOfWeek + mHelper.getWeekStartDay()) % 7 <= 1;
            }
        }

        _calendar[][] tmp = new _calendar[6][7];
        for (int row = 0; row < tmp.length; row++) {
            int[] rows = mHelper.getDigitsForRow(row);
            for (int column = 0; column < rows.length; column++) {
                if (mHelper.isWithinCurrentMonth(row, column)) {
                    tmp[row][column] = new _calendar(rows[column], column, true);
                } else {
                    tmp[row][column] = new _calendar(rows[column], column, false);
                }
            }
        }

        // Today is highlighted only while the shown month is the current month in server time;
        // otherwise thisDay stays 0, which no grid day matches.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(SmopaDate.serverCurrentTimeMillis());
        int thisDay = 0;
        if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
            // 现在日期
            thisDay = today.get(Calendar.DAY_OF_MONTH);
        }

        RectF headerBound = new RectF(0, 0, CELL_WIDTH, HEADER_HEIGH);
        RectF bound = new RectF(0, HEADER_HEIGH, CELL_WIDTH, HEADER_HEIGH + CELL_HEIGH);

        for (int row = 0; row < mCells.length; row++) {
            for (int column = 0; column < mCells[row].length; column++) {
                int dayOfMonth = tmp[row][column].day;

                // Row 1 always lies wholly inside the shown month because day 1 falls in row 0, so
                // passing its days to generateDate yields the right weekday for each header.
                if (row == 1) {
                    // header
                    mHeaderCells[column] = new HeaderCell(getContext(), generateDate(dayOfMonth),
                            new RectF(headerBound), HEADER_TEXT_SIZE);
                    headerBound.offset(CELL_WIDTH, 0);
                }

                if (tmp[row][column].thisMonth) {
                    Cell thisMonthCell;
                    if (tmp[row][column].isWeekend) {
                        thisMonthCell = new WeekendCell(generateDate(dayOfMonth), dayOfMonth, new RectF(bound),
                                CELL_TEXT_SIZE);
                    } else {
                        thisMonthCell = new Cell(generateDate(dayOfMonth), dayOfMonth, new RectF(bound),
                                CELL_TEXT_SIZE);
                    }
                    // Only cells of the shown month are checked against startDate and endDate;
                    // grey cells keep the enabled state their constructor set.
                    thisMonthCell.setCellEnabled(shouldCellBeEnabled(thisMonthCell));
                    mCells[row][column] = thisMonthCell;
                } else {
                    // Neighbouring-month cells get no date, since generateDate would place their
                    // day number in the shown month.
                    mCells[row][column] = new OtherMonthCell(null, dayOfMonth, new RectF(bound), CELL_TEXT_SIZE);
                }

                bound.offset(CELL_WIDTH, 0);

                if (tmp[row][column].day == thisDay && tmp[row][column].thisMonth) {
                    // 今天开启背景颜色
                    mCells[row][column].enableBackground();
                }
            }
            // Move down one row and back to the first column; the header bound moves only while
            // row 1 is built.
            bound.offset(0, CELL_HEIGH);
            bound.left = 0;
            bound.right = CELL_WIDTH;
        }
    }

    private Calendar gregorianCalendar;

    /**
     * Reuses the shared gregorianCalendar that init cleared, so only year, month and day are set
     * and each result is midnight of a day in the shown month.
     */
    private Date generateDate(int dayOfMonth) {
        gregorianCalendar.set(Calendar.YEAR, getYear());
        gregorianCalendar.set(Calendar.MONTH, getMonth());
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        gregorianCalendar.set(Calendar.DATE, dayOfMonth);
        return gregorianCalendar.getTime();
    }

    private Date startDate = null;
    private Date endDate = null;

    /**
     * A cell is enabled when it has no date or when startDate <= date < endDate; a null bound
     * leaves that side open.
     */
    private boolean shouldCellBeEnabled(Cell cell) {
        boolean inRange = cell.getDate() == null
                || ((startDate == null || startDate.getTime() <= cell.getDate().getTime()) && (endDate == null || endDate
                        .getTime() > cell.getDate().getTime()));
        return inRange;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initCells();
    }

    /**
     * Both dates must be non-null. The end is moved 24 hours past its day base so that the
     * exclusive test in shouldCellBeEnabled still enables that day. Cells and navigation flags
     * pick up the new range only at the next month change or layout.
     */
    public void setStartAndEndDate(Date startDate, Date endDate) {
        this.startDate = new Date(DateUtils.getDayBaseMillis(startDate.getTime()));
        this.endDate = new Date(DateUtils.getDayBaseMillis(endDate.getTime()) + 3600 * 24 * 1000);
    }

    private boolean previousMonthAllowed;
    private boolean nextMonthAllowed;

    /**
     * Going back is allowed only if startDate is strictly before the first of the shown month, and
     * going forward only if endDate is after the first of the next month. With endDate exactly at
     * midnight on the first of next month, nextMonthAllowed is false.
     */
    private void onMonthChanged() {
        Date firstDayOfChosenMonth = getFirstDayOfChosenMonth();

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(firstDayOfChosenMonth);
        previousMonthAllowed = startDate == null || startDate.getTime() < calendar.getTimeInMillis();

        calendar.add(Calendar.MONTH, 1);
        nextMonthAllowed = endDate == null || endDate.getTime() > calendar.getTimeInMillis();

        if (onCalendarListener != null) {
            onCalendarListener.onMonthChanged(firstDayOfChosenMonth, previousMonthAllowed, nextMonthAllowed);
        }
    }

    private Date getFirstDayOfChosenMonth() {
        return generateDate(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Week cells are drawn first, then the headers, then the grid lines, so the lines stay on
        // top.
        for (Cell[] row : mCells) {
            for (Cell cell : row) {
                cell.draw(canvas);
            }
        }

        for (HeaderCell cell : mHeaderCells) {
            if (cell != null) {
                cell.draw(canvas);
            }
        }

        int height = getHeight();

        // Six vertical lines separate the seven columns. The horizontal lines mark the top, the
        // bottom of the header and the five borders between week rows.
        for (int i = 1; i <= 6; i++) {
            canvas.drawLine(i * CELL_WIDTH, 0, i * CELL_WIDTH, height, linePaint);
        }

        int width = getWidth();
        canvas.drawLine(0, 0, width, 0, linePaint);
        canvas.drawLine(0, HEADER_HEIGH, width, HEADER_HEIGH, linePaint);
        for (int i = 1; i <= 5; i++) {
            canvas.drawLine(0, HEADER_HEIGH + i * CELL_HEIGH, width, HEADER_HEIGH + i * CELL_HEIGH, linePaint);
        }
    }

    /**
     * Unlike goToday and the month steps, this also moves mRightNow, which getDate returns.
     */
    public void setTimeInMillis(long milliseconds) {
        mRightNow.setTimeInMillis(milliseconds);
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH),
                Calendar.MONDAY);
        onMonthChanged();
        initCells();
        invalidate();
    }

    /**
     * Ignores previousMonthAllowed and nextMonthAllowed, so it can show a month outside the start
     * and end range.
     */
    public void goToday() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(SmopaDate.serverCurrentTimeMillis());
        mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), Calendar.MONDAY);

        onMonthChanged();
        initCells();
        invalidate();
    }

    public void nextMonth() {
        // The flag comes from the last onMonthChanged, so a range set afterwards takes effect only
        // after another month change runs.
        if (!nextMonthAllowed) {
            return;
        }

        mHelper.nextMonth();
        onMonthChanged();
        initCells();
        invalidate();
    }

    public void previousMonth() {
        if (!previousMonthAllowed) {
            return;
        }

        mHelper.previousMonth();
        onMonthChanged();
        initCells();
        invalidate();
    }

    public int getYear() {
        return mHelper.getYear();
    }

    public int getMonth() {
        return mHelper.getMonth();
    }

    /**
     * Returns the internal Calendar itself, so changes the caller makes also change mRightNow.
     */
    public Calendar getDate() {
        return mRightNow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every MotionEvent action is handled alike, so a press, a move or a release inside a cell
        // each reaches onCellClicked.
        for (Cell[] row : mCells) {
            for (Cell cell : row) {
                if (cell.hitTest((int) event.getX(), (int) event.getY())) {
                    onCellClicked(cell);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    private void onCellClicked(Cell cell) {
        int day = cell.getDayOfMonth();

        if (cell instanceof OtherMonthCell) {
            // it's grey
            if (day < 15) {
                nextMonth();
            } else {
                previousMonth();
            }
        } else {
            if (cell.isCellEnabled() && onCalendarListener != null) {
                onCalendarListener.onCellTouch(cell.getDate());
            }
        }
    }

    private OnCalendarListener onCalendarListener = null;

    public void setOnCalendarListener(OnCalendarListener listener) {
        // Reports the current month and navigation flags to the new listener right away.
        onCalendarListener = listener;
        onMonthChanged();
    }

    public interface OnCalendarListener {
        void onCellTouch(Date date);

        void onMonthChanged(Date firstDayOfMonth, boolean previousMonthAllowed, boolean nextMonthAllowed);
    }

    public class OtherMonthCell extends Cell {

        public OtherMonthCell(Date date, int dayOfMonth, RectF rect, float textSize) {
            super(date, dayOfMonth, rect, textSize);
            setTextColor(Color.LTGRAY);
        }
    }

    private class WeekendCell extends Cell {

        public WeekendCell(Date date, int dayOfMonth, RectF rect, float textSize) {
            super(date, dayOfMonth, rect, textSize);
            // An ARGB colour: a partly transparent red.
            setTextColor(0xdddd0000);
        }
    }

    private static class HeaderCell extends Cell {
        /**
         * EEE gives the abbreviated weekday name in the default locale; all header cells share
         * this one format object.
         */
        private static final SimpleDateFormat DAY_IN_WEEK_FORMAT = new SimpleDateFormat("EEE");

        public HeaderCell(Context context, Date date, RectF rect, float textSize) {
            // Bold text on a gray background that is always shown.
            super(DAY_IN_WEEK_FORMAT.format(date), rect, textSize, true);
            setBackgroundColor(context.getResources().getColor(R.color.gray));
            enableBackground();
        }
    }
}
