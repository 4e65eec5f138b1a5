package android.jalsavel.activity.setting;

import android.comm.constant.AndroidConstant;
import android.comm.util.SharedPrefsUtil;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.util.CommonUtil;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 声音和振动：提示音、振动总开关，新对话/访客消息/同事消息是否响铃，以及各类提醒的铃声。
 * 开关存在 SharedPrefsUtil 的 sas_* 里（OLMessageListView.playAlert、SoundPlayer.play 读取），
 * 铃声存在 sas_*Uri 里：数字为应用自带的提示音（raw 资源 id），空为不响，其它为系统铃声的 Uri。
 */
public class SoundAndShakeActivity extends BaseSettingActivity {

	private static final int REQUEST_RINGTONE = 1;

	/** 开关项：偏好键、标题、默认值 */
	private static final Object[][] SWITCHES = {
			{ AndroidConstant.SAS_SOUNDALERT, "声音提醒", Boolean.TRUE },
			{ AndroidConstant.SAS_SHAKEALERT, "振动提醒", Boolean.TRUE } };

	private static final Object[][] ALERT_SWITCHES = {
			{ AndroidConstant.SAS_NEWDIALOG, "新对话提醒", Boolean.TRUE },
			{ AndroidConstant.SAS_NEWMESSAGE, "访客新消息提醒", Boolean.TRUE },
			{ AndroidConstant.SAS_NEWCOLLEAGUEMESSAGE, "同事新消息提醒", Boolean.TRUE } };

	/** 铃声项：偏好键、SoundPlayer 的声音 key、标题、自带提示音（与 SoundPlayer.init 的默认值一致） */
	private static final Object[][] SOUNDS = {
			{ AndroidConstant.SAS_NEWDIALOGURI, AndroidConstant.SOUND_NEWDIA, "新对话", R.raw.sound002 },
			{ AndroidConstant.SAS_NEWMESSAGEURI, AndroidConstant.SOUND_NEWVISITORMSG, "访客新消息", R.raw.sound001 },
			{ AndroidConstant.SAS_NEWVISITORURI, AndroidConstant.SOUND_NEWVISITOR, "新访客", R.raw.sound001 },
			{ AndroidConstant.SAS_NEWTRANSDIALOGURI, AndroidConstant.SOUND_NEWTRADIA, "转接请求", R.raw.sound003 },
			{ AndroidConstant.SAS_NEWCOLLEAGUEMESSAGEURI, AndroidConstant.SOUND_NEWCOLLEAGUEMSG, "同事新消息", R.raw.sound005 } };

	/** 正在选铃声的项（SOUNDS 的下标） */
	private int pickingSound = -1;

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();

		LinearLayout part1 = CommonUtil.createSeparatorLayout(this);
		addSwitches(part1, SWITCHES);
		contentLayout.addView(part1);

		LinearLayout part2 = CommonUtil.createSeparatorLayout(this);
		addSwitches(part2, ALERT_SWITCHES);
		contentLayout.addView(part2);

		contentLayout.addView(createHintView(this, "提示音"));
		LinearLayout part3 = CommonUtil.createSeparatorLayout(this);
		for (int i = 0; i < SOUNDS.length; i++) {
			LinearLayout item = createItemLayout(this);
			item.setTag(Integer.valueOf(i));
			item.setOnClickListener(clickListener);
			item.addView(createTitleView(this, (String) SOUNDS[i][2]));
			item.addView(createValueView(this, soundName(i)));
			item.addView(createArrowView(this));
			part3.addView(item);
			if (i < SOUNDS.length - 1) {
				part3.addView(createDivider(this));
			}
		}
		contentLayout.addView(part3);
	}

	private void addSwitches(LinearLayout container, Object[][] switches) {
		for (int i = 0; i < switches.length; i++) {
			String key = (String) switches[i][0];
			LinearLayout item = createItemLayout(this);
			item.setTag(key);
			item.setOnClickListener(clickListener);
			item.addView(createTitleView(this, (String) switches[i][1]));
			CheckBox checkBox = createCheckBox(this);
			checkBox.setChecked(SharedPrefsUtil.getValue(this, key, ((Boolean) switches[i][2]).booleanValue()));
			checkBox.setTag(key);
			checkBox.setOnClickListener(clickListener);
			checkBox.setId(R.id.common);
			item.addView(checkBox);
			container.addView(item);
			if (i < switches.length - 1) {
				container.addView(createDivider(this));
			}
		}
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
				if (tag instanceof String) {
					// 开关：点整行时翻转开关，点开关本身时它已经翻转
					boolean checked;
					if (v instanceof CheckBox) {
						checked = ((CheckBox) v).isChecked();
					} else {
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.common);
						checked = !checkBox.isChecked();
						checkBox.setChecked(checked);
					}
					SharedPrefsUtil.putValue(context, (String) tag, checked);
					CommonUtil.logInfo("set", "声音和振动 " + tag + ":" + checked);
				} else if (tag instanceof Integer) {
					pickSound(((Integer) tag).intValue());
				}
			}
		};
	}

	/** 打开系统铃声选择，"默认"为应用自带的提示音 */
	private void pickSound(int index) {
		pickingSound = index;
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, (String) SOUNDS[index][2]);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri(index));
		String value = currentValue(index);
		Uri existing = null;
		if (CommonUtil.intValueOfObject(value) != 0) {
			existing = defaultUri(index);
		} else if (CommonUtil.isNotEmpty(value)) {
			existing = Uri.parse(value);
		}
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing);
		try {
			startActivityForResult(intent, REQUEST_RINGTONE);
		} catch (Exception e) {
			CommonUtil.logError("打开铃声选择", e);
			showError("无法打开铃声选择");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pickingSound", pickingSound);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pickingSound = savedInstanceState.getInt("pickingSound", -1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_RINGTONE || resultCode != RESULT_OK || data == null || pickingSound < 0) {
			return;
		}
		int index = pickingSound;
		pickingSound = -1;
		Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		String value;
		if (picked == null) {
			value = ""; // 静音
		} else if (picked.equals(defaultUri(index))) {
			value = CommonUtil.toStr(SOUNDS[index][3]);
		} else {
			value = picked.toString();
		}
		SharedPrefsUtil.putValue(this, (String) SOUNDS[index][0], value);
		try {
			// 正在运行的播放器立即换用新铃声（它在主界面初始化，之前没有初始化时下次初始化会读取偏好）
			SoundPlayer.getInstance().setSoundUri((String) SOUNDS[index][1], value);
		} catch (Exception e) {
			CommonUtil.logError("设置提示音", e);
		}
		populateItems();
	}

	private String currentValue(int index) {
		return SharedPrefsUtil.getValue(this, (String) SOUNDS[index][0], CommonUtil.toStr(SOUNDS[index][3]));
	}

	/** 自带提示音的 Uri */
	private Uri defaultUri(int index) {
		return Uri.parse("android.resource://" + getPackageName() + "/" + SOUNDS[index][3]);
	}

	/** 当前铃声的名称：默认 / 无 / 系统铃声名 */
	private String soundName(int index) {
		String value = currentValue(index);
		if (CommonUtil.isEmpty(value)) {
			return "无";
		}
		if (CommonUtil.intValueOfObject(value) != 0) {
			return "默认";
		}
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(value));
			if (ringtone != null) {
				return ringtone.getTitle(this);
			}
		} catch (Exception e) {
			CommonUtil.logError("读取铃声名称", e);
		}
		return "自定义";
	}
}
