/*
 * Shows a searchable, paged list of stored common phrases, filtered by one language and one owner
 * (the current user or a colleague), from a local record store. Language and owner are kept in
 * shared preferences and copied into fields, and each language/owner pair has its own last-sync
 * time under a key built from both. If that pair has no stored time, the activity downloads
 * phrases from the server, saves them locally and reloads. Otherwise it reads only local data.
 * Scrolling onto the footer row loads further pages, and a popup menu offers sync, language
 * change, owner change and bulk delete.
 */
package android.jalsavel.activity;

import android.comm.exception.ServerException;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.StringListDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.zap.customui.PopupMenu;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonWordActivity extends BaseNotifyActivity  implements AbsListView.OnScrollListener,TextView.OnEditorActionListener,AdapterView.OnItemLongClickListener{

	private TextView languageView;
	private TextView belongView;
	private ListView listView;
	private StringListDialog languageDialog;
	private StringListDialog belongDialog;
	private EditText searchEdit;
 	private WordAdapter adapter;
	/**
	 * Rows shown by the adapter: the first page plus any appended pages. It is replaced by
	 * refreshList, which pending page loads check against.
	 */
	private List<CcCommonLangForm> words;
 	private View footerView;
	/**
	 * Adapter index of the last visible row, counting the footer, which sits at index
	 * words.size().
	 */
	private int lastVisibleItem;
	/**
	 * One-based page number that loadWords reads, so callers set it before calling.
	 */
	private int page=1;
	private int pageSize=20;
	/**
	 * Stops a second page load from starting while one is in flight; the background step clears
	 * it.
	 */
	private boolean loading=false;
	private PopupMenu actionPopup;
	private String language;
	/**
	 * Owner whose phrases are listed; when it equals the user's own customer id, company and
	 * personal phrases are shown together.
	 */
	private Integer belongId;
	/**
	 * Comes from the "flag" extra and enables the long-click send action.
	 */
	private Boolean visitorMode=false;
	
	/**
	 * Requests changes for the stored language and owner, sending the last update time only when
	 * one exists. The server must reply with code 8, otherwise the reply counts as an error and
	 * nothing is saved.
	 */
	private void syncFromServer(){
		footerView.setVisibility(View.GONE);

		if(!CommonUtil.isNetworkAvailable(this)){
			DialogUtil.showNetworkSettingsDialog(this);
			return ;
		}
		showLoading(true);
		new AsyncTask<Void, Void, Map<String,Object>>(){
			@Override
			protected Map<String,Object> doInBackground(Void... params) {
				try {
					Map<String,Object> request=new HashMap<String, Object>();
					String language=SharedPrefsUtil.getValue(CommonWordActivity.this, "cw_language", LanguageType.CHINESE.getValue());
					Integer belongId=SharedPrefsUtil.getValue(CommonWordActivity.this, "cw_belong", getMyCustomerId().intValue());
					String key="cw_updateTime_"+language+"_"+belongId;
					String updateTime=SharedPrefsUtil.getValue(CommonWordActivity.this, key, "");
					request.put("language", language);
					request.put("belong", belongId);
					if(CommonUtil.isNotEmpty(updateTime)) request.put("updateTime", updateTime);
					KsMessage message = (KsMessage)ServerApi.post("commonword_down",request);
					// Any code other than 8 is thrown, so control goes to the catch block and null
					// is returned, which onPostExecute treats as "do nothing".
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					return (Map<String,Object>)message.getBean();
				} catch (Throwable e) {
					showError(e);
					CommonUtil.logError("查询在线常用 出错", e);
				}finally{
					  showLoading(false);
				}
				return null;
			}
			protected void onPostExecute(java.util.Map<String,Object> result) {
				super.onPostExecute(result);
				if(result==null) return;
				// Storing the new time under this pair's key makes updateSyncTitle return true
				// afterwards, so later selections of this pair read local data instead of syncing
				// again.
				String key="cw_updateTime_"+language+"_"+belongId;
				String newTime=(String)result.get("updateTime");
				List types=(List)result.get("types");
				List<CcCommonLangForm> words=(List<CcCommonLangForm>)result.get("words");
				CommonUtil.logDebug("oc", "常用语同步结果 newTime:"+newTime+"  types:"+types.size()+"  words:"+words.size());
				SharedPrefsUtil.putValue(CommonWordActivity.this, key, newTime);
				// Types and words are saved before refreshList so the reload reads the merged
				// local data.
				getRecordDao().saveCommonLangTypes(types);
				getRecordDao().saveCommonLangs(words);
				refreshList();
				updateSyncTitle();
			    ToastHelper.showToast(CommonWordActivity.this, "同步成功！");
			};
		}.execute();
		
		
	}
	
	/**
	 * Restarts paging at page 1 and replaces words with a new list, which makes any in-flight page
	 * load discard its result. The footer stays visible only when a full page came back; with
	 * pageSize 20, 20 rows keep it visible and 13 rows hide it.
	 */
	private void refreshList(){
		CommonUtil.hideKeyboard(this, getCurrentFocus());
		if(isFinishing()) return ;
		page=1;
		words=loadWords();
		if(words==null || words.size()<pageSize){
			footerView.setVisibility(View.GONE);
		}else{
			footerView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The search keyword is trimmed, and the owner picks the query: the user's own id gives
	 * company plus personal phrases for the user's company, any other id gives that colleague's
	 * phrases.
	 */
	private List<CcCommonLangForm> loadWords(){
		String keyword=CommonUtil.toStr(searchEdit.getText()).trim();
		List<CcCommonLangForm> list=null;
		if(NumberUtils.isEqualsInt(belongId, getMyCustomerId())){
			list=getRecordDao().findCompanyAndPersonalCommonLangs(page, pageSize, language, getMyInfo().getCompId(), belongId, keyword);
		}else{
			list=getRecordDao().findColleagueCommonLangs(page, pageSize, language, belongId, keyword);
		}
		return list;
	}
	
	/** 加载初始化数据 */
	public void loadInitialData(){
		try {
			// Defaults are Chinese and the user's own customer id when nothing has been stored
			// yet.
			language=SharedPrefsUtil.getValue(this, "cw_language", LanguageType.CHINESE.getValue());
			belongId=SharedPrefsUtil.getValue(this, "cw_belong", getMyCustomerId().intValue());
			for(LanguageType lt:LanguageType.values()){
				if(lt.getValue().equals(language)){
					languageView.setText(lt.getName());
				}
			}
			if(NumberUtils.isEqualsInt(belongId, getMyCustomerId())){ 
				belongView.setText(getString(R.string.commonword_me));
			}else{
				PcCustomerInfo customer= getDataCache().getCustomerById(belongId);
				if(customer!=null){
					belongView.setText(customer.getNickName());
				}else{
					belongId=getMyCustomerId();
					SharedPrefsUtil.putValue(this, "cw_belong", getMyCustomerId().intValue());
					belongView.setText(getString(R.string.commonword_me));
				}
			}
			// With no stored sync time the first data comes from the server. The adapter is still
			// created below because onPostExecute runs on the main thread only after this method
			// returns.
			if(!updateSyncTitle()){
				syncFromServer();
			}else{
				words=loadWords();
				if(words==null || words.size()<pageSize){
					footerView.setVisibility(View.GONE);
				}
			}
			adapter = new WordAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions at or beyond the count belong to the footer row, which has no
					// word.
					if(position>=adapter.getCount()) return ;
					CcCommonLangForm word=words.get(position);
					String value=Html.fromHtml(MessageUtil.toHtml(word.getContent())).toString().trim();
					Map<String,Object> data=new HashMap<String, Object>();
					// The position is passed on so onNewIntent can write edited content back to
					// the same row.
					data.put("position",position);
					data.put("id",word.getId());
					data.put("title",word.getTitle());
					data.put("value",value);
					data.put("flag",visitorMode);
					data.put("class",VisitorListDialogPage.class);
					AppUtil.startActivityWithData(CommonWordActivity.this,data,CommonWordDetailActivity.class);
				}
			});
		} catch (Throwable e) {
			CommonUtil.logError("常用语初始化", e);
		}
	}
	
	/** 初始化所有view */
	public void initViews(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// A missing extras bundle leaves visitorMode false.
        	visitorMode=(Boolean)extras.get("flag");
 	    }
        
		languageView = (TextView) findViewById(R.id.languageValue);
		belongView = (TextView) findViewById(R.id.belongValue);
		searchEdit = (EditText) findViewById(R.id.searchText);
		searchEdit.setHint(R.string.hint_commonword);
		searchEdit.setOnEditorActionListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.new2013_refresh,null);
		
		listView = (ListView) findViewById(R.id.main_commonlang_list);
		// The footer is added before loadInitialData sets the adapter, the order older ListView
		// versions require.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);	
		listView.setOnItemLongClickListener(this);
		
		actionPopup=new PopupMenu(context);
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		list.add(AppUtil.buildIconItem(getString(R.string.acbutton_syncPc) , R.drawable.actionic_sync));
		list.add(AppUtil.buildIconItem(getString(R.string.acbutton_selLanguage) , R.drawable.actionic_language));
		list.add(AppUtil.buildIconItem(getString(R.string.acbutton_selBelong) , R.drawable.actionic_belong));
		list.add(AppUtil.buildIconItem(getString(R.string.acbutton_deleteWord) , R.drawable.actionic_delete));
		actionPopup.setItems(list);
		// Menu positions follow the order the items were added above: sync, language, owner,
		// delete all.
		actionPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0) syncFromServer();
				else if(position==1) showLanguageDialog();
				else if(position==2) showBelongDialog();
				else if(position==3) confirmDeleteAll();
				actionPopup.dismiss();
			}
		});
	}
	
	/**
	 * Deletes local phrases for the current language and owner with the same split as loadWords.
	 * Removing the pair's sync-time key makes the title show the not-synced label, and the next
	 * sync of this pair sends no update time.
	 */
	private void confirmDeleteAll(){
		new FrameDialog(this, "删除本机常用语", "是否确定删除当前语言和所属下所有本机常用语？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				if(NumberUtils.isEqualsInt(belongId, getMyCustomerId())){
					getRecordDao().deleteCompanyAndPersonalCommonLangs(language, getMyInfo().getCompId(), belongId);
				}else{
					getRecordDao().deleteColleagueCommonLangs(language, belongId);
				}
				String key="cw_updateTime_"+language+"_"+belongId;
				SharedPrefsUtil.removeKey(CommonWordActivity.this, key);
				refreshList();
				updateSyncTitle();
			}
		};
	}
	
	private void showBelongDialog(){
		// The dialog, and the customer list it captures, is built once, so customers loaded later
		// do not appear.
		if(belongDialog==null){
			final List<PcCustomerInfo> customers=getDataCache().getVisibleCustomers();
			belongDialog=new StringListDialog(this, "请选择所属") {
				@Override
				public String[] loadItems() {
					// Item 0 is the user; item i maps to customers.get(i-1), so choosing the third
					// entry selects the second customer.
					String[] items=new String[customers.size()+1];
					for(int i=0;i<items.length;i++){
						if(i==0){
							items[i]=getString(R.string.commonword_me);
						}else{
							items[i]=customers.get(i-1).getNickName();
						}
					}
					return items;
				};
				@Override
				public void clickHandler(String selected) {
					super.clickHandler(selected);
					// The choice is found by label, so two customers with the same nickname both
					// resolve to the first one.
					int choiceIndex = java.util.Arrays.asList(loadItems()).indexOf(selected);
					if(choiceIndex==0){
						belongView.setText(getString(R.string.commonword_me));
						SharedPrefsUtil.putValue(CommonWordActivity.this, "cw_belong", getMyCustomerId().intValue());
						belongId=getMyCustomerId();
					}else{
						PcCustomerInfo customer=customers.get(choiceIndex-1);
						belongView.setText(customer.getNickName());
						SharedPrefsUtil.putValue(CommonWordActivity.this, "cw_belong", customer.getCustomerId().intValue());
						belongId=customer.getCustomerId();
					}
					// A pair never synced triggers a download; otherwise only the local list is
					// reloaded.
					if(!updateSyncTitle()){
						syncFromServer();
					}else{
						refreshList();
					}
				};
			};
		}
		belongDialog.showDialog();
	}
	
	private void showLanguageDialog(){
		if(languageDialog==null){
			languageDialog=new StringListDialog(this, "请选择语言") {
				@Override
				public String[] loadItems() {
					String[] items=new String[]{LanguageType.CHINESE.getName(),LanguageType.CHINESETRADITIONAL.getName(),LanguageType.ENGLISH.getName()};
					return items;
				};
				@Override
				public void clickHandler(String selected) {
					super.clickHandler(selected);
					// Indexes 0 to 2 follow the item order in loadItems. Choosing the current
					// language returns before any reload.
					int choiceIndex = java.util.Arrays.asList(loadItems()).indexOf(selected);
					if(choiceIndex==0){
						if(LanguageType.CHINESE.getValue().equals(language)) return ;
						languageView.setText(LanguageType.CHINESE.getName());
						SharedPrefsUtil.putValue(CommonWordActivity.this, "cw_language", LanguageType.CHINESE.getValue());
						language=LanguageType.CHINESE.getValue();
					}else if(choiceIndex==1){
						if(LanguageType.CHINESETRADITIONAL.getValue().equals(language)) return ;
						languageView.setText(LanguageType.CHINESETRADITIONAL.getName());
						SharedPrefsUtil.putValue(CommonWordActivity.this, "cw_language", LanguageType.CHINESETRADITIONAL.getValue());
						language=LanguageType.CHINESETRADITIONAL.getValue();
					}else if(choiceIndex==2){
						if(LanguageType.ENGLISH.getValue().equals(language)) return ;
						languageView.setText(LanguageType.ENGLISH.getName());
						SharedPrefsUtil.putValue(CommonWordActivity.this, "cw_language", LanguageType.ENGLISH.getValue());
						language=LanguageType.ENGLISH.getValue();
					}
					if(!updateSyncTitle()){
						syncFromServer();
					}else{
						refreshList();
					}
				};
			};
		}
		languageDialog.showDialog();
	}
	
	/**
	 * Sets the title to the stored sync time of the current pair, or to the not-synced label.
	 * Returns whether a time exists, which callers use to choose between syncing and reading local
	 * data. With owner 123 the key ends in "_123".
	 */
	private boolean updateSyncTitle(){
		String key="cw_updateTime_"+language+"_"+belongId;
		String updateTime=SharedPrefsUtil.getValue(this, key, null);
		if(CommonUtil.isEmpty(updateTime)){
			setTitleText(getString(R.string.actitle_commonWord)+"["+getString(R.string.commonword_nosync)+"]");
			return false;
		}else{
			setTitleText(getString(R.string.actitle_commonWord)+"["+updateTime+"]");
			return true;
		}
	}

	/**
	 * Handles view clicks by id. Cancel clears the keyword before reloading, so the full
	 * unfiltered list comes back.
	 */
	public void clickHandler(View view){
		try {
			switch (view.getId()) {
				case R.id.searchButton:{
					refreshList();
					ToastHelper.showToast(this, "查询成功！");
					break;
				}
				case R.id.cancleButton:{
					searchEdit.setText("");
					refreshList();
					break;
				}
				case R.id.languageText:
				case R.id.languageValue:{
					showLanguageDialog();
					break;
				}case R.id.belongText:
				case R.id.belongValue:{
					showBelongDialog();
					break;
				}
			}
		} catch (Exception e) {
			CommonUtil.logError("主界面事件监听出错！", e);
		}
	}
	
	/** 主界面创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2013_commonword);
		// Views must exist before loadInitialData fills and binds them.
		initViews();
		loadInitialData();
	}
	
	/** 创建操作菜单 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(R.string.acbutton_oper).setIcon(R.drawable.actionic_overflow).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    return true;
	}
	
	/** 操作菜单点击事件 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Items the base class handles are left to it. Any other item toggles the action popup
		// anchored at viewPop.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
	    View viewPop=findViewById(R.id.viewPop);
	    actionPopup.toggle(viewPop);
	    return true;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		 // With 20 words and the footer at index 20, this reaches 20 once the footer is on screen.
		 lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }  
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(loading) return ;
		// A hidden footer means the last load returned a short or empty page, so there is nothing
		// more to fetch.
		if(footerView.getVisibility()==View.GONE) return ;
		int itemsLastIndex = adapter.getCount();
		// Loads the next page only when scrolling stops with the footer visible, since
		// lastVisibleItem equals getCount() exactly at the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == (itemsLastIndex)) {
			loading=true;
			page=page+1;
			// Captures the current list so a result can be dropped if refreshList replaced words
			// during the load.
			final List<CcCommonLangForm> target=words;
			new AsyncTask<Void, Void, List<CcCommonLangForm>>(){
				private Exception error;
				@Override
				protected List<CcCommonLangForm> doInBackground(Void... params) {
					try{
						Thread.sleep(100L);
						List<CcCommonLangForm> newwords=loadWords();
						return newwords;
					}catch(Exception e){
						error=e;
					}finally{
						loading=false;
					}
					return null;
				}
				protected void onPostExecute(java.util.List<CcCommonLangForm> newwords) {
					super.onPostExecute(newwords);
					if(target!=words) return ;
					if(error!=null){
						// The failed page number is rolled back so the next scroll retries it.
						page=page-1;
						showError(error);
						CommonUtil.logError("加载更多常用语 出错", error);
						return ;
					}
					// An empty page hides the footer, so further scrolling stops loading.
					if(newwords==null||newwords.size()==0){
						footerView.setVisibility(View.GONE);
						ToastHelper.showToast(CommonWordActivity.this, "数据已全部加载完成！");
					}else{
						words.addAll(newwords);
						adapter.notifyDataSetChanged();
					}
				};
			}.execute();
		}
	}
	
	/** 操作视图持有类 */
	public final class ViewHolder {
		public TextView titleView;
		public TextView typeView;
		public TextView contentView;
		public Button deleteButton;
	}

	View.OnClickListener deleteClickListener=new View.OnClickListener(){
		public void onClick(View v) {
			// The tag holds the word id that getView sets on each bind.
			Long wordId=(Long)v.getTag();
			confirmDeleteWord(wordId);
		};
	};
	
	/**
	 * Deletes one phrase from the local store after confirmation and drops it from the in-memory
	 * list. refreshList then reloads page 1 from the store, which also collapses any appended
	 * pages.
	 */
	private void confirmDeleteWord(final Long wordId){
		if(wordId==null || this.words==null) return ;
		new FrameDialog(this, "删除本机常用语", "是否删除该本机常用语？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				getRecordDao().deleteCommonLang(wordId);
				//删除本地的
				CcCommonLangForm deleteWord=null;
				for(CcCommonLangForm word:CommonWordActivity.this.words){
					if(word==null) continue;
					if(NumberUtils.isEqualsLong(word.getId(), wordId)){
						deleteWord=word;break;
					}
				}
				if(deleteWord!=null){
					CommonWordActivity.this.words.remove(deleteWord);
					refreshList();
				}
			}
		};
	}
	
	/** 常用语列表适配器  */
	public class WordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public WordAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			if(CommonWordActivity.this.words==null) return 0;
			return CommonWordActivity.this.words.size();
		}
		public Object getItem(int position) {
			return CommonWordActivity.this.words.get(position);
		}
		/**
		 * Every row reports id 0, so callers use the position to find a word.
		 */
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their holder, so text, tag and listener are set again on every
			// bind to match the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item2013_commonword, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.typeView = (TextView) convertView.findViewById(R.id.type);
				holder.deleteButton = (Button) convertView.findViewById(R.id.delBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CcCommonLangForm word = words.get(position);
			holder.titleView.setText(CommonUtil.toStr(word.getTitle()));
			holder.typeView.setText("所属分类：" +CommonUtil.toStr(word.getTypeNmName()));
			holder.deleteButton.setTag(word.getId());
			holder.deleteButton.setOnClickListener(deleteClickListener);
			return convertView;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		refreshList();
		ToastHelper.showToast(this, "查询成功！");
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside visitor mode the long click is consumed and does nothing. Returning true in
		// every branch also stops a normal click from following.
		if(!visitorMode) return true;
		if(position>=adapter.getCount()) return true;
		CcCommonLangForm word = (CcCommonLangForm)adapter.getItem(position);
		if(word==null) return true;
		// The stored content is converted to HTML and back to plain text, so only readable text is
		// sent.
		String value=Html.fromHtml(MessageUtil.toHtml(word.getContent())).toString().trim();
		Map<String,Object> data=new HashMap<String, Object>();
		data.put("type", "text");
		data.put("content",value);
		AppUtil.startActivityClearTop(context, data, VisitorListDialogPage.class);
		return true;
	}
 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent==null) return ;
		Map<String, Object> data=(Map<String, Object>)intent.getSerializableExtra("data"); 
		if(data==null) return ;
		int position=CommonUtil.intValueOfObject(data.get("position"));
		String content=CommonUtil.toStr(data.get("content"));
		if(position>words.size()-1) return ;
		CcCommonLangForm word=words.get(position);
		word.setContent(content);
		ToastHelper.showToast(this, "修改成功！");
	}
}
