/*
 * Backs the waiting-for-pickup WeChat list: each row shows avatar, name, an HTML description with
 * inline images and an action button labelled with the item's operation text. Avatar taps open the
 * visitor's profile screen as in the other WeChat lists. A button tap starts the WeChat chat for
 * that record with wxAuto set, whatever the label reads. Both clickable views carry the ChildItem
 * as their tag.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinWaitAdapter extends ExpandableBaseAdapter implements View.OnClickListener {

    public WeixinWaitAdapter(Context context, List<?> gData, List<List<?>> cData) {
        super(context, gData, cData);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_weixin, null);
        }
        ChildItem child = (ChildItem) getChild(groupPosition, childPosition);
        ImageView childIcon = (ImageView) convertView.findViewById(R.id.childIcon);
        ImageView childHasMsg = (ImageView) convertView.findViewById(R.id.childHasMsg);
        TextView childTitle = (TextView) convertView.findViewById(R.id.childTitle);
        TextView childDesc = (TextView) convertView.findViewById(R.id.childDesc);
        Button childOper = (Button) convertView.findViewById(R.id.childOper);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(child.getIcon(), childIcon);
        childIcon.setTag(child);
        childIcon.setOnClickListener(this);
        // The new-message marker is always hidden in this list, and no timeout marker is bound.
        childHasMsg.setVisibility(View.GONE);
        childTitle.setText(child.getName());

        // Unlike the chat list, the content goes through the link rewrite and HTML parse without
        // an emptiness check.
        String descText = child.getContent();
        descText = HtmlUtils.replaceImageLinks(descText, context.getString(R.string.html_img_link_dis));
        Spanned itemDesc = Html.fromHtml(descText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                try {
                    int rid = CommonUtil.getDrawableId(source);
                    d = context.getResources().getDrawable(rid);
                    // Inline images are drawn as a fixed 15dp square, and any failure to resolve
                    // one returns null instead of throwing.
                    int width = AppUtil.dpToPx(context, 15.0F);
                    d.setBounds(0, 0, width, width);
                } catch (Exception e) {
                    d = null;
                }
                return d;
            }
        }, null);
        childDesc.setText(itemDesc);

        // This method never changes the button's visibility; it relabels and retags the button
        // with the item on every bind.
        childOper.setText(child.getOperText());
        childOper.setTag(child);
        childOper.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        ChildItem item = (ChildItem) v.getTag();
        // The avatar branch matches the other WeChat adapters: web visitors get the item alone,
        // and others get the separate fields plus wxItem.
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
            // The label is read only for logging, and every button tap takes the same path.
            String text = ((Button) v).getText().toString();
            CommonUtil.logInfo("oc", "微信等待接入访客按钮  text:" + text);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("wxItem", item);
            data.put("wxAuto", true);
            // The item and wxAuto true are passed together, just as the contact list does for a
            // direct or confirmed take-over.
            DialogController.getInstance().getChatActivity().startWeixinChat(item.getRecId(), data);
        }
    }
}
