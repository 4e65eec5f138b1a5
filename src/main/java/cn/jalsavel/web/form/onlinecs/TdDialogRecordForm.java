/*
 * Carries one chat message as a serializable bean: its content, sender, type, send time, the
 * dialog it belongs to, and local-send and status codes. Each member is a plain getter or setter
 * over a private field with no validation, so every field except isRead accepts null.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class TdDialogRecordForm implements Serializable {

	/**
	 * Kept fixed so serialized messages stay readable after the class changes.
	 */
	private static final long serialVersionUID = -6842327696685863902L;

	private Long id;                  //  'ID',
	private String recContent;        // '信息内容',
	private String sender;              //  '发送者',
	private Integer recType;              //  '消息类型',
	private Date addTime;              //  '发送时间',
	/**
	 * Links the message to its dialog by that dialog's numeric ID; nothing here checks that the
	 * dialog exists.
	 */
	private Long recId;              //  '所属会话ID',
	private Integer customerId;
	private Integer msgType;              //  '敲字交流类型'
	private Long localId;              //  '本地消息ID'
	private Integer localStatus;              //  '本地消息发送情况'
	private Integer hisStatus;              //  '客服消息状态'
	private String visitorId;			//   访客ID
	
	/**
	 * Defaults to true, so a message built without calling setRead counts as already read; being
	 * primitive it can never be null.
	 */
	private boolean isRead = true;    //是否已阅读
	
	/**
	 * Named isRead/setRead, so bean tooling exposes this as a property called read.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getRecContent() {
		return recContent;
	}
	public void setRecContent(String recContent) {
		this.recContent = recContent;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public Integer getRecType() {
		return recType;
	}
	public void setRecType(Integer recType) {
		this.recType = recType;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public Long getRecId() {
		return recId;
	}
	public void setRecId(Long recId) {
		this.recId = recId;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public Integer getMsgType() {
		return msgType;
	}
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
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
	public Integer getHisStatus() {
		return hisStatus;
	}
	public void setHisStatus(Integer hisStatus) {
		this.hisStatus = hisStatus;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
}
