package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * @description 会话列表
 */
public class TdVisitorInfoSubForm implements Serializable {
	/**
	 * The id is fixed so that serialized instances can still be read back after compatible edits.
	 * Change it only when an older serialized form must stop loading.
	 */
	private static final long serialVersionUID = -8621346394667045066L;
	/**
	 * Every field is a wrapper type, so null means "not set". Unboxing a null one into an int or
	 * boolean throws NullPointerException.
	 */
	private Long recId;
	private String visitorName;
	private Integer preCsId;
	private Integer curCsId;
	private Integer cusTypeId;
	private Integer curStatus;
	private String groupId;
	private String sourceText; // 来源
	private String info;
	private Integer curVisitorPages; // 当前停留页面数
	private Boolean isRobotReceive; //true机器人接管
	private Date curStatusTime; //当前会话最后时间
	private String diaPage;
	private Long vipId;
	/**
	 * @return the recId
	 */
	public Long getRecId() {
		return recId;
	}
	/**
	 * @param recId the recId to set
	 */
	public void setRecId(Long recId) {
		this.recId = recId;
	}
	/**
	 * @return the curCsId
	 */
	public Integer getCurCsId() {
		return curCsId;
	}
	/**
	 * @param curCsId the curCsId to set
	 */
	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}
	/**
	 * @return the preCsId
	 */
	public Integer getPreCsId() {
		return preCsId;
	}
	/**
	 * @param preCsId the preCsId to set
	 */
	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}
	/**
	 * @return the curStatus
	 */
	public Integer getCurStatus() {
		return curStatus;
	}
	/**
	 * @param curStatus the curStatus to set
	 */
	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}
	/**
	 * For a Boolean wrapper, JavaBeans introspection finds the property through this get-prefixed
	 * getter, under the name "isRobotReceive". Null is a third state beside true and false.
	 */
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}
	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}
	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}
	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	/**
	 * @return the visitorName
	 */
	public String getVisitorName() {
		return visitorName;
	}
	/**
	 * @param visitorName the visitorName to set
	 */
	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}
	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}
	/**
	 * @return the curVisitorPages
	 */
	public Integer getCurVisitorPages() {
		return curVisitorPages;
	}
	/**
	 * @param curVisitorPages the curVisitorPages to set
	 */
	public void setCurVisitorPages(Integer curVisitorPages) {
		this.curVisitorPages = curVisitorPages;
	}
	/**
	 * @return the cusTypeId
	 */
	public Integer getCusTypeId() {
		return cusTypeId;
	}
	/**
	 * @param cusTypeId the cusTypeId to set
	 */
	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}
	/**
	 * @return the curStatusTime
	 */
	public Date getCurStatusTime() {
		return curStatusTime;
	}
	/**
	 * @param curStatusTime the curStatusTime to set
	 */
	public void setCurStatusTime(Date curStatusTime) {
		// The caller's Date object is stored as passed, so changing that Date later also changes
		// this form's value.
		this.curStatusTime = curStatusTime;
	}
	
	public String getDiaPage() {
		return diaPage;
	}
	public void setDiaPage(String diaPage) {
		this.diaPage = diaPage;
	}
	public String getSourceText() {
		return sourceText;
	}
	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}
	public Long getVipId() {
		return vipId;
	}
	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}
	
}
