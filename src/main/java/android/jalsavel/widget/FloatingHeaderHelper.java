package android.jalsavel.widget;

import android.jalsavel.callback.AdapterCallback;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 吸顶分组（浮动组）帮助类。
 * <p>
 * 浮动组视图不是列表的子视图：列表在onMeasure里测量它后调用updateHeaderBounds，在滚动和布局时调用
 * updateHeader(第一条可见项的分组, 子项)，在dispatchDraw里isHeaderVisible为true时把getHeaderView画在最上层，
 * 并先把触摸事件交给handleTouchEvent。分组内容由适配器通过AdapterCallback填入。
 */
public class FloatingHeaderHelper {

	/** 不显示浮动组：第一条可见项是未展开的分组，或没有分组 */
	private static final int HEADER_GONE = 0;
	/** 浮动组停在列表顶部 */
	private static final int HEADER_VISIBLE = 1;
	/** 第一条可见项是分组的最后一个子项，浮动组随它被下一个分组往上推 */
	private static final int HEADER_PUSHED_UP = 2;

	private final ExpandableListView listView;
	private final View headerView;
	private final int touchSlop;

	private AdapterCallback adapterCallback;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	/** 浮动组当前显示的分组，-1表示还没有 */
	private int headerGroup = -1;

	/** 本次触摸是否从浮动组上开始 */
	private boolean touchingHeader;
	private float downX;
	private float downY;

	/**
	 * @param listView 显示浮动组的列表
	 * @param layoutId 浮动组布局，与列表分组行使用同一布局
	 */
	public FloatingHeaderHelper(ExpandableListView listView, int layoutId) {
		this.listView = listView;
		this.headerView = LayoutInflater.from(listView.getContext()).inflate(layoutId, listView, false);
		// measureChild需要LayoutParams
		if (headerView.getLayoutParams() == null) {
			headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * 设置填充浮动组内容的适配器回调；更换后浮动组先隐藏，等下一次updateHeader。
	 */
	public void setAdapterCallback(AdapterCallback adapterCallback) {
		this.adapterCallback = adapterCallback;
		this.headerGroup = -1;
		this.headerVisible = false;
	}

	public View getHeaderView() {
		return headerView;
	}

	public boolean isHeaderVisible() {
		return headerVisible;
	}

	/**
	 * 列表测量完浮动组后调用，记下浮动组的宽高。
	 */
	public void updateHeaderBounds() {
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
		if (headerVisible) {
			int top = headerView.getTop();
			headerView.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	/**
	 * 按列表第一条可见项重新计算浮动组的显隐、内容和位置。
	 *
	 * @param groupPosition 第一条可见项所在分组
	 * @param childPosition 第一条可见项在分组中的位置，分组行本身为-1
	 */
	public void updateHeader(int groupPosition, int childPosition) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapterCallback == null || adapter == null) {
			headerVisible = false;
			return;
		}
		switch (getHeaderState(adapter, groupPosition, childPosition)) {
			case HEADER_VISIBLE:
				bindHeader(groupPosition);
				headerView.layout(0, 0, headerWidth, headerHeight);
				headerVisible = true;
				break;
			case HEADER_PUSHED_UP:
				bindHeader(groupPosition);
				// 分组最后一个子项的底边低于浮动组高度时，浮动组跟着它上移
				View firstView = listView.getChildAt(0);
				int bottom = firstView != null ? firstView.getBottom() : headerHeight;
				int y = bottom < headerHeight ? bottom - headerHeight : 0;
				headerView.layout(0, y, headerWidth, headerHeight + y);
				headerVisible = true;
				break;
			default:
				headerVisible = false;
				break;
		}
	}

	/**
	 * 列表分组行被点击时调用（列表随后自行展开或折叠该分组）。
	 * 若浮动组正显示这个分组，先隐藏它，等列表重新布局后由updateHeader重新计算。
	 */
	public void onGroupClicked(int groupPosition) {
		if (headerVisible && groupPosition == headerGroup) {
			headerVisible = false;
		}
		listView.invalidate();
	}

	/**
	 * 处理列表的触摸事件：从浮动组上开始的触摸由这里消费，轻点浮动组折叠它所显示的分组。
	 *
	 * @return 非null表示事件已由浮动组处理，列表应直接返回该值；null表示交给列表处理
	 */
	public Boolean handleTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchingHeader = headerVisible && isInHeader(x, y);
				if (touchingHeader) {
					downX = x;
					downY = y;
					return Boolean.TRUE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchingHeader) {
					return Boolean.TRUE;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touchingHeader) {
					touchingHeader = false;
					if (headerVisible && isInHeader(x, y)
							&& Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
						onHeaderClick();
					}
					return Boolean.TRUE;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (touchingHeader) {
					touchingHeader = false;
					return Boolean.TRUE;
				}
				break;
		}
		return null;
	}

	private int getHeaderState(ExpandableListAdapter adapter, int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= adapter.getGroupCount()) {
			return HEADER_GONE;
		}
		if (childPosition < 0 && !listView.isGroupExpanded(groupPosition)) {
			return HEADER_GONE;
		}
		if (childPosition == adapter.getChildrenCount(groupPosition) - 1) {
			return HEADER_PUSHED_UP;
		}
		return HEADER_VISIBLE;
	}

	/**
	 * 每次都让适配器重新填充，分组的计数等内容变化后浮动组也跟着更新。
	 */
	private void bindHeader(int groupPosition) {
		headerGroup = groupPosition;
		adapterCallback.updateGroupView(headerView, groupPosition);
		if (headerView.isLayoutRequested() && headerWidth > 0) {
			// 浮动组没有父视图，文字变化后需自己重新测量
			headerView.measure(View.MeasureSpec.makeMeasureSpec(headerWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
		}
	}

	private boolean isInHeader(float x, float y) {
		return x >= 0 && x <= headerWidth && y >= 0 && y <= headerView.getBottom();
	}

	/**
	 * 轻点浮动组：折叠它显示的分组，并把列表定位到该分组。
	 */
	protected void onHeaderClick() {
		int group = headerGroup;
		if (group < 0) {
			return;
		}
		listView.playSoundEffect(SoundEffectConstants.CLICK);
		listView.collapseGroup(group);
		listView.setSelectedGroup(group);
		headerVisible = false;
		listView.invalidate();
	}
}
