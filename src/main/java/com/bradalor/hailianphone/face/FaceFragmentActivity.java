/*
 * Hosts two face tabs, a scan-record list and a compare view, in one container, and swaps them
 * when the left or right header text is tapped. onCreate shows the scan tab on a fresh start and
 * hands it the intent extras. Each tap goes through changeCurrentFragment, which reuses a
 * fragment's live static instance or builds a new one. It then calls switchFragment, which hides
 * the old fragment and adds or shows the new one. currentFragment and curFragment track the tab
 * type and the fragment object shown, and textStatus recolours the tab labels to match.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;

public class FaceFragmentActivity extends Activity {
    private static final String TAG = FaceFragmentActivity.class.getSimpleName();
    private Context mContext;
    private TextView titleTv;
    private TextView leftTv;
    private TextView rightTv;
    /**
     * Tab type last switched to. It is set only after a transaction has run in switchFragment, and
     * on re-creation it is read back from the saved state.
     */
    private FaceAvailable currentFragment;
    /**
     * Fragment object shown in the container now. It is compared by identity, so tapping the tab
     * already shown does nothing.
     */
    private Fragment curFragment;
    /**
     * Fragment chosen by the latest changeCurrentFragment call and handed to switchFragment.
     */
    private Fragment fragment;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedinstanceState) {
        Logger.d(TAG, "onCreate ++ ");
        super.onCreate(savedinstanceState);
        Utils.setRequestedOrientation(this);
        mContext = this;
        setContentView(R.layout.face_fragment_main);
        titleTv = findViewById(R.id.title_contact);
        ImageView backIv = findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftTv = findViewById(R.id.face_record_left);
        rightTv = findViewById(R.id.face_record_right);
        currentFragment = FaceAvailable.FACESCAN;
        // Only a fresh start builds the first tab. After re-creation the fragment manager restores
        // the added fragments itself, so only the tab type is read back.
        if(savedinstanceState == null) {
            changeCurrentFragment(FaceAvailable.FACESCAN, getIntent().getExtras());
        } else {
            currentFragment = (FaceAvailable)savedinstanceState.getSerializable("currentFragment");
        }
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps pass no arguments. Arguments only reach a fragment built new here, so a
                // reused instance keeps the arguments it was created with.
                changeCurrentFragment(FaceAvailable.FACESCAN, null);
                textStatus(true);
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrentFragment(FaceAvailable.FACECOMPATION, null);
                textStatus(false);
            }
        });
    }

    private void changeCurrentFragment(FaceAvailable newFragmentType, Bundle bundle) {
        changeCurrentFragment(newFragmentType, bundle, false);
    }

    private void changeCurrentFragment(FaceAvailable newFragmentType, Bundle bundle, boolean withoutAnimation) {
        Logger.i(TAG, "PhoneActivity newFragmentType:" + newFragmentType);
        // Uses the static instance while that fragment has created its view and is not yet
        // destroyed; otherwise builds a new fragment with the given bundle.
        switch(newFragmentType) {
            case FACESCAN:
                if(FaceScanFragment.instance() == null) {
                    fragment = new FaceScanFragment();
                    fragment.setArguments(bundle);
                    Logger.i(TAG, "PhoneActivity FaceScanFragment.instance()==null");
                } else {
                    fragment = FaceScanFragment.instance();
                }
                break;
            case FACECOMPATION:
                if(FaceCompareFragment.instance() == null) {
                    fragment = new FaceCompareFragment();
                    fragment.setArguments(bundle);
                    Logger.i(TAG, "PhoneActivity FaceCompareFragment.instance()==null");
                } else {
                    fragment = FaceCompareFragment.instance();
                }
                break;
        }
        Logger.i(TAG, "PhoneActivity fragment:" + fragment);
        if(null != fragment) {
            switchFragment(fragment, newFragmentType);
        }
    }

    private void switchFragment(Fragment targetFragment, FaceAvailable newFragmentType) {
        // If the same object is already shown, no transaction runs and currentFragment stays
        // unchanged.
        if(curFragment != targetFragment) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A fragment not yet added is added with its class name as its tag. One already added
            // was only hidden before, so it is simply shown again.
            if(!targetFragment.isAdded()) {
                if(curFragment != null) {
                    transaction.hide(curFragment);
                }
                transaction.add(R.id.fragmentContainer, targetFragment, targetFragment.getClass().getName());
                transaction.show(targetFragment);
            } else {
                if(curFragment != null) {
                    transaction.hide(curFragment);
                }
                transaction.show(targetFragment);
            }
            curFragment = targetFragment;
            // commitAllowingStateLoss lets the switch go ahead after the activity's state has been
            // saved instead of throwing. executePendingTransactions then applies it at once,
            // before currentFragment is updated.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            currentFragment = newFragmentType;
        }
    }
    /**
     * true marks the left (scan) tab as selected and false marks the right one, by swapping the
     * same two ARGB colours between the labels.
     */
    private void textStatus(boolean bool){
        if(bool){
            leftTv.setTextColor(0xff104fad);
            rightTv.setTextColor(0xff7d7d7d);
        }else{
            leftTv.setTextColor(0xff7d7d7d);
            rightTv.setTextColor(0xff104fad);
        }
    }

    public enum FaceAvailable {
        FACESCAN,
        FACECOMPATION
    }
}
