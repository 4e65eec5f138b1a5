package cn.jalsavel.web.form.individual;

import java.io.Serializable;

/**
 * 客服信息（本人与同事）。
 * 登录返回的 AndroidLoginForm 中的 pcCustomerInfo / colleagues。
 */
public class PcCustomerInfo implements Serializable {

	private static final long serialVersionUID = 3420873307612290811L;

	private Integer customerId; // 客服ID
	private Integer compId; // 公司ID
	private Integer deptId; // 部门ID
	private String loginName; // 登录名
	private String loginCode; // 登录码
	private String password; // 密码
	private String userName; // 显示名
	private String nickName; // 昵称
	private String signature; // 个性签名
	private Integer userType; // 客服类型 1:管理员
	private Integer status; // 在线状态 1:在线 2:忙碌 3:离开 4:离线
	private Integer mobileStatus; // 手机端状态
	private Integer mobileType; // 手机端类型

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

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getMobileStatus() {
		return mobileStatus;
	}

	public void setMobileStatus(Integer mobileStatus) {
		this.mobileStatus = mobileStatus;
	}

	public Integer getMobileType() {
		return mobileType;
	}

	public void setMobileType(Integer mobileType) {
		this.mobileType = mobileType;
	}
}
