/*
 * Fills list rows from a list of history record maps, showing each record's visitor name, a
 * formatted time and a line naming the agents who joined it. Agent nicknames come from a chat
 * session service that getService fetches from ServiceManager on first use and then keeps in a
 * field. Rows reuse inflated views through a ViewHolder stored in the view's tag.
 */
package android.jalsavel.adapter;

import cn.jalsavel.utils.NumberUtils;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class HistoryRecordAdapter extends BaseAdapter {
	private List<Map<String, Object>> records;
	private LayoutInflater inflater;
	/**
	 * Left null until getService first needs it, then cached for all later rows.
	 */
	ChatSession service;

	public HistoryRecordAdapter(Context context, List<Map<String, Object>> records) {
		inflater = LayoutInflater.from(context);
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids don't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its three text views are looked up once, then a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item2013_historyrecord, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.visitoerName);
			holder.timeView = (TextView) convertView.findViewById(R.id.visitoerTime);
			holder.joinView = (TextView) convertView.findViewById(R.id.admit_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> record = records.get(position);
		holder.nameView.setText(CommonUtil.toStr(record.get("visitorName")));
		String timeStr = CommonUtil.toStr(record.get("diaStartTime"));
		String timeStr2 = CommonUtil.toStr(record.get("curEnterTime"));
		// The dialog start time wins, and the entry time is used only when the start time is
		// empty. If neither parses, the time text is cleared.
		Date time = CommonUtil.parseDateTime(CommonUtil.isNotEmpty(timeStr) ? timeStr : timeStr2);
		StringBuilder sb = new StringBuilder();
		if (time != null) {
			sb.setLength(0);
			sb.append(CommonUtil.formatSmartDateTime(time));
			holder.timeView.setText(sb.toString());
		} else {
			holder.timeView.setText("");
		}
		//判断接待客服是否为空
		sb.setLength(0);
		String joinCsIds =CommonUtil.toStr(record.get("joinCsIds"));
		// The prefix goes into the same builder just cleared, so admits and sb are one object.
		StringBuilder admits=sb.append("参与接待：");
		String  admitsId = null;
		if(CommonUtil.isNotEmpty(joinCsIds)){
			admitsId=joinCsIds;
			// Ids are separated by "§". For "3§8" with the current agent's id 3, own nickname "A"
			// and agent 8's nickname "B", the text becomes the prefix plus "A,B," before trimming.
			String[] gets=admitsId.split("§");
			//获取缓存的客服Id
			PcCustomerInfo myInfo =getService().getCurrentCustomer();
			Integer myId=myInfo.getCustomerId();
			//循环匹配客服并拼成客服昵称字符串
		    for(String j:gets){
		    	// The current agent's nickname comes from its own cached info; any other id is
		    	// looked up and skipped when the lookup returns null.
		    	if(NumberUtils.isEqualsInt(myId, CommonUtil.toInteger(j))){
		    		admits.append(CommonUtil.toStr(myInfo.getNickName())).append(",");
		    	}else{
		    		//根据客服id去缓存中取得客服信息对象
		    		PcCustomerInfo other =getService().getCustomerById(CommonUtil.toInteger(j));
		    		if(other!=null){
		    		    String friend=other.getNickName();
		    		    CommonUtil.logInfo("msg", " 参与接待 222:  "+friend);
		    		    admits.append(CommonUtil.toStr(friend)).append(",");
		    		}
		    	}
		    }
		    admitsId=admits.toString();
		    // The last character is cut only when it is the trailing comma, which is there
		    // whenever at least one nickname was appended.
		    if(admitsId.endsWith(",")){
			    admitsId=admitsId.substring(0, admitsId.length()-1);
		    }	
		}else{
			// With no joined ids the line reads the prefix followed by "无".
			admits.append("无");
			admitsId=admits.toString();
		}
		holder.joinView.setText(CommonUtil.toStr(admitsId));
		return convertView;
	}

	public final class ViewHolder {
		public TextView nameView;
		public TextView timeView;
		public TextView unusedView;
		public TextView joinView;
	}
	/**
	 * Fetches the sync service from ServiceManager only while the field is null.
	 */
	protected ChatSession getService() {
		if (service == null)
			service = ServiceManager.getInstance().getSyncService();
		return service;
	}

}
