/*
 * Serializable bean describing one release of the online client: its notes, download links,
 * publish and expiry dates, and flags for whether it is published and whether it applies to all.
 * Values are stored as given; nothing here checks that expireDate falls after pubDate or that any
 * link is present. The Boolean flags are wrappers and may be null.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 *
 *	在线客服版本更新信息.
 *
 */
public class OnlineCsVersionForm implements Serializable {

	private static final long serialVersionUID = -2292567307548063380L;

	private String updateInfo;			//更新说明
	private String updateLink;			//更新下载地址
	private String updateExeLink;		//exe下载地址
	private Date pubDate;				//发布时间
	private Date expireDate;			//过期时间
	private Boolean ifUpdateAll;		//是否更新全部
	private String versionName;			//版本名
	private String installLink;			//安装包下载链接
	/**
	 * Integer wrapper that may be null; the meaning of each response code is not defined here.
	 */
	private Integer versionRespType;	//上传版本检查响应类型
	private Boolean isPublish;			//是否已发布

	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getUpdateLink() {
		return updateLink;
	}
	public void setUpdateLink(String updateLink) {
		this.updateLink = updateLink;
	}
	public Date getPubDate() {
		return pubDate;
	}
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	/**
	 * Returns the wrapper, so if (form.getIfUpdateAll()) throws NullPointerException when unset;
	 * Boolean.TRUE.equals(...) treats null as false.
	 */
	public Boolean getIfUpdateAll() {
		return ifUpdateAll;
	}
	public void setIfUpdateAll(Boolean ifUpdateAll) {
		this.ifUpdateAll = ifUpdateAll;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getUpdateExeLink() {
		return updateExeLink;
	}
	public void setUpdateExeLink(String updateExeLink) {
		this.updateExeLink = updateExeLink;
	}
	public String getInstallLink() {
		return installLink;
	}
	public void setInstallLink(String installLink) {
		this.installLink = installLink;
	}
	public Integer getVersionRespType() {
		return versionRespType;
	}
	public void setVersionRespType(Integer versionRespType) {
		this.versionRespType = versionRespType;
	}
	public Date getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * The getter uses the get prefix because the field is a Boolean wrapper, so bean tools see the
	 * property as isPublish; a null here means the flag was never set.
	 */
	public Boolean getIsPublish() {
		return isPublish;
	}
	public void setIsPublish(Boolean isPublish) {
		this.isPublish = isPublish;
	}

}
