package android.jalsavel.tools.store;

import android.comm.enums.ChannelTypeEnum;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.BindFlxAction;
import android.jalsavel.y2k17.flux.FluxStore;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.RequestError;
import android.jalsavel.y2k17.model.DialogRecordConverter;

import cn.jalsavel.comm.QueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次历史对话的消息（HistoryMessageActivity）。
 * <p>
 * HistoryMessageLoadDataAction 的负载是 {type: 渠道 ChannelTypeEnum, recId: 对话记录号}。按渠道请求：
 * 网页 oc_his_getRecord（recId, isHis=true），APP sdk_queryDialogRecordsHis，其它（微信类渠道）
 * wx_queryDialogRecords（recId, pageSize 取全部）。记录经 DialogRecordConverter 转成各渠道的记录表单，
 * 放进 getRecords() 的列表（始终是同一个列表对象，页面的适配器直接用它）。
 * <p>
 * 完成后发 LoadDataEvent：成功时参数为 null，失败时为 RequestError。
 */
public class HistoryStore extends FluxStore {

	public static final String LOAD_DATA_ACTION = "HistoryMessageLoadDataAction";
	public static final String LOAD_DATA_EVENT = "LoadDataEvent";

	private final List<Serializable> records = new ArrayList<Serializable>();

	@BindFlxAction(actionName = LOAD_DATA_ACTION)
	public void loadData(Action<Map<String, Object>> action) {
		Map<String, Object> payload = action.getPayload();
		Object type = payload != null ? payload.get("type") : null;
		ChannelTypeEnum channel = type instanceof ChannelTypeEnum ? (ChannelTypeEnum) type : ChannelTypeEnum.N6_CHANNEL_PC;
		Long recId = payload != null ? CommonUtil.toLong(payload.get("recId")) : null;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", recId);
		String key;
		if (channel == ChannelTypeEnum.N6_CHANNEL_PC) {
			key = "oc_his_getRecord";
			params.put("isHis", Boolean.TRUE);
		} else if (channel == ChannelTypeEnum.N6_CHANNEL_SDK) {
			key = "sdk_queryDialogRecordsHis";
			params.put("pageSize", Integer.valueOf(Integer.MAX_VALUE));
		} else {
			key = "wx_queryDialogRecords";
			params.put("pageSize", Integer.valueOf(Integer.MAX_VALUE));
		}
		String url = HttpClient2.buildUrl(key, HttpClient2.ConfigScope.LOGIN);
		HttpClient2.post(url, params, new HttpClient2.ResponseCallback<Object>() {
			@Override
			public void onSuccess(Object data) {
				records.clear();
				List<Object> rows = rowsOf(data);
				for (Serializable record : DialogRecordConverter.toDialogRecords(rows)) {
					// 不认识的记录类型转换后为 null，不放进列表
					if (record != null) {
						records.add(record);
					}
				}
				getEventEmitter().emit(LOAD_DATA_EVENT, null);
			}

			@Override
			public void onFailure(RequestError error) {
				CommonUtil.logError("查询历史消息出错", error);
				getEventEmitter().emit(LOAD_DATA_EVENT, error);
			}
		});
	}

	/**
	 * 已加载的记录（网页为 TdDialogRecordForm，APP 为 SdkTdDialogRecordForm，微信类为 WxDialogRecordForm）。
	 */
	public List<Serializable> getRecords() {
		return records;
	}

	/**
	 * 结果可以是记录列表，也可以是分页结果（QueryResult 或带 resultlist 的 Map）。
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> rowsOf(Object data) {
		Object list = data;
		if (data instanceof QueryResult) {
			list = ((QueryResult<?>) data).getResultlist();
		} else if (data instanceof Map) {
			list = ((Map<String, Object>) data).get("resultlist");
		}
		return list instanceof List ? new ArrayList<Object>((List<Object>) list) : new ArrayList<Object>();
	}
}
