/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * from this project's callers: the base view that wraps a scrolling view and turns a pull at its
 * top (or bottom) edge into a refresh callback.
 */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 竖直的 LinearLayout：头部提示区、被包裹的可滚动视图、尾部提示区。
 * 头和尾靠负的上下内边距放在可见区之外，拉动时整个容器滚动把它们露出来；
 * 拉够一个提示区的高度松手就进入刷新状态并回调监听器，onRefreshComplete() 收回。
 *
 * @param <T> 被包裹的视图类型
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的拉动方向 */
	public enum Mode {
		/** 只能在顶部下拉（刷新） */
		PULL_FROM_START,
		/** 顶部下拉刷新，底部上拉加载更多 */
		BOTH
	}

	/** 刷新中提示区的动画样式；本替代实现只画转圈一种 */
	public enum AnimationStyle {
		ROTATE
	}

	/** 单一回调：不论从哪端拉动都调用 onRefresh */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 两端分开回调：顶部下拉、底部上拉 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private enum State {
		RESET, PULLING, REFRESHING
	}

	/** 提示区高度 */
	private static final int LOADING_HEIGHT_DP = 56;
	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION_MS = 200;

	private Mode mode;
	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int loadingHeight;
	private final int touchSlop;

	private State state = State.RESET;
	private boolean pullFromStart = true;
	private boolean dragging;
	private float initialX;
	private float initialY;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private ValueAnimator scrollAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, null, mode, animStyle);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle animStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.mode = mode != null ? mode : Mode.PULL_FROM_START;
		AnimationStyle style = animStyle != null ? animStyle : AnimationStyle.ROTATE;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingHeight = Math.round(LOADING_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		header = new LoadingLayout(context, true, style);
		footer = new LoadingLayout(context, false, style);
		// 子类在这里创建被包裹的视图，此时子类自己的字段还没有赋值
		refreshableView = createRefreshableView(context, attrs);
		// 同一份 attrs 会把本视图的 id 也带给内层视图，去掉以免 id 重复
		if (getId() != View.NO_ID && refreshableView.getId() == getId()) {
			refreshableView.setId(View.NO_ID);
		}

		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
		// 负内边距把头、尾推到可见区之外，中间视图正好占满本视图
		setPadding(getPaddingLeft(), -loadingHeight, getPaddingRight(), -loadingHeight);
	}

	/** 创建被包裹的可滚动视图；由基类构造函数调用 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 被包裹的视图已滚到顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 被包裹的视图已滚到底部，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode != null ? mode : Mode.PULL_FROM_START;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** 是否在提示区显示方向箭头 */
	public void setShowIndicator(boolean showIndicator) {
		header.setArrowVisible(showIndicator);
		footer.setArrowVisible(showIndicator);
	}

	/** 返回同时作用于头部和尾部的文字设置 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				header.setPullLabel(label);
				footer.setPullLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				header.setReleaseLabel(label);
				footer.setReleaseLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				header.setRefreshingLabel(label);
				footer.setRefreshingLabel(label);
			}
		};
	}

	/**
	 * 代码触发一次顶部刷新：露出头部并回调下拉监听器。
	 * 只对正在显示的视图起作用；已在刷新中时不重复触发。
	 */
	public void setRefreshing() {
		if (state == State.REFRESHING || !isShown()) {
			return;
		}
		startRefreshing(true);
	}

	/**
	 * 首次加载：和 setRefreshing() 一样露出头部并回调下拉监听器，
	 * 但不要求视图已经显示（用于页面刚创建、还未挂到窗口上时）。
	 */
	public void firstRefreshing() {
		if (state == State.REFRESHING) {
			return;
		}
		startRefreshing(true);
	}

	/** 刷新结束：收起头部/尾部，恢复可拉动状态 */
	public void onRefreshComplete() {
		dragging = false;
		state = State.RESET;
		header.setState(LoadingLayout.State.RESET);
		footer.setState(LoadingLayout.State.RESET);
		smoothScrollTo(0);
	}

	private void startRefreshing(boolean fromStart) {
		state = State.REFRESHING;
		pullFromStart = fromStart;
		LoadingLayout layout = fromStart ? header : footer;
		layout.setState(LoadingLayout.State.REFRESHING);
		smoothScrollTo(fromStart ? -loadingHeight : loadingHeight);
		callRefreshListener(fromStart);
	}

	private void callRefreshListener(boolean fromStart) {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void smoothScrollTo(int targetY) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
		int startY = getScrollY();
		if (startY == targetY) {
			return;
		}
		if (!isShown()) {
			scrollTo(0, targetY);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(startY, targetY);
		animator.setDuration(SCROLL_DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator = animator;
		animator.start();
	}

	/** 手指移动超过阈值且方向、边缘条件都满足时开始拉动 */
	private boolean tryStartDrag(MotionEvent ev) {
		if (state == State.REFRESHING) {
			return false;
		}
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (dy > 0 && isReadyForPullStart()) {
			pullFromStart = true;
		} else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
			pullFromStart = false;
		} else {
			return false;
		}
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
		dragging = true;
		state = State.PULLING;
		initialY = ev.getY();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				tryStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接手按下事件时才到这里（例如列表为空被隐藏）
			initialX = ev.getX();
			initialY = ev.getY();
			return state != State.REFRESHING
					&& (isReadyForPullStart() || (mode == Mode.BOTH && isReadyForPullEnd()));
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !tryStartDrag(ev)) {
				return true;
			}
			updatePull(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				finishPull();
				return true;
			}
			return false;
		default:
			return dragging;
		}
	}

	private void updatePull(float y) {
		float moved = pullFromStart ? y - initialY : initialY - y;
		int distance = Math.round(moved / FRICTION);
		distance = Math.max(0, Math.min(distance, loadingHeight * 2));
		scrollTo(0, pullFromStart ? -distance : distance);
		LoadingLayout layout = pullFromStart ? header : footer;
		layout.setState(distance >= loadingHeight ? LoadingLayout.State.RELEASE_TO_REFRESH
				: LoadingLayout.State.PULL_TO_REFRESH);
	}

	private void finishPull() {
		LoadingLayout layout = pullFromStart ? header : footer;
		if (layout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
			startRefreshing(pullFromStart);
		} else {
			state = State.RESET;
			layout.setState(LoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}
}
