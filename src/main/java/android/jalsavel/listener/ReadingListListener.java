package android.jalsavel.listener;

import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.util.List;

/**
 * 浏览中访客列表的广播回调（KSOnlineReadingListBroadcastReceiver）。
 */
public interface ReadingListListener {

	/**
	 * 某个访客的状态有变化（action.ol.reading.update），参数为 [recId, 原recId]。
	 */
	void onUpdate(Long[] recIds);

	/**
	 * 访客资料有修改（action.ol.reading.updateName）。
	 */
	void onUpdateName(TdVisitorInfoSubForm subForm);

	/**
	 * 清除这些已离开的访客（action.ol.reading.clearLeaving）。
	 */
	void onClearLeaving(List<Long> recIds);
}
