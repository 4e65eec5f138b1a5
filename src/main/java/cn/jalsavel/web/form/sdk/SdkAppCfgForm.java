package cn.jalsavel.web.form.sdk;

import java.io.Serializable;

/**
 * SDK 接入的 APP 配置
 */
public class SdkAppCfgForm implements Serializable {

	private static final long serialVersionUID = 4481053920371546882L;

	private String appId; // APP 标识
	private String appIcon; // APP 图标地址

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
}
