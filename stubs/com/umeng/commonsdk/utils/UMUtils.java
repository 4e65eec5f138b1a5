/*
 * Stand-in for the Umeng common SDK class com.umeng.commonsdk.utils.UMUtils, written from this
 * project's callers: tells whether the code runs in the app's main process.
 */
package com.umeng.commonsdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 进程工具。
 */
public final class UMUtils {

	private UMUtils() {
	}

	/**
	 * 当前进程是否为应用主进程：主进程的进程名等于包名（未另设 android:process）。
	 * 取不到进程名时按主进程处理。
	 */
	public static boolean isMainProgress(Context context) {
		if (context == null) {
			return false;
		}
		String processName = currentProcessName(context);
		if (processName == null) {
			return true;
		}
		String mainName = context.getApplicationInfo() != null && context.getApplicationInfo().processName != null
				? context.getApplicationInfo().processName
				: context.getPackageName();
		return processName.equals(mainName);
	}

	private static String currentProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			String name = Application.getProcessName();
			if (name != null && name.length() > 0) {
				return name;
			}
		}
		String name = readCmdline();
		if (name != null) {
			return name;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				int pid = Process.myPid();
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == pid) {
						return info.processName;
					}
				}
			}
		}
		return null;
	}

	/** /proc/self/cmdline 的第一段（以 0 结尾）即进程名 */
	private static String readCmdline() {
		FileInputStream in = null;
		try {
			in = new FileInputStream("/proc/self/cmdline");
			byte[] buf = new byte[256];
			int len = in.read(buf);
			if (len <= 0) {
				return null;
			}
			int end = 0;
			while (end < len && buf[end] != 0) {
				end++;
			}
			String name = new String(buf, 0, end, "UTF-8").trim();
			return name.length() > 0 ? name : null;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
