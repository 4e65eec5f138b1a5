package android.jalsavel.model;

import java.io.Serializable;

/**
 * 同事列表中的一项（一个客服）。
 */
public class VisitorItem implements Serializable {

	private static final long serialVersionUID = 8842196325516038762L;

	/** 客服ID */
	private Long id;
	/** 昵称 */
	private String name;
	/** 个性签名 */
	private String signature;
	/** 在线状态：1 在线、2 忙碌、3 离开，其他为离线 */
	private Integer status;
	/** 头像图标资源（在线或离线） */
	private int iconRes;
	/** 所在分组的下标 */
	private Integer groupIndex;
	/** 有未读的新消息 */
	private Boolean hasNewMsg;
	/** 是否为默认（常用）同事 */
	private Boolean defaultFlag;
	/** 访客列表中：访客的记录ID */
	private Long recId;
	/** 访客列表中：说明（来源、状态等） */
	private String description;
	/** 标题颜色的资源ID，为空时用默认颜色 */
	private Integer color;
	/** 未读标记，为空时显示新消息标记 */
	private String unreadFlag;
	/** 提醒标记，为空时标题用红色 */
	private String alertFlag;
	/** 访客列表中：访客标识 */
	private String visitorId;
	/** 访客列表中：附加信息（IP 所在地） */
	private String extraInfo;
	/** 访客列表中：是否正在对话 */
	private boolean active;
	/** 访客列表中：接待客服ID */
	private Integer csId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public Integer getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(Integer groupIndex) {
		this.groupIndex = groupIndex;
	}

	public Boolean getHasNewMsg() {
		return hasNewMsg;
	}

	public void setHasNewMsg(Boolean hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	public Boolean getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(Boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public String getUnreadFlag() {
		return unreadFlag;
	}

	public String getAlertFlag() {
		return alertFlag;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCsId(Integer csId) {
		this.csId = csId;
	}
}
