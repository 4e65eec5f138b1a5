package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.zap.adapter.AppRecommendAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用推荐列表（AppRecommendAdapter），放在 KSRecommendRefreshView 里分页加载。
 * 每项是一个 Map（appIcon、appName、appRemark、appUrl、versionType），点按钮下载应用。
 */
public class KSRecommendListView extends ListView {

	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private AppRecommendAdapter adapter;

	public KSRecommendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(0);
		adapter = new AppRecommendAdapter(context, items);
		setAdapter(adapter);
	}

	/**
	 * 显示第一页
	 */
	public void setItems(List<Map<String, Object>> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 追加下一页
	 */
	public void appendItems(List<Map<String, Object>> list) {
		if (list == null || list.isEmpty()) return;
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
