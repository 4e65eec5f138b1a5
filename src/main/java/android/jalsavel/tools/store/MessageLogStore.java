package android.jalsavel.tools.store;

import android.comm.enums.ChannelTypeEnum;
import android.comm.form.HkHistoryConditionDetailForm;
import android.comm.form.OcHdVisitorDialogInfoMobileForm;
import android.jalsavel.R;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.tools.model.MessageLogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.BindFlxAction;
import android.jalsavel.y2k17.flux.FluxStore;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.RequestError;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 历史记录（MessageLogActivity）的数据：每个渠道一个分页的对话列表。
 * <p>
 * 动作（负载都是渠道 ChannelTypeEnum）：
 * <ul>
 * <li>MessageLogRefreshAction：从第 1 页重新查询，结果替换该渠道的列表；</li>
 * <li>MessageLogMoreDataAction：查询下一页，结果加在列表后面。</li>
 * </ul>
 * 查询条件是 channelForms 里该渠道的表单（没有时新建并放入）：页码、每页条数、起止时间、访客名，
 * 以及启用的筛选条件（key=detail）。请求键 oc_his_list，另带 channelType=渠道名。
 * <p>
 * 结果以事件通知，参数都是渠道：AddDataEvent（有新数据）、NoMoreDataEvent（已到最后一页，
 * 列表已更新）、NoDataEvent（第一页就没有数据，随后还会发 NoMoreDataEvent）、ErrorEvent（请求失败）。
 */
public class MessageLogStore extends FluxStore {

	public static final String REFRESH_ACTION = "MessageLogRefreshAction";
	public static final String MORE_DATA_ACTION = "MessageLogMoreDataAction";
	public static final String ADD_DATA_EVENT = "AddDataEvent";
	public static final String NO_MORE_DATA_EVENT = "NoMoreDataEvent";
	public static final String NO_DATA_EVENT = "NoDataEvent";
	public static final String ERROR_EVENT = "ErrorEvent";

	private static final String QUERY_KEY = "oc_his_list";
	private static final int PAGE_SIZE = 20;

	/** 各渠道的查询条件，页面的筛选对话框直接修改它 */
	public Map<ChannelTypeEnum, OcHdVisitorDialogInfoMobileForm> channelForms = new HashMap<ChannelTypeEnum, OcHdVisitorDialogInfoMobileForm>();

	/** 各渠道已加载的对话；每个渠道始终是同一个列表对象 */
	private final Map<ChannelTypeEnum, List<MessageLogItem>> messages = new HashMap<ChannelTypeEnum, List<MessageLogItem>>();
	/** 各渠道已知的总条数 */
	private final Map<ChannelTypeEnum, Integer> totals = new HashMap<ChannelTypeEnum, Integer>();
	/** 正在查询的渠道，同一渠道同时只发一个请求 */
	private final Set<ChannelTypeEnum> loading = new HashSet<ChannelTypeEnum>();
	/** 各渠道最近一次请求的序号，较早请求的结果不再处理 */
	private final Map<ChannelTypeEnum, Integer> requestSeqs = new HashMap<ChannelTypeEnum, Integer>();

	@BindFlxAction(actionName = REFRESH_ACTION)
	public void refresh(Action<ChannelTypeEnum> action) {
		ChannelTypeEnum channel = action.getPayload();
		if (channel == null) {
			return;
		}
		OcHdVisitorDialogInfoMobileForm form = formOf(channel);
		form.setCurPage(1);
		load(channel, form, true);
	}

	@BindFlxAction(actionName = MORE_DATA_ACTION)
	public void loadMore(Action<ChannelTypeEnum> action) {
		ChannelTypeEnum channel = action.getPayload();
		if (channel == null) {
			return;
		}
		OcHdVisitorDialogInfoMobileForm form = formOf(channel);
		int loaded = getMessages(channel).size();
		Integer total = totals.get(channel);
		if (total != null && loaded >= total.intValue()) {
			getEventEmitter().emit(NO_MORE_DATA_EVENT, channel);
			return;
		}
		int pageSize = pageSizeOf(form);
		// 下一页按已加载的条数算，筛选后页码被重置为 1 时也不会重复加载
		form.setCurPage(loaded / pageSize + 1);
		load(channel, form, loaded == 0);
	}

