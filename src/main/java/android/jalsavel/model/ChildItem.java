package android.jalsavel.model;

import android.comm.enums.ChannelTypeEnum;

import java.util.Date;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

/**
 * 经微信接口接入的访客（微信公众号、小程序、微信客服、微博、抖音）的对话项，带 WxVisitorDialogForm。
 * 访客标识 visitorId 就是 wxId。
 * <p>
 * 账号类型（accountType）：3 小程序，4 认证订阅号，5 企业号（服务号）。列表设置了对应标记时用标记，
 * 没有设置时按表单的 accountType 判断。
 */
public class ChildItem extends DialogItem {

	private static final long serialVersionUID = -1905378321062935768L;

	/** 微信只能在访客最后一次互动后 48 小时内回复 */
	private static final long REPLY_WINDOW_MILLIS = 48L * 60 * 60 * 1000;

	/** 历史对话（从记录打开，不能直接接待） */
	private boolean history;
	/** 小程序访客（accountType 3） */
	private Boolean weapp;
	/** 认证订阅号访客（accountType 4） */
	private Boolean verifiedAccount;
	/** 企业号访客（accountType 5） */
	private Boolean serviceAccount;
	/** 特殊账号：小程序或认证订阅号（accountType 3、4） */
	private Boolean specialAccount;
	/** 列表项上操作按钮的文字（转接、抢接、接入等），为空时不显示按钮 */
	private String operText;

	@Override
	public WxVisitorDialogForm getForm() {
		return (WxVisitorDialogForm) form;
	}

	public void setForm(WxVisitorDialogForm form) {
		this.form = form;
	}

	private Integer getAccountTypeValue() {
		WxVisitorDialogForm wxForm = getForm();
		return wxForm == null ? null : wxForm.getAccountType();
	}

	private boolean isAccountType(int accountType) {
		Integer type = getAccountTypeValue();
		return type != null && type.intValue() == accountType;
	}

	/**
	 * 渠道：设置过的渠道，否则按表单的 accountType 取（没有表单时为微信）。
	 */
	@Override
	public ChannelTypeEnum getChannel() {
		ChannelTypeEnum channel = super.getChannel();
		return channel != null ? channel : ChannelTypeEnum.getChannelByAccountType(getAccountTypeValue());
	}

	/** 设为抖音访客 */
	public void setDouyin(boolean douyin) {
		setChannelFlag(ChannelTypeEnum.N6_CHANNEL_DOUYIN, douyin);
	}

	/** 设为微博访客 */
	public void setMicroblog(boolean microblog) {
		setChannelFlag(ChannelTypeEnum.N6_CHANNEL_MICROBLOG, microblog);
	}

	private void setChannelFlag(ChannelTypeEnum channel, boolean on) {
		if (on) {
			setChannel(channel);
		} else if (super.getChannel() == channel) {
			setChannel(null);
		}
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	public boolean isWeapp() {
		return weapp != null ? weapp.booleanValue() : isAccountType(OcConstant.WE_APP_ACCOUNT_TYPE);
	}

	public void setWeapp(boolean weapp) {
		this.weapp = Boolean.valueOf(weapp);
	}

	public boolean isVerifiedAccount() {
		return verifiedAccount != null ? verifiedAccount.booleanValue() : isAccountType(OcConstant.WX_ACCOUNTTYPE_4);
	}

	public void setVerifiedAccount(boolean verifiedAccount) {
		this.verifiedAccount = Boolean.valueOf(verifiedAccount);
	}

	public boolean isServiceAccount() {
		return serviceAccount != null ? serviceAccount.booleanValue() : isAccountType(OcConstant.WX_ACCOUNTTYPE_5);
	}

	public void setServiceAccount(boolean serviceAccount) {
		this.serviceAccount = Boolean.valueOf(serviceAccount);
	}

	public boolean isSpecialAccount() {
		return specialAccount != null ? specialAccount.booleanValue() : (isWeapp() || isVerifiedAccount());
	}

	public void setSpecialAccount(boolean specialAccount) {
		this.specialAccount = Boolean.valueOf(specialAccount);
	}

	/**
	 * 来自微博、抖音等第三方应用平台的访客。
	 */
	public boolean isAppVisitor() {
		ChannelTypeEnum channel = getChannel();
		return channel == ChannelTypeEnum.N6_CHANNEL_MICROBLOG || channel == ChannelTypeEnum.N6_CHANNEL_DOUYIN;
	}

	/**
	 * 不是公众号粉丝的访客（小程序、微信客服、微博、抖音）：没有微信资料页，用访客资料页，
	 * 并且可以直接接入。
	 */
	public boolean isWebVisitor() {
		return isWeapp() || getChannel() != ChannelTypeEnum.N6_CHANNEL_WX;
	}

	/** 转接目标客服ID（对话正在转给该客服时） */
	public Integer getTrsCusId() {
		WxVisitorDialogForm wxForm = getForm();
		return wxForm == null ? null : wxForm.getTranCsId();
	}

	/** 上一次对话的ID */
	public Long getPreRecId() {
		WxVisitorDialogForm wxForm = getForm();
		return wxForm == null ? null : wxForm.getPreRecid();
	}

	/**
	 * 等待中的对话能否拒绝：转接给我的对话可以拒绝转接，其他的只能忽略。
	 */
	public boolean isRefusable() {
		return getTrsCusId() != null;
	}

	/**
	 * 已超过回复时限：访客最后一次互动已超过 48 小时。
	 */
	@Override
	public boolean isTimeout() {
		WxVisitorDialogForm wxForm = getForm();
		Date touchTime = wxForm == null ? null : wxForm.getTouchTime();
		return touchTime != null && System.currentTimeMillis() - touchTime.getTime() > REPLY_WINDOW_MILLIS;
	}

	public String getOperText() {
		return operText;
	}

	public void setOperText(String operText) {
		this.operText = operText;
	}
}
