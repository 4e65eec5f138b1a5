/*
 * Stand-in for the com.wheel wheel-picker widget, written from this project's callers
 * (zap/customui/DateTimePickerDialog): told whenever a wheel's current item changes.
 */
package com.wheel;

/**
 * 滚轮当前项改变时回调。
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel    发生变化的滚轮
	 * @param oldValue 原来的当前项下标
	 * @param newValue 新的当前项下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
