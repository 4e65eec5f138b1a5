package android.jalsavel.adapter;

import android.comm.enums.ChannelTypeEnum;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.zap.activity.VisitorDataActivity;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信类渠道（微信、微信客服、微博、抖音、小程序）访客的聊天记录列表。显示见 {@link BaseRecordAdapter}；
 * 表情按渠道选表情表，媒体消息显示为 [图片]、[语音] 等或图片本身。
 */
public class ChatRecordAdapter extends BaseRecordAdapter<WxDialogRecordForm> {

	private final ChildItem wxItem;
	private final boolean weibo;
	private final boolean douyin;
	/** 已读到的最后一条记录的ID，之后的记录上方标“以下为新消息” */
	private Long lastRecId;

	/**
	 * @param clickable 头像是否可点（历史记录里为 false）
	 */
	public ChatRecordAdapter(Context context, List<WxDialogRecordForm> records, ChildItem wxItem, boolean clickable) {
		super(context, records, clickable);
		this.wxItem = wxItem;
		ChannelTypeEnum channel = wxItem != null ? wxItem.getChannel() : null;
		this.weibo = channel == ChannelTypeEnum.N6_CHANNEL_MICROBLOG;
		this.douyin = channel == ChannelTypeEnum.N6_CHANNEL_DOUYIN;
	}

	/** 只显示含 key 的记录；空为全部 */
	public void setFilter(String key) {
		applyFilter(key);
	}

	/** 高亮 keyword；空为不高亮 */
	public void setKeyword(String keyword) {
		applyKeyword(keyword);
	}

	/** 已读到的最后一条记录的ID；null 为不标新消息 */
	public void setLastRecId(Long recId) {
		this.lastRecId = recId;
		notifyDataSetChanged();
	}

	/** 本地ID为 num 的消息的发送状态变了（例如 10 发送中，11 失败） */
	public void updateRecordStatus(String num, int status) {
		updateStatus(num, status);
	}

	/**
	 * 第一条ID大于 lastRecId 的记录（不是第一条时）上方显示“以下为新消息”。
	 */
	@Override
	protected String getExtraLabel(int recordIndex) {
		if (lastRecId == null || recordIndex == 0) {
			return null;
		}
		Long id = records.get(recordIndex).getId();
		Long prevId = records.get(recordIndex - 1).getId();
		if (id != null && id > lastRecId && (prevId == null || prevId <= lastRecId)) {
			return context.getString(R.string.record_new_below);
		}
		return null;
	}

	@Override
	protected int getRecType(WxDialogRecordForm record) {
		return record.getRecType() == null ? 1 : record.getRecType();
	}

	@Override
	protected String getContent(WxDialogRecordForm record) {
		return record.getContent();
	}

	@Override
	protected Date getTime(WxDialogRecordForm record) {
		return record.getSendTime();
	}

	@Override
	protected String getSenderName(WxDialogRecordForm record) {
		return record.getSender();
	}

	@Override
	protected Integer getCustomerId(WxDialogRecordForm record) {
		return record.getCustomerId();
	}

	@Override
	protected Object getLocalId(WxDialogRecordForm record) {
		return record.getLocalId();
	}

	@Override
	protected Integer getLocalStatus(WxDialogRecordForm record) {
		return record.getLocalStatus();
	}

	@Override
	protected void setLocalStatus(WxDialogRecordForm record, Integer status) {
		record.setLocalStatus(status);
	}

	@Override
	protected String getMsgType(WxDialogRecordForm record) {
		return MessageUtil.getWxMsgType(record.getContent(), record.getRecType());
	}

	@Override
	protected String getDisplayHtml(WxDialogRecordForm record) {
		return MessageUtil.formatContent(record.getContent(), record.getRecType(), record.getSendTime(), weibo, douyin);
	}

	/**
	 * 图片重新上传交给聊天窗口（action.wx.reUpload），文字直接重发。
	 */
	@Override
	protected void resendRecord(WxDialogRecordForm record) {
		if ("image".equalsIgnoreCase(getMsgType(record))) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("wxRecord", record);
			AppUtil.sendBroadcastWithData(context, "action.wx.reUpload", data);
		} else {
			DialogController.getInstance().resendWxMessage(getSession().getWxDialog(record.getRecId()), record.getSendTime(),
					record.getContent(), record.getLocalId());
		}
	}

	/**
	 * 小程序、网页、APP 渠道的访客打开访客资料，其它打开微信资料。
	 */
	@Override
	protected void openVisitorInfo() {
		if (wxItem == null) {
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		if (wxItem.isWeapp() || wxItem.isWebVisitor() || wxItem.isAppVisitor()) {
			data.put("item", wxItem);
			AppUtil.startActivityWithData(context, data, VisitorDataActivity.class);
		} else {
			data.put("wxItem", wxItem);
			data.put("wxRecId", wxItem.getRecId());
			data.put("wxId", wxItem.getVisitorId());
			data.put("wxNick", wxItem.getName());
			data.put("wxIcon", wxItem.getIcon());
			AppUtil.startActivityWithData(context, data, WeixinDatumActivity.class);
		}
	}

	@Override
	protected String getVisitorIcon() {
		return wxItem != null ? wxItem.getIcon() : null;
	}

	@Override
	protected int getVisitorPlaceholder() {
		return wxItem != null && wxItem.isWeapp() ? R.drawable.weapp_placeholder : R.drawable.wx_placeholder;
	}

	@Override
	protected String getVisitorName() {
		return wxItem != null ? wxItem.getName() : "";
	}
}
