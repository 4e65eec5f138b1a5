package android.jalsavel.zap.activity;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.UrlConstantAndroid;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态密码绑定：把本机绑定到当前登录的公司（oc_dypsw_bind，参数 compId, customerId, deviceId, deviceName，
 * 返回 OcDynamicPasswordBindsForm，含口令密钥 dynamicKey）。绑定信息保存在登录存储里，
 * 之后本机按密钥生成动态密码（AppUtil.getDynamicPassword），登录界面自动填入。
 * Intent 的 data{isLogin:true} 表示从已登录的界面打开。绑定成功后打开管理界面。
 */
public class DynamicPasswordBindActivity extends BaseNotifyActivity {

	private Map<String, Object> data;
	private Button bindButton;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = (Map<String, Object>) getIntent().getSerializableExtra("data");
		setTitleText(getString(R.string.setting_dypsw));

		if (!CommonUtil.isTrue(data == null ? null : data.get("isLogin")) || getCompId() == null) {
			ToastHelper.showToast(this, "请登录后再绑定动态密码");
			finish();
			return;
		}

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
		int padding = CommonUtil.dpToPx(this, 15);
		content.setPadding(padding, padding, padding, padding);

		TextView intro = new TextView(this);
		intro.setTextSize(15);
		intro.setTextColor(Color.DKGRAY);
		intro.setLineSpacing(CommonUtil.dpToPx(this, 4), 1.0f);
		intro.setText("绑定后，本机每30秒生成一个动态密码，登录公司ID【" + getCompId()
				+ "】的帐号时使用。一台手机只能绑定一个公司，更换公司前请先解绑。");
		content.addView(intro);

		TextView device = new TextView(this);
		device.setTextSize(13);
		device.setTextColor(Color.GRAY);
		device.setPadding(0, padding, 0, 0);
		device.setText("本机：" + Build.MODEL);
		content.addView(device);

		bindButton = new Button(this);
		bindButton.setText("绑定本机");
		bindButton.setTextColor(Color.WHITE);
		bindButton.setBackgroundColor(getResources().getColor(R.color.blue));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = CommonUtil.dpToPx(this, 30);
		content.addView(bindButton, lp);
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
		setContentView(content);
	}

	/**
	 * 本机的设备ID（ANDROID_ID）
	 */
	static String deviceIdOf(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return CommonUtil.isEmpty(id) ? Build.MODEL : id;
	}

	private void bind() {
		OcDynamicPasswordBindsForm bound = getLoginStore().getDynamicPasswordBinds(this);
		if (bound != null && CommonUtil.isNotEmpty(bound.getDynamicKey())) {
			DialogUtil.showInfoDialog(this, "绑定动态密码", "本机已绑定公司ID【" + bound.getCompId() + "】，请先解绑后再绑定。");
			return;
		}
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		final Integer compId = getCompId();
		final PcCustomerInfo me = getMyInfo();
		final String deviceId = deviceIdOf(this);
		bindButton.setEnabled(false);
		showProgress(true, "正在绑定...");
		new AsyncTask<Void, Void, OcDynamicPasswordBindsForm>() {
			@Override
			protected OcDynamicPasswordBindsForm doInBackground(Void... params) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("compId", compId);
					map.put("customerId", me == null ? null : me.getCustomerId());
					map.put("deviceId", deviceId);
					map.put("deviceName", Build.MODEL);
					KsMessage message = (KsMessage) ServerApi.request(UrlConstantAndroid.OC_DYPSW_BIND, map);
					OcDynamicPasswordBindsForm form = (OcDynamicPasswordBindsForm) message.getBean();
					if (form == null || CommonUtil.isEmpty(form.getDynamicKey())) {
						throw new IllegalStateException("绑定结果没有口令密钥");
					}
					// 服务器没有带回时补上本机的信息
					if (form.getCompId() == null) {
						form.setCompId(compId);
					}
					if (CommonUtil.isEmpty(form.getDeviceId())) {
						form.setDeviceId(deviceId);
					}
					return form;
				} catch (Exception e) {
					CommonUtil.logError("绑定动态密码", e);
					showError(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(OcDynamicPasswordBindsForm form) {
				showProgress(false);
				bindButton.setEnabled(true);
				if (form == null) {
					return;
				}
				getLoginStore().saveDynamicPasswordBinds(context, form);
				SharedPrefsSysUtil.putValue(context, "isDypsw", true);
				ToastHelper.showToast(context, "绑定成功");
				Map<String, Object> next = new HashMap<String, Object>();
				next.put("isLogin", Boolean.TRUE);
				AppUtil.startActivityWithData(context, next, DynamicPasswordManagerActivity.class);
				finish();
			}
		}.execute();
	}
}
