/*
 * Reads the current GL framebuffer into pixel arrays, flips its rows from GL's bottom-up order to
 * top-down, and converts the pixels into byte arrays for a CameraListener or a JPEG file from
 * FileUtil.getTakePicFile. getGLESPic reads, converts, calls back and saves in one call. The
 * getGLEByte overloads only read pixels, and startGLESFaceOrSnap later converts and saves an array
 * they returned. The reads need a thread with a current GL context.
 */
package hisense.phone.monitor.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import hisense.phone.monitor.camera.CameraListener;
import hisense.phone.monitor.jtuple.Pair;
import hisense.phone.monitor.jtuple.Triplet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * opengl操作帮助类
 */

public class GlViewUtil {

	/**
	 * 截取gl中的像素bitmap格式
	 */
	public static boolean getGLESPic(int w, int h, boolean file, boolean re_face, CameraListener cb) {
		// Becomes true once the JPEG bytes are fully written, or at once when no file is
		// requested; an exception before that leaves it false.
		boolean isContinue = false;
		try {
			Log.i("SopCast","w:"+w+"-----h:"+h);
			int pixels[] = new int[w * h];
			int bitmaps[] = new int[w	* h];
			IntBuffer intBuffer = IntBuffer.wrap(pixels);
			((Buffer) intBuffer).position(0);
			// On a little-endian device the wrapped IntBuffer stores each RGBA pixel as the int
			// 0xAABBGGRR.
			GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
			                        GLES20.GL_UNSIGNED_BYTE, intBuffer);
			int offset1, offset2;  
	        for (int i = 0; i < h; i++) {  
	            for (int j = 0; j < w; j++) {  
	                offset1 = i * w + j;  
	                // GL rows start at the bottom, so row i moves to row h-i-1; with h=4, row 0
	                // becomes row 3.
	                offset2 = (h - i - 1) * w + j;  
	                int texturePixel = pixels[offset1];  
	                int blue = (texturePixel >> 16) & 0xff;  
	                int red = (texturePixel << 16) & 0x00ff0000;  
	                // Swaps bits 0-7 with bits 16-23, turning 0xAABBGGRR into the 0xAARRGGBB
	                // layout of ARGB_8888; 0xFF112233 becomes 0xFF332211.
	                int pixel = (texturePixel & 0xff00ff00) | red | blue;  
	                bitmaps[offset2] = pixel;  
	            }  
	        }  
	        if (re_face){
	        	   //bitmaps为bitmap数组       
	        	byte[] pxiels_face = new byte[bitmaps.length*4];
	        	int k=0;
	        	  // Writes each int low byte first, so 0xFF332211 gives 0x11, 0x22, 0x33, 0xFF,
	        	  // that is B, G, R, A for each pixel.
	        	  for (int i=0; i<bitmaps.length; i++){
	        	         int p = bitmaps[i];
	        	         for (int j=0; j<4; j++){
	        	        	 int offset = j*8;
	        	        	 pxiels_face[k] = (byte) ((p>>offset)&0xff);
	        	        	 k=k+1;
	        	         }
	        	  }
	        	if (cb != null){
	        		// The byte array is flipped and swapped, but the int array passed with it is
	        		// the raw, unflipped GL read.
	        		cb.onCameraFrame(pxiels_face, w, h, pixels);
	        	}
	        }
	        if(file){
		        Bitmap bitmap = Bitmap.createBitmap(bitmaps, w, h, Bitmap.Config.ARGB_8888);  
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Compresses at quality 90, then copies the bytes to the file in 1024-byte chunks.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);  
				byte [] bitmapdata = bos.toByteArray();
				ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata) ;  
				FileOutputStream fos = null;
				try {  
					File file2 = FileUtil.getTakePicFile();
					fos = new FileOutputStream(file2);  
					byte[] buf = new byte[1024];  
					int len;  
					while ((len = fis.read(buf)) > 0) {  
						fos.write(buf, 0, len);  
					}  
					isContinue = true;
					fis.close();  
					fos.close();  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}finally{
					// Runs whether or not the write failed, and releases the bitmap's pixel
					// memory.
					bitmap.recycle();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				bos.close();
	        }else{
	        	isContinue = true;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isContinue;
	}
	
	/**
	 * 获取像素数组
	 */
    public static Pair getGLEByte(int w,int h){
    	// Returns the raw bottom-up pixels; the first element is always true here.
    	int pixels[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(pixels);
		((Buffer) intBuffer).position(0);
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
		                        GLES20.GL_UNSIGNED_BYTE, intBuffer);
		return Pair.with(true, pixels);
    }
    
