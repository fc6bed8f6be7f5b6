/*
 * Shows a draggable push-to-talk or SOS button in a window above other apps. The constructor sizes
 * the window from screen density, adds it and hides it until show(). Touch-down sends an explicit
 * broadcast to PttKeyReceive and shows the pressed image. Touch-up sends a key-up broadcast for
 * PTT only. A drag past a threshold moves the window, and letting go snaps it to the nearer side
 * edge.
 */
package com.bradalor.hailianphone.monitorplayer.daniu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.receivers.PttKeyReceive;
import com.bradalor.hailianphone.util.Logger;

public class FloatView extends RelativeLayout {
	private static final String TAG = "FloatView";
	/**
	 * Set once a drag passes the threshold and cleared on ACTION_UP.
	 */
	private boolean isScroll;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private Context mContext;
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int TOP = 3;
	private static final int BUTTOM = 4;
	/**
	 * Finger offset inside the view at ACTION_DOWN, so dragging does not jump.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	/**
	 * Button height in pixels, which also sets the width, drag threshold and bottom position.
	 */
	private int dpi;
	private int screenWidth;
	private int screenHeight;
	public static int TYPE_PTT = 0;
	public static int TYPE_SOS = 1;
	private int mType = TYPE_PTT;

	public FloatView(Activity context, int type) {
		super(context);
		Logger.d(TAG, "NEW FloatView...type:"+type);
		mContext = context;
		mType = type;
		LayoutInflater.from(context).inflate(R.layout.float_view_layout, this);
		setBackgroundResource(type==TYPE_SOS?R.drawable.sos_normal:R.drawable.ptt_normal);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = context.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int densityDpi = dm.densityDpi;
		dpi = dpi(densityDpi);
		// 屏幕宽度
		screenWidth = wm.getDefaultDisplay().getWidth();
		// 屏幕高度
		screenHeight = wm.getDefaultDisplay().getHeight();
		wmParams = new WindowManager.LayoutParams();
		// Android allows this overlay type only with the draw-over-other-apps permission.
		// FLAG_NOT_FOCUSABLE leaves key focus with the app beneath while touches still reach this
		// view.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.START | Gravity.TOP;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = (int) (dpi * 1.2);
		wmParams.height = dpi;
		// Subtraction binds before the shift, so this is (screenHeight - dpi) / 2, and 1920 with
		// dpi 96 gives 912.
		wmParams.y = screenHeight -dpi >>1;
		wm.addView(this, wmParams);
		hide();
	}

	/**
	 * Returning true for every event keeps each gesture's MOVE and UP events coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			try {
				Logger.d(TAG, "ACTION_DOWN sendBroadcast mType:"+mType);
				Intent intent = new Intent();
				if(mType==TYPE_SOS){
					intent.setAction("android.intent.action.ACTION_SOS_LONG_PRESS");
				}else{
					intent.setAction("android.intent.action.ACTION_FLOAT_PTTKEY_DOWN");
				}
				ComponentName cn = new ComponentName(mContext, PttKeyReceive.class);
				intent.setComponent(cn);
				mContext.sendBroadcast(intent);
			} catch (Exception e) {
				Logger.d(TAG, "ACTION_DOWN sendBroadcast ACTION_FLOAT_PTTKEY_DOWN ex = " + e);
			}
			this.setBackgroundResource(mType==TYPE_SOS?R.drawable.sos_pressed:R.drawable.ptt_pressed);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScroll) {
				updateViewPosition();
			} else {
				float dx = mTouchStartX - event.getX();
				float dy = mTouchStartY - event.getY();
				// This is integer division, so dpi 96 needs a move of over 32 pixels before a drag
				// starts.
				boolean movedX = Math.abs(dx) > dpi / 3;
				boolean movedY = Math.abs(dy) > dpi / 3;
				if (movedX || movedY) {
					updateViewPosition();
				} else {
					break;
				}
			}
			isScroll = true;
			break;
		case MotionEvent.ACTION_UP:
			if (isScroll) {
				autoView();
			}
			isScroll = false;
			mTouchStartY = mTouchStartX = 0;
			if(mType==TYPE_PTT){
				try {
					Logger.d(TAG, "ACTION_UP sendBroadcast ACTION_FLOAT_PTTKEY_UP");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.ACTION_FLOAT_PTTKEY_UP");
					ComponentName cn = new ComponentName(mContext, PttKeyReceive.class);
					intent.setComponent(cn);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
					Logger.d(TAG, "ACTION_UP sendBroadcast ACTION_FLOAT_PTTKEY_UP ex =" + e);
				}
			}
			this.setBackgroundResource(mType==TYPE_SOS?R.drawable.sos_normal:R.drawable.ptt_normal);
			break;
		}
		return true;
	}

	/**
	 * Picks a fixed pixel size by density bucket, e.g. 320 gives 96 and 480 gives 108.
	 */
	private int dpi(int densityDpi) {
		if (densityDpi <= 120) {
			return 36;
		} else if (densityDpi <= 160) {
			return 48;
		} else if (densityDpi <= 240) {
			return 72;
		} else if (densityDpi <= 320) {
			return 96;
		} else {
			return 108;
		}
	}

	public void show() {
		if (isShown()) {
			return;
		}
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void destory() {
		hide();
		// The window is detached at once, and since only the constructor adds it, the instance
		// cannot be shown again.
		wm.removeViewImmediate(this);
	}

	private void autoView() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		// This compares the button centre with the screen centre. With a width of 1080 and a
		// button of 115 the limit is 540 - 57 = 483, so a left edge at 400 snaps LEFT.
		if (location[0] < (screenWidth / 2) - (getWidth() / 2)) {
			updateViewPosition(LEFT);
		} else {
			updateViewPosition(RIGHT);
		}
	}

	private void updateViewPosition(int position) {
		switch (position) {
		case RIGHT:
			// For example, 1080 - 115 = 965.
			wmParams.x = screenWidth - wmParams.width;
			break;
		case LEFT:
			wmParams.x = 0;
			break;
		case TOP:
			wmParams.y = 0;
			break;
		case BUTTOM:
			wmParams.y = screenHeight - dpi;
			break;
		default:
			break;
		}
		wm.updateViewLayout(this, wmParams);
	}

	private void updateViewPosition() {
		// Subtracts the start offset so the touched point stays under the finger, and lifts y by
		// screenHeight / 25, which is 76 on a 1920-pixel screen.
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY -  screenHeight / 25);
		wm.updateViewLayout(this, wmParams);
	}
}
