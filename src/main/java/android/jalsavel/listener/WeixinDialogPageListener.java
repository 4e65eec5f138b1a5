package android.jalsavel.listener;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

/**
 * 微信聊天窗口的广播回调（KSWeixinDialogPageBroadcastReceiver），每个方法对应一个 action.wx.* 广播。
 */
public interface WeixinDialogPageListener {

	/** 微信访客状态变化（action.wx.statusChange），参数为最新的访客对话信息 */
	void onStatusChange(WxVisitorDialogForm wxInfo);

	/** 消息发送成功（action.wx.sendSuccess），参数为该消息的本地ID */
	void onSendSuccess(Long localId);

	/** 对话结束（action.wx.endSuccess） */
	void onEndSuccess(Long wxRecId);

	/** 对话需要刷新（action.wx.refreshPage） */
	void onRefreshPage(Long wxRecId);

	/** 新到一条聊天记录（action.wx.newRecord / newRecordOnlyPage） */
	void onNewRecord(WxDialogRecordForm wxRecord);

	/** 访客昵称或备注名修改（action.wx.nameChange） */
	void onNameChange(Long wxRecId, String wxNick, String realName);

	/** 需要检查新消息提醒（action.wx.checkAlert） */
	void onCheckAlert();

	/** 一条记录重新上传（action.wx.reUpload） */
	void onReUpload(WxDialogRecordForm wxRecord);

	/** 需要检查对话记录（action.wx.checkDialogRecords） */
	void onCheckDialogRecords();

	/** 关注状态变化（action.wx.subscribeChange） */
	void onSubscribeChange();
}
