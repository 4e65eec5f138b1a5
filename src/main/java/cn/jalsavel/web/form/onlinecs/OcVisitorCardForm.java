package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 访客名片（Socket 消息内容，别名 visitorCard）
 */
public class OcVisitorCardForm implements Serializable {

	private static final long serialVersionUID = 1318823467002785619L;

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
