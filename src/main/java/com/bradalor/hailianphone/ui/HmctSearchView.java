/*
 * Restyles the platform search bar by reaching into its private views: the close button gets a new
 * icon, the query field gets white text, a faint hint and left alignment, and the magnifier icon
 * is shrunk to zero width. The close button is read through reflection from SearchView's private
 * mCloseButton field, and the query field and icon are then found by walking up from it in the
 * view tree. If any step throws, the exception is only logged and the stock look stays, so
 * getCloseView or getSearchTextView may return null.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.bradalor.hailianphone.R;

import java.lang.reflect.Field;

public class HmctSearchView extends SearchView {

    /**
     * Found by type among the close button's siblings; stays null if the lookup failed.
     */
    private AutoCompleteTextView mQueryTextView;
    public ImageView mCloseView;

    public HmctSearchView(Context context) {
        // Delegates to the two-argument constructor so the close-button and
        // query-field styling runs here too.
        this(context, null);
    }

    public ImageView getCloseView() {
        return mCloseView;
    }

    public AutoCompleteTextView getSearchTextView() {
        return mQueryTextView;
    }

    public HmctSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Let's override close button's image source
        try {
            Field field = SearchView.class.getDeclaredField("mCloseButton");
            field.setAccessible(true);
            ImageView mCloseButton = (ImageView) field.get(HmctSearchView.this);
            mCloseButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_ab_close));

            mCloseView = mCloseButton;
            // The query field is expected to share this parent with the close button; the parent's
            // background is cleared.
            ViewGroup search_place = (ViewGroup) mCloseButton.getParent();
            search_place.setBackground(null);
            for (int i = 0; i < search_place.getChildCount(); i++) {
                if (search_place.getChildAt(i) instanceof AutoCompleteTextView) {
                    mQueryTextView = (AutoCompleteTextView) search_place
                            .getChildAt(i);
                    // 0x66FFFFFF is white with alpha 0x66, about 40% opaque, so the hint reads
                    // fainter than the white query text.
                    mQueryTextView.setHintTextColor(0x66FFFFFF);
                    mQueryTextView.setTextColor(Color.WHITE);
                    mQueryTextView.setTextSize(14);
                    mQueryTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    Log.i("hmct", "mQueryTextView:" + mQueryTextView);
                }
            }

            // Collapse the magnifier icon next to the query field
            ViewGroup search_frame = (ViewGroup) search_place.getParent();
            for (int i = 0; i < search_frame.getChildCount(); i++) {
                if (search_frame.getChildAt(i) instanceof ImageView) {
                    ImageView mag_icon = (ImageView) search_frame.getChildAt(i);
                    // Every ImageView directly inside the grandparent gets width zero;
                    // setLayoutParams is called so the changed width takes effect in a new layout
                    // pass.
                    mag_icon.getLayoutParams().width = 0;
                    mag_icon.setLayoutParams(mag_icon.getLayoutParams());
                }
            }
        } catch (Exception e) {
            Log.i("hmct", "e:" + e);
        }
    }

    @Override
    public void setQueryHint(CharSequence hint) {
        super.setQueryHint(hint);
        // The padded hint is applied to the found field only; the null check covers a constructor
        // that could not find it.
        if (hint != null && mQueryTextView != null) {
            mQueryTextView.setHint(getDecoratedHint(hint));
        }
    }

    private CharSequence getDecoratedHint(CharSequence hintText) {
        // Leading spaces pad the hint away from the field's edge
        SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
        ssb.append(hintText);
        return ssb;
    }
}
