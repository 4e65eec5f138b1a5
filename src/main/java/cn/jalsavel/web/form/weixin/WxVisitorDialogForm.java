/*
 * Serializable view of one WeChat visitor's dialog that maps the abstract base* accessors of
 * BaseVisitorInfoForm onto its own fields: visitor id to wxId, record id to lastRecId, status to
 * dialogStatus, status time to curStatusTime, agent to getCurCusId, and robot data to robotId and
 * isRobotReceive. Several getters compute their result: getCurCusId prefers a transfer target,
 * getBaseVisitorName joins the real name and nickname, getBadgeValueForDialog defaults to 0, and
 * getLastEndStatus turns lastEndDialogTime into a display label. Only wxId is trimmed on the way
 * in, and setLastCsIds also forwards its value to the inherited setBaseLastCsIds.
 */
package cn.jalsavel.web.form.weixin;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 微信对话表单
 */
public class WxVisitorDialogForm extends BaseVisitorInfoForm implements Serializable{
	
	private static final long serialVersionUID = -646183905015513899L;

	/** 微信id **/
    private String wxId;
    
    /** 微信昵称 **/
    private String wxNick;
    
    /** 微信城市 **/
    private String wxCity;
    
    /** 微信性别 **/
    private Integer wxSex;
    
    /** 微信图标 **/
    private String wxIcon;
    
	/** 访客真实姓名 **/
    private String realName;
    
    /** 最新记录ID **/
    private Long lastRecId;
    
    /** 当前接待客服ID **/
    private Integer curCusId;
    
    /**
     * Public and also reachable through getRobotId and getBaseRobotId, so a direct write does not
     * go through setBaseRobotId.
     */
    public String robotId;
    
    /** 上一条历史记录ID **/
    private Long preRecid;
    
    /** 转接客服时间 **/
    private Date tranTime;
    
    /** 转接客服ID **/
    private Integer tranCsId;
    
    /** 会话状态 **/
    private Integer dialogStatus;
    
    /** 客服发送数量 **/
    private Integer csSendNum;
    
    /** 访客发送数量 **/
    private Integer visitorSendNum;
    
    /** 会话状态时间 **/
    private java.util.Date curStatusTime;
    
    // 未读消息提醒
    private Integer badgeValueForDialog;
    
    private Long accountId;
    
    private String accountName;
    
    private Integer accountType;
    
    private String joinCsIds;
    
    private Boolean hasInHis;
    
    private Date lastEndDialogTime;
    
    private Date touchTime;
    
    private Integer wxSubscribeStatus;
    
    private Date wxSubscribeTime;
    
    private Boolean isRobotReceive;
    
    private String lastCsIds;
    
    /**
     * Null counts as zero unread messages, so callers can unbox the result without a null check.
     */
    public Integer getBadgeValueForDialog() {
    	return badgeValueForDialog==null?0:badgeValueForDialog;
    }

    public void setBadgeValueForDialog(Integer badgeValueForDialog) {
    	this.badgeValueForDialog = badgeValueForDialog;
    }

    public Date getWxSubscribeTime() {
		return wxSubscribeTime;
	}

	public void setWxSubscribeTime(Date wxSubscribeTime) {
		this.wxSubscribeTime = wxSubscribeTime;
	}

	public Integer getWxSubscribeStatus() {
		return wxSubscribeStatus;
	}

	public void setWxSubscribeStatus(Integer wxSubscribeStatus) {
		this.wxSubscribeStatus = wxSubscribeStatus;
	}

	public String getWxId() {
        return wxId;
    }

    /**
     * Trims surrounding whitespace and turns an empty result into null, so both "  " and "" clear
     * wxId.
     */
    public void setWxId(String wxId) {
        if(wxId != null){
            wxId = wxId.trim();
            if(wxId.length() < 1){
                wxId = null;
            }
        }
        this.wxId = wxId;
    }

    public String getWxNick() {
        return wxNick;
    }

    public void setWxNick(String wxNick) {
        this.wxNick = wxNick;
    }

    public String getWxCity() {
        return wxCity;
    }

    public void setWxCity(String wxCity) {
        this.wxCity = wxCity;
    }


    public Integer getWxSex() {
        return wxSex;
    }

    public void setWxSex(Integer wxSex) {
        this.wxSex = wxSex;
    }


    public String getWxIcon() {
        return wxIcon;
    }

