package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.ui.KSListView;
import android.jalsavel.zap.adapter.ChatMessageAdapter;
import android.util.AttributeSet;

import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事对话窗口的消息列表（ChatMessageAdapter），放在 OLColleagueDialogRefreshView 里，下拉加载更早的消息。
 * 先 setRecords，再 addRecord / prependRecords。
 */
public class OLColleagueDialogListView extends KSListView {

	private ChatMessageAdapter adapter;

	public OLColleagueDialogListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(0);
		setDivider(null);
		setScrollbarFadingEnabled(true);
		setFadingEdgeLength(0);
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}

	/**
	 * 显示与一个同事的消息，并定位到最后一条
	 *
	 * @param title 同事名称（显示在对方的消息上）
	 */
	public void setRecords(List<OcColleagueDialogRecordForm> records, String title) {
		List<OcColleagueDialogRecordForm> list = new ArrayList<OcColleagueDialogRecordForm>();
		if (records != null) {
			list.addAll(records);
		}
		adapter = new ChatMessageAdapter(context, list, title);
		setAdapter(adapter);
		setSelection(list.size() - 1);
	}

	/**
	 * 追加一条新消息，滚到底部
	 */
	public void addRecord(OcColleagueDialogRecordForm record) {
		if (adapter == null || record == null) return;
		adapter.addRecord(record);
		setSelection(adapter.getCount() - 1);
	}

	/**
	 * 在前面加上更早的消息，停在原来的第一条处
	 */
	public void prependRecords(List<OcColleagueDialogRecordForm> records) {
		if (adapter == null || records == null || records.isEmpty()) return;
		adapter.prependRecords(records);
		setSelection(records.size());
	}
}
