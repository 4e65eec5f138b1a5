package android.jalsavel.tools.store;

import android.content.Context;
import android.jalsavel.KSApplication;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.BindFlxAction;
import android.jalsavel.y2k17.flux.FluxStore;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.RequestError;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码（ResetPasswordActivity）。
 * <p>
 * ChangePasswordAction 的负载是 {oldPassword, password1, password2}。先在本地检查：原密码和新密码
 * 不能为空，两次输入的新密码必须相同，新密码不能与原密码相同；不通过时只提示。通过后向 pc_ci_update
 * 提交 compId、customerId、oldPassword 和两次输入的新密码 password1、password2。成功时提示并发 FinishEvent（参数为关闭页面前
 * 等待的毫秒数，Integer），失败时提示错误。请求进行中再次提交会被忽略。
 */
public class PasswordStore extends FluxStore {

	public static final String CHANGE_PASSWORD_ACTION = "ChangePasswordAction";
	public static final String FINISH_EVENT = "FinishEvent";

	private static final String UPDATE_KEY = "pc_ci_update";
	/** 成功提示显示一会儿再关闭页面 */
	private static final int FINISH_DELAY_MS = 1500;

	private boolean submitting;

	@BindFlxAction(actionName = CHANGE_PASSWORD_ACTION)
	public void changePassword(Action<Map<String, String>> action) {
		Map<String, String> payload = action.getPayload();
		if (payload == null || submitting) {
			return;
		}
		String oldPassword = CommonUtil.toStr(payload.get("oldPassword"));
		final String password1 = CommonUtil.toStr(payload.get("password1"));
		String password2 = CommonUtil.toStr(payload.get("password2"));
		if (oldPassword.length() == 0) {
			toast("请输入原密码");
			return;
		}
		if (password1.length() == 0) {
			toast("请输入新密码");
			return;
		}
		if (!password1.equals(password2)) {
			toast("两次输入的新密码不一致");
			return;
		}
		if (password1.equals(oldPassword)) {
			toast("新密码不能与原密码相同");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		ChatSession session = ServiceManager.getInstance().getSyncService();
		final PcCustomerInfo me = session != null ? session.getCurrentCustomer() : null;
		if (me != null) {
			params.put("compId", me.getCompId());
			params.put("customerId", me.getCustomerId());
		}
		params.put("oldPassword", oldPassword);
		params.put("password1", password1);
		params.put("password2", password2);

		submitting = true;
		String url = HttpClient2.buildUrl(UPDATE_KEY, HttpClient2.ConfigScope.LOGIN);
		HttpClient2.post(url, params, new HttpClient2.ResponseCallback<Object>() {
			@Override
			public void onSuccess(Object data) {
				submitting = false;
				// 断线重连时 socket 登录带的是这个密码
				if (me != null) {
					me.setPassword(password1);
				}
				toast("密码修改成功");
				getEventEmitter().emit(FINISH_EVENT, Integer.valueOf(FINISH_DELAY_MS));
			}

			@Override
			public void onFailure(RequestError error) {
				submitting = false;
				String msg = HttpClient2.getErrorMessage(error);
				toast(CommonUtil.isEmpty(msg) ? "密码修改失败[" + error.getErrorCode() + "]" : msg);
			}
		});
	}

	private static void toast(String message) {
		Context context = KSApplication.getCurrentActivity();
		if (context == null) {
			context = KSApplication.getAppContext();
		}
		if (context != null) {
			ToastHelper.showToast(context, message);
		}
	}
}
