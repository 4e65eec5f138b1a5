/*
 * Lets the signed-in agent pick another agent and hand the current visitor dialog over to them.
 * onCreate reads the record id and channel from the "data" intent extra and looks the dialog up in
 * the data cache. It then builds the shared row click listener before init, which filters the
 * visible agents into the parallel lists csIds/csNames and renders one tappable row per entry.
 * Tapping a row sets targetCsId and shows that row's check icon. The confirm menu item runs
 * doTransfer, which posts "wx_transDialog" on an AsyncTask and, on success, records the target on
 * the form and finishes with result code 100.
 */
package android.jalsavel.activity;

import android.annotation.SuppressLint;
import android.comm.enums.ChannelTypeEnum;
import android.comm.exception.ServerException;
import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微客服 转接对话窗口
 */
public class WeixinTransActivity extends BaseNotifyActivity {

	/**
	 * Found by the intent's wxRecId in onCreate; init and doTransfer dereference it, so they rely
	 * on onCreate having passed its early-return checks.
	 */
	private WxVisitorDialogForm dialogForm;
	/**
	 * Parallel to csNames: index i in both lists describes the same agent; only init fills them.
	 */
	private List<Integer> csIds;
	private List<String> csNames;
	/**
	 * Created by initItemClickListener, which must run before init, because addTransferItem
	 * attaches whatever value this field holds at that moment.
	 */
	private View.OnClickListener itemClickListener;
	/**
	 * Stays null until a row is tapped, and doTransfer refuses to send while it is null.
	 */
	private Integer targetCsId;
	private TextView descView;
	/**
	 * Check icon of the currently selected row, hidden again when another row is chosen so only
	 * one icon is visible.
	 */
	private ImageView selectedIcon;
	/**
	 * Channel used in init to drop agents without a right on it; falls back to the dialog's
	 * account type when the caller passes none.
	 */
	private ChannelTypeEnum channelType;

	@SuppressLint("InlinedApi")
	private void addTransferItem(LinearLayout talayout, String text, Integer csId) {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = CommonUtil.dpToPx(this, 10);
		linearLayout.setPadding(margin, margin, margin, margin);
		linearLayout.setMinimumHeight(CommonUtil.dpToPx(this, 50));
		linearLayout.setBackgroundResource(R.drawable.setting_line_bg);
		// The click listener reads this tag back to know which agent the row stands for.
		linearLayout.setTag(csId);
		linearLayout.setOnClickListener(itemClickListener);

		TextView tv = new TextView(this);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = CommonUtil.dpToPx(this, 10);
		tlp.rightMargin = CommonUtil.dpToPx(this, 10);
		// Zero width with weight 1 makes the name fill the space left over, keeping the icon at
		// the right edge and ellipsizing long names.
		tlp.weight = 1;
		tv.setLayoutParams(tlp);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setText(text);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		linearLayout.addView(tv);

		ImageView icon = createSelectedIcon(this);
		// Every row's icon shares this id; the listener finds it with findViewById on the tapped
		// row, so the lookup stays inside that row.
		icon.setId(R.id.common);
		icon.setVisibility(View.INVISIBLE);
		linearLayout.addView(icon);

		talayout.addView(linearLayout);

		// 加入分割线
		View view = new View(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundResource(R.drawable.shape_line);
		talayout.addView(view);
	}

	@SuppressLint("InlinedApi")
	private void init() {
		setTitleText(getString(R.string.actitle_transDialog));

		descView = (TextView) findViewById(R.id.desc);

		csIds = new ArrayList<Integer>();
		csNames = new ArrayList<String>();
		List<PcCustomerInfo> csList = getDataCache().getVisibleCustomers();
		// 对话不属于自己时，把自己加入可转接列表
		if (!NumberUtils.isEqualsInt(dialogForm.getCurCusId(), getMyCustomerId())) {
			// Puts the agent's own entry first so they can take back a dialog someone else holds.
			csList.add(0, getMyInfo());
		}
		for (PcCustomerInfo csInfo : csList) {
			// An agent is kept only if userType is not 1, they have the channel right, their
			// status is 1 or 2, and they are not the current owner; e.g. status 3 is skipped.
			if (NumberUtils.isEqualsInt(csInfo.getUserType(), 1)) {
				continue;
			}
			if (!getDataCache().hasChannelRight(channelType, csInfo.getCustomerId())) {
				continue;
			}
			if (!NumberUtils.isEqualsInt(csInfo.getStatus(), 1)
					&& !NumberUtils.isEqualsInt(csInfo.getStatus(), 2)) {
				continue;
			}
			// 当前客服排除
			if (dialogForm.getCurCusId().equals(csInfo.getCustomerId())) {
				continue;
			}
			csIds.add(csInfo.getCustomerId());
			// The label comes from CommonUtil.getDisplayName by id, not from csInfo's own fields.
			csNames.add(CommonUtil.getDisplayName(csInfo.getCustomerId()));
		}

		ScrollView contentLayout = (ScrollView) findViewById(R.id.content);
		if (csIds.size() == 0) {
			// 无可转接对象 就显示文字 没有数据
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText("暂无可转接的客服！");
			contentLayout.addView(textView);
		} else {
			LinearLayout talayout = new LinearLayout(this);
			talayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			talayout.setBackgroundResource(R.drawable.shape_bg);
			talayout.setGravity(Gravity.CENTER_VERTICAL);
			talayout.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < csIds.size(); i++) {
				Integer csId = csIds.get(i);
				addTransferItem(talayout, csNames.get(i), csId);
			}
			contentLayout.addView(talayout);
		}
	}

