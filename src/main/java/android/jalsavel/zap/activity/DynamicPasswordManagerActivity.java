package android.jalsavel.zap.activity;

import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.UrlConstantAndroid;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态密码管理（本机已绑定时打开，data{isLogin:true}）：显示本机当前的动态密码和剩余有效秒数；
 * “校验”向服务器取时间（oc_dypsw_syncTime）和它算出的当前口令（oc_dypsw_getCode），判断本机口令是否可用；
 * “解绑”（oc_dypsw_unbind）后清除本机的绑定信息。
 */
public class DynamicPasswordManagerActivity extends BaseNotifyActivity {

	/** 口令的时间步长（秒），与 AppUtil.getDynamicPassword 一致 */
	private static final int STEP_SECONDS = 30;
	/** 手机与服务器时间允许的误差（毫秒） */
	private static final long MAX_OFFSET = STEP_SECONDS * 1000L;

	private OcDynamicPasswordBindsForm binds;
	private TextView codeView;
	private TextView remainView;
	private Button verifyButton;
	private Button unbindButton;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 每秒刷新口令和剩余秒数 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			refreshCode();
			handler.postDelayed(this, 1000L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.setting_dypsw));
		binds = getLoginStore().getDynamicPasswordBinds(this);
		if (binds == null || CommonUtil.isEmpty(binds.getDynamicKey())) {
			ToastHelper.showToast(this, "本机还没有绑定动态密码");
			finish();
			return;
		}

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
		int padding = CommonUtil.dpToPx(this, 15);
		content.setPadding(padding, CommonUtil.dpToPx(this, 30), padding, padding);

		TextView compView = new TextView(this);
		compView.setTextSize(15);
		compView.setTextColor(Color.DKGRAY);
		compView.setText("已绑定公司ID：" + CommonUtil.toStr(binds.getCompId()));
		content.addView(compView);

		codeView = new TextView(this);
		codeView.setTextSize(40);
		codeView.setTextColor(getResources().getColor(R.color.blue));
		codeView.getPaint().setFakeBoldText(true);
		codeView.setLetterSpacing(0.2f);
		codeView.setPadding(0, CommonUtil.dpToPx(this, 20), 0, CommonUtil.dpToPx(this, 6));
		content.addView(codeView);

		remainView = new TextView(this);
		remainView.setTextSize(13);
		remainView.setTextColor(Color.GRAY);
		content.addView(remainView);

		TextView hint = new TextView(this);
		hint.setTextSize(13);
		hint.setTextColor(Color.GRAY);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, padding, 0, 0);
		hint.setText("登录时填写上面的动态密码；勾选保存密码时登录界面会自动填入。");
		content.addView(hint);

		verifyButton = createButton(content, "校验动态密码", getResources().getColor(R.color.blue), CommonUtil.dpToPx(this, 30));
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		unbindButton = createButton(content, "解除绑定", getResources().getColor(R.color.red), CommonUtil.dpToPx(this, 12));
		unbindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FrameDialog(context, "解除绑定", "解绑后本机不再生成动态密码，确定解绑吗？") {
					@Override
					public void onOkClick() {
						super.onOkClick();
						unbind();
					}
				};
			}
		});
		setContentView(content);
	}

	private Button createButton(LinearLayout parent, String text, int color, int topMargin) {
		Button button = new Button(this);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		parent.addView(button, lp);
		return button;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (binds != null) {
			handler.removeCallbacks(ticker);
			handler.post(ticker);
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(ticker);
		super.onPause();
	}

	private void refreshCode() {
		codeView.setText(AppUtil.getDynamicPassword(this, binds.getDynamicKey()));
		long seconds = System.currentTimeMillis() / 1000L;
		remainView.setText((STEP_SECONDS - seconds % STEP_SECONDS) + "秒后更新");
	}

	private Map<String, Object> bindParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("compId", binds.getCompId());
		map.put("deviceId", CommonUtil.isNotEmpty(binds.getDeviceId()) ? binds.getDeviceId()
				: DynamicPasswordBindActivity.deviceIdOf(this));
		map.put("customerId", getMyCustomerId());
		return map;
	}

	/**
	 * 校验：服务器的口令与本机一致即可用；不一致时看时间差，超过一个步长说明手机时间不准
	 */
	private void verify() {
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		final Map<String, Object> params = bindParams();
		verifyButton.setEnabled(false);
		showProgress(true, "正在校验...");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				try {
					long before = System.currentTimeMillis();
					KsMessage timeMessage = (KsMessage) ServerApi.request(UrlConstantAndroid.OC_DYPSW_SYNCTIME, params);
					long local = (before + System.currentTimeMillis()) / 2;
					Long serverTime = toMillis(timeMessage.getBean());

					KsMessage codeMessage = (KsMessage) ServerApi.request(UrlConstantAndroid.OC_DYPSW_GETCODE, params);
					String serverCode = CommonUtil.toStr(codeMessage.getBean()).trim();
					String localCode = AppUtil.getDynamicPassword(context, binds.getDynamicKey());
					if (serverCode.equals(localCode)) {
						return "动态密码正确，可以正常使用。";
					}
					if (serverTime != null && Math.abs(serverTime.longValue() - local) > MAX_OFFSET) {
						long diff = (local - serverTime.longValue()) / 1000L;
						return "手机时间比服务器" + (diff > 0 ? "快" : "慢") + Math.abs(diff) + "秒，动态密码无法使用，请校准手机时间（开启自动校时）。";
					}
					return "本机动态密码与服务器不一致，请解绑后重新绑定。";
				} catch (Exception e) {
					CommonUtil.logError("校验动态密码", e);
					showError(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				showProgress(false);
				verifyButton.setEnabled(true);
				if (result != null && !isFinishing()) {
					DialogUtil.showInfoDialog(context, "校验动态密码", result);
				}
			}
		}.execute();
	}

	/** 服务器时间：Date、毫秒数或日期文字 */
	private static Long toMillis(Object value) {
		if (value instanceof Date) {
			return Long.valueOf(((Date) value).getTime());
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		if (value != null) {
			Date date = CommonUtil.parseDateTime(value.toString());
			if (date != null) {
				return Long.valueOf(date.getTime());
			}
		}
		return null;
	}

	private void unbind() {
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		final Map<String, Object> params = bindParams();
		unbindButton.setEnabled(false);
		showProgress(true, "正在解绑...");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... args) {
				try {
					ServerApi.request(UrlConstantAndroid.OC_DYPSW_UNBIND, params);
					return Boolean.TRUE;
				} catch (Exception e) {
					CommonUtil.logError("解绑动态密码", e);
					showError(e);
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				showProgress(false);
				unbindButton.setEnabled(true);
				if (!ok.booleanValue()) {
					return;
				}
				// 清除本机的绑定（空表单，与注销时的处理一致）
				getLoginStore().saveDynamicPasswordBinds(context, new OcDynamicPasswordBindsForm());
				ToastHelper.showToast(context, "已解除绑定");
				finish();
			}
		}.execute();
	}
}
