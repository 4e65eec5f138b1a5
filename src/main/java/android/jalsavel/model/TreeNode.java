package android.jalsavel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 旧版访客树（message.VisitorTreeAdapter）的节点：根节点是分组（“对话中的访客”等，ID 为分组状态），
 * 子节点是访客（ID 为访客 recId）。
 */
public class TreeNode implements Serializable {

	private static final long serialVersionUID = 2650518937424106219L;

	/** 分组名或访客名 */
	private String title;
	/** 分组：状态值；访客：recId */
	private Long id;
	/** 访客状态（curStatus） */
	private Integer status;
	/** 说明（访客来源） */
	private String description;
	/** 图标资源 */
	private int iconRes;
	/** 已关闭的对话的说明，为空表示未关闭 */
	private String closeState;
	/** 所在分组，分组自身为 null */
	private TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	/** 分组是否展开 */
	private boolean expanded;
	/** 分组是否按条件筛选过 */
	private boolean filtered;
	/** 分组显示的条数（受条数上限限制） */
	private int count;
	/** 图标是否在闪动（新消息） */
	private Boolean blink;

	public TreeNode(String title, Long id) {
		this.title = title;
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIcon(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getCloseState() {
		return closeState;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChild(int index, TreeNode child) {
		children.add(index, child);
	}

	public int getChildCount() {
		return children.size();
	}

	/** 分组是根节点（没有上级） */
	public boolean isGroup() {
		return parent == null;
	}

	public boolean isLeaf() {
		return !isGroup();
	}

	/** 层级：分组为 0，访客为 1 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Boolean getBlink() {
		return blink;
	}

	public void setBlink(boolean blink) {
		this.blink = blink;
	}
}
