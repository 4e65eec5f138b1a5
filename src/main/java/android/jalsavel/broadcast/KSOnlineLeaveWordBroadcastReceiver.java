/*
 * Turns the three leave-word broadcasts into LeaveWordListener calls: reload, handle with a form,
 * and delete by id. The receiver registers itself in the constructor, one filter per action, and
 * each callback's argument comes from the Map under the "data" extra.
 */
package android.jalsavel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.jalsavel.listener.LeaveWordListener;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.Map;

public class KSOnlineLeaveWordBroadcastReceiver extends BroadcastReceiver{

	private Context context;
	private LeaveWordListener leaveWordListener;
	
	public KSOnlineLeaveWordBroadcastReceiver(Context context,LeaveWordListener leaveWordListener){
		this.context = context;
		this.leaveWordListener = leaveWordListener;
		registerReceivers();
	}
	
	/**
	 * Each filter holds one action; registering the same receiver three times adds the three
	 * filters to one instance.
	 */
	private void registerReceivers(){
		IntentFilter filter1 = new IntentFilter();  
        filter1.addAction("action.ol.leaveWord.reload");  
        register(filter1);
		
        IntentFilter filter2 = new IntentFilter();  
        filter2.addAction("action.ol.leaveWord.handle");  
        register(filter2);
        
        IntentFilter filter3 = new IntentFilter();  
        filter3.addAction("action.ol.leaveWord.delete");  
        register(filter3);
	}
	
	/**
	 * On API 33 and later the receiver is marked not exported, so other apps' broadcasts do not
	 * reach it.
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
		
		CommonUtil.logInfo("broadcast", "收到访客留言通知 action:"+action+"  data:"+dataMap);
		
		// Reload carries no payload, so the map is not read in this branch.
		if(action.equals("action.ol.leaveWord.reload")) {
			leaveWordListener.onReload();
			
		}else if(action.equals("action.ol.leaveWord.handle")){
			// This branch alone checks for a missing map; with no "data" extra the handle
			// broadcast is dropped without calling the listener.
			if(dataMap!=null){
				OcLeavewordForm ocLeavewordForm = (OcLeavewordForm)dataMap.get("value");
				leaveWordListener.onHandle(ocLeavewordForm);	
			}
			
		}else if(action.equals("action.ol.leaveWord.delete")) {
			// The id must have been stored as a Long; a boxed Integer would fail this cast.
			Long id = (Long)dataMap.get("id");
			leaveWordListener.onDelete(id);	
		}
        
    }

}
