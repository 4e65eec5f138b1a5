package android.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置存储（提醒、免打扰、字号、常用语同步时间等）。
 * 所有值都存在同一个 SharedPreferences 文件里，读取时类型不符按默认值处理。
 */
public class SharedPrefsUtil {

	/** 设置文件名 */
	public static final String PREFS_NAME = "user_settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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

	public static void removeKey(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/**
	 * 删除所有以 keyPrefix 开头的键，例如 "cw_updateTime" 删除各语言、各归属的常用语同步时间。
	 */
	public static void removeKeyLike(Context context, String keyPrefix) {
		SharedPreferences sp = prefs(context);
		List<String> keys = new ArrayList<String>();
		for (String key : sp.getAll().keySet()) {
			if (key != null && key.startsWith(keyPrefix)) {
				keys.add(key);
			}
		}
		if (keys.isEmpty()) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
