/*
 * A chat-style list of WeChat dialog records built on ChatRecordAdapter. initRecords, reached
 * through setRecords or setRecordsAt, creates a fresh adapter each time and picks the starting
 * row. Every other method except getItemAt assumes that adapter already exists.
 */
package android.jalsavel.activity;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.adapter.ChatRecordAdapter;
import android.jalsavel.model.ChildItem;
import android.jalsavel.ui.KSListView;
import android.jalsavel.util.CommonUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.List;

//对话记录列表
public class WeixinDialogPageList extends KSListView{
	private ChatRecordAdapter adapter;
	public WeixinDialogPageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setSelector(R.drawable.x_message_list); 
		this.setCacheColorHint(0);
		this.setDivider(getResources().getDrawable(R.color.transparency));
		this.setScrollbarFadingEnabled(true);
		this.setFadingEdgeLength(0);
	}
	
	/**
	 * Appends one record, then selects the last row so the newest record is in view.
	 */
	public void addRecord(WxDialogRecordForm record){
		adapter.addRecord(record);
		setSelection(getCount() - 1);
	}
	/**
	 * After adding, selects the position equal to the number of records just added.
	 */
	public void addRecords(List<WxDialogRecordForm> records){
		adapter.addRecords(records);
		this.setSelection(records.size());
	}
	public void setFilter(String key){
		adapter.setFilter(key);
	}
	public WxDialogRecordForm getRecord(int position){
		return (WxDialogRecordForm)adapter.getItem(position);
	}
	/**
	 * Unlike getRecord, returns null instead of throwing while no adapter exists.
	 */
	public Object getItemAt(int position){
		if(adapter != null) return adapter.getItem(position);
		return null;
	}
	
	public void setRecords(List<WxDialogRecordForm> records, ChildItem wxItem){
		setRecords(records, wxItem, true);
	}
	
	public void setRecordsAt(List<WxDialogRecordForm> records, ChildItem wxItem, Integer index){
		initRecords(records, wxItem, index, true);
	}
	public VoicePlayer getVoicePlayer(){
		return adapter.getVoicePlayer();
	}
	/**
	 * Replaces any previous adapter. With a null index the last row is selected; for example 10
	 * records select position 9.
	 */
	public void initRecords(List<WxDialogRecordForm> records, ChildItem wxItem, Integer index, boolean isUserClick){
		CommonUtil.logDebug("msg", "初始化对话记录 records:"+records.size());
		adapter = new ChatRecordAdapter(context, records, wxItem, isUserClick);
		this.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if(index == null){
			this.setSelection(records.size() - 1);
		}else{
			this.setSelection(index);
		}
	}
	
	public void setRecords(List<WxDialogRecordForm> records, ChildItem wxItem, boolean isUserClick){
		initRecords(records, wxItem, null, isUserClick);
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void setKeyword(String keyword){
		adapter.setKeyword(keyword);
	}
	
	public void setLastRecId(Long recId){
		adapter.setLastRecId(recId);
	}

	public void updateRecordStatus(String num, int status){
		adapter.updateRecordStatus(num, status);
	}

	/**
	 * After the base handling, a tap on any row also closes the panels of a WeixinDialogPage host.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		super.onItemClick(parent, v, position, id);
		//点击面板中的任何地方需要要关闭面板
		if(this.context instanceof WeixinDialogPage) ((WeixinDialogPage)this.context).dismissPanels();
	}
	
}
