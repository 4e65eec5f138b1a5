/*
 * Serializable pair of customer ids, the acting customer and a goal customer, each stored and
 * returned unchanged by its accessor and null until set.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McMonitorCustomerForm implements Serializable{

	private static final long serialVersionUID = 1607934763518684204L;
	
	private Integer customerId;
	
	private Integer goalCustomerId;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getGoalCustomerId() {
		return goalCustomerId;
	}

	public void setGoalCustomerId(Integer goalCustomerId) {
		this.goalCustomerId = goalCustomerId;
	}
}
