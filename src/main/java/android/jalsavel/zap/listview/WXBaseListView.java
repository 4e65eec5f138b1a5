package android.jalsavel.zap.listview;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.activity2013.BaseExpandableCustomerView;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.adapter.ExpandableBaseAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信访客三个列表（最近联系、对话中、等待接入）的共同部分：一个分组，子项是 ChildItem，
 * 按最后一次对话ID（lastRecId）放在 visitorItems 里查找。子类给出适配器、空列表提示和按钮文字。
 */
public abstract class WXBaseListView extends BaseExpandableCustomerView implements ExpandableListView.OnChildClickListener {

	protected GroupItem group;

	protected WXBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		group = new GroupItem("");
		List<GroupItem> groups = new ArrayList<GroupItem>();
		groups.add(group);

		items = new ArrayList<ChildItem>();
		List<List<?>> children = new ArrayList<List<?>>();
		children.add(items);

		adapter = createAdapter(context, groups, children);
		setAdapter(adapter);
		setOnChildClickListener(this);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				onGroupHeaderClick();
				// 分组始终展开
				return true;
			}
		});
		expandGroup(0);
	}

	/** 列表的适配器 */
	protected abstract ExpandableBaseAdapter createAdapter(Context context, List<GroupItem> groups, List<List<?>> children);

	/** 列表为空时的提示 */
	protected abstract String getEmptyText();

	/** 列表项按钮上的文字，为空时不显示按钮 */
	protected abstract String getOperText(WxVisitorDialogForm form, ChildItem item);

	/** 点击分组头 */
	protected void onGroupHeaderClick() {
	}

	/**
	 * 设置空列表时显示的提示文字（view 中的 R.id.title）
	 */
	@Override
	public void setEmptyView(View view) {
		if (view == null) return;
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			title.setText(getEmptyText());
		}
	}

	/**
	 * 按对话ID查找列表项
	 */
	public ChildItem findItem(Long recId) {
		return recId == null ? null : visitorItems.get(recId);
	}

	/**
	 * 列表项内容有修改后刷新显示
	 */
	public void refreshView() {
		refresh();
	}

	/**
	 * 提示音和震动（免打扰时段内不提示）
	 *
	 * @param key 声音标识，如 newDia、newViMsg
	 */
	public void notifyAlert(String key) {
		boolean quiet = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
		String beginTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
		String endTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
		if (quiet && CommonUtil.isInTimeRange(beginTime, endTime)) return;

		if (SharedPrefsUtil.getValue(context, "sas_shakeAlert", true)) {
			VibratorHelper.vibrate(context, 1000L);
		}
		if (SharedPrefsUtil.getValue(context, "sas_soundAlert", true)) {
			SoundPlayer.getInstance().play(key);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ChildItem item = (ChildItem) adapter.getChild(groupPosition, childPosition);
		if (item == null) return false;
		onItemOpened(item);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("wxItem", item);
		AppUtil.startActivityWithData(context, data, WeixinDialogPage.class);
		return true;
	}

	/** 打开对话窗口之前 */
	protected void onItemOpened(ChildItem item) {
	}

	// ------------------------------------------------------------------

	/**
	 * 用表单替换整个列表
	 */
	protected void replaceItems(List<WxVisitorDialogForm> forms) {
		visitorItems.clear();
		items.clear();
		appendItems(forms);
	}

	/**
	 * 追加到列表末尾；已在列表中的对话（同一 lastRecId）更新为新的内容
	 */
	@SuppressWarnings("unchecked")
	protected void appendItems(List<WxVisitorDialogForm> forms) {
		if (forms == null) return;
		for (WxVisitorDialogForm form : forms) {
			if (form == null || form.getLastRecId() == null) continue;
			ChildItem old = visitorItems.get(form.getLastRecId());
			ChildItem item = createItem(form);
			if (old != null) {
				item.setAlert(old.hasNewMsg());
				int index = items.indexOf(old);
				items.set(index, item);
			} else {
				items.add(item);
			}
			visitorItems.put(form.getLastRecId(), item);
		}
	}

	/**
	 * 从列表中去掉一个对话，返回去掉的项
	 */
	protected ChildItem removeChild(Long recId) {
		if (recId == null) return null;
		ChildItem item = visitorItems.remove(recId);
		if (item != null) {
			items.remove(item);
		}
		return item;
	}

	/**
	 * 由微信访客表单生成列表项：名称为“真实姓名(昵称)”，内容为本地最后一条记录，没有时为所在城市
	 */
	protected ChildItem createItem(WxVisitorDialogForm form) {
		String name = form.getWxNick();
		if (CommonUtil.isNotEmpty(form.getRealName())) {
			name = form.getRealName() + "(" + name + ")";
		}

		String content = null;
		WxDialogRecordForm record = getDbService().findLastWxRecord(form.getWxId());
		if (record != null) {
			content = HtmlUtils.getWxRecordText(record);
		}
		if (CommonUtil.isEmpty(content)) {
			content = form.getWxCity();
		}

		ChildItem item = new ChildItem();
		item.setRecId(form.getLastRecId());
		item.setStatus(CommonUtil.toInteger(form.getDialogStatus()));
		item.setVisitorId(form.getWxId());
		item.setIcon(form.getWxIcon());
		item.setName(name);
		item.setContent(content);
		item.setCsId(form.getCurCusId());
		item.setDeviceIcon(R.drawable.device_mobile);
		item.setLastTime(form.getCurStatusTime());
		item.setTimeText(CommonUtil.friendlyDateLabel(form.getCurStatusTime()));
		item.setMyDialog(isMyCustomer(form.getCurCusId()));
		item.setForm(form);
		item.setOperText(getOperText(form, item));
		return item;
	}
}
