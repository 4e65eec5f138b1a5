/*
 * Shows a statistics screen of one-line rows: login duration, visitor count, and counters kept in
 * shared preferences. A Runnable posted on a Handler rewrites the login-duration row every second.
 * It reposts itself until onDestroy removes it, and it needs the timeView that initCounts creates.
 */
package android.jalsavel.activity;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 软件统计
 */
public class CountInfoActivity extends BaseNotifyActivity {

	/**
	 * 设置列表容器
	 */
	protected LinearLayout container;
	/**
	 * 登录时长文本框
	 */
	protected TextView timeView;
	/**
	 * 用来异步执行更新登录时长
	 */
	private Handler handler = new Handler();

	/**
	 * 异步任务。
	 */
	private Runnable refreshTask = new Runnable() {
		// Each run recomputes the duration from the stored start time and reposts itself 1000 ms
		// later, so the loop continues until removeCallbacks is called.
		@Override
		public void run() {
			if (null != timeView) {
				final String timeStr = formatLoginDuration();
				timeView.setText(getString(R.string.login_count1) + timeStr);
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 添加信息行
	 * 
	 * @param parent
	 *            父容器
	 * @param title
	 *            标题
	 */
	private TextView addInfoRow(LinearLayout parent, String title) {
		// Builds a padded row holding one weighted label and follows it with a divider. The label
		// is returned so the caller can rewrite its text later.
		final LinearLayout row = createRow(CountInfoActivity.this);
		final TextView content = createLabel(CountInfoActivity.this, title);
		row.addView(content);
		parent.addView(row);
		parent.addView(createDivider(CountInfoActivity.this));

		return content;
	}

	/**
	 * 格式化登录统计时间
	 */
	private String formatLoginDuration() {
		// lastLoginTime is stored as epoch milliseconds in text form. If it is missing, the
		// current time is written, so the first reading is zero and later readings count from that
		// moment.
		String lastLoginTime = SharedPrefsSysUtil.getValue(this, "lastLoginTime", "");
		final long now = System.currentTimeMillis();
		if (CommonUtil.isEmpty(lastLoginTime)) {
			lastLoginTime = "" + now;
			SharedPrefsSysUtil.putValue(this, "lastLoginTime", lastLoginTime);
		}

		// Example: a span of 3725 s gives hour 1, hourSpan 125, min 2 and sec 5. Below one hour,
		// such as 125 s, the hour part is left out and only minutes and seconds are shown.
		final long span = (now - Long.parseLong(lastLoginTime)) / 1000;// 单位：秒
		final long hour = span / 3600;// 小时数
		final long hourSpan = span % 3600;// 秒数（去除小时）
		final long min = hourSpan / 60;// 分钟数
		final long sec = hourSpan % 60;// 秒数（去除小时、分钟）
		String timeStr = hour > 0 ? hour + getString(R.string.comm_hour)
				+ min + getString(R.string.comm_mins) + sec
				+ getString(R.string.comm_secs) : min
				+ getString(R.string.comm_mins) + sec
				+ getString(R.string.comm_secs);

		return timeStr;
	}

	/**
	 * 初始化统计行
	 */
	private void initCounts() {
		setTitleText(getString(R.string.acbutton_statistic));

		final String time = formatLoginDuration();
		// Counts the distinct keys in the cached mobile-visitor map.
		final int num2 = getDataCache()
				.getMobileVisitorMap().keySet().size();
		// These counters are read from shared preferences and default to 0 when absent.
		final int num3 = SharedPrefsSysUtil.getValue(this, "myInvites", 0);
		final int num4 = SharedPrefsSysUtil.getValue(this, "myDialogs", 0);
		final int num5 = SharedPrefsSysUtil.getValue(this, "collDialogs", 0);

		final LinearLayout root = CommonUtil.createSeparatorLayout(this);

		timeView = addInfoRow(root, getString(R.string.login_count1) + time);
		addInfoRow(root, getString(R.string.login_count2) + num2);
		addInfoRow(root, getString(R.string.login_count3) + num3);
		addInfoRow(root, getString(R.string.login_count4) + num4);
		// The fifth row shows the sum of the two dialog counters; for example, 3 and 2 show as 5.
		addInfoRow(root, getString(R.string.login_count5) + (num4 + num5));

		container.addView(root);
	}

	/**
	 * 创建一条分割线
	 */
	private View createDivider(final Context ctx) {
		// A full-width divider one pixel tall.
		final View divider = new View(ctx);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		divider.setLayoutParams(lp);
		divider.setBackgroundResource(R.drawable.shape_line);
		return divider;
	}

	/**
	 * 创建一行并设置属性。
	 */
	private LinearLayout createRow(final Context ctx) {
		final LinearLayout item = new LinearLayout(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(lp);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setOrientation(LinearLayout.HORIZONTAL);
		final int edge = CommonUtil.dpToPx(ctx, 10);
		item.setPadding(edge, edge, edge, edge);
		item.setBackgroundResource(R.drawable.setting_line_bg);
		item.setMinimumHeight(CommonUtil.dpToPx(ctx, 50));

		return item;
	}

	/**
	 * 创建标签
	 */
	private TextView createLabel(final Context ctx, String text) {
		final TextView label = new TextView(ctx);
		// Width 0 with weight 1 lets the label take the remaining width of the horizontal row.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = CommonUtil.dpToPx(ctx, 5);
		lp1.weight = 1f;
		label.setLayoutParams(lp1);
		label.setTextColor(Color.BLACK);
		label.setTextSize(14);

		label.setText(text);
		return label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		container = (LinearLayout) this.findViewById(R.id.setting);
		initCounts();
		// The first post comes after initCounts, so timeView already exists when the task first
		// runs.
		handler.post(refreshTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callbacks ends the self-reposting loop. Without it, the task would keep
		// firing after the activity is destroyed.
		handler.removeCallbacks(refreshTask);
	}
}
