package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

/**
 * These are web channel response settings. McCompWxRespForm has the same shape with a wx prefix,
 * so changes usually belong in both.
 */
public class McCompWebRespForm implements Serializable {
	
	/**
	 * Keep this fixed so stored instances stay readable; changing it makes deserialization throw
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -890464379418313455L;
	
	private Integer compId;
	/**
	 * webADEnable has only the getWebADEnable/setWebADEnable pair. The other five switches also
	 * have an is-prefixed getter.
	 */
	private Boolean webADEnable;
	private String webADContent1;
	private String webADContent2;
	/**
	 * webReEnable, webViTimeoutEnable, webCuNoTimelyEnable, webViNoReplyEnable and webEndEnable
	 * each have both an isX getter and a getX/setX pair. JavaBeans introspection accepts the is
	 * prefix only for primitive boolean, so binders see these Boolean properties through the get
	 * form. Keep both getters returning the same field.
	 */
	private Boolean webReEnable;
	private String webReContent;
	private Boolean webViTimeoutEnable;
	/**
	 * The delays are Integer and may be null. Nothing here rejects zero or negative values.
	 */
	private Integer webViTimeoutSecs;
	private String webViTimeoutContent;
	private Boolean webCuNoTimelyEnable;
	private Integer webCuNoTimelySecs;
	private String webCuNoTimelyContent;
	private Boolean webViNoReplyEnable;
	/**
	 * The name marks minutes, while the other two delays are named in seconds. A value of 2 here
	 * corresponds to 120 in webViTimeoutSecs.
	 */
	private Integer webViNoReplyMins;
	private String webViNoReplyContent;
	/**
	 * Turning a switch off leaves its content strings as they were; no setter clears another
	 * field.
	 */
	private Boolean webEndEnable;
	private String webEndContentHand;
	private String webEndContentAuto;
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
	 * @return the webADEnable
	 */
	public Boolean getWebADEnable() {
		return webADEnable;
	}
	/**
	 * @param webADEnable the webADEnable to set
	 */
	public void setWebADEnable(Boolean webADEnable) {
		this.webADEnable = webADEnable;
	}
	/**
	 * @return the webADContent1
	 */
	public String getWebADContent1() {
		return webADContent1;
	}
	/**
	 * @param webADContent1 the webADContent1 to set
	 */
	public void setWebADContent1(String webADContent1) {
		this.webADContent1 = webADContent1;
	}
	/**
	 * @return the webADContent2
	 */
	public String getWebADContent2() {
		return webADContent2;
	}
	/**
	 * @param webADContent2 the webADContent2 to set
	 */
	public void setWebADContent2(String webADContent2) {
		this.webADContent2 = webADContent2;
	}
	/**
	 * @return the webReEnable
	 */
	public Boolean isWebReEnable() {
		return webReEnable;
	}
	
	/**
	 * @return the webReContent
	 */
	public String getWebReContent() {
		return webReContent;
	}
	/**
	 * @param webReContent the webReContent to set
	 */
	public void setWebReContent(String webReContent) {
		this.webReContent = webReContent;
	}
	/**
	 * @return the webViTimeoutEnable
	 */
	public Boolean isWebViTimeoutEnable() {
		return webViTimeoutEnable;
	}
	/**
	 * @return the webViTimeoutSecs
	 */
	public Integer getWebViTimeoutSecs() {
		return webViTimeoutSecs;
	}
	/**
	 * @param webViTimeoutSecs the webViTimeoutSecs to set
	 */
	public void setWebViTimeoutSecs(Integer webViTimeoutSecs) {
		this.webViTimeoutSecs = webViTimeoutSecs;
	}
	/**
	 * @return the webViTimeoutContent
	 */
	public String getWebViTimeoutContent() {
		return webViTimeoutContent;
	}
	/**
	 * @param webViTimeoutContent the webViTimeoutContent to set
	 */
	public void setWebViTimeoutContent(String webViTimeoutContent) {
		this.webViTimeoutContent = webViTimeoutContent;
	}
	/**
	 * @return the webCuNoTimelyEnable
	 */
	public Boolean isWebCuNoTimelyEnable() {
		return webCuNoTimelyEnable;
	}
	
