package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * 客服信息（新版管理中心）。
 * 功能 AF_WEB2016 开启时，登录返回以它代替 PcCustomerInfo，由 AndroidLoginForm 转换。
 */
public class McCustInfoForm implements Serializable {

	private static final long serialVersionUID = -6310295512930784512L;

	private Integer custId; // 客服ID
	private Integer compId; // 公司ID
	private String loginName; // 登录名
	private String loginCode; // 登录码
	private String password; // 密码
	private String userName; // 显示名
	private String nickName; // 昵称
	private String signature; // 个性签名
	private Integer status; // 在线状态
	private Integer mobileStatus; // 手机端状态
	private Integer mobileType; // 手机端类型

	public Integer getCustId() {
		return custId;
	}

	public void setCustId(Integer custId) {
		this.custId = custId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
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
