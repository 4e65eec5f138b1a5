package android.jalsavel.zap.activity;

import android.comm.enums.ChannelTypeEnum;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 访客资料（只读展示）。
 * <p>
 * 打开方式有两种：
 * <ul>
 * <li>"data" 里放 item（MobileDialogItem 网页访客、ChildItem 小程序/微信客服/微博/抖音访客、SdkDialogItem APP 访客），
 * 可选 ReadOnly=true（从历史记录打开，不提供名片等操作）；</li>
 * <li>旧的对话页直接放 item=对话ID（Long）和 flag，按对话ID在会话数据里找访客，找不到时按网页访客处理。</li>
 * </ul>
 * 资料先取会话数据里最新的访客表单（ChatSession.getMobileVisitor / getWxDialog / getSdkVisitor），
 * 没有时用 item 带来的表单；网页访客再用 td_visitor_info(recId) 向服务器取详细资料。
 */
public class VisitorDataActivity extends BaseNotifyActivity {

	private static final int MENU_REFRESH = 1;
	private static final int MENU_CARD = 2;

	/** 打开时传入（或按对话ID构造）的访客项 */
	private DialogItem item;
	/** 对话ID */
	private Long recId;
	/** 只读：不显示名片等操作 */
	private boolean readOnly;
	/** 网页访客从服务器取到的详细资料 */
	private TdVisitorInfoForm visitorInfo;
	/** 正在向服务器取资料 */
	private boolean loading;

