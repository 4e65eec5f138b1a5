package android.jalsavel.message;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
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
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree adapter for the visitor list. Each row's action button opens a menu picked by the node's
 * status, and each menu is built once and then reused.
 */
public class VisitorListAdapter extends VisitorTreeAdapter {

    /**
     * Menus are created on first use. Before each showDialog the clicked visitor's id is stored
     * with setTag, so a reused menu acts on the latest row.
     */
    private IndexedListDialog chatMenu;//请求状态（接受对话、拒绝对话）
    private StringListDialog activeMenu;//对话状态
    private IndexedListDialog transferMenu;//转接状态(接受转接、拒绝转接)
    private IndexedListDialog inviteMenu;//邀请状态(快速邀请、直接对话)
    private IndexedListDialog cardMenu;
    ChatSession service;

    public VisitorListAdapter(Context context, List<TreeNode> nodes) {
        super(context, nodes);
    }

    /**
     * Rows are recycled through ViewHolder. Views and the click listener are set up only when a
     * row is inflated. The per-row data, including the button tag, is rebound on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        TreeNode item = null;
        try {
            item = visibleNodes.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_zj_listitem, null);// 得到view对象
                viewHolder = new ViewHolder();

                viewHolder.lineLayout = (LinearLayout) convertView.findViewById(R.id.lineLayout);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.itIcon);
                viewHolder.childText = (TextView) convertView.findViewById(R.id.itChildText);
                viewHolder.childInfo = (TextView) convertView.findViewById(R.id.itChildInfo);
                viewHolder.childBtn = (ImageView) convertView.findViewById(R.id.itChildBtn);
                // The listener reads the node from the button tag at click time, so it does not
                // need rebinding when the view is reused.
                bindActions(viewHolder.childBtn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (item != null) {
                // 图标
                viewHolder.iconView.setImageResource(item.getIconRes());

                Integer status = item.getStatus();
                // Status 6 is offline and gets the "off" background. Every other status, including
                // null, is shown as online.
                if (NumberUtils.isEqualsInt(status, 6)) {//离线
                    viewHolder.iconView.setBackgroundResource(R.drawable.oc_dl_vi_bg_off);
                } else {//在线
                    viewHolder.iconView.setBackgroundResource(R.drawable.oc_dl_vi_bg_on);
                }

                // 显示内容
                viewHolder.childText.setText(item.getTitle());
                viewHolder.childInfo.setText(item.getDescription());
                // The click listener reads this tag. It must be set on every bind, or a recycled
                // view would act on the previous row's node.
                viewHolder.childBtn.setTag(item);

                // 设置背景
                viewHolder.lineLayout.setBackgroundResource(R.drawable.sel_tree_child);

                // 已关闭
                if (!CommonUtil.isEmpty(item.getCloseState())) {
                    viewHolder.iconView.clearAnimation();
                } else {
                    viewHolder.iconView.setAnimation(CommonUtil.createFadeAnimation());
                }
            }
            // The indent grows 10px per tree level: level 0 gives 10, level 2 gives 30.
            convertView.setPadding((item.getLevel() + 1) * 10, 3, 3, 3);// 此处用来控制子级内容及图标的伸缩
        } catch (Throwable t) {
            CommonUtil.logError("最近联系访客adapter getView", t);
        }


        return convertView;
    }

    public void bindActions(final ImageView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TreeNode treeNode = (TreeNode) button.getTag();
                final Long recId = treeNode.getId();
                final Integer status = treeNode.getStatus();
                // Nodes without a record id or status do nothing. Statuses outside 1–6 match no
                // case, so no menu opens.
                if (recId != null && status != null) {
                    CommonUtil.logInfo("tree", "单击操作按钮 recId:" + recId + "  status:" + status);
                    // Each menu is only ever created under one case, so the status its handlers
                    // capture equals that case value. canOperate compares it with the node's
                    // status when an entry is chosen.
                    switch (status) {
                        case 1:
                            if (activeMenu == null) {
                                // The transfer entry is present only with the transfer permission.
                                // That shifts positions, so this menu matches entries by text
                                // rather than index.
                                activeMenu = new StringListDialog(context, "请选择操作") {
                                    @Override
                                    public String[] loadItems() {
                                        boolean isCanTransfer = getService().hasPermission(FeatureFlag.AF_OC_TRANSFERDIA.name());
                                        List<String> list = new ArrayList<String>();
                                        list.add(context.getString(R.string.dialog_end));
                                        if (isCanTransfer) {
                                            list.add(context.getString(R.string.dialog_transfer));
                                        }
                                        list.add(context.getString(R.string.dialog_card));
                                        list.add(context.getString(R.string.dialog_vinfo));
                                        list.add(context.getString(R.string.dialog_drecord));
                                        return list.toArray(new String[list.size()]);
                                    }

                                    @Override
                                    public void clickHandler(String item) {
                                        super.clickHandler(item);
                                        Long iVisitorId = (Long) this.getTag();
                                        // These comparisons must use the same string resources
                                        // that loadItems adds.
                                        if (context.getString(R.string.dialog_end).equals(item)) {//结束会话
                                            if (canOperate(iVisitorId, status)) {
                                                DialogUtil.confirmEndChat(context, iVisitorId);
                                            }
                                        } else if (context.getString(R.string.dialog_transfer).equals(item)) {//会话转接
                                            if (canOperate(iVisitorId, status)) {
                                                openActivity(iVisitorId, OLTransferDiaActivity.class);
                                            }
                                        } else if (context.getString(R.string.dialog_card).equals(item)) {//访客名片
                                            openActivity(iVisitorId, VisitorCardActivity.class);
                                        } else if (context.getString(R.string.dialog_vinfo).equals(item)) {//访客信息
                                            openActivity(iVisitorId, VisitorDataActivity.class);
                                        } else if (context.getString(R.string.dialog_drecord).equals(item)) {//本地消息
                                            // The local-messages entry only posts the refresh
                                            // message for this visitor.
                                            refreshItem(iVisitorId);
                                        }
                                    }
                                };
                            }
                            activeMenu.setTag(recId);
                            activeMenu.showDialog();
                            break;
                        case 2:
                            if (transferMenu == null) {
                                transferMenu = new IndexedListDialog(context, "请选择操作") {
                                    @Override
                                    public String[] loadItems() {
                                        // Array positions are the indices handled in clickHandler.
                                        // Reordering one needs the same change in the other.
                                        return new String[]{"接受转接", "拒绝转接",
                                                "设置名片", "访客信息",
                                                "本地消息"};
                                    }

                                    @Override
                                    public void clickHandler(int index) {
                                        super.clickHandler(index);
                                        Long iVisitorId = (Long) this.getTag();
                                        if (index == 0) {//接受转接
                                            if (canOperate(iVisitorId, status)) {
                                                chatManager.acceptTransfer(iVisitorId);
                                                refreshItem(iVisitorId);
                                            }
                                        } else if (index == 1) {//拒绝转接
                                            if (canOperate(iVisitorId, status)) {
                                                // Rejecting a transfer does not post a refresh;
                                                // accepting does.
                                                chatManager.rejectTransfer(iVisitorId);
                                            }
                                        } else if (index == 2) {
                                            openActivity(iVisitorId, VisitorCardActivity.class);
                                        } else if (index == 3) {
                                            openActivity(iVisitorId, VisitorDataActivity.class);
                                        } else if (index == 4) {
                                            refreshItem(iVisitorId);
                                        }
                                    }
                                };
                            }
                            transferMenu.setTag(recId);
                            transferMenu.showDialog();
                            break;
                        // Statuses 3 and 6 share a view-only menu. No entry changes chat state, so
                        // canOperate is not consulted.
                        case 3:
                        case 6:
                            if (cardMenu == null) {
                                cardMenu = new IndexedListDialog(context, "请选择操作") {
                                    @Override
                                    public String[] loadItems() {
                                        return new String[]{"设置名片", "访客信息", "本地消息"};
                                    }

                                    @Override
                                    public void clickHandler(int index) {
                                        super.clickHandler(index);
                                        Long iVisitorId = (Long) this.getTag();

                                        if (index == 0) {
                                            openActivity(iVisitorId, VisitorCardActivity.class);
                                        } else if (index == 1) {
                                            openActivity(iVisitorId, VisitorDataActivity.class);
                                        } else if (index == 2) {
                                            refreshItem(iVisitorId);
                                        }
                                    }
                                };
                            }
                            cardMenu.setTag(recId);
                            cardMenu.showDialog();
                            break;
                        case 4:
                            if (chatMenu == null) {
                                chatMenu = new IndexedListDialog(context, "请选择操作") {
                                    @Override
                                    public String[] loadItems() {
                                        return new String[]{"接受对话", "拒绝对话",
                                                "设置名片", "访客信息",
                                                "本地消息"};
                                    }

                                    @Override
                                    public void clickHandler(int index) {
                                        super.clickHandler(index);
                                        Long iVisitorId = (Long) this.getTag();

                                        if (index == 0) {//接受请求
                                            if (canOperate(iVisitorId, status)) {//判断接受时是否允许操作
                                                chatManager.acceptDialog(iVisitorId);
                                                refreshItem(iVisitorId);
                                            }
                                        } else if (index == 1) {//拒绝请求
                                            if (canOperate(iVisitorId, status)) {
                                                // Rejecting a request goes through a confirmation
                                                // dialog instead of acting at once.
                                                DialogUtil.confirmRejectChat(context, iVisitorId);
                                            }
                                        } else if (index == 2) {
                                            openActivity(iVisitorId, VisitorCardActivity.class);
                                        } else if (index == 3) {
                                            openActivity(iVisitorId, VisitorDataActivity.class);
                                        } else if (index == 4) {
                                            refreshItem(iVisitorId);
                                        }
                                    }
                                };
                            }
                            chatMenu.setTag(recId);
                            chatMenu.showDialog();
                            break;
                        case 5:
                            if (inviteMenu == null) {
                                inviteMenu = new IndexedListDialog(context, "请选择操作") {
                                    @Override
                                    public String[] loadItems() {
                                        return new String[]{"快速邀请", "直接对话",
                                                "设置名片", "访客信息",
                                                "本地消息"};
                                    }

                                    @Override
                                    public void clickHandler(int index) {
                                        super.clickHandler(index);
                                        Long iVisitorId = (Long) this.getTag();
                                        if (index == 0) {
                                            if (canOperate(iVisitorId, status)) {
                                                // A quick invite posts no refresh; a direct chat
                                                // does.
                                                chatManager.inviteVisitor(iVisitorId);
                                            }
                                        } else if (index == 1) {
                                            if (canOperate(iVisitorId, status)) {
                                                chatManager.directDialog(iVisitorId);
                                                refreshItem(iVisitorId);
                                            }
                                        } else if (index == 2) {
                                            openActivity(iVisitorId, VisitorCardActivity.class);
                                        } else if (index == 3) {
                                            openActivity(iVisitorId, VisitorDataActivity.class);
                                        } else if (index == 4) {
                                            refreshItem(iVisitorId);
                                        }
                                    }
                                };
                            }
                            inviteMenu.setTag(recId);
                            inviteMenu.showDialog();
                            break;
                    }
                }
            }
        });
    }

    /**
     * 打开新的Activity
     *
     * @param iVisitorId
     * @param activity
     */
    private void openActivity(Long iVisitorId, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // The visitor id is passed as a Long extra under the key "item". Each opened activity
        // reads it with that key.
        intent.putExtra("item", iVisitorId);
        context.startActivity(intent);
    }

