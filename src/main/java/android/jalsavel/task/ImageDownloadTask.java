/*
 * Downloads one image in the background to a local folder. It skips the download when a file of
 * the same name already exists and deletes the partial file on any error.
 */
package android.jalsavel.task;

import android.content.Context;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.StorageUtil;
import android.os.AsyncTask;

import java.io.File;

public class ImageDownloadTask extends AsyncTask<String, Void, String> {

	private Context context;
	private String url;
	private String savePath;

	public ImageDownloadTask(Context context, String url, String savePath) {
		super();
		this.context = context;
		this.url = url;
		this.savePath = savePath;
	}

	@Override
	protected String doInBackground(String... params) {
		// 处理链接
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		// savePath must end with a separator: url ".../a/b.jpg" with savePath "/sd/img/" gives
		// "/sd/img/b.jpg".
		savePath = savePath + fileName;
		File file = new File(savePath);
		try {
			if (!file.exists()) {
				HttpManager.downloadFile(url, savePath);
			}

		} catch (Throwable e) {
			CommonUtil.logError("微信图片下载出错", e);
			StorageUtil.deleteRecursively(file);
		}
		// params are ignored and the result is always an empty string.
		return "";
	}

}
