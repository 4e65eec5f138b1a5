package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.zap.adapter.ExpandableBaseAdapter;
import android.jalsavel.zap.adapter.WeixinWaitAdapter;
import android.util.AttributeSet;

import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信“等待接入”列表（WeixinWaitAdapter），分页查询，每页 50 条。
 * <p>
 * buildQueryParams 记下这次请求的页码，随后的 updateData 按它决定是替换（第一页）还是追加（下一页）。
 */
public class WXWaitListView extends WXBaseListView {

	private static final int PAGE_SIZE = 50;

	/** 已显示到第几页 */
	private int curPage = 0;
	/** 正在请求的页码 */
	private int requestPage = 1;
	private int pageSize = PAGE_SIZE;
	private int totalRecord = 0;

	public WXWaitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableBaseAdapter createAdapter(Context context, List<GroupItem> groups, List<List<?>> children) {
		return new WeixinWaitAdapter(context, groups, children);
	}

	@Override
	protected String getEmptyText() {
		return "暂无等待接入的微信访客";
	}

	@Override
	protected String getOperText(WxVisitorDialogForm form, ChildItem item) {
		return "接入";
	}

	/**
	 * 查询参数
	 *
	 * @param more true 下一页，false 第一页
	 */
	public synchronized Map<String, Object> buildQueryParams(boolean more) {
		requestPage = more ? curPage + 1 : 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", requestPage);
		params.put("pageSize", PAGE_SIZE);
		return params;
	}

	/**
	 * 服务器返回的分页信息
	 */
	public synchronized void setPageInfo(Integer pageSize, Integer totalRecord) {
		this.pageSize = pageSize != null && pageSize.intValue() > 0 ? pageSize.intValue() : PAGE_SIZE;
		this.totalRecord = totalRecord != null ? totalRecord.intValue() : 0;
	}

	/**
	 * 是否还有下一页
	 */
	public synchronized boolean hasMore() {
		return curPage * pageSize < totalRecord;
	}

	/**
	 * 显示查询结果：第一页替换列表，下一页追加（null 时不变）
	 */
	public synchronized void updateData(List<WxVisitorDialogForm> visitors) {
		if (visitors == null) return;
		if (requestPage <= 1) {
			replaceItems(visitors);
		} else {
			appendItems(visitors);
		}
		curPage = requestPage;
		refresh();
	}

	/**
	 * 去掉一个等待的访客（已被接入或标记为已接待）
	 *
	 * @param notify 是否立即刷新显示
	 */
	public void removeItem(Long recId, boolean notify) {
		removeChild(recId);
		if (notify) {
			refresh();
		}
	}
}
