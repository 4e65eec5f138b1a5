/*
 * Shows a two-level visitor tree as list rows and handles the action menus for each visitor row.
 * Expanding a group inserts its children into visibleNodes right after the group. For groups with
 * id 5 or 6 the number inserted is capped by the limits given to setLimits. Collapsing removes the
 * children and clears their blink flags. getView binds group or child rows through a cached
 * ViewHolder and stores each child's TreeNode in its button tag, which the button listener reads
 * to choose a menu by node status. Menu actions either open a visitor activity with the record id
 * or post message 51 carrying that id to MainHandler.
 */
package android.jalsavel.message;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.activity.VisitorListActivity;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.IndexedListDialog;
import android.jalsavel.dialog.StringListDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.model.TreeNode;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.ResponseType;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于树的对话列表
 */
public class VisitorListTreeAdapter extends VisitorTreeAdapter {

    /**
     * The constructor casts the given context to this type, so the adapter can only be built from
     * a VisitorListActivity; any other context throws ClassCastException.
     */
    private VisitorListActivity activity;
    /**
     * Child caps for groups 5 and 6; both stay 0 until setLimits is called, and expandLimited then
     * shows no children for those groups.
     */
    private int inviteLimit;
    private int chatLimit;

    /**
     * Lazily filled by getConfig; stays null until the first menu for status 1 loads its items.
     */
    ChatSession config;

    public VisitorListTreeAdapter(Context context, List<TreeNode> list) {
        super(context, list);
        activity = (VisitorListActivity) context;
    }


    /**
     * 展开、隐藏
     */
    @Override
    public void onNodeToggled(TreeNode node) {
        // isExpanded() is taken as the state to apply: true inserts the children, false removes
        // them. Any failure, including a null group id when it is unboxed for the comparisons, is
        // caught and logged.
        try {
            List<TreeNode> children = node.getChildren();
            if (node.isExpanded()) {
                Long status = node.getId();
                // Group ids 5 and 6 use capped expansion with inviteLimit and chatLimit; every
                // other group shows all of its children.
                if (status == 5) {
                    expandLimited(node, inviteLimit);
                } else if (status == 6) {
                    expandLimited(node, chatLimit);
                } else {
                    int index = indexOfNode(node);
                    visibleNodes.addAll(index + 1, children);
                }
                // The list is refreshed here only after inserting children.
                notifyDataSetChanged();
                //建立定时闪烁
                for (TreeNode treeNode : children) {
                    activity.blinkVisitorIcon(treeNode.getId());
                }
            } else {
                // Clearing the flag makes getView drop the fade animation the next time these
                // children are drawn.
                for (TreeNode treeNode : children) {
                    treeNode.setBlink(false);
                }
                // Only the direct children are removed, matched by equality, wherever they sit in
                // visibleNodes.
                visibleNodes.removeAll(children);
            }
        } catch (Throwable e) {
            CommonUtil.logError("访客咨询列表 展开、闭合树", e);
        }
    }

