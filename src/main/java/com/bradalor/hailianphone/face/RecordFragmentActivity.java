/*
 * Hosts two tab panes in one container: a record pane and an upload pane, each a fragment reused
 * through its static instance() accessor when one exists. onCreate wires a back arrow that
 * finishes the activity, and two tab labels whose clicks call changeCurrentFragment and recolour
 * the labels through textStatus. changeCurrentFragment picks or creates the fragment for the
 * requested type and hands it to switchFragment. switchFragment hides the visible fragment and
 * adds or shows the new one, so both panes keep their state across switches. curFragment and
 * currentFragment record the visible pane and its type.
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
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;

public class RecordFragmentActivity extends Activity {
    private final String TAG = "RecordFragmentActivity";
    private TextView titleTv;
    private TextView leftTv;
    private TextView rightTv;
    private Context mContext;
    /**
     * Fragment chosen by the latest changeCurrentFragment call; if the type matches no case it
     * keeps the previous value.
     */
    private Fragment fragment;
    /**
     * Fragment currently shown in the container; switchFragment compares it by identity, so
     * tapping the active tab does nothing.
     */
    private Fragment curFragment;

    public enum FaceAvailable {
        RECORD, UPLOAD
    }

    /**
     * Type of the visible pane; switchFragment updates it only after a switch has committed.
     */
    private FaceAvailable currentFragment;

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
        setContentView(R.layout.data_record_main);
        titleTv = (TextView) findViewById(R.id.title_contact);
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // instance() can return null when the assistant activity is not alive, hence the check
        // before the call.
        if (AssistantActivity.instance() != null) {
            AssistantActivity.instance().stopBatteryExit();
        }
        leftTv = (TextView) findViewById(R.id.save_record_left);
        rightTv = (TextView) findViewById(R.id.upload_record_right);
        currentFragment = FaceAvailable.RECORD;
        // On a fresh start the record pane is attached with the intent extras as its arguments;
        // after recreation the framework restores attached fragments itself, so only the saved
        // type is read back.
        if (savedInstanceState == null) {
            changeCurrentFragment(FaceAvailable.RECORD, getIntent().getExtras());
        } else {
            currentFragment =
                    (FaceAvailable) savedInstanceState.getSerializable("currentFragment");
        }
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCurrentFragment(FaceAvailable.RECORD, null);
                textStatus(true);
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCurrentFragment(FaceAvailable.UPLOAD, null);
                textStatus(false);
            }
        });

    }

    private void changeCurrentFragment(FaceAvailable newFragmentType, Bundle args) {
        changeCurrentFragment(newFragmentType, args, false);
    }

    /**
     * Arguments are applied only when a new fragment is built; a reused instance keeps the
     * arguments it was created with, so tab clicks that pass null do not clear them.
     */
    private void changeCurrentFragment(FaceAvailable newFragmentType, Bundle args,
            boolean forceChange) {
        Logger.i(TAG, "CarFragmentActivity newFragmentType:" + newFragmentType);
        switch (newFragmentType) {
            case RECORD:
                if (RecordFragment.instance() == null) {
                    fragment = new RecordFragment();
                    fragment.setArguments(args);
                    Logger.i(TAG, "CarFragmentActivity RecordFragment.instance()==null");
                } else {
                    fragment = RecordFragment.instance();
                }

                break;
            case UPLOAD:
                if (UploadFragment.instance() == null) {
                    fragment = new UploadFragment();
                    fragment.setArguments(args);
                    Logger.i(TAG, "CarFragmentActivity UploadFragment.instance()==null");
                } else {
                    fragment = UploadFragment.instance();
                }

                break;
            default:
                break;

        }
        Logger.i(TAG, "CarFragmentActivity fragment:" + fragment);
        if (fragment != null) {
            switchFragment(fragment, newFragmentType);
        }
    }

    /**
     * Example: with the record pane shown and upload never opened, the transaction hides the
     * record fragment and adds the upload fragment tagged with its class name; a later switch back
     * finds record already added and only hides and shows.
     */
    private void switchFragment(Fragment fragment, FaceAvailable newFragmentType) {
        if (curFragment != fragment) {
            FragmentManager fgm = getFragmentManager();
            FragmentTransaction fc = fgm.beginTransaction();
            if (!fragment.isAdded()) {
                if (curFragment != null) {
                    fc.hide(curFragment);
                }

                fc.add(R.id.fragmentContainer, fragment, fragment.getClass().getName()).show(
                        fragment);
            } else {
                if (curFragment != null) {
                    fc.hide(curFragment);
                }
                fc.show(fragment);
            }
            curFragment = fragment;
            // commitAllowingStateLoss lets a switch go through even after state was saved;
            // executePendingTransactions then runs it at once, so isAdded is already true on the
            // next switch.
            fc.commitAllowingStateLoss();
            fgm.executePendingTransactions();
            currentFragment = newFragmentType;
        }
    }

    /**
     * true highlights the record tab in blue and greys the upload tab; false does the reverse.
     */
    private void textStatus(boolean type) {
        if (type) {
            leftTv.setTextColor(0xff104FAD);
            rightTv.setTextColor(0xff7D7D7D);
        } else {
            leftTv.setTextColor(0xff7D7D7D);
            rightTv.setTextColor(0xff104FAD);
        }
    }


}
