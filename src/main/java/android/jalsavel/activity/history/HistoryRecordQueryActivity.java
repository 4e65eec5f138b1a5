/*
 * Shows a search form for history dialogue records and hands the chosen criteria back to the
 * screen that opened it. Each selector TextView shows a label and keeps its query value in its
 * tag. restore() sets the defaults, and onCreate then fills in any values passed in the "data"
 * intent extra. Tapping a selector row opens HistoryMultipleActivity with a list of options.
 * onActivityResult writes the chosen option back into the view named by fieldName. doQuery checks
 * the time range, gathers every tag and input into a map, and finishes with result code 1300.
 */
package android.jalsavel.activity.history;

import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.customui.DateTimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于查询历史对话的界面
 */
public class HistoryRecordQueryActivity extends BaseNotifyActivity {

	/**
	 * Kept so showSelectTimeDialog can refuse to open a second picker while this one is still
	 * showing.
	 */
	private DateTimePickerDialog pickerDialog;

	/**
	 * For the selector views a null tag means the "whole" option, so no filter is applied.
	 * siteView is the exception: its tag holds a McCompanySiteInfoForm, not a string code.
	 */
	private TextView beginTimeView, endTimeView, siteView, serviceView, sourceTypeView, terminalTypeView, dialogueTypeView, requestTypeView;
	private EditText visitorNameInput, sourceUrlInput, keywordInput;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the only menu item, the clear action. onOptionsItemSelected treats any id other
		// than home as this item.
		MenuItem item = menu.add(R.string.comm_clear);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home/up button closes the form through prepareFinish and finish. Any other item
		// resets the form through restore().
		if (id == android.R.id.home) {
			prepareFinish();
			finish();
		} else {
			this.restore();
		}
		return true;
	}

	/**
	 * The default range runs from six days before today at 00:00:00 to today at 23:59:59, which is
	 * seven calendar days. doQuery accepts exactly this range.
	 */
	private void restore() {
		beginTimeView.setText(CommonUtil.getDateByOffset(-6) + " 00:00:00");
		endTimeView.setText(CommonUtil.getCurrentDate() + " 23:59:59");
		List<McCompanySiteInfoForm> sites = getDataCache().getCompanySites();
		// When no sites are cached, siteView keeps whatever tag and text it already had.
		if (sites != null && sites.size() > 0) {
			McCompanySiteInfoForm form = sites.get(0);
			siteView.setTag(form);
			siteView.setText(form.getSiteName());
		}
		visitorNameInput.setText("");
		sourceUrlInput.setText("");
		keywordInput.setText("");

		// Every selector goes back to the "whole" label with a null tag, so its value reaches the
		// query result as null.
		String wholeText = getString(R.string.comm_whole);
		serviceView.setText(wholeText);
		serviceView.setTag(null);
		sourceTypeView.setText(wholeText);
		sourceTypeView.setTag(null);
		terminalTypeView.setText(wholeText);
		terminalTypeView.setTag(null);
		dialogueTypeView.setText(wholeText);
		dialogueTypeView.setTag(null);
		requestTypeView.setText(wholeText);
		requestTypeView.setTag(null);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historyrecord_query);
		this.setTitleText(getString(R.string.comm_search));

		beginTimeView = (TextView) this.findViewById(R.id.beginTime);
		endTimeView = (TextView) this.findViewById(R.id.endTime);
		siteView = (TextView) this.findViewById(R.id.site);
		visitorNameInput = (EditText) this.findViewById(R.id.visitorName);
		serviceView = (TextView) this.findViewById(R.id.service);
		keywordInput = (EditText) this.findViewById(R.id.hKeyWord);
		terminalTypeView = (TextView) this.findViewById(R.id.terminalType);
		sourceUrlInput = (EditText) this.findViewById(R.id.hSourceurl);
		sourceTypeView = (TextView) this.findViewById(R.id.sourceType);
		dialogueTypeView = (TextView) this.findViewById(R.id.dialogueType);
		requestTypeView = (TextView) this.findViewById(R.id.requestType);

		// Defaults are applied first, so any criterion that the branches below do not overwrite
		// keeps its reset value.
		this.restore();
        // The keys read from this map are the same keys doQuery puts into its result, so a
        // previous query can be shown again in the form.
        Map<String, Object> data = (Map<String, Object>) this.getIntent().getSerializableExtra("data");
		if (data != null) {
			String beginTime = CommonUtil.toStr(data.get("beginTime"));
			String endTime = CommonUtil.toStr(data.get("endTime"));
			beginTimeView.setText(beginTime);
			endTimeView.setText(endTime);

			// The site is matched by id against the cached sites with NumberUtils.isEqualsInt, and
			// the first match wins.
			Integer siteId = CommonUtil.toInteger(data.get("siteId"));
			String wholeText = getString(R.string.comm_whole);
			List<McCompanySiteInfoForm> sites = getDataCache().getCompanySites();
			if (sites != null) {
				for (McCompanySiteInfoForm form : sites) {
					// If no site matches siteId, the site view keeps the site set by restore().
					if (NumberUtils.isEqualsInt(siteId, form.getSiteId())) {
						siteView.setTag(form);
						siteView.setText(form.getSiteName());
						break;
					}
				}
			}
			visitorNameInput.setText(CommonUtil.toStr(data.get("visitorName")));
			sourceUrlInput.setText(CommonUtil.toStr(data.get("sourceUrl")));
			keywordInput.setText(CommonUtil.toStr(data.get("keyword")));

			// The candidate list is the current customer followed by the visible customers, in the
			// same order clickHandler offers them. If no id matches, serviceView keeps the "whole"
			// state set by restore().
			Integer customerId = CommonUtil.toInteger(data.get("customer"));
			if (customerId != null) {
				List<PcCustomerInfo> customers = new ArrayList<PcCustomerInfo>();
				customers.add(getDataCache().getCurrentCustomer());
				List<PcCustomerInfo> subCustomers = getDataCache().getVisibleCustomers();
				if (subCustomers != null) {
					customers.addAll(subCustomers);
				}
				for (PcCustomerInfo customer : customers) {
					if (NumberUtils.isEqualsInt(customer.getCustomerId(), customerId)) {
						String customerName = customer.getNickName();
						serviceView.setText(customerName);
						// The id is stored as a String, the same form clickHandler uses for option
						// values, so the selection screen can compare them.
						serviceView.setTag(String.valueOf(customer.getCustomerId()));
						break;
					}
				}
			} else {
				serviceView.setText(wholeText);
				serviceView.setTag(null);
			}

			// Each source type code is turned back into the label that clickHandler offers for it.
			// An unknown code leaves empty text and a null tag, which means no filter.
			String sourceType = CommonUtil.toStr(data.get("sourceType"));
			if (CommonUtil.isEmpty(sourceType)) {
				sourceTypeView.setText(wholeText);
				sourceTypeView.setTag(null);
			} else {
				String text = "";
				if (String.valueOf(6).equals(sourceType)) {
					text = "直接访问";
				} else if (String.valueOf(1).equals(sourceType)) {
					text = "本站链接";
				} else if (String.valueOf(2).equals(sourceType)) {
					text = "搜索引擎";
				} else if (String.valueOf(3).equals(sourceType)) {
					text = "博客";
				} else if (String.valueOf(4).equals(sourceType)) {
					text = "论坛";
				} else if (String.valueOf(5).equals(sourceType)) {
					text = "友情链接";
				} else if (String.valueOf(8).equals(sourceType)) {
					text = "邮箱";
				} else {
					sourceType = null;
				}
				sourceTypeView.setText(text);
				sourceTypeView.setTag(sourceType);
			}

			// Terminal codes are mapped to the same labels listed in the hTerminalLay options. An
			// unknown code gives empty text and a null tag.
			String terminalType = CommonUtil.toStr(data.get("terminalType"));
			if (CommonUtil.isEmpty(terminalType)) {
				terminalTypeView.setText(wholeText);
				terminalTypeView.setTag(null);
			} else {
				String text = "";
				if ("tt_pc".equals(terminalType)) {
					text = "电脑";
				} else if ("tt_ppc".equals(terminalType)) {
					text = "平板电脑";
				} else if ("tt_mb".equals(terminalType)) {
					text = "手机";
				} else {
					terminalType = null;
				}
				terminalTypeView.setText(text);
				terminalTypeView.setTag(terminalType);
			}

			// The starting text is already the label for "dt_d_g", which is why that branch is
			// empty. The final else must clear both the text and the code, because text does not
			// start empty here.
			String dialogType = CommonUtil.toStr(data.get("dialogType"));
			if (CommonUtil.isEmpty(dialogType)) {
				dialogueTypeView.setText(wholeText);
				dialogueTypeView.setTag(null);
			} else {
				String text = "较好对话";
				if ("dt_v_ov".equals(dialogType)) {
					text = "仅访问网站";
				} else if ("dt_v_nm".equals(dialogType)) {
					text = "访客无消息";
				} else if ("dt_c_na".equals(dialogType)) {
					text = "客服未接受";
				} else if ("dt_c_nm".equals(dialogType)) {
					text = "客服无消息";
				} else if ("dt_d_n".equals(dialogType)) {
					text = "一般对话";
				} else if ("dt_d_g".equals(dialogType)) {
					// keeps the default text
				} else if ("dt_d_b".equals(dialogType)) {
					text = "极佳对话";
				} else if ("dt_d_o".equals(dialogType)) {
					text = "其他有效对话";
				} else {
					dialogType = null;
					text = "";
				}
				dialogueTypeView.setText(text);
				dialogueTypeView.setTag(dialogType);
			}

			// Request codes follow the hModeLay option list. An unknown code gives empty text and
			// a null tag.
			String requestType = CommonUtil.toStr(data.get("requestType"));
			if (CommonUtil.isEmpty(requestType)) {
				requestTypeView.setText(wholeText);
				requestTypeView.setTag(null);
			} else {
				String text = "";
				if ("rt_c".equals(requestType)) {
					text = "客服请求";
				} else if ("rt_v".equals(requestType)) {
					text = "访客请求";
				} else if ("rt_ct".equals(requestType)) {
					text = "跨站点转入";
				} else if ("rt_ot".equals(requestType)) {
					text = "跨公司转接";
				} else {
					requestType = null;
				}
				requestTypeView.setText(text);
				requestTypeView.setTag(requestType);
			}
		}
	}

	/**
	 * Builds one selector option as a map with "value" and "name". A null value marks the "whole"
	 * option.
	 */
	private Map<String, Object> createOption(String value, String name) {
		Map<String, Object> option = new HashMap<String, Object>();
		option.put("value", value);
		option.put("name", name);
		return option;
	}

	@SuppressWarnings("unchecked")
	public void clickHandler(View v) {
        Map<String, Object> data;
		switch (v.getId()) {
			// Both ids submit the form.
			case R.id.opaer:
			case R.id.query:
				this.doQuery();
				break;
			case R.id.hBeginTimeLay: {
				// The time currently shown is handed to the picker as its starting value.
				String bStr = beginTimeView.getText().toString().trim();
				CommonUtil.logDebug(" bStr: ", "bStr : " + bStr);
				this.showSelectTimeDialog(beginTimeView, bStr);
			}
			break;
			case R.id.hEndTimeLay: {
				String eStr = endTimeView.getText().toString().trim();
				CommonUtil.logDebug(" eStr: ", "eStr : " + eStr);
				this.showSelectTimeDialog(endTimeView, eStr);
			}
			break;
			case R.id.hSiteLay:
				// Unlike the other selectors, content here is the raw list of cached
				// McCompanySiteInfoForm objects, and the value is the form itself. The result
				// comes back as a form object as well.
				data = new HashMap<String, Object>();
				data.put("fieldName", "siteId");
				data.put("content", getDataCache().getCompanySites());
				data.put("value", siteView.getTag());
				data.put("title", getString(R.string.history_site));
				AppUtil.startActivityForResultWithData(this, data, HistoryMultipleActivity.class);
				break;
			case R.id.hServiceLay:
				// Options are "whole", then the current customer, then any visible customers. Each
				// value is the customer id as a String.
				List<PcCustomerInfo> customers = new ArrayList<PcCustomerInfo>();
				customers.add(getDataCache().getCurrentCustomer());
				List<PcCustomerInfo> subCustomers = getDataCache().getVisibleCustomers();
				if (subCustomers != null) {
					customers.addAll(subCustomers);
				}
				List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
				options.add(createOption(null, getString(R.string.comm_whole)));
				for (PcCustomerInfo customer : customers) {
					options.add(createOption(String.valueOf(customer.getCustomerId()), customer.getNickName()));
				}
				data = new HashMap<String, Object>();
				data.put("fieldName", "customer");
				data.put("content", options);
				data.put("value", serviceView.getTag());
				data.put("title", getString(R.string.history_service));
				AppUtil.startActivityForResultWithData(this, data, HistoryMultipleActivity.class);
				break;
			case R.id.hsourceTypeLay: {
				// The values are the codes that onCreate maps back to labels. Code 8 is listed
				// before code 5 here, so list order does not follow the codes.
				List<Map<String, Object>> sourceTypes = new ArrayList<Map<String, Object>>();
				sourceTypes.add(createOption(null, getString(R.string.comm_whole)));
				sourceTypes.add(createOption(String.valueOf(6), "直接访问"));
				sourceTypes.add(createOption(String.valueOf(1), "本站链接"));
				sourceTypes.add(createOption(String.valueOf(2), "搜索引擎"));
				sourceTypes.add(createOption(String.valueOf(3), "博客"));
				sourceTypes.add(createOption(String.valueOf(4), "论坛"));
				sourceTypes.add(createOption(String.valueOf(8), "邮箱"));
				sourceTypes.add(createOption(String.valueOf(5), "友情链接"));
				data = new HashMap<String, Object>();
				data.put("fieldName", "sourceType");
				data.put("content", sourceTypes);
				data.put("value", sourceTypeView.getTag());
				data.put("title", getString(R.string.history_sourcetype));
				AppUtil.startActivityForResultWithData(this, data, HistoryMultipleActivity.class);
			}
			break;
			case R.id.hTerminalLay: {
				List<Map<String, Object>> terminalTypes = new ArrayList<Map<String, Object>>();
				terminalTypes.add(createOption(null, getString(R.string.comm_whole)));
				terminalTypes.add(createOption("tt_pc", "电脑"));
				terminalTypes.add(createOption("tt_ppc", "平板电脑"));
				terminalTypes.add(createOption("tt_mb", "手机"));
				data = new HashMap<String, Object>();
				data.put("fieldName", "terminalType");
				data.put("content", terminalTypes);
				data.put("value", terminalTypeView.getTag());
				data.put("title", getString(R.string.history_terminaltype));
				AppUtil.startActivityForResultWithData(this, data, HistoryMultipleActivity.class);
			}
			break;
			case R.id.hDialogueLay: {
				// The values are the same codes as in onCreate's dialogType mapping, so a choice
				// made here can be shown again later.
				List<Map<String, Object>> dialogTypes = new ArrayList<Map<String, Object>>();
				dialogTypes.add(createOption(null, getString(R.string.comm_whole)));
				dialogTypes.add(createOption("dt_v_ov", "仅访问网站"));
				dialogTypes.add(createOption("dt_v_nm", "访客无消息"));
				dialogTypes.add(createOption("dt_c_na", "客服未接受"));
				dialogTypes.add(createOption("dt_c_nm", "客服无消息"));
				dialogTypes.add(createOption("dt_d_n", "一般对话"));
				dialogTypes.add(createOption("dt_d_g", "较好对话"));
				dialogTypes.add(createOption("dt_d_b", "极佳对话"));
				dialogTypes.add(createOption("dt_d_o", "其他有效对话"));
				data = new HashMap<String, Object>();
				data.put("fieldName", "dialogType");
				data.put("content", dialogTypes);
				data.put("value", dialogueTypeView.getTag());
				data.put("title", getString(R.string.history_dialoguetype));
				AppUtil.startActivityForResultWithData(this, data, HistoryMultipleActivity.class);
			}
			break;
			case R.id.hModeLay: {
				// This row has the hModeLay id but fills the request type selector, with fieldName
				// "requestType".
				List<Map<String, Object>> requestTypes = new ArrayList<Map<String, Object>>();
				requestTypes.add(createOption(null, getString(R.string.comm_whole)));
				requestTypes.add(createOption("rt_c", "客服请求"));
				requestTypes.add(createOption("rt_v", "访客请求"));
				requestTypes.add(createOption("rt_ct", "跨站点转入"));
				requestTypes.add(createOption("rt_ot", "跨公司转接"));
				data = new HashMap<String, Object>();
				data.put("fieldName", "requestType");
				data.put("content", requestTypes);
				data.put("value", requestTypeView.getTag());
				data.put("title", getString(R.string.history_requesttype));
				AppUtil.startActivityForResultWithData(this, data, HistoryMultipleActivity.class);
			}
			break;
		}
	}

	private void showSelectTimeDialog(final TextView timeView, String bStr) {
		// If a picker is already open, nothing happens.
		if (this.pickerDialog != null && this.pickerDialog.isShowing()) {
			return;
		}
		// The starting date is parsed from the current text of the view.
		this.pickerDialog = new DateTimePickerDialog(this.context, CommonUtil.parseDateTime(bStr)) {
			@Override
			public void onDateSelected(String datetime) {
				// The picker result has no seconds, so the begin time gets ":00" and the end time
				// ":59". For example, a chosen 10:30 becomes 10:30:00 as a begin time and 10:30:59
				// as an end time.
				if (timeView.equals(HistoryRecordQueryActivity.this.beginTimeView)) {
					String bStr = datetime + ":00";
					beginTimeView.setText(CommonUtil.formatDateTime(bStr));
				} else if (timeView.equals(HistoryRecordQueryActivity.this.endTimeView)) {
					String eStr = datetime + ":59";
					endTimeView.setText(CommonUtil.formatDateTime(eStr));
				}
			}
		};
		this.pickerDialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1400 from the selection screen is handled. Any other code, including a
		// cancel, leaves the form unchanged.
		int lResultCode = 1400;
		if (resultCode == lResultCode) {
			// A null intent, a missing extra or a content of the wrong type raises an exception.
			// It is logged here and leaves the views as they were.
			try {
				Map<String, Object> lData = (Map<String, Object>) data.getSerializableExtra("data");
				if (lData != null) {
					String fieldName = CommonUtil.toStr(lData.get("fieldName"));
                    Object content = lData.get("content");
					if ("siteId".equals(fieldName)) {
						// For sites, the content is the chosen form object. For all other fields
						// it is an option map built by createOption.
						McCompanySiteInfoForm form = (McCompanySiteInfoForm) content;
						siteView.setTag(form);
						siteView.setText(form.getSiteName());
					} else if ("customer".equals(fieldName)) {
                        Map<String, String> map = (Map<String, String>) content;
						// The value can be null when "whole" was chosen, which clears the filter.
						serviceView.setTag(map.get("value"));
						serviceView.setText(CommonUtil.toStr(map.get("name")));
					} else if ("sourceType".equals(fieldName)) {
                        Map<String, String> map = (Map<String, String>) content;
						sourceTypeView.setTag(map.get("value"));
						sourceTypeView.setText(CommonUtil.toStr(map.get("name")));
					} else if ("terminalType".equals(fieldName)) {
                        Map<String, String> map = (Map<String, String>) content;
						terminalTypeView.setTag(map.get("value"));
						terminalTypeView.setText(CommonUtil.toStr(map.get("name")));
					} else if ("dialogType".equals(fieldName)) {
                        Map<String, String> map = (Map<String, String>) content;
						dialogueTypeView.setTag(map.get("value"));
						dialogueTypeView.setText(CommonUtil.toStr(map.get("name")));
					} else if ("requestType".equals(fieldName)) {
                        Map<String, String> map = (Map<String, String>) content;
						requestTypeView.setTag(map.get("value"));
						requestTypeView.setText(CommonUtil.toStr(map.get("name")));
					}
				}
			} catch (Exception e) {
				CommonUtil.logError(" 历史选择返回数据", e);
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void doQuery() {
		String beginTime = beginTimeView.getText().toString().trim();
		String endTime = endTimeView.getText().toString().trim();
		// Both times are parsed from the text shown in the views, so they use the format that
		// formatDateTime and restore produce.
		Date bTime = CommonUtil.parseDateTime(beginTime);
		Date eTime = CommonUtil.parseDateTime(endTime);

		// earliest allowed begin time: midnight six days before the end date
		Calendar cal = Calendar.getInstance();
		// For example, an end time of 23:59:59 on day D gives a limit of day D-6 at 00:00:00. A
		// begin time of D-6 00:00:00 passes, while D-7 23:59:59 is rejected.
		cal.setTime(eTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, -6);
		Date beTime = cal.getTime();
		CommonUtil.logDebug("", " beTime: " + beTime + "  bTime: " + bTime);
		if (bTime.before(beTime)) {
			// The dialog is shown, and the form stays open so the user can change the times.
			DialogUtil.showInfoDialog(this, "云聊宝提示", "查询时间为近七天，请重新输入");
			return;
		}

        // These keys match the ones onCreate reads from its "data" extra.
        Map<String, Object> data = new HashMap<String, Object>();
		data.put("beginTime", beginTime);
		data.put("endTime", endTime);
		// The site tag is read as a McCompanySiteInfoForm, as set by restore, onCreate or
		// onActivityResult, and only its id is sent.
		McCompanySiteInfoForm siteForm = (McCompanySiteInfoForm) siteView.getTag();
		data.put("siteId", siteForm.getSiteId());
		data.put("visitorName", visitorNameInput.getText().toString().trim());
		data.put("sourceType", sourceTypeView.getTag());
		data.put("customer", serviceView.getTag());
		data.put("sourceUrl", sourceUrlInput.getText().toString().trim());
		data.put("keyword", keywordInput.getText().toString().trim());
		data.put("terminalType", terminalTypeView.getTag());
		data.put("dialogType", dialogueTypeView.getTag());
		data.put("requestType", requestTypeView.getTag());
		data.put("title", getString(R.string.historyrecord));
		// Closes the form and returns the criteria map to the caller with result code 1300.
		AppUtil.finishActivityWithResult(this, data, 1300);
	}
}
