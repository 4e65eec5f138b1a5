package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信历史会话信息
 */
public class WxDialogInfoHisForm implements Serializable {

	private static final long serialVersionUID = -495730162840163357L;

	private Long preRecid; // 上一次会话ID

	public Long getPreRecid() {
		return preRecid;
	}

	public void setPreRecid(Long preRecid) {
		this.preRecid = preRecid;
	}
}
