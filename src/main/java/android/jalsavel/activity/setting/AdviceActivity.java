package android.jalsavel.activity.setting;

import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.constant.UrlConstantAndroid;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：填写意见和（可选的）联系方式，提交到 give_advice
 * （参数 content, contact, version, csType, compId, customerId）。
 */
public class AdviceActivity extends BaseNotifyActivity {

	private static final int MAX_CONTENT = 500;
	private static final int MAX_CONTACT = 50;

	private EditText contentInput;
	private EditText contactInput;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		setTitleText(CommonUtil.isNotEmpty(title) ? title : getString(R.string.help_advice));

		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = CommonUtil.dpToPx(this, 12);
		content.setPadding(padding, padding, padding, padding);

		content.addView(createLabel("您的意见或建议"));
		contentInput = new EditText(this);
		contentInput.setMinLines(5);
		contentInput.setGravity(Gravity.TOP | Gravity.LEFT);
		contentInput.setBackgroundColor(Color.WHITE);
		contentInput.setPadding(padding, padding, padding, padding);
		contentInput.setHint("请描述您遇到的问题或建议（" + MAX_CONTENT + "字以内）");
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CONTENT) });
		content.addView(contentInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		content.addView(createLabel("联系方式（选填）"));
		contactInput = new EditText(this);
		contactInput.setSingleLine(true);
		contactInput.setInputType(InputType.TYPE_CLASS_TEXT);
		contactInput.setBackgroundColor(Color.WHITE);
		contactInput.setPadding(padding, padding, padding, padding);
		contactInput.setHint("手机、QQ或邮箱，方便我们联系您");
		contactInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CONTACT) });
		content.addView(contactInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		submitButton = new Button(this);
		submitButton.setText("提交");
		submitButton.setTextColor(Color.WHITE);
		submitButton.setBackgroundColor(getResources().getColor(R.color.blue));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = CommonUtil.dpToPx(this, 24);
		content.addView(submitButton, lp);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		scrollView.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
	}

	private TextView createLabel(String text) {
		TextView label = new TextView(this);
		label.setTextSize(14);
		label.setTextColor(Color.GRAY);
		label.setPadding(0, CommonUtil.dpToPx(this, 12), 0, CommonUtil.dpToPx(this, 6));
		label.setText(text);
		return label;
	}

	private void submit() {
		final String advice = CommonUtil.toStr(contentInput.getText()).trim();
		final String contact = CommonUtil.toStr(contactInput.getText()).trim();
		if (CommonUtil.isEmpty(advice)) {
			ToastHelper.showToast(this, "请填写意见内容");
			return;
		}
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		hideKeyboard();
		submitButton.setEnabled(false);
		showProgress(true, "正在提交...");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("content", advice);
					map.put("contact", contact);
					map.put("version", CommonUtil.versionName);
					map.put("csType", KsConstant.OnlineCsType.Android2.name());
					PcCustomerInfo me = getMyInfo();
					if (me != null) {
						map.put("compId", me.getCompId());
						map.put("customerId", me.getCustomerId());
					}
					ServerApi.request(UrlConstantAndroid.CORE_GIVE_ADVICE, map);
					return Boolean.TRUE;
				} catch (Exception e) {
					CommonUtil.logError("提交意见", e);
					showError(e);
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				showProgress(false);
				submitButton.setEnabled(true);
				if (ok.booleanValue()) {
					ToastHelper.showToast(AdviceActivity.this, "提交成功，感谢您的反馈！");
					finish();
				}
			}
		}.execute();
	}
}
