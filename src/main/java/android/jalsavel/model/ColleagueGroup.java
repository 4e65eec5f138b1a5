package android.jalsavel.model;

import java.io.Serializable;

/**
 * 访客列表的分组头（例如“接待客服[张三]”）。
 */
public class ColleagueGroup implements Serializable {

	private static final long serialVersionUID = -3374018846712352203L;

	/** 显示的分组名称 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
