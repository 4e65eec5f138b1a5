/*
 * Wraps a ProgressDialog that is shown through a task posted to MainHandler and dismissed
 * directly. The volatile showRequested flag is set and read on possibly different threads. If
 * dismissProgress is called before the posted show task runs, the flag stops that task from
 * showing the dialog, so a quick show followed by a dismiss does not leave a dialog on screen.
 */
package android.jalsavel.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.jalsavel.alert.MainHandler;

/**
 * 进度条对话框（包装器）
 */
public class ProgressDialogWrapper {

	private ProgressDialog progressDialog;

	private volatile boolean showRequested;

	/**
	 * 创建进度条对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public ProgressDialogWrapper(Context context, CharSequence title, CharSequence message, boolean showCancelButton) {
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setTitle(title);
		this.progressDialog.setMessage(message);
		// Touching outside the dialog does not close it; only the optional button or
		// dismissProgress does.
		this.progressDialog.setCanceledOnTouchOutside(false);
		if(showCancelButton){
			// The button goes through dismissProgress so the pending-show flag is cleared as well.
			progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissProgress();
				}
			});
		}
	}

	/**
	 * 显示进度栏
	 */
	public void showProgress() {
		showRequested = true;
		MainHandler.getInstance().postDelayedTask(new Runnable() {
			@Override
			public void run() {
				// Skips showing if a dismiss happened after showProgress but before this task ran.
				if (showRequested) {
					progressDialog.show();
				}
			}
		}, 1);
	}

	/**
	 * 关闭进度栏
	 */
	public void dismissProgress() {
		showRequested = false;
		// Runs on the caller's thread rather than being posted.
		progressDialog.dismiss();
	}

	/**
	 * 设置进度栏文字
	 */
	public void setMessage(CharSequence message) {
		progressDialog.setMessage(message);
	}

}
