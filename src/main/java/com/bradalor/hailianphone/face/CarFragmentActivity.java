/*
 * Hosts two fragments, a scan list and a compare screen, in one container and switches between
 * them with two tab text views at the top. onCreate shows the scan fragment on a fresh start and
 * passes it the launch intent's extras. Each tab listener calls changeCurrentFragment and then
 * recolours the tabs. changeCurrentFragment reuses a fragment's static instance when one exists
 * and otherwise builds a new one, and switchFragment hides the visible fragment and shows the
 * chosen one. curFragment and currentFragment record the shown fragment and its type, and they
 * change only when a switch actually happens.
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

public class CarFragmentActivity extends Activity {

    public final String TAG = "CarFragmentActivity";
    private TextView titleTv;
    private TextView leftTv;
    private TextView rightTv;
    private Context mContext;

    public enum FaceAvailable {
        CARSCAN, CARCOMPATION
    }
    /**
     * Type of the fragment on screen: it starts as CARSCAN, is overwritten by the restored bundle
     * value on recreation, and is updated by each switch.
     */
    private FaceAvailable currentFragment;
    /**
     * Fragment chosen by the last changeCurrentFragment call and handed on to switchFragment.
     */
    private Fragment fragment;
    /**
     * Fragment currently shown in the container; switchFragment compares against it by identity
     * and hides it before showing another.
     */
    private Fragment curFragment;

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
        Logger.d(TAG,"CarFragmentActivity onCreate ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        mContext = CarFragmentActivity.this;
        setContentView(R.layout.car_fragment_main);

        titleTv = (TextView) findViewById(R.id.title_contact);
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftTv = (TextView) findViewById(R.id.face_record_left);
        rightTv = (TextView) findViewById(R.id.face_record_right);

        currentFragment = FaceAvailable.CARSCAN;
        // Only a fresh start adds the first fragment; after recreation the type is read back under
        // the key currentFragment and no transaction is made here.
        if (savedInstanceState == null) {
            changeCurrentFragment(FaceAvailable.CARSCAN, getIntent().getExtras());
        } else {
            currentFragment = (FaceAvailable) savedInstanceState
                    .getSerializable("currentFragment");
        }
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCurrentFragment(FaceAvailable.CARSCAN, null);
                textStatus(true);
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCurrentFragment(FaceAvailable.CARCOMPATION, null);
                textStatus(false);
            }
        });


    }

    private void changeCurrentFragment(FaceAvailable newFragmentType, Bundle extras) {
        changeCurrentFragment(newFragmentType, extras, false);
    }

    private void changeCurrentFragment(FaceAvailable newFragmentType, Bundle extras,
                                       boolean fromNotification) {
        Logger.i(TAG, TAG + " newFragmentType:" + newFragmentType);
        switch (newFragmentType) {
            case CARSCAN:
                // A non-null instance means that fragment's view already exists, so it is reused;
                // extras reach only a newly built fragment and are dropped on reuse.
                if (CarScanFragment.instance() == null) {
                    fragment = new CarScanFragment();
                    fragment.setArguments(extras);
                    Logger.i(TAG, TAG + " CarScanFragment.instance()==null");
                } else {
                    fragment = CarScanFragment.instance();
                }
                break;
            case CARCOMPATION:
                if (CarCompareFragment.instance() == null) {
                    fragment = new CarCompareFragment();
                    fragment.setArguments(extras);
                    Logger.i(TAG, TAG + " CarCompareFragment.instance()==null");
                } else {
                    fragment = CarCompareFragment.instance();
                }
                break;
        }

        Logger.i(TAG, TAG + " fragment:" + fragment);
        if (fragment != null) {
            switchFragment(fragment, newFragmentType);
        }
    }

    private void switchFragment(Fragment to, FaceAvailable newFragmentType) {
        // Picking the fragment already shown does nothing, so repeated taps on the same tab create
        // no transactions.
        if (curFragment != to) {
            FragmentManager mFragmentManager = getFragmentManager();
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();

            // A fragment is added once, tagged with its class name, and afterwards only hidden and
            // shown, which keeps its view and list contents alive between switches.
            if (!to.isAdded()) {
                if (curFragment != null) {
                    mTransaction.hide(curFragment);
                }

                mTransaction.add(R.id.fragmentContainer, to, to.getClass().getName())
                        .show(to);
            } else {
                if (curFragment != null) {
                    mTransaction.hide(curFragment);
                }
                mTransaction.show(to);
            }

            curFragment = to;
            // Committing with state loss allowed avoids an exception if a tab is tapped after
            // state was saved; executePendingTransactions applies the change at once, so isAdded
            // is already true on the next switch.
            mTransaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
            currentFragment = newFragmentType;
        }
    }

    /**
     * true colours the scan tab as selected and the compare tab grey; false does the reverse.
     */
    private void textStatus(boolean left) {
        if (left) {
            leftTv.setTextColor(0xff104fad);
            rightTv.setTextColor(0xff7d7d7d);
        } else {
            leftTv.setTextColor(0xff7d7d7d);
            rightTv.setTextColor(0xff104fad);
        }

    }

}
