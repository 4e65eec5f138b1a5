/*
 * Adds two fields to the inherited dialog data: the time of a transfer to another service agent
 * and that agent's id, both stored as given and null until set.
 */
package cn.jalsavel.web.form.weixin;

import java.util.Date;

/**
 * 微信会话信息表单
 */
public class WxDialogInfoForm extends WxDialogInfoBaseForm {
	
	private static final long serialVersionUID = 2142760461450822001L;

	// 客服转接时间
    private Date tranTime;
    
    // 客服转接客服ID
    private Integer tranCsId;

    public Date getTranTime() {
        return tranTime;
    }

    public void setTranTime(Date tranTime) {
        this.tranTime = tranTime;
    }

    public Integer getTranCsId() {
        return tranCsId;
    }

    public void setTranCsId(Integer tranCsId) {
        this.tranCsId = tranCsId;
    }

}
