/*
 * Routes WeChat dialog-list broadcasts to a WeixinDialogListListener: ignored and new visitors,
 * new and sent records, name changes and online checks. The constructor registers one filter per
 * action on the given context. onReceive reads typed values from the Map under the "data" extra
 * and calls the matching callback. The ignoreVisitor, newVisitor, nameChange and checkOnline names
 * are also in KSSdkDialogListBroadcastReceiver's filters, so one such broadcast can reach both
 * receivers if both are registered.
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.WeixinDialogListListener;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Map;

public class KSWeixinDialogListBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private WeixinDialogListListener weixinDialogListener;

	public KSWeixinDialogListBroadcastReceiver( Context context,WeixinDialogListListener weixinDialogListener) {
		this.context = context;
		this.weixinDialogListener = weixinDialogListener;
		registerReceivers();
	}

	/**
	 * Each action gets its own filter, and the same receiver is registered for all six.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.wx.ignoreVisitor");
		register(filter);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("action.wx.newVisitor");
		register(filter2);
		
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("action.wx.newRecord");
		register(filter3);
		
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("action.wx.nameChange");
		register(filter4);
		
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("action.wx.sendSuccess");
		register(filter5);
		
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("action.wx.checkOnline");
		register(filter6);
	}

	/**
	 * On API 33 and later the receiver is registered as not exported.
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

		CommonUtil.logInfo("broadcast", "收到微信通知(对话列表) action:" + action + "  data:" + dataMap);

		if (action.equals("action.wx.ignoreVisitor")) {
			// The visitor is named by the Long stored under "wxRecId".
			Long wxRecId = (Long) dataMap.get("wxRecId");
			weixinDialogListener.onIgnoreVisitor(wxRecId);

		}else if(action.equals("action.wx.newVisitor")) {
			WxVisitorDialogForm wxInfo = (WxVisitorDialogForm)dataMap.get("wxInfo");
			weixinDialogListener.onNewVisitor(wxInfo);

		}else if(action.equals("action.wx.newRecord")) {
			WxDialogRecordForm wxRecord = (WxDialogRecordForm)dataMap.get("wxRecord");
			// The send time is replaced with CommonUtil.copyDate of itself before the listener
			// gets the record.
			wxRecord.setSendTime(CommonUtil.copyDate(wxRecord.getSendTime()));
			weixinDialogListener.onNewRecord(wxRecord);

		}else if(action.equals("action.wx.nameChange")) {
			// Failed casts, a missing map or listener exceptions are logged here and do not leave
			// onReceive.
			try{
				Long wxRecId = (Long)dataMap.get("wxRecId");
				String wxId = (String)dataMap.get("wxId");
				String wxNick = (String)dataMap.get("wxNick");
				String realName = (String)dataMap.get("realName");
				weixinDialogListener.onNameChange(wxRecId, wxId, wxNick,realName);
			}catch (Exception e) {
				CommonUtil.logError("msg", e);
			}

		}else if(action.equals("action.wx.sendSuccess")) {
			// The whole sent record is passed, not just its local id as on the chat page.
			WxDialogRecordForm wxRecord = (WxDialogRecordForm)dataMap.get("wxRecord");
			weixinDialogListener.onSendSuccess(wxRecord);

		}else if(action.equals("action.wx.checkOnline")) {
			// Unboxing needs a non-null Boolean under "flag".
			boolean flag = (Boolean)dataMap.get("flag");
			weixinDialogListener.onCheckOnline(flag);
		}

	}

}
