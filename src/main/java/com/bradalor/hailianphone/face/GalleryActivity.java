/*
 * Lets the user pick a picture from the device gallery as the target face and passes its file path
 * to BgVideoService for comparison. The picker opens as soon as the activity is created and again
 * from the access button. The chosen path is kept in targetFacePath and shown as a preview.
 * Leaving through the detect button, through back, or after a null pick result first resizes the
 * service's floating view to the full screen size.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.BgVideoService;

public class GalleryActivity extends Activity {
	private Bitmap mBitmap = null;
	/**
	 * Request code matched in onActivityResult to tell the gallery pick apart from other results.
	 */
	private final int REQUST_CODE = 100;
	private ImageView mImageView;
	private Button mDetectBtn, mAccessBtn;
    private static final String TAG="GalleryActivity";
	/**
	 * File path of the picked image. It stays null until a pick succeeds, and the detect button
	 * checks it.
	 */
	private String targetFacePath =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setRequestedOrientation(GalleryActivity.this);
		setContentView(R.layout.activity_face_gallery);

		mImageView = (ImageView) findViewById(R.id.imageView);
		mDetectBtn = (Button) findViewById(R.id.detect);
		mAccessBtn = (Button) findViewById(R.id.access);

		mAccessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUST_CODE);
			}
		});

		mDetectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no picked path the activity stays open and asks for a target face instead.
				if(targetFacePath!=null){
					if(BgVideoService.instance()!=null){
						// instance() is checked before each call, so if the service is not running
						// the activity still finishes without any comparison.
						BgVideoService.instance().getFaceCompareBitmap(GalleryActivity.this,targetFacePath);
					}
					if(BgVideoService.instance()!=null) {
						BgVideoService.instance().updateFloatView(GalleryActivity.this, GlobalVariable.SCREEN_WIDTH, GlobalVariable.SCREEN_HEIGHT);
					}
					GalleryActivity.this.finish();
				}else{
					Toast.makeText(GalleryActivity.this,"请选择目标人脸",Toast.LENGTH_SHORT).show();
				}
			}
		});

		//when activity created, auto create intent to choose picture
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick (result not OK) is ignored, which leaves the activity open and any
		// earlier selection unchanged.
		if (requestCode == REQUST_CODE && resultCode == Activity.RESULT_OK) {
			if(data !=null) {
				Uri selectedImage = data.getData();
				// Resolves the content Uri to a file path through the MediaStore DATA column. If
				// the query gives no cursor or no row, the method returns and the selection is
				// unchanged.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				targetFacePath =picturePath ;
				// decodeFile returns null for an unreadable file, which leaves the preview empty
				// while targetFacePath is still set.
				mBitmap = BitmapFactory.decodeFile(picturePath);
				mImageView.setImageBitmap(mBitmap);
				cursor.close();
			}else{
				Logger.i(TAG,"GalleryActivity onActivityResult choice image is null");
				if(BgVideoService.instance()!=null){
					BgVideoService.instance().updateFloatView(this, GlobalVariable.SCREEN_WIDTH,GlobalVariable.SCREEN_HEIGHT);
				}
				GalleryActivity.this.finish();
			}

		}
	}
	@Override
	public void onBackPressed() {
		Logger.i(TAG,"GalleryActivity onBackPressed");
		if(BgVideoService.instance()!=null){
			BgVideoService.instance().updateFloatView(this, GlobalVariable.SCREEN_WIDTH,GlobalVariable.SCREEN_HEIGHT);
		}
		GalleryActivity.this.finish();
	}

}
