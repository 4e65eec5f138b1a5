/*
 * Serializable bean for one message a visitor left on a site, carrying the message, the visitor's
 * contact details, where the visit came from and its handling state. deals holds the
 * OcLeavewordDealCsForm entries recorded for the message. Every setter stores its value as given
 * except setQq, which trims input and turns a blank value into null.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * 描述: 客户留言表
 * 
 */
public class OcLeavewordForm implements Serializable {

	private static final long serialVersionUID = -3675847325206661112L;

	private Long leaveId; // 留言编号
	private Long recId; // 会话编号
	private Integer indexNo; // 序号
	private Integer siteId; // 所属企业
	private Integer leaveType; // 留言分类
	/**
	 * leaveTime and dealTime are Date objects stored and returned without copying, so they are
	 * shared with callers.
	 */
	private Date leaveTime; // 留言时间
	private String leaveTopic; // 留言主题
	private String leaveContent; // 留言信息
	private String sourceIp; // 访客IP
	private String sourceUrl; // 访客URL
	private String sourceProvince; // 访客所在地区
	private String searchEngine; // 搜索引擎
	private String keyword; // 搜索关键词
	private String visitorId; // 访客cookieId
	private String username; // 访客姓名
	private String phone; // 访客手机号码
	private String cusName; // 访客公司
	private String qq; // 客户QQ
	private String diyCol1; // 自定义留言字段1（房间号）
	private String diyCol2; // 自定义留言字段2
	private String diyCol3; // 自定义留言字段3
	private Date dealTime; // 处理时间
	/**
	 * Integer wrapper, null until set; the meaning of each status code is not given here.
	 */
	private Integer status; // 留言状态
	private String email; // 访客邮箱
	private String replyContent; // 回复内容
	/**
	 * Null until setDeals is called rather than an empty list; the caller's list instance is kept,
	 * so later changes to it show up here.
	 */
	private List<OcLeavewordDealCsForm> deals;
	/**
	 * Named cusId here, while OcLeavewordDealCsForm calls the same kind of number customerId.
	 */
	private Integer cusId; // 客户编号

	// 获取 所属企业
	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	// 获取 留言分类
	public Integer getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(Integer leaveType) {
		this.leaveType = leaveType;
	}

	// 获取 留言时间
	public Date getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(Date leaveTime) {
		this.leaveTime = leaveTime;
	}

	// 获取 访客姓名
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	// 获取 访客手机号码
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	// 获取 访客邮箱
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	// 获取 访客公司
	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	// 获取 处理时间
	public Date getDealTime() {
		return dealTime;
	}

	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}

	// 获取 留言状态
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	// 获取 留言主题
	public String getLeaveTopic() {
		return leaveTopic;
	}

	public void setLeaveTopic(String leaveTopic) {
		this.leaveTopic = leaveTopic;
	}

	// 获取 留言信息
	public String getLeaveContent() {
		return leaveContent;
	}

	public void setLeaveContent(String leaveContent) {
		this.leaveContent = leaveContent;
	}

	// 获取 访客IP
	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	// 获取 访客URL
	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	// 获取 访客所在地区
	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}

	// 获取 搜索引擎
	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	// 获取 搜索关键词
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	// 获取 访客cookieId
	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public List<OcLeavewordDealCsForm> getDeals() {
		return deals;
	}

	public void setDeals(List<OcLeavewordDealCsForm> deals) {
		this.deals = deals;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Long getLeaveId() {
		return leaveId;
	}

	public void setLeaveId(Long leaveId) {
		this.leaveId = leaveId;
	}
	
	/**
	 * Returns the value as normalized by setQq, so it is either null or a trimmed, non-empty
	 * string.
	 */
	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		// A null is passed through untouched; the guard keeps trim from being called on null.
		if(qq!=null){
			qq = qq.trim();
			// Empty after trimming means the input was only whitespace, for example "  " or "",
			// and both are stored as null, while " 12345 " is stored as "12345". Callers can then
			// check qq != null alone to know a value was given.
			if(qq.length()<1){
				qq=null;
			}
		}
		this.qq = qq;
	}

	public String getDiyCol1() {
		return diyCol1;
	}

	public void setDiyCol1(String diyCol1) {
		this.diyCol1 = diyCol1;
	}

	public String getDiyCol2() {
		return diyCol2;
	}

	public void setDiyCol2(String diyCol2) {
		this.diyCol2 = diyCol2;
	}

	public String getDiyCol3() {
		return diyCol3;
	}

	public void setDiyCol3(String diyCol3) {
		this.diyCol3 = diyCol3;
	}

	public Integer getCusId() {
		return cusId;
	}

	public void setCusId(Integer cusId) {
		this.cusId = cusId;
	}

}
