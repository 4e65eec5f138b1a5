package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * 客服声纹信息
 */
public class OcCsVoiceInfoForm implements Serializable {

	private static final long serialVersionUID = 8915723041826659020L;

	private Date updateTime; // 声纹注册（更新）时间

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
