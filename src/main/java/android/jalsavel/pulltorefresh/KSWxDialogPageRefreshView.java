package android.jalsavel.pulltorefresh;

import android.content.Context;
import android.jalsavel.activity.WeixinDialogPageList;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 微信对话页（WeixinDialogPage）的下拉刷新外壳，里面滚动的是 WeixinDialogPageList（对话记录列表）。
 * 布局里按全名使用，所以要有 (Context, AttributeSet) 构造方法。
 */
public class KSWxDialogPageRefreshView extends PullToRefreshListView {

	public KSWxDialogPageRefreshView(Context context) {
		super(context);
	}

	public KSWxDialogPageRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KSWxDialogPageRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public KSWxDialogPageRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * 基类的构造方法里调用，此时本类的字段还没有赋值。
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new WeixinDialogPageList(context, attrs);
	}
}
