package android.jalsavel.activity;

import android.comm.exception.ServerException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.DialogRecordAdapter;
import android.jalsavel.ctrl.AppController;
import android.jalsavel.dialog.NetworkDialogs;
import android.jalsavel.dialog.MessageDialogs;
import android.jalsavel.util.AppFeatureEnum;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ReceiveEvent;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.activity.DialogVisitorActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客轨迹
 */
public class VisitorTrailActivity extends BaseNotifyActivity {

/*************************************************************************************************************************************
 *                                                                                                                                   *
 *                                                                                                                                   *
 *            Field Attribute                                                                                                        *
 *                                                                                                                                   *
 *                                                                                                                                   *
 ************************************************************************************************************************************/
	
	/* 传递过来的数据 */
	private Map<String, Object> data;
	
	/* 无记录时显示的View */
	private View noRecordView;
	
	private ListView trailList;
	
	private View loadingFooter;
	
	private List<TdDialogRecordForm> records;
	
	private DialogRecordAdapter adapter;
	
	private TdVisitorInfoMobileForm visitor;
	
	private List<Map<String,Object>> popupItems;
	
	private boolean canEndDialog;
	
	private boolean canOcTransfer;
	
	private boolean canTransfer;
	
	private boolean canInvite;
	
	private boolean canDirectDialog;
	
	private boolean hasTag;
	
	private PopupWindow popupWindow;
	
	private View popupView;
	
/*************************************************************************************************************************************
 *                                                                                                                                   *
 *                                                                                                                                   *
 *            Method                                                                                                                 *
 *                                                                                                                                   *
 *                                                                                                                                   *
 ************************************************************************************************************************************/
	
/*------------------------------------------------------------------------------------------------------------------------- Private */
	
	/* 检测访客当前状态是否仍与菜单生成时一致 */
	private boolean checkStatus(Long recId,Integer status){
		TdVisitorInfoMobileForm visitorNew = getDataCache().getVisitorInfo(recId);
		// A visitor no longer in the cache fails the check without any message; only a status
		// mismatch is reported to the user.
		if(visitorNew==null)return false;
		boolean equalsInt = NumberUtils.isEqualsInt(visitorNew.getCurStatus(), status);
		if(!equalsInt){
			MessageDialogs.showMessage(this, "访客当前状态不能执行该操作！！");
		}
		return equalsInt;
	}
	
	/* 本地消息菜单项 */
	private Map<String,Object> localMessageItem(){
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", "本地消息");
		item.put("img", R.drawable.popup_history);
		item.put("oper", "dialogRecord");
		return item;
	}
	
	/* 显示新的Popup菜单项 */
	private List<Map<String,Object>> buildPopupItems(TdVisitorInfoMobileForm visitor,Integer customerId){
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if(visitor == null)return items;
		Integer curStatus = visitor.getCurStatus();
		Integer curCsId = visitor.getCurCsId();
		if(curStatus == null)return items;
		Map<String, Object> item = null;
		// The item order here is the order shown in the menu. A status not listed below, or a null
		// status or visitor, gives an empty menu.
		switch (curStatus) {
			case 1:
				// Status 1 served by the logged-in user gets the full dialog actions; served by
				// someone else, transfer needs both the permission and the feature.
				if(NumberUtils.isEqualsInt(curCsId, customerId)){
					items.add(startDialogItem());
					if(canEndDialog){
						item = new HashMap<String, Object>();
						item.put("title", "结束对话");
						item.put("img", R.drawable.popup_end);
						// Integer "oper" values must match the cases in clickHandler's switch;
						// only these go through checkStatus before running.
						item.put("oper", 24);
						items.add(item);
					}
					if(canTransfer){
						item = new HashMap<String, Object>();
						item.put("title", "转接对话");
						item.put("img", R.drawable.popup_transfer);
						item.put("oper", 25);
						items.add(item);
					}
					items.add(visitorCardItem());
				}else{
					if(canOcTransfer&&canTransfer){
						item = new HashMap<String, Object>();
						item.put("title", "转接对话");
						item.put("img", R.drawable.popup_transfer);
						item.put("oper", 25);
						items.add(item);
					}
					items.add(visitorCardItem());
					items.add(localMessageItem());
				}
				break;
				
			// Status 2 offers accept or refuse only to the user the transfer is aimed at.
			case 2:
				if(NumberUtils.isEqualsInt(curCsId, customerId)){
					item = new HashMap<String, Object>();
					item.put("title", "接收转接");
					item.put("img", R.drawable.popup_accept_transfer);
					item.put("oper", 40);
					items.add(item);
					
					item = new HashMap<String, Object>();
					item.put("title", "拒绝转接");
					item.put("img", R.drawable.popup_refuse_transfer);
					item.put("oper", 41);
					items.add(item);
					items.add(visitorCardItem());
					items.add(localMessageItem());
				}else{
					items.add(visitorCardItem());
					items.add(localMessageItem());
				}
				break;
			case 3:
			case 6:
				items.add(visitorCardItem());
				items.add(localMessageItem());
				break;
				
			case 4:
				item = new HashMap<String, Object>();
				item.put("title", "接受对话");
				item.put("img", R.drawable.popup_accept);
				item.put("oper", 21);
				items.add(item);
				
				item = new HashMap<String, Object>();
				item.put("title", "拒绝对话");
				item.put("img", R.drawable.popup_refuse);
				item.put("oper", 22);
				items.add(item);
				items.add(visitorCardItem());
				items.add(localMessageItem());
				break;
				
			// Status 5 actions each depend on their own permission; card and local messages are
			// always present.
			case 5:
				if(canDirectDialog){
					item = new HashMap<String, Object>();
					item.put("title", "直接对话");
					item.put("img", R.drawable.popup_direct);
					item.put("oper", 15);
					items.add(item);
				}
				
				if(canInvite){
					item = new HashMap<String, Object>();
					item.put("title", "快速邀请");
					item.put("img", R.drawable.popup_invite);
					item.put("oper", 14);
					items.add(item);
				}
				items.add(visitorCardItem());
				items.add(localMessageItem());
				break;
		}
		return items;
	}
	
