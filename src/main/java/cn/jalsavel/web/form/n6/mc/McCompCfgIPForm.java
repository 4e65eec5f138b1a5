/*
 * Holds a company's IP settings: the ipEnable and ipDetail pair shared with McCompCfgForm, plus
 * previewSrc, a String that McCompCfgForm lacks.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * 企业IP黑名单
 */
public class McCompCfgIPForm implements Serializable {

	/**
	 * Fixed so that stored or transmitted instances keep deserializing for as long as this value
	 * stays the same.
	 */
	private static final long serialVersionUID = 330713334216571499L;
	
	//企业Id
	private Integer compId;
	
	//是否启用访客状态IP
	private Boolean ipEnable;
	//黑名单IP
	private String ipDetail;
	
	//ip预览
	private String previewSrc;
	
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public Boolean getIpEnable() {
		return ipEnable;
	}
	public void setIpEnable(Boolean ipEnable) {
		this.ipEnable = ipEnable;
	}
	public String getIpDetail() {
		return ipDetail;
	}
	public void setIpDetail(String ipDetail) {
		this.ipDetail = ipDetail;
	}
	public String getPreviewSrc() {
		return previewSrc;
	}
	public void setPreviewSrc(String previewSrc) {
		this.previewSrc = previewSrc;
	}
}
