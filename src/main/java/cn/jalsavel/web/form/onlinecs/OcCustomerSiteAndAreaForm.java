package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 客服与站点的关联
 */
public class OcCustomerSiteAndAreaForm implements Serializable {

	private static final long serialVersionUID = -2236402712947135178L;

	private Integer customerId; // 客服ID
	private Integer siteId; // 站点ID

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
}
