package android.jalsavel.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcLeavewordDealCsForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.HashMap;
import java.util.Map;

/**
 * 留言详情：先显示列表传来的留言（item），再向服务器取详情（oc_lw_detail，含处理记录）。
 * 填写处理结果后点“处理”（oc_lw_deal），处理后的留言由广播 action.ol.leaveWord.handle 交给各留言列表。
 */
public class LeaveWordDetailActivity extends BaseNotifyActivity {

	private TextView detailView;
	private EditText dealView;
	private OcLeavewordForm leaveWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_leaveword_detail);
		setTitleText("留言详情");
		detailView = (TextView) findViewById(R.id.leaveDetail);
		dealView = (EditText) findViewById(R.id.dealView);
		findViewById(R.id.dealBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request("oc_lw_deal", dealView.getText().toString().trim());
			}
		});
		leaveWord = (OcLeavewordForm) getIntent().getSerializableExtra("item");
		if (leaveWord != null) {
			showLeaveWord();
			request("oc_lw_detail", null);
		}
	}

	/**
	 * 取详情（dealContent 为 null）或处理留言，结果都是服务器上的这条留言
	 */
	private void request(final String key, final String dealContent) {
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		showProgress(true);
		new AsyncTask<Void, Void, OcLeavewordForm>() {
			private Throwable error;

			@Override
			protected OcLeavewordForm doInBackground(Void... params) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("leaveId", leaveWord.getLeaveId());
					if (dealContent != null) {
						map.put("dealContent", dealContent);
					}
					KsMessage message = (KsMessage) ServerApi.request(key, map);
					return (OcLeavewordForm) message.getBean();
				} catch (Throwable e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(OcLeavewordForm form) {
				showProgress(false);
				if (form == null) {
					showError(error);
					return;
				}
				leaveWord = form;
				showLeaveWord();
				if (dealContent != null) {
					dealView.setText("");
					ToastHelper.showToastCentered(LeaveWordDetailActivity.this, "处理成功!");
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("value", form);
					AppUtil.sendBroadcastWithData(LeaveWordDetailActivity.this, "action.ol.leaveWord.handle", data);
				}
			}
		}.execute();
	}

	private void showLeaveWord() {
		String topic = CommonUtil.toStr(leaveWord.getLeaveTopic());
		StringBuilder sb = new StringBuilder(CommonUtil.isEmpty(topic) ? "无主题" : topic);
		sb.append("\n\n").append(CommonUtil.toStr(leaveWord.getLeaveContent())).append('\n');
		appendLine(sb, "姓名", leaveWord.getUsername());
		appendLine(sb, "电话", leaveWord.getPhone());
		appendLine(sb, "邮箱", leaveWord.getEmail());
		appendLine(sb, "QQ", leaveWord.getQq());
		appendLine(sb, "地区", leaveWord.getSourceProvince());
		appendLine(sb, "留言时间", CommonUtil.formatDateTime(leaveWord.getLeaveTime()));
		appendLine(sb, "状态", NumberUtils.isEqualsInt(leaveWord.getStatus(), 1) ? "已处理" : "未处理");
		if (leaveWord.getDeals() != null) {
			for (OcLeavewordDealCsForm deal : leaveWord.getDeals()) {
				sb.append('\n').append(CommonUtil.formatDateTime(deal.getDealTime())).append(' ')
						.append(CommonUtil.toStr(deal.getDealCs())).append("：").append(CommonUtil.toStr(deal.getDealContent()));
			}
		}
		detailView.setText(sb.toString());
	}

	private static void appendLine(StringBuilder sb, String label, String value) {
		if (CommonUtil.isNotEmpty(value)) {
			sb.append('\n').append(label).append('：').append(value);
		}
	}
}
