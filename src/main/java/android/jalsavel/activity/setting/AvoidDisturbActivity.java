package android.jalsavel.activity.setting;

import android.app.TimePickerDialog;
import android.comm.util.SharedPrefsUtil;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 免打扰：开启后，在开始时间到结束时间之间（可跨零点）收到消息时不响铃、不振动。
 * 偏好 ad_isOpen / ad_beginTime / ad_endTime（"HH:mm"），由各列表的提醒（如 OLMessageListView.playAlert）读取。
 */
public class AvoidDisturbActivity extends BaseSettingActivity {

	private static final String KEY_OPEN = "ad_isOpen";
	private static final String KEY_BEGIN = "ad_beginTime";
	private static final String KEY_END = "ad_endTime";
	/** 未设置时的默认时段，与读取方一致 */
	private static final String DEFAULT_BEGIN = "23:00";
	private static final String DEFAULT_END = "08:00";

	/** 行的 tag */
	private static final String TAG_OPEN = "open";
	private static final String TAG_BEGIN = "begin";
	private static final String TAG_END = "end";

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();
		boolean open = SharedPrefsUtil.getValue(this, KEY_OPEN, false);

		LinearLayout part1 = CommonUtil.createSeparatorLayout(this);
		LinearLayout openItem = createItemLayout(this);
		openItem.setTag(TAG_OPEN);
		openItem.setOnClickListener(clickListener);
		openItem.addView(createTitleView(this, "开启免打扰"));
		CheckBox checkBox = createCheckBox(this);
		checkBox.setChecked(open);
		checkBox.setTag(TAG_OPEN);
		checkBox.setOnClickListener(clickListener);
		checkBox.setId(R.id.common);
		openItem.addView(checkBox);
		part1.addView(openItem);
		contentLayout.addView(part1);

		// 时段只在开启时显示
		if (open) {
			LinearLayout part2 = CommonUtil.createSeparatorLayout(this);
			addTimeItem(part2, TAG_BEGIN, "开始时间", SharedPrefsUtil.getValue(this, KEY_BEGIN, DEFAULT_BEGIN));
			part2.addView(createDivider(this));
			addTimeItem(part2, TAG_END, "结束时间", SharedPrefsUtil.getValue(this, KEY_END, DEFAULT_END));
			contentLayout.addView(part2);
		}
		contentLayout.addView(createHintView(this, "开启后，在设定时段内收到新消息时不响铃、不振动。结束时间早于开始时间时表示到次日。"));
	}

	private void addTimeItem(LinearLayout container, String tag, String title, String time) {
		LinearLayout item = createItemLayout(this);
		item.setTag(tag);
		item.setOnClickListener(clickListener);
		item.addView(createTitleView(this, title));
		item.addView(createValueView(this, time));
		item.addView(createArrowView(this));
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
				if (TAG_OPEN.equals(tag)) {
					boolean checked;
					if (v instanceof CheckBox) {
						checked = ((CheckBox) v).isChecked();
					} else {
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.common);
						checked = !checkBox.isChecked();
						checkBox.setChecked(checked);
					}
					SharedPrefsUtil.putValue(context, KEY_OPEN, checked);
					populateItems();
				} else if (TAG_BEGIN.equals(tag)) {
					pickTime(KEY_BEGIN, DEFAULT_BEGIN);
				} else if (TAG_END.equals(tag)) {
					pickTime(KEY_END, DEFAULT_END);
				}
			}
		};
	}

	/** 选择时间，保存为 "HH:mm" */
	private void pickTime(final String key, String defaultTime) {
		String time = SharedPrefsUtil.getValue(this, key, defaultTime);
		int hour = 0;
		int minute = 0;
		String[] parts = time.split(":");
		if (parts.length == 2) {
			hour = CommonUtil.intValueOfObject(parts[0]);
			minute = CommonUtil.intValueOfObject(parts[1]);
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);
				SharedPrefsUtil.putValue(context, key, value);
				CommonUtil.logInfo("set", "免打扰 " + key + ":" + value);
				populateItems();
			}
		}, hour, minute, true).show();
	}
}
