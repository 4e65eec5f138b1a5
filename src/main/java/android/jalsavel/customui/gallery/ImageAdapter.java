/*
 * Backs a grid of image thumbnails. Selection lives in each ImageItem's own flag rather than in
 * the views, so it survives cell recycling. getView inflates a cell once, caches its two image
 * views in a ViewHolder tag, loads the thumbnail through ImageLoader from the item's path, and
 * shows the checkmark only in multi-pick mode.
 */
package android.jalsavel.customui.gallery;

import android.content.Context;
import android.jalsavel.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	
	private boolean multiPick;
	
	int maxNum;

	@Override
	public Object getItem(int position) {
		return getImageItem(position);
	}

	public ImageAdapter(Context context,int maxNum) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.maxNum = maxNum;
		setup();
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ImageItem getImageItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiPick(boolean multiPick) {
		this.multiPick = multiPick;
	}



	/**
	 * Changes every item's flag, then calls notifyDataSetChanged so visible cells rebind their
	 * checkmarks.
	 */
	public void selectAll(boolean bool){
		for(int i=0;i< items.size();i++){
			items.get(i).selected = bool;	
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true for an empty list because the loop never runs.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;

		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).selected) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	public boolean hasSelection() {
		boolean ret = false;

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Builds a new list in adapter order that holds the same ImageItem objects, so flag changes
	 * made on them show in the grid.
	 */
	public ArrayList<ImageItem> getSelectedItems() {
		ArrayList<ImageItem> ret = new ArrayList<ImageItem>();

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected)
				ret.add(items.get(i));
		}

		return ret;
	}

	/**
	 * Copies the elements into the adapter's own list. A null argument makes addAll throw; the
	 * exception is printed, and the adapter is left empty before the refresh.
	 */
	public void setItems(ArrayList<ImageItem> items) {
		try{
			this.items.clear();
			this.items.addAll(items);
		}catch (Exception e ){
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}


	/**
	 * 切换指定位置图片的选中状态
	 * @param view 被点击的条目视图
	 * @param position 条目位置
	 */
	public void toggleSelection(View view,int position) {
		// Updates only the tapped cell's checkmark instead of rebinding the grid. The view must be
		// a cell made by getView, since its tag is read as a ViewHolder.
		if ( items.get(position).selected ){
			items.get(position).selected = false;
		}else{
			items.get(position).selected = true;
		}

		ViewHolder viewHolder = (ViewHolder)view.getTag();
		viewHolder.checkBox.setSelected(items.get(position).selected);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

			// Checkmark visibility is fixed when a cell is inflated, so multiPick must be set
			// before the grid first asks for views.
			if (multiPick) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.thumb.setTag(position);
        holder.thumb.setImageResource(R.drawable.icon_nomedia);  //设置默认图片
		try{
			ImageLoader.getInstance().displayImage("file://" + items.get(position).path, holder.thumb);

			// A recycled cell may still show another position's checkmark, so it is reset from the
			// item every time.
			if (multiPick) {
				holder.checkBox.setSelected(items.get(position).selected);
			}

		}catch(Exception e ){
			e.printStackTrace();
		}
		return convertView;
	}

	public void setup() {
	}
	
	public void clear(){
		items.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView thumb;
		ImageView checkBox;
	}
}
