package android.jalsavel.activity.setting;

import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 设置类界面的基类：内容是一个可滚动的纵向列表（contentLayout），子类在 populateItems 里
 * 按分组（CommonUtil.createSeparatorLayout）加入设置项，在 initListeners 里创建各项共用的 clickListener。
 * 标题取 Intent 的 "title"。
 * 设置项是一行：标题 + 值/开关/勾选图标/箭头，行的 tag 是标题的字符串资源 id，点击时按 tag 区分。
 */
public abstract class BaseSettingActivity extends BaseNotifyActivity {

	/** 各设置项共用的点击事件，由 initListeners 创建 */
	protected View.OnClickListener clickListener;

	/** 放设置分组的纵向容器 */
	protected LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (CommonUtil.isNotEmpty(title)) {
			setTitleText(title);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
		scrollView.setFillViewport(true);
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(0, 0, 0, CommonUtil.dpToPx(this, 15));
		scrollView.addView(contentLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
		// 行在创建时取 clickListener，所以先建监听再建列表
		initListeners();
		populateItems();
	}

	/**
	 * 创建各设置项共用的 clickListener
	 */
	protected abstract void initListeners();

	/**
	 * 往 contentLayout 里加入设置项（可重复调用时先清空 contentLayout）
	 */
	protected abstract void populateItems();

	/**
	 * 加入一个带箭头的设置项，后面跟分隔线
	 */
	protected void addItem(LinearLayout container, int titleId) {
		addItem(container, titleId, false);
	}

	/**
	 * 加入一个带箭头的设置项（标题 + 箭头），last 为 true 时是分组的最后一项，不加分隔线
	 */
	protected void addItem(LinearLayout container, int titleId, boolean last) {
		LinearLayout item = createItemLayout(this);
		item.setTag(titleId);
		item.setOnClickListener(clickListener);
		item.addView(createTitleView(this, titleId));
		item.addView(createArrowView(this));
		container.addView(item);
		if (!last) {
			container.addView(createDivider(this));
		}
	}

	/**
	 * 加入一个设置项，子类可改为自己的样式（如带勾选图标）
	 */
	protected void addSettingItem(LinearLayout container, int settingId) {
		addItem(container, settingId);
	}

	/**
	 * 一行设置项的容器：横向、竖直居中，最小高度 50dp
	 */
	protected LinearLayout createItemLayout(Context context) {
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = CommonUtil.dpToPx(context, 5.0F);
		itemLayout.setPadding(padding, padding, padding, padding);
		itemLayout.setBackgroundResource(R.drawable.setting_line_bg);
		itemLayout.setMinimumHeight(CommonUtil.dpToPx(context, 50.0F));
		return itemLayout;
	}

	/**
	 * 设置项标题（字符串资源），占满行内剩余宽度
	 */
	protected TextView createTitleView(Context context, int titleId) {
		return createTitleView(context, context.getString(titleId));
	}

	/**
	 * 设置项标题（文字），占满行内剩余宽度
	 */
	protected TextView createTitleView(Context context, CharSequence text) {
		TextView title = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = CommonUtil.dpToPx(context, 10.0F);
		lp.weight = 1;
		title.setLayoutParams(lp);
		title.setTextColor(context.getResources().getColor(R.color.listitem_title));
		title.setTextSize(16);
		title.setText(text);
		return title;
	}

	/**
	 * 设置项右侧的当前值（灰色）
	 */
	protected TextView createValueView(Context context, String value) {
		TextView valueView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = CommonUtil.dpToPx(context, 5.0F);
		lp.leftMargin = CommonUtil.dpToPx(context, 10.0F);
		valueView.setLayoutParams(lp);
		valueView.setTextColor(Color.GRAY);
		valueView.setTextSize(14);
		valueView.setSingleLine(true);
		valueView.setText(CommonUtil.toStr(value));
		return valueView;
	}

	/**
	 * 行右侧的箭头（点击进入下一级）
	 */
	protected ImageView createArrowView(Context context) {
		ImageView arrow = new ImageView(context);
		int size = CommonUtil.dpToPx(context, 12.0F);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = CommonUtil.dpToPx(context, 10.0F);
		arrow.setLayoutParams(lp);
		arrow.setImageResource(R.drawable.discover_arrow);
		return arrow;
	}

	/**
	 * 行右侧的勾选图标（单选项的选中标记），由调用方控制显示
	 */
	protected ImageView createCheckIcon(Context context) {
		ImageView icon = new ImageView(context);
		int size = CommonUtil.dpToPx(context, 20.0F);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = CommonUtil.dpToPx(context, 10.0F);
		icon.setLayoutParams(lp);
		icon.setImageResource(R.drawable.icon_select);
		return icon;
	}

	/**
	 * 两项之间的分隔线（1px）
	 */
	protected View createDivider(Context context) {
		View divider = new View(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		divider.setBackgroundResource(R.drawable.shape_line);
		return divider;
	}

	/**
	 * 分组下方的说明文字（灰色小字）
	 */
	protected TextView createHintView(Context context, CharSequence text) {
		TextView hint = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = CommonUtil.dpToPx(context, 10.0F);
		lp.setMargins(margin, CommonUtil.dpToPx(context, 6.0F), margin, 0);
		hint.setLayoutParams(lp);
		hint.setTextColor(Color.GRAY);
		hint.setTextSize(13);
		hint.setText(text);
		return hint;
	}
}
