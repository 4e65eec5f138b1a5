package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 访客信息（来源等）修改通知（Socket 消息内容，别名 visitorInfoForChange）
 */
public class TdVisitorInfoForChangeForm implements Serializable {

	private static final long serialVersionUID = -7364108243513860042L;

	private Long recId; // 会话ID
	private String visitorId; // 访客ID

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
}
