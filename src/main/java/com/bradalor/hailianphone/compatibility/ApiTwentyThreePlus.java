/*
 * Calls TextView.setTextAppearance(int), the single-argument form added in API 23, so callers must
 * check the device's API level first.
 */
package com.bradalor.hailianphone.compatibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.M)
public class ApiTwentyThreePlus {
	/**
	 * Compatibility wrapper for {@link TextView#setTextAppearance(int)}.
	 */
	public static void setTextAppearance(TextView view, int resId) {
		view.setTextAppearance(resId);
	}

}
