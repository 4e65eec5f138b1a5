/*
 * Serializable bean for one phrase category: its id, its name held in content, a sort index, a
 * parent category id, company, level, owning type and agent. pid refers to another category's
 * typeId, so categories can nest, while levelNo is a stored value that nothing here computes from
 * pid or checks against it.
 */
package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcCommonLangTypeForm implements Serializable{
	/**
	 * Fixed stream version id; changing it stops previously serialized categories from being read
	 * back.
	 */
	private static final long serialVersionUID = -4857576742697400413L;

	private Integer typeId;//分类id
	/**
	 * Holds the category name, whereas the content field of CcCommonLangForm holds a phrase's body
	 * text.
	 */
	private String content;//分类名称
	private Integer indexNo;//排序号
	private Integer pid;//父分类id
	private Integer compId;
	private Integer levelNo;
	private Integer belongType;//所属类型
	private Integer compCsId;//客服id
	public Integer getTypeId() {
		return typeId;
	}
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getIndexNo() {
		return indexNo;
	}
	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public Integer getLevelNo() {
		return levelNo;
	}
	public void setLevelNo(Integer levelNo) {
		this.levelNo = levelNo;
	}
	public Integer getBelongType() {
		return belongType;
	}
	public void setBelongType(Integer belongType) {
		this.belongType = belongType;
	}
	public Integer getCompCsId() {
		return compCsId;
	}
	public void setCompCsId(Integer compCsId) {
		this.compCsId = compCsId;
	}
}