	/**
	 * 该渠道已加载的对话（没有时为空列表）。返回的是存放数据的列表本身。
	 */
	public List<MessageLogItem> getMessages(ChannelTypeEnum channel) {
		List<MessageLogItem> list = messages.get(channel);
		if (list == null) {
			list = new ArrayList<MessageLogItem>();
			messages.put(channel, list);
		}
		return list;
	}

	/**
	 * 该渠道第 index 个对话，越界时为 null。
	 */
	public MessageLogItem getMessage(ChannelTypeEnum channel, int index) {
		List<MessageLogItem> list = getMessages(channel);
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	private OcHdVisitorDialogInfoMobileForm formOf(ChannelTypeEnum channel) {
		OcHdVisitorDialogInfoMobileForm form = channelForms.get(channel);
		if (form == null) {
			form = new OcHdVisitorDialogInfoMobileForm();
			channelForms.put(channel, form);
		}
		if (form.getPageSize() == null || form.getPageSize().intValue() <= 0) {
			form.setPageSize(PAGE_SIZE);
		}
		form.setChannelType(channel.getName());
		return form;
	}

	private static int pageSizeOf(OcHdVisitorDialogInfoMobileForm form) {
		return form.getPageSize() != null && form.getPageSize().intValue() > 0 ? form.getPageSize().intValue() : PAGE_SIZE;
	}

	private void load(final ChannelTypeEnum channel, OcHdVisitorDialogInfoMobileForm form, final boolean replace) {
		if (!loading.add(channel) && !replace) {
			return;
		}
		Integer lastSeq = requestSeqs.get(channel);
		final Integer seq = Integer.valueOf(lastSeq == null ? 1 : lastSeq.intValue() + 1);
		requestSeqs.put(channel, seq);
		final int page = form.getCurPage() != null ? form.getCurPage().intValue() : 1;
		String url = HttpClient2.buildUrl(QUERY_KEY, HttpClient2.ConfigScope.LOGIN);
		HttpClient2.post(url, buildParams(channel, form), new HttpClient2.ResponseCallback<Object>() {
			@Override
			public void onSuccess(Object data) {
				if (!seq.equals(requestSeqs.get(channel))) {
					return;
				}
				loading.remove(channel);
				onLoaded(channel, page, replace, data);
			}

			@Override
			public void onFailure(RequestError error) {
				if (!seq.equals(requestSeqs.get(channel))) {
					return;
				}
				loading.remove(channel);
				CommonUtil.logError("查询历史记录出错 channel:" + channel, error);
				getEventEmitter().emit(ERROR_EVENT, channel);
			}
		});
	}

	private Map<String, Object> buildParams(ChannelTypeEnum channel, OcHdVisitorDialogInfoMobileForm form) {
		Map<String, Object> params = new HashMap<String, Object>();
		// 启用的筛选条件先放，下面的固定参数不会被同名条件覆盖
		List<HkHistoryConditionDetailForm> conditions = form.getHkHistoryConditionDetailForms();
		if (conditions != null) {
			for (HkHistoryConditionDetailForm condition : conditions) {
				if (condition == null || CommonUtil.isEmpty(condition.getKey()) || Boolean.FALSE.equals(condition.getEnable())) {
					continue;
				}
				params.put(condition.getKey(), CommonUtil.toStr(condition.getDetail()));
			}
		}
		params.put("channelType", channel.getName());
		params.put("pageNO", form.getCurPage() != null ? form.getCurPage() : Integer.valueOf(1));
		params.put("maxSize", Integer.valueOf(pageSizeOf(form)));
		if (form.getDialogStartTime() != null) {
			params.put("beginTime", CommonUtil.formatDateTime(form.getDialogStartTime()));
		}
		if (form.getDialogEndTime() != null) {
			params.put("endTime", CommonUtil.formatDateTime(form.getDialogEndTime()));
		}
		if (CommonUtil.isNotEmpty(form.getVisitorName())) {
			params.put("visitorName", form.getVisitorName());
		}
		Integer compId = form.getCompId();
		Integer customerId = form.getCustomerId();
		ChatSession session = ServiceManager.getInstance().getSyncService();
		PcCustomerInfo me = session != null ? session.getCurrentCustomer() : null;
		if (me != null) {
			if (compId == null) {
				compId = me.getCompId();
			}
			if (customerId == null) {
				customerId = me.getCustomerId();
			}
		}
		if (compId != null) {
			params.put("compId", compId);
		}
		if (customerId != null) {
			params.put("customerId", customerId);
		}
		return params;
	}

	/**
	 * 结果可以是 QueryResult，也可以是同样结构的 Map（curPage、totalrecord、resultlist），
	 * 或者直接是行的列表。
	 */
	@SuppressWarnings("unchecked")
	private void onLoaded(ChannelTypeEnum channel, int page, boolean replace, Object data) {
		List<?> rows = null;
		Integer total = null;
		if (data instanceof QueryResult) {
			QueryResult<?> result = (QueryResult<?>) data;
			rows = result.getResultlist();
			total = result.getTotalrecord();
		} else if (data instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) data;
			Object list = map.get("resultlist");
			rows = list instanceof List ? (List<?>) list : null;
			total = CommonUtil.toInteger(map.get("totalrecord"));
		} else if (data instanceof List) {
			rows = (List<?>) data;
		}
		List<MessageLogItem> list = getMessages(channel);
		if (replace) {
			list.clear();
		}
		int added = 0;
		if (rows != null) {
			for (Object row : rows) {
				if (row instanceof Map) {
					list.add(toItem(channel, (Map<String, Object>) row));
					added++;
				}
			}
		}
		if (total != null) {
			totals.put(channel, total);
		} else {
			totals.remove(channel);
		}
		CommonUtil.logInfo("messageLog", "历史记录 channel:" + channel + " page:" + page + " rows:" + added + " total:" + total);
		if (list.isEmpty()) {
			getEventEmitter().emit(NO_DATA_EVENT, channel);
			getEventEmitter().emit(NO_MORE_DATA_EVENT, channel);
		} else if ((total != null && list.size() >= total.intValue()) || (total == null && added < pageSizeOf(formOf(channel)))) {
			getEventEmitter().emit(NO_MORE_DATA_EVENT, channel);
		} else {
			getEventEmitter().emit(ADD_DATA_EVENT, channel);
		}
	}

