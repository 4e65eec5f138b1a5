package android.jalsavel.model;

import android.comm.enums.ChannelTypeEnum;

import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

/**
 * APP（SDK 接入）访客的对话项，带 SdkTdVisitorInfoForm。头像是应用图标的地址。
 */
public class SdkDialogItem extends DialogItem {

	private static final long serialVersionUID = 2651437715290984316L;

	/** 加载对话记录的顺序（"asc" / "desc"） */
	private String order;

	@Override
	public SdkTdVisitorInfoForm getForm() {
		return (SdkTdVisitorInfoForm) form;
	}

	public void setForm(SdkTdVisitorInfoForm form) {
		this.form = form;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	/** 没有设置渠道时为 APP 渠道 */
	@Override
	public ChannelTypeEnum getChannel() {
		ChannelTypeEnum channel = super.getChannel();
		return channel != null ? channel : ChannelTypeEnum.N6_CHANNEL_SDK;
	}
}
