/*
 * Restyles the platform SearchView by reaching into its private field and child views. The
 * attribute constructor reads the private close button by reflection and swaps its icon, padding
 * and background. It gives the button's parent a field background and finds the
 * AutoCompleteTextView among that parent's children to style it and keep it in mQueryTextView. It
 * then collapses each ImageView in the grandparent to zero width and adds its own search icon at
 * the front of the field. A failing step is caught and logged and leaves later fields null, and
 * the one-argument constructor skips all of this, so getCloseView and getSearchTextView return
 * null there.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HmctSearchView extends SearchView {

    private AutoCompleteTextView mQueryTextView;

    public ImageView mCloseView;

    /**
     * Passes a null attribute set and does none of the restyling in the other constructor, so
     * mCloseView and mQueryTextView stay null.
     */
    public HmctSearchView(Context context){
        super(context, null);
    }

    public ImageView getCloseView() {
        return mCloseView;
    }

    public AutoCompleteTextView getSearchTextView() {
        return mQueryTextView;
    }

    /**
     * Looks the method up on the text view's runtime class; getDeclaredMethod only sees methods
     * declared on that exact class, and if it is absent or the text view is null the exception is
     * logged and the listener is dropped.
     */
    public void setBackListener(OnKeyListener listener) {
        try {
            Method md = mQueryTextView.getClass().getDeclaredMethod("setBackListener",OnKeyListener.class);
            md.invoke(mQueryTextView, listener);
        } catch(Exception e) {
            Log.i("hmct","setBackListener:"+e);
        }
    }
    public void setLightTheme() {
        return;
    }
    public HmctSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Reads SearchView's private mCloseButton field; if it cannot be found or read,
            // control jumps to the catch below and none of the styling is applied.
            Field mCloseGo = SearchView.class.getDeclaredField("mCloseButton");
            mCloseGo.setAccessible(true);

            mCloseView = (ImageView) mCloseGo.get(this);
            mCloseView.setImageDrawable(getResources().getDrawable(R.drawable.ic_svg_search_bar_delete));
            mCloseView.setPadding(VisionUtils.dp2px(context,5),0,VisionUtils.dp2px(context,10),0);
            mCloseView.setBackground(null);
            // The close button's parent is taken as the text field container, whose children are
            // scanned below for the query text view.
            View mgobackground = (View) mCloseView.getParent();
            //set searchfield bg
            mgobackground.setBackground(getResources().getDrawable(R.drawable.serarch_text_field_bg));
            //set search textview
            for(int i = 0; i < ((ViewGroup)mgobackground).getChildCount(); i++){
                // If several children are AutoCompleteTextViews, the last one wins, since each
                // match overwrites mQueryTextView.
                if(((ViewGroup) mgobackground).getChildAt(i) instanceof AutoCompleteTextView) {
                    mQueryTextView = (AutoCompleteTextView) ((ViewGroup) mgobackground).getChildAt(i);
                    mQueryTextView.setHintTextColor(getResources().getColor(R.color.search_view_hint));
                    mQueryTextView.setTextColor(getResources().getColor(R.color.vc_search_view_text_color));
                    // Size is given in pixels because getDimensionPixelSize has already converted
                    // the dimension.
                    mQueryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.vc_search_view_text_size));
                    Utils.setTextWeight(mQueryTextView, getResources().getInteger(R.integer.vc_search_view_font_weight));
                    Log.i("hmct","mQueryTextView:"+mQueryTextView);
                }

            }

            // Grandparent of the close button; its ImageView children are collapsed to zero width
            // below.
            View mgobeyond = (View) mgobackground.getParent();
            //add search_icon to beyond view
            ImageView im = new ImageView(context);
            im.setImageDrawable(getResources().getDrawable(R.drawable.ic_svg_search_bar_search));
            im.setPadding(VisionUtils.dp2px(getContext(),7),0,VisionUtils.dp2px(getContext(),1),0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_VERTICAL;

            //remove mag_icon
            for(int i = 0; i < ((ViewGroup)mgobeyond).getChildCount(); i++){
                if(((ViewGroup)mgobeyond).getChildAt(i) instanceof ImageView) {
                    ImageView mag_icon = (ImageView)((ViewGroup)mgobeyond).getChildAt(i);
                    // The view stays in the tree with zero width; setLayoutParams is called again
                    // so the changed width is applied.
                    mag_icon.getLayoutParams().width=0;
                    mag_icon.setLayoutParams(mag_icon.getLayoutParams());
                }
            }
            ((ViewGroup) mgobackground).addView(im,0);
            // Applied to the new icon, which sits at index 0 of the field container ahead of the
            // text view: wrap width, full height, vertically centred.
            im.setLayoutParams(lp);

        }catch (Exception e){
            // Any failure ends restyling at that step, and fields assigned before it keep their
            // values.
            Log.i("hmct","e:",e);
        }
    }

    /**
     * The base class stores the hint first; the text view's hint is set only when both the hint
     * and the text view are non-null.
     */
    @Override
    public void setQueryHint(CharSequence hint) {
        super.setQueryHint(hint);
        if (hint != null && mQueryTextView != null) {
            mQueryTextView.setHint(getDecoratedHint(hint));
        }
    }

    /**
     * Returns hintText unchanged on both paths, whatever isIconfiedByDefault reports.
     */
    private CharSequence getDecoratedHint(CharSequence hintText) {
        if (!isIconfiedByDefault()) return hintText;

        return hintText;
    }
    /**
     * Finds the framework's search_edit_frame and search_mag_icon by resource name in the android
     * package, gives the frame 24dp start and end margins and the icon no start margin; both views
     * must exist with LinearLayout params, as nothing here is caught.
     */
    public void onlySearchView(){
        int search_edit_frame_id = getResources().getIdentifier("search_edit_frame", "id", "android");
        LinearLayout search_mag_icon_container = (LinearLayout) findViewById(search_edit_frame_id);
        LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams)search_mag_icon_container.getLayoutParams();
        pp.setMarginStart(VisionUtils.dp2px(getContext(),24));
        pp.setMarginEnd(VisionUtils.dp2px(getContext(),24));
        search_mag_icon_container.setLayoutParams(pp);
        int search_mag_icon_id = getResources().getIdentifier("search_mag_icon","id","android");
        ImageView search_mag_icon = (ImageView)findViewById(search_mag_icon_id);
        LinearLayout.LayoutParams ppp = (LinearLayout.LayoutParams) search_mag_icon.getLayoutParams();
        ppp.setMarginStart(0);
        search_mag_icon.setLayoutParams(ppp);

    }
}
