/*
 * Serializable bean for one handling entry on a visitor's message: which agent took it, when, and
 * the result. leaveId refers to the message being handled, and OcLeavewordForm holds a list of
 * these entries in its deals field.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * 描述: 客户留言处理记录表
 *
 */
public class OcLeavewordDealCsForm implements Serializable{

	private static final long serialVersionUID = -8980093228389592749L;

	private Long id;						//处理编号
	private Date dealTime;					//处理时间
	private String dealCs;					//受理客服
	private String dealContent;				//处理结果
	private Long leaveId;					//留言编号
	/**
	 * Stored under the name customerId here, while OcLeavewordForm names its customer number
	 * cusId.
	 */
	private Integer customerId;		 		// 客户编号

	// 获取 处理编号
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	// 获取 处理时间
	public Date getDealTime() {
		return dealTime;
	}
	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}
	// 获取 受理客服
	public String getDealCs() {
		return dealCs;
	}
	public void setDealCs(String dealCs) {
		this.dealCs = dealCs;
	}
	// 获取 处理结果
	public String getDealContent() {
		return dealContent;
	}
	public void setDealContent(String dealContent) {
		this.dealContent = dealContent;
	}
	// 获取 留言编号
	public Long getLeaveId() {
		return leaveId;
	}
	public void setLeaveId(Long leaveId) {
		this.leaveId = leaveId;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

}
