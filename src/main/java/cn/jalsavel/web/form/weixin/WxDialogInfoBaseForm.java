/*
 * Abstract serializable base for a WeChat dialog record. It stores the visitor's id and nickname,
 * the dialog's timing, status, type and assigned agent, its end data, the id of the previous
 * history record and the company id. Every accessor stores or returns its field as given, with no
 * trimming, defaulting or checks, so null stays null. WxDialogInfoForm extends it with transfer
 * data.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信会话信息基类
 */
public abstract class WxDialogInfoBaseForm implements Serializable {
    
	private static final long serialVersionUID = -3294376661247132148L;
	
	/**
	 * Id of this record itself, kept apart from preRecid, which holds the id of the previous
	 * history record.
	 */
	private Long recId;
	
    /** 微信用户id **/
    private String wxId;
    
    /** 微信用户昵称 **/
    private String wxNick;
    
    /** 会话时间 **/
    private Date touchTime;

    /** 当前状态 **/
    private Integer dialogStatus;

    /** 当前客服ID **/
    private Integer curCusId;

    /** 对话开始时间 **/
    private Date diaStartTime;

    /** 对话类型 **/
    private Integer dialogType;

	/**
	 * End time pairs with diaStartTime; both are plain Date values with no ordering check between
	 * them.
	 */
	private Date diaEndTime;

	/**
	 * Kept as free text, unlike the Integer dialogStatus and dialogType codes.
	 */
	private String endType;

	/** 上一条历史记录ID **/
    private Long preRecid;
    
    // 企业ID
    private Integer compId;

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

	public String getWxNick() {
		return wxNick;
	}

	public void setWxNick(String wxNick) {
		this.wxNick = wxNick;
	}
	
	public Date getTouchTime() {
		return touchTime;
	}

	public void setTouchTime(Date touchTime) {
		this.touchTime = touchTime;
	}

	public Integer getDialogStatus() {
		return dialogStatus;
	}

	public void setDialogStatus(Integer dialogStatus) {
		this.dialogStatus = dialogStatus;
	}

	public Integer getCurCusId() {
		return curCusId;
	}

	public void setCurCusId(Integer curCusId) {
		this.curCusId = curCusId;
	}

	public Date getDiaStartTime() {
		return diaStartTime;
	}

	public void setDiaStartTime(Date diaStartTime) {
		this.diaStartTime = diaStartTime;
	}

	public Integer getDialogType() {
		return dialogType;
	}

	public void setDialogType(Integer dialogType) {
		this.dialogType = dialogType;
	}

	public Date getDiaEndTime() {
		return diaEndTime;
	}

	public void setDiaEndTime(Date diaEndTime) {
		this.diaEndTime = diaEndTime;
	}

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public Long getPreRecid() {
		return preRecid;
	}

	public void setPreRecid(Long preRecid) {
		this.preRecid = preRecid;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

}
