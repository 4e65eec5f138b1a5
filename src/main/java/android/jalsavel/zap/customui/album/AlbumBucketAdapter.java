/*
 * Adapts a list of AlbumBucket objects to rows showing each bucket's name, its image count and its
 * first image. Views are reused through a ViewHolder tag. Thumbnails load asynchronously from a
 * BitmapCache owned by the adapter, and its callback only draws a bitmap onto a view still tagged
 * with the same path.
 */
package android.jalsavel.zap.customui.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.jalsavel.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AlbumBucketAdapter extends BaseAdapter {
	Activity activity;
	List<AlbumBucket> buckets;
	BitmapCache imageCache;

	public AlbumBucketAdapter(Activity act, List<AlbumBucket> lst) {
		activity = act;
		buckets = lst;
		// BitmapCache creates its Handler during construction, so the adapter must be built on the
		// main thread for load callbacks to run there.
		imageCache = new BitmapCache();
	}

	@Override
	public int getCount() {
		return buckets != null ? buckets.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.zap_item_image_bucket, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AlbumBucket bucket = buckets.get(position);
		// For example, a bucket named Camera with 12 images shows as Camera(12).
		holder.title.setText(bucket.name + "(" + bucket.count + ")");
		if (bucket.images != null && bucket.images.size() > 0) {
			String thumbPath = bucket.images.get(0).thumbnailPath;
			String orignerPath = bucket.images.get(0).filePath;
			// The view is tagged with the file path used as the cache key, which the callback
			// compares against to drop stale results.
			holder.thumbnail.setTag(orignerPath);
			imageCache.loadImage(holder.thumbnail, thumbPath, orignerPath, imageCallback);
		} else {
			// Clears any bitmap a reused row still shows.
			holder.thumbnail.setImageBitmap(null);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView thumbnail;
		private TextView title;
	}
	
	// 回调借口需实现的内容，图片异步加载完成将回调该方法
	BitmapCache.BitmapCallback imageCallback = new BitmapCache.BitmapCallback() {
		// 回调函数
		@Override
		public void onLoaded(final ImageView imageView, Bitmap bitmap, Object... params) {
			// params[0] is the key passed by loadImage; if the row was reused for another bucket
			// during loading, its tag differs and the bitmap is discarded.
			if (null != imageView && null != bitmap) {
				String path = (String) params[0];
				if (null != path && path.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};
}