    /**
     * Inserts at most limit children right after the group row. For example, with 8 children and a
     * limit of 5, children 0 to 4 are inserted and 5 to 7 stay hidden. With a limit of 0, or any
     * negative limit, nothing is inserted whenever the group has children.
     */
    public void expandLimited(TreeNode node, int limit) {
        List<TreeNode> children = node.getChildren();
        int max = children.size();
        int index = indexOfNode(node);
        // At or under the cap, the whole child list is inserted without copying.
        if (max > limit) {
            List<TreeNode> list = new ArrayList<TreeNode>();
            for (int i = 0; i < limit; i++) {
                list.add(children.get(i));
            }
            visibleNodes.addAll(index + 1, list);
        } else {
            visibleNodes.addAll(index + 1, children);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = null;
        ViewHolder holder = null;
        View view = convertView;
        // Failures are logged and the row is returned with whatever binding was done before the
        // failure.
        try {
            node = visibleNodes.get(position);
            if (convertView == null) {
                // A fresh row is inflated only when there is no recycled view. The holder then
                // caches all widget lookups so recycled rows skip findViewById.
                view = inflater.inflate(R.layout.main_zx_listitem, null);
                // 获得新的holder
                holder = new ViewHolder();
                holder.lineLayout = ((LinearLayout) view.findViewById(R.id.lineLayout));
                holder.iconView = ((ImageView) view.findViewById(R.id.itIcon));

                holder.parentLayout = ((LinearLayout) view.findViewById(R.id.parentLayout));
                holder.parentText = ((TextView) view.findViewById(R.id.itParentText));
                holder.parentCount = ((TextView) view.findViewById(R.id.itParentCount));
                holder.filterText = ((TextView) view.findViewById(R.id.itFilter));

                holder.childLayout = ((LinearLayout) view.findViewById(R.id.childLayout));
                holder.childText = ((TextView) view.findViewById(R.id.itChildText));
                holder.childInfo = ((TextView) view.findViewById(R.id.itChildInfo));
                holder.childBtn = ((ImageView) view.findViewById(R.id.itChildBtn));
                // The click listener is attached once per inflated row. It reads the button tag at
                // click time, so a recycled row acts on whichever node was bound to it last.
                this.bindChildButton(holder.childBtn);//增加点击操作

                // 将holder绑定到转化的view中
                view.setTag(holder);
            } else {
                // 获得绑定在view中的holder，就不需要重新new了
                holder = (ViewHolder) view.getTag();
            }

            // A null node returns the row without rebinding, so a recycled view keeps its old
            // content.
            if (node == null) {
                return view;
            }

            //根节点
            if (node.isGroup()) {
                // The arrow points down for an expanded group and right for a collapsed one.
                if (node.isExpanded()) {
                    holder.iconView.setImageResource(R.drawable.icon_down_pointer);
                } else {
                    holder.iconView.setImageResource(R.drawable.icon_right_pointer);
                }
                // Clears any background a child row set before this view was recycled into a group
                // row.
                holder.iconView.setBackgroundDrawable(null);

                holder.parentLayout.setVisibility(View.VISIBLE);
                holder.childLayout.setVisibility(View.GONE);

                holder.parentText.setText(node.getTitle());
                // Shows the full child count, not the number left visible by the cap.
                holder.parentCount.setText("(" + node.getChildCount() + ")");

                if (node.isFiltered()) {
                    holder.filterText.setText("[已筛选]");
                } else {
                    holder.filterText.setText("");
                }
                holder.lineLayout.setBackgroundResource(R.drawable.sel_tree_parent);
            }
            //子节点
            else {
                holder.iconView.setImageResource(node.getIconRes());
                // Child status 6 gets the "off" icon background; every other status gets the "on"
                // one.
                if (NumberUtils.isEqualsInt(node.getStatus(), 6)) {
                    holder.iconView.setBackgroundResource(R.drawable.oc_dl_vi_bg_off);
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.oc_dl_vi_bg_on);
                }

                holder.parentLayout.setVisibility(View.GONE);
                holder.childLayout.setVisibility(View.VISIBLE);

                holder.childText.setText(node.getTitle());
                holder.childInfo.setText(node.getDescription());
                // The button tag is replaced on every bind, so the tag always names the node
                // currently shown in this row.
                holder.childBtn.setTag(node);//设置引用
                holder.lineLayout.setBackgroundResource(R.drawable.sel_tree_child);
            }

            //判断是否闪烁中
            if (CommonUtil.isTrue(node.getBlink())) {
                // A fresh fade animation is set while the node's blink flag is true. Otherwise the
                // animation is cleared, so a recycled row does not keep blinking.
                holder.iconView.setAnimation(CommonUtil.createFadeAnimation());
            } else {
                holder.iconView.clearAnimation();
            }

            //设置子项的间距
            view.setPadding((node.getLevel() + 1) * 10, 3, 3, 3);
        } catch (Exception e) {
            // Requests garbage collection before logging, then returns the partly bound view.
            System.gc();
            CommonUtil.logError("咨询对话列表 adapter getView", e);
        }
        return view;
    }

