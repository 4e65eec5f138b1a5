package android.jalsavel.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.comm.enums.ChannelTypeEnum;
import android.comm.form.HkHistoryConditionDetailForm;
import android.comm.form.OcHdVisitorDialogInfoMobileForm;
import android.content.Context;
import android.content.DialogInterface;
import android.jalsavel.R;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 历史记录的筛选对话框。
 * <p>
 * 筛选配置（filterConfig）里值为对象数组的每一项是一组可选条件，例如
 * "siteCode": [{"siteId":"a1","siteName":"官网"}, ...]。每组显示为一列单选（第一项“不限”）：
 * 选项的值取名字以 Id 结尾（或 id、value、code）的字段，显示名取 name、title、label 类字段；
 * 条件的 key 是值字段的名字（上例为 siteId）。已有条件（form 里启用的）预先选中。
 * 选择变化时回调 onFilterPreview，点“确定”回调 onFilterApplied：结果是 form 里原有的其它条件
 * 加上每组选中的一项。
 */
@SuppressLint("ValidFragment")
public class MessageFilterDialog extends DialogFragment {

	/**
	 * 筛选结果的回调，两个方法默认什么也不做，按需覆盖。
	 */
	public static abstract class FilterListener {

		/** 选择有变化（尚未确定） */
		public void onFilterPreview(List<HkHistoryConditionDetailForm> detailForms) {
		}

		/** 点了确定 */
		public void onFilterApplied(List<HkHistoryConditionDetailForm> detailForms) {
		}
	}

	/** 条件的比较方式，与列表页自己加的站点条件一致 */
	private static final String OPERATION = "like";

	private final Context context;
	private final JSONObject filterConfig;
	private final OcHdVisitorDialogInfoMobileForm form;
	private final ChannelTypeEnum channel;
	private FilterListener filterListener;
	private boolean allowCancel = true;

	/** 每组条件：条件 key → 当前选中的值（null 为不限），按配置顺序 */
	private final Map<String, String> selections = new LinkedHashMap<String, String>();

	/** 系统重建对话框（如旋转屏幕）时用：配置和回调都随原来的页面没有了，所以不再显示，由用户重新点“筛选” */
	public MessageFilterDialog() {
		this(null, null, null, null);
	}

	public MessageFilterDialog(Context context, JSONObject filterConfig, OcHdVisitorDialogInfoMobileForm form, ChannelTypeEnum channel) {
		this.context = context;
		this.filterConfig = filterConfig != null ? filterConfig : new JSONObject();
		this.form = form != null ? form : new OcHdVisitorDialogInfoMobileForm();
		this.channel = channel;
	}

	public void setFilterListener(FilterListener filterListener) {
		this.filterListener = filterListener;
	}

