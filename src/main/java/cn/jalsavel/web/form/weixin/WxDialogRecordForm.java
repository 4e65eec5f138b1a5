package cn.jalsavel.web.form.weixin;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信访客会话的聊天记录
 */
public class WxDialogRecordForm implements Serializable {

	private static final long serialVersionUID = 2574031928761305226L;

	private Long id; // 记录ID
	private Long recId; // 会话ID
	private String wxId; // 微信访客ID
	private Integer customerId; // 客服ID
	private String sender; // 发送人
	private String content; // 内容
	private Date sendTime; // 发送时间
	private Integer recType; // 记录类型 1:访客 2:客服 3:系统
	private Long localId; // 本地消息ID
	private Integer localStatus; // 本地发送状态

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public Integer getLocalStatus() {
		return localStatus;
	}

	public void setLocalStatus(Integer localStatus) {
		this.localStatus = localStatus;
	}
}
