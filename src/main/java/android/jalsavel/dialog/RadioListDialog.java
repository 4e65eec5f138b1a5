/*
 * Abstract single-choice list dialog. Each row is a map from loadItems with keys "num", "numIcon"
 * and "numLabel". The adapter also writes a "checked" flag into each map. selectedNum decides
 * which row's radio button is checked. Choosing a row, either through its radio button or by
 * clicking the row, updates the check marks, calls onItemSelected with the row's num and label,
 * and closes the dialog. The frame and list are built on the first showSelectDialog call. Later
 * calls reshow the dialog and re-check the radio buttons collected in radioBtns.
 */
package android.jalsavel.dialog;

import cn.jalsavel.utils.NumberUtils;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可单选的列表选择对话框
 */
public abstract class RadioListDialog {
	private Context context;
	private String title;
	private FrameDialog dialog;
	/**
	 * Holds the radio button of every row view the adapter has inflated. Rows are recycled, so
	 * there is one entry per created view, not per item. Each button's tag is the map of the row
	 * it currently displays.
	 */
	private List<RadioButton> radioBtns = new ArrayList<RadioButton>();
	/**
	 * Null means no row is checked.
	 */
	private Integer selectedNum;

	public abstract List<Map<String, Object>> loadItems();

	// tag为选中项的numLabel
	public abstract void onItemSelected(Integer selectedNum, Object tag);

	public RadioListDialog(Context context, String title) {
		this.context = context;
		this.title = title;
	}

	/**
	 * 显示对话框
	 * 
	 * @param selectedNum
	 */
	public void showSelectDialog(Integer selectedNum) {
		try {
			// Stored before the list is built so that getView checks the matching row on first
			// display.
			this.selectedNum = selectedNum;
			CommonUtil.logInfo("other", "showViewDialog - num:" + selectedNum);
			if (dialog == null) {
				dialog = new FrameDialog(context);
				dialog.setTitle(title);
				dialog.setIconResource(R.drawable.icon_dia_info);
				LinearLayout view = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.dia_frame_list, null);
				setupList(view);
				dialog.addContentView(view);

				Button cancelBtn = (Button) view
						.findViewById(R.id.diaAlertCancelBtn);

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog(true);
					}
				});

				dialog.attachFrame();

			} else {
				dialog.show();
				CommonUtil.logInfo("other", "checkRadioBtn - num:" + selectedNum);
				// The rows may not be re-bound when the dialog is reshown, so the known buttons
				// are synced to the new selection directly.
				if (selectedNum != null) {
					checkRadioButton(selectedNum);
				} else {
					for (RadioButton button : radioBtns) {
						button.setChecked(false);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while showing is logged and not thrown to the caller.
			CommonUtil.logError("显示修改框", e);
		}
	}

	/**
	 * Checks the button whose map has the given num and unchecks the others. For example, with
	 * selectedNum 3, the button tagged with num 3 becomes checked and a checked button tagged with
	 * num 1 is cleared.
	 */
	private void checkRadioButton(int selectedNum) {
		for (RadioButton button : radioBtns) {
			Map<String, Object> data = (Map<String, Object>) button.getTag();
			if(CommonUtil.intValueOfObject(data.get("num")) != selectedNum){
				if(button.isChecked()){
					button.setChecked(false);
				}
			}else if(CommonUtil.intValueOfObject(data.get("num")) == selectedNum){
				button.setChecked(true);
			}
		}
	}

	private void setupList(View view) {
		final List<Map<String, Object>> items = loadItems();
		ListView frameList = (ListView) view.findViewById(R.id.diaFrameList);
		SimpleAdapter listViewAdapter = new SimpleAdapter(context, items,
				R.layout.dia_frame_list_item, new String[] { "numIcon",
						"numLabel" }, new int[] { R.id.diaFrameListItemIcon,
						R.id.diaFrameListItemLabel }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Listeners and registration in radioBtns happen only when a row is inflated. Data
				// binding below runs on every call.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.dia_frame_list_item, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.diaFrameListItemIcon);
					holder.label = (TextView) convertView
							.findViewById(R.id.diaFrameListItemLabel);
					holder.radio = (RadioButton) convertView
							.findViewById(R.id.diaFrameListItemRadio);

					// 只对点相应按钮有反映，需要增加列表点击事件监听
					holder.radio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onItemChecked(view, items);
						}
					});
					convertView.setTag(holder);

					if (!radioBtns.contains(holder.radio)) {
						radioBtns.add(holder.radio);
					}

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Map<String, Object> item = (Map<String, Object>) this
						.getItem(position);
				if (item != null) {
					holder.icon.setBackgroundResource(CommonUtil
							.intValueOfObject(item.get("numIcon")));
					holder.label.setText((String) item.get("numLabel"));
					// The row's map becomes the button's tag; onItemChecked and checkRadioButton
					// read it back from there.
					holder.radio.setTag(item);
					
					// The cast requires "num" values to be Integer objects or null, whereas the
					// other methods convert "num" with intValueOfObject.
					if (NumberUtils.isEqualsInt(selectedNum,
							(Integer) item.get("num"))) {
						item.put("checked", true);
						holder.radio.setChecked(true);
					} else {
						item.put("checked", false);
						holder.radio.setChecked(false);
					}

				}
				return convertView;
			}
		};
		frameList.setAdapter(listViewAdapter);
		frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtil.logInfo("other", "onItemClick - position:" + position);
				// The clicked row view contains the radio button whose tag is that row's map.
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.diaFrameListItemRadio);
				if (!rb.isChecked()) {
					rb.setChecked(true);
				}

				onItemChecked(rb, items);

			}
		});
	}

	/**
	 * Clears every "checked" flag, marks the clicked row's map, syncs the buttons, notifies the
	 * subclass and closes the dialog. Clicking a row with num 2 and label "B" calls
	 * onItemSelected(2, "B"). The selectedNum field is not changed here; callers update it through
	 * setSelectedNum or showSelectDialog.
	 */
	private void onItemChecked(View view, final List<Map<String, Object>> items) {
		Map<String, Object> data = (Map<String, Object>) view.getTag();
		// 单选
		for (Map<String, Object> item : items) {
			if (CommonUtil.isTrue(item.get("checked"))) {
				item.put("checked", false);
			}
		}
		data.put("checked", true);

		Integer num = CommonUtil.intValueOfObject(data.get("num"));
		Object tag = data.get("numLabel");
		checkRadioButton(num);
		onItemSelected(num, tag);
		dismissDialog(false);
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView label;
		public RadioButton radio;
	}

	/**
	 * The cancel button (true) and item selection (false) both close the dialog the same way.
	 * showSelectDialog must have built the dialog first.
	 */
	public void dismissDialog(boolean cancel) {
		dialog.onCancelClick();
	}

	public void setSelectedNum(Integer selectedNum) {
		this.selectedNum = selectedNum;
	}

	public Integer getSelectedNum() {
		return selectedNum;
	}

}
