/*
 * Mutable, serializable holder for one client-type record: identifiers, a display name and an
 * integer icon marker. Each field is read and written through a plain getter and setter with no
 * checks, so every field may be null.
 */
package cn.jalsavel.web.form.crm;

import java.io.Serializable;

public class CrmClientTypeForm implements Serializable {

	private static final long serialVersionUID = 5232063987966562862L;

	private Integer typeid; // 类型ID
	private Integer customerid; // 网站ID
	private Integer compid; // 子公司ID
	private String typename; // 客户类型名称
	private Integer signPic; //标记图标
	
	public CrmClientTypeForm() {
		super();
	}

	/**
	 * Fills only the id and name; customerid, compid and signPic stay null until their setters
	 * run.
	 */
	public CrmClientTypeForm(Integer typeid, String typename) {
		super();
		this.typeid = typeid;
		this.typename = typename;
	}

	public Integer getTypeid() {
		return typeid;
	}

	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}

	public Integer getCustomerid() {
		return customerid;
	}

	public void setCustomerid(Integer customerid) {
		this.customerid = customerid;
	}

	public Integer getCompid() {
		return compid;
	}

	public void setCompid(Integer compid) {
		this.compid = compid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public Integer getSignPic() {
		return signPic;
	}

	public void setSignPic(Integer signPic) {
		this.signPic = signPic;
	}

}
