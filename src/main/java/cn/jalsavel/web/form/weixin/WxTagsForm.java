package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信访客标签
 */
public class WxTagsForm implements Serializable {

	private static final long serialVersionUID = -3306122981847601275L;

	private Long tagId; // 标签ID
	private String tagName; // 标签名称

	public Long getTagId() {
		return tagId;
	}

	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
