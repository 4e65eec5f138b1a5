package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 会话小结的一项：标题和内容
 */
public class DialogSummaryForm implements Serializable {

	private static final long serialVersionUID = 6052791628318806124L;

	private String title; // 标题
	private String content; // 内容

	public DialogSummaryForm() {
	}

	public DialogSummaryForm(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
