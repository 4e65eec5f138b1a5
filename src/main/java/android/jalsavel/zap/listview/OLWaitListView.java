package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线页第三页“等待列表”：等待接待的访客（状态 4），以及正在转接给我的对话（状态 2）。
 * <p>
 * 列表项的生成、提示标记（getAlertSize / unmark*Alert / clearAlertKeys）、打开对话沿用
 * OLMessageListView；不同的是数据只来自内存中的访客，不读写消息列表的本地文件。
 * 新进入等待列表的访客会加上提示标记并响铃、通知。
 */
public class OLWaitListView extends OLMessageListView {

	public OLWaitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEmptyView(View view) {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("暂无等待接待的访客");
	}

	/**
	 * 从内存中的访客重新生成等待列表（不提示）
	 */
	public void reloadItems() {
		clearAll();

		List<TdVisitorInfoMobileForm> mobiles = getMemoryService().getMobileVisitors();
		if (mobiles != null) {
			for (TdVisitorInfoMobileForm form : mobiles) {
				if (isWaiting(form)) addWaitingMobile(form);
			}
		}
		List<WxVisitorDialogForm> wxForms = getMemoryService().getWxDialogs();
		if (wxForms != null) {
			for (WxVisitorDialogForm form : wxForms) {
				if (isWaiting(form)) addWaitingWx(form);
			}
		}
		List<SdkTdVisitorInfoForm> sdkForms = getMemoryService().getSdkVisitors();
		if (sdkForms != null) {
			for (SdkTdVisitorInfoForm form : sdkForms) {
				if (isWaiting(form)) addWaitingSdk(form);
			}
		}
		refresh();
	}

	/**
	 * 某个访客的状态有变化：进入等待（或转接给我）时加入列表并提示，否则移出列表
	 *
	 * @param params [recId, 原recId]；原recId 为 null 或 0 表示没有换过对话ID
	 */
	public void updateVisitor(Long[] params) {
		if (params == null || params.length == 0 || params[0] == null) return;
		Long recId = params[0];
		Long oldRecId = params.length > 1 ? params[1] : null;

		if (oldRecId != null && oldRecId.longValue() != 0L) {
			removeWithAlerts(oldRecId);
		}
		boolean existed = findItemById(recId) != null;
		// 先只去掉列表项，仍在等待时保留原来的提示标记
		removeRow(recId);

		boolean added = false;
		int notifyType = 1;
		String notifyText = "访客请求对话，正在等待应答";
		TdVisitorInfoMobileForm mobile = getMemoryService().getMobileVisitor(recId);
		WxVisitorDialogForm wx = getMemoryService().getWxDialog(recId);
		SdkTdVisitorInfoForm sdk = getMemoryService().getSdkVisitor(recId);
		if (mobile != null) {
			if (isWaiting(mobile)) {
				addWaitingMobile(mobile);
				added = true;
				if (!existed) markMobileAlert(recId);
				if (NumberUtils.isEqualsInt(mobile.getCurStatus(), OcConstant.DL_VISITOR_STATUS_TURNING)) {
					notifyType = 2;
					notifyText = "您有一个转接对话，等待您接受";
				}
			}
		} else if (wx != null) {
			if (isWaiting(wx)) {
				addWaitingWx(wx);
				added = true;
				if (!existed) markWxAlert(recId);
				notifyType = 4;
			}
		} else if (sdk != null) {
			if (isWaiting(sdk)) {
				addWaitingSdk(sdk);
				added = true;
				if (!existed) markSdkAlert(recId);
				notifyType = 7;
			}
		}

		if (!added) {
			unmarkMobileAlert(recId);
			unmarkWxAlert(recId);
			unmarkSdkAlert(recId);
		}
		refresh();

		if (added && !existed) {
			playAlert("newDia");
			NotificationHelper.getInstance().showMessageNotification(context, recId, notifyText, notifyType);
		}
	}

	/**
	 * 接受等待中的对话，或接受转接给我的对话
	 *
	 * @param recId    对话ID
	 * @param openPage 接受后是否打开对话窗口
	 */
	public void acceptDialog(Long recId, boolean openPage) {
		if (recId == null) return;
		DialogItem item = findItemById(recId);
		if (item == null) return;

		unmarkMobileAlert(recId);
		unmarkWxAlert(recId);
		unmarkSdkAlert(recId);
		item.markRead();

		if (item instanceof ChildItem) {
			if (openPage) {
				// 微信对话窗口按 wxAuto 自动执行接入
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("wxItem", item);
				data.put("wxAuto", true);
				AppUtil.startActivityWithData(context, data, WeixinDialogPage.class);
			} else {
				// 微信的等待接入与转接都用接入请求（404）
				DialogController.getInstance().acceptDialog(recId, item.getVisitorId());
			}
			refresh();
			return;
		} else if (item instanceof SdkDialogItem) {
			boolean transfer = NumberUtils.isEqualsInt(item.getStatus(), OcConstant.DL_VISITOR_STATUS_TURNING);
			if (!sendSdkAccept(recId, item.getVisitorId(), transfer)) {
				markSdkAlert(recId);
				refresh();
				return;
			}
		} else if (NumberUtils.isEqualsInt(item.getStatus(), OcConstant.DL_VISITOR_STATUS_TURNING)) {
			DialogController.getInstance().acceptTransfer(recId);
		} else {
			DialogController.getInstance().acceptDialog(recId);
		}
		if (openPage) {
			openDialogDetail(recId);
		}
		refresh();
	}

