package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity.edite.WeixinSelReceiveActivity;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.adapter.ExpandableBaseAdapter;
import android.jalsavel.zap.adapter.WeixinContactAdapter;
import android.util.AttributeSet;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信“最近联系”列表（WeixinContactAdapter），分组头显示按哪个接待客服查询（“接待客服[我]”），
 * 点分组头选择客服。
 * <p>
 * 加载更多时不取下一页，而是从第一页起多取 50 条替换整个列表，所以其间结束、转接的对话也会更新。
 */
public class WXLastListView extends WXBaseListView {

	private static final int PAGE_SIZE = 50;

	/** 接待客服：0 为自己，null 为全部 */
	private Integer customerId = Integer.valueOf(0);
	/** 最近一次请求的条数 */
	private int requestSize = PAGE_SIZE;
	private int totalRecord = 0;
	/** 加载更多之前的条数，加载后滚动回这里 */
	private int countBeforeMore = 0;

	public WXLastListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		group.setTitle(buildGroupTitle("我"));
	}

	@Override
	protected ExpandableBaseAdapter createAdapter(Context context, List<GroupItem> groups, List<List<?>> children) {
		return new WeixinContactAdapter(context, groups, children);
	}

	@Override
	protected String getEmptyText() {
		return "暂无最近联系的微信访客";
	}

	/**
	 * 对话中：自己接待的可转接，别人接待的可抢接；已结束的在 48 小时回复时限内可再次接入
	 */
	@Override
	protected String getOperText(WxVisitorDialogForm form, ChildItem item) {
		Integer status = CommonUtil.toInteger(form.getDialogStatus());
		if (NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_DIALOGING)) {
			return isMyCustomer(form.getCurCusId()) ? context.getString(R.string.wx_trans) : context.getString(R.string.wx_trans_force);
		}
		return item.isTimeout() ? null : "接入";
	}

	/**
	 * 选择接待客服：-1 不变，null 为全部，其它为该客服
	 */
	public void setCustomerId(Integer customerId) {
		if (NumberUtils.isEqualsInt(-1, customerId)) return;
		this.customerId = customerId;
		String name;
		if (customerId == null) {
			name = "全部";
		} else if (customerId.intValue() == 0 || isMyCustomer(customerId)) {
			name = "我";
		} else {
			name = getNickNameById(customerId);
		}
		group.setTitle(buildGroupTitle(name));
		refresh();
	}

	/**
	 * 查询参数：cusId、第 1 页、条数（加载更多时多取 50 条）
	 */
	public synchronized Map<String, Object> buildQueryParams(boolean more) {
		if (more) {
			countBeforeMore = items.size();
			requestSize = Math.max(requestSize, items.size()) + PAGE_SIZE;
		} else {
			requestSize = PAGE_SIZE;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cusId", resolveCustomerId());
		params.put("curPage", 1);
		params.put("pageSize", requestSize);
		return params;
	}

	/**
	 * 服务器返回的分页信息
	 */
	public synchronized void setPageInfo(Integer pageSize, Integer totalRecord) {
		if (pageSize != null && pageSize.intValue() > 0) {
			this.requestSize = pageSize.intValue();
		}
		this.totalRecord = totalRecord != null ? totalRecord.intValue() : 0;
	}

	/**
	 * 是否还有没加载的记录
	 */
	public synchronized boolean hasMore() {
		return items.size() < totalRecord;
	}

	/**
	 * 用查询结果替换整个列表（null 时不变）
	 */
	public void updateData(List<WxVisitorDialogForm> dialogs) {
		if (dialogs == null) return;
		replaceItems(dialogs);
		refresh();
	}

	/**
	 * 加载更多完成：滚动到原来的最后一条，接着往下看
	 */
	public void onLoadMoreFinished() {
		if (countBeforeMore > 0 && items.size() > 0) {
			setSelectedChild(0, Math.min(countBeforeMore, items.size()) - 1, true);
		}
	}

	@Override
	protected void onGroupHeaderClick() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "接待客服");
		params.put("content", resolveCustomerId());
		AppUtil.startActivityForResultWithData(context, params, WeixinSelReceiveActivity.class);
	}

	private Integer resolveCustomerId() {
		if (customerId != null && customerId.intValue() == 0) {
			return getMyId();
		}
		return customerId;
	}

	private String buildGroupTitle(String name) {
		return "接待客服[" + CommonUtil.toStr(name) + "]";
	}
}
