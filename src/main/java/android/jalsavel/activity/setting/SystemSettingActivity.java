/*
 * Builds a settings list from stored preferences and sends taps either to sub-screens or to
 * in-place edits. populateItems clears contentLayout and rebuilds three grouped sections on every
 * resume. Each row is tagged with its title string resource id, and the one clickListener built in
 * initListeners switches on that tag. The word-size row's value view is kept in wordSizeView so
 * the dialog can update it without a rebuild, while the icon switch writes its state straight to
 * preferences.
 */
package android.jalsavel.activity.setting;

import android.comm.util.SharedPrefsUtil;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.dialog.WordSizeDialog;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.tools.activity.DisplayNameSettingActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SystemSettingActivity extends BaseSettingActivity {

	/** 显示字号选项 */
	private TextView wordSizeView;

	@Override
	protected void onResume() {
		// Rebuilding on resume shows values changed in sub-screens opened from this list once the
		// user returns.
		populateItems();
		super.onResume();
	}

	// 刷新列表
	@Override
	protected void populateItems() {
		// Without this, each resume would append another full copy of the three sections.
		contentLayout.removeAllViews();

		boolean ad_isOpen = SharedPrefsUtil.getValue(this, "ad_isOpen", false);
		String ad_beginTime = SharedPrefsUtil.getValue(this, "ad_beginTime", "23:00");
		String ad_endTime = SharedPrefsUtil.getValue(this, "ad_endTime", "08:00");
		String disturbSumary = null;
		if (ad_isOpen) {
			// With the stored defaults this gives "23:00-08:00".
			disturbSumary = ad_beginTime + "-" + ad_endTime;
		} else {
			disturbSumary = getString(R.string.comm_close);
		}

		// 未知取值时沿用上一项的文字
		String wordSize = disturbSumary;
		// Stored values 1 to 5 map to small through xxlarge, and the default 2 shows the normal
		// text.
		int setting_font = SharedPrefsUtil.getValue(context, "wordSize", 2);
		switch (setting_font) {
		case 1:
			wordSize = getString(R.string.comm_size_small);
			break;
		case 2:
			wordSize = getString(R.string.comm_size_normal);
			break;
		case 3:
			wordSize = getString(R.string.comm_size_large);
			break;
		case 4:
			wordSize = getString(R.string.comm_size_xlarge);
			break;
		case 5:
			wordSize = getString(R.string.comm_size_xxlarge);
			break;
		}

		// Modes 1 to 3 pick the every, Wi-Fi-only and never texts, and the default 2 picks Wi-Fi.
		// Any other value keeps the word-size text, following the same carry-over pattern as
		// above.
		String downModeSumary = wordSize;
		int img_downMode = SharedPrefsUtil.getValue(this, "img_downMode", 2);
		switch (img_downMode) {
		case 1:
			downModeSumary = getString(R.string.autodown_every);
			break;
		case 2:
			downModeSumary = getString(R.string.autodown_wifi);
			break;
		case 3:
			downModeSumary = getString(R.string.autodown_never);
			break;
		}

		// 昵称显示
		int nick_show = SharedPrefsUtil.getValue(this, "setting_display_name", 0);
		// The stored setting_display_name value indexes this array directly, so its order defines
		// what 0, 1 and 2 mean. The default 0 shows the first entry.
		String[] names = new String[] { getString(R.string.setting_display_name_uname), getString(R.string.setting_display_name_nick),
				getString(R.string.setting_display_name_unick) };

		// 声音和震动
		LinearLayout part1 = CommonUtil.createSeparatorLayout(this);
		addItem(part1, R.string.setting_soundAndShake);
		addItem(part1, R.string.setting_avoidDisturb, disturbSumary, false);
		addItem(part1, R.string.setting_wordSize, wordSize, false);
		addItem(part1, R.string.setting_autoDownload, downModeSumary, true);
		addItem(part1, R.string.setting_displayName, names[nick_show], true);
		contentLayout.addView(part1);

		// 状态栏显示图标
		LinearLayout part2 = CommonUtil.createSeparatorLayout(this);
		addSwitchItem(part2, R.string.setting_showIcon);
		contentLayout.addView(part2);

		// 清除缓存
		LinearLayout part3 = CommonUtil.createSeparatorLayout(this);
		addItem(part3, R.string.setting_clearCache, true);
		contentLayout.addView(part3);

	}

	/**
	 * 选项项（选项名+选项值）
	 */
	private void addItem(LinearLayout container, int descId, String value, boolean lastone) {
		// A row is built as a title, a value and an arrow, and a divider follows unless lastone is
		// true.
		LinearLayout item = createItemLayout(this);
		// The title id doubles as the click key, so a new row needs a matching case in the
		// listener's switch.
		item.setTag(descId);
		item.setOnClickListener(clickListener);
		item.addView(createTitleView(this, descId));
		TextView tv = createValueView(this, value);
		tv.setTextSize(12);
		item.addView(tv);
		item.addView(createArrowView(this));
		container.addView(item);
		if (!lastone) {
			container.addView(createDivider(this));
		}

		// This keeps the word-size value view so the dialog can change its text in place.
		if (descId == R.string.setting_wordSize) {
			wordSizeView = tv;
		}
	}

	/** 选项项（带开关） */
	private void addSwitchItem(LinearLayout container, int descId) {
		LinearLayout item = createItemLayout(this);
		item.setTag(descId);
		item.setOnClickListener(clickListener);
		item.addView(createTitleView(this, descId));

		// The switch starts from notify_showIcon, which defaults to off.
		boolean checked = SharedPrefsUtil.getValue(this, "notify_showIcon", false);
		CheckBox checkbox = createCheckBox(this);
		checkbox.setChecked(checked);
		// The row and the checkbox carry the same tag and listener, so a tap on either reaches the
		// showIcon case. The id lets that case find the checkbox from the row.
		checkbox.setTag(descId);
		checkbox.setOnClickListener(clickListener);
		checkbox.setId(R.id.common);
		item.addView(checkbox);
		container.addView(item);
	}

	@Override
	protected void initListeners() {
		// One shared listener is created and reused by every row built afterwards.
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds a string resource id, so getString yields the row's title,
					// which is passed on as the "title" extra.
					int id = CommonUtil.intValueOfObject(v.getTag());
					String title = getString(id);
					CommonUtil.logInfo("set", "系统设置-点击：" + title);
					Intent intent = null;
					switch (id) {
					case R.string.setting_wordSize:
						showWordSizeDialog();
						break;
					case R.string.setting_soundAndShake:
						intent = new Intent(SystemSettingActivity.this, SoundAndShakeActivity.class);
						intent.putExtra("title", title);
						break;
					case R.string.setting_avoidDisturb:
						intent = new Intent(SystemSettingActivity.this, AvoidDisturbActivity.class);
						intent.putExtra("title", title);
						break;
					case R.string.setting_clearCache:
						intent = new Intent(SystemSettingActivity.this, ClearCacheActivity.class);
						intent.putExtra("title", title);
						break;
					case R.string.setting_autoDownload:
						intent = new Intent(SystemSettingActivity.this, AutoDownloadActivity.class);
						intent.putExtra("title", title);
						break;
					case R.string.setting_showIcon:
						boolean checked1 = false;
						// A tap on the row does not toggle the checkbox, so it is flipped here by
						// hand. A tap on the checkbox has already toggled it, so its new state is
						// just read.
						if (v instanceof LinearLayout) {
							CheckBox c = (CheckBox) v.findViewById(R.id.common);
							checked1 = !c.isChecked();
							c.setChecked(checked1);
						} else {
							checked1 = ((CheckBox) v).isChecked();
						}
						SharedPrefsUtil.putValue(context, "notify_showIcon", checked1);
						break;
					case R.string.setting_displayName:
						intent = new Intent(SystemSettingActivity.this, DisplayNameSettingActivity.class);
						intent.putExtra("title", title);
						break;
					}
					// Only the navigation cases set an intent, while the word-size and icon cases
					// act in place.
					if (intent != null)
						startActivity(intent);
				}
			};
		}
	}

	/** 显示字号选择对话框 */
	private void showWordSizeDialog() {
		WordSizeDialog wordSizeDialog = new WordSizeDialog(context) {
			@Override
			public void clickHandler(int which) {
				// Dialog positions 0 to 4 are saved as wordSize 1 to 5, one higher, to match the
				// mapping read in populateItems. For example, position 2 stores 3 and shows the
				// large text.
				super.clickHandler(which);
				switch (which) {
				case 0:
					SharedPrefsUtil.putValue(SystemSettingActivity.this.context, "wordSize", 1);
					if (wordSizeView != null) {
						wordSizeView.setText(getString(R.string.comm_size_small));
					}
					break;
				case 1:
					SharedPrefsUtil.putValue(SystemSettingActivity.this.context, "wordSize", 2);
					if (wordSizeView != null) {
						wordSizeView.setText(getString(R.string.comm_size_normal));
					}
					break;
				case 2:
					SharedPrefsUtil.putValue(SystemSettingActivity.this.context, "wordSize", 3);
					if (wordSizeView != null) {
						wordSizeView.setText(getString(R.string.comm_size_large));
					}
					break;
				case 3:
					SharedPrefsUtil.putValue(SystemSettingActivity.this.context, "wordSize", 4);
					if (wordSizeView != null) {
						wordSizeView.setText(getString(R.string.comm_size_xlarge));
					}
					break;
				case 4:
					SharedPrefsUtil.putValue(SystemSettingActivity.this.context, "wordSize", 5);
					if (wordSizeView != null) {
						wordSizeView.setText(getString(R.string.comm_size_xxlarge));
					}
					break;
				}
			}
		};
		wordSizeDialog.show();
	}

}
