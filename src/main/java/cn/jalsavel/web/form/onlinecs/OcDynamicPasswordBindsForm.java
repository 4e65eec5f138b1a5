package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 动态口令绑定：本设备绑定的公司和口令密钥
 */
public class OcDynamicPasswordBindsForm implements Serializable {

	private static final long serialVersionUID = 5590874201637468125L;

	private Integer compId; // 公司ID
	private String deviceId; // 设备ID
	private String dynamicKey; // 口令密钥

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDynamicKey() {
		return dynamicKey;
	}

	public void setDynamicKey(String dynamicKey) {
		this.dynamicKey = dynamicKey;
	}
}
