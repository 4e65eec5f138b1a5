/*
 * Shows short or long toasts, either at the default position or centered, through tasks posted to
 * MainHandler, and reuses one shared Toast. A gravity set on the shared toast stays with it. For
 * that reason the non-centered methods throw away the shared toast when it is centered, while the
 * centered methods reuse any toast and then set its gravity to center. The error helpers turn an
 * error code into a message through ServerConfig before showing it.
 */
package android.jalsavel.dialog;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.util.ErrorReporter;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示帮助类
 */
public class ToastHelper {
	/**
	 * Created on first use and reused, so a new message replaces the text of the current toast
	 * instead of queuing another toast.
	 */
	private static Toast toast;

	/**
	 * 显示错误异常（自动提取错误码）
	 * 
	 * @param context
	 * @param throwable
	 */
	public static void showException(final Context context, final Throwable throwable) {
		// Extracts a code from the throwable and shows it in the same way as a code passed
		// directly.
		String errorCode = ErrorReporter.errorCodeOf(throwable);
		showErrorCode(context, errorCode);
	}

	/**
	 * 显示错误码
	 * 
	 * @param context
	 * @param errorCode
	 */
	public static void showErrorCode(final Context context, final String errorCode) {
		// The code "0" shows nothing. Any other code shows the text that ServerConfig maps to it,
		// followed by the code in brackets, such as "[E1]" for code "E1".
		if (!"0".equals(errorCode)) {
			String message = "错误提示:" + ServerConfig.getInstance().getProperty(errorCode) + "[" + errorCode + "]";
			showToast(context, message);
		}
	}

	/**
	 * 显示网络无连接（带系统提示信息）
	 * 
	 * @param context
	 */
	public static void showNetworkDisconnected(final Context context) {
		showToast(context, context.getString(R.string.network_disconnect));
	}

	/**
	 * 简单显示提示消息
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(final Context context, final CharSequence message) {
		MainHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// A centered toast would otherwise keep its centered gravity, so it is cancelled
				// and a new toast is made at the default position.
				if (toast != null && toast.getGravity() == Gravity.CENTER) {
					toast.cancel();
					toast = null;
				}
				if (toast == null) {
					toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				} else {
					// Reusing the toast resets its duration, because a previous long toast would
					// otherwise stay long.
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setText(message);
				}
				toast.show();
			}
		});
	}

	/**
	 * 简单显示提示消息(显示在屏幕中间字符未经格式化)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToastCentered(final Context context, final CharSequence message) {
		MainHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				} else {
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setText(message);
				}
				// Gravity is set after the create-or-reuse step, so a reused default-position
				// toast also moves to the center.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 简单显示提示消息-较长的时间显示提示
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLongToast(final Context context, final CharSequence message) {
		MainHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Same reset as in showToast, so a long toast after a centered one appears at the
				// default position.
				if (toast != null && toast.getGravity() == Gravity.CENTER) {
					toast.cancel();
					toast = null;
				}
				if (toast == null) {
					toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				} else {
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setText(message);
				}
				toast.show();
			}
		});
	}

	/**
	 * 简单显示提示消息（显示在屏幕中间字符未经格式化）-较长的时间显示提示
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLongToastCentered(final Context context, final CharSequence message) {
		MainHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				} else {
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setText(message);
				}
				// Gravity is set after the create-or-reuse step, so a reused default-position
				// toast also moves to the center.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 取消toast显示
	 */
	public static void cancelToast() {
		// Runs on the caller's thread and keeps the field, so the next call reuses this toast
		// object.
		if (toast != null) {
			toast.cancel();
		}
	}

}
