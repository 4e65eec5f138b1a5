package android.jalsavel.zap.listview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.R;
import android.jalsavel.activity.LeaveWordDetailActivity;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.adapter.LeaveWordAdapter;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 访客留言列表（LeaveWordAdapter）：全部 / 未处理 / 已处理 三页各一个，按 setStatus 设置的状态
 * （null 全部，0 未处理，1 已处理）向服务器分页查询（oc_lw_queryByPage）。
 * <p>
 * 总是从第一页查起：重新加载取 20 条，加载更多在已有条数上多取 20 条，整个列表一起替换，
 * 这样其间处理、删除的留言也会更新。单击打开留言详情（LeaveWordDetailActivity），长按删除（删除确认后由广播回到
 * refreshItem，由发现页的 deleteLeaveWord 向服务器删除）。
 */
public class OLLeavewordListView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final int PAGE_SIZE = 20;

	private Context context;
	private final List<OcLeavewordForm> leaveWords = new ArrayList<OcLeavewordForm>();
	private LeaveWordAdapter adapter;

	/** 查询的留言状态：null 全部，0 未处理，1 已处理 */
	private Integer status;
	/** 服务器上符合条件的总条数 */
	private int totalRecord = 0;
	/** 正在查询 */
	private boolean loading = false;
	/** 查询结束时要收起的下拉视图（最近一次调用传入的） */
	private PullToRefreshListView pendingRefreshView;
	/** 已交去删除、列表还没从服务器重新加载的留言 */
	private final Set<Long> deleting = new HashSet<Long>();

	public OLLeavewordListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setCacheColorHint(0);
		// 1 像素的浅灰分隔线
		setDivider(new ColorDrawable(0xFFE5E5E5));
		setDividerHeight(1);
		adapter = new LeaveWordAdapter(context, leaveWords);
		setAdapter(adapter);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	/** 已加载的留言条数 */
	public int getSize() {
		return leaveWords.size();
	}

	/**
	 * 设置查询的留言状态；状态改变时清空已加载的留言
	 */
	public void setStatus(Integer status) {
		if (!sameStatus(this.status, status)) {
			leaveWords.clear();
			totalRecord = 0;
			adapter.notifyDataSetChanged();
		}
		this.status = status;
	}

	/**
	 * 重新加载第一页
	 *
	 * @param showError 查询失败时是否提示
	 */
	public void reload(PullToRefreshListView refreshView, MainActivity2014 mainActivity, boolean showError) {
		query(refreshView, mainActivity, PAGE_SIZE, showError);
	}

	/**
	 * 按已加载的条数重新查询一遍
	 */
	public void refresh(PullToRefreshListView refreshView, MainActivity2014 mainActivity) {
		query(refreshView, mainActivity, Math.max(PAGE_SIZE, leaveWords.size()), true);
	}

	/**
	 * 加载更多：还有没加载的留言时多取一页，否则按已加载的条数刷新
	 *
	 * @param mainActivity 用户上拉时为主界面（没有更多时提示）；收到重新加载广播时为 null
	 */
	public void loadMore(PullToRefreshListView refreshView, MainActivity2014 mainActivity) {
		boolean more = leaveWords.size() < totalRecord;
		if (!more && mainActivity != null) {
			ToastHelper.showToast(context, "暂无更多留言！");
			if (refreshView != null) refreshView.onRefreshComplete();
			return;
		}
		int size = more ? leaveWords.size() + PAGE_SIZE : Math.max(PAGE_SIZE, leaveWords.size());
		query(refreshView, mainActivity, size, mainActivity != null);
	}

	/**
	 * 一条留言已处理（或有新留言）：符合本页状态的加入或更新，不再符合的移除
	 */
	public void addItem(PullToRefreshListView refreshView, MainActivity2014 mainActivity, OcLeavewordForm form) {
		if (form == null || form.getLeaveId() == null) return;
		boolean matches = status == null || NumberUtils.isEqualsInt(status, form.getStatus());
		int index = indexOf(form.getLeaveId());
		if (index >= 0) {
			if (matches) {
				leaveWords.set(index, form);
			} else {
				leaveWords.remove(index);
				totalRecord = Math.max(0, totalRecord - 1);
			}
		} else if (matches) {
			leaveWords.add(insertIndex(form), form);
			totalRecord++;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除一条留言（已在删除确认框中确认）：交给发现页的 deleteLeaveWord，成功后它广播重新加载各留言列表。
	 * 删除广播由三页的接收器各转来一次，同一条留言在列表重新加载之前只删一次。
	 */
	public void refreshItem(PullToRefreshListView refreshView, Long leaveId) {
		if (leaveId == null || indexOf(leaveId) < 0 || !deleting.add(leaveId)) return;
		((MainActivity2014) context).deleteLeaveWord(leaveId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OcLeavewordForm form = getForm(position);
		if (form == null) return;
		Intent intent = new Intent(context, LeaveWordDetailActivity.class);
		intent.putExtra("item", form);
		context.startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		OcLeavewordForm form = getForm(position);
		if (form == null || form.getLeaveId() == null) return false;
		// 删除确认框从被点的视图上取留言ID
		View idView = new View(context);
		idView.setTag(form.getLeaveId());
		adapter.getDeleteListener().onClick(idView);
		return true;
	}

	// ------------------------------------------------------------------

	private void query(PullToRefreshListView refreshView, final MainActivity2014 mainActivity, final int size, final boolean showError) {
		if (refreshView != null) {
			pendingRefreshView = refreshView;
		}
		if (!CommonUtil.isNetworkAvailable(context)) {
			if (showError) {
				ToastHelper.showToast(context, context.getString(R.string.network_disconnect));
			}
			completeRefresh();
			return;
		}
		// 已有查询在进行时，由它结束后收起下拉视图
		if (loading) return;
		loading = true;

		final Integer queryStatus = status;
		new AsyncTask<Void, Void, Object[]>() {
			private Throwable error;

			@Override
			protected Object[] doInBackground(Void... params) {
				try {
					Map<String, Object> queryMap = new HashMap<String, Object>();
					queryMap.put("queryFilter", false);
					queryMap.put("curPage", 1);
					queryMap.put("pageSize", size);
					if (queryStatus != null) {
						queryMap.put("status", queryStatus);
					}
					KsMessage message = (KsMessage) ServerApi.request("oc_lw_queryByPage", queryMap);
					return parseResult(message.getBean());
				} catch (Throwable e) {
					CommonUtil.logError("查询在线留言出错", e);
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				loading = false;
				completeRefresh();
				if (result == null) {
					if (showError && error != null) {
						ToastHelper.showException(context, error);
					}
					return;
				}
				// 查询期间切换了状态，结果作废，按新状态再查
				if (!sameStatus(queryStatus, status)) {
					query(null, mainActivity, size, showError);
					return;
				}
				deleting.clear();

				@SuppressWarnings("unchecked")
				List<OcLeavewordForm> list = (List<OcLeavewordForm>) result[0];
				leaveWords.clear();
				leaveWords.addAll(list);
				totalRecord = Math.max((Integer) result[1], leaveWords.size());
				adapter.notifyDataSetChanged();

				if (mainActivity != null) {
					// 用户看过留言列表，去掉底部的留言提醒
					mainActivity.showLeaveWordAlert(false);
				}
			}
		}.execute();
	}

	/**
	 * 查询结果：QueryResult（resultlist、totalrecord），或 Map（pageList、totalrecord），或直接是列表。
	 * 返回 [留言列表, 总条数]
	 */
	@SuppressWarnings("unchecked")
	private Object[] parseResult(Object bean) {
		List<OcLeavewordForm> list = null;
		Integer total = null;
		if (bean instanceof QueryResult) {
			QueryResult<OcLeavewordForm> qr = (QueryResult<OcLeavewordForm>) bean;
			list = qr.getResultlist();
			total = qr.getTotalrecord();
		} else if (bean instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) bean;
			list = (List<OcLeavewordForm>) map.get("pageList");
			total = CommonUtil.toInteger(map.get("totalrecord"));
		} else if (bean instanceof List) {
			list = (List<OcLeavewordForm>) bean;
		}
		if (list == null) {
			list = new ArrayList<OcLeavewordForm>();
		}
		return new Object[] { list, total != null ? total : Integer.valueOf(list.size()) };
	}

	private void completeRefresh() {
		if (pendingRefreshView != null) {
			pendingRefreshView.onRefreshComplete();
			// 没有更多时只保留下拉刷新
			pendingRefreshView.setMode(leaveWords.size() < totalRecord
					? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private OcLeavewordForm getForm(int position) {
		// 列表有头部视图时位置要减去头部个数
		int index = position - getHeaderViewsCount();
		return index >= 0 && index < leaveWords.size() ? leaveWords.get(index) : null;
	}

	private int indexOf(Long leaveId) {
		for (int i = 0; i < leaveWords.size(); i++) {
			if (NumberUtils.isEqualsLong(leaveId, leaveWords.get(i).getLeaveId())) {
				return i;
			}
		}
		return -1;
	}

	/** 按留言时间倒序的插入位置 */
	private int insertIndex(OcLeavewordForm form) {
		if (form.getLeaveTime() == null) return 0;
		long time = form.getLeaveTime().getTime();
		for (int i = 0; i < leaveWords.size(); i++) {
			OcLeavewordForm cur = leaveWords.get(i);
			if (cur.getLeaveTime() == null || cur.getLeaveTime().getTime() <= time) {
				return i;
			}
		}
		return leaveWords.size();
	}

	/** 两个状态相同（null 表示全部，不等于 0） */
	private static boolean sameStatus(Integer a, Integer b) {
		return a == null ? b == null : a.equals(b);
	}
}
