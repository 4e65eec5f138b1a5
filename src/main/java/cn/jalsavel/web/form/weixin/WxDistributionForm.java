/*
 * Serializable settings for distributing WeChat visitors, keyed by an id and a company id, with
 * three Boolean switches and an Integer autoType. Only setAutoLast normalizes its input, turning
 * null into false; the other setters keep null as given.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信分流信息
 */
public class WxDistributionForm implements Serializable{
	
	private static final long serialVersionUID = -3597664446090167704L;
	
	private Long id;
	private Boolean autoLast;
    private Boolean autoKeyWord;
    private Boolean firstSrb;
	private Integer autoType;
    private Integer compId;
    
    public Boolean getFirstSrb() {
		return firstSrb;
	}

	public void setFirstSrb(Boolean firstSrb) {
		this.firstSrb = firstSrb;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getAutoLast() {
		return autoLast;
	}

	public void setAutoLast(Boolean autoLast) {
		// A null argument becomes false, but getAutoLast still returns null if this setter was
		// never called.
		this.autoLast = autoLast==null?Boolean.FALSE:autoLast;
	}

	public Integer getAutoType() {
		return autoType;
	}

	public void setAutoType(Integer autoType) {
		this.autoType = autoType;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Boolean getAutoKeyWord() {
		return autoKeyWord;
	}

	public void setAutoKeyWord(Boolean autoKeyWord) {
		this.autoKeyWord = autoKeyWord;
	}

}
