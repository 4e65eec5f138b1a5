/*
 * Serializable bean for one message line in a conversation: who sent it, its content, when it was
 * added and parsed, and which session (recId) and dialog it belongs to. recType tells visitor
 * lines from agent lines and msgType tells how a reply was given. No equals or hashCode is
 * defined, so two instances with the same values compare as different.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcHdDialogRecordForm implements Serializable {
	
	private static final long serialVersionUID = 4379739263124065309L;
	
	private Long id;
	private Long recId;				// 会话
	private Integer siteId; 		// 所属企业
	/**
	 * Integer wrapper: null when unset, and unboxing it to int for the 0/1 test then throws
	 * NullPointerException.
	 */
	private Integer recType; 		// 访客(0)或客服(1)对话
	private Integer msgType; 		// 回复方式(0为文字表情回复,1为推荐知识回复,2为常见问题回复)
	private String sender; 			// 发送者
	private String recContent; 		// 对话内容
	/**
	 * Both Dates are stored and returned as the same instance, so changing one through a getter
	 * changes this record.
	 */
	private Date addTime; 			// 对话时间
	private Date convertTime; 		// 对话解析时间
	private Integer customerId;		// 客户编号
	private Long dialogId;			// 回话编号

	// 获取 编号
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// 获取 对话内容
	public String getRecContent() {
		return recContent;
	}

	public void setRecContent(String recContent) {
		this.recContent = recContent;
	}

	// 获取 发送者
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	// 获取 访客(0)或客服(1)对话
	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	// 获取 对话时间
	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	// 获取 会话
	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	// 获取 所属企业
	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public Date getConvertTime() {
		return convertTime;
	}

	public void setConvertTime(Date convertTime) {
		this.convertTime = convertTime;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Long getDialogId() {
		return dialogId;
	}

	public void setDialogId(Long dialogId) {
		this.dialogId = dialogId;
	}

}
