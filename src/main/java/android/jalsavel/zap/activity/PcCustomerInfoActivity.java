package android.jalsavel.zap.activity;

import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.activity.edite.WeixinTextEditeActivity;
import android.jalsavel.activity.setting.BaseSettingActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.constant.UrlConstantAndroid;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服的个人信息：Intent 的 "customerId"（Integer）为要查看的同事，没有或为 null 时显示我自己。
 * 我自己的昵称和个性签名可以修改（WeixinTextEditeActivity 提交到 mc_customerInfo_updateOnly，参数 key, value）。
 * 标题取 Intent 的 "title"，没有时为“个人信息”或“同事信息”。
 */
public class PcCustomerInfoActivity extends BaseSettingActivity {

	/** 要显示的客服，为 null 时是我自己 */
	private Integer customerId;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		customerId = (Integer) getIntent().getSerializableExtra("customerId");
		super.onCreate(savedInstanceState);
		if (CommonUtil.isEmpty(getIntent().getStringExtra("title"))) {
			setTitleText(isMe() ? "个人信息" : "同事信息");
		}
	}

	@Override
	protected void initListeners() {
		// 可改的行打开编辑界面；其它行只读，签名较长时点击展开全文
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag instanceof Map) {
						AppUtil.startActivityForResultWithData(context, (Map<String, ?>) tag, WeixinTextEditeActivity.class);
						return;
					}
					if (tag instanceof CharSequence && CommonUtil.isNotEmpty(tag.toString())) {
						ToastHelper.showLongToast(context, (CharSequence) tag);
					}
				}
			};
		}
	}

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();
		PcCustomerInfo customer = loadCustomer();
		if (customer == null) {
			ToastHelper.showToast(this, "没有找到该客服的信息");
			finish();
			return;
		}

		// 头像、显示名和昵称
		LinearLayout header = CommonUtil.createSeparatorLayout(this);
		LinearLayout headerItem = createItemLayout(this);
		int padding = CommonUtil.dpToPx(this, 10);
		headerItem.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(this);
		int iconSize = CommonUtil.dpToPx(this, 50);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		icon.setImageResource(R.drawable.icon2);
		headerItem.addView(icon);
		LinearLayout names = new LinearLayout(this);
		LinearLayout.LayoutParams namesLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		namesLp.weight = 1;
		namesLp.leftMargin = CommonUtil.dpToPx(this, 10);
		names.setLayoutParams(namesLp);
		names.setOrientation(LinearLayout.VERTICAL);
		names.setGravity(Gravity.CENTER_VERTICAL);
		TextView nameView = createTitleView(this, displayName(customer));
		nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		names.addView(nameView);
		TextView nickView = createValueView(this, CommonUtil.toStr(customer.getNickName()));
		((LinearLayout.LayoutParams) nickView.getLayoutParams()).topMargin = CommonUtil.dpToPx(this, 4);
		names.addView(nickView);
		headerItem.addView(names);
		ImageView statusIcon = new ImageView(this);
		int statusSize = CommonUtil.dpToPx(this, 16);
		LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(statusSize, statusSize);
		statusLp.rightMargin = CommonUtil.dpToPx(this, 10);
		statusIcon.setLayoutParams(statusLp);
		statusIcon.setImageResource(statusIcon(statusOf(customer)));
		headerItem.addView(statusIcon);
		header.addView(headerItem);
		contentLayout.addView(header);

		// 帐号信息
		LinearLayout part = CommonUtil.createSeparatorLayout(this);
		addInfoItem(part, "客服ID", CommonUtil.toStr(customer.getCustomerId()), false);
		addInfoItem(part, "公司ID", CommonUtil.toStr(customer.getCompId()), false);
		addInfoItem(part, "登录名", CommonUtil.toStr(customer.getLoginName()), false);
		addInfoItem(part, "显示名", CommonUtil.toStr(customer.getUserName()), false);
		makeEditable(addInfoItem(part, "昵称", CommonUtil.toStr(customer.getNickName()), false), "nickName", "昵称", 20);
		addInfoItem(part, "部门", departmentName(customer.getDeptId()), false);
		addInfoItem(part, "类型", NumberUtils.isEqualsInt(customer.getUserType(), 1) ? "管理员" : "客服", false);
		addInfoItem(part, "状态", statusName(statusOf(customer)), true);
		contentLayout.addView(part);

		// 个性签名
		LinearLayout signPart = CommonUtil.createSeparatorLayout(this);
		makeEditable(addInfoItem(signPart, "个性签名", CommonUtil.toStr(customer.getSignature()), true), "signature", "个性签名", 100);
		contentLayout.addView(signPart);
	}

	private LinearLayout addInfoItem(LinearLayout container, String title, String value, boolean last) {
		LinearLayout item = createItemLayout(this);
		item.setTag(value);
		item.setOnClickListener(clickListener);
		TextView titleView = createTitleView(this, title);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(CommonUtil.dpToPx(this, 90),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLp.leftMargin = CommonUtil.dpToPx(this, 10);
		titleView.setLayoutParams(titleLp);
		item.addView(titleView);
		TextView valueView = createValueView(this, value);
		LinearLayout.LayoutParams valueLp = (LinearLayout.LayoutParams) valueView.getLayoutParams();
		valueLp.width = 0;
		valueLp.weight = 1;
		valueView.setGravity(Gravity.RIGHT);
		item.addView(valueView);
		container.addView(item);
		if (!last) {
			container.addView(createDivider(this));
		}
		return item;
	}

	/** 我自己的这一行可以修改：点击时打开编辑界面，行尾加箭头 */
	private void makeEditable(LinearLayout item, String fieldName, String title, int length) {
		if (!isMe()) {
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", "修改" + title);
		data.put("fieldName", fieldName);
		data.put("content", item.getTag());
		data.put("length", Integer.valueOf(length));
		data.put("requestUrl", UrlConstantAndroid.CORE_CUSTOMERINFO_UPDATEONLY);
		item.setTag(data);
		item.addView(createArrowView(this));
	}

	/** 编辑界面保存成功（400，data{fieldName, content}）：改本地的信息并刷新 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Map<?, ?> result = intent == null ? null : (Map<?, ?>) intent.getSerializableExtra("data");
		PcCustomerInfo me = loadCustomer();
		if (resultCode != 400 || result == null || me == null) {
			return;
		}
		String content = CommonUtil.toStr(result.get("content"));
		if ("nickName".equals(result.get("fieldName"))) {
			me.setNickName(content);
		} else if ("signature".equals(result.get("fieldName"))) {
			me.setSignature(content);
		}
		populateItems();
	}

	private boolean isMe() {
		if (customerId == null) {
			return true;
		}
		PcCustomerInfo me = getMyInfo();
		return me != null && NumberUtils.isEqualsInt(me.getCustomerId(), customerId);
	}

	private PcCustomerInfo loadCustomer() {
		ChatSession session = getDataCache();
		if (session == null) {
			return null;
		}
		return isMe() ? session.getCurrentCustomer() : session.getCustomerById(customerId);
	}

	/** 显示名，没有时用登录名 */
	private String displayName(PcCustomerInfo customer) {
		String name = CommonUtil.toStr(customer.getUserName());
		return CommonUtil.isEmpty(name) ? CommonUtil.toStr(customer.getLoginName()) : name;
	}

	/** 我的状态以 DialogController 为准；同事取电脑端状态，电脑端离线时取手机端状态 */
	private int statusOf(PcCustomerInfo customer) {
		if (isMe()) {
			Integer status = DialogController.getInstance().getStatus();
			if (status != null) {
				return status.intValue();
			}
		}
		int status = CommonUtil.intValueOfObject(customer.getStatus());
		if (status < 1 || status > 3) {
			int mobile = CommonUtil.intValueOfObject(customer.getMobileStatus());
			if (mobile >= 1 && mobile <= 3) {
				return mobile;
			}
			return 4;
		}
		return status;
	}

	private static int statusIcon(int status) {
		switch (status) {
		case 1:
			return R.drawable.status_online;
		case 2:
			return R.drawable.status_busy;
		case 3:
			return R.drawable.status_leave;
		default:
			return R.drawable.status_offline;
		}
	}

	private static String statusName(int status) {
		switch (status) {
		case 1:
			return "在线";
		case 2:
			return "忙碌";
		case 3:
			return "离开";
		default:
			return "离线";
		}
	}

	private String departmentName(Integer deptId) {
		if (deptId == null || getDataCache() == null) {
			return "";
		}
		List<McDepartmentInfoForm> departments = getDataCache().getDepartments();
		if (departments != null) {
			for (McDepartmentInfoForm dept : departments) {
				if (dept != null && NumberUtils.isEqualsInt(dept.getDeptId(), deptId)) {
					return CommonUtil.toStr(dept.getDeptName());
				}
			}
		}
		return "";
	}
}
