/*
 * Carries one socket message as a mutable serializable bean: each private field has a getter and
 * setter that read or write it directly, with no checks or copies. No constructor sets anything,
 * so the fields start as null, or as 0 for actionType and msgType, until a setter runs.
 */
package cn.jalsavel.socket.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Socket消息Bean.<br/>
 * 数据传递标准对象Bean定义
 */
public class MessageBean implements Serializable {
	/**
	 * Deserialization compares this value with the one recorded in the stream, so changing it
	 * makes previously written messages unreadable.
	 */
	private static final long serialVersionUID = -364728179768846513L;
	
	private String msgId;							//消息ID
	private String csType;							//应用类型（客服应用、访客应用）
	/**
	 * actionType and msgType are primitive int, so an unset value reads as 0 and cannot be told
	 * apart from an explicit 0.
	 */
	private int actionType;							//动作类型（比如登录、登出）
	private int msgType;							//消息类型（比如：文本、语音等）
	/**
	 * msgContent, senderId and receiverIds are plain Object, so readers must cast them.
	 * Serializing the bean throws NotSerializableException if one of them holds a non-serializable
	 * value.
	 */
	private Object msgContent;						//消息内容
	private Object senderId;						//发送人ID
	private String senderName;						//发送人名称
	private Integer siteId;							//站点ID
	private Integer compId;							//商家ID
	private Object receiverIds;						//接受人ID
	private Date sendTime;							//发送时间
	private String languageType;					//语言类型
	private Boolean isPhone;						//是否手机访问
	private Integer channelType;					//渠道类型
		
	public String getMsgId() {
		return msgId;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public String getCsType() {
		return csType;
	}
	
	public void setCsType(String csType) {
		this.csType = csType;
	}
	
	public int getActionType() {
		return actionType;
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public int getMsgType() {
		return msgType;
	}
	
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public Object getMsgContent() {
		return msgContent;
	}
	
	public void setMsgContent(Object msgContent) {
		this.msgContent = msgContent;
	}
	
	public Object getSenderId() {
		return senderId;
	}
	
	public void setSenderId(Object senderId) {
		this.senderId = senderId;
	}
	
	public String getSenderName() {
		return senderName;
	}
	
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public Integer getSiteId() {
		return siteId;
	}
	
	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
	
	public Integer getCompId() {
		return compId;
	}
	
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	
	public Object getReceiverIds() {
		return receiverIds;
	}
	
	public void setReceiverIds(Object receiverIds) {
		this.receiverIds = receiverIds;
	}
	
	public Date getSendTime() {
		return sendTime;
	}
	
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	
	public String getLanguageType() {
		return languageType;
	}
	
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	/**
	 * Returns null when isPhone was never set, so unboxing the result into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getIsPhone() {
		return isPhone;
	}

	public void setIsPhone(Boolean isPhone) {
		this.isPhone = isPhone;
	}

	public Integer getChannelType() {
		return channelType;
	}

	public void setChannelType(Integer channelType) {
		this.channelType = channelType;
	}
	
}
