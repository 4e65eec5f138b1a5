package android.jalsavel.model;

import android.comm.enums.ChannelTypeEnum;

import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

/**
 * 网页（PC/手机网站）访客的对话项，带 TdVisitorInfoMobileForm。
 * <p>
 * 列表用图标资源显示它：{@link #getIcon()} 返回来源图标的资源ID（数字字符串）。
 */
public class MobileDialogItem extends DialogItem {

	private static final long serialVersionUID = -4208356630811259140L;

	/** 来源图标（按来源方式和是否自己接待，见 CommonUtil.getSourceIconByState） */
	private int sourceIcon;
	/** 对话请求类型（14 邀请、15 对话，以及 151~157） */
	private Integer dialogType;

	@Override
	public TdVisitorInfoMobileForm getForm() {
		return (TdVisitorInfoMobileForm) form;
	}

	public void setForm(TdVisitorInfoMobileForm form) {
		this.form = form;
	}

	public int getSourceIcon() {
		return sourceIcon;
	}

	public void setSourceIcon(int sourceIcon) {
		this.sourceIcon = sourceIcon;
	}

	/**
	 * 图标的资源ID（字符串形式）：先用来源图标，没有时用图标资源；都没有时为设置的头像地址。
	 */
	@Override
	public String getIcon() {
		int res = sourceIcon != 0 ? sourceIcon : getIconRes();
		return res != 0 ? String.valueOf(res) : super.getIcon();
	}

	public Integer getDialogType() {
		return dialogType;
	}

	public void setDialogType(Integer dialogType) {
		this.dialogType = dialogType;
	}

	/** 没有设置渠道时为 PC 网站渠道 */
	@Override
	public ChannelTypeEnum getChannel() {
		ChannelTypeEnum channel = super.getChannel();
		return channel != null ? channel : ChannelTypeEnum.N6_CHANNEL_PC;
	}
}