	private ImageView iconView;
	private TextView nameView;
	private TextView descView;
	private LinearLayout infoContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_visitor_data);
		iconView = (ImageView) findViewById(R.id.visitorIcon);
		nameView = (TextView) findViewById(R.id.visitorName);
		descView = (TextView) findViewById(R.id.visitorDesc);
		infoContent = (LinearLayout) findViewById(R.id.infoContent);

		if (!readIntent()) {
			ToastHelper.showToast(this, "访客已不存在！");
			finish();
			return;
		}
		setTitleText("访客资料");
		render();
		if (isWebVisitor()) {
			loadVisitorInfo();
		}
	}

	/**
	 * 读取打开参数：data{item, ReadOnly} 或 item=对话ID。没有可显示的访客时返回 false。
	 */
	@SuppressWarnings("unchecked")
	private boolean readIntent() {
		Object obj;
		Map<String, Object> data = null;
		try {
			data = (Map<String, Object>) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			CommonUtil.logError("访客资料参数", e);
		}
		if (data != null) {
			obj = data.get("item");
			readOnly = CommonUtil.isTrue(data.get("ReadOnly"));
		} else {
			obj = getIntent().getSerializableExtra("item");
		}
		if (obj instanceof DialogItem) {
			item = (DialogItem) obj;
			recId = item.getRecId();
			return true;
		}
		recId = CommonUtil.toLong(obj);
		if (recId == null) {
			return false;
		}
		item = findItem(recId);
		return true;
	}

	/**
	 * 按对话ID在会话数据里找访客并构造对应的访客项；都没有时当作网页访客（之后从服务器取资料）。
	 */
	private DialogItem findItem(Long id) {
		ChatSession session = getDataCache();
		if (session != null) {
			TdVisitorInfoMobileForm mobile = session.getMobileVisitor(id);
			if (mobile != null) {
				MobileDialogItem mobileItem = new MobileDialogItem();
				mobileItem.setForm(mobile);
				mobileItem.setRecId(id);
				return mobileItem;
			}
			WxVisitorDialogForm wx = session.getWxDialog(id);
			if (wx != null) {
				ChildItem childItem = new ChildItem();
				childItem.setForm(wx);
				childItem.setRecId(id);
				return childItem;
			}
			SdkTdVisitorInfoForm sdk = session.getSdkVisitor(id);
			if (sdk != null) {
				SdkDialogItem sdkItem = new SdkDialogItem();
				sdkItem.setForm(sdk);
				sdkItem.setRecId(id);
				return sdkItem;
			}
		}
		MobileDialogItem webItem = new MobileDialogItem();
		webItem.setRecId(id);
		return webItem;
	}

	/** 网页（PC/手机网站）访客：可以取详细资料、设置名片 */
	private boolean isWebVisitor() {
		return item instanceof MobileDialogItem;
	}

	// ------------------------------------------------------------------ 当前表单

	private TdVisitorInfoMobileForm getMobileForm() {
		ChatSession session = getDataCache();
		TdVisitorInfoMobileForm form = session == null || recId == null ? null : session.getMobileVisitor(recId);
		return form != null ? form : ((MobileDialogItem) item).getForm();
	}

	private WxVisitorDialogForm getWxForm() {
		ChatSession session = getDataCache();
		WxVisitorDialogForm form = session == null || recId == null ? null : session.getWxDialog(recId);
		return form != null ? form : ((ChildItem) item).getForm();
	}

	private SdkTdVisitorInfoForm getSdkForm() {
		ChatSession session = getDataCache();
		SdkTdVisitorInfoForm form = session == null || recId == null ? null : session.getSdkVisitor(recId);
		return form != null ? form : ((SdkDialogItem) item).getForm();
	}

	// ------------------------------------------------------------------ 显示

	/**
	 * 按访客类型重建整页资料
	 */
	private void render() {
		infoContent.removeAllViews();
		ChannelTypeEnum channel = item.getChannel();
		String name = CommonUtil.toStr(item.getName());
		Integer status = item.getStatus();
		Integer csId = item.getCsId();

		if (item instanceof MobileDialogItem) {
			TdVisitorInfoMobileForm form = getMobileForm();
			if (form != null) {
				name = CommonUtil.isNotEmpty(name) ? name : CommonUtil.toStr(form.getVisitorName());
				status = form.getCurStatus() != null ? form.getCurStatus() : status;
				csId = form.getCurCsId() != null ? form.getCurCsId() : csId;
			} else if (visitorInfo != null) {
				name = CommonUtil.isNotEmpty(name) ? name : CommonUtil.toStr(visitorInfo.getVisitorName());
				status = visitorInfo.getCurStatus() != null ? visitorInfo.getCurStatus() : status;
				csId = visitorInfo.getCurCsId() != null ? visitorInfo.getCurCsId() : csId;
			}
			iconView.setImageResource(form != null ? CommonUtil.getTerminalIcon(form)
					: (item.getIconRes() != 0 ? item.getIconRes() : R.drawable.type_normal));
			renderBase(channel, status, csId);
			renderMobile(form);
			renderDetail();
		} else if (item instanceof ChildItem) {
			WxVisitorDialogForm form = getWxForm();
			if (form != null) {
				String nick = CommonUtil.toStr(form.getWxNick());
				String realName = CommonUtil.toStr(form.getRealName());
				if (CommonUtil.isNotEmpty(realName)) {
					name = realName + (CommonUtil.isNotEmpty(nick) ? "(" + nick + ")" : "");
				} else if (CommonUtil.isNotEmpty(nick)) {
					name = nick;
				}
			}
			Integer placeholder = channel == null ? null : channel.getPlaceholderIcon();
			String icon = form != null && CommonUtil.isNotEmpty(form.getWxIcon()) ? form.getWxIcon() : item.getIcon();
			ImageLoader.getInstance().displayImage(icon, iconView,
					AppUtil.createImageOptions(placeholder != null ? placeholder.intValue() : R.drawable.wx_placeholder));
			renderBase(channel, status, csId);
			renderWx(form);
		} else if (item instanceof SdkDialogItem) {
			SdkTdVisitorInfoForm form = getSdkForm();
			if (form != null && CommonUtil.isEmpty(name)) {
				name = CommonUtil.getVisitorDisplayName(form);
			}
			ChatSession session = getDataCache();
			String icon = form != null && session != null ? session.getAppIcon(form.getAppId()) : item.getIcon();
			ImageLoader.getInstance().displayImage(CommonUtil.isEmpty(icon) ? null : ServerApi.getFileUrl(icon), iconView,
					AppUtil.createImageOptions(R.drawable.sdk_placeholder));
			renderBase(channel, status, csId);
			renderSdk(form);
		} else {
			iconView.setImageResource(R.drawable.type_normal);
			renderBase(channel, status, csId);
		}

		nameView.setText(CommonUtil.isEmpty(name) ? "访客" : name);
		StringBuilder desc = new StringBuilder();
		if (channel != null) {
			desc.append(channel.getDescribed());
		}
		String statusText = statusText(status);
		if (CommonUtil.isNotEmpty(statusText)) {
			desc.append(desc.length() > 0 ? "  " : "").append(statusText);
		}
		descView.setText(desc.toString());
	}

	/** 各类访客共有的基本信息 */
	private void renderBase(ChannelTypeEnum channel, Integer status, Integer csId) {
		addSection("基本信息");
		addRow("访客ID", item.getVisitorId());
		addRow("对话ID", recId);
		addRow("渠道", channel == null ? null : channel.getDescribed());
		addRow("来源", item.getSource());
		addRow("状态", statusText(status));
		addRow("接待客服", csId == null ? null : CommonUtil.getDisplayName(csId));
		ChatSession session = getDataCache();
		if (session != null && recId != null) {
			String remark = item instanceof SdkDialogItem ? session.getSdkVisitorRemark(recId) : session.getVisitorRemark(recId);
			addRow("备注", remark);
		}
	}

	/** 网页访客：会话数据里的表单 */
	private void renderMobile(TdVisitorInfoMobileForm form) {
		if (form == null) {
			return;
		}
		addSection("本次访问");
		addRow("来源方式", CommonUtil.getSourceDescription(this, form));
		addRow("搜索引擎", form.getSearchEngine());
		addRow("搜索关键词", form.getKeyword());
		addRow("推广关键词", form.getBidWord());
		addRow("地区", form.getSourceProvince());
		addRow("IP", joinIp(form.getSourceIp(), form.getSourceIpInfo()));
		addRow("终端", terminalText(form.getTerminalType()));
		addRow("语言", form.getLanguage());
		addRow("正在浏览", CommonUtil.isNotEmpty(form.getCurViewPageTitle()) ? form.getCurViewPageTitle() : form.getCurViewPage());
		addRow("页面地址", form.getCurViewPage());
		addRow("进入时间", form.getCurEnterTime());
		addRow("访问时长(秒)", form.getTotalVisitTime());
		addRow("离开时间", form.getLeaveTime());
		addRow("上次对话时间", form.getPreDiaTime());
	}

	/** 网页访客：从服务器取到的详细资料 */
	private void renderDetail() {
		if (visitorInfo == null) {
			if (loading) {
				addSection("详细资料加载中…");
			}
			return;
		}
		TdVisitorInfoForm info = visitorInfo;
		addSection("详细资料");
		addRow("首次访问", info.getFirstVisitTime());
		addRow("上次访问", info.getPreVisitTime());
		addRow("本次进入", info.getCurEnterTime());
		addRow("本次停留(秒)", info.getCurStayTime());
		addRow("累计访问(秒)", info.getTotalVisitTime());
		addRow("本次浏览页数", info.getCurVisitorPages());
		addRow("上次浏览页数", info.getPreVisitPages());
		addRow("来源说明", info.getSourceText());
		addRow("来源网址", info.getSourceUrl());
		addRow("来源域名", info.getSourceDomain());
		addRow("搜索引擎", info.getSearchEngine());
		addRow("关键词", info.getKeyword());
		addRow("地区", info.getSourceProvince());
		addRow("IP", joinIp(info.getSourceIp(), info.getSourceIpInfo()));
		addRow("终端", terminalText(info.getTerminalType()));
		addRow("操作系统", info.getOperatingSystem());
		addRow("浏览器", info.getBrowser());
		addRow("分辨率", info.getResolution());
		addRow("语言", info.getLanguage());
		addRow("正在浏览", CommonUtil.isNotEmpty(info.getCurViewPageTitle()) ? info.getCurViewPageTitle() : info.getCurViewPage());
		addRow("对话页面", info.getDiaPage());
		addRow("首次接待客服", info.getFirstCsId() == null ? null : CommonUtil.getDisplayName(info.getFirstCsId()));
		addRow("上次接待客服", info.getPreCsId() == null ? null : CommonUtil.getDisplayName(info.getPreCsId()));
		addRow("上次对话时间", info.getPreDiaTime());
		addRow("访客消息数", info.getVisitorSendNum());
		addRow("客服消息数", info.getCsSendNum());
		addRow("接受邀请次数", info.getAcceptInvite());
		addRow("拒绝邀请次数", info.getRefuseInvite());
		addRow("服务评价", info.getServiceEvaluate());
		addRow("说明", info.getInfo());
		addRow("浏览器标识", info.getUserAgent());
	}

	/** 小程序、微信客服、微博、抖音访客 */
	private void renderWx(WxVisitorDialogForm form) {
		if (form == null) {
			return;
		}
		addSection("访客信息");
		addRow("昵称", form.getWxNick());
		addRow("真实姓名", form.getRealName());
		addRow("性别", sexText(form.getWxSex()));
		addRow("城市", form.getWxCity());
		addRow("接入账号", form.getAccountName());
		addRow("最后互动", form.getTouchTime());
		addRow("状态时间", form.getCurStatusTime());
		addRow("上次结束", form.getLastEndDialogTime());
		addRow("访客消息数", form.getVisitorSendNum());
		addRow("客服消息数", form.getCsSendNum());
	}

	/** APP 访客 */
	private void renderSdk(SdkTdVisitorInfoForm form) {
		if (form == null) {
			return;
		}
		addSection("应用信息");
		addRow("应用", form.getAppName());
		addRow("应用版本", form.getAppEdition());
		addRow("接入平台", form.getAppSys());
		addRow("系统版本", form.getAppVersion());
		addRow("接入设备", form.getAppDevice());
		addSection("访问信息");
		addRow("地区", form.getSourceProvince());
		addRow("IP", form.getSourceIp());
		addRow("初次接入", form.getFirstVisitTime());
		addRow("本次接待", form.getCurVisitTime());
		addRow("本次结束", form.getCurEndTime());
		addRow("上轮接入", form.getPreVisitTime());
		addRow("上轮对话", form.getPreDialogTime());
		addRow("服务时长(秒)", form.getTotalVisitTime());
		addRow("访客消息数", form.getVisitorSendNum());
		addRow("客服消息数", form.getCsSendNum());
		addRow("服务评价", form.getServiceEvaluate());
		addRow("访客备注", form.getRemark());
		addRow("浏览器标识", form.getUserAgent());
	}

	private void addSection(String title) {
		TextView view = new TextView(this);
		int padding = CommonUtil.dpToPx(this, 12);
		view.setPadding(padding, padding, padding, CommonUtil.dpToPx(this, 6));
		view.setTextSize(13f);
		view.setTextColor(Color.parseColor("#FF888888"));
		view.setText(title);
		infoContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 一行 "名称  值"；值为空时不显示该行，日期按 yyyy-MM-dd HH:mm:ss 显示
	 */
	private void addRow(String label, Object value) {
		String text = value instanceof Date ? CommonUtil.formatDateTime((Date) value) : CommonUtil.toStr(value).trim();
		if (CommonUtil.isEmpty(text)) {
			return;
		}
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(Color.WHITE);
		int padding = CommonUtil.dpToPx(this, 12);
		row.setPadding(padding, CommonUtil.dpToPx(this, 10), padding, CommonUtil.dpToPx(this, 10));

		TextView labelView = new TextView(this);
		labelView.setTextSize(15f);
		labelView.setTextColor(Color.parseColor("#FF666666"));
		labelView.setText(label);
		row.addView(labelView, new LinearLayout.LayoutParams(CommonUtil.dpToPx(this, 110),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView valueView = new TextView(this);
		valueView.setTextSize(15f);
		valueView.setTextColor(Color.parseColor("#FF333333"));
		valueView.setGravity(Gravity.LEFT);
		valueView.setTextIsSelectable(true);
		valueView.setText(text);
		row.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 1;
		infoContent.addView(row, lp);
	}

	private static String statusText(Integer status) {
		if (status == null) {
			return "";
		}
		switch (status.intValue()) {
		case OcConstant.DL_VISITOR_STATUS_NO:
			return "未对话";
		case OcConstant.DL_VISITOR_STATUS_DIALOGING:
			return "对话中";
		case OcConstant.DL_VISITOR_STATUS_TURNING:
			return "转接中";
		case OcConstant.DL_VISITOR_STATUS_INVITING:
			return "邀请中";
		case OcConstant.DL_VISITOR_STATUS_WAITING:
			return "等待中";
		case OcConstant.DL_VISITOR_STATUS_READING:
			return "已阅读留言";
		case OcConstant.DL_VISITOR_STATUS_LEAVE:
			return "已离开";
		default:
			return "";
		}
	}

	private static String terminalText(String terminalType) {
		if ("tt_mb".equals(terminalType)) {
			return "手机";
		}
		if ("tt_ppc".equals(terminalType)) {
			return "平板";
		}
		if ("tt_pc".equals(terminalType)) {
			return "电脑";
		}
		return CommonUtil.toStr(terminalType);
	}

	private static String sexText(Integer sex) {
		if (sex == null) {
			return "";
		}
		return sex.intValue() == 1 ? "男" : (sex.intValue() == 2 ? "女" : "未知");
	}

	private static String joinIp(String ip, String ipInfo) {
		String text = CommonUtil.toStr(ip);
		if (CommonUtil.isNotEmpty(ipInfo)) {
			text = text + (text.length() > 0 ? " " : "") + ipInfo;
		}
		return text;
	}

	// ------------------------------------------------------------------ 服务器资料

	/**
	 * 网页访客：td_visitor_info(recId) 取详细资料，返回后重建页面
	 */
	private void loadVisitorInfo() {
		if (recId == null || loading) {
			return;
		}
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		loading = true;
		showLoading(true);
		render();
		final Long id = recId;
		new AsyncTask<Void, Void, TdVisitorInfoForm>() {
			@Override
			protected TdVisitorInfoForm doInBackground(Void... params) {
				try {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("recId", id);
					KsMessage message = (KsMessage) ServerApi.request("td_visitor_info", args);
					return toVisitorInfo(message.getBean());
				} catch (Throwable e) {
					showError(e);
					CommonUtil.logError("查询访客资料出错", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(TdVisitorInfoForm result) {
				loading = false;
				showLoading(false);
				if (isFinishing()) {
					return;
				}
				if (result != null) {
					visitorInfo = result;
				}
				render();
			}
		}.execute();
	}

	/**
	 * 服务器返回的资料：TdVisitorInfoForm 本身，或装着它的 Map，或它的字段 Map
	 */
	@SuppressWarnings("unchecked")
	private static TdVisitorInfoForm toVisitorInfo(Object bean) {
		if (bean == null) {
			return null;
		}
		if (bean instanceof TdVisitorInfoForm) {
			return (TdVisitorInfoForm) bean;
		}
		if (bean instanceof Map) {
			for (Object value : ((Map<String, Object>) bean).values()) {
				if (value instanceof TdVisitorInfoForm) {
					return (TdVisitorInfoForm) value;
				}
			}
		}
		return JSON.parseObject(JSON.toJSONString(bean), TdVisitorInfoForm.class);
	}

	// ------------------------------------------------------------------ 菜单

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isWebVisitor()) {
			menu.add(0, MENU_REFRESH, 0, "刷新").setIcon(R.drawable.actionic_sync)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if (!readOnly) {
				menu.add(0, MENU_CARD, 1, "访客名片").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (super.onOptionsItemSelected(menuItem)) {
			return true;
		}
		switch (menuItem.getItemId()) {
		case MENU_REFRESH:
			loadVisitorInfo();
			return true;
		case MENU_CARD:
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("item", item);
			AppUtil.startActivityWithData(this, data, VisitorCardActivity.class);
			return true;
		default:
			return false;
		}
	}
}
