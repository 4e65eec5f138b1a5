/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent, written from this
 * project's callers. Nothing is sent anywhere: page and activity durations are only written to
 * android.util.Log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面/界面停留统计的本地替代：记下开始时刻，结束时把停留时长写入日志，不联网、不存储。
 */
public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final Map<String, Long> PAGE_STARTS = new HashMap<String, Long>();
	private static final Map<String, Long> SESSION_STARTS = new HashMap<String, Long>();

	private MobclickAgent() {
	}

	/** 页面开始显示 */
	public static synchronized void onPageStart(String pageName) {
		PAGE_STARTS.put(pageName, SystemClock.elapsedRealtime());
	}

	/** 页面结束显示，日志记下停留毫秒数 */
	public static synchronized void onPageEnd(String pageName) {
		Long start = PAGE_STARTS.remove(pageName);
		if (start != null) {
			Log.d(TAG, "page " + pageName + " " + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	/** 界面回到前台 */
	public static synchronized void onResume(Context context) {
		SESSION_STARTS.put(nameOf(context), SystemClock.elapsedRealtime());
	}

	/** 界面离开前台，日志记下前台毫秒数 */
	public static synchronized void onPause(Context context) {
		String name = nameOf(context);
		Long start = SESSION_STARTS.remove(name);
		if (start != null) {
			Log.d(TAG, "session " + name + " " + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	private static String nameOf(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}
}
