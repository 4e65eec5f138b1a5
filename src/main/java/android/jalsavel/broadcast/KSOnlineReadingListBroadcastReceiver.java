/*
 * Relays the browsing-visitor list broadcasts to a ReadingListListener: an update with two record
 * ids, a name update with a visitor sub-form, and a clear of leaving visitors with a list of ids.
 * The constructor registers one filter per action on the given context, and onReceive reads the
 * matching entry from the Map under "data".
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.ReadingListListener;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.util.List;
import java.util.Map;

public class KSOnlineReadingListBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private ReadingListListener readingListener;
	
	public KSOnlineReadingListBroadcastReceiver(Context context,ReadingListListener readingListener){
		this.context = context;
		this.readingListener = readingListener;
		registerReceivers();
	}
	
	/**
	 * Same object for all three filters, so this instance receives every listed action.
	 */
	private void registerReceivers(){
		IntentFilter filter1 = new IntentFilter();  
        filter1.addAction("action.ol.reading.update");  
        register(filter1);
		
        IntentFilter filter2 = new IntentFilter();  
        filter2.addAction("action.ol.reading.updateName");  
        register(filter2);
        
        IntentFilter filter3 = new IntentFilter();  
        filter3.addAction("action.ol.reading.clearLeaving");  
        register(filter3);
	}
	
	/**
	 * From API 33 the not-exported flag limits delivery to the app's own broadcasts.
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
		
		CommonUtil.logInfo("broadcast", "收到在线客服通知(浏览中访客列表) action:"+action+"  data:"+dataMap);
		
		if(action.equals("action.ol.reading.update")) {
			// Expects an Object array of at least two Longs and passes the first two, e.g. {7L,
			// 9L} becomes {7, 9}.
			Object[] recIds = (Object[])dataMap.get("recIds");
			Long[] rIds = new Long[] {(Long)recIds[0],(Long)recIds[1]};
			readingListener.onUpdate(rIds);
			
		}else if(action.equals("action.ol.reading.updateName")) {
			TdVisitorInfoSubForm subForm = (TdVisitorInfoSubForm)dataMap.get("subForm");
			readingListener.onUpdateName(subForm);
		}else if(action.equals("action.ol.reading.clearLeaving")) {
			// The cast to List<Long> is not checked per element because of erasure; a non-Long
			// element only fails where the listener reads it as a Long.
			List<Long> recIds = (List<Long>)dataMap.get("recIds");
			readingListener.onClearLeaving(recIds);
		}
        
    }
}
