/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * from this project's callers: tells whether a list is scrolled to its top or bottom edge.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * 判断列表是否已滚到顶/底，只有到边时拉动才算下拉刷新/上拉加载。
 */
final class ListEdges {

	private ListEdges() {
	}

	/** 列表为空、隐藏（显示空视图时），或第一项完整露出时返回 true */
	static boolean atStart(AbsListView list) {
		Adapter adapter = list.getAdapter();
		if (list.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first.getTop() >= list.getPaddingTop();
	}

	/** 列表为空、隐藏，或最后一项完整露出时返回 true */
	static boolean atEnd(AbsListView list) {
		Adapter adapter = list.getAdapter();
		if (list.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		int lastIndex = list.getCount() - 1;
		if (list.getLastVisiblePosition() < lastIndex) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
