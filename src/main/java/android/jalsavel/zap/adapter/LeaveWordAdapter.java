package android.jalsavel.zap.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flat list of leave words; the list is kept by reference, so changes to it show only after the
 * adapter is notified.
 */
public class LeaveWordAdapter extends BaseAdapter {

	private View.OnClickListener deleteListener;   
	private Context context;
	private List<OcLeavewordForm> leaveWords;
	
	public LeaveWordAdapter(Context context, List<OcLeavewordForm> leaveWords) {
		super();
		this.leaveWords = leaveWords;
		this.context = context;
	}

	@Override
	public int getCount() {
		return leaveWords.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions are clamped. With 3 items, 7 gives item 2 and -1 gives item 0; an
		// empty list gives null.
		int leaveWordCount = leaveWords.size();
		if(leaveWordCount < 1)
			return null;

		if(position >= leaveWordCount)
			position = leaveWordCount-1;
		
		if(position < 0)
			position = 0;

		return leaveWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The view's tag holds the ViewHolder, so it must not be set to anything else.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item2013_leaveword, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.leaveImg);
			viewHolder.topic = (TextView) convertView.findViewById(R.id.leaveTopic);
			viewHolder.time = (TextView) convertView.findViewById(R.id.leaveTime);
			viewHolder.count = (TextView) convertView.findViewById(R.id.leaveCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OcLeavewordForm leaveWord = leaveWords.get(position);
		// Status 0 shows the marker; INVISIBLE keeps its space so rows stay aligned.
		if(NumberUtils.isEqualsInt(leaveWord.getStatus(), 0)){
			viewHolder.image.setVisibility(View.VISIBLE);
		}else {
			viewHolder.image.setVisibility(View.INVISIBLE);
		}
		// Province "A" with user "B" gives "A[B]"; brackets appear only when the name is
		// non-empty.
		StringBuffer topic = new StringBuffer();
		topic.append(CommonUtil.toStr(leaveWord.getSourceProvince()));
		String name = leaveWord.getUsername();
		if(CommonUtil.isNotEmpty(name)){
			topic.append("[").append(name);
			topic.append("]");
		}
		String topicStr = topic.toString();
		viewHolder.topic.setText(topicStr);
		viewHolder.time.setText(CommonUtil.formatSmartDate(leaveWord.getLeaveTime(), false));
		String ct = CommonUtil.toStr(leaveWord.getLeaveTopic());
		// When there is no topic, the content is shown in its place.
		if(CommonUtil.isEmpty(ct)){
			ct = CommonUtil.toStr(leaveWord.getLeaveContent());
		}
		viewHolder.count.setText(ct);
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView topic;
		private TextView time;
		private TextView count;
	}
	
	/**
	 * Created once. The clicked view's tag must be the Long id; the delete broadcast carries it
	 * under "id" and is sent only when OK is pressed.
	 */
	public View.OnClickListener getDeleteListener(){
		if(deleteListener == null){
			deleteListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Long id = (Long) v.getTag();
					new FrameDialog(context, "删除留言" ,  "是否删除留言，删除后不可恢复?" ){
						@Override
						public void onOkClick() {
							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("id", id);
							AppUtil.sendBroadcastWithData(context, "action.ol.leaveWord.delete", dataMap);
							super.onOkClick();
						}
					};
				}
			};
		}
		return deleteListener;
	}
}
