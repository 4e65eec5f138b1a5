/*
 * Feeds the monitored-dialog list from broadcasts, passing record ids, customer ids, visitor
 * names, newest visitor words and last-word refresh signals to a MonitorListListener. The
 * constructor registers the receiver at once under seven actions, two of them in the
 * "action.ol.reading" family. onReceive unwraps the Map under "data" and calls the callback
 * matching the action; the three last-word actions carry no data and only trigger a refresh.
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.MonitorListListener;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.Map;

public class KSOnlineMonitorListBroadcastReceiver extends BroadcastReceiver {
	
	private Context context;
	private MonitorListListener monitorListener;
	
	public KSOnlineMonitorListBroadcastReceiver(Context context,MonitorListListener monitorListener){
		this.context = context;
		this.monitorListener = monitorListener;
		registerReceivers();
	}
	
	/**
	 * Filters 1 to 4 hold one action each, while filter5 groups the three last-word actions; a
	 * filter with several actions matches any of them, so the grouping changes nothing in
	 * dispatch.
	 */
	private void registerReceivers(){
		IntentFilter filter1 = new IntentFilter();  
        filter1.addAction("action.ol.monitor.updateVisitor");  
        register(filter1);
        
        IntentFilter filter = new IntentFilter();  
        filter.addAction("action.ol.monitor.updateColleague");  
        register(filter);
        
        
        IntentFilter filter3 = new IntentFilter();  
        filter3.addAction("action.ol.reading.updateVisitorName");  
        register(filter3);
        
        IntentFilter filter4 = new IntentFilter();  
        filter4.addAction("action.ol.reading.updateVisitorWord");  
        register(filter4);
        
        IntentFilter filter5 = new IntentFilter();  
        filter5.addAction("action.ol.monitor.refreshWeixinLastWord"); 
        filter5.addAction("action.ol.monitor.refreshSdkLastWord");
        filter5.addAction("action.ol.monitor.resetItemLastWord"); 
        register(filter5);
	}
	
	/**
	 * API 33 and later require the exported flag; not exported keeps the receiver to the app's own
	 * broadcasts.
	 */
	private void register(IntentFilter filter){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			context.registerReceiver(this, filter);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Map<String,Object> dataMap = (Map<String, Object>) intent.getSerializableExtra("data");
		
		CommonUtil.logInfo("broadcast", "收到在线客服通知(监控对话列表) action:"+action+"  data:"+dataMap);
		
		if(action.equals("action.ol.monitor.updateVisitor")) {
			// The array must hold at least two Long values; only the first two are copied, so
			// {12L, 34L, 56L} yields {12, 34}.
			Object[] recIds = (Object[])dataMap.get("recIds");
			Long[] rIds = new Long[] {(Long)recIds[0],(Long)recIds[1]};
			monitorListener.onUpdateVisitor(rIds);
			
		}else if(action.equals("action.ol.monitor.updateColleague")) {
			Integer customerId = (Integer)dataMap.get("customerId");
			monitorListener.onUpdateColleague(customerId);
			
		}else if(action.equals("action.ol.reading.updateVisitorName")) {
			Long recId = (Long)dataMap.get("recId");
			// The name goes through CommonUtil.toStr instead of a cast, so the stored value need
			// not be a String.
			String visitorName = CommonUtil.toStr(dataMap.get("visitorName"));
			monitorListener.onUpdateVisitorName(recId,visitorName);
			
		}else if(action.equals("action.ol.reading.updateVisitorWord")) {
			Object formObj = dataMap.get("form");
			// Three record types can arrive under "form"; each cast chooses an onUpdateVisitorWord
			// overload at compile time, and a null form or any other type calls nothing.
			if(formObj!=null){
				if(formObj instanceof TdDialogRecordForm){
					TdDialogRecordForm recordForm = (TdDialogRecordForm)formObj;
					monitorListener.onUpdateVisitorWord(recordForm);
				}else if(formObj instanceof WxDialogRecordForm){
					WxDialogRecordForm recordForm = (WxDialogRecordForm)formObj;
					monitorListener.onUpdateVisitorWord(recordForm);
				}else if(formObj instanceof SdkTdDialogRecordForm){
					SdkTdDialogRecordForm recordForm = (SdkTdDialogRecordForm)formObj;
					monitorListener.onUpdateVisitorWord(recordForm);
				}
			}
		}else if(action.equals("action.ol.monitor.refreshWeixinLastWord")) { 
			monitorListener.onRefreshWeixinLastWord();
		}else if(action.equals("action.ol.monitor.refreshSdkLastWord")) {
			monitorListener.onRefreshSdkLastWord();
		}else if(action.equals("action.ol.monitor.resetItemLastWord")) {
			monitorListener.onResetItemLastWord();
		}
        
        
    }
}
