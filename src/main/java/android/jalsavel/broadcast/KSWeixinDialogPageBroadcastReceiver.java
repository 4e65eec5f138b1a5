/*
 * Drives a WeChat chat page from broadcasts, passing visitor status, sent and ended dialogs, page
 * refreshes, new records, name changes, alerts, re-uploads, record checks and subscription changes
 * to a WeixinDialogPageListener. The constructor registers eleven actions across nine filters on
 * the given context. onReceive reads typed values from the Map under "data" and calls the callback
 * for the action; newRecord and newRecordOnlyPage share one callback, and the alert, record-check
 * and subscription actions carry no payload.
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.WeixinDialogPageListener;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Map;

public class KSWeixinDialogPageBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private WeixinDialogPageListener weixinDialogPageListener;

	public KSWeixinDialogPageBroadcastReceiver(Context context,WeixinDialogPageListener weixinDialogPageListener) {
		this.context = context;
		this.weixinDialogPageListener = weixinDialogPageListener;
		registerReceivers();
	}

	/**
	 * Filters 1 and 8 each hold two actions and the rest hold one; all are registered for this
	 * same object, so the grouping only changes how filters are built, not dispatch.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.wx.statusChange");
		filter.addAction("action.wx.sendSuccess");
		register(filter);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("action.wx.endSuccess");
		register(filter2);
		
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("action.wx.refreshPage");
		register(filter3);
		
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("action.wx.newRecord");
		register(filter4);
		
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("action.wx.newRecordOnlyPage");
		register(filter5);
		
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("action.wx.nameChange");
		register(filter6);
		
		IntentFilter filter7 = new IntentFilter();
		filter7.addAction("action.wx.checkAlert");
		register(filter7);
		
		IntentFilter filter8 = new IntentFilter();
		filter8.addAction("action.wx.reUpload");
		filter8.addAction("action.wx.checkDialogRecords");
		register(filter8);
		
		IntentFilter filter9 = new IntentFilter();
		filter9.addAction("action.wx.subscribeChange");
		register(filter9);
	}

	/**
	 * API 33 and later register the receiver as not exported.
	 */
	private void register(IntentFilter filter) {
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

		CommonUtil.logInfo("broadcast", "收到微信通知(聊天窗口) action:" + action + "  data:" + dataMap);

		if (action.equals("action.wx.statusChange")) {
			WxVisitorDialogForm wxInfo = (WxVisitorDialogForm)dataMap.get("wxInfo");
			weixinDialogPageListener.onStatusChange(wxInfo);

		}else if(action.equals("action.wx.sendSuccess")) {
			WxDialogRecordForm wxRecord = (WxDialogRecordForm)dataMap.get("wxRecord");
			// Here the local id is a Long; the page callback gets only this id, not the record.
			Long id = wxRecord.getLocalId();
			weixinDialogPageListener.onSendSuccess(id);

		}else if(action.equals("action.wx.endSuccess")) {
			// End and refresh both read the Long under "wxRecId" and differ only in which callback
			// they call.
			Long wxRecId = (Long)dataMap.get("wxRecId");
			weixinDialogPageListener.onEndSuccess(wxRecId);

		}else if(action.equals("action.wx.refreshPage")) {
			Long wxRecId = (Long)dataMap.get("wxRecId");
			weixinDialogPageListener.onRefreshPage(wxRecId);

		}else if(action.equals("action.wx.newRecord")||action.equals("action.wx.newRecordOnlyPage")) {
			WxDialogRecordForm wxRecord = (WxDialogRecordForm)dataMap.get("wxRecord");
			// The send time is replaced with CommonUtil.copyDate of itself before the page sees
			// the record.
			wxRecord.setSendTime(CommonUtil.copyDate(wxRecord.getSendTime()));
			weixinDialogPageListener.onNewRecord(wxRecord);

		}else if(action.equals("action.wx.nameChange")) {
			// Any exception from the casts, the reads or the listener call is logged and
			// swallowed.
			try{
				Long wxRecId = (Long)dataMap.get("wxRecId");
				String wxNick = (String)dataMap.get("wxNick");
				String realName = (String)dataMap.get("realName");
				weixinDialogPageListener.onNameChange(wxRecId, wxNick,realName);
			}catch (Exception e) {
				CommonUtil.logError("msg", e);
			}

		}else if(action.equals("action.wx.checkAlert")) {
			weixinDialogPageListener.onCheckAlert();
			
		}else if(action.equals("action.wx.reUpload") && dataMap.get("wxRecord") instanceof WxDialogRecordForm) {
			WxDialogRecordForm wxRecord = (WxDialogRecordForm)dataMap.get("wxRecord");
			weixinDialogPageListener.onReUpload(wxRecord);	
			
		}else if( action.equals("action.wx.checkDialogRecords")) {
			weixinDialogPageListener.onCheckDialogRecords();
			
		}else if( action.equals("action.wx.subscribeChange")) {
			weixinDialogPageListener.onSubscribeChange();
			
		}
	}

}
