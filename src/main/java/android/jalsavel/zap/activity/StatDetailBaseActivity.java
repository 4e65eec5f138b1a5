package android.jalsavel.zap.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.widget.TextView;

import java.util.Map;

/**
 * 数据分析详情页的基类：读取打开参数 "data"，两个日期选项的选中样式，时长的显示格式。
 */
public class StatDetailBaseActivity extends BaseNotifyActivity {

	/**
	 * 打开参数（"data" 里的 Map），没有时为 null
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getIntentData() {
		Object data = getIntent().getSerializableExtra("data");
		return data instanceof Map ? (Map<String, Object>) data : null;
	}

	/**
	 * 两个日期选项的样式：选中的一项为实心蓝底白字，另一项为浅底蓝字
	 *
	 * @param firstSelected 选中第一项（左边）
	 */
	protected void showTabSelected(TextView tab1, TextView tab2, boolean firstSelected) {
		int white = getResources().getColor(R.color.white);
		int blue = getResources().getColor(R.color.tab_textcolor_on);
		tab1.setBackgroundResource(firstSelected ? R.drawable.tab_left_on : R.drawable.tab_left_off);
		tab2.setBackgroundResource(firstSelected ? R.drawable.tab_right_off : R.drawable.tab_right_on);
		tab1.setTextColor(firstSelected ? white : blue);
		tab2.setTextColor(firstSelected ? blue : white);
	}

	/**
	 * 秒数显示为 "分:秒"（如 125 → 02:05），负数前面加 "-"
	 */
	protected String formatSeconds(long time) {
		long min = Math.abs(time / 60);
		long sec = Math.abs(time % 60);
		String text = (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
		return time < 0 ? "-" + text : text;
	}
}