	/**
	 * Creates one listener shared by every row; a second call keeps the existing instance.
	 */
	protected void initItemClickListener() {
		if (itemClickListener == null) {
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();

					Integer csId = (Integer) v.getTag();
					// Tapping the row already selected returns early, leaving its icon shown.
					if (NumberUtils.isEqualsInt(targetCsId, csId)) {
						return;
					}
					if (selectedIcon != null) {
						selectedIcon.setVisibility(View.INVISIBLE);
					}

					// Shows this row's icon after the previous one was hidden, then remembers both
					// the id and the icon for the next tap.
					ImageView iconView = (ImageView) v.findViewById(R.id.common);
					iconView.setVisibility(View.VISIBLE);

					targetCsId = csId;
					selectedIcon = iconView;

					CommonUtil.logDebug("set", "微客服转接当前选中的id:" + String.valueOf(targetCsId));
				}
			};
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			CommonUtil.logEvent(context, "weixin_visitor_transfer");
			setContentView(R.layout.new2014_weixin_trans);

			Map<String, Object> data = (Map<String, Object>) getIntent().getSerializableExtra("data");
			// Without a login or the data extra there is nothing to transfer, so the screen
			// closes.
			if (!isLoggedIn() || data == null) {
				finish();
				return;
			}

			Long recId = (Long) data.get("wxRecId");
			channelType = (ChannelTypeEnum) data.get("wxChannelType");
			dialogForm = getDataCache().getWxDialog(recId);
			if (dialogForm == null) {
				finish();
				return;
			}
			if (channelType == null) {
				// 调用方没带渠道时，按对话的公众号类型(accountType)确定
				channelType = ChannelTypeEnum.getChannelByAccountType(dialogForm.getAccountType());
			}

