package cn.jalsavel.web.form.sdk;

import java.io.Serializable;
import java.util.Date;

/**
 * SDK（APP）访客会话的聊天记录
 */
public class SdkTdDialogRecordForm implements Serializable {

	private static final long serialVersionUID = -2889404470237781542L;

	private Long id; // 记录ID
	private Long recId; // 会话ID
	private Integer curCsId; // 客服ID
	private String senderId; // 发送人ID
	private String senderName; // 发送人名称
	private String recContent; // 内容
	private Date addTime; // 时间
	private Integer recType; // 记录类型 1:访客 2:客服 3:系统
	private String localId; // 本地消息ID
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

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getRecContent() {
		return recContent;
	}

	public void setRecContent(String recContent) {
		this.recContent = recContent;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public Integer getLocalStatus() {
		return localStatus;
	}

	public void setLocalStatus(Integer localStatus) {
		this.localStatus = localStatus;
	}
}