    /**
     * 判断是否能进行操作
     *
     * @param recId
     * @param status
     * @return true 执行操作 false 不执行操作
     */
    private boolean canOperate(Long recId, Integer status) {
        boolean can = false;

        TreeNode node = findNodeById(recId);

        if (node != null) {
            Integer iStatus = node.getStatus();
            // 状态同时相等
            if (NumberUtils.isEqualsInt(iStatus, status)) {
                can = true;
            }
            // 状态为1或2时查看当前客服是否拥有该访客
            if (can && (NumberUtils.isEqualsInt(iStatus, 1) || NumberUtils.isEqualsInt(iStatus, 2))) {
                can = isOwnedBy(recId);
            }
        }
        if (!can) {
            ToastHelper.showLongToastCentered(context, "访客当前状态不能执行该操作！！");
        }
        return can;
    }

    /**
     * 判断当前访客是否归属于当前客服
     *
     * @param id
     */
    private boolean isOwnedBy(Long id) {
        boolean can = false;
        if (id != null) {
            TdVisitorInfoMobileForm vo = ServiceManager.getInstance().getSyncService().getMobileVisitor(id);
            if (NumberUtils.isEqualsInt(getService().getCurrentCustomer().getCustomerId(), vo.getCurCsId())) {
                can = true;
            }
        }
        return can;
    }

    /**
     * The sync service is looked up once and cached on first use.
     */
    protected ChatSession getService() {
        if (service == null) {
            service = ServiceManager.getInstance().getSyncService();
        }
        return service;
    }

    /**
     * Sends message code 51 to the main handler, with the visitor id in obj.
     */
    private void refreshItem(Long visitorId) {
        Message msg = new Message();
        msg.what = 51;
        msg.obj = visitorId;
        MainHandler.getInstance().dispatchMessage(msg);
    }
}
