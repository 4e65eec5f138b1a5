/*
 * Holds the push-related permission name strings in one nested constant class, so callers refer to
 * them by constant rather than by literal.
 */
package android.jalsavel;

/**
 * 推送相关的权限名称
 */

public final class PushConfig {

	public final static class Permissions {
		public static final String C2D_MESSAGE = "android.jalsavel.permission.C2D_MESSAGE";  //Google GCM permission
		public static final String PUSH_MESSAGE = "android.jalsavel.push.permission.MESSAGE";
		public static final String MIPUSH_RECEIVE = "android.jalsavel.permission.MIPUSH_RECEIVE";
		public static final String PROCESS_PUSH_MSG = "android.jalsavel.permission.PROCESS_PUSH_MSG";
	}

}
