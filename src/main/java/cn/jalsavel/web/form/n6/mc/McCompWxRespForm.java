package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * Mirrors McCompWebRespForm field for field. Here the Boolean switches have only getX/setX, so
 * code that calls the web form's isX getters has no counterpart in this class.
 */
public class McCompWxRespForm implements Serializable {
	
	/**
	 * Keep this fixed so stored instances stay readable; changing it makes deserialization throw
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 684366121546420083L;
	
	private Integer compId;
	/**
	 * Each switch is independent of its content fields. Setting wxADEnable to false leaves
	 * wxADContent1 and wxADContent2 untouched.
	 */
	private Boolean wxADEnable;
	private String wxADContent1;
	private String wxADContent2;
	private Boolean wxReEnable;
	private String wxReContent;
	private Boolean wxViTimeoutEnable;
	/**
	 * The delays are Integer and may be null, and nothing here rejects zero or negative values.
	 * Unboxing an unset value throws NullPointerException.
	 */
	private Integer wxViTimeoutSecs;
	private String wxViTimeoutContent;
	private Boolean wxCuNoTimelyEnable;
	private Integer wxCuNoTimelySecs;
	private String wxCuNoTimelyContent;
	private Boolean wxViNoReplyEnable;
	/**
	 * The name marks minutes, while the other delays are named in seconds. A value of 3 here
	 * corresponds to 180 in wxViTimeoutSecs.
	 */
	private Integer wxViNoReplyMins;
	private String wxViNoReplyContent;
	private Boolean wxEndEnable;
	private String wxEndContentHand;
	/**
	 * The Hand and Auto contents are stored separately, and wxEndEnable does not affect either of
	 * them in this class.
	 */
	private String wxEndContentAuto;
	/**
	 * @return the compId
	 */
	public Integer getCompId() {
		return compId;
	}
	/**
	 * @param compId the compId to set
	 */
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	/**
	 * @return the wxADEnable
	 */
	public Boolean getWxADEnable() {
		return wxADEnable;
	}
	/**
	 * @param wxADEnable the wxADEnable to set
	 */
	public void setWxADEnable(Boolean wxADEnable) {
		this.wxADEnable = wxADEnable;
	}
	/**
	 * @return the wxADContent1
	 */
	public String getWxADContent1() {
		return wxADContent1;
	}
	/**
	 * @param wxADContent1 the wxADContent1 to set
	 */
	public void setWxADContent1(String wxADContent1) {
		this.wxADContent1 = wxADContent1;
	}
	/**
	 * @return the wxADContent2
	 */
	public String getWxADContent2() {
		return wxADContent2;
	}
	/**
	 * @param wxADContent2 the wxADContent2 to set
	 */
	public void setWxADContent2(String wxADContent2) {
		this.wxADContent2 = wxADContent2;
	}
	/**
	 * @return the wxReEnable
	 */
	public Boolean getWxReEnable() {
		return wxReEnable;
	}
	/**
	 * @param wxReEnable the wxReEnable to set
	 */
	public void setWxReEnable(Boolean wxReEnable) {
		this.wxReEnable = wxReEnable;
	}
	/**
	 * @return the wxReContent
	 */
	public String getWxReContent() {
		return wxReContent;
	}
	/**
	 * @param wxReContent the wxReContent to set
	 */
	public void setWxReContent(String wxReContent) {
		this.wxReContent = wxReContent;
	}
	/**
	 * @return the wxViTimeoutEnable
	 */
	public Boolean getWxViTimeoutEnable() {
		return wxViTimeoutEnable;
	}
	/**
	 * @param wxViTimeoutEnable the wxViTimeoutEnable to set
	 */
	public void setWxViTimeoutEnable(Boolean wxViTimeoutEnable) {
		this.wxViTimeoutEnable = wxViTimeoutEnable;
	}
	/**
	 * @return the wxViTimeoutSecs
	 */
	public Integer getWxViTimeoutSecs() {
		return wxViTimeoutSecs;
	}
	/**
	 * @param wxViTimeoutSecs the wxViTimeoutSecs to set
	 */
	public void setWxViTimeoutSecs(Integer wxViTimeoutSecs) {
		this.wxViTimeoutSecs = wxViTimeoutSecs;
	}
	/**
	 * @return the wxViTimeoutContent
	 */
	public String getWxViTimeoutContent() {
		return wxViTimeoutContent;
	}
	/**
	 * @param wxViTimeoutContent the wxViTimeoutContent to set
	 */
	public void setWxViTimeoutContent(String wxViTimeoutContent) {
		this.wxViTimeoutContent = wxViTimeoutContent;
	}
	/**
	 * @return the wxCuNoTimelyEnable
	 */
	public Boolean getWxCuNoTimelyEnable() {
		return wxCuNoTimelyEnable;
	}
	/**
	 * @param wxCuNoTimelyEnable the wxCuNoTimelyEnable to set
	 */
	public void setWxCuNoTimelyEnable(Boolean wxCuNoTimelyEnable) {
		this.wxCuNoTimelyEnable = wxCuNoTimelyEnable;
	}
	/**
	 * @return the wxCuNoTimelySecs
	 */
	public Integer getWxCuNoTimelySecs() {
		return wxCuNoTimelySecs;
	}
	/**
	 * @param wxCuNoTimelySecs the wxCuNoTimelySecs to set
	 */
	public void setWxCuNoTimelySecs(Integer wxCuNoTimelySecs) {
		this.wxCuNoTimelySecs = wxCuNoTimelySecs;
	}
	/**
	 * @return the wxCuNoTimelyContent
	 */
	public String getWxCuNoTimelyContent() {
		return wxCuNoTimelyContent;
	}
	/**
	 * @param wxCuNoTimelyContent the wxCuNoTimelyContent to set
	 */
	public void setWxCuNoTimelyContent(String wxCuNoTimelyContent) {
		this.wxCuNoTimelyContent = wxCuNoTimelyContent;
	}
	/**
	 * @return the wxViNoReplyEnable
	 */
	public Boolean getWxViNoReplyEnable() {
		return wxViNoReplyEnable;
	}
	/**
	 * @param wxViNoReplyEnable the wxViNoReplyEnable to set
	 */
	public void setWxViNoReplyEnable(Boolean wxViNoReplyEnable) {
		this.wxViNoReplyEnable = wxViNoReplyEnable;
	}
	/**
	 * @return the wxViNoReplyMins
	 */
	public Integer getWxViNoReplyMins() {
		return wxViNoReplyMins;
	}
	/**
	 * @param wxViNoReplyMins the wxViNoReplyMins to set
	 */
	public void setWxViNoReplyMins(Integer wxViNoReplyMins) {
		this.wxViNoReplyMins = wxViNoReplyMins;
	}
	/**
	 * @return the wxViNoReplyContent
	 */
	public String getWxViNoReplyContent() {
		return wxViNoReplyContent;
	}
	/**
	 * @param wxViNoReplyContent the wxViNoReplyContent to set
	 */
	public void setWxViNoReplyContent(String wxViNoReplyContent) {
		this.wxViNoReplyContent = wxViNoReplyContent;
	}
	/**
	 * @return the wxEndEnable
	 */
	public Boolean getWxEndEnable() {
		return wxEndEnable;
	}
	/**
	 * @param wxEndEnable the wxEndEnable to set
	 */
	public void setWxEndEnable(Boolean wxEndEnable) {
		this.wxEndEnable = wxEndEnable;
	}
	/**
	 * @return the wxEndContentHand
	 */
	public String getWxEndContentHand() {
		return wxEndContentHand;
	}
	/**
	 * @param wxEndContentHand the wxEndContentHand to set
	 */
	public void setWxEndContentHand(String wxEndContentHand) {
		this.wxEndContentHand = wxEndContentHand;
	}
	/**
	 * @return the wxEndContentAuto
	 */
	public String getWxEndContentAuto() {
		return wxEndContentAuto;
	}
	/**
	 * @param wxEndContentAuto the wxEndContentAuto to set
	 */
	public void setWxEndContentAuto(String wxEndContentAuto) {
		this.wxEndContentAuto = wxEndContentAuto;
	}
}
