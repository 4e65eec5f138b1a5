package android.jalsavel.model;

import android.comm.enums.ChannelTypeEnum;
import android.jalsavel.R;

import java.io.Serializable;
import java.util.Date;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

/**
 * 对话列表中的一项（网页、微信、APP 访客共用的部分）。
 * <p>
 * 子类：{@link MobileDialogItem}（网页访客）、{@link ChildItem}（微信接口接入的访客）、
 * {@link SdkDialogItem}（APP 访客）。列表按 recId 和 visitorId 查找列表项，
 * 按 lastTime 倒序排列；item 会放在 Intent 的 "data" 里传给聊天页和资料页，所以要可序列化。
 * <p>
 * recId、visitorId、name、status、csId 没有设置时取自所带的访客表单。
 */
public class DialogItem implements Serializable {

	private static final long serialVersionUID = 7322461094785531401L;

	/** 对话ID（recId） */
	private Long recId;
	/** 访客标识：网页/APP 访客为 visitorId，微信接口访客为 wxId；列表按它查找项 */
	private String visitorId;
	/** 显示名称，例如 “真实姓名(昵称)” */
	private String name;
	/** 最后一条消息（或没有消息时的来源说明） */
	private String content;
	/** 最后一条消息的时间，排序用 */
	private Date lastTime;
	/** 显示的时间文字 */
	private String timeText;
	/** 对话状态（见 OcConstant.DL_VISITOR_STATUS_*） */
	private Integer status;
	/** 当前接待客服ID */
	private Integer csId;
	/** 头像地址 */
	private String icon;
	/** 图标资源（头像加载前的占位或渠道图标） */
	private Integer iconRes;
	/** 终端（设备）图标资源，0 表示没有 */
	private int deviceIcon;
	/** 有未读的新消息 */
	private boolean alert;
	/** 最后一条消息还在发送中（记录的本地状态为 10） */
	private boolean localMark;
	/** 是自己正在接待的对话；这样的项排在列表最前面 */
	private boolean myDialog;
	/** 访客渠道 */
	private ChannelTypeEnum channel;
	/** 转接目标；不为空表示这是一条转接被拒绝的对话，只能删除 */
	private String transferTarget;
	/** 来源（应用名称等） */
	private String source;
	/** 访客表单（TdVisitorInfoMobileForm、WxVisitorDialogForm 或 SdkTdVisitorInfoForm） */
	protected BaseVisitorInfoForm form;

	public Long getRecId() {
		if (recId == null && form != null) {
			return form.getBaseRecId();
		}
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		if (visitorId == null && form != null) {
			return form.getBaseVisitorId();
		}
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	/**
	 * 本次访问的标识：访客还在时为访客标识，访客已结束离开（状态 6）时为 null。
	 */
	public String getVisitId() {
		return isVisitorLeft() ? null : getVisitorId();
	}

	public String getName() {
		if (name == null && form != null) {
			return form.getBaseVisitorName();
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public Integer getStatus() {
		if (status == null && form != null) {
			return form.getBaseCurStatus();
		}
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getCsId() {
		if (csId == null && form != null) {
			return form.getBaseCurCsId();
		}
		return csId;
	}

	public void setCsId(Integer csId) {
		this.csId = csId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 图标资源，没有时为 0 */
	public int getIconRes() {
		return iconRes == null ? 0 : iconRes.intValue();
	}

	public void setIconRes(Integer iconRes) {
		this.iconRes = iconRes;
	}

	public int getDeviceIcon() {
		return deviceIcon;
	}

	public void setDeviceIcon(int deviceIcon) {
		this.deviceIcon = deviceIcon;
	}

	/**
	 * 标题颜色的资源ID：访客已结束离开时置灰；其他情况为 null，用列表默认颜色。
	 */
	public Integer getTitleColor() {
		return isVisitorLeft() ? Integer.valueOf(R.color.listitem_desc) : null;
	}

	/** 访客已结束离开（状态 6） */
	private boolean isVisitorLeft() {
		Integer curStatus = getStatus();
		return curStatus != null && curStatus.intValue() == OcConstant.DL_VISITOR_STATUS_LEAVE;
	}

	public boolean hasNewMsg() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	/** 标记为已读（打开对话时） */
	public void markRead() {
		this.alert = false;
	}

	public boolean isLocalMark() {
		return localMark;
	}

	public void setLocalMark(boolean localMark) {
		this.localMark = localMark;
	}

	public boolean isMyDialog() {
		return myDialog;
	}

	public void setMyDialog(Boolean myDialog) {
		this.myDialog = myDialog != null && myDialog.booleanValue();
	}

	public ChannelTypeEnum getChannel() {
		return channel;
	}

	public void setChannel(ChannelTypeEnum channel) {
		this.channel = channel;
	}

	public String getTransferTarget() {
		return transferTarget;
	}

	public void setTransferTarget(String transferTarget) {
		this.transferTarget = transferTarget;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 是否超时。网页和 APP 访客没有回复时限，总是 false；微信接口访客见 {@link ChildItem#isTimeout()}。
	 */
	public boolean isTimeout() {
		return false;
	}

	public BaseVisitorInfoForm getForm() {
		return form;
	}
}
