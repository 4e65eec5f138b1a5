/*
 * Serializable view of a WeChat visitor waiting for service, mapping BaseVisitorInfoForm's base*
 * accessors onto its own fields: visitor id to wxId, record id to lastRecId, previous record to
 * preRecId, agent to curCusId and status time to tranTime. It also carries display data such as
 * nickname, icon, city, tags, the message count and the latest message text. The status is not
 * stored but derived from whether curCusId is set, and every setter keeps its input unchanged,
 * without trimming.
 */
package cn.jalsavel.web.form.weixin;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信等待客户表单
 */
public class WxVisitorWaitingForm extends BaseVisitorInfoForm implements Serializable{

	private static final long serialVersionUID = -2026243149676314203L;
	
	/** 微信id **/
    private String wxId;
    
    /** 微信昵称 **/
    private String wxNick;
    
    /** 微信图片 **/
    private String wxIcon;
    
    /** 微信地理位置 **/
    private String wxCity;
    
    /** 微信客户真实姓名 **/
    private String realName;
    
    /** 客户标签 **/
    private String tags;
    
    /** 消息数量 **/
    private Integer newsNum;
    
    /** 上一次微信历史记录ID **/
    private Long lastRecId;
    
    /** 最近一次消息 **/
    private String lastNews;
    
    /** 上一条历史记录ID **/
    private Long preRecId;
    
    /** 当前接待客服ID **/
    private Integer curCusId;
    
    /** 转接客服时间 **/
    private Date tranTime;

    public String getWxId() {
        return wxId;
    }

    public String getWxNick() {
        return wxNick;
    }

    public void setWxNick(String wxNick) {
        this.wxNick = wxNick;
    }

    public String getWxIcon() {
        return wxIcon;
    }

    public void setWxIcon(String wxIcon) {
        this.wxIcon = wxIcon;
    }

    public String getWxCity() {
        return wxCity;
    }

    public void setWxCity(String wxCity) {
        this.wxCity = wxCity;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getLastRecId() {
        return lastRecId;
    }

    public void setLastRecId(Long lastRecId) {
        this.lastRecId = lastRecId;
    }

    public Long getPreRecId() {
        return preRecId;
    }

    public void setPreRecId(Long preRecId) {
        this.preRecId = preRecId;
    }

    public Integer getCurCusId() {
        return curCusId;
    }

    public void setCurCusId(Integer curCusId) {
        this.curCusId = curCusId;
    }

    public Date getTranTime() {
        return tranTime;
    }

    public void setTranTime(Date tranTime) {
        this.tranTime = tranTime;
    }

    public String getLastNews() {
        return lastNews;
    }

    public void setLastNews(String lastNews) {
        this.lastNews = lastNews;
    }

    public Integer getNewsNum() {
        return newsNum;
    }

    public void setNewsNum(Integer newsNum) {
        this.newsNum = newsNum;
    }

	@Override
	public Long getBaseRecId() {
		return getLastRecId();
	}

	@Override
	public void setBaseRecId(Long recId) {
		setLastRecId(recId);
	}

	@Override
	public String getBaseVisitorId() {
		return getWxId();
	}

	@Override
	public void setBaseVisitorId(String visitorId) {
		// Stores the id untrimmed, unlike WxVisitorDialogForm.setWxId, so "  " is kept as given
		// rather than becoming null.
		setWxId(visitorId);
	}

	@Override
	public String getBaseVisitorName() {
		// Returns the real name if it is non-empty, otherwise the nickname. Unlike
		// WxVisitorDialogForm, no nickname suffix is added, so realName "R" gives just "R".
		String realname = getRealName();
		return realname==null || "".equals(realname)?getWxNick():realname;
	}

	// 4 without an assigned service agent, otherwise 2
	@Override
	public Integer getBaseCurStatus() {
		// Because the status follows curCusId, calling setBaseCurCsId with a non-null id turns a 4
		// into a 2, and setting it back to null returns 4.
		return curCusId==null?Integer.valueOf(4):Integer.valueOf(2);
	}

	@Override
	public Integer getBaseCurCsId() {
		return getCurCusId();
	}

	@Override
	public void setBaseCurCsId(Integer curCsId) {
		setCurCusId(curCsId);
	}

	@Override
	public Date getBaseStatusTime() {
		// The status time is the transfer time, so setBaseStatusTime and setTranTime write the
		// same field.
		return getTranTime();
	}

	@Override
	public void setBaseStatusTime(Date statusTime) {
		setTranTime(statusTime);
	}

	@Override
	public Long getBasePreRecId() {
		return getPreRecId();
	}

	@Override
	public void setBasePreRecId(Long preRecId) {
		setPreRecId(preRecId);
	}

}
