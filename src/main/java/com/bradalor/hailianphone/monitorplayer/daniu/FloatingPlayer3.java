/*
 * Fourth independent holder of a KSYTextureView, with the same lifecycle as FloatingPlayer:
 * created by init, handed out by the getter, released by destroy.
 */
package com.bradalor.hailianphone.monitorplayer.daniu;

import android.content.Context;

import com.ksyun.media.player.KSYTextureView;

public class FloatingPlayer3 {
	private static FloatingPlayer3 _instance = null;
	
	private KSYTextureView mKsyTextureView;
	
	private FloatingPlayer3(){
		
	}
	
	public static FloatingPlayer3 getInstance(){
		if(_instance == null){
			synchronized(FloatingPlayer3.class){
				if(_instance == null){
					_instance = new FloatingPlayer3();
				}
			}
		}
		return _instance;
	}

	public void init(Context context){
		// Releasing before replacing means repeated init calls leave at most one live view.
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
