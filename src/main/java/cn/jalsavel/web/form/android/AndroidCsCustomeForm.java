/*
 * Carries connection tuning values for heartbeat, reconnect, sync and msgCTV timeouts as nullable
 * wrapper fields. Each getter returns a fixed fallback when its field is null, so callers read a
 * value even if only some fields were filled. Setters store whatever they are given, null
 * included, and storing null brings the fallback back on the next read. The class is Serializable,
 * so its set of fields forms part of its stored and transferred shape.
 */
package cn.jalsavel.web.form.android;

import java.io.Serializable;

public class AndroidCsCustomeForm implements Serializable{

	/**
	 * Fixed stream version id; changing it makes instances serialized under the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3791869142666814759L;
	
	/**每次发送心跳间隔时间**/
	private Integer hbSecondsPerTime;
	
	/**未收到心跳回复累计超过多少次则判定为断线**/
	private Integer hbMissTimesReconnect;
	
	/**是否需要开启心跳读取超时机制**/
	private Boolean hbReadTimeoutOpen;
	
	/**心跳超时所间隔的时间**/
	private Integer hbReadTimeoutSecond;
	
	/**是否将心跳错误信息发送到http服务端**/
	private Boolean hbIsSendErrorToHttp;
	
	/**自动重连次数**/
	private Integer reAutoConnectTimes;
	
	/**重连间隔的初始秒数**/
	private Integer reConnectePerSecond;
	
	/**重连波的递进间隔累加秒数**/
	private Integer reIncreSecondPerWave;
	
	/**是否需要重连之前先关闭channel**/
	private Boolean hbAutoCloseChannel;
	
	/**重连机制超时时间**/
	private Integer reReconnTimeOut;
	
	/** 是否开启同步机制**/
	private Boolean synEnabled;
	
	/**同步请求频率**/
	private Integer synRequestRate;

	/**
	 * Read through getMsgCTVTimeOutSeconds, which supplies 5 when this is null.
	 */
	private Integer msgCTVTimeOutSeconds;
	
	/**
	 * Read through getMsgCTVTimeOutSecondsTol, which supplies 35 when this is null.
	 */
	private Integer msgCTVTimeOutSecondsTol;

	private Boolean msgCTVTimeOutShowEnabled;

	public Integer getHbSecondsPerTime() {
		// Supplies 20000 when unset, the same fallback getReReconnTimeOut uses.
		return hbSecondsPerTime==null?20000:hbSecondsPerTime;
	}

	public void setHbSecondsPerTime(Integer hbSecondsPerTime) {
		this.hbSecondsPerTime = hbSecondsPerTime;
	}

	public Integer getHbMissTimesReconnect() {
		// Supplies 2 when unset.
		return hbMissTimesReconnect==null?2:hbMissTimesReconnect;
	}

	public void setHbMissTimesReconnect(Integer hbMissTimesReconnect) {
		this.hbMissTimesReconnect = hbMissTimesReconnect;
	}

	public Boolean getHbReadTimeoutOpen() {
		// Boolean getters return false instead of null, so callers can unbox the result without a
		// null check.
		return hbReadTimeoutOpen==null?false:hbReadTimeoutOpen;
	}

	public void setHbReadTimeoutOpen(Boolean hbReadTimeoutOpen) {
		this.hbReadTimeoutOpen = hbReadTimeoutOpen;
	}

	public Integer getHbReadTimeoutSecond() {
		// Supplies 42 when unset; this is only one of the values, and whether it applies depends
		// on getHbReadTimeoutOpen.
		return hbReadTimeoutSecond==null?42:hbReadTimeoutSecond;
	}

	public void setHbReadTimeoutSecond(Integer hbReadTimeoutSecond) {
		this.hbReadTimeoutSecond = hbReadTimeoutSecond;
	}

	public Boolean getHbIsSendErrorToHttp() {
		return hbIsSendErrorToHttp==null?false:hbIsSendErrorToHttp;
	}

	public void setHbIsSendErrorToHttp(Boolean hbIsSendErrorToHttp) {
		this.hbIsSendErrorToHttp = hbIsSendErrorToHttp;
	}

	public Integer getReAutoConnectTimes() {
		// Supplies 53 when unset.
		return reAutoConnectTimes==null?53:reAutoConnectTimes;
	}

	public void setReAutoConnectTimes(Integer reAutoConnectTimes) {
		this.reAutoConnectTimes = reAutoConnectTimes;
	}

	public Integer getReConnectePerSecond() {
		// Supplies 3 when unset.
		return reConnectePerSecond==null?3:reConnectePerSecond;
	}

	public void setReConnectePerSecond(Integer reConnectePerSecond) {
		this.reConnectePerSecond = reConnectePerSecond;
	}

	public Integer getReIncreSecondPerWave() {
		// Supplies 0 when unset, so with no value given the interval gains nothing from one wave
		// to the next.
		return reIncreSecondPerWave==null?0:reIncreSecondPerWave;
	}

	public void setReIncreSecondPerWave(Integer reIncreSecondPerWave) {
		this.reIncreSecondPerWave = reIncreSecondPerWave;
	}

	public void setHbAutoCloseChannel(Boolean hbAutoCloseChannel) {
		this.hbAutoCloseChannel = hbAutoCloseChannel;
	}

	public Boolean getHbAutoCloseChannel() {
		return hbAutoCloseChannel==null?false:hbAutoCloseChannel;
	}

	public Integer getReReconnTimeOut() {
		return reReconnTimeOut==null?20000:reReconnTimeOut;
	}

	public void setReReconnTimeOut(Integer reReconnTimeOut) {
		this.reReconnTimeOut = reReconnTimeOut;
	}

	public Boolean getSynEnabled() {
		return synEnabled==null?false:synEnabled;
	}

	public void setSynEnabled(Boolean synEnabled) {
		this.synEnabled = synEnabled;
	}

	public Integer getSynRequestRate() {
		// Supplies 180000 when unset.
		return synRequestRate==null?180000:synRequestRate;
	}

	public void setSynRequestRate(Integer synRequestRate) {
		this.synRequestRate = synRequestRate;
	}

	public Integer getMsgCTVTimeOutSeconds() {
		// Supplies 5 when unset.
		return msgCTVTimeOutSeconds==null?5:msgCTVTimeOutSeconds;
	}

	public void setMsgCTVTimeOutSeconds(Integer msgCTVTimeOutSeconds) {
		this.msgCTVTimeOutSeconds = msgCTVTimeOutSeconds;
	}

	public Integer getMsgCTVTimeOutSecondsTol() {
		// Supplies 35 when unset.
		return msgCTVTimeOutSecondsTol==null?35:msgCTVTimeOutSecondsTol;
	}

	public void setMsgCTVTimeOutSecondsTol(Integer msgCTVTimeOutSecondsTol) {
		this.msgCTVTimeOutSecondsTol = msgCTVTimeOutSecondsTol;
	}

	public Boolean getMsgCTVTimeOutShowEnabled() {
		return msgCTVTimeOutShowEnabled==null?false:msgCTVTimeOutShowEnabled;
	}

	public void setMsgCTVTimeOutShowEnabled(Boolean msgCTVTimeOutShowEnabled) {
		this.msgCTVTimeOutShowEnabled = msgCTVTimeOutShowEnabled;
	}

}
