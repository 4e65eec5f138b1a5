package android.jalsavel.listener;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

/**
 * SDK（APP）对话列表的广播回调（KSSdkDialogListBroadcastReceiver）。
 * 访客、改名和提醒沿用微信的 action.wx.* 广播，记录用 action.sdk.*。
 */
public interface SdkDialogListListener {

	/** 访客被忽略（action.wx.ignoreVisitor），参数为对话ID */
	void onIgnoreVisitor(Long wxRecId);

	/** 新的或有变化的访客（action.wx.newVisitor） */
	void onNewVisitor(WxVisitorDialogForm wxInfo);

	/** 新到一条 SDK 聊天记录（action.sdk.newRecord） */
	void onNewRecord(SdkTdDialogRecordForm record);

	/** 访客昵称或备注名修改（action.wx.nameChange），参数依次为对话ID、访客标识、昵称、备注名 */
	void onNameChange(Long recId, String visitorId, String nick, String realName);

	/** 一条 SDK 消息发送成功（action.sdk.sendSuccess），参数为发送后的记录 */
	void onSendSuccess(SdkTdDialogRecordForm record);

	/** 是否还有未读的在线对话（action.wx.checkOnline） */
	void onCheckOnline(boolean flag);
}
