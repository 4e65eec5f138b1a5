/*
 * Stand-in for the com.wheel wheel-picker widget, written from this project's callers
 * (zap/customui/DateTimePickerDialog): a vertical wheel that shows a few items of a numeric
 * adapter around the current one and changes the current item by dragging.
 */
package com.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.wheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：当前项画在中间两条线之间，上下各显示若干项；手指上下拖动一格换一项，
 * 松手后回弹对齐。可设置为循环（首尾相接）。
 */
public class WheelView extends View {

	private static final int COLOR_ITEM = 0xFF999999;
	private static final int COLOR_CURRENT = 0xFF222222;
	private static final int COLOR_MARKED = 0xFF2F80D1;
	private static final int COLOR_LINE = 0xFFCCCCCC;
	private static final int SNAP_DURATION_MS = 150;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final float density;

	/** 拖动产生的像素偏移，正值表示内容向上移（朝下一项） */
	private float scrollOffset;
	private float lastTouchY;
	private ValueAnimator snapAnimator;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1f, density));
	}

	/** 可见行数（含中间当前项） */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/** 换数据源；当前项超出新范围时收回到最后一项，不触发监听 */
	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		adapter = viewAdapter;
		if (adapter != null) {
			textPaint.setTextSize(adapter.getTextSize());
			int count = adapter.getItemsCount();
			if (currentItem >= count) {
				currentItem = count - 1;
			}
			if (currentItem < 0) {
				currentItem = 0;
			}
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	/** 是否首尾相接循环滚动 */
	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设当前项。循环模式下越界的下标按项数取模，否则收到首/尾。
	 * animated 为 true 时从原位置滑动到新位置。
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int target;
		if (cyclic) {
			target = ((index % count) + count) % count;
		} else {
			target = Math.max(0, Math.min(index, count - 1));
		}
		if (target == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = target;
		if (animated && getHeight() > 0) {
			// 内容先停在原来的位置，再回弹到新的当前项
			snapTo((target - old) * -itemHeight() + scrollOffset);
		} else {
			scrollOffset = 0;
		}
		notifyChanged(old, target);
		invalidate();
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private float itemHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (fm.descent - fm.ascent) + 16 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantHeight = Math.round(itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
		float widest = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i)));
			}
		}
		int wantWidth = Math.round(widest + 16 * density) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(Math.max(wantWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	/** 第 current + offset 项的下标；非循环越界返回 -1 */
	private int indexAt(int offset) {
		int count = adapter.getItemsCount();
		int index = currentItem + offset;
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return (index >= 0 && index < count) ? index : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = itemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

		canvas.drawLine(getPaddingLeft(), centerY - h / 2, getWidth() - getPaddingRight(), centerY - h / 2, linePaint);
		canvas.drawLine(getPaddingLeft(), centerY + h / 2, getWidth() - getPaddingRight(), centerY + h / 2, linePaint);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		int half = visibleItems / 2 + 1;
		for (int offset = -half; offset <= half; offset++) {
			int index = indexAt(offset);
			if (index < 0) {
				continue;
			}
			float y = centerY + offset * h - scrollOffset;
			if (offset == 0 && Math.abs(scrollOffset) < h / 2) {
				textPaint.setColor(COLOR_CURRENT);
				textPaint.setFakeBoldText(true);
			} else {
				textPaint.setColor(adapter.isMarked(index) ? COLOR_MARKED : COLOR_ITEM);
				textPaint.setFakeBoldText(false);
			}
			canvas.drawText(adapter.getItemText(index), centerX, y + baselineShift, textPaint);
		}
		textPaint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (snapAnimator != null) {
				snapAnimator.cancel();
				snapAnimator = null;
			}
			lastTouchY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += lastTouchY - event.getY();
			lastTouchY = event.getY();
			applyScroll();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			snapTo(scrollOffset);
			return true;
		default:
			return true;
		}
	}

	/** 拖过半格就换到相邻项；非循环时到头后不再移动 */
	private void applyScroll() {
		float h = itemHeight();
		while (scrollOffset > h / 2) {
			if (!moveBy(1)) {
				scrollOffset = Math.min(scrollOffset, h / 2);
				break;
			}
			scrollOffset -= h;
		}
		while (scrollOffset < -h / 2) {
			if (!moveBy(-1)) {
				scrollOffset = Math.max(scrollOffset, -h / 2);
				break;
			}
			scrollOffset += h;
		}
	}

	private boolean moveBy(int step) {
		int next = indexAt(step);
		if (next < 0) {
			return false;
		}
		int old = currentItem;
		currentItem = next;
		notifyChanged(old, next);
		return true;
	}

	/** 从给定偏移回弹到 0（当前项居中） */
	private void snapTo(float fromOffset) {
		if (snapAnimator != null) {
			snapAnimator.cancel();
		}
		scrollOffset = fromOffset;
		if (fromOffset == 0) {
			invalidate();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(fromOffset, 0f);
		animator.setDuration(SNAP_DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		snapAnimator = animator;
		animator.start();
	}
}
