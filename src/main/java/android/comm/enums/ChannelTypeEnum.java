package android.comm.enums;

import android.jalsavel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客渠道类型。
 * <ul>
 * <li>N6_CHANNEL_PC：PC 网站访客（TdVisitorInfo 表单）</li>
 * <li>N6_CHANNEL_SDK：APP（SDK 接入）访客（SdkTdVisitorInfo 表单）</li>
 * <li>N6_CHANNEL_WX / WXKF / MICROBLOG / DOUYIN：经微信接口接入的渠道，访客都是 WxVisitorDialogForm，
 * 按其 accountType 区分（见 {@link #getChannelByAccountType(Integer)}）</li>
 * </ul>
 * name 是提交给服务器的渠道标识，described 是显示名称。
 */
public enum ChannelTypeEnum {

	UNKNOWN("unknown", "未知", null, new int[0]),
	N6_CHANNEL_PC("pc", "网站", null, new int[0]),
	/** 微信公众号，accountType 0~5 见 OcConstant.WX_ACCOUNTTYPE_* */
	N6_CHANNEL_WX("wx", "微信", R.drawable.wx_placeholder, new int[] { 0, 1, 2, 3, 4, 5 }),
	N6_CHANNEL_SDK("sdk", "APP", R.drawable.sdk_placeholder, new int[0]),
	N6_CHANNEL_WXKF("wxkf", "微信客服", R.drawable.wx_placeholder, new int[] { 6 }),
	N6_CHANNEL_MICROBLOG("weibo", "微博", R.drawable.wx_placeholder, new int[] { 7 }),
	N6_CHANNEL_DOUYIN("douyin", "抖音", R.drawable.wx_placeholder, new int[] { 8 });

	private final String name;
	private final String described;
	/** 头像占位图，null 表示没有 */
	private final Integer placeholderIcon;
	/** 属于本渠道的 WxVisitorDialogForm.accountType 取值 */
	private final int[] accountTypes;

	private ChannelTypeEnum(String name, String described, Integer placeholderIcon, int[] accountTypes) {
		this.name = name;
		this.described = described;
		this.placeholderIcon = placeholderIcon;
		this.accountTypes = accountTypes;
	}

	public String getName() {
		return name;
	}

	public String getDescribed() {
		return described;
	}

	public Integer getPlaceholderIcon() {
		return placeholderIcon;
	}

	/** PC 网站渠道 */
	public boolean isWEB() {
		return this == N6_CHANNEL_PC;
	}

	/** APP（SDK）渠道 */
	public boolean isSDK() {
		return this == N6_CHANNEL_SDK;
	}

	/** 经微信接口接入的渠道（微信、微信客服、微博、抖音） */
	public boolean isChannel() {
		return this == N6_CHANNEL_WX || this == N6_CHANNEL_WXKF || this == N6_CHANNEL_MICROBLOG
				|| this == N6_CHANNEL_DOUYIN;
	}

	/**
	 * 按 WxVisitorDialogForm.accountType 取渠道。没有 accountType 或取值未知时按微信处理，
	 * 因为这类访客都来自微信接口。
	 */
	public static ChannelTypeEnum getChannelByAccountType(Integer accountType) {
		if (accountType != null) {
			for (ChannelTypeEnum channel : values()) {
				for (int type : channel.accountTypes) {
					if (type == accountType.intValue()) {
						return channel;
					}
				}
			}
		}
		return N6_CHANNEL_WX;
	}

	/** 可以启用的全部渠道（不含 UNKNOWN），按显示顺序 */
	public static List<ChannelTypeEnum> getAllChannelTypeEnable() {
		List<ChannelTypeEnum> list = new ArrayList<ChannelTypeEnum>();
		for (ChannelTypeEnum channel : values()) {
			if (channel != UNKNOWN) {
				list.add(channel);
			}
		}
		return list;
	}
}
