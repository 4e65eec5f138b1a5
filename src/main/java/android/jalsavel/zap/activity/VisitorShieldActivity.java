/*
 * Lets a user block a visitor by ID or by IP for a chosen span of hours or days, then returns to
 * the main screen. onCreate reads a serialized map from the intent, binds the views, and prefills
 * the ID and IP fields plus base request parameters that depend on the channel type. Pressing the
 * save menu item runs prepareShieldRequest, which adds the mode-specific fields and an expiry time
 * to the shared shieldParams map. submitShield then posts that map on a background task, and on
 * success brings the existing main screen back to the top.
 */
package android.jalsavel.zap.activity;

import android.app.Activity;
import android.comm.enums.ChannelTypeEnum;
import android.comm.exception.ServerException;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class VisitorShieldActivity extends BaseActivity {
	private Map<String, Object> intentData;
	private Spinner timeTypeSpinner;
	private Activity activity;
	/**
	 * Mode label compared in prepareShieldRequest; starts in ID mode to match the radio button
	 * checked in initViews.
	 */
	private String shieldMode = "按ID屏蔽";
	private EditText visitorIpInput;
	private EditText visitorIdInput;
	private EditText shieldTimeInput;
	private LinearLayout shieldTypeIdLayout;
	private LinearLayout shieldTypeIpLayout;
	private RadioGroup typeRadioGroup;
	private RadioButton ipRadioButton;
	private RadioButton idRadioButton;

	/**
	 * Request body built in steps: fillFormFromData creates it, prepareShieldRequest adds mode and
	 * expiry fields, and submitShield posts it.
	 */
	private Map<String, Object> shieldParams;

	private void submitShield() {
		showLoading(true);
		Log.i("VisitorShieldActivity", JSON.toJSONString(shieldParams));
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The response is cast to KsMessage; any code other than 8 becomes a
					// ServerException and lands in the catch.
					KsMessage ksMessage = (KsMessage) ServerApi.postForm(ServerApi.getServerUrl() + "/nv/ccShieldVisitor/add.do" + ServerApi.getUrlParams(), shieldParams);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}

					ToastHelper.showLongToastCentered(context, "屏蔽访客成功！");
					return true;
				} catch (Exception e) {
					showError(e);
					CommonUtil.logError("屏蔽访客出错", e);
				} finally {
					showLoading(false);
				}
				// Failures return null rather than false, and onPostExecute checks Boolean.TRUE,
				// so only a confirmed success navigates.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (Boolean.TRUE.equals(result)) {
					Intent intent = new Intent(activity, MainActivity2014.class);
					// CLEAR_TOP with SINGLE_TOP clears the screens above an existing MainActivity and
					// reuses it instead of stacking a new instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					DialogController.getInstance().setRefreshFlag(false);
					startActivity(intent);
				}
			}
		}.execute();
	}

	private void fillFormFromData() {
		// The map is created before the null check so prepareShieldRequest can always add to it,
		// even with no intent data.
		shieldParams = new HashMap<>();
		if (intentData == null) {
			return;
		}

		// A missing type falls back to UNKNOWN, so the isWEB, isChannel and isSDK checks below
		// never run on a null receiver.
		ChannelTypeEnum channelTypeEnum = Optional.ofNullable((ChannelTypeEnum) intentData.get("type")).orElse(ChannelTypeEnum.UNKNOWN);

		if (channelTypeEnum.isWEB()) {
			// The data entry's class must match the channel type, since each branch casts it
			// directly.
			TdVisitorInfoMobileForm form = (TdVisitorInfoMobileForm) intentData.get("data");
			if (null != visitorIdInput) {
				visitorIdInput.setText(form.getVisitorId());
			}

			if (null != visitorIpInput) {
				visitorIpInput.setText(form.getSourceIp());
			}

			// Only the web branch sends siteId; the channel branch sends recId from its base
			// field, and the SDK branch sends neither.
			shieldParams.put("recId", form.getRecId());
			shieldParams.put("siteId", form.getSiteId());
		} else if (channelTypeEnum.isChannel()) {
			WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm) intentData.get("data");

			if (null != visitorIdInput) {
				visitorIdInput.setText(wxVisitorDialogForm.getWxId());
			}

			if (null != visitorIpInput) {
				visitorIpInput.setText(wxVisitorDialogForm.getBaseSourceIp());
			}

			shieldParams.put("recId", wxVisitorDialogForm.getBaseRecId());
		} else if (channelTypeEnum.isSDK()) {
			SdkTdVisitorInfoForm visitorForm = (SdkTdVisitorInfoForm) intentData.get("data");
			if (null != visitorIdInput) {
				visitorIdInput.setText(visitorForm.getVisitorId());
			}

			if (null != visitorIpInput) {
				visitorIpInput.setText(visitorForm.getSourceIp());
			}
		}

		// Reason and type are sent for every channel, including one that matched no branch above.
		shieldParams.put("shieldReason", "");
		shieldParams.put("type", channelTypeEnum.getName());
	}

	private void initViews() {
		timeTypeSpinner = (Spinner) findViewById(R.id.time_type);
		visitorIdInput = (EditText) findViewById(R.id.visitor_id_input);
		shieldTimeInput = (EditText) findViewById(R.id.shield_time);
		visitorIpInput = (EditText) findViewById(R.id.visitor_ip_input);
		shieldTypeIdLayout = (LinearLayout) findViewById(R.id.shield_type_id);
		shieldTypeIpLayout = (LinearLayout) findViewById(R.id.shield_type_ip);
		typeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		idRadioButton = (RadioButton) findViewById(R.id.radiobutton1);
		ipRadioButton = (RadioButton) findViewById(R.id.radiobutton2);
		// 默认选择按ID屏蔽
		typeRadioGroup.check(R.id.radiobutton1);
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids are compared against the bound buttons, so the mode follows whichever button
				// was checked.
				if (checkedId == idRadioButton.getId()) {
					shieldMode = "按ID屏蔽";
				} else if (checkedId == ipRadioButton.getId()) {
					shieldMode = "按IP屏蔽";
				}
			}
		});
	}

	private void readIntentData() {
		// Unchecked cast: the extra is expected to be a serializable map carrying title, type and
		// data entries.
		intentData = (Map<String, Object>) getIntent().getSerializableExtra("data");
		if (intentData != null) {
			setTitleText(CommonUtil.toStr(intentData.get("title")));
		}
	}

	private void prepareShieldRequest() {
		// ID mode sends maskStyle 1 with the visitor ID and an empty beginIp; IP mode sends 0 and
		// copies the IP into beginIp. Each branch removes the other mode's key, so switching modes
		// between presses leaves no stale field.
		if ("按ID屏蔽".equals(shieldMode)) {
			shieldParams.put("maskStyle", 1);
			shieldParams.put("visitorId", visitorIdInput.getText().toString());
			shieldParams.put("beginIp", "");
			shieldParams.remove("visitorIp");
		} else {
			shieldParams.put("maskStyle", 0);
			shieldParams.put("visitorIp", visitorIpInput.getText().toString());
			shieldParams.put("beginIp", shieldParams.get("visitorIp"));
			shieldParams.remove("visitorId");
		}

		Calendar c = new GregorianCalendar();
		c.setTime(new Date());
		String timeType = (String) timeTypeSpinner.getSelectedItem();
		String timeUnit = shieldTimeInput.getText().toString();

		// The entered number is added to the current time in hours when the spinner shows the hour
		// label, otherwise in days; e.g. entering 3 with days selected sets the expiry 72 hours
		// ahead.
		if ("小时".equals(timeType)) {
			c.add(Calendar.HOUR, CommonUtil.intValueOfObject(timeUnit));//数字增加
		} else {
			c.add(Calendar.DATE, CommonUtil.intValueOfObject(timeUnit));//数字增加
		}

		// HH formats the hour on a 24-hour clock, in the device's default time zone.
		String expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		shieldParams.put("expireTime", expireTime);

		submitShield();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_shield);
		// Kept for the background task's onPostExecute, which needs the activity to build its
		// intent.
		activity = this;
		// Order matters: intent data must be read before fillFormFromData uses it, and views bound
		// before it writes the ID and IP fields.
		readIntentData();
		initViews();
		fillFormFromData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.comm_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		hideKeyboard();

		// Items the base class handles return early; any other item, such as the save entry added
		// above, submits the request.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		prepareShieldRequest();
		return true;
	}

}
