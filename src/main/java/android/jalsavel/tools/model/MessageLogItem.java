package android.jalsavel.tools.model;

import android.comm.enums.ChannelTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * 历史记录列表（MessageLogActivity）的一项：一次对话的概要。点开时整项放在 extra "Model" 里交给
 * HistoryMessageActivity，所以要可序列化。
 */
public class MessageLogItem implements Serializable {

	private static final long serialVersionUID = 2385017469322514187L;

	/** 对话记录号（数字文字） */
	private String recId;
	/** 对话所属渠道 */
	private ChannelTypeEnum channelType;
	private String visitorId;
	private String visitorName;
	/** 来源说明（网站名、公众号名等） */
	private String source;
	/** 头像：图片资源 id（Integer）或图片地址（String） */
	private Object photo;
	/** 终端图标的资源 id */
	private Integer terminal;
	/** 访客消息数 */
	private Integer visitorNum;
	/** 客服消息数 */
	private Integer customerNum;
	/** 显示用的对话时间 */
	private String datetime;
	/** 服务器给的访客信息（各渠道的访客表单的属性） */
	private Map<String, Object> visitorInfo;

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public ChannelTypeEnum getChannelType() {
		return channelType;
	}

	public void setChannelType(ChannelTypeEnum channelType) {
		this.channelType = channelType;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Object getPhoto() {
		return photo;
	}

	public void setPhoto(Object photo) {
		this.photo = photo;
	}

	public Integer getTerminal() {
		return terminal;
	}

	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}

	public Integer getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(Integer visitorNum) {
		this.visitorNum = visitorNum;
	}

	public Integer getCustomerNum() {
		return customerNum;
	}

	public void setCustomerNum(Integer customerNum) {
		this.customerNum = customerNum;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public Map<String, Object> getVisitorInfo() {
		return visitorInfo;
	}

	public void setVisitorInfo(Map<String, Object> visitorInfo) {
		this.visitorInfo = visitorInfo;
	}
}
