package android.jalsavel.zap.activity;

import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.model.DialogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客名片：按名片栏目编辑并保存访客的名片。
 * <p>
 * 打开方式：data{item: DialogItem}（在线列表的名片），或旧界面的 item=对话ID（Long）和 flag。
 * <ul>
 * <li>栏目：会话数据里登录时带来的栏目（ChatSession.getVisitorCardColumns），没有时用 oc_viscard_columns 取，
 * 只显示录入表单里显示的栏目（ifDisForm 不为 false），按 indexNo 排序；</li>
 * <li>名片：oc_viscard_detail(recId, visitorId)，按栏目名称（colName）取值；</li>
 * <li>保存：还没有名片时 oc_viscard_save 提交全部栏目；已有名片时 oc_viscard_updateOnly 只提交改过的栏目。
 * 参数为 recId、visitorId 加 "栏目名称=值"。</li>
 * </ul>
 * 栏目的录入类型（formType）：0 文本框，1 下拉框，2 地图标注，3 密码框，4 多选框，5 单选框，6 多行文本，7 日期时间。
 * 下拉、单选、多选的值为选项文字（客户类型选项为类型ID），多选用逗号连接。
 */
public class VisitorCardActivity extends BaseNotifyActivity {

	private static final int FORM_TEXT = 0;
	private static final int FORM_SELECT = 1;
	private static final int FORM_PASSWORD = 3;
	private static final int FORM_CHECKBOX = 4;
	private static final int FORM_RADIO = 5;
	private static final int FORM_TEXTAREA = 6;
	private static final int FORM_DATETIME = 7;

	private Long recId;
	private String visitorId;
	private String visitorName;

	/** 要显示的栏目 */
	private List<McVisitorCardColumnForm> columns;
	/** 服务器上的名片（栏目名称 -> 值） */
	private Map<String, Object> card;
	/** 服务器上已有该访客的名片 */
	private boolean cardExists;
	/** 打开时各栏目的值，保存时用来找出改过的栏目 */
	private final Map<String, String> initialValues = new HashMap<String, String>();
	/** 栏目名称 -> 输入控件 */
	private final Map<String, View> inputs = new LinkedHashMap<String, View>();
	/** 栏目名称 -> 各选项的值（与下拉、单选、多选控件里的顺序一致） */
	private final Map<String, List<String>> optionValues = new HashMap<String, List<String>>();

	private boolean loading;
	private boolean saving;

