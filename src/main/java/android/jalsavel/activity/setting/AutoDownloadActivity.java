package android.jalsavel.activity.setting;

import android.comm.constant.AndroidConstant;
import android.comm.util.SharedPrefsUtil;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图片自动下载：任何网络 / 仅 WiFi / 从不。偏好 img_downMode（1/2/3，默认 2），
 * 聊天记录的适配器（MessageRecordAdapter 等）按它决定是否自动加载图片。
 */
public class AutoDownloadActivity extends BaseSettingActivity {

	/** 选项：标题资源、下载方式 */
	private static final int[][] MODES = {
			{ R.string.autodown_every, AndroidConstant.DOWNLOAD_MODE_EVERY },
			{ R.string.autodown_wifi, AndroidConstant.DOWNLOAD_MODE_WIFI },
			{ R.string.autodown_never, AndroidConstant.DOWNLOAD_MODE_NEVER } };

	/** 各选项的勾选图标，下标同 MODES */
	private ImageView[] checkIcons = new ImageView[MODES.length];

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();
		LinearLayout part = CommonUtil.createSeparatorLayout(this);
		for (int i = 0; i < MODES.length; i++) {
			LinearLayout item = createItemLayout(this);
			item.setTag(Integer.valueOf(MODES[i][1]));
			item.setOnClickListener(clickListener);
			item.addView(createTitleView(this, MODES[i][0]));
			checkIcons[i] = createCheckIcon(this);
			item.addView(checkIcons[i]);
			part.addView(item);
			if (i < MODES.length - 1) {
				part.addView(createDivider(this));
			}
		}
		contentLayout.addView(part);
		contentLayout.addView(createHintView(this, "聊天中的图片按此设置自动下载，未下载的图片点击后再加载。"));
		showChecked(SharedPrefsUtil.getValue(this, AndroidConstant.IMG_DOWNMODE, AndroidConstant.DOWNLOAD_MODE_WIFI));
	}

	private void showChecked(int mode) {
		for (int i = 0; i < MODES.length; i++) {
			checkIcons[i].setVisibility(MODES[i][1] == mode ? View.VISIBLE : View.INVISIBLE);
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
				int mode = CommonUtil.intValueOfObject(v.getTag());
				SharedPrefsUtil.putValue(context, AndroidConstant.IMG_DOWNMODE, mode);
				CommonUtil.logInfo("set", "图片自动下载:" + mode);
				showChecked(mode);
			}
		};
	}
}
