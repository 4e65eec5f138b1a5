package android.jalsavel.activity2014;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.message.MessageAdapter;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.ui.KSListView;
import android.jalsavel.zap.activity.DialogSdkActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import java.util.List;

/**
 * List of dialog records backed by a MessageAdapter that is rebuilt on every loadRecords call. The
 * other methods use that adapter, so loadRecords must run first.
 */
public class SdkDialogPageList extends KSListView {

	private MessageAdapter adapter;

	public SdkDialogPageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context field is inherited from KSListView. It must be set here because the adapter
		// is built with it and onItemClick checks its type.
		this.context = context;
		setSelector(R.drawable.x_message_list);
		setCacheColorHint(0x0);
		setDivider(getResources().getDrawable(R.color.transparency));
		setScrollbarFadingEnabled(true);
		setFadingEdgeLength(0);
	}
	
	public void loadRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem messageListMap) {
		loadRecords(records, messageListMap, true);
	}
	
	public void loadRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem messageListMap, boolean showHeader) {
		loadRecords(records, messageListMap, null, showHeader);
	}
	
	public void loadRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem messageListMap, Integer selectedIndex) {
		loadRecords(records, messageListMap, selectedIndex, true);
	}
		
	public void loadRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem messageListMap, Integer selectedIndex, boolean showHeader) {
		CommonUtil.logInfo("msg", "初始化对话记录 records:" +records.size());
		adapter = new MessageAdapter(context, records, messageListMap, showHeader);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// 初始化选中
		if (selectedIndex == null) {
			// With no index given, the last record is selected so the list opens at the newest
			// entry. An empty list gives -1 here.
			setSelection(records.size() - 1);
		} else {
			setSelection(selectedIndex);
		}
	}
	
	/**
	 * Precondition: loadRecords has run. Unlike getItemAt, there is no null check on the adapter.
	 */
	public SdkTdDialogRecordForm getRecord(int position) {
		return (SdkTdDialogRecordForm) adapter.getItem(position);
	}
	
	public void appendRecords(List<SdkTdDialogRecordForm> records) {
		adapter.prependRecords(records);
		// Selecting records.size() positions the list just past the newly added batch. For
		// example, 20 added records select position 20.
		setSelection(records.size());
	}
	
	public void appendRecord(SdkTdDialogRecordForm record) {
		adapter.addRecord(record);
		setSelection(adapter.getCount() - 1);
	}
	
	public void filterByKeyword(String keyword) {
		adapter.markSendFailed(keyword);
	}
	
	public void highlightKeyword(String keyword) {
		adapter.startProgress(keyword);
	}
	
	public void locateKeyword(String keyword, int startIndex) {
		adapter.updateProgress(keyword, startIndex);
	}
	
	public void clearKeyword(String keyword) {
		adapter.removeProgress(keyword);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int arg2,	long arg3) {
		super.onItemClick(adapterView, view, arg2, arg3);
        // Only a DialogSdkActivity host is told about the click. Other hosts get only the base
        // behaviour.
        if (context instanceof DialogSdkActivity) {
        	((DialogSdkActivity)context).onRecordClick();
        }
	}
	
	public VoicePlayer getVoicePlayer() {
		return adapter.getVoicePlayer();
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	public Object getItemAt(int index) {
		return adapter != null ? adapter.getItem(index) : null;
	}
}
