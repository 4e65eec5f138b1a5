package android.jalsavel.listener;

/**
 * 同事列表的广播回调（KSOnlineColleagueListBroadcastReceiver），参数都是同事的客服ID。
 */
public interface ColleagueListListener {

	/**
	 * 同事的在线状态有变化（action.ol.colleague.update）。
	 */
	void onColleagueUpdate(Integer customerId);

	/**
	 * 同事消息的已读状态有变化（action.ol.colleague.message）。
	 */
	void onColleagueMessage(Integer customerId);

	/**
	 * 去掉该同事的新消息提示（action.ol.colleague.removeAlert）。
	 */
	void onRemoveAlert(Integer customerId);
}