    /**
     * 增加事件
     */
    public void bindChildButton(final ImageView button) {
        // Each status opens its own menu: 1 for an active chat, 4 and 2 for accept-or-reject
        // choices, 5 for invite or direct chat, and 3 and 6 for a menu with no state change.
        // Statuses outside 1 to 6 do nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The node comes from the button tag set in getView.
                TreeNode node = (TreeNode) button.getTag();
                final Long recId = node.getId();
                final Integer status = node.getStatus();
                // Without an id or status no menu can be chosen or acted on, so the click is
                // ignored.
                if (recId == null || status == null) {
                    return;
                }
                CommonUtil.logInfo("tree", "单击操作按钮 recId:" + recId + "  status:" + status);

                switch (status) {
                    case 1: {//正在对话
                        // Each menu is built only on the first click and then reused. Its handlers
                        // keep the status from that first click, which for cases 1, 2, 4 and 5
                        // always equals the case value.
                        if (chatMenu == null) {
                            chatMenu = new StringListDialog(context, "请选择一个操作") {
                                @Override
                                public String[] loadItems() {
                                    // The items depend on a permission and a feature flag from the
                                    // current config, so "end" and "transfer" may be missing from
                                    // the list.
                                    boolean allowed = getConfig().hasPermission(ResponseType.RE_ENDDIA.name());
                                    boolean allow2 = getConfig().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());
                                    List<String> list = new ArrayList<String>();
                                    list.add(context.getString(R.string.dialog_start));
                                    // Because the list length varies, clickHandler matches the
                                    // chosen label text rather than its position.
                                    if (allowed) {
                                        list.add(context.getString(R.string.dialog_end));
                                    }
                                    if (allow2) {
                                        list.add(context.getString(R.string.dialog_transfer));
                                    }
                                    list.add(context.getString(R.string.dialog_card));
                                    list.add(context.getString(R.string.dialog_vinfo));
                                    String[] items = list.toArray(new String[list.size()]);
                                    return items;
                                }

                                @Override
                                public void clickHandler(String name) {
                                    super.clickHandler(name);
                                    // The record id comes from the dialog tag, which is set just
                                    // before each showDialog. This lets one dialog instance serve
                                    // every visitor.
                                    Long recId = (Long) this.getTag();
                                    //发送消息
                                    if (context.getString(R.string.dialog_start).equals(name)) {
                                        dispatchVisitor(recId);
                                    }
                                    //结束对话
                                    else if (context.getString(R.string.dialog_end).equals(name)) {
                                        // Before ending a chat, the visitor must still be in
                                        // status 1; otherwise a toast is shown and nothing
                                        // happens.
                                        if (isStatusAllowed(recId, status)) {
                                            DialogUtil.confirmEndChat(context, recId);
                                        }
                                    }
                                    //会话转接
                                    else if (context.getString(R.string.dialog_transfer).equals(name)) {
                                        if (isStatusAllowed(recId, status)) {
                                            startVisitorActivity(recId, OLTransferDiaActivity.class);
                                        }
                                    }
                                    //设置名片
                                    else if (context.getString(R.string.dialog_card).equals(name)) {
                                        startVisitorActivity(recId, VisitorCardActivity.class);
                                    }
                                    //访客信息
                                    else if (context.getString(R.string.dialog_vinfo).equals(name)) {
                                        startVisitorActivity(recId, VisitorDataActivity.class);
                                    }
                                }
                            };
                        }
                        // The tag must be set before showDialog so that the handlers act on the
                        // visitor clicked now, not the one from the last time this menu was
                        // opened.
                        chatMenu.setTag(recId);
                        chatMenu.showDialog();
                        break;
                    }
                    case 4: {
                        if (inviteMenu == null) {
                            inviteMenu = new IndexedListDialog(context, "请选择一个操作") {
                                @Override
                                public String[] loadItems() {
                                    // The item order is fixed, so clickHandler dispatches by index
                                    // from 0 to 4.
                                    return new String[]{"接受对话", "拒绝对话", "设置名片", "访客信息", "本地消息"};
                                }

                                @Override
                                public void clickHandler(int index) {
                                    super.clickHandler(index);
                                    Long recId = (Long) this.getTag();
                                    if (index == 0) {//接收对话
                                        if (isStatusAllowed(recId, status)) {
                                            // Accepting first calls the chat manager, then opens
                                            // the chat view for the visitor through the handler
                                            // message.
                                            chatManager.acceptDialog(recId);
                                            dispatchVisitor(recId);
                                        }
                                    } else if (index == 1) {//拒绝对话
                                        if (isStatusAllowed(recId, status)) {
                                            DialogUtil.confirmRejectChat(context, recId);
                                        }
                                    } else if (index == 2) {//设置名片
                                        startVisitorActivity(recId, VisitorCardActivity.class);
                                    } else if (index == 3) {//访客信息
                                        startVisitorActivity(recId, VisitorDataActivity.class);
                                    } else if (index == 4) {//本地消息
                                        dispatchVisitor(recId);
                                    }
                                }
                            };
                        }
                        inviteMenu.setTag(recId);
                        inviteMenu.showDialog();
                        break;
                    }
                    case 2: {
                        if (transferMenu == null) {
                            transferMenu = new IndexedListDialog(context, "请选择一个操作") {
                                @Override
                                public String[] loadItems() {
                                    return new String[]{"接受转接", "拒绝转接", "设置名片", "访客信息", "本地消息"};
                                }

                                @Override
                                public void clickHandler(int index) {
                                    super.clickHandler(index);
                                    Long recId = (Long) this.getTag();
                                    if (index == 0) {//接收转接
                                        if (isStatusAllowed(recId, status)) {
                                            // Accepting a transfer likewise opens the chat view;
                                            // rejecting only tells the chat manager.
                                            chatManager.acceptTransfer(recId);
                                            dispatchVisitor(recId);
                                        }
                                    } else if (index == 1) {//拒绝转接
                                        if (isStatusAllowed(recId, status)) {
                                            chatManager.rejectTransfer(recId);
                                        }
                                    } else if (index == 2) {//设置名片
                                        startVisitorActivity(recId, VisitorCardActivity.class);
                                    } else if (index == 3) {//访客信息
                                        startVisitorActivity(recId, VisitorDataActivity.class);
                                    } else if (index == 4) {//本地消息
                                        dispatchVisitor(recId);
                                    }
                                }
                            };
                        }
                        transferMenu.setTag(recId);
                        transferMenu.showDialog();
                        break;
                    }
                    case 5: {
                        if (directMenu == null) {
                            directMenu = new IndexedListDialog(context, "请选择一个操作") {
                                @Override
                                public String[] loadItems() {
                                    return new String[]{"快速邀请", "直接对话", "设置名片", "访客信息", "本地消息"};
                                }

                                @Override
                                public void clickHandler(int index) {
                                    super.clickHandler(index);
                                    Long recId = (Long) this.getTag();
                                    if (index == 0) {//快速邀请
                                        if (isStatusAllowed(recId, status)) {
                                            // A quick invite only sends the invitation, while a
                                            // direct chat also opens the chat view.
                                            chatManager.inviteVisitor(recId);
                                        }
                                    } else if (index == 1) {//直接对话
                                        if (isStatusAllowed(recId, status)) {
                                            chatManager.directDialog(recId);
                                            dispatchVisitor(recId);
                                        }
                                    } else if (index == 2) {//设置名片
                                        startVisitorActivity(recId, VisitorCardActivity.class);
                                    } else if (index == 3) {//访客信息
                                        startVisitorActivity(recId, VisitorDataActivity.class);
                                    } else if (index == 4) {//本地消息
                                        dispatchVisitor(recId);
                                    }
                                }
                            };
                        }
                        directMenu.setTag(recId);
                        directMenu.showDialog();
                        break;
                    }
                    case 3:
                    // Statuses 3 and 6 share one menu. Its items are card, info and local
                    // messages, none of which need a status check.
                    case 6: {
                        if (visitorMenu == null) {
                            visitorMenu = new IndexedListDialog(context, "请选择一个操作") {
                                @Override
                                public String[] loadItems() {
                                    return new String[]{"设置名片", "访客信息", "本地消息"};
                                }

                                @Override
                                public void clickHandler(int index) {
                                    super.clickHandler(index);
                                    Long recId = (Long) this.getTag();
                                    if (index == 0) {//设置名片
                                        startVisitorActivity(recId, VisitorCardActivity.class);
                                    } else if (index == 1) {//访客信息
                                        startVisitorActivity(recId, VisitorDataActivity.class);
                                    } else if (index == 2) {//本地消息
                                        dispatchVisitor(recId);
                                    }
                                }
                            };
                        }
                        visitorMenu.setTag(recId);
                        visitorMenu.showDialog();
                        break;
                    }
                }
            }
        });
    }


    /**
     * 分发访客消息
     */
    private void dispatchVisitor(Long recId) {
        // The activity's findNodeById is called with null before the message is built.
        activity.findNodeById(null);
        Message message = new Message();
        message.what = 51;
        message.obj = recId;
        // The message has what 51 and the record id as obj, and goes straight to the shared
        // MainHandler's dispatchMessage.
        MainHandler.getInstance().dispatchMessage(message);
    }

    /**
     * 打开访客相关页面
     */
    private void startVisitorActivity(Long recId, Class<?> clss) {
        // The target activity receives the Long record id under the extra key "item". Launch
        // failures are shown through the activity's showError.
        try {
            Intent intent = new Intent(context, clss);
            intent.putExtra("item", recId);
            context.startActivity(intent);
        } catch (Exception e) {
            activity.showError(e);
        }
    }

    /**
     * 判断是否在指定状态
     */
    private boolean isStatusAllowed(Long recId, Integer status) {
        // Compares the node's current status with the status the menu expects. For example, a
        // visitor in status 4 whose status becomes 1 before "接受对话" is tapped returns false, shows
        // the toast, and the accept is skipped. A visitor no longer found in the tree also returns
        // false.
        TreeNode node = findNodeById(recId);
        boolean bflag = (node != null && NumberUtils.isEqualsInt(node.getStatus(), status));

        if (!bflag) {
            ToastHelper.showLongToastCentered(context, "访客当前状态不能执行该操作！！");
        }
        return bflag;
    }

    /**
     * Sets the caps used by the next expansion of groups 5 and 6; rows that are already visible
     * are left unchanged.
     */
    @Override
    public void setLimits(int inviteLimit, int chatLimit) {
        this.inviteLimit = inviteLimit;
        this.chatLimit = chatLimit;
    }

    /**
     * Fetches the sync service once and caches it; if the service returns null, the fetch is
     * repeated on the next call.
     */
    protected ChatSession getConfig() {
        if (config == null) {
            config = ServiceManager.getInstance().getSyncService();
        }
        return config;
    }

    /**
     * Menu dialogs kept per status group, created on the first click for that group and reused for
     * every visitor after that.
     */
    private IndexedListDialog inviteMenu;
    private IndexedListDialog transferMenu;
    private IndexedListDialog directMenu;
    private IndexedListDialog visitorMenu;
    private StringListDialog chatMenu;
}
