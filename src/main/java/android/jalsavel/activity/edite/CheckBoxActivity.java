/*
 * Lets the user pick values from rows that are built in code and stacked inside choiceLayout.
 * onCreate inflates the layout, binds the progress, list and empty-state views, reads the launch
 * map into params, and then calls the subclass loadData, which adds the rows. Single-choice rows
 * from addSelectableItem show a check icon and keep the picked row in selectedIcon and
 * selectedValue. Every tap on one of those rows calls the subclass save. Multi-choice rows from
 * addCheckBoxItem use a CheckBox and share clickListener, which keeps selectedItems in step with
 * the checked boxes.
 */
package android.jalsavel.activity.edite;

import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 复选框的Activity基类
 */
public abstract class CheckBoxActivity extends BaseNotifyActivity {
	/** 参数 */
	public Map<String, Object> params;

	/** 刷新进度条 */
	protected View refreshView;
	/** 选择字段内容列表 */
	protected View choiceView;
	/** 为找到记录 */
	protected View noRecordView;
	/** 为找到记录 */
	protected TextView noRecordText;
	/** 选择内容布局 */
	public LinearLayout choiceLayout;

	/**
	 * Hint line above the list, left as the layout sets it unless a subclass fills it in.
	 */
	public TextView tipText;

	/** 选中的Icon对象 */
	public ImageView selectedIcon;
	/** 选中的值 (用于单选模式) */
	public Object selectedValue;

