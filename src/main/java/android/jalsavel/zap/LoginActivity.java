package android.jalsavel.zap;

import android.annotation.SuppressLint;
import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.VoiceprLoginActivity;
import android.jalsavel.activity.setting.VolumeDialog;
import android.jalsavel.alert.AnimationHandler;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.audio.PcmRecorder;
import android.jalsavel.audio.WaveWriter;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.db.ChatDbHelper;
import android.jalsavel.db.CustomerDbHelper;
import android.jalsavel.dialog.ApkDownloader;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ErrorReporter;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.ResponseType;
import android.jalsavel.util.ShortCodec;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.Dispatcher;
import android.jalsavel.y2k17.flux.EventEmitter;
import android.jalsavel.y2k17.http.AsyncCallbackTask;
import android.jalsavel.y2k17.http.RequestError;
import android.jalsavel.y2k17.store.ConnectionStore;
import android.jalsavel.zap.activity.WebActivity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.KsTextWatcher;
import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.kst.VoiceDetector.VoiceDetector;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class LoginActivity extends BaseActivity implements OnFocusChangeListener {

	private ImageButton clearCompanyIdBtn,clearUserNameBtn,clearPasswordBtn,clearDynamicPswBtn;
	
	private List<LoginUserInfo> userInfoList;
	
	private LoginUserInfo currentUserInfo;
	private Map<String, List<LoginUserInfo>> companyUsersMap = new HashMap<String, List<LoginUserInfo>>();
	
	private View loginPageView;
	
	private ScrollView scrollView;
	
	private AutoCompleteTextView companyIdInput, userNameInput;
	private EditText passwordInput,dynamicPswInput;
	
	private CheckBox savePswCheckBox;

	private LinearLayout loginView;
	
	private TextView loginText;
	private ProgressBar loginProgress;
	
	private View holdLayout;
	private volatile boolean isRecording;
	private VolumeDialog recordPopup;
	private MainHandler voiceHandler;
	
	private String recordTag = "登录 录音";
	
	private boolean isCancelled = false;
	
	private int inputMode = 0;
	
	
	Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message paramMessage) {
			setLoginButtonState(false);
			companyIdInput.setEnabled(true);
			userNameInput.setEnabled(true);
			passwordInput.setEnabled(true);
			savePswCheckBox.setEnabled(true);
			dynamicPswInput.setEnabled(true);
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtil.logInfo("init", "OnCreate LoginActivity...");
		super.onCreate(savedInstanceState);
		
		Process.setThreadPriority(Process.myTid(), -15);
		
		setContentView(R.layout.zap_login);
		CharSequence cs = getResources().getText(R.string.actitle_login);
		setTitleText(cs.toString());
		
		
		Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ServerConfig.getInstance().init(this);
		
		MainHandler.getInstance().setLoginActivity(this);
		AnimationHandler.getInstance();
		
		currentUserInfo = ServiceManager.getInstance().getDataService().getLastLoginUser(this);
		userInfoList = ServiceManager.getInstance().getDataService().getAllLoginUsers(this);
		
		loginPageView = findViewById(R.id.loginpage);
		waveLayout = findViewById(R.id.waveLay);
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		companyIdInput = (AutoCompleteTextView)findViewById(R.id.login_edit_companyId);
		userNameInput = (AutoCompleteTextView)findViewById(R.id.login_edit_userName);
		passwordInput = (EditText)findViewById(R.id.login_edit_passWord);
		dynamicPswInput = (EditText) findViewById(R.id.login_edit_dypsw);
		savePswCheckBox = (CheckBox)findViewById(R.id.checkBox);
		hideLayout = findViewById(R.id.layoutHide);
		
		hideLayout.setVisibility(View.GONE);
		
		loginView = (LinearLayout)findViewById(R.id.login_view);
		loginText = (TextView) findViewById(R.id.login_text);
		loginProgress = (ProgressBar) findViewById(R.id.login_progress);
		
		setLoginButtonState(false);
		
		if (CommonUtil.enabled) {
			holdLayout = findViewById(R.id.holdLay);
			if(null!=holdLayout){
				holdLayout.setLongClickable(true);	
			}
		}
		voiceHandler = MainHandler.getInstance();
		
		initLoginPage();
		initInputListeners();
		registerEventListeners();
	}
	
	private void setLoginButtonState(boolean isLoging) {
		if(isLoging) {
			loginView.setEnabled(false);
			loginText.setText(R.string.comm_logining);
			loginProgress.setVisibility(View.VISIBLE);
		} else {
			loginView.setEnabled(true);
			loginText.setText(R.string.comm_loginnow);
			loginProgress.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initInputListeners() {
		clearCompanyIdBtn = (ImageButton) findViewById(R.id.login_clear_companyId);
		clearUserNameBtn = (ImageButton) findViewById(R.id.login_clear_userName);
		clearPasswordBtn = (ImageButton) findViewById(R.id.login_clear_password);
		clearDynamicPswBtn = (ImageButton)findViewById(R.id.login_clear_dypsw);
		
		hideClearButtons();
		findViewById(R.id.scrollview).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					CommonUtil.hideKeyboard(context, v);
					hideClearButtons();
				}
				return false;
			}
		});

		companyIdInput.addTextChangedListener(new KsTextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				updateCompanyClearBtn();
				onCompanyChanged(CommonUtil.toStr(paramEditable));
				updateDynamicPsw();
			}
			
		});
		
		userNameInput.addTextChangedListener(new KsTextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				updateUserNameClearBtn();
				fillPasswordFor(CommonUtil.toStr(companyIdInput.getText())
						, CommonUtil.toStr(paramEditable));
			}
			
		});
		
		passwordInput.addTextChangedListener(new KsTextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				updatePasswordClearBtn();
				
			}
			
		});
		passwordInput.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 if(passwordInput.isFocused()){  
						scrollToFocusedField(waveLayout.getHeight());
					}
			}
		});
		dynamicPswInput.addTextChangedListener(new KsTextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				updateDynamicPswClearBtn();
				
			}
			
		});
		
		companyIdInput.setOnFocusChangeListener( this);
		userNameInput.setOnFocusChangeListener( this);
		passwordInput.setOnFocusChangeListener(this);
		dynamicPswInput.setOnFocusChangeListener(this);
		
		savePswCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(savePswCheckBox.isChecked()){
					hideLayout.setVisibility(View.VISIBLE);
				}else{
					hideLayout.setVisibility(View.GONE);
				}
				updateDynamicPsw();
			}
			
		});
		
		if(null!=holdLayout){
			OnTouchListener otl = new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent e) {
					boolean ret = true;
					int id = view.getId();
					int action = e.getAction();
					CommonUtil.logInfo("test", "cansal button ---> action : " +action);
					if(id == R.id.holdLay) {
						if(!loginView.isEnabled()) {
							return ret;
						}
						if(action == MotionEvent.ACTION_UP) {
							CommonUtil.logInfo("test", "cansal button ---> ACTION_UP");
							isRecording = false;
							return ret;
							
						} else if(action == MotionEvent.ACTION_DOWN) {
							CommonUtil.logInfo("test", "cansal button ---> ACTION_DOWN");
								
							isRecording = false; startVoiceRecord();
							
							holdLayout.setBackgroundResource(R.drawable.voic_hlbtn_down);
							if(recordPopup == null) {
								LayoutInflater inflater = getLayoutInflater();
								View layout1 = inflater.inflate(R.layout.pop_record_layout, null);
								recordPopup = new VolumeDialog(LoginActivity.this, layout1, false);
							}
							voiceHandler.setPopupView(recordPopup);
							return ret;
							
							
						} 
					}
					
					return false;
				}
			};
			holdLayout.setOnTouchListener(otl);
		}
	}
	
	private void updateDynamicPsw(){
		if(!savePswCheckBox.isChecked()){
			dynamicPswInput.setText("");
		}else{
			OcDynamicPasswordBindsForm ocDynamicPasswordBindsForm =  getLoginStore().getDynamicPasswordBinds(context);
			if(null == ocDynamicPasswordBindsForm){
				dynamicPswInput.setText("");
			}else{
					String dynamicKey = ocDynamicPasswordBindsForm.getDynamicKey();
					if(CommonUtil.isNotEmpty(dynamicKey) && NumberUtils.isEqualsInt(CommonUtil.intValueOfObject(companyIdInput.getText()), ocDynamicPasswordBindsForm.getCompId())){
						String dn = AppUtil.getDynamicPassword(context, dynamicKey);
						dynamicPswInput.setText(dn);
					}else{
						dynamicPswInput.setText("");
					}
				
			
			}
		}
	}
	
	private void hideClearButtons() {
		clearCompanyIdBtn.setVisibility(View.GONE);
		clearUserNameBtn.setVisibility(View.GONE);
		clearPasswordBtn.setVisibility(View.GONE);
		clearDynamicPswBtn.setVisibility(View.GONE);
	}
	
	private void updateCompanyClearBtn() {
		if(CommonUtil.isEmpty(companyIdInput.getText().toString())) {
			clearCompanyIdBtn.setVisibility(View.GONE);
		} else {
			clearCompanyIdBtn.setVisibility(View.VISIBLE);
		}
	}
	private void updateUserNameClearBtn() {
		if(CommonUtil.isEmpty(userNameInput.getText().toString())) {
			clearUserNameBtn.setVisibility(View.GONE);
		} else {
			clearUserNameBtn.setVisibility(View.VISIBLE);
		}
	}
	private void updatePasswordClearBtn() {
		if(CommonUtil.isEmpty(passwordInput.getText().toString())) {
			clearPasswordBtn.setVisibility(View.GONE);
		} else {
			clearPasswordBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateDynamicPswClearBtn(){
		if(CommonUtil.isEmpty(dynamicPswInput.getText().toString())){
			clearDynamicPswBtn.setVisibility(View.GONE);
		}else{
			clearDynamicPswBtn.setVisibility(View.VISIBLE);
		}
	}
	@SuppressWarnings("unchecked")
	public void initLoginPage(){
		try{
			boolean hasUserCompId = false;
			

			String vs = "v"+getString(R.string.app_versionName) +"[s"
				+ CommonUtil.sdkVersion +"]";
			((TextView)this.findViewById(R.id.version)).setText(vs);
			
			List<String> compList = new ArrayList<String>();
			List<String> users = new ArrayList<String>();
			
			if (currentUserInfo != null) {
				
				for(LoginUserInfo ui : userInfoList) {
					if(ui.getCompId().equals(currentUserInfo.getCompId())) {
						if(CommonUtil.equals(ui.getUserName(), currentUserInfo.getUserName())) {
							hasUserCompId = true;
						}
					}
				}
				
				if (!hasUserCompId && userInfoList.size() > 0) {
					currentUserInfo = userInfoList.get(0);
				}
				
				companyIdInput.setText(CommonUtil.toStr(currentUserInfo.getCompId()));
				userNameInput.setText(CommonUtil.toStr(currentUserInfo.getUserName()));
				passwordInput.setText(CommonUtil.toStr(currentUserInfo.getPassWord()));
				
			}

			for(LoginUserInfo ui : userInfoList) {
				String compId = ui.getCompId();
				List<LoginUserInfo> lsInfo = null;
				if(companyUsersMap.containsKey(compId)){
					lsInfo = companyUsersMap.get(compId);
				} else {
					lsInfo = new ArrayList<LoginUserInfo>();
					companyUsersMap.put(compId, lsInfo);
				}
				lsInfo.add(ui);
				if(!compList.contains(compId)){
					compList.add(compId);
					CommonUtil.logInfo("login", "获取初始化的公司列表 compList:"+compList);
				}
			}

			ArrayAdapter<String> compAd = new ArrayAdapter<String>(this, R.layout.login_listitem, R.id.auto_item_text, compList);
			companyIdInput.setAdapter(compAd);
			
			ArrayAdapter<String> userAd = new ArrayAdapter<String>(this, R.layout.login_listitem, R.id.auto_item_text, users);
			userNameInput.setAdapter(userAd);
			
			
			String compId = null;
			if(currentUserInfo != null)
				compId = currentUserInfo.getCompId();
			if(compId != null && compList.contains(compId)) {
				userAd = (ArrayAdapter<String>) userNameInput.getAdapter();
				if(userAd != null) {
					List<LoginUserInfo> list = companyUsersMap.get(compId);
					if( list != null) {
						for(LoginUserInfo ui : list){
							userAd.add(ui.getUserName());
						}
						userAd.notifyDataSetChanged();
						CommonUtil.logInfo("login", "根据公司Id初始化用户下拉列表 userAd:"+userAd.getCount()+",list:"+list.size());
					} 
				}
					
			}
			
			boolean isInstalled = SharedPrefsSysUtil.getValue(this, "isInstalled",false);
			CommonUtil.logInfo("计算安装量", "计算安装量  isInstalled: " + isInstalled);
			
			if(!isInstalled){
				new AsyncTask<Void, Void, JSONObject>(){

					@Override
					protected JSONObject doInBackground(Void... params) {
						try {
							String mac = CommonUtil.getMacAddress(LoginActivity.this);
							String url = "http://download.vendor.example/statinstall.php";
							if(!CommonUtil.isEmpty(mac)){
								Map<String, Object> httpDataMap = new HashMap<String, Object>();
								httpDataMap.put("mac", mac);
								httpDataMap.put("ver",getString(R.string.app_versionName));
								httpDataMap.put("devicetype", "android");
								httpDataMap.put("pro", "onlinecs");
								HttpManager.postForText(url, httpDataMap);
								CommonUtil.logInfo("计算安装量", "计算安装量  url: " + url);
								
								SharedPrefsSysUtil.putValue(LoginActivity.this, "isInstalled", true);
							}
						} catch (Throwable tr) {
							CommonUtil.logError(" 统计安装量", tr);
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(JSONObject result) {
						super.onPostExecute(result);
					}
					
					
				}.execute();
			}
			initBanner();
		}catch(Throwable ex){
			CommonUtil.logError("初始化登录界面", ex);
		}
	}
	
	private void initBanner(){
		
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		EditText et = (EditText)v;
		et.setSelection(et.getText().toString().length());
		try{
			CommonUtil.logInfo("login", "改变滚动条的位置  id: "+v.getId()+"  hasFocus: ");
			switch(v.getId()) {
				case R.id.login_edit_companyId: { 
					if(hasFocus) {
						updateCompanyClearBtn();
					} else {
						clearCompanyIdBtn.setVisibility(View.GONE);
					}
					break;
				}
				case R.id.login_edit_userName: {
					if(hasFocus) {
						updateUserNameClearBtn();
					} else {
						clearUserNameBtn.setVisibility(View.GONE);
					}
					break;
				}
				case R.id.login_edit_passWord: {
					if(hasFocus) {
						updatePasswordClearBtn();
						scrollToFocusedField(waveLayout.getHeight());
					} else {
						clearPasswordBtn.setVisibility(View.GONE);
					}
					break;
				}
				case R.id.login_edit_dypsw:{
					if(hasFocus) {
						updateDynamicPswClearBtn();
					} else {
						clearDynamicPswBtn.setVisibility(View.GONE);
					}
					break;
				}
				
			}
		}catch (Exception e) {
			CommonUtil.logError("设置登录 滚动条", e);
		}
	}
	private View waveLayout;
	private View hideLayout;
	
	private void scrollToFocusedField(int h) {
		scrollTo(h,false);
	}
	
	private void scrollTo(final int h ,final boolean isFocus) {
		CommonUtil.logInfo("login", " 改变滚动条的位置   height : " +h);
		scrollView.postDelayed(new Runnable() {
			public void run() {
				int scrollHeight = 0;
				if(!isFocus){
					scrollHeight = loginPageView.getMeasuredHeight() - scrollView.getHeight();
					
					CommonUtil.logInfo("login", " 改变滚动条的位置   111 : " +scrollHeight);
					scrollHeight -= h;
					CommonUtil.logInfo("login", " 改变滚动条的位置   222 : " +scrollHeight);
				}
				if(scrollHeight < 0) scrollHeight = 0;
				scrollView.scrollTo(0, scrollHeight);
			}
		}, 200);
	}
	
	
	public void onCompanyChanged( final String compId) {
		if(compId == null)
			return;
		try {
			List<LoginUserInfo> infoList = companyUsersMap.get(compId);
			if(infoList == null) {
				currentUserInfo.setCompId(compId);
				clearCurrentUser();
			} else {
				List<String> list1 = new ArrayList<String>();
				for(LoginUserInfo ui : infoList) {
					list1.add(ui.getUserName());
				}
				if(list1.size() > 0) {
					userNameInput.setAdapter(new ArrayAdapter<String>(this
							, R.layout.login_listitem, R.id.auto_item_text, list1));
					
					LoginUserInfo info = findUserInfo(compId, list1.get(0));
					if(info != null) {
						userNameInput.setText(info.getUserName());
						passwordInput.setText(info.getPassWord());
					} else {
						clearCurrentUser();
					}
				} else {
					clearCurrentUser();
				}
			}

		} catch (Throwable e) {
			CommonUtil.logError("根据公司Id初始化用户下拉列表", e);
		}
	}
	
	private void fillPasswordFor(String compId, String userName) {
		LoginUserInfo info = findUserInfo(compId, userName);
		fillPassword(info);
	}
	
	private void fillPassword(LoginUserInfo info) {
		if(info == null)
			passwordInput.setText("");
		else {
			passwordInput.setText(CommonUtil.toStr(info.getPassWord()));
		}
	}
	
	private void clearCurrentUser() {
		currentUserInfo.setPassWord("");
		currentUserInfo.setSavePsw(true);
		currentUserInfo.setUserName("");
		userNameInput.setText("");
		passwordInput.setText("");
	}

	@SuppressWarnings("unchecked")
	private void removeCompanyFromAdapter(String compId) {
		try {
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) companyIdInput.getAdapter();
			List<String> list = new ArrayList<String>();
			for(int i = 0; i < adapter.getCount(); i++) {
				String item = adapter.getItem(i);
				if(item != null) {
					if(!item.equals(compId)) {
						list.add(item);
					} else {
						userNameInput.setAdapter(new ArrayAdapter<String>(this
								, R.layout.login_listitem, R.id.auto_item_text, new ArrayList<String>()));
					}
				}
			}
			companyIdInput.setAdapter(new ArrayAdapter<String>(this
					, R.layout.login_listitem, R.id.auto_item_text, list));
		} catch (Throwable e) {
			CommonUtil.logError("删除companyInfo的Adapter信息", e);
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> removeUserFromAdapter(String userName) {
		List<String> list = new ArrayList<String>();
		try {
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) userNameInput.getAdapter();
			for(int i = 0; i < adapter.getCount(); i++) {
				String item = adapter.getItem(i);
				if(!CommonUtil.isEmpty(item) && !item.equals(userName)) {
					list.add(item);
				}
			}
			userNameInput.setAdapter(new ArrayAdapter<String>(this
					, R.layout.login_listitem, R.id.auto_item_text, list));
		} catch (Throwable e) {
			CommonUtil.logError("删除user的Adapter信息", e);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public void myClickHandler(View v) {
		try {
			switch (v.getId()) {
			case R.id.login_btn_companyId: {
				if(!loginView.isEnabled()) {
					break;
				}
				CommonUtil.logInfo("login", "点击下拉框-公司ID");
				int cou = companyIdInput.getAdapter().getCount();
				int count = AppUtil.dpToPx(this.context,46) * cou;
				if(cou > 3) {
					count =AppUtil.dpToPx(this.context, 46)*3;
				}
				companyIdInput.setDropDownHeight(count);
				companyIdInput.showDropDown();
				inputMode = 0;
				break;
			}
			
			case R.id.login_btn_userName: {
				if(!loginView.isEnabled()) {
					break;
				}
				CommonUtil.logInfo("login", "点击下拉框-用户名");
				
				int cou = userNameInput.getAdapter().getCount();
				int count = AppUtil.dpToPx(this.context,46)*cou;
				if(cou > 3) {
					count = AppUtil.dpToPx(this.context,46)*3;
				}
				userNameInput.setDropDownHeight(count);
				userNameInput.showDropDown();
				inputMode = 1;
				
				break;
			}
			case R.id.login_clear_companyId: {
				companyIdInput.setText("");
				userNameInput.setText("");
				passwordInput.setText("");
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.login_clear_userName: {
				userNameInput.setText("");
				passwordInput.setText("");
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.login_clear_password: {
				passwordInput.setText("");
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.login_clear_dypsw:{
				dynamicPswInput.setText("");
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.login_btn_dynumber:{
				updateDynamicPsw();
				break;
			}
			case R.id.auto_item_text: {
				CommonUtil.logInfo("login", "选中一个下拉列表项");
				TextView v1 = ((TextView)v);
				
				String comp = v1.getText().toString();
				boolean hasChanged = false;
				if(inputMode == 0) {
					if(!comp.equals(CommonUtil.toStr(companyIdInput.getText()))) {
						hasChanged = true;
					}
					companyIdInput.setText(comp);
					if(hasChanged) {
						onCompanyChanged(CommonUtil.toStr(comp));
						List<LoginUserInfo> list = companyUsersMap.get(CommonUtil.toStr(comp));
						if(list != null && list.size() != 0){
							LoginUserInfo ui = list.get(0);
							if(ui == null) {
								userNameInput.setText("");
								passwordInput.setText("");
							} else {
								userNameInput.setText(ui.getUserName());
								passwordInput.setText(ui.getPassWord());
							}
						}
					}
				} else {
					userNameInput.setText(comp);
					
					LoginUserInfo info = findUserInfo(CommonUtil.toStr(companyIdInput.getText()), comp);
					if(info == null) {
						passwordInput.setText("");
					} else {
						passwordInput.setText(CommonUtil.toStr(info.getPassWord()));
					}
				}
				break;
			}
			case R.id.auto_item_btn: {
				LinearLayout parent = (LinearLayout) ((ImageButton) v).getParent();
				TextView text = (TextView)parent.findViewById(R.id.auto_item_text);
				
				
				if(inputMode == 0) {
					final String compId = CommonUtil.toStr(text.getText());
					
					CommonUtil.logInfo("login", "点击公司ID下拉框删除按钮 compId:"+compId);
					
					new FrameDialog(this, "删除公司ID", "删除此公司ID，将一同删除此ID所有的用户名，是否确定删除?") {

						@Override
						public void onOkClick() {
							super.onOkClick();
							removeCompanyFromAdapter(compId);
							removeCompanyInfo(compId);
							
							if(userInfoList.size() > 0) {
								LoginUserInfo ui = userInfoList.get(0);
								
								CommonUtil.logInfo("login", "加载下一家公司信息,size:"+userInfoList.size()+",compId:"+ui.getCompId()+",userName:"+ui.getUserName());
								
								companyIdInput.setText(""+ui.getCompId());
								onCompanyChanged(ui.getCompId());
								
							} else {
								companyIdInput.setText("");
								clearCurrentUser();
							}
						}
						
					};
				} else {
					final String name = CommonUtil.toStr(text.getText());
					
					CommonUtil.logInfo("login", "点击用户名下拉框删除按钮 userName:"+name);
					String msg = "您确定从列表中删除该用户名：["+name+"]?";
					
					ArrayAdapter<String> adapter = (ArrayAdapter<String>)userNameInput.getAdapter();
					if(adapter.getCount() <= 1) {
						msg = "此为最后一个用户名，若删除则当前公司ID也一同被删除，是否确定删除?";
					}
					
					new FrameDialog(this, "删除用户名", msg) {

						@Override
						public void onOkClick() {
							super.onOkClick();
							
							List<String> list = removeUserFromAdapter(name);
							
							String compId = CommonUtil.toStr(companyIdInput.getText());
							
							if(list.size() == 0) {
								removeCompanyFromAdapter(compId);
								removeCompanyInfo(compId);
							} else {
								removeUserInfo(compId, name);
							}

							if(list.size() > 0) {
								userNameInput.setText(list.get(0));
								fillPasswordFor(compId, list.get(0));
							} else if(userInfoList.size() > 0) {
								LoginUserInfo ui = userInfoList.get(0);
								companyIdInput.setText(""+ui.getCompId());
								
								onCompanyChanged(ui.getCompId());
							} else {
								resetLoginInfo();
							}
						}
						
					};
				}
				
				break;
			}
			case R.id.login_view: {
				CommonUtil.logInfo("login", "点击登录按钮");
				if (validateInputs()) {
					loginOnline(false);
				}
				break;
			}
			case R.id.holdLay: {
				isRecording = false;
				break;
			}
			case R.id.findPsw: {
				CommonUtil.logEvent(LoginActivity.this, "login_findpsw");
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("title", "找回密码");
				data.put("url", "https://shop.vendor.example/user.php?act=getpwd");
				AppUtil.startActivityWithData(LoginActivity.this, data, WebActivity.class);
				break;
			}
			}
		} catch (Exception ex) {
			CommonUtil.logError("登录窗口事件监听出错！",ex);
		}
	}

	public void resetLoginInfo() {
		currentUserInfo.setCompId(null);
		currentUserInfo.setPassWord("");
		currentUserInfo.setSavePsw(true);
		currentUserInfo.setUserName("");
		companyIdInput.setText("");
		userNameInput.setText("");
		passwordInput.setText("");
		
		ServiceManager.getInstance().getDataService().saveLastLoginUser(this, currentUserInfo);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterEventListeners();
	}
	
	private void registerEventListeners() {
		ConnectionStore connectionStore = Dispatcher.getInstance().getStore(ConnectionStore.class);
		if (connectionStore == null) { // 登录连接的store在首次打开登录界面时注册，应用内只注册一次
			connectionStore = Dispatcher.getInstance().registerStore(ConnectionStore.class);
		}
		connectionStore.getEventEmitter().on("FetchServerInfoCompleteEvent", new EventEmitter.Listener<String>() {

			@Override
			public void onEvent(String eventName, final String compId) {
				SocketClient.setContext(LoginActivity.this);
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("version", getString(R.string.app_versionName));
					data.put("versionType", KsConstant.OnlineVersionType.ONLINEANDROID.toString());
					data.put("compId", compId);
					Dispatcher.getInstance().dispatch(new Action("CheckVersionUpdateAction", data));
				} catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					showError(e);
				}
			}
		});
		
		connectionStore.getEventEmitter().on("FetchServerInfoErrorEvent", new EventEmitter.Listener<RequestError>(){

			@Override
			public void onEvent(String eventName, RequestError error) {
				if(null==error){
					hideLoading();
					showError("公司ID、用户名或密码错误！");
				}else{
					hideLoading();
					showError(error.getErrorCode());
				}
				
			}
		});
		
		connectionStore.getEventEmitter().on("CheckVersionUpdatetPassEvent", new EventEmitter.Listener<String>(){

			@Override
			public void onEvent(String eventName, String compId) {
				try {
					loginWithCompId(compId);
				} catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					showError(e);
				}
			}
			
		});
		
		connectionStore.getEventEmitter().on("CheckVersionUpdatePauseEvent", new EventEmitter.Listener<Map>(){

			@Override
			public void onEvent(String eventName, Map data) {
				String compId = (String)data.get("compId");
				OnlineCsVersionForm form = (OnlineCsVersionForm)data.get("versionForm");
				showVersionUpdateDialog(form, compId);
			}
			
		});
		
		connectionStore.getEventEmitter().on("UserLoginCompleteEvent", new EventEmitter.Listener<Map>(){

			@Override
			public void onEvent(String eventName, Map data) {
				AndroidLoginForm form = (AndroidLoginForm)data.get("form");
				String compId = (String)data.get("compId");
				onUserLoginComplete(form, compId);
			}
			
		});
		
		connectionStore.getEventEmitter().on("UserLoginErrorEvent", new EventEmitter.Listener<RequestError>(){

			@Override
			public void onEvent(String eventName, RequestError data) {
				data.printStackTrace();
				hideLoading();
				showError(data);
			}
			
		});
	}
	
	private void unregisterEventListeners() {
		ConnectionStore connectionStore = Dispatcher.getInstance().getStore(ConnectionStore.class);
		connectionStore.getEventEmitter().removeAll("FetchServerInfoCompleteEvent");
		connectionStore.getEventEmitter().removeAll("FetchServerInfoErrorEvent");
		connectionStore.getEventEmitter().removeAll("UserLoginCompleteEvent");
		connectionStore.getEventEmitter().removeAll("UserLoginErrorEvent");
		connectionStore.getEventEmitter().removeAll("CheckVersionUpdatetPassEvent");
		connectionStore.getEventEmitter().removeAll("CheckVersionUpdatePauseEvent");
	}
	
	private void startLogin() {
		if(!CommonUtil.isNetworkAvailable(this)){
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		} else {
			String compId = CommonUtil.toStr(companyIdInput.getText());
			showLoginProgress("登录中...", "正在登录客服系统，请稍等...");
			Dispatcher.getInstance().dispatch(new Action("FetchServerInfoAction", compId));
		}
	}

	private void loginWithCompId(String compId) {
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("compId", compId);
		data.put("loginName", CommonUtil.toStr(userNameInput.getText()));
		data.put("password", CommonUtil.toStr(passwordInput.getText()));
		data.put("dynamicNumber", CommonUtil.toStr(dynamicPswInput.getText()));
		data.put("curVersion", getString(R.string.app_versionName));
		Dispatcher.getInstance().dispatch(new Action("UserLoginAction", data));
	}
	
	private void showVersionUpdateDialog(final OnlineCsVersionForm versionForm, final String compId){
		try{
			Integer respType = versionForm.getVersionRespType();
			final boolean isInvalid = respType != null && respType.intValue() == 3;
			
			String msg = "";
			
			if(isInvalid){
				msg = "版本已作废，请下载最新版！";
			}else{
				if(versionForm.getExpireDate() != null){
					msg = "发现新版本["+versionForm.getVersionName()+"]，当前版本将在["
							+ CommonUtil.formatDate(versionForm.getExpireDate(), "yyyy-MM-dd")+"]过期,是否升级至最新版?";
				}else{
					msg = "发现新版本["+versionForm.getVersionName()+"]，是否升级至最新版?";
				}
			}
			
			new FrameDialog(this, "检查更新", msg) {
				@Override
				public void onOkClick() {
					super.onOkClick();
					hideLoading();
					new ApkDownloader(LoginActivity.this).download(versionForm.getUpdateLink());
				}
				
				@Override
				public void onCancelClick() {
					super.onCancelClick();
					try {
						loginWithCompId(compId);
					} catch (Exception e) {
						e.printStackTrace();
						hideLoading();
						showError(e);
					}
				}
				
				@Override
				public void setContentLayout(LinearLayout contentLayout) {
					((Button) contentLayout.findViewById(R.id.diaAlertOkBtn)).setText("立即更新");
					((Button) contentLayout.findViewById(R.id.diaAlertCancelBtn)).setText("下次再说");
				}
			};
		}catch(Throwable e){
			CommonUtil.logError("检测更新回调", e);
			hideLoading();
			showError(e);
		}
	}
	
	private void onUserLoginComplete(AndroidLoginForm loginForm, String compId){
		CustomerDbHelper custDb = new CustomerDbHelper(this);
		ChatSession chatSession = ServiceManager.getInstance().getSyncService();
		chatSession.setDbHelper(custDb);
		
		saveLoginInfo();
		
		chatSession.setLoginForm(loginForm);
		
		PcCustomerInfo customer = loginForm.getPcCustomerInfo();
		currentUserInfo.setSign(loginForm.getPcCustomerInfo().getSignature());
		currentUserInfo.setNickName(loginForm.getPcCustomerInfo().getNickName());
		currentUserInfo.setCustomerId(customer.getCustomerId());
		ServiceManager.getInstance().getDataService().saveLastLoginUser(this, currentUserInfo);
		
		Integer customerId = customer.getCustomerId();
		
		ChatDbHelper chatDb = new ChatDbHelper(this, Integer.valueOf(compId), customerId);
		ServiceManager.getInstance().registerListener(chatDb);
		
		HttpManager.setProperties(loginForm.getUrlProperties());
		SocketClient.setCustomerForm(loginForm.getCsCustomeForm());
		
		new AsyncCallbackTask<Void, Exception>(new AsyncCallbackTask.SimpleCallback<Void, Exception>() {

			@Override
			public Exception run(Void... params) {
				try {
					startSocketClient();
				} catch (Exception e) {
					return e;
				}
				return null;
			}

			@Override
			public void onResult(Exception result) {
				hideLoading();
				if(null!=result){
					result.printStackTrace();
					showError(result);
				}
			}
		}).execute();
		
		SharedPrefsUtil.putValue(this, "pc_monitoradd", chatSession.hasFeature(FeatureFlag.AF_OC_MONITORDIA.name()));
		SharedPrefsUtil.putValue(this, "pc_sfmyjl", chatSession.hasFeature(FeatureFlag.AF_RO_REC.name()));
		SharedPrefsUtil.putValue(this, "pc_mxcs", chatSession.hasFeature(FeatureFlag.AF_MXCS.name()));
		SharedPrefsUtil.putValue(this, "pc_leaveword_look", chatSession.hasPermission(ResponseType.RE_OCLEAVEWORD_QUERY.name()));
		
		CommonUtil.logEvent(this, "login_comm_login_success");
	}

	
	
	
	public LoginUserInfo findUserInfo(String compId, String userName) {
		if(compId == null || CommonUtil.isEmpty(userName)) {
			return null;
		}
		
		for(LoginUserInfo info : userInfoList) {
			if(compId.equals(info.getCompId())) {
				if(userName.equals(info.getUserName())) {
					return info;
				}
			}
		}
		return null;
	}
	
	public void removeUserInfo(String compId, String userName) {
		try{
			if(compId == null || CommonUtil.isEmpty(userName)) {
				return;
			}
			LoginUserInfo hasUserName = null;
			for(LoginUserInfo info : userInfoList) {
				if(compId.equals(info.getCompId())) {
					if(userName.equals(info.getUserName())) {
						hasUserName = info;
						break;
					}
				}
			}
			if(hasUserName != null) {
				List<LoginUserInfo> xlist = companyUsersMap.get(compId);
				if(xlist != null) {
					xlist.remove(hasUserName);
				}
				userInfoList.remove(hasUserName);
				ServiceManager.getInstance().getDataService().saveAllLoginUsers(this, userInfoList);
			}
		}catch(Throwable ex){
			CommonUtil.logError("根据公司ID和userName删除用户信息",ex);
		}
	}

	public void removeCompanyInfo(String compId) {
		if(compId == null) {
			return;
		}
		
		try {
			List<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
			
			for(LoginUserInfo info : userInfoList) {
				if(compId.equals(info.getCompId())) {
					list.add(info);
				}
			}
			
			companyUsersMap.remove(compId);
			userInfoList.removeAll(list);
			ServiceManager.getInstance().getDataService().saveAllLoginUsers(this, userInfoList);
			
			if(compId.equals(currentUserInfo.getCompId())) {
				
				currentUserInfo.setCompId(null);
				currentUserInfo.setPassWord("");
				currentUserInfo.setSavePsw(true);
				currentUserInfo.setUserName("");
				currentUserInfo.setAutoLogin(false);
				ServiceManager.getInstance().getDataService().saveLastLoginUser(this, currentUserInfo);
			}
		} catch (Throwable e) {
			CommonUtil.logError("根据公司ID删除用户信息", e);
		}
	}


	public void showLoginProgress(CharSequence title, CharSequence msg) {
		setLoginButtonState(true);
		companyIdInput.setEnabled(false);
		userNameInput.setEnabled(false);
		passwordInput.setEnabled(false);
		savePswCheckBox.setEnabled(false);
		dynamicPswInput.setEnabled(false);
	}

	
	public void hideLoading() {
		uiHandler.sendEmptyMessage(0);
		
		
	}
	
	
	
	
	
	@Deprecated
	public void loginOnline(final boolean isDelay) {
		try {
			if(!CommonUtil.isNetworkAvailable(this)){
				DialogUtil.showNetworkSettingsDialog(this);
			} else {
				CommonUtil.logEvent(this, "login_comm_login");
				SharedPrefsSysUtil.putValue(this, "killtimes", 0);
				final String compId = CommonUtil.toStr(companyIdInput.getText());
				
				isCancelled = false;
				showLoginProgress("登录中...", "正在登录客服系统，请稍等...");
				new Thread() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								int tryTime = 1;
								try {
									if(isDelay) {
										Thread.sleep(3000);
									}
									
									Map<String, Object> parms = new HashMap<String, Object>();
									parms.put("compId", compId);
									String lastCore = SharedPrefsSysUtil.getValue(LoginActivity.this, "lastCore", "");
									CommonUtil.logInfo("login", " LoginActivity 上次登录地址 ：lastCore: "+lastCore);
									KsMessage resultData = null;
									
									// the first attempt goes to the last used core server, later ones to the next configured server
									while(true) {
										String urlString = null;
										if(tryTime == 1 && !CommonUtil.isEmpty(lastCore)) {
											urlString = lastCore;
										} else {
											urlString = ServerConfig.nextServer();
										}
										urlString += "/manage/getLoginUrlUnify.do";
										try {
											resultData = (KsMessage) HttpManager.postForObject(urlString, parms);
										} catch (Exception e) {
											CommonUtil.logInfo("http", "次数 tryTime:" + tryTime);
											ServerConfig.recordAttempt();
											if(tryTime > 4 || isCancelled) {
												throw e;
											}
											resultData = null;
										}
										if(resultData != null) {
											break;
										}
										tryTime++;
									}
									Integer loginCompId = null;
									if (resultData.getCode() == 8) {
										Map<String, Object> resultMap = (Map<String, Object>) resultData.getBean();
										loginCompId = CommonUtil.intValueOfObject(resultMap.get("loginCompId"));
										GmServerMgrForm gform = (GmServerMgrForm) resultMap.get("loginForm");
										if (gform != null&& !CommonUtil.isEmpty(gform.getLoginDomain())) {
											
											CommonUtil.logInfo("login","集群登录地址 - 远程去总部获取公司登录地址  compId:"
													+ compId + " form:" + gform);
											
											String coreUrl = gform.getLoginDomain();
											
											Object centerDomain = resultMap.get("centerDomain");
											String centerDomainAddr = "";
											
											if(centerDomain != null) {
												centerDomainAddr = centerDomain.toString();
											} else {
												centerDomainAddr = "" + resultMap.get("urlCenter");
											}
											
											HttpManager.configHosts(coreUrl,gform.getChatDomain(), gform.getFileDomain(), gform.getCfsDomain(), gform.getUrlCoreHis(), centerDomainAddr);
											HttpManager.loadHostConfig(gform.getSpareHostDomain());
											
											String addr = gform.getSocketServerIp() + ":"+ gform.getSocketServerPort();
											List<String> serverList = HttpManager.getBackupHosts(addr);
											serverList.add(0, addr);
											
											SocketClient socketClient = SocketClient.getInstance();
											socketClient.setServerList(serverList);
											SocketClient.setContext(LoginActivity.this);
											
											if(ServerConfig.isValidServer(coreUrl)){
											}
											
											SharedPrefsSysUtil.putValue(LoginActivity.this, "lastCore", coreUrl);
											SharedPrefsSysUtil.putValue(LoginActivity.this, "lastBs", gform.getChatDomain());
										} else {
											hideLoading();
											showError("公司ID、用户名或密码错误！");
											return;
										}
									} else {
										isCancelled = true;
										hideLoading();
										showError(resultData.getCode());
										return;
									}
									
									if(isCancelled) {
										return;
									}
									
									checkVersionUpdate(loginCompId);
								} catch (Exception ex) {
									hideLoading();
									showError(ex);
									CommonUtil.logError("客服登录异常", ex);
								}
							}
						}.start();
			}
			
		} catch (Exception ex) {
			showAlert(ex);
			CommonUtil.logError("登录验证失败！", ex);
		}
	}

	@Deprecated
	private void checkVersionUpdate(final Integer compId)throws Exception {
		CommonUtil.logInfo("other", "从服务器下载更新信息");
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("version", getString(R.string.app_versionName));
		parms.put("versionType",KsConstant.OnlineVersionType.ONLINEANDROID.toString());
		KsMessage resultData= (KsMessage) HttpManager.callCoreDirect("/onlinecs/updateversion.do", parms);
		if (resultData.getCode() != 8) {
			loginByHttp(compId);
		} else if (!this.isFinishing()) {
			OnlineCsVersionForm version = (OnlineCsVersionForm)resultData.getBean();
			boolean isInvalid = false;
			if(version != null) {
				isInvalid = NumberUtils.isEqualsInt(version.getVersionRespType(), 3);
				if(!isInvalid && !NumberUtils.isEqualsInt(version.getVersionRespType(), 2)){
					loginByHttp(compId);
					return;
				}
			}
			
			Message msg = new Message();
			msg.what = 12;
			Bundle bundle = new Bundle();
			bundle.putSerializable("version", version);
			bundle.putInt("compId", compId);
			bundle.putBoolean("invalid", isInvalid);
			msg.setData(bundle);
			MainHandler.getInstance().send(msg);
		}
	}
	
	@Deprecated
	public void handleVersionUpdate(final Bundle bundle, final Object data){
		try{
			final OnlineCsVersionForm version = (OnlineCsVersionForm)bundle.getSerializable("version");
			final boolean invalid = bundle.getBoolean("invalid");
			final boolean isVoice = CommonUtil.isTrue(Boolean.valueOf(bundle.getBoolean("isVoice")));
			String message;
			if(invalid){
				message = "版本已作废，请下载最新版！";
			}else{
				if(version.getExpireDate() != null){
					message = "发现新版本["+version.getVersionName()+"]，当前版本将在["
							+CommonUtil.formatDate(version.getExpireDate(), "yyyy-MM-dd")+"]过期,是否升级至最新版?";
				}else{
					message = "发现新版本["+version.getVersionName()+"]，是否升级至最新版?";
				}
			}
			new FrameDialog(this, "检查更新", message) {
				@Override
				public void onOkClick() {
					super.onOkClick();
					hideLoading();
					new ApkDownloader(LoginActivity.this).download(version.getUpdateLink());
				}
				
				@Override
				public void onCancelClick() {
					super.onCancelClick();
					
					new Thread() {
						@Override
						public void run() {
							try {
								if(invalid){
									hideLoading();
								}else{
									if(isVoice) {
										AndroidLoginForm form = (AndroidLoginForm) data;
										loginWithForm(form);
									} else {
										loginByHttp(Integer.valueOf(bundle.getInt("compId")));
									}
								}
							} catch (Exception ex) {
								hideLoading();
								showError(ex);
								CommonUtil.logError("客服登录异常", ex);
							}
						}
					}.start();
				}
				
				@Override
				public void setContentLayout(LinearLayout contentLayout) {
					((Button) contentLayout.findViewById(R.id.diaAlertOkBtn)).setText("立即更新");
					((Button) contentLayout.findViewById(R.id.diaAlertCancelBtn)).setText("下次再说");
				}
			};
		}catch (Throwable e) {
			CommonUtil.logError("检测更新回调", e);
		}
	}
	@Deprecated
	private void loginByHttp(Integer compId) throws Exception {
		CommonUtil.logInfo("login", "http登录11");
		
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("compId", compId);
		parms.put("loginName", CommonUtil.toStr(userNameInput.getText()));
		parms.put("password", CommonUtil.toStr(passwordInput.getText()));
		parms.put("dynamicNumber", CommonUtil.toStr(dynamicPswInput.getText()));
		parms.put("curVersion", getString(R.string.app_versionName));
		KsMessage resultData = (KsMessage) HttpManager.callCoreDirect("/android/login_http.do", parms);
		CommonUtil.logInfo("login", "http登录22 isCancel:"+isCancelled);
		if(isCancelled){
			return ;
		}
		int code = resultData.getCode();
		if (resultData != null && code == 8) {
			CommonUtil.logInfo("login", "http登录验证成功！");
		
			CustomerDbHelper custDb = new CustomerDbHelper(this);
			ChatSession chatSession = ServiceManager.getInstance().getSyncService();
			chatSession.setDbHelper(custDb);
			
			saveLoginInfo();
			
			CommonUtil.logInfo("login", "初始化本地内存数据！: "+resultData.getBean());
			
			AndroidLoginForm loginForm = (AndroidLoginForm) resultData.getBean();
			chatSession.setLoginForm(loginForm);
			
			PcCustomerInfo customer = loginForm.getPcCustomerInfo();
			currentUserInfo.setSign(loginForm.getPcCustomerInfo().getSignature());
			currentUserInfo.setNickName(loginForm.getPcCustomerInfo().getNickName());
			currentUserInfo.setCustomerId(customer.getCustomerId());
			currentUserInfo.setClientJwt(loginForm.getClientJwt());
			
			ServiceManager.getInstance().getDataService().saveLastLoginUser(this,currentUserInfo);
			
			Integer customerId = customer.getCustomerId();
			
			ChatDbHelper chatDb = new ChatDbHelper(this, compId,customerId);
			ServiceManager.getInstance().registerListener(chatDb);
			
			HttpManager.setProperties(loginForm.getUrlProperties());
			CommonUtil.logInfo("login", "初始化http地址成功！");
			
			SocketClient.setCustomerForm(loginForm.getCsCustomeForm());
			
			startSocketClient();
			
			SharedPrefsUtil.putValue(this, "pc_monitoradd", chatSession.hasFeature(FeatureFlag.AF_OC_MONITORDIA.name()));
			SharedPrefsUtil.putValue(this, "pc_sfmyjl", chatSession.hasFeature(FeatureFlag.AF_RO_REC.name()));
			SharedPrefsUtil.putValue(this, "pc_mxcs", chatSession.hasFeature(FeatureFlag.AF_MXCS.name()));
			SharedPrefsUtil.putValue(this, "pc_leaveword_look", chatSession.hasPermission(ResponseType.RE_OCLEAVEWORD_QUERY.name()));
			
 			CommonUtil.logEvent(this, "login_comm_login_success");
		} else {
			hideLoading();
			CommonUtil.logInfo("login", "http登录验证失败 ！code:"+code);
			if(code == 1263){
				SharedPrefsSysUtil.putValue(context, "isDypsw", true);
				voiceHandler.post(new Runnable() {
					public void run() {
						initBanner();
					}
				});
			}
			showError(code);
		}
	}

	
	public void startSocketClient() throws Exception {
		SocketClient socketClient = SocketClient.getInstance();
		
		try {
			socketClient.open();
			CommonUtil.logInfo("login", "启动本地Socket客户端成功111!");
		} catch (Exception ex) {
			socketClient.close();
			throw new ServerException(9400,ex);
		}
		
		try {
			PcCustomerInfo customerInfo = ServiceManager.getInstance().getSyncService().getCurrentCustomer();
			if(customerInfo==null){
				throw new ServerException(9901);
			}
			
			CustomerInfo custInfo = new CustomerInfo(customerInfo.getCompId(),customerInfo.getLoginName(),customerInfo.getLoginCode(),customerInfo.getPassword(),"",null);
			MessageBean messageBean = new MessageBean();
			messageBean.setSenderId(customerInfo.getCustomerId());
			messageBean.setMsgContent(custInfo);
			messageBean.setMsgType(6);
			messageBean.setActionType(1);
			messageBean.setSenderName(getString(R.string.app_versionName));
			messageBean.setIsPhone(true);
			messageBean.setCsType(KsConstant.OnlineCsType.Android2.name());
			messageBean.setLanguageType(SharedPrefsSysUtil.getValue(context, "deviceToken", ""));
			socketClient.sendMessage(messageBean);
			CommonUtil.logInfo("login", "Socket登录信息已经发给服务器,等待服务器响应!");
		} catch (Exception ex) {
			socketClient.close();
			throw ex;
		}
	}
	
	
	
	public boolean validateInputs() {
		boolean countActivate = false;
		try {
			StringBuffer comments = new StringBuffer();
			String customerName = CommonUtil.toStr(companyIdInput.getText());
			String loginName = CommonUtil.toStr(userNameInput.getText());
			String passWord = CommonUtil.toStr(passwordInput.getText());
			
			if (customerName == null|| CommonUtil.isEmpty(customerName.trim())) {
				comments.append("【公司ID】不能为空！\n");
			}
			if (CommonUtil.isEmpty(loginName.trim())) {
				comments.append("【用户名】不能为空！\n");
			}
			if (CommonUtil.isEmpty(passWord.trim())) {
				comments.append("【密码】不能为空！");
			}
			if (!CommonUtil.isEmpty(comments.toString())) {
				Toast.makeText(this, comments, Toast.LENGTH_SHORT).show();
			} else {
				countActivate = true;
			}
		} catch (Exception ex) {
			CommonUtil.logError("用户登录验证失败！", ex);
		}
		return countActivate;
	}
	
	public void saveLoginInfo() {
		try {
			String compId = CommonUtil.toStr(companyIdInput.getText());
			String userName = CommonUtil.toStr(userNameInput.getText());
			String passWord = CommonUtil.toStr(passwordInput.getText());
			
			currentUserInfo.setCompId(compId);
			currentUserInfo.setUserName(userName);
			currentUserInfo.setPassWord(passWord);
			currentUserInfo.setRepassWord(passWord);
		
			CommonUtil.logInfo("login", "用户登录信息 保存前 infos:" + userInfoList.size());
			
			if(companyUsersMap.containsKey(compId)) {
				
				CommonUtil.logInfo("login", "用户登录信息 公司存在 userName:" + userName);
				
				boolean hasExist = false;
				
				LoginUserInfo hasUserName = null;
				for(LoginUserInfo ui : userInfoList) {
					
					CommonUtil.logInfo("login", "用户登录信息 公司存在 uName:" + ui.getUserName());
					
					if(compId.equals(ui.getCompId())) {
						if(userName.equals(ui.getUserName())) {
							hasUserName = ui;
							break;
						}
					}
				}
				
				CommonUtil.logInfo("login", "用户登录信息 公司存在 用户是否存在 hasExist:" + hasExist);
				
				LoginUserInfo temp = new LoginUserInfo();
				temp.setCompId(compId);
				temp.setPassWord(passWord);
				temp.setUserName(userName);
				
				List<LoginUserInfo> infos = companyUsersMap.get(compId);
				if(hasUserName == null) {
					infos.add(temp);
				} else {
					userInfoList.remove(hasUserName);
					infos.remove(hasUserName);
					infos.add(temp);
				}
				
				userInfoList.add(0, temp);
			} else {
				
				CommonUtil.logInfo("login", "用户登录信息 公司不存在");
				
				LoginUserInfo info = new LoginUserInfo();
				info.setCompId(compId);
				info.setPassWord(passWord);
				info.setUserName(userName);
				List<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
				list.add(info);
				companyUsersMap.put(compId, list);
				userInfoList.add(0, info);
			}
			CommonUtil.logInfo("login", "用户登录信息 保存后 infos:" + userInfoList.size());
			ServiceManager.getInstance().getDataService().saveAllLoginUsers(this, userInfoList);
			
			ServiceManager.getInstance().getDataService().saveLastLoginUser(this, currentUserInfo);
		} catch (Throwable e) {
			CommonUtil.logError("保存登录信息", e);
		}
	}

	
	
	
	
	private void stopRecording(boolean showpopu) {
		CommonUtil.logInfo("login", "停止录音  isRecording: " + isRecording);
		isRecording = false;
		holdLayout.setBackgroundResource(R.drawable.voic_hlodbtn);
		if(recordPopup != null && recordPopup.isShowing()) {
			recordPopup.dismiss(); recordPopup = null;
			MainHandler.getInstance().setPopupView((VolumeDialog)null);
		}
		if(showpopu) {
			voiceLogin();
		}
	}
	
	private void voiceLogin() {
		if(CommonUtil.isNetworkAvailable(this)){
			showLoginProgress("登录中...", "正在登录客服系统，请稍等...");
			
			isCancelled = false;
			new Thread() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					try {
						AndroidLoginForm form = null;
						
						Map<String, Object> parms = new HashMap<String, Object>();
						parms.put("curVersion", getString(R.string.app_versionName));
						String lastCore = SharedPrefsSysUtil.getValue(context, "lastCore", "");
						
						KsMessage resultData = null;
						int tryTime = 1;
						// the first attempt goes to the last used core server, later ones to the next configured server
						while(true) {
							String urlString = null;
							if(tryTime == 1 && !CommonUtil.isEmpty(lastCore)) {
								urlString = lastCore;
							} else {
								urlString = ServerConfig.nextServer();
							}
							
							urlString += "/android/soundVerify.do";
							try {
								resultData = (KsMessage) HttpManager
									.postMultipart(urlString, StorageUtil.getRecordPath(), parms);
							} catch (Exception e) {
								CommonUtil.logInfo("http", "次数 tryTime:" + tryTime);
								ServerConfig.recordAttempt();
								if(tryTime > 4 || isCancelled) {
									throw e;
								}
								resultData = null;
							}
							if(resultData != null) {
								break;
							}
							tryTime++;
						}
						
						if (resultData.getCode() == 8) {
							Object obj = resultData.getBean();
							if(obj == null) {
								isCancelled = true;
								hideLoading();
								showError("声纹验证失败，请重试");
								return;
							}
							
							Map<String, Object> resultMap = (HashMap<String, Object>)obj;
							GmServerMgrForm gform = (GmServerMgrForm) resultMap.get("GmServerMgrForm");
							form = (AndroidLoginForm)resultMap.get("AndroidLoginForm");
							if (gform != null && !CommonUtil.isEmpty(gform.getLoginDomain())) {
								CommonUtil.logInfo("login",
										"集群登录地址 - 远程去总部获取公司登录地址   form:"
												+ gform);
								String coreUrl = gform.getLoginDomain();
								HttpManager.configHosts(coreUrl, gform.getChatDomain(), gform.getFileDomain(), gform.getCfsDomain(), gform.getUrlCoreHis(), "");
								HttpManager.loadHostConfig(gform.getSpareHostDomain());
								
								String addr = gform.getSocketServerIp() + ":"+ gform.getSocketServerPort();
								List<String> serverList = HttpManager.getBackupHosts(addr);
								serverList.add(0, addr);
								
								SocketClient socketClient = SocketClient.getInstance();
								socketClient.setServerList(serverList);
								SocketClient.setContext(LoginActivity.this);
								
								SharedPrefsSysUtil.putValue(context, "lastCore", coreUrl);
								SharedPrefsSysUtil.putValue(context, "lastBs", gform.getChatDomain());
							} else {
								isCancelled = true;
								hideLoading();
								showError("声纹验证失败，请重试");
								return;
							}
						} else {
							isCancelled = true;
							hideLoading();
							showError(resultData.getCode());
						}
						
						CommonUtil.logInfo("login", "isCancel:" + isCancelled);
						if(isCancelled){
							return ;
						}
						
						doVoiceLogin(form);
					} catch (Throwable ex) {
						showError(1701);
						hideLoading();
						CommonUtil.logError("声纹登录 出错", ex);
					}
				}
			}.start();
		}
	}
	
	private void doVoiceLogin(Object obj) throws Exception {
		CommonUtil.logInfo("login", "doVoicLogin  bean:" + obj);
		if(obj != null && obj instanceof AndroidLoginForm){
			CommonUtil.logInfo("login", "声纹登录验证成功！");
			
			AndroidLoginForm loginForm = (AndroidLoginForm) obj;
			OnlineCsVersionForm onlineCsVersionForm = loginForm.getOnlineCsVersionForm();
			Integer compId = loginForm.getPcCustomerInfo().getCompId();
			
			boolean isInvalid = false;
			if(onlineCsVersionForm != null) {
				isInvalid = NumberUtils.isEqualsInt(onlineCsVersionForm.getVersionRespType(), 3);
				if(!isInvalid && !NumberUtils.isEqualsInt(onlineCsVersionForm.getVersionRespType(), 2)){
					loginWithForm(loginForm);
					return;
				}
			}
			
			Message msg = new Message();
			msg.what = 12;
			Bundle bundle = new Bundle();
			bundle.putSerializable("version", onlineCsVersionForm);
			bundle.putInt("compId", compId);
			bundle.putBoolean("invalid", isInvalid);
			bundle.putBoolean("isVoice", true);
			msg.setData(bundle);
			
			msg.obj = loginForm;
			
			MainHandler.getInstance().send(msg);
		}
	}
	
	private void loginWithForm(AndroidLoginForm loginForm) throws Exception {
		CustomerDbHelper custDb = new CustomerDbHelper(this);
		ChatSession chatSession = ServiceManager.getInstance().getSyncService();
		chatSession.setDbHelper(custDb);
		
		chatSession.setLoginForm(loginForm);
		
		PcCustomerInfo customer = loginForm.getPcCustomerInfo();
		Integer compId = customer.getCompId();
		LoginUserInfo ui = new LoginUserInfo();
		ui.setSign(loginForm.getPcCustomerInfo().getSignature());
		ui.setNickName(loginForm.getPcCustomerInfo().getNickName());
		ui.setCustomerId(customer.getCustomerId());
		ui.setCompId(CommonUtil.toStr(compId));
		ui.setUserName(customer.getLoginName());
		
		ServiceManager.getInstance().getDataService().saveLastLoginUser(this,ui);
		
		Integer customerId = customer.getCustomerId();
		
		ChatDbHelper chatDb = new ChatDbHelper(this, compId,customerId);
		ServiceManager.getInstance().registerListener(chatDb);
		
		HttpManager.setProperties(loginForm.getUrlProperties());
		CommonUtil.logInfo("login", "初始化http地址成功！");
		
		SocketClient.setCustomerForm(loginForm.getCsCustomeForm());
		startSocketClient();
		
		SharedPrefsUtil.putValue(this, "pc_monitoradd", chatSession.hasFeature(FeatureFlag.AF_OC_MONITORDIA.name()));
		SharedPrefsUtil.putValue(this, "pc_sfmyjl", chatSession.hasFeature(FeatureFlag.AF_RO_REC.name()));
		SharedPrefsUtil.putValue(this, "pc_mxcs", chatSession.hasFeature(FeatureFlag.AF_MXCS.name()));
		SharedPrefsUtil.putValue(this, "pc_leaveword_look", chatSession.hasPermission(ResponseType.RE_OCLEAVEWORD_QUERY.name()));
		
		CommonUtil.logEvent(this, "login_voice_login_success");
	}
	
	private void startVoiceRecord() {
		CommonUtil.logEvent(this, "login_voice_login");
		isRecording = true;
		new AsyncTask<Void, Void, byte[]>() {

			@Override
			protected byte[] doInBackground(Void... params) {
				byte[] result = null;
				short[] piece = null;
				int pieceSize = 0;
				try {
					CommonUtil.logInfo("AudioRecord path: ", "recordWave AsyncTask  ");
					
					StorageUtil.resetRecordPath(LoginActivity.this);
					
					int frequency = 8000;
					int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
					int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
					
					pieceSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
					piece = new short[pieceSize / 2];
					
					int voikeCheck = VoiceDetector.CreateVoiceDetector();
					VoiceDetector.SetTimeout(voikeCheck, 5);
					VoiceDetector.SetSampleRate(voikeCheck, 8000);
					
					WaveWriter writer = new WaveWriter(LoginActivity.this, StorageUtil.getRecordPath());
					PcmRecorder dr = new PcmRecorder();
					dr.init(MediaRecorder.AudioSource.MIC,16, frequency, pieceSize,25);
					// one retry when the recorder could not be initialised
					if (!dr.isInitialized()) {
						dr.init(MediaRecorder.AudioSource.MIC,16, frequency, pieceSize,25);
						if (!dr.isInitialized()) {
							CommonUtil.logInfo(recordTag, " record error");
							writer.close();
							VoiceDetector.DestroyVoiceDetector(voikeCheck);
							return result;
						}
					}
					
					int ret = 1;
					int count = 0;
					try{
						dr.start();
						while (isRecording) {
							int size = dr.read(piece);
							if (size != piece.length) {
								CommonUtil.logInfo(recordTag, " readShortWave 11111111");
								isRecording = false;
								break;
							}
							if(count > 1){
								ret = VoiceDetector.AddVoiceSamples(voikeCheck, piece, piece.length);
							}
							count++;
							int amplitude = VoiceDetector.GetLastBufferMean(voikeCheck);
							CommonUtil.logInfo(recordTag, " readShortWave 11111111"+" lastBMean: "+amplitude);
							voiceHandler.sendMessage(voiceHandler.obtainMessage(201, Integer.valueOf(amplitude)));
							
							CommonUtil.logInfo(recordTag, " record valu  ret: "+ret);
							if(ret == 2){
							}else if(ret == 4){
								CommonUtil.logInfo(recordTag, " readShortWave 2222222");
								isRecording = false;
								
								voiceHandler.sendMessage(voiceHandler.obtainMessage(201, Integer.valueOf(0)));
								break;
							}
						}
						result = VoiceDetector.GetVoiceBuffer(voikeCheck);
						short[] tempData = ShortCodec.decodeSamples(result, result.length/2);
						writer.write(ShortCodec.encodeAll(tempData));
						CommonUtil.logInfo(recordTag, " record value : "+result.length+"  ret: "+ret);
					}catch(Exception ex ){
						CommonUtil.logError(recordTag+"Recording Failed",ex );
						CommonUtil.logInfo(recordTag, "Recording Failed");
					}finally {
						dr.stop();
						dr.release();
						writer.close();
						VoiceDetector.DestroyVoiceDetector(voikeCheck);
					}
				} catch (Throwable e) {
					CommonUtil.logError(recordTag, e);
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				isRecording = false;
				
				CommonUtil.logInfo(recordTag, " result33333333333: "+result);
				
				if (result != null && result.length >= 8000) {
					stopRecording(true);
				} else {
					stopRecording(false);
					showError(1701);
				}
			}
		}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if(!loginView.isEnabled()) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void showError(int code) {
		showError(""+code);
	}

	@Override
	public void showError(String code) {
		CommonUtil.logInfo("login", "提示code:"+code+"  msg:"+ServerConfig.getInstance().getProperty(code));
		if(this == null ||this.isFinishing()){
			return;
		}
		DialogUtil.showTipDialog(this, "错误提示", ServerConfig.getInstance().getProperty(code)+"["+code+"]");
	}

	@Override
	public void showError(Throwable th) {
		showError(ErrorReporter.errorCodeOf(th));
	}

	@Override
	public void showAlert(int code) {
		showAlert(""+code);
	}

	@Override
	public void showAlert(String code) {
		DialogUtil.showAlertDialog(this, "错误提示", ServerConfig.getInstance().getProperty(code)+"["+code+"]");
	}

	@Override
	public void showAlert(Throwable th) {
		showAlert(ErrorReporter.errorCodeOf(th));
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuItem item = menu.add(R.string.comm_help);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if(loginView.isEnabled() && !super.onOptionsItemSelected(item)) {
			CommonUtil.logEvent(LoginActivity.this, "login_help");
			AppUtil.startActivityWithData(context, null,VoiceprLoginActivity.class);
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
}
