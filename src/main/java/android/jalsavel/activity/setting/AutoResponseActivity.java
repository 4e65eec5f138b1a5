package android.jalsavel.activity.setting;

import android.comm.util.SharedPrefsUtil;
import android.graphics.Color;
import android.jalsavel.R;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 自动回复：接待中的对话是否自动回复（ar_autoResponse_on），忙碌或离开时是否自动回复
 * （ar_busyResponse_on）及其内容（ar_busyResponse）。OLMessageListView / OLMessageRecycleView 的
 * autoReply* 和 busyAutoReply* 读取这些偏好，默认都开启。
 */
public class AutoResponseActivity extends BaseSettingActivity {

	private static final String KEY_AUTO_ON = "ar_autoResponse_on";
	private static final String KEY_BUSY_ON = "ar_busyResponse_on";
	private static final String KEY_BUSY_TEXT = "ar_busyResponse";
	/** 回复内容的最大长度 */
	private static final int MAX_LENGTH = 200;

	private EditText busyResponseInput;

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();

		LinearLayout part1 = CommonUtil.createSeparatorLayout(this);
		addSwitchItem(part1, KEY_AUTO_ON, "自动回复");
		contentLayout.addView(part1);
		contentLayout.addView(createHintView(this, "开启后，接待中的访客对话按设置自动回复。"));

		LinearLayout part2 = CommonUtil.createSeparatorLayout(this);
		addSwitchItem(part2, KEY_BUSY_ON, "忙碌、离开时自动回复");
		part2.addView(createDivider(this));
		busyResponseInput = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = CommonUtil.dpToPx(this, 10);
		lp.setMargins(margin, margin, margin, margin);
		busyResponseInput.setLayoutParams(lp);
		busyResponseInput.setMinLines(3);
		busyResponseInput.setGravity(Gravity.TOP | Gravity.LEFT);
		busyResponseInput.setTextSize(15);
		busyResponseInput.setHint("忙碌或离开时回复访客的内容");
		busyResponseInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		busyResponseInput.setText(SharedPrefsUtil.getValue(this, KEY_BUSY_TEXT, getString(R.string.ar_busyResponseDefault)));
		part2.addView(busyResponseInput);
		contentLayout.addView(part2);
		contentLayout.addView(createHintView(this, "状态为忙碌或离开时，访客在我接待的对话中发来消息，自动回复以上内容；内容为空时不回复。"));

		Button saveButton = new Button(this);
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		blp.setMargins(margin, CommonUtil.dpToPx(this, 20), margin, 0);
		saveButton.setLayoutParams(blp);
		saveButton.setText("保存");
		saveButton.setTextColor(Color.WHITE);
		saveButton.setBackgroundColor(getResources().getColor(R.color.blue));
		saveButton.setTag(KEY_BUSY_TEXT);
		saveButton.setOnClickListener(clickListener);
		contentLayout.addView(saveButton);
	}

	private void addSwitchItem(LinearLayout container, String key, String title) {
		LinearLayout item = createItemLayout(this);
		item.setTag(key);
		item.setOnClickListener(clickListener);
		item.addView(createTitleView(this, title));
		CheckBox checkBox = createCheckBox(this);
		checkBox.setChecked(SharedPrefsUtil.getValue(this, key, true));
		checkBox.setTag(key);
		checkBox.setOnClickListener(clickListener);
		checkBox.setId(R.id.common);
		item.addView(checkBox);
		container.addView(item);
	}

	@Override
	protected void initListeners() {
		if (clickListener != null) {
			return;
		}
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (KEY_BUSY_TEXT.equals(tag)) {
					saveBusyResponse();
					return;
				}
				boolean checked;
				if (v instanceof CheckBox) {
					checked = ((CheckBox) v).isChecked();
				} else {
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.common);
					checked = !checkBox.isChecked();
					checkBox.setChecked(checked);
				}
				SharedPrefsUtil.putValue(context, (String) tag, checked);
				CommonUtil.logInfo("set", "自动回复 " + tag + ":" + checked);
			}
		};
	}

	private void saveBusyResponse() {
		String text = CommonUtil.toStr(busyResponseInput.getText()).trim();
		SharedPrefsUtil.putValue(this, KEY_BUSY_TEXT, text);
		hideKeyboard();
		ToastHelper.showToast(this, "已保存");
		finish();
	}
}