    /**
     * 
     * @param w 宽
     * @param h 高
     * @param type 1人脸识别,2车牌
     */
    public static Triplet getGLEByte(int w,int h, int type){
    	// Type 1 returns only the int array. Type 2 reads the framebuffer twice and returns the
    	// same pixels both as ints and as w*h*4 RGBA bytes. Any other type returns false with two
    	// nulls.
    	if (type==1){
    		int pixels[] = new int[w * h];
    		IntBuffer intBuffer = IntBuffer.wrap(pixels);
    		((Buffer) intBuffer).position(0);
    		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
    		                        GLES20.GL_UNSIGNED_BYTE, intBuffer);
    		return Triplet.with(true,pixels,null);
		}else if (type==2){
			byte[] buffer = new byte[w*h*4];
			ByteBuffer byte_buffer = ByteBuffer.wrap(buffer);
			GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, byte_buffer);
			int pixels[] = new int[w * h];
    		IntBuffer intBuffer = IntBuffer.wrap(pixels);
    		((Buffer) intBuffer).position(0);
    		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
    		                        GLES20.GL_UNSIGNED_BYTE, intBuffer);
			return Triplet.with(true,pixels,buffer);
		}
		return Triplet.with(false, null, null);
    }
    
    
    /**
     * Takes raw bottom-up pixels as returned by getGLEByte. Type 1 sends the callback flipped
     * bytes, type 2 sends unflipped bytes, and any other type sends nothing; isSavePic writes a
     * JPEG whatever the type.
     */
    public static void startGLESFaceOrSnap(int[] glebytes,int w, int h,boolean isSavePic,int type,CameraListener cb){
    	if (type==1){
			int pixels[] = new int[w * h];  
			int offset1, offset2;  
			for (int i = 0; i < h; i++) {  
				for (int j = 0; j < w; j++) {  
					offset1 = i * w + j;  
					offset2 = (h - i - 1) * w + j;  
					int texturePixel = glebytes[offset1];  
					// There is no channel swap here, so each 0xAABBGGRR int unpacks below to R, G,
					// B, A bytes.
					pixels[offset2] = texturePixel;
				}  
			}  
	    	byte[] pxiels_face = new byte[pixels.length*4];
	    	int k=0;
	    	for (int i=0; i<pixels.length; i++){
	    		int p = pixels[i];
	    		for (int j=0; j<4; j++){
	    			int offset = j*8;
	    			pxiels_face[k] = (byte) ((p>>offset)&0xff);
	    			k=k+1;
	    		}
	    	}
	    	if (cb != null){
	    		cb.onCameraFrame(pxiels_face, w, h, glebytes);
	    	}
		}else if (type ==2){
			// These bytes stay in GL row order, low byte first for each int.
			byte[] buffer = intArrayToByteArray(glebytes);
			if (cb != null){
				cb.onCameraFrame(buffer, w, h, glebytes);
			}
		}

		// Builds its own flipped, red/blue-swapped copy, because the type-1 copy above keeps GL
		// channel order.
		if (isSavePic){
			int pixels[] = new int[w * h];  

			int offset1, offset2;  
			for (int i = 0; i < h; i++) {  
				for (int j = 0; j < w; j++) {  
					offset1 = i * w + j;  
					offset2 = (h - i - 1) * w + j;  
					int texturePixel = glebytes[offset1];  
					int blue = (texturePixel >> 16) & 0xff;  
					int red = (texturePixel << 16) & 0x00ff0000;  
					int pixel = (texturePixel & 0xff00ff00) | red | blue;  
					pixels[offset2] = pixel;
				}  
			}  

			Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);  
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);  
			byte [] bitmapdata = bos.toByteArray();
			ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata) ;  
			FileOutputStream fos = null;
			try {  
				File file2 = FileUtil.getTakePicFile();
				fos = new FileOutputStream(file2);  
				byte[] buf = new byte[1024];  
				int len;  
				while ((len = fis.read(buf)) > 0) {  
					fos.write(buf, 0, len);  
				}  
				fis.close();  
				fos.close();  
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}finally{
				bitmap.recycle();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
    }
    
    /**
     * Splits each int into four bytes, lowest first, so the result is four times a.length;
     * 0x01020304 gives 0x04, 0x03, 0x02, 0x01.
     */
    public static byte[] intArrayToByteArray(int[] a){
    	byte[] pxiels_face = new byte[a.length*4];
        int k=0;
        for (int i=0; i<a.length; i++){
               int p = a[i];
               for (int j=0; j<4; j++){
                   int offset = j*8;
                   pxiels_face[k] = (byte) ((p>>offset)&0xff);
                   k=k+1;
               }
        }

        return pxiels_face;
    }

}
