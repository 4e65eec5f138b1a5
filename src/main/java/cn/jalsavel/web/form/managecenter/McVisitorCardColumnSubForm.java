package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 访客名片栏目的可选值（下拉框、多选框、单选框的选项）
 */
public class McVisitorCardColumnSubForm implements Serializable {

	private static final long serialVersionUID = 2983564092837472981L;

	private Integer subId; // 选项ID
	private Integer colId; // 所属栏目ID
	private String subName; // 选项值

	public Integer getSubId() {
		return subId;
	}

	public void setSubId(Integer subId) {
		this.subId = subId;
	}

	public Integer getColId() {
		return colId;
	}

	public void setColId(Integer colId) {
		this.colId = colId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}
}
