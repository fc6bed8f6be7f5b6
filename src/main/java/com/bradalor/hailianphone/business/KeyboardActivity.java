/*
 * Dialer screen that turns a number typed on the numpad into a voice call (type 0) or a video call
 * (type 1) through PhoneUtils.choiceCloseCalls. Before dialing, the type callback strips a leading
 * company ID from the text and refuses to call the user's own ID. The company ID cached in
 * onCreate is prepended to the typed digits to form the remote address. The display name comes
 * from the local database when one is stored for that user ID; otherwise the full address is used
 * as the name. Two special inputs open other screens instead of placing a call.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.blulock.LockMainActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.maintentest.MainternTestActivity;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.ui.AddressText;
import com.bradalor.hailianphone.ui.EraseButton;
import com.bradalor.hailianphone.ui.NumPadTypeListener;
import com.bradalor.hailianphone.ui.Numpad;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.CheckTypeUtil;

public class KeyboardActivity extends Activity {
    private final String TAG = "KeyboardActivity";
    private Context mContext;
    private AddressText mAddress;
    private Numpad numpad;
    private ImageView mAddContact;
    /**
     * Company ID read once in onCreate and prepended to every dialed number. The prefix-stripping
     * step reads SPUtils again each time instead of using this value.
     */
    private String groupID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.keybord_dialer);
        mContext = this;
        groupID = SPUtils.getCompanyId(mContext);
        // The top bar and its back button are made visible only when SCREEN_HEIGHT exceeds 500.
        // Smaller screens rely on the back key handled in onKeyDown.
        if(GlobalVariable.SCREEN_HEIGHT > 500){
            RelativeLayout re_top = (RelativeLayout) findViewById(R.id.re_top);
            re_top.setVisibility(View.VISIBLE);
            ImageView backIv = (ImageView) findViewById(R.id.back_menu);
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mAddress = (AddressText) findViewById(R.id.address);

        EraseButton erase = (EraseButton) findViewById(R.id.erase);
        // The erase button and the numpad edit the same AddressText, so typed digits and deletions
        // act on one buffer.
        erase.setAddressWidget(mAddress);

        numpad = (Numpad) findViewById(R.id.numpad);
        // Without a numpad in the layout, no type listener is registered and this screen cannot
        // start any call.
        if(numpad != null) {
            numpad.setAddressWidget(mAddress);
            numpad.setNumPadTypeListener(new NumPadTypeListener() {
                 @Override
                 public void onNumPadType(int type) {
                     // Removes a leading company ID so the later groupID prefix is not doubled.
                     // For example, company "88" and text "88123" become "123". An empty company
                     // ID matches any text, so the text is only trimmed.
                     if(!TextUtils.isEmpty(mAddress.getText()) && mAddress.getText().toString().startsWith(SPUtils.getCompanyId(mContext))){
                         mAddress.setText(mAddress.getText().toString().substring(SPUtils.getCompanyId(mContext).length()).trim());
                     }

                     // This check runs after stripping, so both the bare own ID and the company ID
                     // followed by the own ID are refused.
                     if(!TextUtils.isEmpty(mAddress.getText()) && mAddress.getText().toString().equals(SPUtils.getUserId(mContext))){
                         Toast.makeText(mContext,"亲，有点无聊哎呼自己玩",Toast.LENGTH_SHORT).show();
                         return;
                     }
                     // Type 0 clears the call-initiate-video flag and passes true as the last
                     // choiceCloseCalls argument. Type 1 goes through checkCall, which passes
                     // false.
                     if(type == 0){
                         Logger.i("softkey","KeyboardActivity type==0 " +mAddress.getText());
                         // Empty or non-numeric text does nothing, and no message is shown.
                         if(!TextUtils.isEmpty(mAddress.getText()) && Utils.isNumber(mAddress.getText().toString())){
                             // This exact input opens MainternTestActivity instead of placing a
                             // call.
                             if(mAddress.getText().toString().equals("911")){
                                 Intent intent = new Intent(mContext, MainternTestActivity.class);
                                 mContext.startActivity(intent);
                             }else {
                                 String text = mAddress.getText().toString();
                                 // With TieLu set to 1, a 12-digit input is compared with today's
                                 // DateUtils.StrToDateMMdd output split on ':'. If the text starts
                                 // with the first part and ends with the second, LockMainActivity
                                 // opens with type 1 and this screen closes. Any other 12-digit
                                 // input falls through to a normal call.
                                 if(mAddress.getText().toString().length() == 12 && GlobalVariable.TieLu == 1){
                                     String[] data = DateUtils.StrToDateMMdd(System.currentTimeMillis()).split(":");
                                     Logger.i(TAG,"jdoe data:" + data[0] +" " + data[1]);
                                     if(text.startsWith(data[0]) && text.endsWith(data[1])){
                                         Intent intent = new Intent(mContext, LockMainActivity.class);
                                         intent.putExtra("type",1);
                                         mContext.startActivity(intent);
                                         finish();
                                         return;
                                     }

                                 }
                                 PhonePreferences.instance();
                                 SPUtils.setCallInitiateVideo(mContext,false);
                                 // The name is looked up by the bare digits, but the call goes to
                                 // groupID plus the digits. For example, groupID "88" and text
                                 // "123" dial "88123".
                                 String uName =  SqliteDBOpt.getInstance(mContext).getUnameByUserId(mAddress.getText().toString());
                                 if(!TextUtils.isEmpty(uName)){
                                     PhoneUtils.choiceCloseCalls(mContext,groupID + mAddress.getText().toString(),uName,true);
                                 }else{
                                     PhoneUtils.choiceCloseCalls(mContext,groupID + mAddress.getText().toString()
                                             ,groupID + mAddress.getText().toString(),true);
                                 }
                             }
                         }
                     }else if(type == 1){
                         Logger.i("softkey","KeyboardActivity type==1" +mAddress.getText());
                         if(!TextUtils.isEmpty(mAddress.getText()) && Utils.isNumber(mAddress.getText().toString())){
                             // When checkCamTakeUp returns false, a STOP_CAMERA broadcast is sent
                             // and the video flag is set true before dialing. Otherwise the flag
                             // is left as an earlier call set it.
                             if(!CheckTypeUtil.checkCamTakeUp()){
                                 Intent closeIntent = new Intent();
                                 closeIntent.setAction("com.bradalor.policedispatchapp.action.STOP_CAMERA");
                                 mContext.sendBroadcast(closeIntent);
                                 PhonePreferences.instance();
                                 SPUtils.setCallInitiateVideo(mContext,true);
                                 checkCall();
                             }else{
                                 if(GlobalVariable.CALL_VIDEO){
                                     checkCall();
                                 }else{
                                     checkCall();
                                 }
                             }
                         }
                     }

                 }
            });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pans the window and keeps the soft keyboard hidden, since digits come from the Numpad
        // widget rather than the IME.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the key event is reported as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Shared by every video-path branch. It does the same name lookup and address building as the
     * voice path, but passes false as the last argument.
     */
    private void checkCall(){
        String uName =  SqliteDBOpt.getInstance(mContext).getUnameByUserId(mAddress.getText().toString());
        if(!TextUtils.isEmpty(uName)){
            PhoneUtils.choiceCloseCalls(mContext,groupID + mAddress.getText().toString(),uName,false);
        }else{
            PhoneUtils.choiceCloseCalls(mContext,groupID + mAddress.getText().toString()
                    ,groupID + mAddress.getText().toString(),false);
        }
    }
}
