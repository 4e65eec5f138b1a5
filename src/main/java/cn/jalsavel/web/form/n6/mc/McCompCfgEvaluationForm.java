/*
 * Holds a company's evaluation settings: a title, a tip text, two Boolean switches, a limit count
 * and an Integer type code, each with a plain getter and setter. Its field names and types repeat
 * those in McCompCfgForm, so the two line up field for field.
 */
package cn.jalsavel.web.form.n6.mc;

public class McCompCfgEvaluationForm {
	//企业Id
	private Integer compId;
		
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

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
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

	/**
	 * Stored as given whether or not evEnableNum is set; nothing here ties the count to its switch
	 * or rejects zero or negative values.
	 */
	public void setEvLimitNum(Integer evLimitNum) {
		this.evLimitNum = evLimitNum;
	}

	public Integer getEvType() {
		return evType;
	}

	public void setEvType(Integer evType) {
		this.evType = evType;
	}
	

}
