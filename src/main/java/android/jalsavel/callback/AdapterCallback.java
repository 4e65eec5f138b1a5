package android.jalsavel.callback;

import android.view.View;

/**
 * 分组列表适配器回调：由带吸顶分组头（浮动组）的ExpandableListView使用。
 * 适配器负责把某个分组的数据填到浮动组视图上，浮动组视图与分组行使用同一布局。
 */
public interface AdapterCallback {

	/**
	 * 用指定分组的数据刷新分组视图（浮动组头）。
	 *
	 * @param groupView     与分组行同布局的视图
	 * @param groupPosition 分组位置
	 */
	void updateGroupView(View groupView, int groupPosition);
}
