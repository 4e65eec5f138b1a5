/*
 * Extends WxVisitorInfoForm with the name of the visitor's group and their tag names for the
 * mobile view, both plain strings stored as given.
 */
package cn.jalsavel.web.form.weixin;

/**
 * 微信客户信息表单（用于手机端）
 */
public class WxVisitorInfoMobileForm extends WxVisitorInfoForm {

	private static final long serialVersionUID = -2467153553919886185L;
	
	/** 客户所在分组名 **/
    private String groupName;
    
    /** 客户标签名 **/
	private String tagsName;
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getTagsName() {
		return tagsName;
	}

	public void setTagsName(String tagsName) {
		this.tagsName = tagsName;
	}

}
