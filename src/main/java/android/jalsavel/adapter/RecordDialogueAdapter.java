package android.jalsavel.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.activity.VisitorDataActivity;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线历史对话的聊天记录（只读）。显示见 {@link BaseRecordAdapter}。
 * intentData 是历史对话页的参数：visitorName、visitorId、recId，点访客头像时用来打开访客资料。
 */
public class RecordDialogueAdapter extends BaseRecordAdapter<OcHdDialogRecordForm> {

	private final Map<String, Object> intentData;

	public RecordDialogueAdapter(Context context, List<OcHdDialogRecordForm> records, Map<String, Object> intentData) {
		super(context, records, true);
		this.intentData = intentData != null ? intentData : new HashMap<String, Object>();
	}

	/** 记录列表变了，重新计算时间标签 */
	public void rebuildItems() {
		refreshData();
	}

	@Override
	protected int getRecType(OcHdDialogRecordForm record) {
		return record.getRecType() == null ? 1 : record.getRecType();
	}

	@Override
	protected String getContent(OcHdDialogRecordForm record) {
		return record.getRecContent();
	}

	@Override
	protected Date getTime(OcHdDialogRecordForm record) {
		return record.getAddTime();
	}

	@Override
	protected String getSenderName(OcHdDialogRecordForm record) {
		return record.getSender();
	}

	@Override
	protected Integer getCustomerId(OcHdDialogRecordForm record) {
		return record.getCustomerId();
	}

	/** 历史记录没有本地发送状态 */
	@Override
	protected Object getLocalId(OcHdDialogRecordForm record) {
		return null;
	}

	@Override
	protected Integer getLocalStatus(OcHdDialogRecordForm record) {
		return null;
	}

	@Override
	protected void setLocalStatus(OcHdDialogRecordForm record, Integer status) {
		// 历史记录没有本地发送状态，无需保存
	}

	@Override
	protected String getMsgType(OcHdDialogRecordForm record) {
		return HtmlUtils.getMsgType(record.getRecContent());
	}

	@Override
	protected String getDisplayHtml(OcHdDialogRecordForm record) {
		String content = record.getRecContent();
		if (getRecType(record) == 5) {
			return HtmlUtils.formatContent(HtmlUtils.toPlainText(content), 1);
		}
		return HtmlUtils.formatContent(content, getRecType(record));
	}

	@Override
	protected String getImageUrl(OcHdDialogRecordForm record) {
		return HtmlUtils.getImagePath(record.getRecContent());
	}

	/** 访客头像：只读打开访客资料 */
	@Override
	protected void openVisitorInfo() {
		MobileDialogItem item = new MobileDialogItem();
		Object recId = intentData.get("recId");
		item.setRecId(recId instanceof Long ? (Long) recId : null);
		item.setName(CommonUtil.toStr(intentData.get("visitorName")));
		item.setVisitorId(CommonUtil.toStr(intentData.get("visitorId")));
		item.setIconRes(R.drawable.type_normal);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("item", item);
		data.put("ReadOnly", Boolean.TRUE);
		AppUtil.startActivityWithData(context, data, VisitorDataActivity.class);
	}

	@Override
	protected String getVisitorName() {
		return CommonUtil.toStr(intentData.get("visitorName"));
	}
}
