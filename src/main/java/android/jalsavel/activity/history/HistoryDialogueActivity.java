/*
 * Shows the message records of one dialogue, picked by "recId" and "isHis" from the intent's
 * "data" map, with the visitor name as title. onCreate finishes at once when not logged in.
 * Otherwise it reads the map, builds the list and calls loadRecords. loadRecords fetches
 * "oc_his_getRecord" on a background task, appends the result to the records list shared with the
 * adapter, and then the adapter rebuilds its items. A long press on a record with content opens a
 * message menu dialog, and the single options item opens the visitor's data screen built from the
 * same map.
 */
package android.jalsavel.activity.history;

import android.comm.exception.ServerException;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.RecordDialogueAdapter;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明:历史,在线对话
 */
public class HistoryDialogueActivity extends BaseNotifyActivity implements AdapterView.OnItemLongClickListener {

	private ListView					dialogueList;
	private RecordDialogueAdapter		dialogueAdapter;
	/**
	 * The same list instance is given to dialogueAdapter, so rows reach the screen only through
	 * appends to it followed by a rebuild.
	 */
	private List<OcHdDialogRecordForm>	records;
	/** 详情是否点击了长按 */
	public static boolean				messageMenuShowing	= false;
	/** 消息菜单是否正在显示（菜单关闭时复位） */
	public static boolean				menuShowing	= false;
	/**
	 * Read once in readIntentData; the adapter, the request and both menu actions all read from
	 * it.
	 */
	private Map<String, Object>			intentData;

	/**
	 * 加载对话记录
	 */
	private void loadRecords(){
		// With no network, only the settings dialog appears and the loading indicator is never
		// shown.
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		showLoading(true);

		final Map<String, Object> param = new HashMap<String, Object>();
		param.put("recId", intentData.get("recId"));
		param.put("isHis", CommonUtil.isTrue(intentData.get("isHis")));
		new AsyncTask<Void, Void, List<OcHdDialogRecordForm>>() {

			@Override
			protected List<OcHdDialogRecordForm> doInBackground(Void... params){
				try {
					Map<String, Object> para = new HashMap<String, Object>();
					para.put("recId", intentData.get("recId"));
					para.put("isHis", CommonUtil.isTrue(intentData.get("isHis")));
					KsMessage message = (KsMessage) ServerApi.request("oc_his_getRecord", para);
					// Any reply code other than 8 goes to the catch, which hides loading, shows
					// the error and returns null.
					if (message.getCode() != 8)
						throw new ServerException(message.getCode());
					return (List<OcHdDialogRecordForm>) message.getBean();

				} catch (Throwable e) {
					showLoading(false);
					showError(e);
					CommonUtil.logError("查询在线历史本地消息 出错", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<OcHdDialogRecordForm> froms){
				super.onPostExecute(froms);
				CommonUtil.logDebug(" froms: ", "查询在线历史本地消息froms: " + froms);
				// Null means the request failed, so the list is left as it was.
				if (froms == null) {
					showLoading(false);
					return;
				}
				// Rows are appended, not replaced, so each call adds to what is already shown.
				records.addAll(froms);
				// The adapter rebuilds first and is notified second, so the redraw uses the
				// rebuilt items.
				dialogueAdapter.rebuildItems();
				dialogueAdapter.notifyDataSetChanged();
				showLoading(false);
			}
		}.execute();

	}

	private void initList(){
		View footer = LayoutInflater.from(this).inflate(R.layout.new2013_refresh, null);
		footer.setVisibility(View.GONE);
		dialogueList = (ListView) findViewById(R.id.historydia_list);
		// The footer is added before setAdapter, the order older ListView versions require.
		dialogueList.addFooterView(footer);
		dialogueList.setOnItemLongClickListener(this);
		// The list is created before the adapter because the adapter is handed this same instance.
		records = new ArrayList<OcHdDialogRecordForm>();
		dialogueAdapter = new RecordDialogueAdapter(this, records, intentData);
		dialogueList.setAdapter(dialogueAdapter);
	}

	private void readIntentData(){
		intentData = (Map<String, Object>) getIntent().getSerializableExtra("data");

		if (intentData != null) {
			// 访客名
			String visitorName = (String) intentData.get("visitorName");
			setTitleText(visitorName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histroy_dialogue);
		if (!isLoggedIn()) {
			finish();
			return;
		}
		// readIntentData must run before initList, because the adapter is built with intentData.
		readIntentData();
		initList();
		loadRecords();
	}

	/**
	 * 顶部更多菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(R.string.VISITOR_INFO).setIcon(R.drawable.actionic_vinfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong){
		final Object object = dialogueAdapter.getItem(position);
		// Only record items with non-empty content open the menu; anything else, such as the
		// footer position, is ignored.
		if (object instanceof OcHdDialogRecordForm) {
			String recContent = ((OcHdDialogRecordForm) object).getRecContent();
			if (CommonUtil.isNotEmpty(recContent)) {
				// This static flag is set to true before the dialog is shown, so other classes can
				// see that the menu was opened.
				messageMenuShowing = true;
				new MessageMenuDialog(context, null, CommonUtil.toStr(intentData.get("visitorName")), recContent).show();
			}
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * 点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		//用户
		MobileDialogItem vInfo = new MobileDialogItem();
		// The cast needs "recId" to be stored as a Long or null; any other number type throws
		// ClassCastException.
		vInfo.setRecId((Long) intentData.get("recId"));
		vInfo.setName(CommonUtil.toStr(intentData.get("visitorName")));
		vInfo.setVisitorId(CommonUtil.toStr(intentData.get("visitorId")));
		vInfo.setIconRes(R.drawable.type_normal);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("item", vInfo);
		// The visitor item is passed to VisitorDataActivity under the key "item".
		AppUtil.startActivityWithData(this, map, VisitorDataActivity.class);
		return true;
	}

}
