/*
 * Hosts two call-log tabs in one container: a missed-call list and an upload fragment. It switches
 * between them by hiding the visible fragment and adding or showing the chosen one. onCreate shows
 * the missed-call tab first and passes it the launch intent's extras. Each tab label then calls
 * changeCurrentFragment and textStatus, which swap the fragment and the label colours together.
 * Fragments are reused through their static instance() accessors, and curFragment records which
 * one is visible, so tapping the visible tab again leaves the container untouched.
 */
package com.bradalor.hailianphone.business.calllog;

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
import com.bradalor.hailianphone.face.UploadFragment;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;

public class CallLogFragmentActivity extends Activity {

    private final String TAG = "CallLogFragmentActivity";
    /**
     * Last fragment picked by changeCurrentFragment and handed to switchFragment; it keeps its
     * value between calls.
     */
    private Fragment fragment;
    private Context mContext;
    /**
     * Fragment currently visible in the container, compared by reference in switchFragment; null
     * until the first switch.
     */
    private Fragment curFragment;
    private TextView titleTv;
    private TextView leftTv, rightTv;

    /**
     * Shorthand that forwards to the three-argument version with reload set to false.
     */
    private void changeCurrentFragment(FaceAvailable newFragmentType,
                                       Bundle args) {
        changeCurrentFragment(newFragmentType, args, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "RecordFragmentActivity onCreate ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);

        mContext = this;
        setContentView(R.layout.call_log_main);
        titleTv = (TextView) findViewById(R.id.title_contact);
        ImageView
                backIv = (ImageView) findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallLogFragmentActivity.this.finish();
            }
        });

        ImageView deleteIv = (ImageView) findViewById(R.id.op_icon_right);
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 切换按钮
        leftTv = (TextView) findViewById(R.id.save_record_left);
        rightTv = (TextView) findViewById(R.id.upload_record_right);

        // Defaults to the missed-call tab; on recreation it is replaced by the value stored under
        // the "currentFragment" key.
        currentFragment = FaceAvailable.MISSCALL;
        // Only a fresh start adds a fragment here; after recreation the framework's fragment
        // manager restores the fragments that were already added.
        if (savedInstanceState == null) {
            changeCurrentFragment(FaceAvailable.MISSCALL,
                    getIntent().getExtras());
        } else {
            currentFragment = (FaceAvailable) savedInstanceState
                    .getSerializable("currentFragment");
        }
        // Left label selects missed calls and right label the upload fragment; both pass null
        // args, so a fragment first created from a tab tap gets no arguments.
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrentFragment(FaceAvailable.MISSCALL, null);
                textStatus(true);
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrentFragment(FaceAvailable.DECLINECALL, null);
                textStatus(false);
            }
        });
    }


    /**
     * Picks the fragment for the given tab: the live instance from the class's static instance()
     * when one exists, otherwise a new one that receives args. For example, the first MISSCALL
     * call creates a MissCallFragment; once its view is built instance() returns it, so later
     * MISSCALL taps reuse it instead of adding another.
     */
    private void changeCurrentFragment(FaceAvailable newFragmentType,
                                       Bundle args, boolean reload) {
        Logger.i(TAG, "CarFragmentActivity newFragmentType:"
                + newFragmentType);

        switch (newFragmentType) {
            case MISSCALL:
                if (MissCallFragment.instance() == null) {
                    fragment = new MissCallFragment();
                    fragment.setArguments(args);
                    Logger
                            .i(TAG,
                                    "CarFragmentActivity RecordFragment.instance()==null");
                } else {
                    fragment = MissCallFragment.instance();
                }
                break;
            case DECLINECALL:
                if (com.bradalor.hailianphone.face.UploadFragment.instance() == null) {
                    fragment = new com.bradalor.hailianphone.face.UploadFragment();
                    fragment.setArguments(args);
                    Logger
                            .i(TAG,
                                    "CarFragmentActivity UploadFragment.instance()==null");

                } else {
                    fragment = com.bradalor.hailianphone.face.UploadFragment.instance();
                }
                break;
        }
        Logger.i(TAG, "CarFragmentActivity fragment:" + fragment);
        if (fragment != null) {
            switchFragment(fragment, newFragmentType);
        }
    }

    public static enum FaceAvailable {
        MISSCALL, DECLINECALL
    }

    private FaceAvailable currentFragment;

    /**
     * Does nothing when target is already visible. Otherwise the visible fragment is hidden rather
     * than removed, so its view and state survive, and target is either added with its class name
     * as tag or, if already added, just shown.
     */
    private void switchFragment(Fragment target, FaceAvailable newFragmentType) {
        if (curFragment != target) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (!target.isAdded()) {
                if (curFragment != null)
                    transaction.hide(curFragment);
                transaction
                        .add(R.id.fragmentContainer, target,
                                target.getClass().getName()).show(target);
            } else {
                if (curFragment != null)
                    transaction.hide(curFragment);
                transaction.show(target);
            }
            curFragment = target;
            // Commits even after state is saved, then runs the transaction at once so the new
            // fragment is attached before this returns; that way a MissCallFragment's instance()
            // is set before the next tab tap checks it.
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
            currentFragment = newFragmentType;
        }
    }

    /**
     * Gives the chosen tab label one colour and the other label a second colour; passing false
     * swaps them.
     */
    private void textStatus(boolean isLeft) {
        if (isLeft) {
            leftTv.setTextColor(0xff104fad);
            rightTv.setTextColor(0xff7d7d7d);
        } else {
            leftTv.setTextColor(0xff7d7d7d);
            rightTv.setTextColor(0xff104fad);
        }
    }
}
