package android.jalsavel.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 防抖：同一个 key 的操作在一段时间内只放行一次。
 */
public class AntiShakeUtil {

	/** key → 上次放行的时间（开机以来的毫秒数） */
	private static final Map<String, Long> lastPassed = new HashMap<String, Long>();

	private AntiShakeUtil() {
	}

	/**
	 * 这次操作是否离上次放行不到 intervalMs 毫秒：是则返回 true（应当跳过），
	 * 否则记下这次的时间并返回 false。被跳过的调用不更新时间，所以连续调用时每隔
	 * intervalMs 总会放行一次。
	 */
	public static boolean check(String key, long intervalMs) {
		long now = SystemClock.elapsedRealtime();
		synchronized (lastPassed) {
			Long last = lastPassed.get(key);
			if (last != null && now - last.longValue() < intervalMs) {
				return true;
			}
			lastPassed.put(key, Long.valueOf(now));
			return false;
		}
	}
}
