/*
 * Loads downscaled image bitmaps on background threads and keeps them in a map of soft references,
 * so memory pressure can reclaim them. loadImage answers from the cache when it can. Otherwise it
 * starts a thread that decodes through decodeSampled, stores the result with putCache and posts
 * the callback through the main-thread Handler.
 */
package android.jalsavel.zap.customui.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.jalsavel.util.AppUtil;
import android.jalsavel.zap.activity.AlbumBucketActivity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

//图片缓存器
public class BitmapCache extends Activity {
	/**
	 * 因为不能在子线程中执行UI操作，所以创建UI线程的Handler，用于回调线程中调用
	 */
	public Handler mainHandler = new Handler();
	/**
	 * Access is synchronized on the map itself, because decoding threads write to it while callers
	 * read it.
	 */
	private HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<>();
	
	// 放入内存缓存
	public void putCache(String key, Bitmap bitmap){
		// Empty keys and null bitmaps are not cached.
		if(!TextUtils.isEmpty(key) && null != bitmap){
			synchronized (memoryCache) {
				memoryCache.put(key, new SoftReference<>(bitmap));
			}
		}
	}
	
	// 根据路径加载图片
	public void loadImage(final ImageView view, final String path, final String key, final BitmapCallback callback){
		// Nothing happens when both the path and the key are empty.
		if(TextUtils.isEmpty(path) && TextUtils.isEmpty(key)){
			return;
		}
		
		SoftReference<Bitmap> ref;
		synchronized (memoryCache) {
			ref = memoryCache.get(key);
		}
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null) {
				// 如果不为空则用此图并回调
				if (null != callback) {
					callback.onLoaded(view, bitmap, key);
				}
				view.setImageBitmap(bitmap);
				return;
			}
		}

		// 如果不在内存缓存中，就在子线程中从文件解码，完成后放入缓存并回调
		view.setImageBitmap(null);
		new Thread() {
			Bitmap result;

			@Override
			public void run() {
				try {
					if (false) {
						// 先根据指定路径取得图片
						result = BitmapFactory.decodeFile(path);
						if(null==result){
							result = decodeSampled(key);
						}
					}else {
						result = decodeSampled(key);
					}
				} catch (Exception e) {
				}
				// A failed or null decode falls back to AlbumBucketActivity's default bitmap,
				// which is cached under the key like any other result.
				if (result == null) {
					result = AlbumBucketActivity.defaultBitmap;
				}
				putCache(key, result);
				if (null != callback) {
					// The callback is posted through mainHandler so that it can touch views.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoaded(view, result, key);
						}
					});
				}
			}
		}.start();
	}
	
	public Bitmap decodeSampled(String filePath) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size; it consumes the stream, so a second stream is
		// opened for the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis, null, opts);
		bis.close();
		
		int rate = 0;
		while(true){
			// rate is the smallest shift that brings both sides to 256 or less. For example,
			// 4000x3000 needs 4, since 4000>>3 is still 500; that gives inSampleSize 16 and about
			// 250x187.
			if(opts.outWidth >> rate > 256 || opts.outHeight >> rate > 256){
				rate++;
			}else{
				break;
			}
		}
		
		bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
		opts.inSampleSize = (int)Math.pow(2,rate);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(bis,null,opts);
		bis.close();
		
		// Bitmaps are rotated to match their EXIF orientation so they display upright.
		int exifRotation = AppUtil.getExifRotation(filePath);
		if(exifRotation != 0){
			bitmap = AppUtil.rotateBitmap(exifRotation, bitmap);
		}
		return bitmap;
	}
	
	// 回调借口，需要主动实现
	public interface BitmapCallback {
		/**
		 * args carries the cache key as its first element, as passed by loadImage.
		 */
		void onLoaded(ImageView imageView, Bitmap bitmap, Object... args);
	}
}
