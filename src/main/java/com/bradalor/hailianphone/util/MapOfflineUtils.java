/*
 * Copies bundled map data from the app assets into app-specific external storage, skipping any
 * file that already exists. copyVmp puts a fixed list of files flat into the vmp folder, writing
 * each under a .tmp name and renaming it when done. copyOffline places four files per region into
 * a sub folder named after that region. Both hand the byte copy to copyAsset and catch every
 * exception, so a failure silently ends the remaining copies apart from a printed stack trace.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapOfflineUtils {

	private static final String TAG = "MapOfflineUtils";

	/**
	 * Only the vmp set is copied; copyOffline must be called on its own.
	 */
	public static void copy(Context mContext) {
		copyVmp(mContext);
	}

	public static void copyVmp(Context mContext) {
		try {
			Logger.d(TAG, "copyVmp START");
			String[] fileName = { "quanguogailue.dat", "sanya_121.dat",
					"haikou_125.dat", "danzhou_1215.dat", "wuzhishan_1644.dat",
					"wenchang_2758.dat", "qionghai_2358.dat", "wanning_1216.dat",
					"dongfang_2634.dat", "dingan_1214.dat", "tunchang_1641.dat",
					"chengmai_2757.dat", "lingao_2033.dat", "baishalizuzizhi_2359.dat",
					"changjianglizuzizhi_1642.dat", "ledonglizuzizhi_2032.dat",
					"lingshuilizuzizhi_1643.dat", "baotinglizumiaozuzizhi_1217.dat",
					"qiongzhonglizumiaozuzizhi_2031.dat", "sansha_4000.dat",
					"DVUserdat.cfg" };
			// 保存路径
			String path = mContext.getExternalFilesDir("/vmp").getPath();
			Logger.d(TAG, "copy vmp path:"+path);
			String[] filepath = new String[fileName.length];
			for (int i = 0; i < filepath.length; i++) {
				filepath[i] = path + "/" + fileName[i];
			}
			// 如果路径不存在
			File file = new File(path);
			// mkdir creates only the last level, and only when the folder is missing;
			// getExternalFilesDir normally creates it already.
			if (!file.exists()) {
				file.mkdir();
			}
			// 将文件保存到sdcard
			for (int i = 0; i < fileName.length; i++) {
				// Only existence is checked; each file is first written under a temporary name and
				// renamed once complete. Any exception ends the whole loop.
				if (!new File(filepath[i]).exists()) {
					Logger.d(TAG, "copy vmp filepath:"+filepath[i]);
					// A .tmp file left from an interrupted run is simply overwritten, because only
					// the final name is checked and FileOutputStream truncates.
					File tmp = new File(filepath[i] + ".tmp");
					tmp.createNewFile();
					copyAsset(mContext, fileName[i], tmp);
					tmp.renameTo(new File(filepath[i]));
				}
			}
			Logger.d(TAG, "copyVmp END");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void copyOffline(Context mContext) {
		try {
			Logger.d(TAG, "copyOffline START");
			String[] fileNameFolder = { "125", "121", "4000", "1215",
					"1644", "2758", "2358", "1216", "2634", "1214", "1641",
					"2757", "2033", "2359", "1642", "2032", "1643", "1217",
					"2031", "236" };
			String[] fileName = { "125.n_svc", "125.p_svc", "125.s_svc",
					"125.t_svc", "121.n_svc", "121.p_svc", "121.s_svc",
					"121.t_svc", "4000.n_svc", "4000.p_svc", "4000.s_svc",
					"4000.t_svc", "1215.n_svc", "1215.p_svc", "1215.s_svc",
					"1215.t_svc", "1644.n_svc", "1644.p_svc", "1644.s_svc",
					"1644.t_svc", "2758.n_svc", "2758.p_svc", "2758.s_svc",
					"2758.t_svc", "2358.n_svc", "2358.p_svc", "2358.s_svc",
					"2358.t_svc", "1216.n_svc", "1216.p_svc", "1216.s_svc",
					"1216.t_svc", "2634.n_svc", "2634.p_svc", "2634.s_svc",
					"2634.t_svc", "1214.n_svc", "1214.p_svc", "1214.s_svc",
					"1214.t_svc", "1641.n_svc", "1641.p_svc", "1641.s_svc",
					"1641.t_svc", "2757.n_svc", "2757.p_svc", "2757.s_svc",
					"2757.t_svc", "2033.n_svc", "2033.p_svc", "2033.s_svc",
					"2033.t_svc", "2359.n_svc", "2359.p_svc", "2359.s_svc",
					"2359.t_svc", "1642.n_svc", "1642.p_svc", "1642.s_svc",
					"1642.t_svc", "2032.n_svc", "2032.p_svc", "2032.s_svc",
					"2032.t_svc", "1643.n_svc", "1643.p_svc", "1643.s_svc",
					"1643.t_svc", "1217.n_svc", "1217.p_svc", "1217.s_svc",
					"1217.t_svc", "2031.n_svc", "2031.p_svc", "2031.s_svc",
					"2031.t_svc", "236.n_svc", "236.p_svc", "236.s_svc",
					"236.t_svc" };
			// 保存路径
			String path = mContext.getExternalFilesDir("/offline").getPath();
			String[] filepathFolder = new String[fileNameFolder.length];
			for (int i = 0; i < filepathFolder.length; i++) {
				filepathFolder[i] = path + "/" + fileNameFolder[i];
			}
			// 地图路径
			String[] filepath = new String[fileName.length];
			for (int i = 0; i < filepath.length; i++) {
				// Files map to folders four at a time in matching order: index i goes to folder
				// i/4, so entries 0–3 (125.*) land in 125 and entries 4–7 in 121. Adding a region
				// therefore needs one folder name and exactly four file names in matching
				// position.
				filepath[i] = filepathFolder[i/4] + "/" + fileName[i];
			}
			// 如果路径不存在
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			// 将文件保存到sdcard
			for (int i = 0; i < fileName.length; i++) {
				if (!new File(filepath[i]).exists()) {
					Logger.d(TAG, "copy offline filepath:"+filepath[i]);
					// each map file lives in its own sub folder
					new File(filepath[i]).getParentFile().mkdirs();
					new File(filepath[i]).createNewFile();
					// Writes straight to the final name, without the temporary file that copyVmp
					// uses.
					copyAsset(mContext, fileName[i], new File(filepath[i]));
				}
			}
			Logger.d(TAG, "copyOffline END");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes one asset to target; both streams are closed even when the copy fails. */
	private static void copyAsset(Context mContext, String assetName, File target) throws IOException {
		InputStream is = mContext.getAssets().open(assetName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(target);
			// Copies in 8192-byte chunks until read reports the end of the stream.
			// FileOutputStream truncates the target first, so any existing content is replaced.
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				is.close();
			}
		}
	}
}
