/*
 * Serializable bean describing one logged error: owning ids, a type and version string, the stack
 * text, a numeric code, the time, a source and a remark. Every accessor only stores or returns its
 * field, with no validation, so all values start null.
 */
package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;
import java.util.Date;

public class GmCsErrorLogForm implements Serializable{
	
	private static final long serialVersionUID = 705411156754300980L;
	
	/**
	 * The id is a Long while compId and customerId are Integer, so code copying ids between these
	 * fields must not assume they have the same width.
	 */
	private Long id;
	
	private Integer compId;
	
	private Integer customerId;
	
	private String csType;
	
	private String csVersion;
	
	private String stackInfo;
	
	private Integer errorCode;
	
	private Date errorTime;
	
	private String errorSrc;
	
	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getErrorSrc() {
		return errorSrc;
	}

	public void setErrorSrc(String errorSrc) {
		this.errorSrc = errorSrc;
	}

	public Date getErrorTime() {
		return errorTime;
	}

	/**
	 * The Date is kept by reference, so later changes to the caller's object show through
	 * getErrorTime.
	 */
	public void setErrorTime(Date errorTime) {
		this.errorTime = errorTime;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getStackInfo() {
		return stackInfo;
	}

	public void setStackInfo(String stackInfo) {
		this.stackInfo = stackInfo;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public String getCsVersion() {
		return csVersion;
	}

	public void setCsVersion(String csVersion) {
		this.csVersion = csVersion;
	}

	public String getCsType() {
		return csType;
	}

	public void setCsType(String csType) {
		this.csType = csType;
	}
}
