/*
 * Shows one WeChat visitor's profile and lets the user edit single fields of it. onCreate binds
 * the views, then loadWxInfo reads the "data" map from the intent, fills a provisional header from
 * the list item and fetches the full profile on a background task; onPostExecute stores it in
 * visitorForm and showVisitorInfo fills every row. clickHandler opens a text or choice editor for
 * result, and onActivityResult applies the returned value to both visitorForm and the matching
 * view. A "ReadOnly" entry in the intent disables the rows, turns clickHandler off and swaps the
 * overflow menu for a single complaint item.
 */
package android.jalsavel.activity;

import android.comm.exception.ServerException;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.activity.edite.WeixinChoiceActivity;
import android.jalsavel.activity.edite.WeixinTextEditeActivity;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.activity.VisitorShieldActivity;
import android.jalsavel.zap.customui.PopupMenu;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoMobileForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinDatumActivity extends BaseNotifyActivity{
	/**
	 * List item passed in through the intent; stays null when loadWxInfo returns early without a
	 * network, which is why onResume and openVisitorComplain check it.
	 */
	private ChildItem wxItem;
	private ImageView wxIconView;
	private TextView wxNickText, wxIdText, accountTypeText,accountNameText,cityText
		, sexText, realNameText, groupText, tagsText, addrText, phoneText, emailText, compNameText
		, industryText, remarkText;
	/**
	 * Set in loadWxInfo before onCreateOptionsMenu runs, and read there and in clickHandler.
	 */
	private boolean readOnly;
	/**
	 * Server profile; null until a load succeeds, and left null when it fails. clickHandler and
	 * onActivityResult do nothing while it is null, and onResume reloads while it is null.
	 */
	private WxVisitorInfoMobileForm visitorForm;
	private View refreshView, wxDatumView;
	/**
	 * Overflow popup whose item positions must match the switch in bindViews.
	 */
	private PopupMenu actionMenu;
	private void goBack(){
		super.clickSysBackHandler(null);
	}
	/**
	 * Reads intent data, shows what the list item already knows, then replaces it with server data
	 * once the request returns.
	 */
	private void loadWxInfo(){
		if(!CommonUtil.isNetworkAvailable(this)){
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
	 	// The intent must carry a "data" map; without it the containsKey call below throws.
	 	final Map<String,Object> initData = (Map<String,Object>) getIntent().getSerializableExtra("data");
		
	 	//是否是只读模式
	 	if(initData.containsKey("ReadOnly")){
	 		// Rows are disabled whenever the key is present, whatever its value; only readOnly
	 		// itself takes the value.
	 		this.readOnly = (Boolean)initData.get("ReadOnly");
	 		findViewById(R.id.realNameLay).setClickable(false);
			findViewById(R.id.groupIdLay).setClickable(false);
			findViewById(R.id.tagsLay).setClickable(false);
			findViewById(R.id.addrLay).setClickable(false);
			findViewById(R.id.phoneLay).setClickable(false);
			findViewById(R.id.emailLay).setClickable(false);
			findViewById(R.id.compNameLay).setClickable(false);
			findViewById(R.id.industryLay).setClickable(false);
			findViewById(R.id.remarkLay).setClickable(false);
			
			// Hides the disclosure arrows of the nine editable rows so they no longer look
			// clickable.
			findViewById(R.id.arrow1).setVisibility(View.GONE);
			findViewById(R.id.arrow2).setVisibility(View.GONE);
			findViewById(R.id.arrow3).setVisibility(View.GONE);
			findViewById(R.id.arrow4).setVisibility(View.GONE);
			findViewById(R.id.arrow5).setVisibility(View.GONE);
			findViewById(R.id.arrow6).setVisibility(View.GONE);
			findViewById(R.id.arrow7).setVisibility(View.GONE);
			findViewById(R.id.arrow8).setVisibility(View.GONE);
			findViewById(R.id.arrow9).setVisibility(View.GONE);
	 	}
		wxItem = (ChildItem)initData.get("wxItem");
		// Provisional title from the list item; showVisitorInfo replaces it with the display nick.
		super.setTitleText(wxItem.getName());
		Object wxIcon = initData.get("wxIcon"); 
		CommonUtil.toStr(wxIcon);
		// Provisional icon from the list item with the channel placeholder; showVisitorInfo
		// redraws it with the server icon.
		ImageLoader.getInstance().displayImage(wxItem.getIcon(),wxIconView,AppUtil.createImageOptions(wxItem.getChannel().getPlaceholderIcon()));
		String wxIdStr = this.getString(R.string.wxdatum_wxId);
		String tipStr = wxIdStr + CommonUtil.toStr(initData.get("wxId"));
		CommonUtil.logDebug("msg", " tipStr  1111111:" + tipStr);
		wxIdText.setText(tipStr);
		
		// Shows the loading view until onPostExecute swaps it back, which happens whether or not
		// the request succeeded.
		this.refreshView.setVisibility(View.VISIBLE);
		this.wxDatumView.setVisibility(View.GONE);
		this.accountTypeText.setText(wxItem.getChannel().getDescribed());
		new AsyncTask<Void, Void, WxVisitorInfoMobileForm>() {
			@Override
			protected WxVisitorInfoMobileForm doInBackground(Void... params) {
				try{
					Map<String, Object> form = new HashMap<String, Object>();
					// The query is keyed by the item's visitor id, not by the wxId from the
					// intent.
					form.put("wxId", wxItem.getVisitorId()); //根据微信唯一Id标识进行查找信息
					KsMessage message = (KsMessage)ServerApi.request("wx_queryVisitorInfoMobile", form);
					// Any code other than 8 is thrown as a ServerException and handled by the
					// catch below like every other error.
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					return (WxVisitorInfoMobileForm)message.getBean();
				}catch(Throwable e){
					showLoading(false);
					ToastHelper.showException(context, e);
					CommonUtil.logError("查询 微信资料 出错", e);
				}
				return null;
			}
			@Override
			protected void onPostExecute(WxVisitorInfoMobileForm result) {
				super.onPostExecute(result);
				refreshView.setVisibility(View.GONE);
				wxDatumView.setVisibility(View.VISIBLE);
				showLoading(false);
				// A null result keeps visitorForm null, so the next onResume starts another load.
				visitorForm = result;
				if(visitorForm != null) showVisitorInfo(visitorForm);
			};
		}.execute();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2014_weixin_datum);
		// bindViews must run first, because loadWxInfo writes into the views it binds.
		bindViews();
		loadWxInfo();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// readOnly is already set here because loadWxInfo ran in onCreate. Editable mode gets the
		// overflow item (id 2); read-only mode gets only the complaint item (id 3).
		if(!this.readOnly){
			MenuItem moreItem = menu.add(0, 2, 0, R.string.acbutton_more);
			moreItem.setIcon(R.drawable.actionic_overflow);
			moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			moreItem.setVisible(true);
		}else{
			menu.add(0, 3, 0, R.string.acbutton_visitorComplain).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class gets the first chance to handle the item.
		if(super.onOptionsItemSelected(item)) return true;
		int itemId = item.getItemId();
		String title = CommonUtil.toStr(item.getTitle());
		if (itemId == android.R.id.home) {
			this.goBack(); return true;
		}
		// Dispatch goes by title text, not id. The complaint title opens the shield page; any
		// other item, including the overflow item, toggles the popup anchored at viewPop.
		if(title.equals(this.getString(R.string.acbutton_visitorComplain))){
			openVisitorComplain();
		}else{
			actionMenu.toggle(this.findViewById(R.id.viewPop));
		}
		return true;
	}
	/**
	 * 访客投诉：没有单独的投诉接口，交给屏蔽访客页处理（按微信 wxId 或 IP 屏蔽该访客）。
	 * 屏蔽页在 "type" 为微信类渠道时从 "data" 读 WxVisitorDialogForm：优先用内存中的对话，
	 * 其次用列表项带的表单，都没有时用列表项的 wxId 和 recId 组一个。
	 */
	private void openVisitorComplain(){
		if(wxItem == null){
			// 资料未加载（无网络时 loadWxInfo 没有读取 intent），无法确定要投诉的访客
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		WxVisitorDialogForm wxDialog = (wxItem.getRecId() == null || getDataCache() == null) ? null : getDataCache().getWxDialog(wxItem.getRecId());
		if(wxDialog == null) wxDialog = wxItem.getForm();
		if(wxDialog == null){
			wxDialog = new WxVisitorDialogForm();
			wxDialog.setWxId(wxItem.getVisitorId());
			wxDialog.setBaseRecId(wxItem.getRecId());
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", getString(R.string.visitor_shield));
		data.put("type", wxItem.getChannel());
		data.put("data", wxDialog);
		AppUtil.startActivityWithData(context, data, VisitorShieldActivity.class);
	}
	/**
	 * Looks up every view once and builds the popup, whose list order (record, then complaint)
	 * fixes the positions used in the click switch.
	 */
	private void bindViews() {
		this.refreshView = this.findViewById(R.id.refresh);
		this.wxDatumView = this.findViewById(R.id.wxDatum);
		this.wxIconView = (ImageView)this.findViewById(R.id.wxIcon);
		this.wxNickText = (TextView)this.findViewById(R.id.wxNick);
		this.wxIdText = (TextView)this.findViewById(R.id.wxId);
		this.accountTypeText = (TextView)this.findViewById(R.id.wxAccountType);
		this.accountNameText = (TextView)this.findViewById(R.id.wxAccountName);
		this.cityText = (TextView)this.findViewById(R.id.wxCity);
		this.sexText = (TextView)this.findViewById(R.id.wxSex);
		this.realNameText = (TextView)this.findViewById(R.id.wxRealName);
		this.groupText = (TextView)this.findViewById(R.id.wxGroupId);
		this.tagsText = (TextView)this.findViewById(R.id.wxTags);
		this.addrText = (TextView)this.findViewById(R.id.wxAddr);
		this.phoneText = (TextView)this.findViewById(R.id.wxPhone);
		this.emailText = (TextView)this.findViewById(R.id.wxEmail);
		this.compNameText = (TextView)this.findViewById(R.id.wxCompName);
		this.industryText = (TextView)this.findViewById(R.id.wxIndustry);
		this.remarkText = (TextView)this.findViewById(R.id.wxRemark);
		
		actionMenu = new PopupMenu(context);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		items.add(AppUtil.buildIconItem(this.getString(R.string.acbutton_diaoloRecord), R.drawable.actionic_mode));
		items.add(AppUtil.buildIconItem(this.getString(R.string.acbutton_visitorComplain), R.drawable.actionic_mode));
		actionMenu.setItems(items);
		actionMenu.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
				// Dismisses the popup before acting, so it is not left open behind the next page.
				actionMenu.dismiss();
				switch (position) {
				case 0:  CommonUtil.logEvent(context, "weixin_dialog_record");
					CommonUtil.logDebug("msg", "功能按钮点击 - 记录");
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("title", getString(R.string.func_record));
					data.put("wxItem", wxItem);
					// The record page gets the same wxItem this page was opened with.
					BaseActivity.openActivity(context, data, WeixinChatRecordActivity.class); break;
				case 1: openVisitorComplain();
				}
		    }
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the item is known, no form has been stored yet and the visitor id is
		// non-empty, for example after a failed request.
		if(wxItem != null && visitorForm == null && CommonUtil.isNotEmpty(wxItem.getVisitorId())){
			loadWxInfo();
		}
	}
	/**
	 * Overwrites the provisional header from loadWxInfo with server values and fills every profile
	 * row.
	 */
	private void showVisitorInfo(WxVisitorInfoMobileForm visitorForm){
	 	final String wxIcon = visitorForm.getWxIcon();
		ImageLoader.getInstance().displayImage(wxIcon,wxIconView,AppUtil.createImageOptions(wxItem.getChannel().getPlaceholderIcon()));
		// The same nick feeds both the title and the nick row; onActivityResult recomputes it
		// after a real name edit.
		String nick = this.getDisplayNick(visitorForm);
		super.setTitleText(nick);
		wxNickText.setText(nick);
		String wxIdStr = this.getString(R.string.wxdatum_wxId);
		String tipStr = wxIdStr + CommonUtil.toStr(visitorForm.getWxId());
		CommonUtil.logDebug("msg", " tipStr  222222222:" + tipStr);
		this.wxIdText.setText(tipStr);
		
		accountNameText.setText(visitorForm.getAccountName());
		cityText.setText(CommonUtil.toStr(visitorForm.getWxCity()));

		// Maps the server code to a label: null or 0 gives unknown, 1 man, 2 woman, and any other
		// value keeps the unknown default.
		Integer sextInt = visitorForm.getWxSex();
		String sextStr = this.getString(R.string.wxdatum_unknown);
		if(sextInt == null || sextInt.intValue()==0){
			sextStr = this.getString(R.string.wxdatum_unknown);
		}else if(sextInt.intValue() == 1){
			sextStr = this.getString(R.string.wxdatum_man);
		}else if(sextInt.intValue() == 2){
			sextStr = this.getString(R.string.wxdatum_woman);
		}
		sexText.setText(CommonUtil.toStr(sextStr));
		realNameText.setText(CommonUtil.toStr(visitorForm.getRealName()));
		tagsText.setText(CommonUtil.toStr(visitorForm.getTagsName()));
		groupText.setText(CommonUtil.toStr(visitorForm.getGroupName()));
		
		addrText.setText(CommonUtil.toStr(visitorForm.getAddr()));
		phoneText.setText(CommonUtil.toStr(visitorForm.getPhone()));
		emailText.setText(CommonUtil.toStr(visitorForm.getEmail()));
		compNameText.setText(CommonUtil.toStr(visitorForm.getCompName()));
		industryText.setText(CommonUtil.toStr(visitorForm.getIndustry()));
		remarkText.setText(CommonUtil.toStr(visitorForm.getRemark()));
	}
	/**
	 * Ignored in read-only mode or before the profile has loaded. Every editor gets the wxId, the
	 * update request name, a title, the current value and a fieldName that comes back in the
	 * result. An id that matches no case leaves clazz null, so nothing opens.
	 */
	public void clickHandler(View view){
		if(this.readOnly) return;
		if(this.visitorForm==null) return;
		final int id = view.getId();
		@SuppressWarnings("rawtypes")
		Class clazz = null;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("wxId", this.visitorForm.getWxId());
		param.put("requestUrl", "wx_updateVisitorOnly");
		switch (id) {
			case R.id.groupIdLay : //来访分组
				param.put("title", this.getString(R.string.wxdatum_groupId));
				// Choice rows (group, tags, industry) pass the stored ids as content; text rows
				// pass the stored text.
				param.put("content", this.visitorForm.getGroupId());
				param.put("fieldName", "groupId");
				clazz = WeixinChoiceActivity.class; 
				break;
			case R.id.realNameLay : //真实姓名
				param.put("title", this.getString(R.string.wxdatum_realName));
				param.put("content", this.visitorForm.getRealName());
				param.put("fieldName", "realName");
				// The length limit and the number in the tip must agree. Here both are 30: the tip
				// is wxdatum_ltip formatted with "30" and the real-name label.
				param.put("length", 30);
				param.put("tip", CommonUtil.formatString(this.getString(R.string.wxdatum_ltip), "30", this.getString(R.string.wxdatum_realName)));
				clazz = WeixinTextEditeActivity.class;
				break;
			case R.id.tagsLay : //标签
				param.put("title", this.getString(R.string.wxdatum_tags));
				param.put("content", this.visitorForm.getTags());
				param.put("fieldName", "tags");
				clazz = WeixinChoiceActivity.class; 
				break;
			case R.id.addrLay : //地址
				param.put("title", this.getString(R.string.wxdatum_addr));
				param.put("content", this.visitorForm.getAddr());
				param.put("fieldName", "addr");
				param.put("length", 100);
				param.put("tip", CommonUtil.formatString(this.getString(R.string.wxdatum_ltip), "100", this.getString(R.string.wxdatum_addr)));
				clazz = WeixinTextEditeActivity.class;
				break;
			case R.id.phoneLay : //电话
				param.put("title", this.getString(R.string.wxdatum_phone));
				param.put("content", this.visitorForm.getPhone());
				param.put("fieldName", "phone");
				param.put("length", 20);
				param.put("tip", CommonUtil.formatString(this.getString(R.string.wxdatum_ltip), "20", this.getString(R.string.wxdatum_phone)));
				clazz = WeixinTextEditeActivity.class;
				break;
			case R.id.emailLay : //邮箱
				param.put("title", this.getString(R.string.wxdatum_email));
				param.put("content", this.visitorForm.getEmail());
				param.put("fieldName", "email");
				param.put("length", 50);
				param.put("tip", CommonUtil.formatString(this.getString(R.string.wxdatum_ltip), "50", this.getString(R.string.wxdatum_email)));
				clazz = WeixinTextEditeActivity.class;
				break;
			case R.id.compNameLay : //公司名称
				param.put("title", this.getString(R.string.wxdatum_compName));
				param.put("content", this.visitorForm.getCompName());
				param.put("fieldName", "compName");
				param.put("length", 50);
				param.put("tip", CommonUtil.formatString(this.getString(R.string.wxdatum_ltip), "50", this.getString(R.string.wxdatum_compName)));
				clazz = WeixinTextEditeActivity.class;
				break;
			case R.id.industryLay : //行业
				param.put("title", this.getString(R.string.wxdatum_industry));
				param.put("content", this.visitorForm.getIndustry());
				param.put("fieldName", "industry");
				clazz = WeixinChoiceActivity.class;
				break;
			case R.id.remarkLay : //备注说明
				param.put("title", this.getString(R.string.wxdatum_remark));
				param.put("content", this.visitorForm.getRemark());
				param.put("fieldName", "remark");
				param.put("length", 200);
				param.put("tip", CommonUtil.formatString(this.getString(R.string.wxdatum_ltip), "200", this.getString(R.string.wxdatum_remark)));
				clazz = WeixinTextEditeActivity.class;
				break;
			default:break;
		}
		if(clazz != null) AppUtil.startActivityForResultWithData(this, param, clazz);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 400 is handled and requestCode is ignored; the returned fieldName alone
		// picks the form setter and the view, so an unknown fieldName changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 400){  //表示有更新
			try{
				// A null Intent or a non-map extra ends in the outer catch and is only logged.
				Map<String, Object> resultMap = (Map<String, Object>)data.getSerializableExtra("data");
				if(resultMap == null || visitorForm == null) return;
				String fieldName = CommonUtil.toStr(resultMap.get("fieldName"));
				String content = CommonUtil.toStr(resultMap.get("content"));
				// A real name edit also changes the display nick, so the title and nick row are
				// refreshed, and an "action.wx.nameChange" broadcast carries the record id, nick
				// and real name to listeners.
				if("realName".equals(fieldName)){
					visitorForm.setRealName(content);
					realNameText.setText(content);
					String nick = this.getDisplayNick(visitorForm);
					super.setTitleText(nick);
					wxNickText.setText(nick);
					try{
						Map<String,Object> param = new HashMap<String,Object>();
						Long recId = wxItem.getRecId();
						CommonUtil.logDebug("msg", " recId: " + recId);
						param.put("wxRecId",recId);
						param.put("wxNick",CommonUtil.toStr(visitorForm.getWxNick()));
						param.put("realName",CommonUtil.toStr(visitorForm.getRealName()));
						AppUtil.sendBroadcastWithData(this,"action.wx.nameChange",param);
					}catch(Exception e){
						CommonUtil.logError("exception",e);
					}
					
				}else if("groupId".equals(fieldName)){
					// For a group, content is the group name and the id arrives separately under
					// "groupId"; a missing id clears the stored group id.
					visitorForm.setGroupName(content);
					Object groupIdObj = resultMap.get("groupId");
					if(groupIdObj == null) visitorForm.setGroupId(null);
					else visitorForm.setGroupId(CommonUtil.toInteger(groupIdObj.toString()));
					groupText.setText(content);
				}else if("tags".equals(fieldName)){
					// For tags, content holds the names and "tagsId" holds the ids stored back
					// into the form.
					visitorForm.setTagsName(content);
					visitorForm.setTags(CommonUtil.toStr(resultMap.get("tagsId")));
					tagsText.setText(content);
				}else if("addr".equals(fieldName)){
					visitorForm.setAddr(content);
					addrText.setText(content);
				}else if("phone".equals(fieldName)){
					visitorForm.setPhone(content);
					phoneText.setText(content);
				}else if("email".equals(fieldName)){
					visitorForm.setEmail(content);
					emailText.setText(content);
				}else if("compName".equals(fieldName)){
					visitorForm.setCompName(content);
					compNameText.setText(content);
				}else if("industry".equals(fieldName)){
					visitorForm.setIndustry(content);
					industryText.setText(content);
				}else if("remark".equals(fieldName)){
					visitorForm.setRemark(content);
					remarkText.setText(content);
				}
			}catch(Exception e){
				CommonUtil.logError("mainActivity onActivityResult出错", e);
			}
		}
	}
}
