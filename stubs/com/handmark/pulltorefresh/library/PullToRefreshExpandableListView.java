/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * from this project's callers: pull-to-refresh around an ExpandableListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 包裹一个 ExpandableListView 的下拉刷新视图；子类可重写 createRefreshableView 换成自己的子类。
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshExpandableListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshExpandableListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return ListEdges.atStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return ListEdges.atEnd(getRefreshableView());
	}
}