			// Must precede init, because the rows copy itemClickListener when they are built.
			initItemClickListener();
			init();
		} catch (Throwable e) {
			showError(e);
			CommonUtil.logError("打开转接对话界面时出错", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 依赖的服务不可用时关闭界面
		if (!isLoggedIn()) {
			finish();
			return;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only item added here, so any item the superclass does not handle is this confirm
		// action.
		menu.add(R.string.comm_confirm).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		doTransfer();
		return true;
	}

	/**
	 * Checks the network and the selection, confirms the dialog is still in the cache, then sends
	 * the transfer in the background.
	 */
	public void doTransfer() {
		try {
			hideKeyboard();

			if (!CommonUtil.isNetworkAvailable(this)) {
				DialogUtil.showNetworkSettingsDialog(this);
				return;
			}

			// Collects validation messages; a non-empty buffer is toasted and stops the transfer.
			StringBuffer sb = new StringBuffer();
			if (targetCsId == null) {
				sb.append("请先选择您要转接的客服！");
			}
			if (CommonUtil.isNotEmpty(sb.toString())) {
				ToastHelper.showToast(this, sb);
				return;
			}

			// Looks the dialog up again by its latest record id; a missing entry is reported as
			// taken by another agent, and OK returns to MainActivity2014 with the stack cleared
			// above it.
			final Long recId = dialogForm.getLastRecId();
			final WxVisitorDialogForm updateForm = getDataCache().getWxDialog(recId);
			if (updateForm == null) {
				new FrameDialog(context, "对话结束", "此对话已被其他客服抢接", false, R.drawable.icon_dia_alert, false) {
					@Override
					public void onOkClick() {
						super.onOkClick();
						AppUtil.startActivityClearTop(WeixinTransActivity.this.context, null, MainActivity2014.class);
					}
				};
				return;
			}

			// 发起转接请求
			showProgress(true, "转接中...");

			final String aimId = updateForm.getWxId();
			// 本身
			final String sourceName = getMyNickName();
			// 转接至的客服的名称
			final String aimName = NumberUtils.isEqualsInt(targetCsId, getMyCustomerId()) ? getMyNickName() : getDataCache().getCustomerById(targetCsId).getNickName();
			// 转接说明
			final String desc = CommonUtil.toStr(descView.getText());
			// Request body for "wx_transDialog"; isForce is always sent as false.
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("recId", recId);
			params.put("wxId", aimId);
			params.put("sourceName", sourceName);
			params.put("aimCustomerId", targetCsId);
			params.put("aimName", aimName);
			params.put("desc", desc);
			params.put("isForce", false);
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						KsMessage message = (KsMessage) ServerApi.post("wx_transDialog", params);
						// Any code other than 8 is thrown as a ServerException, caught below, and
						// turned into a false result.
						if (message.getCode() != 8) {
							throw new ServerException(message.getCode());
						}
						return true;
					} catch (Throwable e) {
						CommonUtil.logError("执行转接微信对话时出错", e);
						ToastHelper.showException(context, e);
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Hides the progress only while the activity is still alive.
					if (!isFinishing()) {
						showProgress(false);
					}

					// On failure nothing changes, so the selection stays and the user can confirm
					// again.
					if (CommonUtil.isTrue(result)) {
						// 设置当前转接的csId
						dialogForm.setTranCsId(targetCsId);

						Map<String, Object> data = new HashMap<String, Object>();
						data.put("wxRecId", recId);
						// Returns result code 100 with wxRecId so the caller knows which dialog
						// was handed over.
						AppUtil.finishActivityWithResult(WeixinTransActivity.this, data, 100);
					}
				}
			}.execute();

		} catch (Throwable e) {
			showError(e);
			CommonUtil.logError("准备执行微信转接时出错", e);
			// Clears the progress if the failure came after showProgress(true).
			if (!this.isFinishing()) {
				showProgress(false);
			}
		}
	}

	/**
	 * Makes a 20dp square check icon with a 10dp right margin.
	 */
	protected ImageView createSelectedIcon(Context context) {
		ImageView iconView = new ImageView(this);
		int size = CommonUtil.dpToPx(context, 20);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(size, size);
		iconLp.rightMargin = CommonUtil.dpToPx(context, 10);
		iconView.setLayoutParams(iconLp);
		iconView.setImageResource(R.drawable.icon_select);
		return iconView;
	}
}
