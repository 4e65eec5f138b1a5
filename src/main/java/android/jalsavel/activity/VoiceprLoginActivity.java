package android.jalsavel.activity;

import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 登录帮助（登录界面和声纹注册界面的“帮助”菜单打开，无参数）：帐号登录、动态密码和声纹登录的说明。
 */
public class VoiceprLoginActivity extends BaseNotifyActivity {

	/** 帮助内容：标题、正文 */
	private static final String[][] SECTIONS = {
			{ "帐号登录",
					"输入公司ID、用户名和密码后点“登录”。公司ID是企业开通服务时分配的数字编号，用户名和密码与电脑端客服相同。"
							+ "勾选保存密码后，下次打开会自动填入。" },
			{ "动态密码",
					"企业开启动态密码后，登录时还需要填写动态密码。在“我 - 动态密码”中把本机绑定到帐号所在的公司后，"
							+ "动态密码每30秒更新一次，勾选保存密码时登录界面会自动填入。手机时间不准会导致动态密码错误，请开启自动校时。" },
			{ "声纹登录",
					"先在声纹注册界面按提示朗读并注册声纹。登录时填好公司ID，按住界面下方的按钮，清晰地读出提示的内容，松开后自动验证登录。"
							+ "请在安静的环境中使用，距离手机约20厘米；验证失败时可以重试，或改用密码登录。" },
			{ "无法登录时",
					"请检查网络连接；确认公司ID、用户名和密码正确；帐号在其它手机登录时，本机会被下线。"
							+ "仍无法登录请联系企业管理员。" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.comm_help));

		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.WHITE);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = CommonUtil.dpToPx(this, 15);
		content.setPadding(padding, 0, padding, padding);
		for (String[] section : SECTIONS) {
			TextView title = new TextView(this);
			title.setTextSize(17);
			title.setTextColor(getResources().getColor(R.color.listitem_title));
			title.getPaint().setFakeBoldText(true);
			title.setPadding(0, padding, 0, CommonUtil.dpToPx(this, 6));
			title.setText(section[0]);
			content.addView(title);

			TextView body = new TextView(this);
			body.setTextSize(15);
			body.setTextColor(Color.DKGRAY);
			body.setLineSpacing(CommonUtil.dpToPx(this, 4), 1.0f);
			body.setText(section[1]);
			content.addView(body);
		}
		scrollView.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
	}
}
