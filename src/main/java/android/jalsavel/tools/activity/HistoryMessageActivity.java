/*
 * Shows the stored message history of one visitor, whose MessageLogItem arrives as the "Model"
 * intent extra. onCreate registers a HistoryStore with the Dispatcher, subscribes to its
 * "LoadDataEvent" and builds a channel-specific adapter over store.getRecords(). It then
 * dispatches "HistoryMessageLoadDataAction" with the channel type and recId and shows the loading
 * indicator. The event callback either shows the RequestError in a toast or refreshes the adapter.
 * Long-pressing a record opens a menu dialog chosen by the record's form class, and the options
 * item opens a visitor details screen built from the same model.
 */
package android.jalsavel.tools.activity;

import android.comm.enums.ChannelTypeEnum;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.KSApplication;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.adapter.ChatRecordAdapter;
import android.jalsavel.adapter.SdkRecordAdapter;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.RequestError;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.Dispatcher;
import android.jalsavel.y2k17.flux.EventEmitter;
import android.jalsavel.tools.store.HistoryStore;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.customui.SdkMessageMenuDialog;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.jalsavel.zap.customui.MessageMenuDialog2;
import android.jalsavel.zap.adapter.MessageRecordAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;

import android.jalsavel.tools.model.MessageLogItem;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HistoryMessageActivity extends BaseNotifyActivity {
	private HistoryStore store;
	private MessageLogItem model;
	private BaseAdapter adapter;

	private void registerLoadListener() {
		// A null payload means the load succeeded, and any non-null payload is cast to
		// RequestError, so a payload of another type would throw a ClassCastException.
		store.getEventEmitter().addListener("LoadDataEvent", new EventEmitter.Listener() {
			@Override
			public void onEvent(String keyName, Object data) {
				showLoading(false);
				if (data != null) {
					RequestError errorInfo = (RequestError)data;
					String errorMsg = HttpClient2.getErrorMessage(errorInfo);
					Toast.makeText(KSApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					// This branch must mirror the adapter choice in onCreate, because each cast
					// only holds for the adapter class picked there for that channel type; the PC
					// adapter updates its time labels instead of calling refreshData.
					if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_PC) {
						MessageRecordAdapter pcRecordAdapter = (MessageRecordAdapter)adapter;
						pcRecordAdapter.updateTimeLabels();
					} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_SDK) {
						SdkRecordAdapter sdkRecordAdapter = (SdkRecordAdapter)adapter;
						sdkRecordAdapter.refreshData();
					} else {
						ChatRecordAdapter chatRecordAdapter = (ChatRecordAdapter)adapter;
						chatRecordAdapter.refreshData();
					}
					// The adapter is notified only on success, so after an error the list keeps
					// showing whatever it held before.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private ChildItem buildDefaultNode() {
		ChildItem node = buildBaseNode();
		node.setHistory(true);
		node.setChannel(model.getChannelType());
		return node;
	}

	/**
	 * Same as the base node with the history flag, plus the douyin flag.
	 */
	private ChildItem buildDouyinNode() {
		ChildItem node = buildBaseNode();
		node.setHistory(true);
		node.setDouyin(true);
		node.setChannel(model.getChannelType());
		return node;
	}

	/**
	 * Same as the base node with the history flag, plus the microblog flag.
	 */
	private ChildItem buildMicroblogNode() {
		ChildItem node = buildBaseNode();
		node.setHistory(true);
		node.setMicroblog(true);
		node.setChannel(model.getChannelType());
		return node;
	}

	/**
	 * Builds a MobileDialogItem instead of a ChildItem and uses a fixed icon; unlike buildBaseNode
	 * it sets no source.
	 */
	private MobileDialogItem buildPcVisitorNode() {
		MobileDialogItem node = new MobileDialogItem();
		// Long.parseLong throws NumberFormatException if the model's recId is null or not numeric.
		node.setRecId(Long.parseLong(model.getRecId()));
		node.setName(CommonUtil.toStr(model.getVisitorName()));
		node.setVisitorId(CommonUtil.toStr(model.getVisitorId()));
		node.setIconRes(R.drawable.type_normal);
		node.setChannel(model.getChannelType());
		return node;
	}

	private SdkDialogItem buildSdkVisitorNode() {
		SdkDialogItem node = new SdkDialogItem();
		node.setChannel(model.getChannelType());
		node.setRecId(Long.parseLong(model.getRecId()));
		node.setName(CommonUtil.toStr(model.getVisitorName()));
		node.setVisitorId(CommonUtil.toStr(model.getVisitorId()));
		// Serialising the visitor info to JSON and parsing it back converts whatever object the
		// model holds into an SdkTdVisitorInfoForm; if the info is null, fastjson yields a null
		// form and the next line throws a NullPointerException.
		SdkTdVisitorInfoForm sdkTdVisitorInfoForm = JSON.parseObject(JSON.toJSONString(model.getVisitorInfo()),
																	 SdkTdVisitorInfoForm.class);
		node.setStatus(sdkTdVisitorInfoForm.getCurStatus());
		String source = CommonUtil.toStr(getDataCache().getAppIcon(sdkTdVisitorInfoForm.getAppId()));
		node.setSource(source);
		node.setOrder("desc");
		node.setCsId(sdkTdVisitorInfoForm.getCurCsId());
		// This replaces the raw visitor name set above with the name derived from the form.
		node.setName(CommonUtil.getVisitorDisplayName(sdkTdVisitorInfoForm));
		// The time text and last time are the moment the node is built, not the time of any
		// record.
		node.setTimeText(CommonUtil.formatTime(new Date()));
		node.setLastTime(new Date());
		node.setForm(sdkTdVisitorInfoForm);
		return node;
	}

	/**
	 * Same content as buildDefaultNode: the base node with the history flag set.
	 */
	private ChildItem buildWxkfNode() {
		ChildItem node = buildBaseNode();
		node.setHistory(true);
		node.setChannel(model.getChannelType());
		return node;
	}

	/**
	 * Fields shared by every ChildItem node. A null source becomes an empty string.
	 */
	private ChildItem buildBaseNode() {
		ChildItem node = new ChildItem();
		node.setRecId(Long.parseLong(model.getRecId()));
		node.setName(CommonUtil.toStr(model.getVisitorName()));
		node.setVisitorId(CommonUtil.toStr(model.getVisitorId()));
		node.setSource(model.getSource() != null ? model.getSource().toString() : "");
		node.setChannel(model.getChannelType());
		return node;
	}

	private ChildItem buildFlaggedNode() {
		ChildItem node = buildBaseNode();
		node.setHistory(true);
		node.setChannel(model.getChannelType());
		return node;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_message);
		// A missing "Model" extra leaves model null, and setTitleText on the next line then throws
		// a NullPointerException.
		model = (MessageLogItem)getIntent().getSerializableExtra("Model");
		setTitleText(model.getVisitorName());
		store = Dispatcher.getInstance().registerStore(HistoryStore.class);
		// The listener is registered after the store is assigned and before the load action is
		// dispatched below, so the result event has a receiver when it arrives.
		registerLoadListener();
		ViewGroup layoutContainer = (ViewGroup)findViewById(R.id.layout_container);
		ListView listView = new ListView(this);
		listView.setDividerHeight(0);
		layoutContainer.addView(listView);
		List historyList = store.getRecords();
		if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_PC) {
			adapter = new MessageRecordAdapter(this, historyList, buildPcVisitorNode(), false);
		} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_SDK) {
			adapter = new SdkRecordAdapter(this, historyList, buildSdkVisitorNode(), false);
		} else {
			// All channels other than PC and SDK use ChatRecordAdapter with the base node, not
			// with a history-flagged node.
			adapter = new ChatRecordAdapter(this, historyList, buildBaseNode(), false);
		}
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				Object object = adapter.getItem(position);
				// Returning false for null items and for records whose recType is 3 shows no
				// dialog and leaves the long press unconsumed. Other item classes show no dialog
				// but still return true.
				if (object == null) {
					return false;
				} else if (object instanceof TdDialogRecordForm) {
					TdDialogRecordForm tdDialogRecordForm = (TdDialogRecordForm)object;
					if (Objects.equals(tdDialogRecordForm.getRecType(), Integer.valueOf(3))) {
						return false;
					}
					new MessageMenuDialog(context, tdDialogRecordForm, model.getVisitorName(), null).show();
				} else if (object instanceof WxDialogRecordForm) {
					WxDialogRecordForm wxDialogRecordForm = (WxDialogRecordForm)object;
					if (Objects.equals(wxDialogRecordForm.getRecType(), Integer.valueOf(3))) {
						return false;
					}
					// Formatting uses the record's type and send time, plus two flags that are
					// true only when the channel is microblog or douyin.
					String recContent = MessageUtil.formatContent(wxDialogRecordForm.getContent(), wxDialogRecordForm.getRecType(),
													  wxDialogRecordForm.getSendTime(),
													  Objects.equals(model.getChannelType(), ChannelTypeEnum.N6_CHANNEL_MICROBLOG),
													  Objects.equals(model.getChannelType(), ChannelTypeEnum.N6_CHANNEL_DOUYIN));
					new MessageMenuDialog2(context, null, model.getVisitorName(), MessageUtil.toDisplayText(recContent)).show();
				} else if (object instanceof SdkTdDialogRecordForm) {
					SdkTdDialogRecordForm sdkTdDialogRecordForm = (SdkTdDialogRecordForm)object;
					if (Objects.equals(sdkTdDialogRecordForm.getRecType(), Integer.valueOf(3))) {
						return false;
					}
					String recContent = sdkTdDialogRecordForm.getRecContent();
					new SdkMessageMenuDialog(context, null, model.getVisitorName(), MessageUtil.toDisplayText(recContent)).show();
				}
				return true;
			}
		});
		// The store receives the channel type and the record id; the result comes back through the
		// "LoadDataEvent" listener.
		Map params = new HashMap<>();
		params.put("type", model.getChannelType());
		params.put("recId", model.getRecId());
		Dispatcher.getInstance().dispatch(new Action<>("HistoryMessageLoadDataAction", params));
		showLoading(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.VISITOR_INFO).setIcon(R.drawable.actionic_vinfo).setShowAsAction(2);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registerStore call from onCreate, so the Dispatcher does not keep the
		// HistoryStore after the screen is gone.
		Dispatcher.getInstance().unregisterStore(HistoryStore.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the base class handles stop here; every other item opens visitor details below.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		Map<String, Object> params = new HashMap<>();
		// PC and SDK open VisitorDataActivity without a "ReadOnly" flag. WX uses the "wxItem" key
		// and WeixinDatumActivity. All other channels pass a read-only "item" to
		// VisitorDataActivity.
		if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_PC) {
			params.put("item", buildPcVisitorNode());
			AppUtil.startActivityWithData(this, params, VisitorDataActivity.class);
		} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_WX) {
			// The WX node comes from buildBaseNode, so unlike the other branches it does not have
			// the history flag set.
			params.put("wxItem", buildBaseNode());
			params.put("ReadOnly", Boolean.TRUE);
			openActivity(this, params, WeixinDatumActivity.class);
		} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_SDK) {
			params.put("item", buildSdkVisitorNode());
			AppUtil.startActivityWithData(this, params, VisitorDataActivity.class);
		} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_WXKF) {
			params.put("item", buildWxkfNode());
			params.put("ReadOnly", Boolean.TRUE);
			openActivity(this, params, VisitorDataActivity.class);
		} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_MICROBLOG) {
			params.put("item", buildMicroblogNode());
			params.put("ReadOnly", Boolean.TRUE);
			openActivity(this, params, VisitorDataActivity.class);
		} else if (model.getChannelType() == ChannelTypeEnum.N6_CHANNEL_DOUYIN) {
			params.put("item", buildDouyinNode());
			params.put("ReadOnly", Boolean.TRUE);
			openActivity(this, params, VisitorDataActivity.class);
		} else {
			params.put("item", buildDefaultNode());
			params.put("ReadOnly", Boolean.TRUE);
			openActivity(this, params, VisitorDataActivity.class);
		}
		return true;
	}
}
