package android.jalsavel.ui;

import android.content.Context;
import android.jalsavel.util.CommonUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 对话记录列表的基类：点击任意一行时收起软键盘。
 * <p>
 * 列表把自己设为条目点击监听器，子类覆盖 onItemClick 时先调 super 再做自己的处理；
 * 调用方另外 setOnItemClickListener 时会替换掉这个默认行为。
 */
public class KSListView extends ListView implements AdapterView.OnItemClickListener {

	/** 所在的界面，子类按它的类型通知宿主 */
	protected Context context;

	public KSListView(Context context) {
		super(context);
		init(context);
	}

	public KSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点到记录上说明用户在看消息，收起输入法
		CommonUtil.hideKeyboard(context, this);
	}
}
