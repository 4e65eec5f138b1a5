package android.comm.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 转成字符串，null 转为 "" */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
