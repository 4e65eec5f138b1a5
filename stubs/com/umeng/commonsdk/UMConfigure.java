/*
 * Stand-in for the Umeng common SDK class com.umeng.commonsdk.UMConfigure, written from this
 * project's callers. Nothing is sent anywhere: the user's privacy-policy answer is only logged.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * 统计/推送 SDK 配置的本地替代。
 */
public final class UMConfigure {

	private static final String TAG = "UMConfigure";

	private UMConfigure() {
	}

	/** 用户对隐私政策的选择（同意/拒绝），只写日志 */
	public static void submitPolicyGrantResult(Context context, boolean granted) {
		Log.i(TAG, "privacy policy " + (granted ? "granted" : "refused")
				+ (context == null ? "" : " by " + context.getPackageName()));
	}
}
