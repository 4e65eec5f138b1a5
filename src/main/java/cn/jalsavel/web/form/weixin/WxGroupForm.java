package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信访客分组
 */
public class WxGroupForm implements Serializable {

	private static final long serialVersionUID = 7739601522016829870L;

	private Long groupId; // 分组ID
	private String groupName; // 分组名称

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
