/*
 * Gathers a company's whole configuration in one Serializable bean, split by prefix into qd, ev,
 * rc, ds, dd, li and ip groups. The ev, ds and ip groups repeat, field for field, the names and
 * types in McCompCfgEvaluationForm, McCompCfgDialogSetForm and McCompCfgIPForm, which hold slices
 * of the same data. Every value is a wrapper type or a String, so null marks an unset field. No
 * accessor validates or derives anything.
 */
package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

public class McCompCfgForm implements Serializable {

	/**
	 * Pinned so that serialized instances stay readable while the class changes. Changing this
	 * value makes instances written earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5358052309730422000L;
	
	//企业Id
	private Integer compId;
	
	//访客名片是否启用
	private Boolean qdEnable;
	//访客名片提示
	private String qdTip;
	
	//主动邀请主题
	private String evTitle;
	
	//满意度留言提示
	private String evTip;

	//是否结束后才弹出
	private Boolean evEnableEnd;
	
	//是否限制邀请次数
	private Boolean evEnableNum;
	
	//限制次数
	private Integer evLimitNum;
	
	//满意度类型
	private Integer evType;
	
	//热词搜索优先级
	private String rcFype;
	//热词搜索优先级
	private Integer rcFirst;
	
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
	
	//提单基本规则
	private Integer ddBaseRule;
	//提单后送出首句
	private Boolean ddFirstEnable;
	
	//黑名单IP规则
	private Boolean liEnableIp;
	//黑名单IP
	private String  liDetailIp;
	
	//是否启用访客状态IP
	private Boolean ipEnable;
	//黑名单IP
	private String ipDetail;
	
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	
	public Boolean getQdEnable() {
		return qdEnable;
	}
	public void setQdEnable(Boolean qdEnable) {
		this.qdEnable = qdEnable;
	}
	public String getEvTitle() {
		return evTitle;
	}
	public void setEvTitle(String evTitle) {
		this.evTitle = evTitle;
	}
	
	public String getEvTip() {
		return evTip;
	}
	public void setEvTip(String evTip) {
		this.evTip = evTip;
	}
	
	public Boolean getEvEnableEnd() {
		return evEnableEnd;
	}
	public void setEvEnableEnd(Boolean evEnableEnd) {
		this.evEnableEnd = evEnableEnd;
	}
	
	public Boolean getEvEnableNum() {
		return evEnableNum;
	}
	public void setEvEnableNum(Boolean evEnableNum) {
		this.evEnableNum = evEnableNum;
	}
	
	public Integer getEvLimitNum() {
		return evLimitNum;
	}
	public void setEvLimitNum(Integer evLimitNum) {
		this.evLimitNum = evLimitNum;
	}
	
	public Integer getEvType() {
		return evType;
	}
	public void setEvType(Integer evType) {
		this.evType = evType;
	}
	/**
	 * rcFype is a String while rcFirst below is an Integer, even though both fields carry the same
	 * comment; bind each to an input of its own type.
	 */
	public String getRcFype() {
		return rcFype;
	}
	public void setRcFype(String rcFype) {
		this.rcFype = rcFype;
	}
	public Integer getRcFirst() {
		return rcFirst;
	}
	public void setRcFirst(Integer rcFirst) {
		this.rcFirst = rcFirst;
	}

	public Boolean getDsEnable() {
		return dsEnable;
	}
	public void setDsEnable(Boolean dsEnable) {
		this.dsEnable = dsEnable;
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
	 * ddBaseRule is an Integer code with no range check here, and this class gives no meaning to
	 * any particular value.
	 */
	public Integer getDdBaseRule() {
		return ddBaseRule;
	}
	public void setDdBaseRule(Integer ddBaseRule) {
		this.ddBaseRule = ddBaseRule;
	}
	public Boolean getDdFirstEnable() {
		return ddFirstEnable;
	}
	public void setDdFirstEnable(Boolean ddFirstEnable) {
		this.ddFirstEnable = ddFirstEnable;
	}
	/**
	 * The li pair and the ip pair below are separate Boolean-and-String fields. McCompCfgIPForm
	 * carries only the ip pair, so copying by name between the two forms leaves liEnableIp and
	 * liDetailIp untouched.
	 */
	public Boolean getLiEnableIp() {
		return liEnableIp;
	}
	public void setLiEnableIp(Boolean liEnableIp) {
		this.liEnableIp = liEnableIp;
	}
	public String getLiDetailIp() {
		return liDetailIp;
	}
	public void setLiDetailIp(String liDetailIp) {
		this.liDetailIp = liDetailIp;
	}
	public Boolean getIpEnable() {
		return ipEnable;
	}
	public void setIpEnable(Boolean ipEnable) {
		this.ipEnable = ipEnable;
	}
	public String getIpDetail() {
		return ipDetail;
	}
	public void setIpDetail(String ipDetail) {
		this.ipDetail = ipDetail;
	}
	/**
	 * The qdTip accessors sit at the end although the field is declared beside qdEnable; together
	 * they still form the property qdTip.
	 */
	public String getQdTip() {
		return qdTip;
	}
	public void setQdTip(String qdTip) {
		this.qdTip = qdTip;
	}
}
