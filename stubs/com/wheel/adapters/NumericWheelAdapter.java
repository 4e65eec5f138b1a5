/*
 * Stand-in for the com.wheel wheel-picker widget, written from this project's callers
 * (zap/customui/DateTimePickerDialog): a numeric adapter whose items are the whole numbers
 * min..max followed by a unit label ("2024年", "5月"), one of which may be marked.
 */
package com.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮的数据源：第 index 项为 minValue + index，后接单位文字。
 * markedIndex 所指的一项在滚轮上用强调色画出（下标越界则不标记）。
 */
public class NumericWheelAdapter {

	private static final float TEXT_SIZE_SP = 18f;

	private final int minValue;
	private final int maxValue;
	private final int markedIndex;
	private final String label;
	private final float textSizePx;

	/**
	 * @param context     用于把字号换算成像素
	 * @param minValue    第一项的数值
	 * @param maxValue    最后一项的数值（含）
	 * @param markedIndex 需要强调显示的项的下标
	 * @param label       每项数值后的单位，可为 null
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, int markedIndex, String label) {
		this.minValue = minValue;
		this.maxValue = Math.max(minValue, maxValue);
		this.markedIndex = markedIndex;
		this.label = label == null ? "" : label;
		this.textSizePx = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** 项数 */
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/** 第 index 项的显示文字；越界返回 null */
	public String getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return (minValue + index) + label;
	}

	/** 该项是否需要强调显示 */
	public boolean isMarked(int index) {
		return index == markedIndex && index >= 0 && index < getItemsCount();
	}

	/** 文字大小（像素） */
	public float getTextSize() {
		return textSizePx;
	}
}
