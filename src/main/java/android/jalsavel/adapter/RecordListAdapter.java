package android.jalsavel.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 聊天记录查询结果列表：每行一条记录，键 wxNick（发送人）、wxtime（时间）、content（内容）。
 * 发送人和内容可以是带关键字高亮的 SpannableString，原样显示。
 * 列表由调用方直接增删，改完调用 notifyDataSetChanged。
 */
public class RecordListAdapter extends BaseAdapter {

	private final List<Map<String, Object>> records;
	private final LayoutInflater inflater;

	public RecordListAdapter(Context context, List<Map<String, Object>> records) {
		this.records = records;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_virecord_item, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.main_virecord_item_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.main_virecord_item_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.main_virecord_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> record = records.get(position);
		holder.titleView.setText(toText(record.get("wxNick")));
		holder.timeView.setText(toText(record.get("wxtime")));
		holder.contentView.setText(toText(record.get("content")));
		return convertView;
	}

	/** 带样式的文字（高亮）原样返回，其它转成字符串，null 为空串 */
	private static CharSequence toText(Object value) {
		return value instanceof CharSequence ? (CharSequence) value : CommonUtil.toStr(value);
	}

	private static class ViewHolder {
		TextView titleView;
		TextView timeView;
		TextView contentView;
	}
}
