/*
 * Shows a list of dialog records as rows with a formatted time and HTML content. getView inflates
 * a row once, keeps its two text views in a ViewHolder tag and reuses them on recycled rows. For
 * each record it formats the add time, rewrites image links in the content, and renders it as
 * HTML, loading inline images from local drawables through an ImageGetter.
 */
package android.jalsavel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

import java.util.List;

public class VisitorTrailAdapter extends BaseAdapter {
	/**
	 * The list passed to the constructor is stored as is, with no copy made, and is read on every
	 * call.
	 */
	private List<TdDialogRecordForm> records;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds the row's views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView timeView;
		public TextView contentView;
	}

	public VisitorTrailAdapter(Context context, List<TdDialogRecordForm> records) {
		this.inflater = LayoutInflater.from(context);
		this.records = records;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout_* attributes on the row's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.item2014_visotortrail, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.visTime);
			holder.contentView = (TextView) convertView.findViewById(R.id.visContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TdDialogRecordForm dialogRecord = records.get(position);
		// A null record leaves a recycled row showing its previous content.
		if (dialogRecord != null) {
			String timeStr = CommonUtil.formatTime(dialogRecord.getAddTime());
			CommonUtil.logInfo(" 访客轨迹timeStr", " timeStr: " + timeStr);
			holder.timeView.setText(timeStr);
			String msgContent = CommonUtil.toStr(dialogRecord.getRecContent());
			CommonUtil.logInfo(" 访客轨迹 msgContent ", " msgContent: " + msgContent);
			// Image links are rewritten with the html_img_link_dis string before parsing, and each
			// img source is then resolved by the getter below.
			Spanned msgSpanned = Html.fromHtml(HtmlUtils.replaceImageLinks(msgContent, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable;
					try {
						drawable = context.getResources().getDrawable(CommonUtil.getDrawableId(source));
						// Bounds must be set, or the drawable renders at zero size inside the
						// text.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					} catch (Exception e) {
						// If a source does not map to a drawable, or loading fails in any other
						// way, null is returned, so one bad image does not break the whole row.
						drawable = null;
					}
					return drawable;
				}
			}, null);
			holder.contentView.setText(msgSpanned);
			holder.contentView.setClickable(true);
			// The link movement method is needed for links in the HTML to respond to taps.
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return convertView;
	}

}