	@SuppressWarnings("unchecked")
	private static MessageLogItem toItem(ChannelTypeEnum channel, Map<String, Object> row) {
		MessageLogItem item = new MessageLogItem();
		item.setChannelType(channel);
		item.setRecId(CommonUtil.toStr(row.get("recId")));
		item.setVisitorId(CommonUtil.toStr(row.get("visitorId")));
		item.setVisitorName(CommonUtil.toStr(row.get("visitorName")));
		item.setSource(CommonUtil.toStr(row.get("sourceName") != null ? row.get("sourceName") : row.get("source")));
		item.setVisitorNum(CommonUtil.toInteger(row.get("visitorNum")));
		item.setCustomerNum(CommonUtil.toInteger(row.get("customerNum")));
		String time = CommonUtil.toStr(row.get("diaStartTime"));
		if (CommonUtil.isEmpty(time)) {
			time = CommonUtil.toStr(row.get("curEnterTime"));
		}
		Date date = CommonUtil.parseDateTime(time);
		item.setDatetime(date != null ? CommonUtil.formatSmartDateTime(date) : time);
		item.setTerminal(terminalIcon(channel, CommonUtil.toStr(row.get("terminalType"))));
		String photo = CommonUtil.toStr(row.get("photo"));
		if (CommonUtil.isNotEmpty(photo)) {
			item.setPhoto(photo);
		} else {
			item.setPhoto(channel.getPlaceholderIcon() != null ? channel.getPlaceholderIcon() : Integer.valueOf(R.drawable.type_normal));
		}
		Object info = row.get("visitorInfo");
		item.setVisitorInfo(info instanceof Map ? new HashMap<String, Object>((Map<String, Object>) info) : new HashMap<String, Object>(row));
		return item;
	}

	/**
	 * 终端图标：电脑 tt_pc、平板 tt_ppc、手机 tt_mb；没有终端类型时，网页访客按电脑，其它渠道按手机。
	 */
	private static Integer terminalIcon(ChannelTypeEnum channel, String terminalType) {
		if ("tt_mb".equals(terminalType)) {
			return R.drawable.device_mobile;
		}
		if ("tt_ppc".equals(terminalType)) {
			return R.drawable.device_pad;
		}
		if ("tt_pc".equals(terminalType) || channel == ChannelTypeEnum.N6_CHANNEL_PC) {
			return R.drawable.device_pc;
		}
		return R.drawable.device_mobile;
	}
}