	/** 是否允许点返回键或对话框外面关闭；不允许时只能点按钮关闭 */
	public void setAllowCancel(boolean allowCancel) {
		this.allowCancel = allowCancel;
		setCancelable(allowCancel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowsDialog(context != null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(allowCancel);
		String title = context.getString(R.string.acbutton_filter);
		if (channel != null && CommonUtil.isNotEmpty(channel.getDescribed())) {
			title = title + "（" + channel.getDescribed() + "）";
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(buildContent())
				.setPositiveButton(R.string.comm_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (filterListener != null) {
							filterListener.onFilterApplied(buildConditions());
						}
					}
				})
				.setNegativeButton(R.string.comm_cancel, null)
				.create();
		dialog.setCanceledOnTouchOutside(allowCancel);
		return dialog;
	}

	/** 各组条件的单选列表 */
	private View buildContent() {
		int padding = AppUtil.dpToPx(context, 16);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding / 2, padding, padding / 2);

		selections.clear();
		for (Map.Entry<String, Object> entry : filterConfig.entrySet()) {
			if (!(entry.getValue() instanceof JSONArray)) {
				continue;
			}
			List<String[]> options = parseOptions((JSONArray) entry.getValue());
			if (options.isEmpty()) {
				continue;
			}
			final String key = options.get(0)[0];
			String current = findCondition(key);
			selections.put(key, current);

			TextView sectionTitle = new TextView(context);
			sectionTitle.setText(sectionName(entry.getKey()));
			sectionTitle.setTextColor(context.getResources().getColor(R.color.listitem_title));
			sectionTitle.setTextSize(15);
			sectionTitle.setPadding(0, padding / 2, 0, padding / 4);
			content.addView(sectionTitle);

			RadioGroup group = new RadioGroup(context);
			group.setOrientation(RadioGroup.VERTICAL);
			RadioButton anyButton = addOption(group, context.getString(R.string.filter_any), null);
			RadioButton checked = anyButton;
			for (String[] option : options) {
				RadioButton button = addOption(group, option[2], option[1]);
				if (current != null && current.equals(option[1])) {
					checked = button;
				}
			}
			group.check(checked.getId());
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					View button = radioGroup.findViewById(checkedId);
					selections.put(key, button == null ? null : (String) button.getTag());
					if (filterListener != null) {
						filterListener.onFilterPreview(buildConditions());
					}
				}
			});
			content.addView(group);
		}
		if (selections.isEmpty()) {
			TextView empty = new TextView(context);
			empty.setText(R.string.comm_empty);
			empty.setTextColor(context.getResources().getColor(R.color.listitem_desc));
			content.addView(empty);
		}

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(content);
		return scrollView;
	}

	private RadioButton addOption(RadioGroup group, String label, String value) {
		RadioButton button = new RadioButton(context);
		button.setId(View.generateViewId());
		button.setText(label);
		button.setTag(value);
		group.addView(button);
		return button;
	}

	/**
	 * 解析一组选项，每项为 {条件key, 值, 显示名}；没有值字段的项跳过。
	 */
	private static List<String[]> parseOptions(JSONArray array) {
		List<String[]> options = new ArrayList<String[]>();
		for (int i = 0; i < array.size(); i++) {
			Object obj = array.get(i);
			if (!(obj instanceof JSONObject)) {
				continue;
			}
			JSONObject option = (JSONObject) obj;
			String valueKey = null;
			String label = null;
			for (String field : option.keySet()) {
				String lower = field.toLowerCase();
				if (valueKey == null && (lower.endsWith("id") || "value".equals(lower) || "code".equals(lower))) {
					valueKey = field;
				} else if (label == null && (lower.contains("name") || lower.contains("title") || lower.contains("label") || "text".equals(lower))) {
					label = option.getString(field);
				}
			}
			if (valueKey == null || option.get(valueKey) == null) {
				continue;
			}
			String value = option.getString(valueKey);
			options.add(new String[]{valueKey, value, CommonUtil.isEmpty(label) ? value : label});
		}
		return options;
	}

	/** 配置项的显示名 */
	private static String sectionName(String configKey) {
		if ("siteCode".equals(configKey)) {
			return "站点";
		}
		return configKey;
	}

	/** form 里已启用的该 key 条件的值，没有时为 null */
	private String findCondition(String key) {
		List<HkHistoryConditionDetailForm> details = form.getHkHistoryConditionDetailForms();
		if (details != null) {
			for (HkHistoryConditionDetailForm detail : details) {
				if (Objects.equals(key, detail.getKey()) && !Boolean.FALSE.equals(detail.getEnable())) {
					return detail.getDetail();
				}
			}
		}
		return null;
	}

	/**
	 * form 里不归本对话框管的条件原样保留，再加上每组选中的一项（不限的组不加）。
	 */
	private List<HkHistoryConditionDetailForm> buildConditions() {
		List<HkHistoryConditionDetailForm> result = new ArrayList<HkHistoryConditionDetailForm>();
		List<HkHistoryConditionDetailForm> details = form.getHkHistoryConditionDetailForms();
		if (details != null) {
			for (HkHistoryConditionDetailForm detail : details) {
				if (!selections.containsKey(detail.getKey())) {
					result.add(detail);
				}
			}
		}
		for (Map.Entry<String, String> entry : selections.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			HkHistoryConditionDetailForm detail = new HkHistoryConditionDetailForm();
			detail.setKey(entry.getKey());
			detail.setDetail(entry.getValue());
			detail.setEnable(Boolean.TRUE);
			detail.setOperation(OPERATION);
			result.add(detail);
		}
		return result;
	}
}
