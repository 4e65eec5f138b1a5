package android.jalsavel.zap.activity;

import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ResponseType;
import android.jalsavel.zap.MainActivity2014;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转接网页访客的对话：选一位在线（或忙碌）的同事，可填转接说明，经 Socket 发出转接（DialogController.transferDialog）。
 * 参数：item 为访客会话ID（Long），旧的调用方另带 flag=true；也接受 data{recId}。
 * 成功后以结果码 100001 返回 data{recId}。
 */
public class OLTransferDiaActivity extends BaseNotifyActivity {

	/** 访客状态：对话中 */
	private static final int VS_DIALOG = 1;
	/** 转接成功的结果码（与微信、SDK 转接相同） */
	private static final int RESULT_TRANSFERRED = 100001;

	private Long recId;
	private TdVisitorInfoMobileForm visitorInfo;

	private List<Integer> customerIds;
	private List<String> customerNames;
	private Integer selectedCustomerId;
	private ImageView selectedCheckIcon;
	private TextView descView;

	private View.OnClickListener itemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.zap_sdk_trans);
			if (!isLoggedIn()) {
				finish();
				return;
			}
			recId = readRecId();
			visitorInfo = recId != null ? getDataCache().getMobileVisitor(recId) : null;
			if (visitorInfo == null) {
				ToastHelper.showToast(this, "访客已不在对话列表中！");
				finish();
				return;
			}
			ensureItemClickListener();
			loadCustomerList();
		} catch (Throwable e) {
			showError(e);
			CommonUtil.logError("打开转接对话界面时出错", e);
		}
	}

	/** 会话ID：plain item（Long），或 data 里的 recId / item */
	private Long readRecId() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return null;
		}
		Long id = CommonUtil.toLong(extras.get("item"));
		if (id == null) {
			Object data = extras.getSerializable("data");
			if (data instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) data;
				id = CommonUtil.toLong(map.get("recId"));
				if (id == null) {
					id = CommonUtil.toLong(map.get("item"));
				}
			}
		}
		return id;
	}

	/**
	 * 可转接的同事：在线（1）或忙碌（2）、不是管理账号（userType 1）、也不是当前接待该访客的客服。
	 * 访客由同事接待时，自己排在最前（可以接回来）。
	 */
	private void loadCustomerList() {
		setTitleText(getString(R.string.actitle_transDialog));
		descView = (TextView) findViewById(R.id.desc);

		customerIds = new ArrayList<Integer>();
		customerNames = new ArrayList<String>();

		List<PcCustomerInfo> customers = new ArrayList<PcCustomerInfo>();
		Integer curCsId = visitorInfo.getCurCsId();
		if (!NumberUtils.isEqualsInt(curCsId, getMyCustomerId()) && getMyInfo() != null) {
			customers.add(getMyInfo());
		}
		List<PcCustomerInfo> visible = getDataCache().getVisibleCustomers();
		if (visible != null) {
			customers.addAll(visible);
		}
		for (PcCustomerInfo c : customers) {
			Integer id = c.getCustomerId();
			if (id == null || customerIds.contains(id) || NumberUtils.isEqualsInt(id, curCsId)) {
				continue;
			}
			if (NumberUtils.isEqualsInt(c.getUserType(), 1)) {
				continue;
			}
			if (NumberUtils.isEqualsInt(c.getStatus(), 1) || NumberUtils.isEqualsInt(c.getStatus(), 2)) {
				customerIds.add(id);
				String name = CommonUtil.getDisplayName(id);
				customerNames.add(CommonUtil.isEmpty(name) ? CommonUtil.toStr(c.getNickName()) : name);
			}
		}

		ScrollView contentView = (ScrollView) findViewById(R.id.content);
		if (customerIds.isEmpty()) {
			TextView emptyView = new TextView(this);
			emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
			emptyView.setText("暂无可转接的客服！");
			contentView.addView(emptyView);
			return;
		}
		LinearLayout itemsView = new LinearLayout(this);
		itemsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		itemsView.setBackgroundResource(R.drawable.shape_bg);
		itemsView.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < customerIds.size(); i++) {
			addCustomerItem(itemsView, customerNames.get(i), customerIds.get(i));
		}
		contentView.addView(itemsView);
	}

	/** 一行一位同事：名字和右侧的勾选图标（R.id.common），行的 tag 为客服ID */
	private void addCustomerItem(LinearLayout parent, String name, Integer id) {
		LinearLayout itemView = new LinearLayout(this);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		itemView.setGravity(Gravity.CENTER_VERTICAL);
		itemView.setOrientation(LinearLayout.HORIZONTAL);
		int padding = CommonUtil.dpToPx(this, 10.0F);
		itemView.setPadding(padding, padding, padding, padding);
		itemView.setMinimumHeight(CommonUtil.dpToPx(this, 50.0F));
		itemView.setBackgroundResource(R.drawable.setting_line_bg);
		itemView.setTag(id);
		itemView.setOnClickListener(itemClickListener);

		TextView nameView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = CommonUtil.dpToPx(this, 10.0F);
		params.rightMargin = CommonUtil.dpToPx(this, 10.0F);
		params.weight = 1;
		nameView.setLayoutParams(params);
		nameView.setTextColor(Color.BLACK);
		nameView.setTextSize(16);
		nameView.setText(name);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		itemView.addView(nameView);

		ImageView icon = createCheckIcon(this);
		icon.setId(R.id.common);
		icon.setVisibility(View.INVISIBLE);
		itemView.addView(icon);
		parent.addView(itemView);

		View lineView = new View(this);
		lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		lineView.setBackgroundResource(R.drawable.shape_line);
		parent.addView(lineView);
	}

	private ImageView createCheckIcon(Context context) {
		ImageView check = new ImageView(context);
		int size = CommonUtil.dpToPx(context, 20.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = CommonUtil.dpToPx(context, 10.0F);
		check.setLayoutParams(params);
		check.setImageResource(R.drawable.icon_select);
		return check;
	}

	/** 单选：点另一行时换勾 */
	private void ensureItemClickListener() {
		if (itemClickListener != null) {
			return;
		}
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				Integer customerId = (Integer) v.getTag();
				if (NumberUtils.isEqualsInt(selectedCustomerId, customerId)) {
					return;
				}
				if (selectedCheckIcon != null) {
					selectedCheckIcon.setVisibility(View.INVISIBLE);
				}
				ImageView icon = (ImageView) v.findViewById(R.id.common);
				icon.setVisibility(View.VISIBLE);
				selectedCustomerId = customerId;
				selectedCheckIcon = icon;
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoggedIn()) {
			finish();
		}
	}

	/**
	 * 确认转接：检查网络和选择，再确认访客仍在对话中、由我接待（或我有转接同事对话的权限），然后发出转接。
	 */
	public void transferVisitor() {
		try {
			hideKeyboard();
			if (!CommonUtil.isNetworkAvailable(this)) {
				DialogUtil.showNetworkSettingsDialog(this);
				return;
			}
			if (selectedCustomerId == null) {
				ToastHelper.showToast(this, "请先选择您要转接的客服！");
				return;
			}
			TdVisitorInfoMobileForm info = getDataCache().getMobileVisitor(recId);
			if (info == null) {
				new FrameDialog(this, "对话结束", "此访客已离开或对话已结束", false, R.drawable.icon_dia_alert, false) {
					@Override
					public void onOkClick() {
						super.onOkClick();
						AppUtil.startActivityClearTop(OLTransferDiaActivity.this, null, MainActivity2014.class);
					}
				};
				return;
			}
			boolean mine = NumberUtils.isEqualsInt(info.getCurCsId(), getMyCustomerId());
			boolean canTransferOthers = getDataCache().hasPermission(ResponseType.RE_OCTRANSFERDIA.name());
			if (!NumberUtils.isEqualsInt(info.getCurStatus(), VS_DIALOG) || (!mine && !canTransferOthers)) {
				ToastHelper.showToast(this, "访客状态不为对话中，或者该访客由其他同事接待中！");
				return;
			}

			String aimName;
			if (NumberUtils.isEqualsInt(selectedCustomerId, getMyCustomerId())) {
				aimName = getMyNickName();
			} else {
				PcCustomerInfo aim = getDataCache().getCustomerById(selectedCustomerId);
				aimName = aim != null ? CommonUtil.toStr(aim.getNickName()) : "";
			}
			String desc = CommonUtil.toStr(descView.getText());

			if (!DialogController.getInstance().transferDialog(recId, selectedCustomerId, aimName, desc)) {
				ToastHelper.showToast(this, "转接失败，请检查网络连接！");
				return;
			}
			ToastHelper.showToast(this, "已发出转接请求，等待对方接受");
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("recId", recId);
			AppUtil.finishActivityWithResult(this, data, RESULT_TRANSFERRED);
		} catch (Throwable e) {
			showError(e);
			CommonUtil.logError("执行访客转接时出错", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.comm_confirm).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 基类不处理的菜单项只有"确定"
		if (!super.onOptionsItemSelected(item)) {
			transferVisitor();
		}
		return true;
	}
}
