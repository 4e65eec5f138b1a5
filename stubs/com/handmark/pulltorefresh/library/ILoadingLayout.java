/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * from this project's callers: the labels a header/footer shows while pulling and refreshing.
 */
package com.handmark.pulltorefresh.library;

/**
 * 下拉/上拉提示区的文字设置。PullToRefreshBase.getLoadingLayoutProxy() 返回的对象把设置同时交给头部和尾部。
 */
public interface ILoadingLayout {

	/** 拉动但距离还不够时显示的文字 */
	void setPullLabel(CharSequence label);

	/** 拉够距离、松手即会刷新时显示的文字 */
	void setReleaseLabel(CharSequence label);

	/** 刷新进行中显示的文字 */
	void setRefreshingLabel(CharSequence label);
}
