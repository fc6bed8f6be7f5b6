/*
 * Shows a pie chart next to a list of legend rows, one per item, with name, count and percentage
 * in the item's colour. Tapping a row toggles a single checked row: pos_checked holds its index,
 * and the change is reported through OnItemCheckListener. Child views are looked up in
 * onFinishInflate, so they exist only when the panel is inflated from XML.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.ArrayList;

public class PanelPieView extends LinearLayout {

    private PieView pieView;
    private OnItemCheckListener itemCheckListener;
    private LinearLayout listView;
    
    /**
     * Example: a percentage of 0.256 is multiplied by 100 and shows as "25.6%".
     */
    private String percentFormat = "%.1f%%";
    
    /**
     * Index of the highlighted row, or POS_NONE when no row is checked.
     */
    private int pos_checked = OnItemCheckListener.POS_NONE; 

    
    
    public PanelPieView(Context context) {
        this(context,null);
    }
    public PanelPieView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.panel_analytics_layout, this);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pieView = (PieView) findViewById(R.id.pie);
        
        listView = (LinearLayout) findViewById(R.id.list_pie);
        
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        itemCheckListener = listener;
    }
    
    public void refreshView (ArrayList<PieView.ItemData> itemDatas) {
        pieView.setData(itemDatas);
        // Rows are rebuilt on each refresh. pos_checked is kept and the new row at that index is
        // highlighted again.
        listView.removeAllViews();
        for (int i = 0; i < itemDatas.size(); i++) {
            PieView.ItemData data = itemDatas.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());  
            View v = inflater.inflate(R.layout.task_monitor_listitem, listView, false);
            listView.addView(v);  
            // The row's id is its index, which lets the click listener read the position and find
            // the previously checked row with findViewById.
            v.setId(i);
            v.setOnClickListener(itemClickListener);
            if (i == pos_checked) {
                v.setBackgroundColor(0xffeeeeee);
            }
            ImageView iv = (ImageView) v.findViewById(R.id.spot);
            iv.setImageBitmap(Utils.getColoredBitmap(getContext(), data.color, R.drawable.panel_list_item_spot));
            TextView tv = (TextView) v.findViewById(R.id.tv_text);
            tv.setText(data.name);
            tv.setTextColor(data.color);
            tv = (TextView) v.findViewById(R.id.tv_cnt);
            tv.setText(String.valueOf(data.value));
            tv = (TextView) v.findViewById(R.id.tv_percent);
            tv.setText(String.format(percentFormat, data.percentage*100));    
        }  
    }
    
    
    private OnClickListener itemClickListener = new OnClickListener() {
        public void onClick(View v) {   
            LogUtils.d("PanelPieView Item Check %d %d",pos_checked,v.getId());
            // Tapping the checked row again unchecks it; tapping another row moves the highlight
            // to it.
            if (pos_checked == v.getId()) {
                v.setBackgroundColor(Color.TRANSPARENT); 
                pos_checked = OnItemCheckListener.POS_NONE;
                if (itemCheckListener != null) {
                    itemCheckListener.onCheckedClear();
                }
            } else {
                // With POS_NONE (-1, the same value as View.NO_ID) this lookup returns null, so
                // the first check has no old row to clear.
                View item_old = listView.findViewById(pos_checked);
                if (item_old != null) {
                    item_old.setBackgroundColor(Color.TRANSPARENT);
                } 
                pos_checked = v.getId();
                v.setBackgroundColor(0xffeeeeee);  
                if (itemCheckListener != null) {
                    itemCheckListener.onItemChecked(pos_checked);
                }
            }
           
        }
    };
    
    public void drawEmptyPanel () {
    }
    
    /**
     * POS_NONE marks the state where no row is checked; onCheckedClear fires when the user
     * unchecks the current row.
     */
    public interface OnItemCheckListener {
        public final static int POS_NONE = -1; 
        public void onItemChecked(int pos);
        public void onCheckedClear();
    }
}
