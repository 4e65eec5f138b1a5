/*
 * Serializable holder for one customer-service agent's record: the agent's own id, owning company
 * id, login, display and nick names, type and status, each with a plain getter and setter pair.
 * Several further accessors read no field and return fixed values, so callers always see the same
 * result from them whatever was set on the form.
 */
package cn.jalsavel.web.form.base;

import java.io.Serializable;

public class BaseCustInfoForm implements Serializable{
	/**
	 * Fixed stream version id; changing it stops previously serialized instances of this class
	 * from being read back.
	 */
	private static final long serialVersionUID = 8137166594626835621L;

	private Integer baseCustomerId;		//客服流水号
	private Integer baseCompId;		//所属企业id
	private String baseLoginName;			//登录名
	private String baseUserName;			//显示名
	private String baseNickName;			//昵称
	private Integer baseUserType;			//客服类型
	private Integer baseStatus;			//状态
	
	public Integer getBaseCustomerId() {
		return baseCustomerId;
	}
	public void setBaseCustomerId(Integer baseCustomerId) {
		this.baseCustomerId = baseCustomerId;
	}
	public Integer getBaseCompId() {
		return baseCompId;
	}
	public void setBaseCompId(Integer baseCompId) {
		this.baseCompId = baseCompId;
	}
	public String getBaseLoginName() {
		return baseLoginName;
	}
	public void setBaseLoginName(String baseLoginName) {
		this.baseLoginName = baseLoginName;
	}
	public String getBaseUserName() {
		return baseUserName;
	}
	public void setBaseUserName(String baseUserName) {
		this.baseUserName = baseUserName;
	}
	public String getBaseNickName() {
		return baseNickName;
	}
	public void setBaseNickName(String baseNickName) {
		this.baseNickName = baseNickName;
	}
	public Integer getBaseUserType() {
		return baseUserType;
	}
	public void setBaseUserType(Integer baseUserType) {
		this.baseUserType = baseUserType;
	}
	public Integer getBaseStatus() {
		return baseStatus;
	}
	public void setBaseStatus(Integer baseStatus) {
		this.baseStatus = baseStatus;
	}
	/**
	 * Returns an empty string on every call; no field backs it, so nothing set on this form
	 * changes the result.
	 */
	public String getPassword() {
		return "";
	}
	public void setPassword(String password) {
		
	}
	public String getSignature() {
		return "";
	}
	public void setSignature(String signature) {
		
	}
	/**
	 * Returns null on every call, so any caller must handle a missing department id.
	 */
	public Integer getDeptId() {
		return null;
	}
	public String getLoginCode() {
		return "";
	}
	/**
	 * Returns the constant 4 on every call; it is not derived from baseStatus or any other field.
	 */
	public Integer getMobileStatus() {
		return 4;
	}
}
