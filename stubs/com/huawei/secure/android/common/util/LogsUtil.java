/*
 * Stand-in for the LogsUtil class of a vendor secure-coding SDK
 * (com.huawei.secure.android.common.util), written from this project's caller
 * (zap/recycleView/OLMessageRecycleView): error logging through android.util.Log.
 */
package com.huawei.secure.android.common.util;

import android.util.Log;

/**
 * 日志工具，写到 android.util.Log。
 */
public final class LogsUtil {

	private LogsUtil() {
	}

	/** 记一条错误日志，连同异常堆栈 */
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