    public void setWxIcon(String wxIcon) {
        this.wxIcon = wxIcon;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Long getLastRecId() {
        return lastRecId;
    }

    public void setLastRecId(Long lastRecId) {
        this.lastRecId = lastRecId;
    }

	/**
	 * A non-null tranCsId wins over curCusId; e.g. curCusId 5 with tranCsId 8 returns 8. Only when
	 * tranCsId is null is curCusId returned, so setCurCusId does not change the result while a
	 * transfer agent is set.
	 */
	public Integer getCurCusId() {
		return tranCsId != null ? tranCsId : curCusId;
	}

	public void setCurCusId(Integer curCusId) {
		this.curCusId = curCusId;
	}

	public Long getPreRecid() {
		return preRecid;
	}

	public void setPreRecid(Long preRecid) {
		this.preRecid = preRecid;
	}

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

	public Integer getDialogStatus() {
		return dialogStatus;
	}

	public void setDialogStatus(Integer dialogStatus) {
		this.dialogStatus = dialogStatus;
	}
	
    public Date getCurStatusTime() {
        return curStatusTime;
    }

    public void setCurStatusTime(Date curStatusTime) {
        this.curStatusTime = curStatusTime;
    }

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getJoinCsIds() {
		return joinCsIds;
	}

	public void setJoinCsIds(String joinCsIds) {
		this.joinCsIds = joinCsIds;
	}

	public Boolean getHasInHis() {
		return hasInHis;
	}

	public void setHasInHis(Boolean hasInHis) {
		this.hasInHis = hasInHis;
	}

	public Date getLastEndDialogTime() {
		return lastEndDialogTime;
	}

	public void setLastEndDialogTime(Date lastEndDialogTime) {
		this.lastEndDialogTime = lastEndDialogTime;
	}
	
	/**
	 * Builds the label in steps. An explicit FALSE in hasInHis gives the in-progress label
	 * regardless of time, while a null hasInHis falls through to the time checks.
	 */
	public String getLastEndStatus() {
		String lastEndStatus = "";
		if(Boolean.FALSE.equals(getHasInHis())){
			lastEndStatus = "正在会话";
		}else if(lastEndDialogTime ==null){
			// With no end time recorded, the label is empty.
			lastEndStatus = "";
		}else{
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c2.setTime(lastEndDialogTime);
			// Starts from the full "yyyy-MM-dd HH:mm:ss" text. That text is kept when the end lies
			// in another calendar year or two or more days back, because only the same-year branch
			// below rewrites it.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastEndStatus = sdf.format(lastEndDialogTime);
			if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)){
				// The day-of-year difference is compared only within one year, so an end on the
				// last day of the previous year keeps the full text rather than the yesterday
				// label.
				int day = c1.get(Calendar.DAY_OF_YEAR)- c2.get(Calendar.DAY_OF_YEAR);
				if(day<=1){
					if(day == 1){
						// substring(10) keeps " HH:mm:ss", including its leading space, after the
						// yesterday prefix.
						lastEndStatus = "昨天"+lastEndStatus.substring(10);
					} else {
						// Same day: elapsed whole minutes, truncated by integer division. E.g. an
						// end at 09:15:00 viewed at 12:00:00 gives 165, which is over 60, so the
						// label becomes "09:15:00" from substring(11).
						long minute = (c1.getTimeInMillis()-c2.getTimeInMillis())/1000/60;
						if(minute>60){
							lastEndStatus = lastEndStatus.substring(11);
						}else{
							// Under a minute shows as 1 rather than 0, and exactly 60 still uses
							// the minutes form; e.g. 30 minutes gives "30分钟前".
							if(minute==0) minute=1;
							lastEndStatus = minute+"分钟前";
						}
					}
				}
			}
		}
		return lastEndStatus;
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

	/**
	 * Goes through setWxId, so a visitor id gets the same trimming and blank-to-null rule.
	 */
	@Override
	public void setBaseVisitorId(String visitorId) {
		setWxId(visitorId);
	}

	@Override
	public String getBaseVisitorName() {
		// Returns the real name when present, followed by the nickname in parentheses unless
		// accountType is 3. E.g. realName "R" with wxNick "N" gives "R(N)", or just "R" when
		// accountType is 3. A null or empty real name falls back to the nickname alone.
		String baseVisitorName = getRealName();
		if(baseVisitorName ==null || "".equals(baseVisitorName)){
			baseVisitorName = getWxNick();
		}else{
			if(accountType == null || accountType != 3){
				baseVisitorName += "(" + getWxNick() + ")";
			}
		}
		return baseVisitorName;
	}

	@Override
	public Integer getBaseCurStatus() {
		return getDialogStatus();
	}

	@Override
	public void setBaseCurStatus(Integer curStatus) {
		setDialogStatus(curStatus);
	}

	@Override
	public Integer getBaseCurCsId() {
		// Reads through getCurCusId, so it reports tranCsId when that is set, while setBaseCurCsId
		// writes only curCusId.
		return getCurCusId();
	}

	@Override
	public void setBaseCurCsId(Integer curCsId) {
		setCurCusId(curCsId);
	}

	@Override
	public Date getBaseStatusTime() {
		return getCurStatusTime();
	}

	@Override
	public void setBaseStatusTime(Date curStatusTime) {
		setCurStatusTime(curStatusTime);
	}

	@Override
	public Long getBasePreRecId() {
		return getPreRecid();
	}

	@Override
	public void setBasePreRecId(Long preRecId) {
		setPreRecid(preRecId);
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}

	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}

	public Integer getCsSendNum() {
		return csSendNum;
	}

	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}

	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public Date getTouchTime() {
		return touchTime;
	}

	public void setTouchTime(Date touchTime) {
		this.touchTime = touchTime;
	}

    public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	@Override
	public Boolean getBaseIsRobotReceive() {
		return getIsRobotReceive();
	}

	@Override
	public void setBaseIsRobotReceive(Boolean isRobotReceive) {
		setIsRobotReceive(isRobotReceive);
	}

	public String getLastCsIds() {
		return lastCsIds;
	}

	public void setLastCsIds(String lastCsIds) {
		this.lastCsIds = lastCsIds;
		// Besides storing the ids in this class, also hands them to the inherited
		// setBaseLastCsIds.
		setBaseLastCsIds(this.lastCsIds);
	}

    @Override
    public String getBaseRobotId() {
        return this.robotId;
    }

    @Override
    public void setBaseRobotId(String robotId) {
        this.setRobotId(robotId);
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }
}
