/*
 * Mutable serializable bean carrying one column of a form between layers, with every setter
 * storing its value as given, so any field may be null. formId names the form the column belongs
 * to and indexNo gives its place in that form's order. The extra mcCustName and jobName values
 * ride along with the column data.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

public class McFbFormColForm implements Serializable {

	private static final long serialVersionUID = 5177095883162329385L;

	private String colId;
	private Integer compId; // 所属企业编号
	private Integer colType; // 表单字段来源 0字段扩展 1下载文件扩展
	private Integer colExId; // column extra id 用于搜索客户字段扩展的值
	private String colExName; // mcCustName or downFileName
	/**
	 * Boolean wrapper, so null is a third state besides true and false; unboxing a null from
	 * getIsReq throws NullPointerException.
	 */
	private Boolean isReq;
	private String formId;
	private Integer indexNo; // 字段排列序号

	/**
	 * These two display values are left out of toString below, so logged output will not show
	 * them.
	 */
	private String mcCustName;
	private String jobName;

	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getColType() {
		return colType;
	}

	public void setColType(Integer colType) {
		this.colType = colType;
	}

	public Integer getColExId() {
		return colExId;
	}

	public void setColExId(Integer colExId) {
		this.colExId = colExId;
	}

	public Boolean getIsReq() {
		return isReq;
	}

	public void setIsReq(Boolean isReq) {
		this.isReq = isReq;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public String getColExName() {
		return colExName;
	}

	public void setColExName(String colExName) {
		this.colExName = colExName;
	}

	public String getMcCustName() {
		return mcCustName;
	}

	public void setMcCustName(String mcCustName) {
		this.mcCustName = mcCustName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public String toString() {
		// Built by plain concatenation, so null fields print as the text "null".
		return "McFbFormColForm [colId=" + colId + ", compId=" + compId + ", colType=" + colType + ", colExId=" + colExId + ", colExName=" + colExName + ", isReq=" + isReq + ", formId=" + formId + ", indexNo=" + indexNo + "]";
	}

}
