/*
 * Manages one shared AlertDialog built from a caller's view and optional title, showing and
 * dismissing it through tasks posted to MainHandler. showDialog dismisses any current dialog
 * before replacing it. The dismiss listener clears the shared field only if it still refers to the
 * dialog that closed, so a late dismissal of an old dialog does not clear a newer one.
 */
package android.jalsavel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.jalsavel.alert.MainHandler;
import android.view.View;

/**
 * 自定义对话框助手
 */
public class DialogHelper {

	private static AlertDialog dialog;

	/**
	 * Reads the static field when it runs, so it shows whichever dialog is current at that moment.
	 */
	private static Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			dialog.show();
		}
	};

	private static Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * 显示对话框
	 */
	public static void showDialog(final Context context, final View dialogView, final CharSequence title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setView(dialogView);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (dialog == d) {
					dialog = null;
				}
			}
		});

		// Showing is deferred through MainHandler instead of being done in the caller's call
		// stack.
		MainHandler.getInstance().postDelayedTask(showRunnable, 1);
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDialog(final Context context) {
		// When no dialog is current, nothing is posted.
		if (dialog != null) {
			MainHandler.getInstance().postDelayedTask(dismissRunnable, 1);
		}
	}

}
