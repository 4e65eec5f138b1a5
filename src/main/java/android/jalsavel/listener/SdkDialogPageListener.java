package android.jalsavel.listener;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

/**
 * SDK（APP）访客聊天窗口的广播回调（KSSdkDialogPageBroadcastReceiver），每个方法对应一个广播。
 */
public interface SdkDialogPageListener {

	/** 访客状态或信息变化（action.sdk.statusChange），参数为最新的访客信息 */
	void onStatusChange(SdkTdVisitorInfoForm sdkInfo);

	/** 新到一条聊天记录（action.sdk.newRecord） */
	void onNewRecord(SdkTdDialogRecordForm record);

	/** 我发出的消息服务器已收到（action.sdk.sendSuccess），参数为该消息的本地ID */
	void onSendSuccess(String localId);

	/** 访客正在输入（action.sdk.predictWord），参数为会话ID */
	void onPredictWord(Long recId);

	/** 访客昵称或备注名修改（action.wx.nameChange） */
	void onNameChange(Long recId, String nick, String realName);

	/** 需要检查新消息提醒（action.wx.checkAlert） */
	void onCheckAlert();

	/** 一条记录需要重新上传（action.wx.reUpload） */
	void onReUpload(SdkTdDialogRecordForm record);

	/** 需要重新检查对话记录（action.wx.checkDialogRecords） */
	void onCheckDialogRecords();
}
