/*
 * Serializable bean for one binding between a customer and a contact key such as a phone number or
 * email. bindType says what kind of value bindKey holds and bindStatus tracks the binding's state;
 * no value is validated on set.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * 绑定手机号码
 *
 */
public class OcCustomerBindingInfoForm implements Serializable{

	private static final long serialVersionUID = -1133254074084697723L;

	private Integer bindId;			//关系编号
	private Integer customerId;		//客户编号
	private String bindType;		//关联方式	 phone：reids手机号码 email：邮箱  phoneField表单手机字段
	private String bindKey;			//绑定值
	private Date bindDate;			//绑定时间
	/**
	 * The status codes are not contiguous: 9 follows 2, so a range test such as status <= 2 leaves
	 * out the 9 case.
	 */
	private Integer bindStatus;		//绑定状态 0未确认、1已确定、2失效、9拒绝垃圾短信
	private Integer compId;

	public Integer getBindId() {
		return bindId;
	}
	public void setBindId(Integer bindId) {
		this.bindId = bindId;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public String getBindType() {
		return bindType;
	}
	public void setBindType(String bindType) {
		this.bindType = bindType;
	}
	public String getBindKey() {
		return bindKey;
	}
	public void setBindKey(String bindKey) {
		this.bindKey = bindKey;
	}
	public Date getBindDate() {
		return bindDate;
	}
	public void setBindDate(Date bindDate) {
		this.bindDate = bindDate;
	}
	public Integer getBindStatus() {
		return bindStatus;
	}
	public void setBindStatus(Integer bindStatus) {
		this.bindStatus = bindStatus;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
}
