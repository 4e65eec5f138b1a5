package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 公司站点
 */
public class McCompanySiteInfoForm implements Serializable {

	private static final long serialVersionUID = 7285137066489163043L;

	private Integer siteId; // 站点ID
	private String siteName; // 站点名称
	private Boolean isDefault; // 是否默认站点

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
