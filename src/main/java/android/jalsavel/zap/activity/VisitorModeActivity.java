package android.jalsavel.zap.activity;

import android.jalsavel.activity.setting.BaseSettingActivity;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.EventKeys;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 访客模式：从主界面“更多”里打开（startActivityForResult），选择要查看的访客列表后关闭，
 * 主界面按结果切到“在线”tab 的对应页：1600 浏览中的访客（第 0 页），1700 对话中的访客（第 1 页）。
 */
public class VisitorModeActivity extends BaseSettingActivity {

	/** 结果：查看浏览中的访客 */
	public static final int RESULT_BROWSING = 1600;
	/** 结果：查看对话中的访客 */
	public static final int RESULT_DIALOG = 1700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("访客模式");
	}

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();
		contentLayout.addView(createHintView(this, "选择要查看的访客，进入“在线”页的对应列表。"));
		LinearLayout part = CommonUtil.createSeparatorLayout(this);
		addModeItem(part, RESULT_BROWSING, "浏览中的访客", "正在浏览网站的访客，可以主动邀请对话");
		part.addView(createDivider(this));
		addModeItem(part, RESULT_DIALOG, "对话中的访客", "正在对话和等待接待的访客");
		contentLayout.addView(part);
	}

	private void addModeItem(LinearLayout container, int result, String title, String desc) {
		LinearLayout item = createItemLayout(this);
		item.setTag(Integer.valueOf(result));
		item.setOnClickListener(clickListener);
		LinearLayout texts = new LinearLayout(this);
		texts.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		texts.setLayoutParams(lp);
		TextView titleView = createTitleView(this, title);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLp.leftMargin = CommonUtil.dpToPx(this, 10);
		titleView.setLayoutParams(titleLp);
		texts.addView(titleView);
		TextView descView = createValueView(this, desc);
		descView.setSingleLine(false);
		descView.setTextSize(12);
		texts.addView(descView);
		item.addView(texts);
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
				int result = CommonUtil.intValueOfObject(v.getTag());
				CommonUtil.logEvent(context, result == RESULT_BROWSING ? EventKeys.MODEVI_READ : EventKeys.MODEVI_DIALOG);
				setResult(result);
				finish();
			}
		};
	}
}
