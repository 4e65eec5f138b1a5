/*
 * Serializable bean holding one form definition together with its ordered column list of
 * McFbFormColForm items. Setters store the given objects without copying, so the columns list and
 * addTime Date are shared with whoever passed them in. The two Boolean flags are wrappers and may
 * be null.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class McFbFormForm implements Serializable {

	private static final long serialVersionUID = 291730482572567694L;

	private Boolean verifyEnable;
	private String formId;
	private Integer compId; // 所属企业编号
	private Boolean isDefault;
	private String formName;
	private String formTitle;
	private String formContentDesc;
	private String formContentTip;
	private String formUrl;
	/**
	 * Null until setColumns is called, not an empty list; the caller's list instance is kept, so
	 * adding to it later also changes this form.
	 */
	private List<McFbFormColForm> columns;
	/**
	 * The same Date instance is stored and returned, so mutating it through either side changes
	 * the other.
	 */
	private Date addTime;

	/**
	 * Returns the wrapper; a condition such as if (form.getVerifyEnable()) throws
	 * NullPointerException when unset, while Boolean.TRUE.equals(...) treats null as false.
	 */
	public Boolean getVerifyEnable() {
		return verifyEnable;
	}

	public void setVerifyEnable(Boolean verifyEnable) {
		this.verifyEnable = verifyEnable;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormTitle() {
		return formTitle;
	}

	public void setFormTitle(String formTitle) {
		this.formTitle = formTitle;
	}

	public String getFormContentDesc() {
		return formContentDesc;
	}

	public void setFormContentDesc(String formContentDesc) {
		this.formContentDesc = formContentDesc;
	}

	public String getFormContentTip() {
		return formContentTip;
	}

	public void setFormContentTip(String formContentTip) {
		this.formContentTip = formContentTip;
	}

	public String getFormUrl() {
		return formUrl;
	}

	public void setFormUrl(String formUrl) {
		this.formUrl = formUrl;
	}

	public List<McFbFormColForm> getColumns() {
		return columns;
	}

	public void setColumns(List<McFbFormColForm> columns) {
		this.columns = columns;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
