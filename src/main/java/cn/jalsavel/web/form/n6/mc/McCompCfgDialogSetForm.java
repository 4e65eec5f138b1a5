/*
 * Carries one company's survey settings: a Boolean switch and six Integer amounts, paired as Cs
 * and Cus at the Normal, Good and Better levels. Every field is a wrapper type, so an unset value
 * reads back as null, not false or 0. No method checks the values or links one field to another;
 * each setter stores whatever it gets.
 */
package cn.jalsavel.web.form.n6.mc;

/**
 * 满意度调查
 */
public class McCompCfgDialogSetForm {
	//企业Id
	private Integer compId;
	//启用满意度是否启用
	private Boolean dsEnable;
	//较弱坐席满意度金额
	private Integer dsNormalCs;
	//较弱用户满意度金额
	private Integer dsNormalCus;
	//较好坐席满意度金额
	private Integer dsGoodCs;
	// 较好用户满意度金额
	private Integer dsGoodCus;
	//最好坐席满意度金额
	private Integer dsBetterCs;
	//最好用户满意度金额
	private Integer dsBetterCus;
	
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public Integer getDsNormalCs() {
		return dsNormalCs;
	}
	public void setDsNormalCs(Integer dsNormalCs) {
		this.dsNormalCs = dsNormalCs;
	}
	public Integer getDsNormalCus() {
		return dsNormalCus;
	}
	public void setDsNormalCus(Integer dsNormalCus) {
		this.dsNormalCus = dsNormalCus;
	}
	public Integer getDsGoodCs() { 
		return dsGoodCs;
	}
	public void setDsGoodCs(Integer dsGoodCs) {
		this.dsGoodCs = dsGoodCs;
	}
	public Integer getDsGoodCus() {
		return dsGoodCus;
	}
	public void setDsGoodCus(Integer dsGoodCus) {
		this.dsGoodCus = dsGoodCus;
	}
	public Integer getDsBetterCs() {
		return dsBetterCs;
	}
	public void setDsBetterCs(Integer dsBetterCs) {
		this.dsBetterCs = dsBetterCs;
	}
	public Integer getDsBetterCus() {
		return dsBetterCus;
	}
	public void setDsBetterCus(Integer dsBetterCus) {
		this.dsBetterCus = dsBetterCus;
	}
	/**
	 * Returns the wrapper as stored, so while dsEnable is unset, unboxing it in a condition throws
	 * NullPointerException.
	 */
	public Boolean getDsEnable() {
		return dsEnable;
	}
	public void setDsEnable(Boolean dsEnable) {
		this.dsEnable = dsEnable;
	}
	/**
	 * Built by plain concatenation, so a null prints as the text null. With compId 5, dsEnable
	 * true and nothing else set, the result begins McCompCfgDialogSet [compId=5, dsEnable=true,
	 * dsNormalCs=null.
	 */
	@Override
	public String toString() {
		return "McCompCfgDialogSet [compId=" + compId + ", dsEnable="
				+ dsEnable + ", dsNormalCs=" + dsNormalCs + ", dsNormalCus="
				+ dsNormalCus + ", dsGoodCs=" + dsGoodCs + ", dsGoodCus="
				+ dsGoodCus + ", dsBetterCs=" + dsBetterCs + ", dsBetterCus="
				+ dsBetterCus + "]";
	}
}
