package android.jalsavel.activity;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.adapter.SdkRecordAdapter;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.ui.KSListView;
import android.jalsavel.zap.activity.DialogSdkActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import java.util.List;

/**
 * SDK 对话记录列表
 */
public class SdkDialogPageList extends KSListView {

    /**
     * Stays null until initRecords runs, and most methods below cast and use it directly, so
     * initRecords has to come first.
     */
    private SdkRecordAdapter adapter;

    public SdkDialogPageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSelector(R.drawable.x_message_list);
        // A cache colour hint of 0 is transparent, so scrolling does not paint a solid background
        // behind rows.
        setCacheColorHint(0);
        setDivider(getResources().getDrawable(R.color.transparency));
        setScrollbarFadingEnabled(true);
        setFadingEdgeLength(0);
    }

    public void addRecord(SdkTdDialogRecordForm record) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.addRecord(record);
        this.setSelection(messageAdapter.getCount() - 1);
    }

    /**
     * Selects the position equal to the number of new records; for example, 20 appended records
     * select row 20.
     */
    public void appendRecords(List<SdkTdDialogRecordForm> records) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.addRecords(records);
        this.setSelection(records.size());
    }

    public void setQuery(String query) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.setQuery(query);
    }

    public SdkTdDialogRecordForm getRecord(int position) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        return (SdkTdDialogRecordForm) messageAdapter.getItem(position);
    }

    /**
     * Like getRecord, but returns null instead of failing when no adapter is set yet.
     */
    public Object getAdapterItem(int position) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        if (messageAdapter != null) {
            return messageAdapter.getItem(position);
        } else {
            return null;
        }
    }

    public void showRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem dialogItem) {
        this.resetRecords(records, dialogItem, true);
    }

    public void showRecordsAt(List<SdkTdDialogRecordForm> records, SdkDialogItem dialogItem, Integer at) {
        this.initRecords(records, dialogItem, at, true);
    }

    public VoicePlayer getVoicePlayer() {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        return messageAdapter.getVoicePlayer();
    }

    /**
     * Builds a new adapter every time. With at null it selects the last record, for example row 9
     * for 10 records. records must not be null, since its size is read first.
     */
    public void initRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem dialogItem, Integer at, boolean normal) {
        android.jalsavel.util.CommonUtil.logInfo("msg", "初始化对话记录 records:" + records.size());
        adapter = new SdkRecordAdapter(context, records, dialogItem, normal);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (at == null) {
            setSelection(records.size() - 1);
        } else {
            setSelection(at);
        }
    }

    public void resetRecords(List<SdkTdDialogRecordForm> records, SdkDialogItem dialogItem, boolean normal) {
        this.initRecords(records, dialogItem, null, normal);
    }

    public void refresh() {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.setSearchText(searchText);
    }

    public void setFilterText(String filterTexts) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.setFilterText(filterTexts);
    }

    public void highlightText(String searchText, int position) {
        SdkRecordAdapter messageAdapter = (SdkRecordAdapter) adapter;
        messageAdapter.highlightText(searchText, position);
    }

    /**
     * Tells the host activity only when this list sits in a DialogSdkActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (context instanceof DialogSdkActivity) {
            ((DialogSdkActivity) context).onRecordClick();
        }
    }

}
