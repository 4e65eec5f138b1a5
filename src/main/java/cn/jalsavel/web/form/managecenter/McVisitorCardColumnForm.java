/*
 * Serializable definition of one visitor-card column: its id and names, input form type, display
 * and query flags, a default, a length limit, ordering, and two option lists. Most accessors only
 * pass values through. getColLen supplies a default length, and the two lists start empty so
 * callers can append without a null check.
 */
package cn.jalsavel.web.form.managecenter;

import cn.jalsavel.web.form.crm.CrmClientTypeForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class McVisitorCardColumnForm  implements Serializable{
	
	private static final long serialVersionUID = 4047669985831591911L;

	private Integer colId; //栏目ID
	
	private String colName; //栏目名称
	
	private String disName; //显示名称
	
	private Boolean ifDisForm; //录入表单show,text字段使用
	
	private Integer formType; //录入表单类型  0:文本框 1:下拉框 2:地图标注 3:密码框 4:多选框 5:单选框 6:多行文本 7：日期时间
	
	private String defVal; //默认值 
	
	private Boolean ifDisList; //是否列表中显示
	
	private Boolean ifQuery; //是否查询显示
	
	private Boolean ifExtraForm; //附加表单 
	
	private String remark; //备注
	
	private Integer compId; //子公司ID
	
	private Integer colLen; //最大字段长度
	
	private Integer colBelong; //所属栏目 -1：基本信息  0：客户自定义栏目
	
	/**
	 * Starts as an empty list, so getValues returns a non-null list until setValues is given null;
	 * setValues keeps the caller's list by reference.
	 */
	private List<McVisitorCardColumnSubForm> values = new ArrayList<McVisitorCardColumnSubForm>();
	
	private Integer indexNo;  //排序字段

	/**
	 * Holds client-type entries as CrmClientTypeForm objects and starts empty in the same way as
	 * values.
	 */
	private List<CrmClientTypeForm> custypevalues = new ArrayList<CrmClientTypeForm>();

	private Boolean isRequired;

	public Integer getColId() {
		return colId;
	}

	public void setColId(Integer colId) {
		this.colId = colId;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public Boolean getIfDisForm() {
		return ifDisForm;
	}

	public void setIfDisForm(Boolean ifDisForm) {
		this.ifDisForm = ifDisForm;
	}

	public Integer getFormType() {
		return formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public Boolean getIfDisList() {
		return ifDisList;
	}

	public void setIfDisList(Boolean ifDisList) {
		this.ifDisList = ifDisList;
	}

	public Boolean getIfQuery() {
		return ifQuery;
	}

	public void setIfQuery(Boolean ifQuery) {
		this.ifQuery = ifQuery;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDefVal() {
		return defVal;
	}

	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public Boolean getIfExtraForm() {
		return ifExtraForm;
	}

	public void setIfExtraForm(Boolean ifExtraForm) {
		this.ifExtraForm = ifExtraForm;
	}

	public Integer getColBelong() {
		return colBelong;
	}

	public void setColBelong(Integer colBelong) {
		this.colBelong = colBelong;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getColLen() {
		// A null or non-positive length, e.g. 0 or -5, is replaced by 200 and written back into
		// the field. The getter therefore changes state, and later reads and serialization see
		// 200; a stored 50 is returned as is.
		if(colLen == null || colLen.intValue() < 1){
			colLen = 200;
		}
		return colLen;
	}

	public void setColLen(Integer colLen) {
		this.colLen = colLen;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	/**
	 * The wrapper Boolean means an unset column reads null, so callers testing it must handle null
	 * before unboxing.
	 */
	public Boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}

	public List<McVisitorCardColumnSubForm> getValues() {
		return values;
	}

	public void setValues(List<McVisitorCardColumnSubForm> values) {
		this.values = values;
	}

	public List<CrmClientTypeForm> getCustypevalues() {
		return custypevalues;
	}

	public void setCustypevalues(List<CrmClientTypeForm> custypevalues) {
		this.custypevalues = custypevalues;
	}
}
