/*
 * Holds a per-customer reply setting: the Integer company id, a String customer id, a Boolean
 * switch and its content text, with plain accessors and no checks.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

public class McCustCfgForm implements Serializable {

	/**
	 * Pinned so serialized instances stay compatible; a new value would reject instances written
	 * earlier.
	 */
	private static final long serialVersionUID = -5200122911587867584L;
	
	private Integer compId;
	private String customerId;
	private Boolean reEnable;
	private String reContent;
	
	/**
	 * @return the compId
	 */
	public Integer getCompId() {
		return compId;
	}
	/**
	 * @param compId the compId to set
	 */
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	/**
	 * Returns the wrapper as stored, so while reEnable is unset, unboxing it in a condition throws
	 * NullPointerException.
	 */
	public Boolean getReEnable() {
		return reEnable;
	}
	public void setReEnable(Boolean reEnable) {
		this.reEnable = reEnable;
	}
	public String getReContent() {
		return reContent;
	}
	public void setReContent(String reContent) {
		this.reContent = reContent;
	}
	
}
