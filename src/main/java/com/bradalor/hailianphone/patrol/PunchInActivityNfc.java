/*
 * Lets the user clock in at a patrol point by reading an NFC tag while this screen is in the
 * foreground. onCreate reads the task extras and prepares foreground dispatch. The dispatch is
 * enabled in onResume and disabled in onPause, so tags scanned meanwhile arrive through
 * onNewIntent. readNfc turns the tag ID into an uppercase hex string. doPunchIn then checks it
 * against the expected site, or skips the check, depending on the batch value. complete closes
 * this screen and always opens PunchInResultActivity, passing the joined record indices (empty on
 * failure) and the tag ID read.
 */
package com.bradalor.hailianphone.patrol;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PunchInActivityNfc extends AppCompatActivity implements PatrolHandle.punchInCallback {
	
	private final static String TAG = "PunchInNfc";

	private int mBatch;
	private int mTaskNo;
	private String mSiteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VisionUtils.initVisionTheme(this, ActionBar.NAVIGATION_MODE_STANDARD);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_punch_in_activity_nfc);

		HmctToolbar mActionbar = initHmctToolbar();
		mActionbar.setNormalModeWithBack(PunchInActivityNfc.this,
				getDrawable(R.drawable.actionbar_background_vision), getString(R.string.start_xunjian_clock_in));

		
		Intent intent = getIntent();
		mBatch = intent.getIntExtra("batch", -1);
		mTaskNo = intent.getIntExtra("patrolNo", -1);
		mSiteId = intent.getStringExtra("siteId");
		Log.d(TAG, "batch: "+mBatch+", taskno: "+mTaskNo+", siteId: "+mSiteId);

		// A missing "batch" extra leaves the default -1, and the screen closes before any NFC
		// setup.
		if (mBatch==-1){
			finish();
			return;
		}

		//初始化标签相关
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes a scanned tag reach this running instance through onNewIntent instead
		// of launching a new one. FLAG_MUTABLE lets the system add the tag extras to the intent.
		mPendingIntent = PendingIntent.getActivity(this,
				0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			// The exception for a malformed MIME type is ignored, and the filter is used with or
			// without the data type.
			ndef.addDataType("*/*"); // 支持所有MIME类型
		} catch (Exception e) {
		}
		mIntentFiltersArray = new IntentFilter[] { ndef, };
		
        // Each inner array holds one technology. Any tag offering at least one of them is
        // dispatched here.
        mTechListsArray = new String[][] { new String[] { IsoDep.class.getName() },new String[] { NfcA.class.getName() }, new String[] { Ndef.class.getName() },
                new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() } , new String[] { NfcV.class.getName() }, new String[] { Ndef.class.getName() },
                new String[] { NdefFormatable.class.getName() }, new String[] { MifareUltralight.class.getName() }, new String[] { MifareClassic.class.getName() } };
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		readNfc(intent);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mNfcAdapter != null) {
			// Foreground dispatch can only be enabled while the activity is resumed, so it is
			// enabled here and disabled in onPause. On a device without NFC the adapter is null
			// and no tag is ever read.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFiltersArray, mTechListsArray);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	private HmctToolbar initHmctToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		return new HmctToolbar(this, toolbar);
	}
	
	/* nfc */
	private NfcAdapter mNfcAdapter;
	private IntentFilter[] mIntentFiltersArray;
	private String[][] mTechListsArray;
	private PendingIntent mPendingIntent;
	
/**
 * Each byte is masked with 0xff to drop its sign, then split into a high and a low 4-bit half,
 * each mapped to one uppercase hex digit. Example: bytes 0x04, 0xA1 give "04A1", with no
 * separators.
 */
private String ByteArrayToHexString(byte[] inarray) {   
		
		int i, j, in;
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9","A", "B", "C", "D", "E", "F" };
		String out = "";
		
		for (j = 0; j < inarray.length; ++j){
			in = (int) inarray[j] & 0xff;
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}
		
		return out;
		
	}
	
	
	private String readNFCId(Intent intent) throws UnsupportedEncodingException{
		
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		return ByteArrayToHexString(tag.getId());
		
	}
	
	/**
	 * Returns the first record of the first NDEF message, decoded as UTF-8. Returns "" when the
	 * intent carries no NDEF messages.
	 */
	private String readNFCFromTag(Intent intent) throws UnsupportedEncodingException {
		Parcelable[] rawArray = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawArray != null) {
			NdefMessage mNdefMsg = (NdefMessage) rawArray[0];
			NdefRecord mNdefRecord = mNdefMsg.getRecords()[0];
			if (mNdefRecord != null) {
				return new String(mNdefRecord.getPayload(), "UTF-8");
			}
		}
		return "";
	}

	
	private String mNfcId;
	private void readNfc(Intent intent){
		// Cleared first, so a read that throws leaves it null and the previous tag's ID is not
		// reused.
		mNfcId = null;
		try{
			mNfcId = readNFCId(intent);
		}catch (Exception e){
			Log.e(TAG, "readNfc exception: "+e);
		}
		Log.d(TAG, "readNfc id: "+mNfcId);
		// A null or empty ID does not trigger a punch-in.
		if (!TextUtils.isEmpty(mNfcId)){
			doPunchIn(mNfcId);
		}
	}
	
	private void doPunchIn(String nfcid){
		// With batch 0, the hex tag ID must match the site ID from the intent exactly. A mismatch
		// only speaks a notice. Batch values other than 0 and 1 do nothing.
		if (mBatch==0){ //巡检，nfcid需要与siteid匹配
			if (!TextUtils.isEmpty(mSiteId)&&mSiteId.equals(nfcid)){
				PatrolHandle.get().punchInByNfc(mTaskNo, nfcid, this);
			}else {
				//read无效
				HelpUtils.speakText(PunchInActivityNfc.this, "与当前标签不匹配", HelpUtils.TTS_TYPE_CUSTOM);
			}
		}else if (mBatch==1){
			// With batch 1, any tag is accepted and -1 is passed as the task number.
			PatrolHandle.get().punchInByNfc(-1, nfcid, this);
		}
	}
	
	

	@Override
	public void complete(boolean success, Object obj) {
		// Stays empty on failure or a null result. The index list is joined the same way as the
		// GPS screen, for example [3] becomes "3".
		String dbidxstr = ""; //打卡result
		if (success&&obj!=null){
			ArrayList<Long> dbindexs = (ArrayList)obj;
			for (long l : dbindexs){
				dbidxstr+=l;
				dbidxstr+=",";
			}
			if (dbidxstr.length()>0)
				dbidxstr = dbidxstr.substring(0,dbidxstr.length()-1);
		}
		// finish runs before the result screen is started, so going back from the result does not
		// return to this screen.
		finish();
		enterPunchInResultActivity(dbidxstr);
	}
	
	private void enterPunchInResultActivity(String dbindex){
		Intent intent = new Intent(this, PunchInResultActivity.class);
		intent.putExtra("patrolType", PatrolHandle.PATROL_TYPE_XUNJIAN);
		intent.putExtra("patrolNo", mTaskNo);
		intent.putExtra("siteId", mNfcId);
		intent.putExtra("dbIndexs", dbindex);
		startActivity(intent);
	}

}
