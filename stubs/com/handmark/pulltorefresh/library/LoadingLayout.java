/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * from this project's callers: the header (pull from start) or footer (pull from end) strip.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 一条横向的提示区：箭头（可隐藏）、转圈进度条、文字。状态决定显示哪段文字。
 */
final class LoadingLayout extends LinearLayout implements ILoadingLayout {

	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private final TextView arrowView;
	private final ProgressBar progressBar;
	private final TextView labelView;

	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;

	private boolean arrowVisible = true;
	private State state = State.RESET;

	/**
	 * @param fromStart true 为列表顶部的头（下拉），false 为底部的尾（上拉）
	 * @param style     转圈样式；这里只画 ROTATE 一种（不确定进度的小圆圈）
	 */
	LoadingLayout(Context context, boolean fromStart, PullToRefreshBase.AnimationStyle style) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		pullLabel = fromStart ? "下拉刷新" : "上拉加载更多";
		releaseLabel = fromStart ? "松开立即刷新" : "松开加载更多";
		refreshingLabel = "正在加载...";

		arrowView = new TextView(context);
		arrowView.setText(fromStart ? "\u2193" : "\u2191");
		arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		arrowView.setTextColor(Color.GRAY);
		addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(style == PullToRefreshBase.AnimationStyle.ROTATE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		labelView = new TextView(context);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		labelView.setTextColor(Color.GRAY);
		int gap = Math.round(8 * context.getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = gap;
		addView(labelView, lp);

		setState(State.RESET);
	}

	void setState(State newState) {
		state = newState;
		switch (newState) {
		case REFRESHING:
			arrowView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			labelView.setText(refreshingLabel);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
			arrowView.setRotation(180f);
			labelView.setText(releaseLabel);
			break;
		case PULL_TO_REFRESH:
		case RESET:
		default:
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
			arrowView.setRotation(0f);
			labelView.setText(pullLabel);
			break;
		}
	}

	State getState() {
		return state;
	}

	void setArrowVisible(boolean visible) {
		arrowVisible = visible;
		setState(state);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
		setState(state);
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
		setState(state);
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
		setState(state);
	}
}
