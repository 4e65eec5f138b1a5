/*
 * Static helpers that build and show confirmation and message dialogs. FrameDialog shows itself in
 * its constructor, so each helper just constructs a dialog and returns nothing. The confirm
 * helpers subclass the dialog anonymously; their onOkClick calls super first to close it, then
 * sends a code to MainHandler, calls a DialogController method with the captured dialog id, or
 * also finishes the activity. showTipDialog is the one helper that moves itself onto the UI
 * thread.
 */
package android.jalsavel.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.DialogController;
import android.os.Build;

public class DialogUtil {

	/**
	 * The four-argument FrameDialog constructor uses the info icon and sets cancelable to
	 * confirmMode, so this dialog has only an OK button and can't be closed with back.
	 */
	public static void showInfoDialog(Context activity, CharSequence title, CharSequence message) {
		new FrameDialog(activity, title, message, false);
	}

	/**
	 * Alert icon and an OK button only, but the last argument makes it cancelable, unlike
	 * showInfoDialog.
	 */
	public static void showAlertDialog(Context activity, CharSequence title, CharSequence message) {
		new FrameDialog(activity, title, message, false, R.drawable.icon_dia_alert, true);
	}

	public static void showErrorDialog(Context activity, CharSequence title, CharSequence message) {
		new FrameDialog(activity, title, message, false, R.drawable.icon_dia_err, true);
	}