	/**
	 * 移除一个等待项（已被接待、已离开等）
	 */
	public void removeItem(Long recId) {
		if (recId == null) return;
		removeWithAlerts(recId);
		refresh();
	}

	/**
	 * 访客名称有修改
	 */
	public void updateItemName(Long recId, String visitorName) {
		DialogItem item = findItemById(recId);
		if (item != null && CommonUtil.isNotEmpty(visitorName)) {
			item.setName(visitorName);
			refresh();
		}
	}

	// ------------------------------------------------------------------

	/** 网页访客：等待应答（任何客服都可接待），或正在转接给我 */
	private boolean isWaiting(TdVisitorInfoMobileForm form) {
		if (form == null || form.getRecId() == null) return false;
		if (getMemoryService().isVisitorRemoved(form.getRecId())) return false;
		Integer status = form.getCurStatus();
		return NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_WAITING)
				|| (NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_TURNING) && isMyCustomer(form.getCurCsId()));
	}

	/** 微信访客：等待接入（未分配或分配给我），或正在转接给我（getCurCusId 此时为转接目标） */
	private boolean isWaiting(WxVisitorDialogForm form) {
		if (form == null || form.getLastRecId() == null) return false;
		Integer status = CommonUtil.toInteger(form.getDialogStatus());
		Integer csId = form.getCurCusId();
		if (NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_WAITING)) {
			return csId == null || isMyCustomer(csId);
		}
		return NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_TURNING) && isMyCustomer(csId);
	}

	/** APP 访客：等待应答，或正在转接给我 */
	private boolean isWaiting(SdkTdVisitorInfoForm form) {
		if (form == null || form.getRecId() == null) return false;
		Integer status = form.getCurStatus();
		return NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_WAITING)
				|| (NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_TURNING) && isMyCustomer(form.getCurCsId()));
	}

	private void addWaitingMobile(TdVisitorInfoMobileForm form) {
		addMobileItem(form, true, false);
		markTransfer(findItemById(form.getRecId()));
	}

	private void addWaitingWx(WxVisitorDialogForm form) {
		addWxItem(form, true, false);
		markTransfer(findItemById(form.getLastRecId()));
	}

	private void addWaitingSdk(SdkTdVisitorInfoForm form) {
		addSdkItem(form, true, false);
		markTransfer(findItemById(form.getRecId()));
	}

	/** 转接中的对话在内容前标上“[转接]” */
	private void markTransfer(DialogItem item) {
		if (item != null && NumberUtils.isEqualsInt(item.getStatus(), OcConstant.DL_VISITOR_STATUS_TURNING)) {
			item.setContent("[转接] " + CommonUtil.toStr(item.getContent()));
		}
	}

	/**
	 * 接受 APP 访客的等待对话（701）或转接（703），发送成功返回 true
	 */
	private boolean sendSdkAccept(Long recId, String visitorId, boolean transfer) {
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_SDK);
		bean.setMsgType(transfer ? SocketConstant.TYPE_SDK_ACCEPT_TRAN : SocketConstant.TYPE_SDK_ACCEPT);
		bean.setReceiverIds(recId + "," + CommonUtil.toStr(visitorId));
		bean.setSenderId(getMyId());
		bean.setSenderName(getMyNickName());
		bean.setSendTime(new Date());
		bean.setIsPhone(Boolean.TRUE);
		try {
			SocketClient.getInstance().sendMessage(bean);
			return true;
		} catch (Exception e) {
			CommonUtil.logError("接受APP访客对话出错", e);
			return false;
		}
	}

	private void removeRow(Long recId) {
		DialogItem item = findItemById(recId);
		removeItemById(recId);
		if (item != null) {
			items.remove(item);
		}
	}

	private void removeWithAlerts(Long recId) {
		removeRow(recId);
		unmarkMobileAlert(recId);
		unmarkWxAlert(recId);
		unmarkSdkAlert(recId);
	}
}
