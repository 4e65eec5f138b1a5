package android.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统级存储：与登录的客服无关的值（最后使用的服务器地址 lastCore/lastBs、设备令牌、
 * 是否已安装、隐私协议、统计计数等）。与 {@link SharedPrefsUtil} 分开存放在另一个文件里。
 */
public class SharedPrefsSysUtil {

	/** 系统存储文件名 */
	public static final String PREFS_NAME = "system_settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean contains(Context context, String key) {
		return prefs(context).contains(key);
	}

	public static String getValue(Context context, String key, String defValue) {
		try {
			return prefs(context).getString(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public static int getValue(Context context, String key, int defValue) {
		try {
			return prefs(context).getInt(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public static boolean getValue(Context context, String key, boolean defValue) {
		try {
			return prefs(context).getBoolean(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	/** 保存字符串，null 等同于删除该键 */
	public static void putValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
