package android.jalsavel.listener;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

/**
 * 监控对话列表的广播回调（KSOnlineMonitorListBroadcastReceiver）。
 */
public interface MonitorListListener {

	/** 某个访客有变化（action.ol.monitor.updateVisitor），参数为 [recId, 原recId] */
	void onUpdateVisitor(Long[] recIds);

	/** 某个同事的状态有变化（action.ol.monitor.updateColleague） */
	void onUpdateColleague(Integer customerId);

	/** 访客改名（action.ol.reading.updateVisitorName） */
	void onUpdateVisitorName(Long recId, String visitorName);

	/** 网页访客对话有新消息（action.ol.reading.updateVisitorWord） */
	void onUpdateVisitorWord(TdDialogRecordForm record);

	/** 微信访客对话有新消息（action.ol.reading.updateVisitorWord） */
	void onUpdateVisitorWord(WxDialogRecordForm record);

	/** SDK 访客对话有新消息（action.ol.reading.updateVisitorWord） */
	void onUpdateVisitorWord(SdkTdDialogRecordForm record);

	/** 重新加载微信对话的最后一句话（action.ol.monitor.refreshWeixinLastWord） */
	void onRefreshWeixinLastWord();

	/** 重新加载 SDK 对话的最后一句话（action.ol.monitor.refreshSdkLastWord） */
	void onRefreshSdkLastWord();

	/** 各项的最后一句话按本地记录还原（action.ol.monitor.resetItemLastWord） */
	void onResetItemLastWord();
}
