/*
 * Backs the recent-contacts WeChat list: group headers show a title, and child rows show avatar,
 * name, plain-text description and an optional action button. Both the avatar and the button carry
 * the ChildItem as tag, so onClick reads the item before checking which view was tapped. The
 * button's action is chosen by comparing its label with the wx_trans and wx_trans_force strings.
 * Transfer opens WeixinTransActivity, force take-over asks for confirmation first, and any other
 * label starts the WeChat chat at once. updateGroupView rebinds a header title in place for the
 * AdapterCallback side.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.activity.WeixinTransActivity;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinContactAdapter extends ExpandableBaseAdapter implements AdapterCallback, View.OnClickListener {
    public WeixinContactAdapter(Context context, List<?> gData, List<List<?>> cData) {

        super(context, gData, cData);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers use their own layout, separate from the child row layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_group_weixin, null);
        }
        GroupItem group = (GroupItem) getGroup(groupPosition);
        TextView tv_title = (TextView) convertView.findViewById(R.id.groupTitle);
        tv_title.setText(group.getTitle());
        return convertView;
    }

    @Override
    public void updateGroupView(View convertView, int groupPosition) {
        GroupItem group = (GroupItem) getGroup(groupPosition);
        TextView tv_title = (TextView) convertView.findViewById(R.id.groupTitle);
        tv_title.setText(group.getTitle());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_weixin, null);
        }
        final ChildItem child = (ChildItem) getChild(groupPosition, childPosition);
        String wxOperText = child.getOperText();
        ImageView childIcon = (ImageView) convertView.findViewById(R.id.childIcon);
        ImageView childHasMsg = (ImageView) convertView.findViewById(R.id.childHasMsg);
        TextView childTitle = (TextView) convertView.findViewById(R.id.childTitle);
        TextView childDesc = (TextView) convertView.findViewById(R.id.childDesc);
        Button childOper = (Button) convertView.findViewById(R.id.childOper);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(child.getIcon(), childIcon);
        childIcon.setTag(child);
        childIcon.setOnClickListener(this);
        // The new-message marker is always hidden in this list, and the description is set as
        // plain text rather than parsed HTML.
        childHasMsg.setVisibility(View.GONE);
        childTitle.setText(child.getName());
        childDesc.setText(child.getContent());
        if (CommonUtil.isEmpty(wxOperText)) {
            childOper.setVisibility(View.GONE);
        } else {
            childOper.setVisibility(View.VISIBLE);
            childOper.setText(child.getOperText());
            // Unlike the chat list, the button carries the whole ChildItem, matching the single
            // cast at the top of onClick.
            childOper.setTag(child);
            childOper.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Valid for both clickable views, since getChildView tags each of them with a ChildItem.
        final ChildItem item = (ChildItem) v.getTag();
        if (vId == R.id.childIcon) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (item.isWebVisitor()) {
                map.put("item", item);
                BaseActivity.launchActivity(context, map, VisitorDataActivity.class);
            } else {
                map.put("wxRecId", item.getRecId());
                map.put("wxId", item.getVisitorId());
                map.put("wxNick", item.getName());
                map.put("wxIcon", item.getIcon());
                map.put("wxItem", item); // WeixinDatumActivity 必须有 wxItem
                AppUtil.startActivityWithData(context, map, WeixinDatumActivity.class);
            }

        } else {
            String text = ((Button) v).getText().toString();
            CommonUtil.logInfo("oc", "微信最近联系访客按钮  text:" + text);
            // Dispatch relies on the label equalling a string resource exactly, so the operText
            // supplied with the item decides which action runs.
            if (text.equals(context.getString(R.string.wx_trans))) {
                Long wxRecId = item.getRecId();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("wxRecId", wxRecId);
                AppUtil.startActivityForResultWithData(context, map, WeixinTransActivity.class);
            } else if (text.equals(context.getString(R.string.wx_trans_force))) {
                // With no csId, or no customer record for it, cuNick stays empty and the generic
                // prompt is used; with a record whose nickname is non-empty, the prompt names that
                // nickname.
                Integer cuId = item.getCsId();
                String cuNick = "";
                if (cuId != null) {
                    PcCustomerInfo info = getSession().getCustomerById(cuId);
                    if (info != null) {
                        cuNick = info.getNickName();
                    }
                }
                String confirmText = "访客正在对话中，是否接入？";
                if (!CommonUtil.isEmpty(cuNick)) {
                    confirmText = "正在与" + cuNick + "对话，是否接入？";
                }
                // The take-over runs only from the dialog's OK handler, which calls
                // super.onOkClick() first and then opens the chat with wxAuto set.
                new FrameDialog(context, "抢接对话", confirmText) {
                    @Override
                    public void onOkClick() {
                        super.onOkClick();
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("wxItem", item);
                        data.put("wxAuto", true);
                        DialogController.getInstance().getChatActivity().startWeixinChat(item.getRecId(), data);

                    }

                };
            } else {
                // Any other label starts the chat immediately with the same data a confirmed
                // take-over would pass.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("wxItem", item);
                data.put("wxAuto", true);
                DialogController.getInstance().getChatActivity().startWeixinChat(item.getRecId(), data);

            }
        }
    }
}
