/*
 * Picks the pressed-row background of a list before each touch so that rows look grouped. On a
 * finger-down over a row, it swaps the list selector to a top, center, bottom or single-row
 * drawable based on the row's position, then leaves the interception decision to ListView.
 * setBottomStyle changes only the last-row choice.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Hmct theme list view
 *@hide
 */
public class HmctListView extends ListView {
    private boolean mBottomStyle = false;
    public HmctListView(Context context) {
        super(context);
    }

    public HmctListView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    /*
     * When set, the last item uses the center selector instead of the bottom one.
     */
    void setBottomStyle(boolean bottomStyle){
        mBottomStyle = bottomStyle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        ListAdapter adapter = getAdapter();
        // A missing adapter counts as an empty list.
        int adapterNum = adapter == null ? 0 : adapter.getCount();
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Only ACTION_DOWN changes the selector; a touch between or past the rows leaves the
            // current selector as it is.
            int itemnum = pointToPosition(x, y);
            if (itemnum == AdapterView.INVALID_POSITION){
                return super.onInterceptTouchEvent(ev);
            }else{
                // Example with 3 rows: row 0 gets top, row 1 center, and row 2 bottom, or center
                // when mBottomStyle is set; a list with a single row gets the single drawable.
                if (itemnum == 0) {
                    if (itemnum == adapterNum - 1) {
                        setSelector(R.drawable.selector_list_item_single);
                    } else {
                        setSelector(R.drawable.selector_list_item_top);
                    }
                } else if (itemnum == adapterNum - 1) {
                    if(mBottomStyle){
                        setSelector(R.drawable.selector_list_item_center);
                    }else{
                        setSelector(R.drawable.selector_list_item_bottom);
                    }
                } else {
                    setSelector(R.drawable.selector_list_item_center);
                }
            }
        }

        // The selector swap never consumes the event, so the intercept result is always ListView's
        // own.
        return super.onInterceptTouchEvent(ev);
    }
}