	/**
	 * @return the webCuNoTimelySecs
	 */
	public Integer getWebCuNoTimelySecs() {
		return webCuNoTimelySecs;
	}
	/**
	 * @param webCuNoTimelySecs the webCuNoTimelySecs to set
	 */
	public void setWebCuNoTimelySecs(Integer webCuNoTimelySecs) {
		this.webCuNoTimelySecs = webCuNoTimelySecs;
	}
	/**
	 * @return the webCuNoTimelyContent
	 */
	public String getWebCuNoTimelyContent() {
		return webCuNoTimelyContent;
	}
	/**
	 * @param webCuNoTimelyContent the webCuNoTimelyContent to set
	 */
	public void setWebCuNoTimelyContent(String webCuNoTimelyContent) {
		this.webCuNoTimelyContent = webCuNoTimelyContent;
	}
	/**
	 * @return the webViNoReplyEnable
	 */
	public Boolean isWebViNoReplyEnable() {
		return webViNoReplyEnable;
	}
	
	/**
	 * @return the webViNoReplyMins
	 */
	public Integer getWebViNoReplyMins() {
		return webViNoReplyMins;
	}
	/**
	 * @param webViNoReplyMins the webViNoReplyMins to set
	 */
	public void setWebViNoReplyMins(Integer webViNoReplyMins) {
		this.webViNoReplyMins = webViNoReplyMins;
	}
	/**
	 * @return the webViNoReplyContent
	 */
	public String getWebViNoReplyContent() {
		return webViNoReplyContent;
	}
	/**
	 * @param webViNoReplyContent the webViNoReplyContent to set
	 */
	public void setWebViNoReplyContent(String webViNoReplyContent) {
		this.webViNoReplyContent = webViNoReplyContent;
	}
	/**
	 * @return the webEndEnable
	 */
	public Boolean isWebEndEnable() {
		return webEndEnable;
	}
	
	/**
	 * @return the webEndContentHand
	 */
	public String getWebEndContentHand() {
		return webEndContentHand;
	}
	/**
	 * @param webEndContentHand the webEndContentHand to set
	 */
	public void setWebEndContentHand(String webEndContentHand) {
		this.webEndContentHand = webEndContentHand;
	}
	/**
	 * @return the webEndContentAuto
	 */
	public String getWebEndContentAuto() {
		return webEndContentAuto;
	}
	/**
	 * @param webEndContentAuto the webEndContentAuto to set
	 */
	public void setWebEndContentAuto(String webEndContentAuto) {
		this.webEndContentAuto = webEndContentAuto;
	}
	public Boolean getWebReEnable() {
		return webReEnable;
	}
	public void setWebReEnable(Boolean webReEnable) {
		this.webReEnable = webReEnable;
	}
	public Boolean getWebViTimeoutEnable() {
		return webViTimeoutEnable;
	}
	public void setWebViTimeoutEnable(Boolean webViTimeoutEnable) {
		this.webViTimeoutEnable = webViTimeoutEnable;
	}
	public Boolean getWebCuNoTimelyEnable() {
		return webCuNoTimelyEnable;
	}
	public void setWebCuNoTimelyEnable(Boolean webCuNoTimelyEnable) {
		this.webCuNoTimelyEnable = webCuNoTimelyEnable;
	}
	public Boolean getWebViNoReplyEnable() {
		return webViNoReplyEnable;
	}
	public void setWebViNoReplyEnable(Boolean webViNoReplyEnable) {
		this.webViNoReplyEnable = webViNoReplyEnable;
	}
	public Boolean getWebEndEnable() {
		return webEndEnable;
	}
	public void setWebEndEnable(Boolean webEndEnable) {
		this.webEndEnable = webEndEnable;
	}
}
