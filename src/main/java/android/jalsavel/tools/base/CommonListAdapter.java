package android.jalsavel.tools.base;

import android.jalsavel.util.CommonUtil;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，子类在 convert 里通过 ItemHolder 把一项数据填到行上。
 *
 * @param <T> 列表项的类型
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

	private List<T> data;
	private final int layoutId;

	public CommonListAdapter(List<T> data, int layoutId) {
		this.data = data != null ? data : new ArrayList<T>();
		this.layoutId = layoutId;
	}

	/**
	 * 把一项数据填到行上。
	 */
	public abstract void convert(ItemHolder holder, T item);

	/** 换成新的数据列表（null 为空列表），之后调用 notifyDataSetChanged 刷新 */
	public void setData(List<T> data) {
		this.data = data != null ? data : new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		convert(holder, getItem(position));
		return convertView;
	}

	/**
	 * 一行的视图，按 id 缓存查到的子视图。
	 */
	public static class ItemHolder {

		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		public ItemHolder(View itemView) {
			this.itemView = itemView;
		}

		/** 整行的视图 */
		public View getItemView() {
			return itemView;
		}

		/** 行里 id 为 viewId 的视图，找不到时为 null */
		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int viewId) {
			View view = views.get(viewId);
			if (view == null) {
				view = itemView.findViewById(viewId);
				views.put(viewId, view);
			}
			return (V) view;
		}

		/** 设置文字；带样式的文字原样显示，其它值转成字符串，null 为空串 */
		public ItemHolder setText(int viewId, Object text) {
			TextView view = getView(viewId);
			if (view != null) {
				view.setText(text instanceof CharSequence ? (CharSequence) text : CommonUtil.toStr(text));
			}
			return this;
		}

		/** 设置图片资源 */
		public ItemHolder setImage(int viewId, int resId) {
			ImageView view = getView(viewId);
			if (view != null) {
				view.setImageResource(resId);
			}
			return this;
		}
	}
}
