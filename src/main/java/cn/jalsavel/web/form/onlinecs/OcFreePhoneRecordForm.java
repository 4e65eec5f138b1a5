/*
 * Serializable bean for one phone call record tied to a site and a record id, with plain accessors
 * plus getHiddenTelNum, which derives a shortened, masked form of telNum for display.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcFreePhoneRecordForm implements Serializable {

	private static final long serialVersionUID = 6280125529971603647L;
	
	private Integer siteId;
	private Long recId;
	private Integer tipType;	//提示类型：1手机来电提示；2未知状态；
	private String telNum;
	private Integer telRecordId;
	private Date curTime;
	private String recordTrack;
	private String sourceProvince;
	private Date lastTime;
	private Integer telLong; // 通话时长
	
	public Integer getSiteId() {
		return siteId;
	}
	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
	public Long getRecId() {
		return recId;
	}
	public void setRecId(Long recId) {
		this.recId = recId;
	}
	public Integer getTipType() {
		return tipType;
	}
	public void setTipType(Integer tipType) {
		this.tipType = tipType;
	}
	public String getTelNum() {
		return telNum;
	}
	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}
	public Integer getTelRecordId() {
		return telRecordId;
	}
	public void setTelRecordId(Integer telRecordId) {
		this.telRecordId = telRecordId;
	}
	public Date getCurTime() {
		return curTime;
	}
	public void setCurTime(Date curTime) {
		this.curTime = curTime;
	}
	public String getRecordTrack() {
		return recordTrack;
	}
	public void setRecordTrack(String recordTrack) {
		this.recordTrack = recordTrack;
	}
	public String getSourceProvince() {
		return sourceProvince;
	}
	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}
	public Date getLastTime() {
		return lastTime;
	}
	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}
	public Integer getTelLong() {
		return telLong;
	}
	public void setTelLong(Integer telLong) {
		this.telLong = telLong;
	}
	
	/**
	 * Only numbers longer than seven characters are masked: the first three characters are kept
	 * and exactly four asterisks follow, dropping everything after, so "12345678901" becomes
	 * "123****". A number of seven characters or fewer, such as "1234567", and a null are returned
	 * unchanged; the null check comes first so substring is never called on null.
	 */
	public String getHiddenTelNum() {
		return telNum != null && telNum.length() > 7 ? telNum.substring(0,3) + "****" : telNum;
	}
	
}
