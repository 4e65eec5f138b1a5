package android.jalsavel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以把滚动位置通知出去的横向滚动条：统计表的表头滚动时，各行跟着滚到同一位置。
 * <p>
 * setScrollIcon 设置的提示图标在右边还有没露出的内容时显示，滚到最右端后隐藏。
 */
public class KSHScrollView extends HorizontalScrollView {

	/** 滚动位置变化的监听器 */
	public interface OnScrollChangedListener {
		/**
		 * @param l    新的横向位置
		 * @param t    新的纵向位置
		 * @param oldl 原来的横向位置
		 * @param oldt 原来的纵向位置
		 */
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private final List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();

	/** “右边还有内容”的提示图标，可为空 */
	private View scrollIcon;

	public KSHScrollView(Context context) {
		super(context);
	}

	public KSHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KSHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 添加监听器；同一个监听器只加一次
	 */
	public void addOnScrollChangedListener(OnScrollChangedListener listener) {
		if (listener != null && !scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListeners.remove(listener);
	}

	/**
	 * 设置提示图标，并按当前位置立即决定它是否显示
	 */
	public void setScrollIcon(View scrollIcon) {
		this.scrollIcon = scrollIcon;
		updateScrollIcon();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateScrollIcon();
		// 复制一份再通知，监听器里增删监听器不会打断遍历
		List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>(scrollListeners);
		for (OnScrollChangedListener listener : listeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 内容宽度在布局后才确定
		updateScrollIcon();
	}

	/**
	 * 右边还能滚动时显示提示图标，否则隐藏
	 */
	private void updateScrollIcon() {
		if (scrollIcon == null) {
			return;
		}
		boolean more = false;
		if (getChildCount() > 0) {
			int contentWidth = getChildAt(0).getWidth();
			int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			more = getScrollX() + visibleWidth < contentWidth;
		}
		scrollIcon.setVisibility(more ? View.VISIBLE : View.GONE);
	}
}
