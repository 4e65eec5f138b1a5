/*
 * Drives an SDK chat page from broadcasts, passing status changes, new and sent records,
 * predicted-word notices, name changes, alerts, re-uploads and record checks to a
 * SdkDialogPageListener. All eight actions share one filter that the constructor registers
 * straight away. onReceive reads typed values from the Map under "data" and calls the callback for
 * the action; the alert and record-check actions carry no data.
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.SdkDialogPageListener;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.util.Map;

public class KSSdkDialogPageBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private SdkDialogPageListener sdkDialogPageListener;

	public KSSdkDialogPageBroadcastReceiver(Context context,SdkDialogPageListener sdkDialogPageListener) {
		this.context = context;
		this.sdkDialogPageListener = sdkDialogPageListener;
		registerReceivers();
	}

	/**
	 * One filter matches all eight actions; registration is written inline here rather than
	 * through a helper, with the same not-exported choice on API 33 and later.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.sdk.statusChange");
		filter.addAction("action.sdk.newRecord");
		filter.addAction("action.sdk.sendSuccess");
		filter.addAction("action.sdk.predictWord");
		filter.addAction("action.wx.nameChange");
		filter.addAction("action.wx.checkAlert");
		filter.addAction("action.wx.reUpload");
		filter.addAction("action.wx.checkDialogRecords");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Map<String, Object> dataMap = (Map<String, Object>) intent.getSerializableExtra("data");

		CommonUtil.logInfo("broadcast", "收到SDK通知(聊天窗口) action:" + action + "  data:" + dataMap);

		if (action.equals("action.sdk.statusChange")) {
			SdkTdVisitorInfoForm sdkInfo = (SdkTdVisitorInfoForm)dataMap.get("sdkInfo");
			sdkDialogPageListener.onStatusChange(sdkInfo);

		}else if(action.equals("action.sdk.newRecord")) {
			SdkTdDialogRecordForm wxRecord = (SdkTdDialogRecordForm)dataMap.get("wxRecord");
			// The add time is replaced with CommonUtil.copyDate of itself before the record goes
			// to the page.
			wxRecord.setAddTime(CommonUtil.copyDate(wxRecord.getAddTime()));
			sdkDialogPageListener.onNewRecord(wxRecord);

		}else if(action.equals("action.sdk.sendSuccess")) {
			SdkTdDialogRecordForm wxRecord = (SdkTdDialogRecordForm)dataMap.get("wxRecord");
			// The page needs only the String local id of the sent record.
			String localId = wxRecord.getLocalId();
			sdkDialogPageListener.onSendSuccess(localId);

		}else if(action.equals("action.sdk.predictWord")){
			// The value read under "recId" is passed as the session id.
			Long sessionId = (Long)dataMap.get("recId");
			sdkDialogPageListener.onPredictWord(sessionId);
			
		}else if(action.equals("action.wx.nameChange")) {
			// Cast or listener failures are logged and swallowed instead of leaving onReceive.
			try{
				Long wxRecId = (Long)dataMap.get("wxRecId");
				String wxNick = (String)dataMap.get("wxNick");
				String realName = (String)dataMap.get("realName");
				sdkDialogPageListener.onNameChange(wxRecId, wxNick,realName);
			}catch (Exception e) {
				CommonUtil.logError("msg", e);
			}

		}else if(action.equals("action.wx.checkAlert")) {
			sdkDialogPageListener.onCheckAlert();
			
		}else if(action.equals("action.wx.reUpload") && dataMap.get("wxRecord") instanceof SdkTdDialogRecordForm) {
			SdkTdDialogRecordForm wxRecord = (SdkTdDialogRecordForm)dataMap.get("wxRecord");
			sdkDialogPageListener.onReUpload(wxRecord);	
			
		}else if( action.equals("action.wx.checkDialogRecords")) {
			sdkDialogPageListener.onCheckDialogRecords();
		}

	}

}
