/*
 * Downloads a URL into the external storage download folder on a background thread, updating one
 * notification with progress along the way. The constructor picks the target file and posts a 0%
 * notification; run calls download, which follows 301/302 redirects recursively and may rename the
 * target from a Content-Disposition header. The outcome goes to a Handler as a message, and the
 * handler posts a finished or failed notification and, on success, opens the file with the
 * package-archive viewer. apkFile, fileName and pendingIntent are shared between these steps and
 * the handler reads whatever values download left in them.
 */
package android.jalsavel.zap.customui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.MainActivity2014;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private Context context;
    private Integer notificationId;
    private String fileName;
    private String url;
    private final static int MSG_SUCCESS = 0;
    private final static int MSG_FAIL = 1;
    /**
     * Stays null when external storage is not mounted at construction time.
     */
    private File apkFile = null;
    private NotificationManager notificationManager = null;
    private PendingIntent pendingIntent = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
		case MSG_SUCCESS: {
		    Uri uri = Uri.fromFile(apkFile);
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(uri, "application/vnd.android.package-archive");
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setAction(Intent.ACTION_VIEW);
		    // Replaces the pending intent from startNotification, so tapping the finished
		    // notification opens the installer instead of the main activity.
		    pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		    Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(DownloadThread.this.fileName).setContentText("下载完成,点击安装！").build();
		    notification.defaults = Notification.DEFAULT_SOUND;
		    notification.contentIntent = pendingIntent;
		    notificationManager.notify(DownloadThread.this.notificationId, notification);
		    // Also launches the installer view immediately, not only when the notification is
		    // tapped; FLAG_ACTIVITY_NEW_TASK allows this from a non-activity context.
		    context.startActivity(intent);
		}

		    break;
		case MSG_FAIL: {
		    Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_warning).setContentTitle(DownloadThread.this.fileName).setContentText("下载失败,点击重新下载！").build();
		    // Reuses the pending intent set in startNotification, since the success branch never
		    // ran, so tapping opens the main activity.
		    notification.contentIntent = pendingIntent;
		    notificationManager.notify(DownloadThread.this.notificationId, notification);
		}
		    break;

	    }
	}

    };

    public DownloadThread(Context context, Integer notificationId, String fileName, String url) {
	super();
	this.context = context;
	this.notificationId = notificationId;
	this.fileName = fileName;
	this.url = url;
	startNotification();
    }
    private void startNotification() {
	if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
	    // The file is prepared under the caller-supplied name; download may replace it later if
	    // the server sends its own file name.
	    apkFile = StorageUtil.ensureFile(Environment.getExternalStorageDirectory() + "/download/" + DownloadThread.this.fileName);
	}
	notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	Notification notification = new Notification.Builder(context).setContentTitle(DownloadThread.this.fileName).setContentText("正在下载，已完成" + 0 + "%").build();
	Intent intent = new Intent(context, MainActivity2014.class);
	pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

	notification.icon = android.R.drawable.stat_sys_download;
	notification.tickerText = "正在下载";
	notification.contentIntent = pendingIntent;
	// All notifications from this thread share notificationId, so each update replaces the
	// previous one.
	notificationManager.notify(DownloadThread.this.notificationId, notification);
    }

    @Override
    public void run() {
	// The message is prepared as a success and sent only when bytes were written; a zero-byte
	// download sends nothing, leaving the progress notification in place.
	Message msg = mHandler.obtainMessage();
	msg.what = MSG_SUCCESS;
	try {
	    int icon = context.getApplicationInfo().icon;
	    long downloadFileSize = download(url, apkFile);
	    if (downloadFileSize > 0)
		mHandler.sendMessage(msg);
	} catch (Exception e) {
	    CommonUtil.logError("下载文件出错！", e);
	    // Any exception from download, including the 404 case, turns the same unsent message into
	    // a failure notification.
	    msg.what = MSG_FAIL;
	    mHandler.sendMessage(msg);
	}
    }

    /**
     * Returns the number of bytes written to file, or the size from a redirected request;
     * exceptions propagate to run.
     */
    public long download(String urlStr, File file) throws Exception {
	long fileSize = 0;
	InputStream inputStream = null;
	FileOutputStream fileOutputStream = null;
	HttpURLConnection httpConnection = null;
	URL url = new URL(urlStr);
	try {
	    httpConnection = (HttpURLConnection) url.openConnection();
	    httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
	    httpConnection.setConnectTimeout(10000);
	    httpConnection.setReadTimeout(20000);
	    // getContentLength returns -1 when the size is unknown, and progress updates are then
	    // skipped.
	    int total = httpConnection.getContentLength();
	    int responseCode = httpConnection.getResponseCode();
	    // A redirect with a Location header is followed by recursion using the same target file;
	    // without one, the redirect response body itself is written out.
	    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
		String location = httpConnection.getHeaderField("Location");
		if (CommonUtil.isNotEmpty(location))
		    return fileSize = download(location, file);
	    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
		// Other error codes are not checked here, but getInputStream throws for status codes of
		// 400 and above, which also ends in a failure message.
		throw new Exception("fail!");
	    } else if (responseCode == HttpURLConnection.HTTP_OK) {
		String dispositionMsg = httpConnection.getHeaderField("Content-Disposition");
		if (CommonUtil.isNotEmpty(dispositionMsg)) {
		    int idx = dispositionMsg.indexOf("filename=");
		    // idx > 0 means "filename=" must come after some prefix such as "attachment; ".
		    if (idx > 0) {
			// only the last path segment, so the header cannot point outside the download folder
			String filename = new File(dispositionMsg.substring(idx + "filename=".length()).split(";")[0].trim().replace("\"", "")).getName();
			if (CommonUtil.isNotEmpty(filename)) {
			    // Updating the fields makes later progress titles and the handler's install URI
			    // use the server-supplied name.
			    this.fileName = filename;
			    this.apkFile = StorageUtil.ensureFile(Environment.getExternalStorageDirectory() + "/download/" + filename);
			    file = this.apkFile;
			}
		    }
		}
	    }

	    inputStream = httpConnection.getInputStream();
	    // Opened with append false, so an existing file of the same name is overwritten.
	    fileOutputStream = new FileOutputStream(file, false);

	    byte[] buffer = new byte[4096];
	    int readsize = 0;
	    int temp = 0;
	    while ((readsize = inputStream.read(buffer)) > 0) {
		fileOutputStream.write(buffer, 0, readsize);
		fileSize += readsize;
		// The first chunk always reports; after that temp moves up by only 3 per report, so it
		// catches up gradually: at 10% it reports with temp 0, 3 and 6, then stops until the
		// percentage exceeds temp + 3.
		if (total > 0 && (temp == 0 || (int) (fileSize * 100 / total) - 3 > temp)) {
		    temp += 3;
		    Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(DownloadThread.this.fileName).setContentText("正在下载，已完成" + (int) (fileSize * 100 / total) + "%").build();
		    notification.contentIntent = pendingIntent;
		    notificationManager.notify(DownloadThread.this.notificationId, notification);
		}
	    }
	} finally {
	    // Runs on every path, including the early redirect return and thrown exceptions, so the
	    // connection and both streams are released.
	    if (httpConnection != null)
		httpConnection.disconnect();
	    if (inputStream != null)
		inputStream.close();
	    if (fileOutputStream != null)
		fileOutputStream.close();
	}
	return fileSize;
    }

}
