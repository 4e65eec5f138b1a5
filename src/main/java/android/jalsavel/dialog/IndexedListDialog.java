/*
 * Abstract list dialog that shows the strings from loadItems in a FrameDialog. Each row has an
 * arrow icon and a hidden radio button. Clicking a row passes its index to clickHandler, which by
 * default closes the dialog. The frame and list are built on the first showDialog call; later
 * calls only reshow the same FrameDialog, so loadItems runs once per instance. tag carries caller
 * data that this class only stores and returns.
 */
package android.jalsavel.dialog;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 加载字符串的列表对话框（单击进入下级）
 */
public abstract class IndexedListDialog {

	private Object tag;
	private Context context;
	private String title;
	private FrameDialog dialog;

	public abstract String[] loadItems();

	public IndexedListDialog(Context context, String title) {
		this.context = context;
		this.title = title;
	}

	/**
	 * 显示对话框
	 */
	public void showDialog() {
		// Lazily builds the frame the first time; a null dialog is the only sign that it has not
		// been built yet.
		if (dialog == null) {
			dialog = new FrameDialog(context);
			dialog.setTitle(title);
			dialog.setIconResource(R.drawable.icon_dia_info);
			LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dia_frame_list, null);
			setupList(view);
			dialog.addContentView(view);

			// The cancel button comes from the inflated list layout, not from FrameDialog.
			Button cancelBtn = (Button) view.findViewById(R.id.diaAlertCancelBtn);

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(true);
				}
			});

			dialog.attachFrame();
		} else {
			dialog.show();
		}
	}

	private void setupList(View view) {
		// Loaded once here, so later changes to the source are not shown.
		final String[] items = loadItems();
		ListView frameList = (ListView) view.findViewById(R.id.diaFrameList);
		ArrayAdapter<String> listViewAdapter = new ArrayAdapter<String>(context, R.layout.dia_frame_list_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// The icon and the hidden radio are the same for every row, so they are set only
				// when a row is inflated. Recycled rows only get a new label.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.dia_frame_list_item, null);
					holder = new ViewHolder();
					holder.label = (TextView) convertView.findViewById(R.id.diaFrameListItemLabel);
					ImageView icon = (ImageView) convertView.findViewById(R.id.diaFrameListItemIcon);
					icon.setBackgroundResource(R.drawable.icon_arrow);
					RadioButton button = (RadioButton) convertView.findViewById(R.id.diaFrameListItemRadio);
					button.setVisibility(View.GONE);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The cast to Object selects the Object overload of toStr for the item string.
				holder.label.setText(CommonUtil.toStr((Object) this.getItem(position)));
				return convertView;
			}
		};
		frameList.setAdapter(listViewAdapter);
		frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonUtil.logInfo("other", "onItemClick - position:" + position);
				// The position is the index into the array returned by loadItems.
				clickHandler(position);
			}
		});
	}

	/**
	 * Override point. The default closes the dialog, so an override that does not call
	 * dismissDialog leaves it open.
	 */
	public void clickHandler(int position) {
		dismissDialog(false);
	}

	/** * 每一个 * ViewHolder类，来缓存潜在的数据对象 */
	private class ViewHolder {
		public TextView label;
	}

	/**
	 * Both the cancel button (true) and the default click handler (false) end up here. showDialog
	 * must have run first, because dialog is null until then.
	 */
	public void dismissDialog(boolean cancel) {
		dialog.onCancelClick();
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