	private LinearLayout cardContent;
	private TextView emptyView;
	private TextView visitorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_visitor_card);
		cardContent = (LinearLayout) findViewById(R.id.cardContent);
		emptyView = (TextView) findViewById(R.id.cardEmpty);
		visitorView = (TextView) findViewById(R.id.cardVisitor);
		setTitleText("访客名片");
		if (!readIntent()) {
			ToastHelper.showToast(this, "访客已不存在！");
			finish();
			return;
		}
		visitorView.setText(CommonUtil.isEmpty(visitorName) ? CommonUtil.toStr(visitorId) : visitorName);
		loadCard();
	}

	/**
	 * 读取打开参数：data{item} 或 item=对话ID；访客ID和名称取自访客项或会话数据里的网页访客。
	 */
	@SuppressWarnings("unchecked")
	private boolean readIntent() {
		Object obj;
		Map<String, Object> data = null;
		try {
			data = (Map<String, Object>) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			CommonUtil.logError("访客名片参数", e);
		}
		obj = data != null ? data.get("item") : getIntent().getSerializableExtra("item");
		if (obj instanceof DialogItem) {
			DialogItem item = (DialogItem) obj;
			recId = item.getRecId();
			visitorId = item.getVisitorId();
			visitorName = item.getName();
		} else {
			recId = CommonUtil.toLong(obj);
		}
		if (recId == null) {
			return false;
		}
		ChatSession session = getDataCache();
		TdVisitorInfoMobileForm form = session == null ? null : session.getMobileVisitor(recId);
		if (form != null) {
			if (CommonUtil.isEmpty(visitorId)) {
				visitorId = form.getVisitorId();
			}
			if (CommonUtil.isEmpty(visitorName)) {
				visitorName = form.getVisitorName();
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ 加载

	private void loadCard() {
		if (loading) {
			return;
		}
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		loading = true;
		showLoading(true);
		new AsyncTask<Void, Void, Boolean>() {
			private List<McVisitorCardColumnForm> loadedColumns;
			private Map<String, Object> loadedCard;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					loadedColumns = loadColumns();
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("recId", recId);
					if (CommonUtil.isNotEmpty(visitorId)) {
						args.put("visitorId", visitorId);
					}
					KsMessage message = (KsMessage) ServerApi.request("oc_viscard_detail", args);
					loadedCard = toCardMap(message.getBean());
					return Boolean.TRUE;
				} catch (Throwable e) {
					showError(e);
					CommonUtil.logError("查询访客名片出错", e);
				}
				return Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				loading = false;
				showLoading(false);
				if (isFinishing()) {
					return;
				}
				if (ok.booleanValue()) {
					columns = loadedColumns;
					card = loadedCard;
					cardExists = !card.isEmpty();
					renderCard();
				} else if (columns == null) {
					emptyView.setText("名片加载失败，请点击刷新重试");
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/**
	 * 名片栏目：会话数据里有就用，没有时 oc_viscard_columns 取并存回会话数据。
	 * 栏目没有选项时按 colId 从选项表补上；返回要显示的栏目，按 indexNo 排好。
	 */
	@SuppressWarnings("unchecked")
	private List<McVisitorCardColumnForm> loadColumns() throws Exception {
		ChatSession session = getDataCache();
		List<McVisitorCardColumnForm> all = session == null ? null : session.getVisitorCardColumns();
		List<McVisitorCardColumnSubForm> subs = session == null ? null : session.getVisitorCardSubColumns();
		if (all == null || all.isEmpty()) {
			KsMessage message = (KsMessage) ServerApi.request("oc_viscard_columns", new HashMap<String, Object>());
			Object bean = message.getBean();
			List<Object> lists = new ArrayList<Object>();
			if (bean instanceof List) {
				lists.add(bean);
			} else if (bean instanceof Map) {
				lists.addAll(((Map<String, Object>) bean).values());
			}
			all = new ArrayList<McVisitorCardColumnForm>();
			List<McVisitorCardColumnSubForm> loadedSubs = new ArrayList<McVisitorCardColumnSubForm>();
			for (Object list : lists) {
				if (!(list instanceof List)) {
					continue;
				}
				for (Object element : (List<Object>) list) {
					if (element instanceof McVisitorCardColumnForm) {
						all.add((McVisitorCardColumnForm) element);
					} else if (element instanceof McVisitorCardColumnSubForm) {
						loadedSubs.add((McVisitorCardColumnSubForm) element);
					}
				}
			}
			if (!loadedSubs.isEmpty()) {
				subs = loadedSubs;
			}
			if (session != null) {
				session.setVisitorCardColumns(all);
				if (!loadedSubs.isEmpty()) {
					session.setVisitorCardSubColumns(loadedSubs);
				}
			}
		}
		List<McVisitorCardColumnForm> shown = new ArrayList<McVisitorCardColumnForm>();
		for (McVisitorCardColumnForm column : all) {
			if (column == null || CommonUtil.isEmpty(column.getColName()) || Boolean.FALSE.equals(column.getIfDisForm())) {
				continue;
			}
			if ((column.getValues() == null || column.getValues().isEmpty()) && subs != null) {
				List<McVisitorCardColumnSubForm> values = new ArrayList<McVisitorCardColumnSubForm>();
				for (McVisitorCardColumnSubForm sub : subs) {
					if (sub != null && sub.getColId() != null && sub.getColId().equals(column.getColId())) {
						values.add(sub);
					}
				}
				column.setValues(values);
			}
			shown.add(column);
		}
		Collections.sort(shown, new Comparator<McVisitorCardColumnForm>() {
			@Override
			public int compare(McVisitorCardColumnForm a, McVisitorCardColumnForm b) {
				int ia = a.getIndexNo() == null ? Integer.MAX_VALUE : a.getIndexNo().intValue();
				int ib = b.getIndexNo() == null ? Integer.MAX_VALUE : b.getIndexNo().intValue();
				return ia < ib ? -1 : (ia == ib ? 0 : 1);
			}
		});
		return shown;
	}

	/**
	 * 名片内容转成 "栏目名称 -> 值"：Map 原样用（其中 card/visitorCard 项是名片本身时用它），其它对象按字段转换；
	 * 没有名片时为空 Map。
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> toCardMap(Object bean) {
		if (bean == null) {
			return new HashMap<String, Object>();
		}
		Map<String, Object> map;
		if (bean instanceof Map) {
			map = (Map<String, Object>) bean;
		} else {
			Object json = JSON.toJSON(bean);
			map = json instanceof Map ? (Map<String, Object>) json : new HashMap<String, Object>();
		}
		for (String key : new String[] { "visitorCard", "card" }) {
			Object inner = map.get(key);
			if (inner != null) {
				return toCardMap(inner);
			}
		}
		return new HashMap<String, Object>(map);
	}

	// ------------------------------------------------------------------ 显示

	private void renderCard() {
		cardContent.removeAllViews();
		inputs.clear();
		optionValues.clear();
		initialValues.clear();
		if (columns == null || columns.isEmpty()) {
			emptyView.setText("没有可填写的名片栏目");
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		for (McVisitorCardColumnForm column : columns) {
			String colName = column.getColName();
			Object stored = card == null ? null : card.get(colName);
			String value = stored != null ? CommonUtil.toStr(stored) : (cardExists ? "" : CommonUtil.toStr(column.getDefVal()));
			initialValues.put(colName, cardExists ? CommonUtil.toStr(stored) : "");
			addColumnRow(column, value);
		}
		supportInvalidateOptionsMenu();
	}

	private void addColumnRow(McVisitorCardColumnForm column, String value) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setBackgroundColor(Color.WHITE);
		int padding = CommonUtil.dpToPx(this, 12);
		row.setPadding(padding, CommonUtil.dpToPx(this, 8), padding, CommonUtil.dpToPx(this, 8));

		TextView label = new TextView(this);
		label.setTextSize(14f);
		label.setTextColor(Color.parseColor("#FF666666"));
		String name = CommonUtil.isNotEmpty(column.getDisName()) ? column.getDisName() : column.getColName();
		label.setText(CommonUtil.isTrue(column.getIsRequired()) ? name + " *" : name);
		row.addView(label);

		View input = createInput(column, value);
		row.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (CommonUtil.isNotEmpty(column.getRemark())) {
			TextView remark = new TextView(this);
			remark.setTextSize(12f);
			remark.setTextColor(Color.parseColor("#FF999999"));
			remark.setText(column.getRemark());
			row.addView(remark);
		}
		inputs.put(column.getColName(), input);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 1;
		cardContent.addView(row, lp);
	}

	/** 栏目的选项：[值, 显示文字]；栏目本身的选项优先，没有时用客户类型 */
	private List<String[]> getOptions(McVisitorCardColumnForm column) {
		List<String[]> options = new ArrayList<String[]>();
		if (column.getValues() != null && !column.getValues().isEmpty()) {
			for (McVisitorCardColumnSubForm sub : column.getValues()) {
				if (sub != null && sub.getSubName() != null) {
					options.add(new String[] { sub.getSubName(), sub.getSubName() });
				}
			}
		} else if (column.getCustypevalues() != null) {
			for (CrmClientTypeForm type : column.getCustypevalues()) {
				if (type != null && type.getTypeid() != null) {
					options.add(new String[] { type.getTypeid().toString(), CommonUtil.toStr(type.getTypename()) });
				}
			}
		}
		return options;
	}

	/** 选项的位置：按值或显示文字匹配，没有时为 -1 */
	private static int indexOfOption(List<String[]> options, String value) {
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i)[0].equals(value) || options.get(i)[1].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private View createInput(McVisitorCardColumnForm column, String value) {
		int formType = column.getFormType() == null ? FORM_TEXT : column.getFormType().intValue();
		List<String[]> options = getOptions(column);
		List<String> values = new ArrayList<String>();
		for (String[] option : options) {
			values.add(option[0]);
		}
		optionValues.put(column.getColName(), values);

		if (formType == FORM_SELECT && !options.isEmpty()) {
			List<String> labels = new ArrayList<String>();
			labels.add("请选择");
			for (String[] option : options) {
				labels.add(option[1]);
			}
			Spinner spinner = new Spinner(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(indexOfOption(options, value) + 1);
			return spinner;
		}
		if (formType == FORM_RADIO && !options.isEmpty()) {
			RadioGroup group = new RadioGroup(this);
			group.setOrientation(RadioGroup.VERTICAL);
			int selected = indexOfOption(options, value);
			for (int i = 0; i < options.size(); i++) {
				RadioButton button = new RadioButton(this);
				button.setId(i + 1);
				button.setText(options.get(i)[1]);
				group.addView(button);
			}
			if (selected >= 0) {
				group.check(selected + 1);
			}
			return group;
		}
		if (formType == FORM_CHECKBOX && !options.isEmpty()) {
			LinearLayout box = new LinearLayout(this);
			box.setOrientation(LinearLayout.VERTICAL);
			List<String> checked = CommonUtil.splitToList(value);
			for (String[] option : options) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setText(option[1]);
				checkBox.setChecked(checked.contains(option[0]) || checked.contains(option[1]));
				box.addView(checkBox);
			}
			return box;
		}
		EditText edit = new EditText(this);
		edit.setTextSize(15f);
		if (column.getColLen() != null) {
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(column.getColLen().intValue()) });
		}
		if (formType == FORM_PASSWORD) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (formType == FORM_TEXTAREA) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edit.setMinLines(3);
			edit.setGravity(Gravity.TOP | Gravity.LEFT);
		} else if (formType == FORM_DATETIME) {
			edit.setHint("yyyy-MM-dd HH:mm:ss");
		} else {
			edit.setSingleLine(true);
		}
		edit.setText(value);
		return edit;
	}

	/** 栏目当前填写的值 */
	private String readInput(String colName) {
		View input = inputs.get(colName);
		List<String> values = optionValues.get(colName);
		if (input instanceof Spinner) {
			int position = ((Spinner) input).getSelectedItemPosition();
			return position > 0 && values != null && position - 1 < values.size() ? values.get(position - 1) : "";
		}
		if (input instanceof RadioGroup) {
			int checkedId = ((RadioGroup) input).getCheckedRadioButtonId();
			return checkedId > 0 && values != null && checkedId - 1 < values.size() ? values.get(checkedId - 1) : "";
		}
		if (input instanceof EditText) {
			return ((EditText) input).getText().toString().trim();
		}
		if (input instanceof LinearLayout && values != null) {
			List<String> checked = new ArrayList<String>();
			LinearLayout box = (LinearLayout) input;
			for (int i = 0; i < box.getChildCount() && i < values.size(); i++) {
				View child = box.getChildAt(i);
				if (child instanceof CheckBox && ((CheckBox) child).isChecked()) {
					checked.add(values.get(i));
				}
			}
			return CommonUtil.joinList(checked);
		}
		return "";
	}

	// ------------------------------------------------------------------ 保存

	private void saveCard() {
		if (saving || columns == null || columns.isEmpty()) {
			return;
		}
		hideKeyboard();
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("recId", recId);
		if (CommonUtil.isNotEmpty(visitorId)) {
			params.put("visitorId", visitorId);
		}
		final Map<String, String> current = new HashMap<String, String>();
		int changed = 0;
		for (McVisitorCardColumnForm column : columns) {
			String colName = column.getColName();
			String value = readInput(colName);
			String name = CommonUtil.isNotEmpty(column.getDisName()) ? column.getDisName() : colName;
			if (CommonUtil.isTrue(column.getIsRequired()) && CommonUtil.isEmpty(value)) {
				ToastHelper.showToast(this, name + "不能为空！");
				return;
			}
			current.put(colName, value);
			boolean isChanged = !value.equals(CommonUtil.toStr(initialValues.get(colName)));
			if (isChanged) {
				changed++;
			}
			if (!cardExists || isChanged) {
				params.put(colName, value);
			}
		}
		if (cardExists && changed == 0) {
			ToastHelper.showToast(this, "名片没有修改");
			return;
		}
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		final String key = cardExists ? "oc_viscard_updateOnly" : "oc_viscard_save";
		saving = true;
		showProgress(true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... args) {
				try {
					ServerApi.post(key, params);
					return Boolean.TRUE;
				} catch (Throwable e) {
					showError(e);
					CommonUtil.logError("保存访客名片出错", e);
				}
				return Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				saving = false;
				showProgress(false);
				if (!ok.booleanValue()) {
					return;
				}
				// 保存成功后以当前填写的值为准，之后再改只提交新的改动
				if (card == null) {
					card = new HashMap<String, Object>();
				}
				card.putAll(current);
				initialValues.putAll(current);
				cardExists = true;
				ToastHelper.showToast(VisitorCardActivity.this, "名片已保存");
			}
		}.execute();
	}

	// ------------------------------------------------------------------ 菜单

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (columns != null && !columns.isEmpty()) {
			menu.add(0, 1, 0, "保存").setIcon(R.drawable.actionic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add(0, 2, 0, "刷新").setIcon(R.drawable.actionic_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == 1) {
			saveCard();
			return true;
		}
		if (item.getItemId() == 2) {
			loadCard();
			return true;
		}
		return false;
	}
}
