package android.jalsavel.listener;

import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

/**
 * 访客留言广播回调（KSOnlineLeaveWordBroadcastReceiver）。
 */
public interface LeaveWordListener {

	/**
	 * 留言列表需要重新加载（action.ol.leaveWord.reload）。
	 */
	void onReload();

	/**
	 * 一条留言已处理，参数为处理后的留言（action.ol.leaveWord.handle）。
	 */
	void onHandle(OcLeavewordForm leavewordForm);

	/**
	 * 一条留言被删除，参数为留言ID（action.ol.leaveWord.delete）。
	 */
	void onDelete(Long leaveWordId);
}