	/* 加载轨迹 */
	private void loadTracks(){
		// Without a network the load stops here, so the permission flags stay false and visitor
		// stays null, which makes clickHandler do nothing.
		if(!CommonUtil.isNetworkAvailable(this)){
			NetworkDialogs.showNetworkError(this);return;
		}
		// Permissions and the feature flag are read once per load; buildPopupItems uses these
		// values, not live ones, each time the menu is rebuilt.
		canEndDialog = getDataCache().hasPermission(ReceiveEvent.RE_ENDDIA.name());
		canOcTransfer = getDataCache().hasPermission(ReceiveEvent.RE_OCTRANSFERDIA.name());
		canInvite = getDataCache().hasPermission(ReceiveEvent.RE_INVITEVISITOR.name());
		canDirectDialog = getDataCache().hasPermission(ReceiveEvent.RE_DIRDIALOG.name());
		canTransfer = getDataCache().hasFeature(AppFeatureEnum.AF_OC_TRANSFERDIA.name());
		Object obj = data != null ? data.get("data") : null;
		String tag = CommonUtil.toStr(data != null ? data.get("tag") : null);
		hasTag = CommonUtil.isNotEmpty(tag);
		CommonUtil.logDebug("初始化数据", "初始化数据  obj: "+obj);
		// Only a TdVisitorInfoMobileForm under "data" starts a load; any other value leaves the
		// screen empty and the menu unusable.
		if(obj instanceof TdVisitorInfoMobileForm){
			this.visitor = (TdVisitorInfoMobileForm)obj;
			showLoading(true);
			loadingFooter.setVisibility(View.GONE);
			/* 请求服务器数据 */
			final Long recId = visitor.getRecId();
			// The permission is read here on the UI thread and passed along in the request map.
			final boolean hasPri= getDataCache().hasPermission(ReceiveEvent.RE_OCVIEWSOURCE.name());
			AsyncTask< Void, Void, List<TdDialogRecordForm>> task = new AsyncTask<Void, Void, List<TdDialogRecordForm>>() {
				@Override
				protected List<TdDialogRecordForm> doInBackground(Void... params) {
					List<TdDialogRecordForm> records = null;
					try {
						Map<String, Object> arg = new HashMap<String, Object>();
						arg.put("recId", recId);
						arg.put("hasPri", hasPri);
						KsMessage ksMessage = (KsMessage) ServerApi.request("td_visitor_tracks",arg);
						// Any reply code other than 8 is treated as a failure and raised so the
						// catch below handles it.
						if(ksMessage.getCode()!=8)throw new ServerException(ksMessage.getCode());
						
						Object bean = ksMessage.getBean();
						if(bean!=null){
	          				Map<String, Object> retMap = (Map<String, Object>) bean;
	          				CommonUtil.logDebug("查询访客轨迹", "查询访客轨迹 bean: "+bean);
	          				records = (List<TdDialogRecordForm>)retMap.get("visitorTracks");
	          			}
					} catch (Throwable e) {
						// Every failure, including a failed cast, ends here and returns null, so
						// onPostExecute treats an error the same as an empty result.
						handleException(e);CommonUtil.logError("查询访客轨迹 出错", e);
					}
					return records;
				}
				
				@Override
				protected void onPostExecute(List<TdDialogRecordForm> records) {
					super.onPostExecute(records);
					loadingFooter.setVisibility(View.GONE);
					// The parameter shadows the field, so the field is reached through
					// VisitorTrailActivity.this; the no-record view appears only when nothing has
					// been loaded at all.
					if(records == null||records.size()<1){
						showLoading(false);
						if(VisitorTrailActivity.this.records == null||VisitorTrailActivity.this.records.size()<1){
							trailList.setVisibility(View.GONE);
							noRecordView.setVisibility(View.VISIBLE);
						}
					}else{
						// Results are appended to the list the adapter was built on, so
						// notifyDataSetChanged shows them without a new adapter.
						VisitorTrailActivity.this.records.addAll(records); 
						adapter.notifyDataSetChanged();
						showLoading(false);
					}
				};
				
			};
			task.execute();
		}
	}
	
