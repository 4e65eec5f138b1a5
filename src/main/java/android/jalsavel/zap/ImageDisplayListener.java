package android.jalsavel.zap;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载监听：一张图片第一次显示时淡入，之后（例如列表滚动回来、从缓存取出）直接显示。
 */
public class ImageDisplayListener extends SimpleImageLoadingListener {

	/** 淡入时长（毫秒） */
	private static final int FADE_MILLIS = 500;

	/** 已经显示过的图片地址，所有监听共用 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage == null || !(view instanceof ImageView)) {
			return;
		}
		if (displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, FADE_MILLIS);
		}
	}
}
