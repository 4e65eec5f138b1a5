/*
 * Serializable bean holding four integer code settings, a verify flag, an old name and an update
 * time, each passed straight through its getter and setter.
 */
package cn.jalsavel.web.form.forum;

import java.io.Serializable;
import java.util.Date;

public class ForumSoundForm implements Serializable {

	private static final long serialVersionUID = -5560544596476802272L;

	/**
	 * Each of the four code fields starts at 1 on a fresh instance, so a caller that never sets
	 * them reads 1 rather than null; a setter can still store null.
	 */
	private Integer personCode = 1;

	private Integer speechCode = 1;

	private Integer registerCode = 1;

	private Integer verifyCode = 1;

	/**
	 * Unlike the codes, verify has no default and reads null until it is set.
	 */
	private Boolean verify;

	private String oldName;

	private Date updateTime;

	public Integer getPersonCode() {
		return personCode;
	}

	public void setPersonCode(Integer personCode) {
		this.personCode = personCode;
	}

	public Integer getSpeechCode() {
		return speechCode;
	}

	public void setSpeechCode(Integer speechCode) {
		this.speechCode = speechCode;
	}

	public Integer getRegisterCode() {
		return registerCode;
	}

	public void setRegisterCode(Integer registerCode) {
		this.registerCode = registerCode;
	}

	public Integer getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(Integer verifyCode) {
		this.verifyCode = verifyCode;
	}

	public Boolean getVerify() {
		return verify;
	}

	public void setVerify(Boolean verify) {
		this.verify = verify;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
