/*
 * Lazily created singleton owning one KSYTextureView. init releases any earlier view before
 * creating a new one. destroy releases the view and clears the field, so getKSYTextureView returns
 * null before init and after destroy.
 */
package com.bradalor.hailianphone.monitorplayer.daniu;

import android.content.Context;

import com.ksyun.media.player.KSYTextureView;

public class FloatingPlayer {
	private static FloatingPlayer _instance = null;
	
	private KSYTextureView mKsyTextureView;
	
	private FloatingPlayer(){
		
	}
	
	public static FloatingPlayer getInstance(){
		if(_instance == null){
			synchronized(FloatingPlayer.class){
				if(_instance == null){
					_instance = new FloatingPlayer();
				}
			}
		}
		return _instance;
	}

	public void init(Context context){
		if(mKsyTextureView!=null){
			mKsyTextureView.release();
			mKsyTextureView = null;
		}
		mKsyTextureView = new KSYTextureView(context);
	}
	
    public KSYTextureView getKSYTextureView() {
    	return mKsyTextureView;
    }
	
    public void destroy() {
    	if(mKsyTextureView!=null){
    		mKsyTextureView.release();
    	}
    	mKsyTextureView = null;
    }
}
