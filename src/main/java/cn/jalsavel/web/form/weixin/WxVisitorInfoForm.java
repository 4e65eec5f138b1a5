package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信访客资料
 */
public class WxVisitorInfoForm implements Serializable {

	private static final long serialVersionUID = -8803315024526617794L;

	private String wxId; // 微信访客ID
	private String wxNick; // 昵称
	private String wxIcon; // 头像地址
	private Integer wxSex; // 性别 1:男 2:女
	private String wxCity; // 城市
	private String accountName; // 公众号名称
	private String realName; // 真实姓名
	private Integer groupId; // 分组ID
	private String tags; // 标签ID，逗号分隔
	private String addr; // 地址
	private String phone; // 电话
	private String email; // 邮箱
	private String compName; // 公司名称
	private String industry; // 行业
	private String remark; // 备注

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public String getWxNick() {
		return wxNick;
	}

	public void setWxNick(String wxNick) {
		this.wxNick = wxNick;
	}

	public String getWxIcon() {
		return wxIcon;
	}

	public void setWxIcon(String wxIcon) {
		this.wxIcon = wxIcon;
	}

	public Integer getWxSex() {
		return wxSex;
	}

	public void setWxSex(Integer wxSex) {
		this.wxSex = wxSex;
	}

	public String getWxCity() {
		return wxCity;
	}

	public void setWxCity(String wxCity) {
		this.wxCity = wxCity;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
