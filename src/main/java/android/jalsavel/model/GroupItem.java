package android.jalsavel.model;

import java.io.Serializable;

/**
 * 可展开列表的分组（例如“对话”、某个客服、某个部门）。
 */
public class GroupItem implements Serializable {

	private static final long serialVersionUID = 5188290335931164875L;

	/** 分组标题 */
	private String title;
	/** 状态（客服分组为客服的在线状态：1 在线、2 忙碌、3 离开、4 离线） */
	private Integer status;
	/** 组内列表是否经过筛选 */
	private Boolean filtered;
	/** 分组标记，为空时组的计数用红色显示 */
	private String flag;

	public GroupItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getFiltered() {
		return filtered;
	}

	public void setFiltered(Boolean filtered) {
		this.filtered = filtered;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
