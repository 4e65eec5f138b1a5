/*
 * Binds each chat-list ChildItem to a reused zap_item_weixin row and turns taps on that row into
 * screen launches. getChildView fills the avatar, the new-message and timeout markers, the title,
 * an HTML description and an optional action button. It also registers the adapter itself as click
 * listener on the avatar and the button, tagging each with what onClick later reads back. onClick
 * branches on view id: the avatar tag is a ChildItem, while the button tag is the record id as a
 * Long, so the two setTag calls must stay in step with the casts in onClick.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.activity.WeixinTransActivity;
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

public class WeixinChatAdapter extends ExpandableBaseAdapter implements View.OnClickListener {

    public WeixinChatAdapter(Context context, List<?> gData, List<List<?>> cData) {
        super(context, gData, cData);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Any failure while binding is logged and swallowed, and the row is still returned,
        // possibly half-filled, so one bad item does not break the whole list.
        try {
            if (convertView == null) {
                // Rows are recycled, so each widget's visible state below is set for every item
                // rather than left to the inflated defaults.
                convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_weixin, null);
            }

            ChildItem child = (ChildItem) getChild(groupPosition, childPosition);

            String wxOperText = child.getOperText();

            ImageView childIcon = (ImageView) convertView.findViewById(R.id.childIcon);
            ImageView childHasMsg = (ImageView) convertView.findViewById(R.id.childHasMsg);
            TextView childTitle = (TextView) convertView.findViewById(R.id.childTitle);
            ImageView childTimeout = (ImageView) convertView.findViewById(R.id.childTimeout);
            TextView childDesc = (TextView) convertView.findViewById(R.id.childDesc);
            Button childOper = (Button) convertView.findViewById(R.id.childOper);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(child.getIcon(), childIcon);
            // The avatar carries the whole ChildItem so onClick can choose between the web-visitor
            // screen and the WeChat profile screen.
            childIcon.setTag(child);
            childIcon.setOnClickListener(this);

            // Both branches set visibility because a recycled row may still show the marker of the
            // item it displayed before.
            if (CommonUtil.isTrue(child.hasNewMsg())) {
                childHasMsg.setVisibility(View.VISIBLE);
            } else {
                childHasMsg.setVisibility(View.GONE);
            }

            childTitle.setText(child.getName());

            if (CommonUtil.isTrue(child.isTimeout())) {
                childTimeout.setVisibility(View.VISIBLE);
            } else {
                childTimeout.setVisibility(View.GONE);
            }

            if (CommonUtil.isNotEmpty(child.getContent())) {
                String descText = child.getContent();
                CommonUtil.logInfo("msg", "微信对话列表 item desc:" + descText);
                // Image links are rewritten before parsing, and the ImageGetter below then maps
                // each img source to a local drawable id.
                descText = HtmlUtils.replaceImageLinks(descText, context.getString(R.string.html_img_link_dis));

                Spanned itemDesc = Html.fromHtml(descText, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable d = null;
                        try {
                            int rid = CommonUtil.getDrawableId(source);
                            d = context.getResources().getDrawable(rid);
                            // Each inline image is given a fixed 15dp square bound so it sits in
                            // line with the description text.
                            int width = AppUtil.dpToPx(context, 15.0F);
                            d.setBounds(0, 0, width, width);
                        } catch (Exception e) {
                            d = null;
                        }
                        return d;
                    }
                }, null);
                childDesc.setText(itemDesc);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous item's text.
                childDesc.setText("");
            }

            // The button appears only when the item has operation text; its tag is the record id,
            // not the ChildItem, and onClick casts it back to Long.
            if (CommonUtil.isEmpty(wxOperText)) {
                childOper.setVisibility(View.GONE);
            } else {
                childOper.setVisibility(View.VISIBLE);
                childOper.setText(child.getOperText());
                childOper.setTag(child.getRecId());
                childOper.setOnClickListener(this);
            }
        } catch (Throwable t) {
            CommonUtil.logError("exception", t);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the avatar has this id, so any other click reaching this listener comes from the
        // operation button.
        if (vId == R.id.childIcon) {
            ChildItem item = (ChildItem) v.getTag();
            Map<String, Object> map = new HashMap<String, Object>();
            // Web visitors pass just the item, while WeChat visitors also pass record id, visitor
            // id, nickname and icon as separate keys.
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
            final Object recObj = v.getTag();
            // A row whose record id was null carries a null tag, and its button click does
            // nothing.
            if (recObj != null) {
                Long wxRecId = (Long) recObj;
                CommonUtil.logInfo("oc", "微信对话列表访客按钮 recId:" + wxRecId);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("wxRecId", wxRecId);
                AppUtil.startActivityForResultWithData(context, map, WeixinTransActivity.class);
            }
        }
    }
}
