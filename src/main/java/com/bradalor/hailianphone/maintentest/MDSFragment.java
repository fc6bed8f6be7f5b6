/*
 * Read-only maintenance page showing the MDS account, address and port. onCreateView inflates the
 * layout, stores the host activity, then fills three EditTexts once from SPUtils and
 * SPSettingUtils. No listeners are attached, so edits made here are not saved.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

public class MDSFragment extends Fragment{
    private final String TAG = "MDSFragment";
    private static MDSFragment instance = null;
    private Context mContext;
    private View view;
    public static MDSFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "MDSFragment onCreateView");
        view = inflater.inflate(R.layout.maintern_test_mds_fragment, container,false);
        // The host activity is the Context that the preference reads below need.
        mContext = getActivity();

        getArguments();

        opMdsAccount();
        opMdsAddress();
        opMdsPort();
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "MDSFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "MDSFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "MDSFragment onDestroy()");
        instance = null;
    }
    private void opMdsAccount() {
        // The account shown is the user ID held in SPUtils, not in SPSettingUtils as the address
        // and port are.
        String spValue = SPUtils.getFsUserID(mContext);
        EditText setEt = view.findViewById(R.id.account);
        setEt.setText(spValue);
    }
    private void opMdsAddress() {
        String spValue = SPSettingUtils.getMDSUrl(mContext);
        EditText setEt = view.findViewById(R.id.mds_address);
        setEt.setText(spValue);
    }
    private void opMdsPort() {
        // The port is shown as the stored String; it is not parsed.
        String spValue = SPSettingUtils.getMDSPort(mContext);
        EditText setEt = view.findViewById(R.id.mds_port);
        setEt.setText(spValue);
    }
}
