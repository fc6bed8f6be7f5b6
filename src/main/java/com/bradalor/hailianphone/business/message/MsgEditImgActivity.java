/*
 * Lets the user pick up to IMG_CHOOSE_TOTAL gallery images, or take a new photo, and hands the
 * chosen set back to the calling activity. The grid's first cell is a camera tile added in
 * initData. LoadLoacalPhotoCursorTask then appends gallery entries behind it asynchronously. The
 * selection lives in three places that onItemClick keeps in step: mSelectedImg maps media id
 * strings to file paths, the adapter's select map drives the checkboxes, and imgChooseNum drives
 * the title count. A camera capture first checks permissions and inserts a MediaStore row for the
 * target file. After a successful shot, the new row is looked up by file name, added to
 * mSelectedImg, and the activity returns at once.
 */
package com.bradalor.hailianphone.business.message;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.CheckTypeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MsgEditImgActivity extends Activity implements
								View.OnClickListener,
								AdapterView.OnItemClickListener,
								AbsListView.OnScrollListener,ActivityCompat.OnRequestPermissionsResultCallback{

	private final String TAG = "MsgEditImgActivity";
	/**
	 * Request code for the camera capture, matched in onActivityResult.
	 */
	private final int CAMERA_IMG_CODE = 16;
	private Context mContext;
	/**
	 * Result code passed to setResult by both the cancel and the OK paths.
	 */
	public static final int msgImgAddReturn = 0x0F;
	/**
	 * Extra key for the caller's HashMap of already-selected images. initData needs it to be
	 * present, because it calls size() on the value without a null check.
	 */
	public static final String MSG_EDIT_IMG_SELECTED = "mSelectStr";
	/**
	 * Selection cap, checked before toggling a checkbox on and before launching the camera from a
	 * tap.
	 */
	public static final int IMG_CHOOSE_TOTAL = 5;
	public static final String IMG_ERTURN_VALUE = "returnImgValue";
	public static final String IMG_CHANGE_FLAG = "returnImgChangedFlag";
	private TextView imgTitle;
	private TextView doneOk;
	private TextView doneCancel;
	private GridView imgGridView;
	private View imgLoadView;
	private MsgEditImageAdapter mAdapter;
	private MsgEditImageWorker imageWorker;
	private ContentResolver mContentResolver;
	private LoadLoacalPhotoCursorTask  cursorTask;
	/**
	 * Media store _ID as a decimal string, mapped to the file path. initData replaces this empty
	 * map with the caller's map, and doAddImgSave returns it.
	 */
	private HashMap<String, String> mSelectedImg = new HashMap<String, String>();
	/**
	 * Index 0 is always the camera tile, and gallery entries follow it, so grid positions map
	 * directly to this list.
	 */
	private ArrayList<MsgEditImgEntry> imgArray = new ArrayList<MsgEditImgEntry>();
	/**
	 * Number of selected images, kept equal to the map size by the toggle logic and shown in the
	 * title.
	 */
	private int imgChooseNum = 0;
	private static final int PERMISSIONS_NEED = 300;
	/**
	 * imageFile, photoOutputUri and cameraPath describe the pending capture and are saved in
	 * onSaveInstanceState, so they survive a recreation while the camera app is in front.
	 */
	private File imageFile;
	private Uri photoOutputUri;
	private String cameraPath;
	/**
	 * Folder that captured photos are written to. onCreate creates it if absent.
	 */
	private static final String mFilePath = Environment.getExternalStorageDirectory() + "/mobileMunication/";
	private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "MsgEditImgActivity onCreate");
		// Restores the pending capture target, so onActivityResult can still find imageFile after
		// the activity is recreated.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
			if (cameraPath != null) {
				imageFile = new File(cameraPath);
			}
			photoOutputUri = savedInstanceState.getParcelable("photoOutputUri");
		}
		mContext = this;
		mContentResolver = mContext.getContentResolver();
		Utils.setRequestedOrientation(this);
		setContentView(R.layout.msg_edit_img_choose_view);
		// Views must be bound before initData, which sets the adapter on imgGridView and writes
		// imgTitle.
		createView();
		initData();
		StatusBarUtils.setWindowStatusBarColor(this,R.color.actionbar_background_color);
		//初始化存放路径
		File files = new File(mFilePath);
		// Ensures the capture folder exists before the camera app is asked to write into it.
		if (!files.exists()){
			files.mkdirs();
		}
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
		outState.putParcelable("photoOutputUri", photoOutputUri);
	}

	/**
	 * Binds the cancel, OK, title, grid and loading views, and routes their clicks and scrolls to
	 * this activity.
	 */
	protected void createView(){

		doneCancel = (TextView)findViewById(R.id.msg_edit_img_choose_cancel);
		doneCancel.setOnClickListener(this);

		doneOk = (TextView)findViewById(R.id.msg_edit_img_choose_ok);
		doneOk.setOnClickListener(this);

		imgTitle = (TextView)findViewById(R.id.msg_edit_img_choose_title);

		imgGridView = (GridView)findViewById(R.id.msg_edit_img_choose_view);
		imgGridView.setOnItemClickListener(this);
		imgGridView.setOnScrollListener(this);

		imgLoadView = findViewById(R.id.msg_edit_img_choose_loading);
	}

	private void initData(){
		Logger.d(TAG, "initData() ++ ");
		imageWorker = new MsgEditImageWorker(this);
        // A 1x1 transparent bitmap that the worker shows as a placeholder while real thumbnails
        // load.
        Bitmap loadBitmap = Bitmap.createBitmap(new int[]{android.graphics.Color.TRANSPARENT}, 1, 1,android.graphics.Bitmap.Config.ARGB_8888);
        imageWorker.setLoadBitmap(loadBitmap);
        // The camera tile entry, using the default resource type, inserted before any gallery
        // entries.
        MsgEditImgEntry imgEntry= new MsgEditImgEntry();
        imgEntry.setImgType(MsgEditImgEntry.MSG_EDIT_RES_IMG);
        imgArray.add(imgEntry);
		mAdapter = new MsgEditImageAdapter(imageWorker, mContext, imgArray);

		imgGridView.setAdapter(mAdapter);

		Bundle mBundle = getIntent().getExtras();
		mSelectedImg = (HashMap<String, String>) mBundle.getSerializable(MSG_EDIT_IMG_SELECTED);
		Logger.d(TAG, "mSelectedImg length is "+mSelectedImg.size());
		// With no prior selection the title shows a fixed string; otherwise it shows a count, for
		// example "(2/5)" for two preselected images.
		if(mSelectedImg.size() == 0){
			imgTitle.setText(R.string.msg_edit_receiver_title);
		}else{
			imgChooseNum = mSelectedImg.size();
			String setTitle = "已选择(" + imgChooseNum + "/"+IMG_CHOOSE_TOTAL+")";
			imgTitle.setText(setTitle);
			Set<Map.Entry<String, String>> idSets = mSelectedImg.entrySet();
			for (Iterator<Map.Entry<String, String>> idIterator = idSets.iterator(); idIterator.hasNext();) {
				Map.Entry<String, String> entities = idIterator.next();
				// Keys must be numeric id strings, or Long.valueOf throws NumberFormatException.
				// Each one is marked checked in the adapter.
				long orgId = Long.valueOf(entities.getKey());
				mAdapter.putSelectMap(orgId, true);
			}

		}
		// Loading starts only after the adapter holds imgArray, so the async callback can append
		// to it and refresh.
		loadImgData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Logger.d(TAG, "onItemClcik position is "+position+", id is "+id);
		MsgEditImgEntry imgEntry = imgArray.get(position);
		// Position 0 launches the camera; any other position toggles a gallery image.
		if(imgEntry.getImgType() == MsgEditImgEntry.MSG_EDIT_RES_IMG){
			// At the cap a tap on the camera tile does nothing.
			if(imgChooseNum < IMG_CHOOSE_TOTAL){
				int cameraPermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA);
				int storagePermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				ArrayList<String> permissions = new ArrayList<>();
				Logger.d(TAG,"cameraPermission is " + cameraPermission + ", storagePermission is " + storagePermission);
				Logger.d(TAG,"PackageManager.PERMISSION_GRANTED is " + PackageManager.PERMISSION_GRANTED);
				if(cameraPermission != PackageManager.PERMISSION_GRANTED){
					permissions.add(Manifest.permission.CAMERA);
				}
				if(storagePermission != PackageManager.PERMISSION_GRANTED){
					permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); }

				// Any missing permission is requested. The camera launch then continues in
				// onRequestPermissionsResult rather than here.
				if(permissions.size()>0) {
					// 有权限没有通过，需要申请
					String[] p = new String[permissions.size()];
					p = permissions.toArray(p);
					ActivityCompat.requestPermissions(this, p, PERMISSIONS_NEED);
					Logger.i(TAG,"AssistantActivity true");
					return;
				}

				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

					// If the camera is already in use, a hint is shown and no capture starts.
					if (CheckTypeUtil.checkCamTakeUp()) {
						Toast.makeText(mContext, "" + CheckTypeUtil.getCameraHint(), Toast.LENGTH_SHORT).show();
						return;
					}
					// Global flag raised while a capture is pending; onActivityResult lowers it on
					// every path.
					GlobalVariable.TAKING_SEND_MESSAGE = true;
					cameraPath = mFilePath+getPhotoFileName();
					imageFile = new File(cameraPath);
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					ContentValues values = new ContentValues(1);
					values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
					// Pre-inserts a MediaStore row whose DATA points at the target file, and
					// passes its URI as EXTRA_OUTPUT. The row's display name is what
					// getOrgIdByPath later searches for.
					photoOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
					Logger.i(TAG, "startcamera");
					startActivityForResult(intent, CAMERA_IMG_CODE);

				} else {
					Logger.i(TAG, "hasSystemFeature false");
				}
			}
		}else{
			CheckBox selectBtn = (CheckBox) view
					.findViewById(R.id.msg_edit_img_select);

			long orgId = imgEntry.getOrgId();
			// The new state is the inverse of the checkbox as it is drawn now.
			boolean checked = !selectBtn.isChecked();
			Logger.d(TAG, "选中 orgId is "+orgId+", checked is "+checked);
			if(checked){
				// A checked tap at the cap changes nothing, though the title is still redrawn.
				if(imgChooseNum < IMG_CHOOSE_TOTAL){
					selectBtn.setChecked(checked);
					mAdapter.putSelectMap(orgId, checked);
					String keyPath = imgArray.get(position).getPath();
					// Stored under the id as a string, matching the key format of the caller's
					// map.
					mSelectedImg.put(orgId+"", keyPath);
					Logger.d(TAG, "mSelectedImg added orgId is "+orgId+", path is "+keyPath);
					++imgChooseNum;
				}

			}else{
				// Unchecking is always allowed, and the counter is floored at zero.
				mSelectedImg.remove(orgId+"");
				selectBtn.setChecked(checked);
				mAdapter.putSelectMap(orgId, checked);
				if(imgChooseNum > 0){
					imgChooseNum--;
				}
			}
				// For example, three images chosen gives "(3/5)".
				String setTitle = "已选择(" + imgChooseNum + "/"+IMG_CHOOSE_TOTAL+")";
				imgTitle.setText(setTitle);
			Logger.d(TAG, "imgChooseNum is "+imgChooseNum);
		}

	}

	/**
	 * Any denied permission ends the flow silently. Only a full grant for PERMISSIONS_NEED repeats
	 * the camera launch steps from onItemClick.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] p, int[] grantResults)
	{
		//全部同意后调用相机
		for (int i =0;i<p.length;i++)
		{
			if (grantResults[i] == PackageManager.PERMISSION_DENIED)
			{
				return;
			}
		}

		if (requestCode == PERMISSIONS_NEED)
		{
			//授权成功，打开相机
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				if (CheckTypeUtil.checkCamTakeUp())
				{
					Toast.makeText(mContext, "" + CheckTypeUtil.getCameraHint(), Toast.LENGTH_SHORT).show();
					return;
				}
				GlobalVariable.TAKING_SEND_MESSAGE = true;
				cameraPath = mFilePath+getPhotoFileName();
				imageFile = new File(cameraPath);
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				ContentValues values = new ContentValues(1);
				values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
				photoOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
				Logger.i(TAG, "startcamera");
				startActivityForResult(intent, CAMERA_IMG_CODE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult() ++ ");
		// On a successful capture, the photo's media row is added to mSelectedImg, then
		// doAddImgSave returns the whole set without waiting for the OK button.
		if(resultCode == Activity.RESULT_OK && requestCode == CAMERA_IMG_CODE) {
			GlobalVariable.TAKING_SEND_MESSAGE = false;
			String resultPath = null;
			// The effect comes through mSelectedImg; the returned id is not used here.
			getOrgIdByPath(imageFile.getName(),resultPath);
			Logger.d(TAG,"MsgEditImgActivity resultPath is "+resultPath+" "+imageFile.getAbsolutePath());
			doAddImgSave();
		}else{
			GlobalVariable.TAKING_SEND_MESSAGE = false;
			// On a cancelled or failed capture, the pre-inserted MediaStore row is deleted, so no
			// entry is left pointing at a file that was never written.
			if (requestCode == CAMERA_IMG_CODE && photoOutputUri != null) {
				getContentResolver().delete(photoOutputUri, null, null);
				photoOutputUri = null;
			}
		}
	}

	/**
	 * Looks up external images whose display name equals the given file name and adds the first
	 * match's _ID and DATA to mSelectedImg. Returns that _ID, or an empty string when nothing
	 * matches.
	 */
	protected String getOrgIdByPath(String path,String resultPath){
		Logger.d(TAG, "MsgEditImgActivity getOrgIdByPath path is " + path);
		String OrgId = "";
		String[] mPojection =new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
		Uri ext_uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
		String mWhere = "_display_name=?";
		Cursor cursor_ext = MediaStore.Images.Media.query(mContentResolver, ext_uri, mPojection, mWhere, new String[]{path}, null);
		int idColumn = cursor_ext.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		int pathColum = cursor_ext.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor_ext.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

		Logger.d(TAG, "find num is "+ cursor_ext.getCount());
		// With several rows of the same name, only the first is taken.
		if (cursor_ext.getCount() > 0) {
			if(cursor_ext.moveToFirst()){
				OrgId = cursor_ext.getString(idColumn);
				String Spath = cursor_ext.getString(pathColum);
				mSelectedImg.put(OrgId,Spath);
				Logger.d(TAG, "OrgId is "+OrgId+", Spath is "+Spath);
			}
	    }
		cursor_ext.close();
		Logger.d(TAG, "getPathByOrgId() ++   OrgId is "+OrgId);
		return OrgId;
	}


	@Override
	public void onClick(View v) {
		// Cancel returns IMG_CHANGE_FLAG false and no map; OK hands over to doAddImgSave.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.msg_edit_img_choose_cancel:

			intent.putExtra(IMG_CHANGE_FLAG, false);
			setResult(msgImgAddReturn, intent);
			finish();
			break;
		case R.id.msg_edit_img_choose_ok:
			doAddImgSave();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the current selection map with IMG_CHANGE_FLAG true and closes the picker.
	 */
	public void doAddImgSave(){
		Intent intent = new Intent();
		intent.putExtra(IMG_ERTURN_VALUE, mSelectedImg);
		Logger.d(TAG, "toReturn mUserSelectedInfo size is "+mSelectedImg.size());
		intent.putExtra(IMG_CHANGE_FLAG, true);
		setResult(msgImgAddReturn, intent);
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Thumbnail decoding pauses while the grid scrolls or flings and resumes once it comes to
		// rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			imageWorker.setPauseWork(false);
        } else {
        	imageWorker.setPauseWork(true);
        }
	}

	/**
	 * The callback appends gallery entries after the camera tile. It refreshes the grid and hides
	 * the loading view even when the gallery is empty.
	 */
	private void loadImgData() {
		cursorTask = new LoadLoacalPhotoCursorTask(this);
		cursorTask
		.setOnLoadPhotoCursor(new LoadLoacalPhotoCursorTask.OnLoadPhotoCursor() {
			@Override
			public void onLoadPhotoSursorResult(ArrayList<MsgEditImgEntry> galleryImgs) {
				if (galleryImgs.size() != 0) {
					 imgArray.addAll(galleryImgs);
				}
				mAdapter.notifyDataSetChanged();
				imgLoadView.setVisibility(View.GONE);
			}
		});
		cursorTask.execute();
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted literal yields names of the form IMG_yyyyMMdd_HHmmss.jpg, so two captures in
		// the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells both the cursor task and the image worker to stop their pending work early.
		cursorTask.setExitTasksEarly(true);
		imageWorker.setExitTasksEarly(true);
	}

}
