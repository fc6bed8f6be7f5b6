/*
 * Lays out a menu as rows of button cells for a dialog, skipping the first actionCount items and
 * placing gridCount = actionCount + 1 items per row. It reads from the HmctMenuItem list when that
 * is set, otherwise from the MenuItem list. Each row's layout is chosen by column count, and
 * trailing cells are blanked when the items run out. A click notifies both listeners and then
 * dismisses the dialog given to setDialog.
 */
package com.bradalor.hmcttheme5;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HmctGridMenuListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * When both lists are given, the HmctMenuItem list is used for counting and reading.
     */
    ArrayList<HmctMenuItem> mHmctMenuList = null;
    ArrayList<MenuItem> mMenuList = null;
    int mActionCount = 0;
    private HmctBottomLayout.OnMenuItemClickListener mListener;
    private HmctBottomLayout.OnHmctMenuItemClickListener mHmctListener;

    private Dialog mDialog;
    private int mGridCount;

    public HmctGridMenuListAdapter(Context context, int actionCount,
            ArrayList<HmctMenuItem> hmctmenulist, ArrayList<MenuItem> menulist) {
        mContext = context;
        mHmctMenuList = hmctmenulist;
        mMenuList = menulist;
        mActionCount = actionCount;
        // One more column than actions; for example, actionCount 3 gives 4 columns and the
        // bottom_button_4 layout.
        mGridCount = mActionCount + 1;
    }

    public void setListener(HmctBottomLayout.OnMenuItemClickListener listener,
            HmctBottomLayout.OnHmctMenuItemClickListener hmctlistener) {
        this.mListener = listener;
        this.mHmctListener = hmctlistener;
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public int getCount() {
        // Rows = ceil((size − actionCount) / gridCount); 10 items with actionCount 3 and 4 columns
        // give 7/4 = 1 plus 1 for the remainder, so 2 rows.
        if (null != mHmctMenuList) {
            return (mHmctMenuList.size() - mActionCount) / mGridCount
                    + (((mHmctMenuList.size() - mActionCount) % mGridCount == 0) ? 0 : 1);
        } else if (null != mMenuList) {
            return (mMenuList.size() - mActionCount) / mGridCount
                    + (((mMenuList.size() - mActionCount) % mGridCount == 0) ? 0 : 1);
        } else {
            return 0;
        }
    }

    /**
     * Items are not exposed by position; rows are built in getView straight from the lists.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View convertViewtemp = null;
        if (null == convertView) {

            // Column counts of 2 to 5 pick the matching layout; any other count falls back to
            // bottom_button_5.
            if (mGridCount == 5) {
                convertViewtemp = LayoutInflater.from(mContext).inflate(
                        R.layout.bottom_button_5, null);
            } else if (mGridCount == 4) {
                convertViewtemp = LayoutInflater.from(mContext).inflate(
                        R.layout.bottom_button_4, null);
            } else if (mGridCount == 3) {
                convertViewtemp = LayoutInflater.from(mContext).inflate(
                        R.layout.bottom_button_3, null);
            } else if (mGridCount == 2) {
                convertViewtemp = LayoutInflater.from(mContext).inflate(
                        R.layout.bottom_button_2, null);
            } else {
                convertViewtemp = LayoutInflater.from(mContext).inflate(
                        R.layout.bottom_button_5, null);
            }
        } else {
            convertViewtemp = convertView;
        }
        MenuItem itemtemp = null;
        // Row position p covers indices gridCount × p + actionCount onward; in the example above,
        // row 1 covers 7, 8 and 9, and index 10 ends the row.
        for (int i = (mGridCount * position + mActionCount), itemcount = 0; i < (mGridCount
                * position + mActionCount + mGridCount); i++) {

            if ((null != mHmctMenuList && i < mHmctMenuList.size())
                    || null != mMenuList && i < mMenuList.size()) {
            } else {
                // Past the last item, the remaining cells from itemcount onward lose icon, title
                // and click handling, so a recycled row shows no stale items.
                LinearLayout row = (LinearLayout) convertViewtemp;
                for (int j = itemcount; j < mGridCount && j < row.getChildCount(); j++) {
                    View emptylayout = row.getChildAt(j);
                    ((ImageView) emptylayout.findViewById(R.id.icon)).setImageDrawable(null);
                    ((TextView) emptylayout.findViewById(R.id.title)).setText("");
                    emptylayout.setOnClickListener(null);
                    emptylayout.setClickable(false);
                }
                break;
            }
            // Items are read from the same list that getCount counted.
            if (null != mHmctMenuList) {
                itemtemp = mHmctMenuList.get(i);
            } else {
                itemtemp = mMenuList.get(i);
            }
            final MenuItem finalitemtemp = itemtemp;
            LinearLayout ll = (LinearLayout) convertViewtemp;
            View itemlayout = ll.getChildAt(itemcount);
            ImageView img = (ImageView) itemlayout.findViewById(R.id.icon);
            TextView txt = (TextView) itemlayout.findViewById(R.id.title);
            img.setImageDrawable(itemtemp.icon);
            if (img != null) {
                img.setEnabled(itemtemp.enable);
            }
            txt.setText(itemtemp.title);

            // A colour of 0 leaves the layout's own text colour in place.
            if (itemtemp.color != 0) {
                txt.setTextColor(itemtemp.color);
            }
            itemlayout.setEnabled(itemtemp.enable);

            // The click notifies the plain listener, then the Hmct listener with the item cast to
            // HmctMenuItem, and then dismisses the dialog.
            itemlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (null != mListener) {
                        mListener.OnMenuItemClick(finalitemtemp);
                    }
                    if (null != mHmctListener) {
                        mHmctListener.OnMenuItemClick((HmctMenuItem) finalitemtemp);
                    }

                    mDialog.dismiss();
                }
            });
            // itemcount is the child index of the next cell in the row.
            itemcount++;
        }

        return convertViewtemp;
    }

}
