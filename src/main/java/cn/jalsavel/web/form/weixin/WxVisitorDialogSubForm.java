/*
 * Serializable summary of one WeChat dialog: visitor id, latest history record id, status, current
 * agent id, whether a robot is receiving, and the robot id. Its fields parallel the values
 * WxVisitorDialogForm exposes through getBaseVisitorId, getBaseRecId, getBaseCurStatus,
 * getBaseCurCsId, getBaseIsRobotReceive and getBaseRobotId. All setters store their input
 * unchanged.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信对话概要信息
 */
public class WxVisitorDialogSubForm implements Serializable{

	private static final long serialVersionUID = 3344496759437307049L;
	
	/** 微信ID **/
    private String wxId;
    
    /** 最新历史聊天记录 **/
    private Long recId;
    
    /** 聊天状态 **/
    private Integer curStatus;
    
    /** 当前接待客服 **/
    private Integer curCsId;
    
    /**
     * Boxed, so null stays distinct from an explicit false.
     */
    private Boolean isRobotReceive;

    private String robotId;

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Integer getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }
}
