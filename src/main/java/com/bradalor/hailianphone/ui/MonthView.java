package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One month as a grid of days under a row of week-day names. setMonthParams takes "year",
 * "month" (0-based) and optionally "selected_day" (the day drawn marked); a tap on a day goes to
 * the OnDayClickListener.
 */
public class MonthView extends View {
    private static final String VIEW_PARAMS_YEAR = "year";
    private static final String VIEW_PARAMS_MONTH = "month";
    private static final String VIEW_PARAMS_SELECTED_DAY = "selected_day";
    private static final int COLUMNS = 7;
    private static final int MAX_ROWS = 6;

    public interface OnDayClickListener {
        void onDayClick(MonthAdapter.CalendarDay day);
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] mWeekDays;
    private OnDayClickListener mListener;
    private int mYear;
    private int mMonth;
    private int mSelectedDay = -1;
    private int mDaysInMonth;
    private int mFirstColumn;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setColor(Color.DKGRAY);
        mSelectedPaint.setColor(0xff65acff);
        String[] shortDays = new DateFormatSymbols().getShortWeekdays();
        mWeekDays = new String[COLUMNS];
        System.arraycopy(shortDays, Calendar.SUNDAY, mWeekDays, 0, COLUMNS);
        Calendar now = Calendar.getInstance();
        setMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mListener = listener;
    }

    public void setMonthParams(HashMap<String, Integer> params) {
        Integer year = params.get(VIEW_PARAMS_YEAR);
        Integer month = params.get(VIEW_PARAMS_MONTH);
        Integer selected = params.get(VIEW_PARAMS_SELECTED_DAY);
        setMonth(year == null ? mYear : year, month == null ? mMonth : month);
        mSelectedDay = selected == null ? -1 : selected;
        invalidate();
    }

    private void setMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        mDaysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        mFirstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) (MAX_ROWS + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = (int) (40 * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? row * COLUMNS : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(row * (MAX_ROWS + 1) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth();
        float h = cellHeight();
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(mWeekDays[i], getPaddingLeft() + w * (i + 0.5f), getPaddingTop() + h / 2 - textOffset, mTextPaint);
        }
        for (int day = 1; day <= mDaysInMonth; day++) {
            int cell = mFirstColumn + day - 1;
            float cx = getPaddingLeft() + w * (cell % COLUMNS + 0.5f);
            float cy = getPaddingTop() + h * (cell / COLUMNS + 1.5f);
            if (day == mSelectedDay) {
                canvas.drawCircle(cx, cy, Math.min(w, h) * 0.4f, mSelectedPaint);
                mTextPaint.setColor(Color.WHITE);
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, mTextPaint);
            mTextPaint.setColor(Color.DKGRAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day > 0 && mListener != null) {
                mListener.onDayClick(new MonthAdapter.CalendarDay(mYear, mMonth, day));
            }
        }
        return true;
    }

    /** The day of the month under (x, y), or -1. */
    private int dayAt(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return -1;
        }
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h) - 1;
        if (column < 0 || column >= COLUMNS || row < 0 || row >= MAX_ROWS) {
            return -1;
        }
        int day = row * COLUMNS + column - mFirstColumn + 1;
        return day >= 1 && day <= mDaysInMonth ? day : -1;
    }
}