	/**
	 * Shared by every checkbox row and by its checkbox. It stays null until initClickListener
	 * runs, so that call must come before addCheckBoxItem or the rows get no listener.
	 */
	protected OnClickListener clickListener;
	/** 选中的值(用于多选模式) */
	public List<Object> selectedItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2014_selet_choice);
		// Views and params must be ready before loadData, because subclasses read both there.
		initViews();
		loadData();
	}

	private void initViews() {
		refreshView = findViewById(R.id.refresh);
		choiceView = findViewById(R.id.choiceView);
		noRecordView = findViewById(R.id.noRecord);
		noRecordText = (TextView) findViewById(R.id.noRecordText);
		noRecordText.setText(R.string.wxdatum_norecord);
		choiceLayout = (LinearLayout) findViewById(R.id.choiceLay);
		tipText = (TextView) findViewById(R.id.tip);
		// The launching intent must carry a map under "data". A missing extra leaves params null,
		// and the next line then throws.
		params = (Map<String, Object>) getIntent().getSerializableExtra("data");
		String title = CommonUtil.toStr(params.get("title"));
		setTitleText(title);
	}

	/**
	 * 添加CheckBox
	 * 
	 * @param item
	 *            每行的内容对应的对象(例如：微信对象)
	 * @param content
	 *            每行显示的内容
	 * @param chick
	 *            是否选中
	 */
	public CheckBox addCheckBoxItem(Object item, String content, boolean chick) {
		// Builds one horizontal row: a text that takes all spare width (zero width with weight 1),
		// then a CheckBox, and below the row a 1-pixel divider.
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		line.setGravity(Gravity.CENTER_VERTICAL);
		line.setOrientation(LinearLayout.HORIZONTAL);
		int padding = CommonUtil.dpToPx(this, 10f);
		line.setPadding(padding, padding, padding, padding);
		line.setMinimumHeight(CommonUtil.dpToPx(this, 50f));
		line.setBackgroundResource(R.drawable.setting_line_bg);
		// The row and its checkbox both carry the item as their tag, so the shared listener gets
		// the same object whichever one is tapped.
		line.setTag(item);
		line.setOnClickListener(clickListener);

		// 内容
		TextView view = new TextView(this);
		LinearLayout.LayoutParams param = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		param.leftMargin = CommonUtil.dpToPx(this, 10f);
		param.weight = 1.0f;
		view.setLayoutParams(param);
		view.setTextColor(Color.BLACK);
		view.setTextSize(16f);
		view.setText(content);
		line.addView(view);

		CheckBox checkBox = createCheckBox(this);
		// The fixed id lets the listener find this checkbox from its row through findViewById.
		checkBox.setId(R.id.common);
		checkBox.setTag(item);
		checkBox.setChecked(chick);
		checkBox.setOnClickListener(clickListener);
		line.addView(checkBox);

		choiceLayout.addView(line);

		View viewLine = new View(this);
		LinearLayout.LayoutParams viewParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		viewLine.setLayoutParams(viewParam);
		viewLine.setBackgroundResource(R.drawable.shape_line);
		choiceLayout.addView(viewLine);
		return checkBox;
	}

	/**
	 * 初始化点击事件
	 */
	protected void initClickListener() {
		// Creates selectedItems and the listener only once, so repeated calls keep earlier picks.
		if (selectedItems == null) {
			selectedItems = new ArrayList<Object>();
		}
		if (clickListener == null) {
			clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object item = v.getTag();
					// 如果为LinaerLayout则手动改变CheckBox的选中状态
					boolean chick = true;
					// A tap on the row does not toggle the box by itself, so its state is flipped
					// here. A direct tap on the box has already toggled it, so its new state is
					// only read.
					if (v instanceof LinearLayout) {
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.common);
						chick = !checkBox.isChecked();
						checkBox.setChecked(chick);
					} else {
						chick = ((CheckBox) v).isChecked();
					}
					// Example: checking tag A adds A to selectedItems, and unchecking it again
					// removes the first element equal to A.
					if (chick) {
						// 如果为选中则添加到集合中
						selectedItems.add(item);
					} else {
						selectedItems.remove(item);
					}
				}
			};
		}
	}

	/**
	 * 添加可选择的项
	 */
	protected ImageView addSelectableItem(final Object item, String content, boolean isSelected) {
		// Builds a single-choice row: a one-line text cut with an ellipsis at its end, then a
		// check icon that is hidden unless isSelected, and below the row a divider.
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		line.setGravity(Gravity.CENTER_VERTICAL);
		line.setOrientation(LinearLayout.HORIZONTAL);
		int padding = CommonUtil.dpToPx(this, 10f);
		line.setPadding(padding, padding, padding, padding);
		line.setBackgroundResource(R.drawable.setting_line_bg);
		line.setMinimumHeight(CommonUtil.dpToPx(this, 50f));
		line.setTag(item);

		// 内容
		TextView view = new TextView(this);
		// This local params hides the params field inside this method.
		LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.leftMargin = CommonUtil.dpToPx(context, 10f);
		params.weight = 1.0f;
		view.setLayoutParams(params);
		view.setTextColor(Color.BLACK);
		view.setTextSize(16f);
		view.setSingleLine(true);
		view.setEllipsize(TruncateAt.END);
		view.setText(CommonUtil.toStr(content));
		view.setTag(item);
		line.addView(view);

		final ImageView icon = createCheckIcon(this);
		if (!isSelected) {
			icon.setVisibility(View.GONE);
		}
		line.addView(icon);

		choiceLayout.addView(line);
		choiceLayout.addView(createDividerView(this));

		// A tap hides the icon shown before, shows this row's icon, records the row's tag as
		// selectedValue and calls save at once, so picking a row also saves it.
		line.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 切换选择的ImageView
				if (selectedIcon != null) {
					selectedIcon.setVisibility(View.GONE);
				}
				Object tag = v.getTag();
				icon.setVisibility(View.VISIBLE);
				selectedIcon = icon;
				selectedValue = tag;
				save();
			}
		});
		return icon;

	}

	/** 创建分割线 */
	protected View createDividerView(Context c) {
		View viewLine = new View(c);
		LinearLayout.LayoutParams viewParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		viewLine.setLayoutParams(viewParam);
		viewLine.setBackgroundResource(R.drawable.shape_line);
		return viewLine;
	}

	/**
	 * 创建一个选择图标
	 */
	protected ImageView createCheckIcon(Context c) {
		ImageView icon = new ImageView(this);
		// A square icon, 20dp per side, with a 10dp right margin.
		int w = CommonUtil.dpToPx(c, 20f);
		LinearLayout.LayoutParams iconParams = new LayoutParams(w, w);
		iconParams.rightMargin = CommonUtil.dpToPx(c, 10f);
		icon.setLayoutParams(iconParams);
		icon.setImageResource(R.drawable.icon_select);
		return icon;
	}

	/**
	 * Called from onCreate once the views and params are set, and expected to add the rows.
	 */
	public abstract void loadData();

	/**
	 * Called on every tap of a single-choice row, and by subclasses from their own menu actions.
	 */
	public abstract void save();
}
