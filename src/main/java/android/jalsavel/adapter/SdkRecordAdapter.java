package android.jalsavel.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.zap.activity.VisitorDataActivity;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP（SDK）访客的聊天记录列表。显示见 {@link BaseRecordAdapter}；机器人消息（5）显示为纯文字。
 */
public class SdkRecordAdapter extends BaseRecordAdapter<SdkTdDialogRecordForm> {

	private final SdkDialogItem visitor;

	/**
	 * @param clickable 头像是否可点（历史记录里为 false）
	 */
	public SdkRecordAdapter(Context context, List<SdkTdDialogRecordForm> records, SdkDialogItem visitor, boolean clickable) {
		super(context, records, clickable);
		this.visitor = visitor;
	}

	/** 查询：只显示含 query 的记录并高亮；空为全部 */
	public void setQuery(String query) {
		applyFilter(query);
		applyKeyword(query);
	}

	/** 高亮 searchText；空为不高亮 */
	public void setSearchText(String searchText) {
		applyKeyword(searchText);
	}

	/** 只显示含 filterText 的记录；空为全部 */
	public void setFilterText(String filterText) {
		applyFilter(filterText);
	}

	/** 高亮 searchText，并突出显示位置 position 的记录（搜索结果的当前一条） */
	public void highlightText(String searchText, int position) {
		applyFocus(searchText, position);
	}

	@Override
	protected int getRecType(SdkTdDialogRecordForm record) {
		return record.getRecType() == null ? 1 : record.getRecType();
	}

	@Override
	protected String getContent(SdkTdDialogRecordForm record) {
		return record.getRecContent();
	}

	@Override
	protected Date getTime(SdkTdDialogRecordForm record) {
		return record.getAddTime();
	}

	@Override
	protected String getSenderName(SdkTdDialogRecordForm record) {
		return record.getSenderName();
	}

	@Override
	protected Integer getCustomerId(SdkTdDialogRecordForm record) {
		return record.getCurCsId();
	}

	@Override
	protected Object getLocalId(SdkTdDialogRecordForm record) {
		return CommonUtil.isEmpty(record.getLocalId()) ? null : record.getLocalId();
	}

	@Override
	protected Integer getLocalStatus(SdkTdDialogRecordForm record) {
		return record.getLocalStatus();
	}

	@Override
	protected void setLocalStatus(SdkTdDialogRecordForm record, Integer status) {
		record.setLocalStatus(status);
	}

	@Override
	protected String getMsgType(SdkTdDialogRecordForm record) {
		return MessageUtil.getSdkMsgType(record.getRecContent(), record.getRecType());
	}

	@Override
	protected String getDisplayHtml(SdkTdDialogRecordForm record) {
		String content = record.getRecContent();
		if (getRecType(record) == 5) {
			// 机器人消息（可能是问题列表 JSON）转成文字再显示
			return HtmlUtils.formatContent(HtmlUtils.toPlainText(content), 1);
		}
		return MessageUtil.formatContent(content, record.getRecType(), record.getAddTime());
	}

	/**
	 * 图片重新上传交给聊天窗口（action.wx.reUpload），文字直接重发。
	 */
	@Override
	protected void resendRecord(SdkTdDialogRecordForm record) {
		if ("image".equalsIgnoreCase(getMsgType(record))) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("wxRecord", record);
			AppUtil.sendBroadcastWithData(context, "action.wx.reUpload", data);
		} else {
			DialogController.getInstance().resendSdkMessage(getSession().getSdkVisitor(record.getRecId()), record.getAddTime(),
					record.getRecContent(), record.getLocalId());
		}
	}

	@Override
	protected void openVisitorInfo() {
		if (visitor == null) {
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("item", visitor);
		AppUtil.startActivityWithData(context, data, VisitorDataActivity.class);
	}

	@Override
	protected String getVisitorIcon() {
		return visitor != null ? visitor.getIcon() : null;
	}

	@Override
	protected int getVisitorPlaceholder() {
		return R.drawable.sdk_placeholder;
	}

	@Override
	protected String getVisitorName() {
		return visitor != null ? visitor.getName() : "";
	}
}
