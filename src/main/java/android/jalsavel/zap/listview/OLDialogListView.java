package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.ui.KSListView;
import android.jalsavel.zap.adapter.MessageRecordAdapter;
import android.util.AttributeSet;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页访客对话窗口的消息列表（MessageRecordAdapter），放在 OLDialogRefreshView 里，下拉加载更早的消息。
 * 先 setRecords，再 addRecord / prependRecords。
 */
public class OLDialogListView extends KSListView {

	private MessageRecordAdapter adapter;

	public OLDialogListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(0);
		setDivider(null);
		setScrollbarFadingEnabled(true);
		setFadingEdgeLength(0);
		// 停在底部时，新消息到来自动滚到底部
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}

	/**
	 * 显示一个对话的消息，并定位到最后一条
	 *
	 * @param item 对话项（决定是否显示已读状态）
	 */
	public void setRecords(List<TdDialogRecordForm> records, MobileDialogItem item) {
		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		if (records != null) {
			list.addAll(records);
		}
		adapter = new MessageRecordAdapter(context, list, item);
		setAdapter(adapter);
		setSelection(list.size() - 1);
	}

	/**
	 * 追加一条新消息（本地ID相同的不重复添加），滚到底部
	 */
	public void addRecord(TdDialogRecordForm record) {
		if (adapter == null || record == null) return;
		adapter.addRecord(record);
		setSelection(adapter.getCount() - 1);
	}

	/**
	 * 在前面加上更早的消息，停在原来的第一条处
	 */
	public void prependRecords(List<TdDialogRecordForm> records) {
		if (adapter == null || records == null || records.isEmpty()) return;
		adapter.prependRecords(records);
		setSelection(records.size());
	}
}
