package android.jalsavel.activity.setting;

import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.StorageUtil;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 清除缓存：图片缓存（图片加载器的内存和磁盘缓存、应用缓存目录、下载和上传的临时文件），
 * 以及本机保存的聊天记录（在线、微信、SDK）。清除前都要确认，在后台执行。
 */
public class ClearCacheActivity extends BaseSettingActivity {

	private static final String TAG_IMAGE = "image";
	private static final String TAG_RECORD = "record";

	/** 图片缓存大小 */
	private TextView imageSizeView;

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();
		LinearLayout part1 = CommonUtil.createSeparatorLayout(this);
		LinearLayout imageItem = createItemLayout(this);
		imageItem.setTag(TAG_IMAGE);
		imageItem.setOnClickListener(clickListener);
		imageItem.addView(createTitleView(this, "清除图片缓存"));
		imageSizeView = createValueView(this, "计算中...");
		imageItem.addView(imageSizeView);
		part1.addView(imageItem);
		part1.addView(createDivider(this));

		LinearLayout recordItem = createItemLayout(this);
		recordItem.setTag(TAG_RECORD);
		recordItem.setOnClickListener(clickListener);
		recordItem.addView(createTitleView(this, "清除聊天记录"));
		part1.addView(recordItem);
		contentLayout.addView(part1);
		contentLayout.addView(createHintView(this, "清除聊天记录只删除本机保存的记录，服务器上的历史记录不受影响。"));
		refreshImageCacheSize();
	}

	@Override
	protected void initListeners() {
		if (clickListener != null) {
			return;
		}
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (TAG_IMAGE.equals(tag)) {
					new FrameDialog(context, "清除缓存", "确定清除图片缓存吗？") {
						@Override
						public void onOkClick() {
							super.onOkClick();
							clearImageCache();
						}
					};
				} else if (TAG_RECORD.equals(tag)) {
					new FrameDialog(context, "清除缓存", "确定清除本机保存的全部聊天记录吗？") {
						@Override
						public void onOkClick() {
							super.onOkClick();
							clearRecords();
						}
					};
				}
			}
		};
	}

	/** 在后台计算图片缓存大小 */
	private void refreshImageCacheSize() {
		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				long size = 0;
				for (File dir : imageCacheDirs()) {
					size += sizeOf(dir);
				}
				return Long.valueOf(size);
			}

			@Override
			protected void onPostExecute(Long size) {
				if (!isFinishing() && imageSizeView != null) {
					imageSizeView.setText(Formatter.formatFileSize(context, size.longValue()));
				}
			}
		}.execute();
	}

	private void clearImageCache() {
		showProgress(true, "正在清除...");
		final ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (imageLoader.isInited()) {
						imageLoader.clearDiskCache();
					}
					StorageUtil.clearCacheDir();
					StorageUtil.clearUploadDir();
					File[] files = getCacheDir().listFiles();
					if (files != null) {
						for (File file : files) {
							StorageUtil.deleteRecursively(file);
						}
					}
					return Boolean.TRUE;
				} catch (Exception e) {
					CommonUtil.logError("清除图片缓存", e);
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				showProgress(false);
				ToastHelper.showToast(context, ok.booleanValue() ? "图片缓存已清除" : "清除图片缓存失败");
				refreshImageCacheSize();
			}
		}.execute();
	}

	private void clearRecords() {
		final ChatRepository repository = getRecordDao();
		if (repository == null) {
			// 本地对话库在登录后才打开
			ToastHelper.showToast(context, "登录后才能清除聊天记录");
			return;
		}
		showProgress(true, "正在清除...");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					repository.deleteAllOnlineRecords();
					repository.deleteAllWxRecords();
					repository.deleteAllWxServiceRecords();
					repository.deleteAllSdkRecords();
					return Boolean.TRUE;
				} catch (Exception e) {
					CommonUtil.logError("清除聊天记录", e);
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				showProgress(false);
				ToastHelper.showToast(context, ok.booleanValue() ? "聊天记录已清除" : "清除聊天记录失败");
			}
		}.execute();
	}

	/** 图片缓存所在的目录 */
	private File[] imageCacheDirs() {
		File diskCache = null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited() && imageLoader.getDiskCache() != null) {
			diskCache = imageLoader.getDiskCache().getDirectory();
		}
		File appCache = getCacheDir();
		File sdCache = new File(StorageUtil.cacheDir);
		File upload = new File(StorageUtil.uploadDir);
		// 图片加载器的磁盘缓存默认就在应用缓存目录下，避免重复计算
		if (diskCache != null && !isUnder(diskCache, appCache)) {
			return new File[] { diskCache, appCache, sdCache, upload };
		}
		return new File[] { appCache, sdCache, upload };
	}

	private static boolean isUnder(File file, File dir) {
		return dir != null && file.getAbsolutePath().startsWith(dir.getAbsolutePath());
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
