package android.jalsavel.zap.recycleadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对话列表（RecyclerView）的适配器：每行一个会话（网页、微信、APP 访客），显示头像、名称、最后一句话、
 * 时间、终端图标、新消息和超时标记。点行回调 OnItemClickListener，点头像打开访客资料。
 * 列表数据由 OLMessageRecycleView 直接修改，改完调用 refresh。
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ItemHolder> implements View.OnClickListener {

	/** 点了一行 */
	public interface OnItemClickListener {
		void onItemClick(DialogItem item, View view, int position);
	}

	private final Context context;
	private final List<DialogItem> items;
	private final LayoutInflater inflater;
	private OnItemClickListener itemClickListener;

	public RecycleAdapter(Context context, List<DialogItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 数据已改，重画整个列表 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@NonNull
	@Override
	public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.zap_item_online, parent, false);
		return new ItemHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
		final DialogItem item = items.get(position);
		if (item == null) {
			return;
		}
		String content = CommonUtil.toStr(item.getContent());
		if (item instanceof MobileDialogItem) {
			holder.iconView.setImageResource(CommonUtil.intValueOfObject(item.getIcon()));
			holder.descView.setText(Html.fromHtml(HtmlUtils.formatFaceHtml(content, true), new FaceGetter(20), null));
		} else {
			int placeholder = R.drawable.sdk_placeholder;
			if (item instanceof ChildItem) {
				placeholder = ((ChildItem) item).isWeapp() ? R.drawable.weapp_placeholder : R.drawable.wx_placeholder;
			}
			ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconView, AppUtil.createImageOptions(placeholder));
			holder.descView.setText(Html.fromHtml(HtmlUtils.replaceImageLinks(content, context.getString(R.string.html_img_link_dis)), new FaceGetter(15), null));
		}
		holder.iconView.setTag(item);
		holder.iconView.setOnClickListener(this);

		Integer titleColor = item.getTitleColor();
		holder.titleView.setTextColor(context.getResources().getColor(titleColor != null ? titleColor : R.color.listitem_title));
		holder.titleView.setText(item.getName());
		holder.timeView.setText(item.getTimeText());
		holder.hasMsgView.setVisibility(item.hasNewMsg() ? View.VISIBLE : View.GONE);
		if (holder.timeoutView != null) {
			holder.timeoutView.setVisibility(item.isTimeout() ? View.VISIBLE : View.GONE);
		}
		int deviceIcon = item.getDeviceIcon();
		if (deviceIcon != 0) {
			holder.deviceView.setVisibility(View.VISIBLE);
			holder.deviceView.setImageResource(deviceIcon);
		} else {
			holder.deviceView.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 位置以点击时为准，列表可能已经变了
				int pos = holder.getAdapterPosition();
				if (itemClickListener != null && pos != RecyclerView.NO_POSITION && pos < items.size()) {
					itemClickListener.onItemClick(items.get(pos), v, pos);
				}
			}
		});
	}

	/**
	 * 点头像：网页、APP 访客和小程序/网页/APP 渠道的微信类访客打开访客资料，其它微信访客打开微信资料。
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (!(tag instanceof DialogItem)) {
			return;
		}
		DialogItem item = (DialogItem) tag;
		Map<String, Object> data = new HashMap<String, Object>();
		if (item instanceof ChildItem) {
			ChildItem child = (ChildItem) item;
			if (child.isWeapp() || child.isWebVisitor() || child.isAppVisitor()) {
				data.put("item", item);
				BaseActivity.launchActivity(context, data, VisitorDataActivity.class);
			} else {
				data.put("wxItem", item);
				BaseActivity.launchActivity(context, data, WeixinDatumActivity.class);
			}
		} else if (item instanceof MobileDialogItem || item instanceof SdkDialogItem) {
			data.put("item", item);
			AppUtil.startActivityWithData(context, data, VisitorDataActivity.class);
		}
	}

	/** 行内表情：资源名转本地图片，边长 sizeDp */
	private class FaceGetter implements Html.ImageGetter {
		private final int sizeDp;

		FaceGetter(int sizeDp) {
			this.sizeDp = sizeDp;
		}

		@Override
		public Drawable getDrawable(String source) {
			try {
				Drawable d = context.getResources().getDrawable(CommonUtil.getDrawableId(source));
				int len = AppUtil.dpToPx(context, sizeDp);
				d.setBounds(0, 0, len, len);
				return d;
			} catch (Exception e) {
				return null;
			}
		}
	}

	static class ItemHolder extends RecyclerView.ViewHolder {
		final ImageView iconView;
		final ImageView hasMsgView;
		final ImageView deviceView;
		final TextView titleView;
		final TextView descView;
		final TextView timeView;
		final View timeoutView;

		ItemHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.childIcon);
			hasMsgView = (ImageView) view.findViewById(R.id.childHasMsg);
			deviceView = (ImageView) view.findViewById(R.id.childDevice);
			titleView = (TextView) view.findViewById(R.id.childTitle);
			descView = (TextView) view.findViewById(R.id.childDesc);
			timeView = (TextView) view.findViewById(R.id.childTime);
			timeoutView = view.findViewById(R.id.childTimeout);
		}
	}
}
