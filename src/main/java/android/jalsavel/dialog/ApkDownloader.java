/*
 * Downloads a file from a URL into a fixed download folder on a background thread, shows a
 * horizontal progress dialog while it runs, and then hands the file to the system package
 * installer. download shows the dialog and starts a worker thread that calls downloadTo.
 * downloadTo streams the bytes and keeps the running counts in shared fields. sendMessage posts
 * status codes to the handler, which reads those fields when each message is handled and updates,
 * dismisses or replaces the dialog. download must run before any message arrives, and downloadTo
 * must set fileName before MSG_FINISH is handled.
 */
package android.jalsavel.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.StorageUtil;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/** * 软件更新的工具类 */
public class ApkDownloader {

	private Context context;
	/**
	 * Written by the download thread and read by the handler, so the dialog shows the value at
	 * handling time, not at sending time.
	 */
	private int totalBytes;
	private int downloadedBytes;
	private ProgressDialog progressDialog;
	private String fileName;

	public ApkDownloader(Context context) {
		this.context = context;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * its messages run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case MSG_SET_MAX:
						// The maximum becomes the server-reported content length, and progress
						// restarts from the current count.
						progressDialog.setMax(totalBytes);
						progressDialog.setProgress(downloadedBytes);
						break;
					case MSG_PROGRESS:
						progressDialog.setProgress(downloadedBytes);
						break;
					case MSG_FINISH:
						progressDialog.dismiss();
						// Rebuilds the target path from the name derived in downloadTo, so the
						// install step uses the same file name that was written.
						File apkfile = new File("/sdcard/download/" + fileName);
						installApk(apkfile);
						break;
					case MSG_ERROR:
						progressDialog.dismiss();
						ToastHelper.showLongToast(context,"下载安装文件错误!");
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private static final int MSG_SET_MAX = 0;
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISH = 2;
	/**
	 * Error uses -1, apart from the 0..2 progress codes.
	 */
	private static final int MSG_ERROR = -1;

	public void download(final String url) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMessage("文件下载中...");
		progressDialog.show();

		// Network and file I/O run on this thread so the dialog can keep updating on the handler's
		// thread.
		Thread thread = new Thread("hi-download") {
			@Override
			public void run() {
				try {
					StorageUtil.ensureDir("/sdcard/download/");
					downloadTo(url, "/sdcard/download/");
				} catch (Exception e) {
					// Any exception, including the RuntimeExceptions thrown in downloadTo, is
					// logged and turned into an error message that closes the dialog and shows a
					// toast.
					CommonUtil.logError("下载安装文件出错", e);
					sendMessage(MSG_ERROR);
				}
			}
		};
		thread.start();
	}

	public void downloadTo(String url, String directory) throws IOException {
		this.fileName = url.substring(url.lastIndexOf("/") + 1);
		CommonUtil.logInfo("other", "下载安装包路径:"+url);
		URL fileUrl = new URL(url);
		URLConnection connection = fileUrl.openConnection();
		connection.connect();
		InputStream is = connection.getInputStream();
		FileOutputStream fos = null;
		try {
		// URLConnection reports -1 when the length is unknown, so downloads without a known size
		// are rejected.
		totalBytes = connection.getContentLength();
		if (totalBytes <= 0) {
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		// The directory is joined by plain concatenation, so it must end with a separator.
		fos = new FileOutputStream(directory + fileName);
		byte[] buf = new byte[1024];
		// Reset before MSG_SET_MAX so a reused instance does not start from the previous count.
		downloadedBytes = 0;
		sendMessage(MSG_SET_MAX);
		long curTime = new Date().getTime(); // 当前系统时间
		do {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downloadedBytes += numread;

			// 距上次更新已超过500毫秒时更新进度
			if (new Date().getTime() - curTime >= 500) {
				// Throttled to at most one update every 500 ms, no matter how many 1024-byte reads
				// happen in between.
				sendMessage(MSG_PROGRESS);
				curTime = new Date().getTime();
			}
		} while (true);
		// The last throttled update can lag behind, so one final update shows the full count.
		sendMessage(MSG_PROGRESS);
		try {
			// The short pause keeps the full bar on screen before finishing. An interrupt only
			// cuts the pause short.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		sendMessage(MSG_FINISH);
		} finally {
		// Close errors are logged and not rethrown, so a finished download still counts as a
		// success.
		try {
			if (fos != null) {
				fos.close();
			}
			is.close();
		} catch (Exception e) {
			CommonUtil.logError("下载安装文件后关闭流出错", e);
		}
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent();
		// A context that is not an Activity cannot start an activity without the new-task flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		// The package-archive MIME type is what routes the file URI to the installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

}
