package cn.jalsavel.web.form.sdk;

import java.io.Serializable;

/**
 * SDK（APP）访客的会话变化（Socket 消息内容，别名 sdkVisitorInfoSub）
 */
public class SdkTdVisitorInfoSubForm implements Serializable {

	private static final long serialVersionUID = 6706328185419137453L;

	private Long recId; // 会话ID
	private String visitorId; // 访客ID
	private String visitorName; // 访客名称
	private Integer curCsId; // 当前客服ID
	private Integer curStatus; // 当前会话状态
	private Integer cusTypeId; // 客户类型ID
	private Boolean isRobotReceive; // true 机器人接管

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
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

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public Integer getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}

	public Integer getCusTypeId() {
		return cusTypeId;
	}

	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}

	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}
}
