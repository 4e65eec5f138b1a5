package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * 专属分配规则的接待客服
 */
public class McDiaDisAdvCustsForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String advId; // 专属Id
	private Integer compId; // 企业Id
	private Integer custId; // 客服Id

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getCustId() {
		return custId;
	}

	public void setCustId(Integer custId) {
		this.custId = custId;
	}
}
