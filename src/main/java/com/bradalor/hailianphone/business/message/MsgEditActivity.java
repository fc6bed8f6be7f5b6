package com.bradalor.hailianphone.business.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.business.incident.ComposeNotiActivity;
import com.bradalor.hailianphone.business.incident.TaskSubordinateActivity;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The compose-notice screen opened with its receivers already chosen (from the map's selection):
 * extras msgReceiverName and msgReceiverNum hold the comma-separated names and user ids, given to
 * the form as if picked in TaskSubordinateActivity.
 */
public class MsgEditActivity extends ComposeNotiActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String receiverNum = getIntent().getStringExtra("msgReceiverNum");
        if (!TextUtils.isEmpty(receiverNum)) {
            Intent receivers = new Intent();
            receivers.putExtra(TaskSubordinateActivity.EXTRA_IDS, new HashSet<String>(Arrays.asList(receiverNum.split(","))));
            receivers.putExtra(TaskSubordinateActivity.EXTRA_NAMES, getIntent().getStringExtra("msgReceiverName"));
            onActivityResult(REQUEST_RECIPIENTS, RESULT_OK, receivers);
        }
    }
}
