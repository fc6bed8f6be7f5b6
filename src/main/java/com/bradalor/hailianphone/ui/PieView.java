/*
 * Draws a pie chart from a list of ItemData slices. setData hands the list to initData, which
 * writes each item's share of the total and its sweep angle, then onDraw paints the slices as
 * wedges clockwise from the top of a circle centered in the view. When the list is empty or its
 * values sum to zero, three fixed grey slices are drawn instead. Touches only have their angle
 * from the center computed and logged.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradalor.hailianphone.util.LogUtils;

import java.util.ArrayList;

public class PieView extends View {
    private Paint paint;

    private int width;
    private int height;

    private RectF rectF;

    /**
     * Stays null until setData runs, and onDraw draws nothing while it is null; the list is kept
     * by reference, so initData writes angles into the caller's own items.
     */
    private ArrayList<ItemData> viewDatas;

    public void setData(ArrayList<ItemData> datas) {
        viewDatas = datas;
        boolean empty = initData();
        if(empty) {
            drawEmptyView();
        } else {
            invalidate();
        }
    }

    public void drawEmptyView() {
        viewDatas = new ArrayList<ItemData>();
        // These values sum to 360, so each slice's sweep in degrees equals its value: 210, 50 and
        // 100.
        viewDatas.add(new ItemData(210,"",0xffd8d8d8));
        viewDatas.add(new ItemData(50,"",0xffe2e2e2));
        viewDatas.add(new ItemData(100,"",0xfff7f7f7));

        initData();
        invalidate();
    }

    public static class ItemData {
        public String name;
        public int value;
        public float percentage;
        public float angle;
        public int color;

        public ItemData(int value, String name, int color) {
            this.value = value;
            this.name = name;
            this.color = color;
        }
    }

    public PieView(Context context) {
        super(context);

        initPaint();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        rectF = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(null == viewDatas) {
            return;
        }

        // Moving the origin to the center lets the oval sit symmetrically around zero; a 300 by
        // 200 view gives radius 100 and an oval from -100 to 100 on both axes.
        canvas.translate(width / 2, height / 2);

        // Canvas angles grow clockwise from the right, so -90 starts the first slice at the top.
        float startAngle = -90;
        int radius = Math.min(width, height) / 2;
        rectF.set(-radius, -radius, radius, radius);

        for (int i = 0; i < viewDatas.size(); i++) {
            ItemData item = viewDatas.get(i);

            paint.setColor(item.color);
            LogUtils.d("pieview angle %f",startAngle);
            canvas.drawArc(rectF, startAngle, item.angle, true, paint);
            startAngle += item.angle;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int centerX = width / 2;
            int centerY = height / 2;
            LogUtils.d("pie center %d %d",centerX,centerY);
            LogUtils.d("pie onTouch %f %f",event.getX(),event.getY());
            // Screen y grows downward, so this runs from -180 to 180 degrees clockwise from the
            // right, with the top at -90, the same frame onDraw starts from.
            double angle = Math.atan2(event.getY() - centerY,event.getX() - centerX) * 180 /Math.PI;
            LogUtils.d("pie angle %s",angle);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Computes each item's percentage and sweep angle.
     *
     * @return true if there is nothing to draw (no items or a zero total)
     */
    private boolean initData() {
        if (null == viewDatas || viewDatas.size() == 0) {
            return true;
        }

        float total = 0;
        for (int i = 0; i < viewDatas.size(); i++) {
            ItemData item = viewDatas.get(i);
            total += item.value;
        }

        for (ItemData item : viewDatas) {
            // Each share is value over total, so values 1 and 3 give 0.25 and 0.75 and sweeps of
            // 90 and 270 degrees; a zero total leaves every share at 0.
            float percentage = total != 0 ? item.value / total : 0;
            float angle = percentage * 360;

            item.percentage = percentage;
            item.angle = angle;
        }

        if(total == 0) {
            return true;
        }
        return false;
    }
}