	/**
	 * 在界面线程上显示错误提示框（可在后台线程调用）
	 */
	public static void showTipDialog(final Activity activity, final CharSequence title, final CharSequence message) {
		// Posting to the UI thread lets background threads call this; the isFinishing check skips
		// the dialog when the activity is already closing.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					showErrorDialog(activity, title, message);
				}
			}
		});
	}

	/**
	 * MessageDialog variants of the three helpers above; the alert and error versions pass false
	 * as the last argument where the FrameDialog versions pass true.
	 */
	public static void showPlainInfoDialog(Context activity, CharSequence title, CharSequence message) {
		new MessageDialog(activity, title, message, false);
	}

	public static void showPlainAlertDialog(Context activity, CharSequence title, CharSequence message) {
		new MessageDialog(activity, title, message, false, R.drawable.icon_dia_alert, false);
	}

	public static void showPlainErrorDialog(Context activity, CharSequence title, CharSequence message) {
		new MessageDialog(activity, title, message, false, R.drawable.icon_dia_err, false);
	}

	/**
	 * The three-argument FrameDialog is in confirm mode with OK and Cancel and can be cancelled;
	 * OK sends code 100, the same code as the confirmExit helpers and ExitDialog's cancel view.
	 */
	public static void confirmAccountLogout(Context activity) {
		new FrameDialog(activity, "注销帐号", "是否确定注销该账号！") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				MainHandler.getInstance().sendWhat(100);
			}
		};
	}

	public static void confirmExit(Context activity, String title) {
		new MessageDialog(activity, "退出系统", title) {
			@Override
			public void onOkClick() {
				super.onOkClick();
				MainHandler.getInstance().sendWhat(100);
			}
		};
	}

	public static void confirmExitWithAlert(Context activity, String title) {
		new MessageDialog(activity, "退出系统", title, false, R.drawable.icon_dia_alert, false) {
			@Override
			public void onOkClick() {
				super.onOkClick();
				MainHandler.getInstance().sendWhat(100);
			}
		};
	}

	/**
	 * Sends code 101, the same code ExitDialog's exit view sends.
	 */
	public static void confirmAppExit(Context activity) {
		new FrameDialog(activity, "退出系统", "是否确定退出系统？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				MainHandler.getInstance().sendWhat(101);
			}
		};
	}

	/**
	 * dialogId is captured when the dialog is built and used only if the user presses OK.
	 */
	public static void confirmRejectChat(Context activity, final Long dialogId) {
		new FrameDialog(activity, "拒绝对话", "是否确定拒绝该对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().rejectDialog(dialogId);
			}
		};
	}

	/**
	 * The activity is finished only after rejectDialog returns; Cancel leaves it open.
	 */
	public static void confirmRejectChatAndFinish(final BaseActivity activity, final Long dialogId) {
		new FrameDialog(activity, "拒绝对话", "是否确定拒绝该对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().rejectDialog(dialogId);
				activity.finish();
			}
		};
	}

	public static void confirmRejectTransferOnly(Context activity, final Long dialogId) {
		new FrameDialog(activity, "拒绝转接", "是否确定拒绝该对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().rejectTransfer(dialogId);
			}
		};
	}

	/**
	 * transfer is passed unchanged to rejectWxTransfer together with the dialog id.
	 */
	public static void confirmRejectTransferWithAgent(Context activity, final Long dialogId, final String transfer) {
		new FrameDialog(activity, "拒绝转接", "是否确定拒绝该对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().rejectWxTransfer(dialogId, transfer);
			}
		};
	}

	public static void confirmRejectTransferWithTarget(Context activity, final Long dialogId, final String transferTarget) {
		new FrameDialog(activity, "拒绝转接", "是否确定拒绝该对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().rejectSdkTransfer(dialogId, transferTarget);
			}
		};
	}

	public static void confirmRejectTransferAndFinish(final BaseActivity activity, final Long dialogId) {
		new FrameDialog(activity, "拒绝转接", "是否确定拒绝该对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().rejectTransfer(dialogId);
				activity.finish();
			}
		};
	}

	public static void confirmEndChat(Context activity, final Long dialogId) {
		new FrameDialog(activity, "结束对话", "是否结束与此访客的对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().endDialog(dialogId);
			}
		};
	}

	/**
	 * Calls endWxDialog with the notes.
	 */
	public static void confirmEndChatWithNote(Context activity, final Long dialogId, final String notes) {
		new FrameDialog(activity, "结束对话", "是否结束与此访客的对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().endWxDialog(dialogId, notes);
			}
		};
	}

	/**
	 * Calls endSdkDialog with the notes.
	 */
	public static void confirmEndChatWithData(Context activity, final Long dialogId, final String notes) {
		new FrameDialog(activity, "结束对话", "是否结束与此访客的对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().endSdkDialog(dialogId, notes);
			}
		};
	}

	/**
	 * Makes the same endSdkDialog call as confirmEndChatWithData, then finishes the activity.
	 */
	public static void confirmEndChatWithNoteAndFinish(final BaseActivity activity, final Long dialogId, final String notes) {
		new FrameDialog(activity, "结束对话", "是否结束与此访客的对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().endSdkDialog(dialogId, notes);
				activity.finish();
			}
		};
	}

	public static void confirmEndChatAndFinish(final BaseActivity activity, final Long dialogId) {
		new FrameDialog(activity, "结束对话", "是否结束与此访客的对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().endDialog(dialogId);
				activity.finish();
			}
		};
	}

	/**
	 * Makes the same endWxDialog call as confirmEndChatWithNote, then finishes the activity.
	 */
	public static void confirmEndChatWithDataAndFinish(final BaseActivity activity, final Long dialogId, final String notes) {
		new FrameDialog(activity, "结束对话", "是否结束与此访客的对话？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				DialogController.getInstance().endWxDialog(dialogId, notes);
				activity.finish();
			}
		};
	}

	/**
	 * The message comes from the network_disconnect string resource, so the Context must be able
	 * to resolve resources.
	 */
	public static void showNetworkSettingsDialog(final Context activity) {
		new FrameDialog(activity, "网络状态", activity.getString(R.string.network_disconnect)) {

			@Override
			public void onOkClick() {
				super.onOkClick();
				Intent intent = null;
				// API 11 and later open the system wireless settings action; older builds target
				// the settings app's WirelessSettings component directly with a VIEW action.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				if (intent != null)
					activity.startActivity(intent);
			}

		};
	}

}