	/* 初始化视图 */
	private void initViews(){
		/*--------------- 无记录提示 --------------- */
		noRecordView = findViewById(R.id.noRecord);
		TextView noRecordText = (TextView)findViewById(R.id.noRecordText);
		noRecordText.setText(CommonUtil.formatHtml(getString(R.string.visitor_notrail)));
		ImageView img = (ImageView)findViewById(R.id.noRecordImg);
		img.setBackgroundResource(R.drawable.icon_notrial);
		noRecordView.setVisibility(View.GONE);
		
		loadingFooter = LayoutInflater.from(this).inflate(R.layout.new2013_refresh, null);
		loadingFooter.setVisibility(View.GONE);
		trailList = (ListView)findViewById(R.id.vistorTrail_list);
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		trailList.addFooterView(loadingFooter);
		records = new ArrayList<TdDialogRecordForm>();
		// The adapter keeps this same list instance; replacing the field later would stop loaded
		// records from reaching the adapter.
		adapter = new DialogRecordAdapter(this, records);
		trailList.setAdapter(adapter);
	}
	/* 打开客户 */
	private void openActivity(Long recId,Class<?> actClass){
		try {
			Intent intent = new Intent(this, actClass);
			intent.putExtra("item", recId);
			startActivity(intent);
		} catch (Exception e) {
			handleException(e);
		}
	}
	/* 打开对话　*/
	private void openDialog(Long recId){
		// This screen is always closed first; when the intent carried a non-empty "tag", nothing
		// else is opened.
		finish();
		if(CommonUtil.isTrue(hasTag)){
			return ;
		}
		// The active recId is set before the dialog screen starts.
		AppController.getInstance().getDialogManager().setActiveRecId(recId);
		Intent intent = new Intent(this,DialogVisitorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("recId", recId);
		startActivity(intent);
	}
	
	/* 本地打开客户消息 */
	private void openDialogRecord(Long recId){
		AppController.getInstance().getDialogManager().setActiveRecId(recId);
		Intent intent = new Intent(this,VisitorRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("item", recId);
		startActivity(intent);
	}
	
	/* 传递过来的数据 */
	private void readIntentData(){
		this.data = (Map<String,Object>)this.getIntent().getSerializableExtra("data");
		if(data!=null){
			String userName = CommonUtil.toStr(data.get("title"));
			setTitleText(userName);
		}
	}
	
	/* 构建开始对话菜单对象 */
	private Map<String, Object> startDialogItem(){
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", "开始对话");
		item.put("img", R.drawable.popup_history);
		item.put("oper", "startDialog");
		return item;
	}
	
	/* 构建访客名片菜单对象 */
	private Map<String, Object> visitorCardItem(){
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", "设置名片");
		item.put("img", R.drawable.popup_visitorcard);
		item.put("oper", "visitorCard");
		return item;
	}

/*************************************************************************************************************************************
 *                                                                                                                                   *
 *                                                                                                                                   *
 *            Method                                                                                                                 *
 *                                                                                                                                   *
 *                                                                                                                                   *
 ************************************************************************************************************************************/
	public void clickHandler(View v){
		// Nothing happens until loadTracks has accepted a visitor.
		if(visitor==null)return;
		try {
			final Long recId = visitor.getRecId();
			// The visitor is re-read from the cache so the menu reflects the current status, not
			// the one passed in the intent.
			TdVisitorInfoMobileForm visitorNew = getDataCache().getVisitorInfo(recId);
			if(visitorNew==null)return;
			visitor = visitorNew;
			// recId and curStatus are captured at menu-build time; checkStatus compares them with
			// the cache again when an item is clicked, so a menu that went stale cannot run an
			// action.
			final Integer curStatus = visitor.getCurStatus();
			final Integer customerId = getLoginUser().getCustomerId();
			// The first click creates and shows the window; later clicks toggle it. The items are
			// rebuilt on every click, even the one that dismisses it.
			if(popupWindow ==null){
				popupView = getLayoutInflater().inflate(R.layout.new2013_popup, null);
				int width = WindowManager.LayoutParams.WRAP_CONTENT;
				int height = WindowManager.LayoutParams.WRAP_CONTENT;

				popupWindow = new PopupWindow(popupView, width, height, true);
				// A background is set so that touches outside the window dismiss it, which
				// PopupWindow on older Android versions only does when it has one.
				popupWindow.setBackgroundDrawable(new ColorDrawable(0));
				popupWindow.setAnimationStyle(R.style.msg_operator);
				popupWindow.setOutsideTouchable(true);
				// The window sits 70dp below the top-right corner, converted to pixels for the
				// screen density.
				int z = CommonUtil.dipToPx(this, 70f);
				popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, z);
				popupWindow.update();
			}else{
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					int z = CommonUtil.dipToPx(this, 70f);
					popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, z);
					popupWindow.update();
				}
			}
			
			ListView listView = (ListView) popupView.findViewById(R.id.listView);
			popupItems = buildPopupItems(visitor,customerId);
			SimpleAdapter adapter = new SimpleAdapter(this, popupItems,// 数据源
					R.layout.item2013_popup,// ListItem的XML实现
					// 动态数组与ImageItem对应的子项
					new String[] { "title", "img" },
					// 标题与图标对应的视图 ID
					new int[] { R.id.title, R.id.img });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
					// The window is dismissed before any action, since several actions finish this
					// activity.
					if(popupWindow.isShowing()){ 
						popupWindow.dismiss();
					}
					Object oper = popupItems.get(position).get("oper");
					// String operations skip the status check and run in any state.
					if(oper instanceof Integer){
						int operation = (Integer)oper;
						if(!checkStatus(recId, curStatus)) return;
						switch (operation) {
							case 24: // 对话结束
								NetworkDialogs.showEndDialog(VisitorTrailActivity.this, 
										recId);
								break;
							case 15: // 直接对话
								AppController.getInstance().directDialog(recId);
								// directDialog is called before openDialog, and openDialog
								// finishes this screen.
								openDialog(recId);
								break;
							case 14: // 邀请访客
								AppController.getInstance().inviteVisitor(recId);
								// Inviting and refusing a transfer leave this screen without
								// opening another one.
								finish();
								break;
							case 21: // 接受对话
								AppController.getInstance().acceptDialog(recId);
								openDialog(recId);
								break;
							case 22: // 拒绝对话
								NetworkDialogs.showRefuseDialog(VisitorTrailActivity.this, recId);
								break;
							case 40: // 接受转接
								AppController.getInstance().acceptTransfer(recId);
								openDialog(recId);
								break;
							case 41: // 拒绝转接
								AppController.getInstance().refuseTransfer(recId);
								finish();
								break;
							case 25: //转接对话
								openActivity(recId, TransferDiaActivity.class);
								break;
						}
					}else if(oper instanceof String){
						String operation = (String)oper;
						if("startDialog".equals(operation)){ //开始对话
							openDialog(recId);
						}else if("visitorCard".equals(operation)){ //设置名片
							openActivity(recId, VisitorCardActivity.class);
						}else if("dialogRecord".equals(operation)){
							openDialogRecord(recId);
						}
					}
				}
			});
		} catch (Exception e) {
			CommonUtil.logError("访客轨迹相关操作", e);
		}
	}
	
/*************************************************************************************************************************************
 *                                                                                                                                   *
 *                                                                                                                                   *
 *            Override Method                                                                                                        *
 *                                                                                                                                   *
 *                                                                                                                                   *
 ************************************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_trail);
		// The order matters: loadTracks reads data set by readIntentData and uses views, records
		// and the adapter created by initViews.
		readIntentData();
		initViews();
		loadTracks();
	}
}
