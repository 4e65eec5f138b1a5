/*
 * Lets the user pick one of three display-name options, shown as rows with a check icon and saved
 * as an int under "setting_display_name". populateItems builds the rows through addSettingItem,
 * which stores each row's icon in checkIcons, and then marks the saved index. The shared click
 * listener maps a tapped row's tag to the same index, updates the icons and saves that index.
 */
package android.jalsavel.tools.activity;

import android.comm.util.SharedPrefsUtil;
import android.jalsavel.R;
import android.jalsavel.activity.setting.BaseSettingActivity;
import android.jalsavel.util.CommonUtil;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DisplayNameSettingActivity extends BaseSettingActivity {
	/**
	 * Slots 0 to 2 are filled by addSettingItem according to the setting id, so they stay null
	 * until populateItems has run and setCheckedIndex would throw a NullPointerException before
	 * then.
	 */
	private ImageView[] checkIcons = new ImageView[] { null, null, null };

	// 0 = user name, 1 = nick name, 2 = both; any other value hides every check icon
	private void setCheckedIndex(int checkedIndex) {
		// Each case sets all three icons, so whatever was checked before is always cleared.
		switch (checkedIndex) {
		case 0: {
			checkIcons[0].setVisibility(View.VISIBLE);
			checkIcons[1].setVisibility(View.GONE);
			checkIcons[2].setVisibility(View.GONE);
			break;
		}
		case 1: {
			checkIcons[0].setVisibility(View.GONE);
			checkIcons[1].setVisibility(View.VISIBLE);
			checkIcons[2].setVisibility(View.GONE);
			break;
		}
		case 2: {
			checkIcons[0].setVisibility(View.GONE);
			checkIcons[1].setVisibility(View.GONE);
			checkIcons[2].setVisibility(View.VISIBLE);
			break;
		}
		default: {
			checkIcons[0].setVisibility(View.GONE);
			checkIcons[1].setVisibility(View.GONE);
			checkIcons[2].setVisibility(View.GONE);
		}
		}
	}

	@Override
	protected void initListeners() {
		// The listener is created only once, so rows already bound to it keep working if this runs
		// again.
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag is the string resource id that addSettingItem set on the row, so
					// tags matching none of the three cases change nothing.
					int tag = CommonUtil.intValueOfObject(view.getTag());
					switch (tag) {
						case R.string.setting_display_name_uname: {
							setCheckedIndex(0);
							SharedPrefsUtil.putValue(context, "setting_display_name", 0);
							break;
						}
						case R.string.setting_display_name_nick: {
							setCheckedIndex(1);
							SharedPrefsUtil.putValue(context, "setting_display_name", 1);
							break;
						}
						case R.string.setting_display_name_unick: {
							setCheckedIndex(2);
							SharedPrefsUtil.putValue(context, "setting_display_name", 2);
							break;
						}
					}
				}
			};
		}
	}

	@Override
	protected void addSettingItem(LinearLayout llMessageSetting, int settingId) {
		LinearLayout llMessage = createItemLayout(this);
		// The tag is the settingId, which is what the click listener switches on.
		llMessage.setTag(settingId);
		llMessage.setOnClickListener(clickListener);
		llMessage.addView(createTitleView(this, settingId));
		ImageView checkIcon = createCheckIcon(this);
		checkIcon.setVisibility(View.GONE);
		switch (settingId) {
			case R.string.setting_display_name_uname: {
				checkIcons[0] = checkIcon;
				break;
			}
			case R.string.setting_display_name_nick: {
				checkIcons[1] = checkIcon;
				break;
			}
			case R.string.setting_display_name_unick: {
				checkIcons[2] = checkIcon;
				break;
			}
			// Any other id still gets a hidden icon, but no index can make it visible.
			default:
		}
		llMessage.addView(checkIcon);
		llMessageSetting.addView(llMessage);
		llMessageSetting.addView(createDivider(this));
	}

	@Override
	protected void populateItems() {
		LinearLayout llMessageSetting = CommonUtil.createSeparatorLayout(this);
		addSettingItem(llMessageSetting, R.string.setting_display_name_uname);
		addSettingItem(llMessageSetting, R.string.setting_display_name_nick);
		addSettingItem(llMessageSetting, R.string.setting_display_name_unick);
		contentLayout.addView(llMessageSetting);
		// With nothing saved this defaults to 0, the uname row; it must come after the three
		// addSettingItem calls that fill checkIcons.
		setCheckedIndex(SharedPrefsUtil.getValue(this, "setting_display_name", 0));
	}
}
