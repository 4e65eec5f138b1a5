package android.jalsavel.message;

import android.content.Context;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.TreeNode;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于树的对话列表
 */
public class VisitorTreeAdapter extends BaseAdapter {

    /**
     * Every node, including children of collapsed groups. Id lookups search this list.
     */
    public List<TreeNode> allNodes = new ArrayList<TreeNode>();
    /**
     * The rows the list shows, in display order. getCount and getItem read only this list.
     */
    public List<TreeNode> visibleNodes = new ArrayList<TreeNode>();
    public DialogController chatManager;
    public Context context;
    public LayoutInflater inflater;
    public long selectedId = -1;

    public VisitorTreeAdapter(Context context, List<TreeNode> list) {
        this.context = context;
        this.chatManager = DialogController.getInstance();
        inflater = LayoutInflater.from(context);
        // Roots go into both lists, but children of non-leaf roots go only into allNodes, so every
        // group starts with its children hidden. Only one level below each root is collected, and
        // a null list or null entries are skipped.
        if (list != null) {
            for (TreeNode node : list) {
                if (node != null) {
                    visibleNodes.add(node);
                    allNodes.add(node);
                    if (!node.isLeaf()) {
                        allNodes.addAll(node.getChildren());
                    }
                }
            }
        }
    }

    /**
     * The same index is used for both lists, so it must be in range for each or List.add throws.
     */
    public void insertNode(int index, TreeNode node) {
        if (node != null) {
            visibleNodes.add(index, node);
            allNodes.add(index, node);
        }
    }

    /**
     * With expanded true, the group is marked expanded and its whole child list is inserted at
     * index. Otherwise the node becomes visible only if its group is already expanded, and a null
     * or out-of-range index appends it. A node without a parent, or a null index with expanded
     * true, throws inside the try and is only logged.
     */
    public void addNode(Integer index, TreeNode node, boolean expanded) {
        if (node == null) {
            return;
        }
        try {
            TreeNode groupNode = node.getParent();

            if (expanded) {
                groupNode.setExpanded(true);
                visibleNodes.addAll(index, groupNode.getChildren());
            } else {
                if (groupNode.isExpanded()) {
                    if (index != null && index < visibleNodes.size()) {
                        visibleNodes.add(index, node);
                    } else {
                        visibleNodes.add(node);
                    }
                }
            }
            if (index != null && index < visibleNodes.size()) {
                allNodes.add(index, node);
            } else {
                allNodes.add(node);
            }
        } catch (Exception e) {
            CommonUtil.logError("添加树节点出错！", e);
        }
    }

    public void insertVisibleNode(int index, TreeNode node) {
        if (node != null) {
            visibleNodes.add(index, node);
        }
    }

    public void insertNodes(int index, List<TreeNode> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        visibleNodes.addAll(index, list);
    }

    public void removeNode(TreeNode node) {
        if (node != null) {
            visibleNodes.remove(node);
        }
    }

    public void removeNodes(List<TreeNode> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        visibleNodes.removeAll(list);
    }

    public int indexOfNode(TreeNode node) {
        return visibleNodes.indexOf(node);
    }

    /**
     * Returns {status, wasVisible}, left as {null, false} for a null or unknown id. The node also
     * leaves its parent's child list, so a later expand does not show it again.
     */
    public Object[] removeById(Long recId) {
        Object[] objs = new Object[]{null, false};
        if (recId == null) {
            return objs;
        }
        try {
            TreeNode node = null;
            for (TreeNode object : allNodes) {
                if (recId.equals(object.getId())) {
                    node = object;
                    break;
                }
            }
            if (node != null) {
                TreeNode parent = node.getParent();
                if (parent != null) {
                    parent.getChildren().remove(node);
                }
                boolean flag = visibleNodes.remove(node);
                allNodes.remove(node);

                objs[0] = node.getStatus();
                objs[1] = flag;
            }

        } catch (Throwable e) {
            CommonUtil.logError("删除访客节点", e);
        }
        return objs;
    }

    /**
     * Only the first node per id is removed and unknown ids are skipped. Any exception, such as a
     * null id list, is only logged.
     */
    public void removeChildrenByIds(TreeNode parentNode, List<Long> recIds) {
        try {
            if (recIds.size() == 0) {
                return;
            }
            List<TreeNode> nodes = new ArrayList<TreeNode>();
            for (Long recId : recIds) {
                for (TreeNode node : allNodes) {
                    if (recId.equals(node.getId())) {
                        nodes.add(node);
                        break;
                    }
                }
            }
            parentNode.getChildren().removeAll(nodes);
            visibleNodes.removeAll(nodes);
            allNodes.removeAll(nodes);
        } catch (Throwable e) {
            CommonUtil.logError("删除多个访客节点", e);
        }
    }

    /**
     * Linear search of allNodes, so hidden children are found too. The first match wins.
     */
    public TreeNode findNodeById(Long recId) {
        if (recId == null) {
            return null;
        }
        for (TreeNode node : allNodes) {
            if (recId.equals(node.getId())) {
                return node;
            }
        }
        return null;
    }

    /**
     * 展开分组
     *
     * @param parent 父节点
     */
    public void expandNode(TreeNode parent) {
        CommonUtil.logInfo("tree", "设置展开 item:" + parent.getTitle());
        // The parent must be visible. If it is not, indexOf gives -1 and the children go to the
        // top of the list.
        int index = visibleNodes.indexOf(parent);
        parent.setExpanded(true);
        // 增加到父亲节点之下
        List<TreeNode> children = parent.getChildren();
        visibleNodes.addAll(index + 1, children);
        notifyDataSetChanged();
    }

    /**
     * 展开、隐藏
     */
    public void toggleNode(int position) {
        // position must be a valid visible index. Leaf rows are not toggled but still become the
        // selected row.
        TreeNode node = visibleNodes.get(position);
        if (node == null) {
            return;
        }
        if (!node.isLeaf()) {
            // The flag is flipped before the hook runs, so subclasses see the new state.
            node.setExpanded(!node.isExpanded());
            onNodeToggled(node);
        }
        notifyDataSetChanged();

        this.selectedId = node.getId();
    }

    /**
     * 事件钩子
     */
    public void onNodeToggled(TreeNode node) {

    }

    /**
     * Only clears blink flags: one node by id, or every visible node when recId is null. Expansion
     * is left as it is.
     */
    public void collapseNode(Long recId) {
        if (recId != null) {
            TreeNode group = findNodeById(recId);
            if (group == null) {
                return;
            }
            group.setBlink(false);
        } else {
            for (TreeNode group : visibleNodes) {
                if (group == null) {
                    continue;
                }
                group.setBlink(false);
            }
        }
    }

    public void clearNodes() {
        visibleNodes.clear();
        allNodes.clear();
        this.notifyDataSetChanged();
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setLimits(int inviteLimit, int chatLimit) {

    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public class ViewHolder {
        LinearLayout lineLayout;
        ImageView iconView;
        LinearLayout parentLayout;
        TextView parentText;
        TextView parentCount;
        TextView filterText;
        LinearLayout childLayout;
        TextView childText;
        TextView childInfo;
        ImageView childBtn;

        public ImageView getIconView() {
            return iconView;
        }

        public String getTitle() {
            // Concatenation turns the CharSequence into a String.
            return "" + childText.getText();
        }
    }
}
