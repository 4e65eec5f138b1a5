/*
 * Backs an image-picking grid for one album, holding ImageItems and allowing at most maxCount
 * selected files. getView binds each cell, asks a BitmapCache to load its thumbnail, and shows the
 * selected mark from the item's flag. Tapping a thumbnail toggles the item, updates selectedCount
 * and the set of selected paths, and reports the new count to the SelectionListener. Once the
 * limit is reached, only deselecting works, and any other tap sends message 0 to the supplied
 * handler. getSelectedPaths returns the chosen paths in grid order.
 */
package android.jalsavel.zap.customui.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 某个相册中的所有图片列表适配器
 */
public class AlbumAdapter extends BaseAdapter {

	final String tag = getClass().getSimpleName();

	Activity act;
	List<ImageItem> items;

	BitmapCache cache;
	/**
	 * A load can finish after the cell was recycled for another image, so the bitmap is set only
	 * when the first extra parameter equals the path now in the view's tag.
	 */
	BitmapCache.BitmapCallback callback = new BitmapCache.BitmapCallback() {
		@Override
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String)params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(tag, "callback, bmp not match");
				}
			} else {
				Log.e(tag, "callback, bmp null");
			}
		}
	};
	private Handler handler;
	private int maxCount;

	/**
	 * 选择回调
	 */
	public interface SelectionListener {
		void onSelectionChanged(int num);
	}

	/**
	 * 选择回调
	 */
	private SelectionListener selectListener = null;

	public void setSelectListener(SelectionListener listener) {
		selectListener = listener;
	}


	/**
	 * Holds the file paths of selected items; duplicate paths in the album share one entry.
	 */
	Set<String> selectedPaths = new HashSet<String>();
	/**
	 * Counts only toggles made through this adapter, starting from zero, and is never rebuilt from
	 * the items' selected flags.
	 */
	private int selectedCount = 0;

	public AlbumAdapter(Activity activity, List<ImageItem> dataList,Handler handler, int maxCount) {
		this.act = activity;
		this.items = dataList;
		this.cache = new BitmapCache();
		this.handler = handler;
		this.maxCount = maxCount;
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Always null; selections are read through getSelectedPaths instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(act, R.layout.zap_item_image_grid, null);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);
            holder.labelView = (TextView) convertView.findViewById(R.id.item_image_grid_text);


            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageItem item = items.get(position);

        // Tagging the view with the file path first lets the load callback reject bitmaps meant
        // for an earlier image in a recycled cell.
        holder.thumbnailView.setTag(item.filePath);
        cache.loadImage(holder.thumbnailView, item.thumbnailPath, item.filePath, callback);
        // checkbox default state.
        if (item.selected) {
            holder.selectedIcon.setImageResource(R.drawable.icon_data_select);
            holder.labelView.setBackgroundResource(R.drawable.selector_selected_line);
        } else {
            holder.selectedIcon.setImageDrawable(null);
            holder.labelView.setBackgroundColor(Color.TRANSPARENT);
        }

        final ViewHolder currentHolder = holder;
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = items.get(position).filePath;

				// Below the limit a tap toggles either way. For example, with maxCount 9 and 8
				// chosen, a ninth can still be added, after which the branch below applies.
				if (selectedCount < maxCount) {
					item.selected = !item.selected;
					if (item.selected) {
                        currentHolder.selectedIcon.setImageResource(R.drawable.icon_data_select);
                        currentHolder.labelView.setBackgroundResource(R.drawable.selector_selected_line);

						selectedCount++;
						if (selectListener != null) {
							selectListener.onSelectionChanged(selectedCount);
						}

						selectedPaths.add(key);
					} else if (!item.selected) {
                        currentHolder.selectedIcon.setImageDrawable(null);
                        currentHolder.labelView.setBackgroundColor(Color.TRANSPARENT);

						selectedCount--;
						if (selectListener != null) {
							selectListener.onSelectionChanged(selectedCount);
						}

						selectedPaths.remove(key);
					}

				}else if (selectedCount >= maxCount) {
					if (item.selected ) {
						item.selected = !item.selected;
	                    currentHolder.selectedIcon.setImageDrawable(null);
	                    currentHolder.labelView.setBackgroundColor(Color.TRANSPARENT);

						selectedCount--;
						if (selectListener != null) {
							selectListener.onSelectionChanged(selectedCount);
						}
						selectedPaths.remove(key);
					} else {
						// At the limit, tapping an unselected item changes nothing and only
						// signals the handler with what 0.
						Message.obtain(handler, 0).sendToTarget();
					}
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
        ImageView thumbnailView;
        ImageView selectedIcon;

        TextView labelView;
	}


	/**
	 * Returns null when nothing is selected. Otherwise it walks items, so paths come out in grid
	 * order rather than the order they were selected.
	 */
	public List<String> getSelectedPaths() {
		List<String> list = null;
        // 如果选择了
        if(selectedPaths!=null && selectedPaths.size()!= 0) {
            list = new ArrayList<String>();
            for (ImageItem item : items) {
                String path = CommonUtil.toStr(item.filePath);
                if(selectedPaths.contains(path))
                    list.add(path);
            }
        }
        return list;
	}

}
