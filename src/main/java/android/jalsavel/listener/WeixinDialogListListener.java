package android.jalsavel.listener;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

/**
 * 微信对话列表的广播回调（KSWeixinDialogListBroadcastReceiver），每个方法对应一个 action.wx.* 广播。
 */
public interface WeixinDialogListListener {

	/** 访客被忽略，从等待列表移除（action.wx.ignoreVisitor），参数为微信对话ID */
	void onIgnoreVisitor(Long wxRecId);

	/** 新的或有变化的微信访客（action.wx.newVisitor） */
	void onNewVisitor(WxVisitorDialogForm wxInfo);

	/** 新到一条微信聊天记录（action.wx.newRecord） */
	void onNewRecord(WxDialogRecordForm wxRecord);

	/** 访客昵称或备注名修改（action.wx.nameChange），参数依次为对话ID、微信号、昵称、备注名 */
	void onNameChange(Long wxRecId, String wxId, String wxNick, String realName);

	/** 一条消息发送成功（action.wx.sendSuccess），参数为发送后的记录 */
	void onSendSuccess(WxDialogRecordForm wxRecord);

	/** 是否还有未读的在线对话（action.wx.checkOnline） */
	void onCheckOnline(boolean flag);
}
