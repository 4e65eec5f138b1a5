/*
 * Groups one display entry: a String advId, a company id, an Integer indexNo, a list of
 * McDiaDisAdvCondiForm conditions and a list of McDiaDisAdvCustsForm entries. The lists start
 * null, and each setter keeps the caller's own list, so later changes to that list show through
 * the getters.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;
import java.util.List;

/**
 * 专属
 *
 */
public class McDiaDisAdvForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String advId;
	private Integer compId;
	private Integer indexNo;

	private List<McDiaDisAdvCondiForm>  conditions;
	private	List<McDiaDisAdvCustsForm>  custs;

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

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public List<McDiaDisAdvCondiForm> getConditions() {
		return conditions;
	}

	public void setConditions(List<McDiaDisAdvCondiForm> conditions) {
		this.conditions = conditions;
	}

	public List<McDiaDisAdvCustsForm> getCusts() {
		return custs;
	}

	public void setCusts(List<McDiaDisAdvCustsForm> custs) {
		this.custs = custs;
	}

	/**
	 * Lists print through their elements' toString, and McDiaDisAdvCondiForm does not override it,
	 * so each condition prints as its class name and hash. With advId a1, compId 3, indexNo 2 and
	 * null lists, the result is McDiaDisAdvForm [advId=a1, compId=3, conditions=null, custs=null,
	 * indexNo=2] followed by a newline.
	 */
	@Override
	public String toString() {
		return "McDiaDisAdvForm [advId=" + advId + ", compId=" + compId
				+ ", conditions=" + conditions + ", custs=" + custs
				+ ", indexNo=" + indexNo + "]\n";
	}

}
