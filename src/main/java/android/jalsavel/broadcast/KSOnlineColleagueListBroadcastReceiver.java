/*
 * Receives the three colleague-list broadcasts and passes the customerId each one carries to a
 * ColleagueListListener. The constructor registers the receiver with the given context at once, so
 * it listens as soon as it is built. onReceive picks the callback by comparing the intent action
 * with the same strings the filters were built from.
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.ColleagueListListener;
import android.jalsavel.util.CommonUtil;

import java.util.Map;

public class KSOnlineColleagueListBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Registration goes through this context, not the one later handed to onReceive.
	 */
	private Context context;
	private ColleagueListListener colleagueListener;
	
	public KSOnlineColleagueListBroadcastReceiver(Context context,ColleagueListListener colleagueListener){
		this.context = context;
		this.colleagueListener = colleagueListener;
		registerReceivers();
	}
	
	/**
	 * One single-action filter per action, all registered for this same object, so one instance
	 * answers all three actions.
	 */
	private void registerReceivers(){
		IntentFilter filter1 = new IntentFilter();  
        filter1.addAction("action.ol.colleague.update");  
        register(filter1);
		
		IntentFilter filter2 = new IntentFilter();  
        filter2.addAction("action.ol.colleague.message");  
        register(filter2);
        
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("action.ol.colleague.removeAlert");
        register(filter3);
	}
	
	/**
	 * From API 33 (TIRAMISU) the receiver is registered as not exported, so only broadcasts from
	 * within the app reach it; older releases use the call without the flag.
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
		// Unchecked cast: the sender must put a Map<String,Object> under "data", and every branch
		// below reads an Integer customerId from it.
		Map<String,Object> dataMap = (Map<String, Object>) intent.getSerializableExtra("data");
		
		CommonUtil.logInfo("broadcast", "收到在线客服通知(同事对话列表) action:"+action+"  data:"+dataMap);
		
		if(action.equals("action.ol.colleague.update")) {
			Integer customerId = (Integer)dataMap.get("customerId");
			colleagueListener.onColleagueUpdate(customerId);
			
		}else if(action.equals("action.ol.colleague.message")) {
			Integer customerId = (Integer)dataMap.get("customerId");
			colleagueListener.onColleagueMessage(customerId);
			
		}else if(action.equals("action.ol.colleague.removeAlert")){
			Integer customerId = (Integer)dataMap.get("customerId");
			colleagueListener.onRemoveAlert(customerId);
		}
		
	}

}
