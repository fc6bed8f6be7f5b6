/*
 * Feeds a menu list whose rows skip the first mActionCount entries of a backing list. Rows come
 * from the HmctMenuItem list when it is set, and otherwise from the MenuItem list; both types are
 * drawn the same way from their title, cs, checked and enable fields. getView inflates one of two
 * row layouts, chosen by mTopMenu, and caches the row's child views in a ViewHolder kept in the
 * row's tag.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** @hide */
public class HmctMenuListAdapter extends BaseAdapter{

	Context mContext;
	ArrayList<HmctMenuItem> mHmctMenuList = null;
	ArrayList<MenuItem> mMenuList = null;
	/**
	 * Number of leading entries hidden from the list; both getCount and getView offset by it.
	 */
	int mActionCount = 0;
	/**
	 * Chooses the top-menu row layout, but only for rows inflated after it is set, since recycled
	 * rows keep their layout.
	 */
	boolean mTopMenu = false;

	public HmctMenuListAdapter(Context context, int actioncount, ArrayList<HmctMenuItem> menulist, ArrayList<MenuItem> systemlist){
		mContext = context;
		mHmctMenuList = menulist;
		mMenuList = systemlist;
		mActionCount = actioncount;
	}

	public void setTopMenu(boolean topmenu){
	    mTopMenu = topmenu;
	}

	public int getCount() {
		// Example: 5 items with mActionCount 2 give 3 rows. The HmctMenuItem list wins when both
		// lists are set; with neither, the count is 0.
		return mHmctMenuList != null ? mHmctMenuList.size() - mActionCount : mMenuList != null ? mMenuList.size() - mActionCount : 0;
	}

	/**
	 * Items are not exposed through the adapter: getItem always returns null and getItemId always
	 * returns 0, so callers map positions to the backing lists themselves.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HmctMenuItem item = null;
		MenuItem systemitem = null;
		ViewHolder holder = null;

		if (convertView == null) {
		    LayoutInflater inflater = LayoutInflater.from(mContext);
		    convertView = inflater.inflate(mTopMenu ? R.layout.list_menu_item_layout_top : R.layout.list_menu_item_layout, null);
		    // Minimum row height is 54dp converted to pixels, e.g. 108 px at density 2.0.
		    convertView.setMinimumHeight((int)(54 * (convertView.getContext().getResources().getDisplayMetrics().density)));
			holder = new ViewHolder();
			holder.mTitleView = (TextView)convertView.findViewById(R.id.title);
			holder.mSummaryView = (TextView)convertView.findViewById(R.id.shortcut);

			// The holder is stored in the tag so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		if(mHmctMenuList != null){
			// Position 0 maps to backing index mActionCount, matching the offset in getCount.
			item = mHmctMenuList.get(mActionCount + position);
		}
		else{
			systemitem = mMenuList.get(mActionCount + position);
		}

        if(item != null) {
            holder.mTitleView.setVisibility(View.VISIBLE);
            holder.mTitleView.setText(item.title);
            holder.mSummaryView.setVisibility(View.GONE);
            if(!item.cs) {
                holder.mSummaryView.setVisibility(View.GONE);
            } else {
                holder.mSummaryView.setVisibility(View.VISIBLE);
                // The summary shows the platform string named capital_on or capital_off, looked up
                // by name; if the lookup returns 0, the previous text stays.
                Resources res = holder.mSummaryView.getContext().getResources();
                int resId;
                if(item.checked) {
                    resId = res.getIdentifier("capital_on","string", "android");
                } else {
                    resId = res.getIdentifier("capital_off","string", "android");
                }
                if(resId != 0) {
                    holder.mSummaryView.setText(resId);
                }
            }

            // Title text color follows the current theme.
            Context pcontext = holder.mTitleView.getContext();
            Resources r = pcontext.getResources();
            Resources.Theme theme = (holder.mTitleView.getContext()).getTheme();
            holder.mTitleView.setTextColor(r.getColorStateList(R.color.primary_text_holo_light_vision, theme));

            if(!item.enable) {
                // A disabled row is made clickable so that it takes the tap itself instead of
                // passing it to the list's item-click handling; enabled rows stay non-clickable so
                // the list handles them.
                convertView.setClickable(true);
                convertView.setEnabled(false);
            } else {
                convertView.setClickable(false);
                convertView.setEnabled(true);
            }

        } else if (systemitem != null) {
            // Same rendering as the branch above, applied to MenuItem entries.
            holder.mTitleView.setVisibility(View.VISIBLE);
            holder.mTitleView.setText(systemitem.title);
            holder.mSummaryView.setVisibility(View.GONE);
            if(!systemitem.cs) {
                holder.mSummaryView.setVisibility(View.GONE);
            } else {
                holder.mSummaryView.setVisibility(View.VISIBLE);
                Resources res = holder.mSummaryView.getContext().getResources();
                int resId;
                if(systemitem.checked) {
                    resId = res.getIdentifier("capital_on","string", "android");
                } else {
                    resId = res.getIdentifier("capital_off","string", "android");
                }
                if(resId != 0) {
                    holder.mSummaryView.setText(resId);
                }
            }

            Context pcontext = holder.mTitleView.getContext();
            Resources r = pcontext.getResources();
            Resources.Theme theme = (holder.mTitleView.getContext()).getTheme();
            holder.mTitleView.setTextColor(r.getColorStateList(R.color.primary_text_holo_light_vision, theme));

            if(!systemitem.enable) {
                convertView.setClickable(true);
                convertView.setEnabled(false);
            } else {
                convertView.setClickable(false);
                convertView.setEnabled(true);
            }

        }

		return convertView;
	}

	/**
	 * Caches the child views of one row; getView fills in only the title and summary views.
	 */
	class ViewHolder {
		public ImageView mRightIconView;
		public TextView mTitleView;
		public TextView mSummaryView;
		public TextView mSelectView;
	}

}
