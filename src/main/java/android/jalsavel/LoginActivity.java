package android.jalsavel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.jalsavel.activity.setting.VoiceDialog;
import android.jalsavel.app.AppManager;
import android.jalsavel.app.ErrorCodes;
import android.jalsavel.data.memory.DataManager;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.listener.HttpListener;
import android.jalsavel.listener.LoginListener;
import android.jalsavel.service.ServiceHandler;
import android.jalsavel.service.ServiceInitializer;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ExceptionUtil;
import android.jalsavel.util.FunctionPermission;
import android.jalsavel.util.HttpUtil;
import android.jalsavel.util.ResourcePermission;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 登录界面
 */
public class LoginActivity extends SherlockActivity implements View.OnFocusChangeListener {
	
	private LoginUserInfo currentLoginInfo;
	
	List companyInfoList;
	
	AutoCompleteTextView companyIdEdit;
	
	AutoCompleteTextView userNameEdit;
	
	private EditText passwordEdit;
	
	private CheckBox savePswBox;
	
	private CheckBox autoLoginBox;
	
	private Button loginButton;
	
	ProgressDialog progressDialog;
	
	private Map userInfosByCompId = new HashMap();
	
	/** 按住录音的区域*/
	View holdLayout;
	/** 是否处于录音状态*/
	boolean isRecording;
	/** 录音弹出显示Dialog*/
	VoiceDialog voiceDialog;
	/** 语音登录文字*/
	String voiceButtonText = "登录 录音";
	
	ServiceHandler socketManager;
	
	boolean cancelled = false;
	
    private int dropdownMode = 0;//0公司ID，1用户名
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		CommonUtil.log("init", "OnCreate LoginActivity...");
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		//将线程的优先级提高
    	int tid = android.os.Process.myTid();
    	android.os.Process.setThreadPriority(tid, -15);
    	
    	setContentView(R.layout.loginpage2014);
 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	ErrorCodes.getInstance().init(this);
    	
    	ServiceInitializer.init();
    	currentLoginInfo = AppManager.getInstance().getUserStore().loadLoginInfo(LoginActivity.this);
    	currentLoginInfo.setRepassWord(null);
    	AppManager.getInstance().getUserStore().saveLoginInfo(LoginActivity.this, currentLoginInfo);
    	companyInfoList =  AppManager.getInstance().getUserStore().loadLoginInfos(LoginActivity.this);
    	companyIdEdit = (AutoCompleteTextView) this.findViewById(R.id.login_edit_companyId);
    	userNameEdit = (AutoCompleteTextView) this.findViewById(R.id.login_edit_userName);
    	passwordEdit = (EditText) this.findViewById(R.id.login_edit_passWord);
    	savePswBox = (CheckBox) this.findViewById(R.id.login_box_psw);
		autoLoginBox = (CheckBox) this.findViewById(R.id.login_box_auto);
		loginButton = (Button) this.findViewById(R.id.login_btn_login);
		if(CommonUtil.voiceLoginEnabled){
			holdLayout = (View)this.findViewById(R.id.holdLay);
			if(holdLayout != null) holdLayout.setLongClickable(true);
	    }
		
		socketManager = ServiceHandler.getInstance();
		
		initLoginViews();//初始化界面
		addListeners();//事件监听处理
		
		//是否自动登录
		if (autoLoginBox.isChecked()) {
			if(!this.validateInput()) return;
			this.doLogin(true);
	  	}
		
		boolean isFirstRun = SharedPrefsSysUtil.contains(this,"isFirstRun");
	    if(!isFirstRun){
	    	SharedPrefsSysUtil.putValue(this, "isFirstRun", false);
	    	
		    new ShortcutDialog(this,this,"创建桌面快捷方式",
			        "您第一次运行本程序,是否要添加快商通快捷方式到桌面?");
	    }
	}
	
	private void restoreSavedLogin(LoginUserInfo loginInfo) {
        if(loginInfo != null && CommonUtil.isTrue(loginInfo.isSavePsw())) {
            passwordEdit.setText(CommonUtil.nullToEmpty(loginInfo.getPassWord()));
            savePswBox.setChecked(loginInfo.isSavePsw());
            autoLoginBox.setChecked(loginInfo.isAutoLogin());
        } else {
            passwordEdit.setText("");
            savePswBox.setChecked(true);
            autoLoginBox.setChecked(false);
        }
    }
	
	/**
	 * 声音登录
	 * @param obj
	 * @throws ServerException
	 */
	private void doVoiceLogin(Object obj)throws ServerException{
		CommonUtil.log("login", "doVoicLogin  bean:"+obj);
		
		if (obj != null && obj instanceof AndroidLoginForm) {
			CommonUtil.log("login", "声纹登录验证成功！");
			AndroidLoginForm afoForm = (AndroidLoginForm) obj;
			OnlineCsVersionForm versionForm = afoForm.getOnlineCsVersionForm();
			PcCustomerInfo xcsPcCustomerInfo = afoForm.getPcCustomerInfo();
			Integer compId = xcsPcCustomerInfo.getCompId();
			
			boolean invalid = false;
			if (versionForm != null) {
				invalid = NumberUtils.isEqualsInt(versionForm.getVersionRespType(),3);
				if (!invalid && !NumberUtils.isEqualsInt(versionForm.getVersionRespType(),2)) {
					LoginListener loginListener = new LoginListener(this);
					
					DataManager dataManager = AppManager.getInstance().getDataManager();
					dataManager.setLoginListener(loginListener);
					//把登录的客服信息保存到内存
					dataManager.setLoginForm((AndroidLoginForm) obj);
					
					LoginUserInfo loginUserInfo = new LoginUserInfo();
					loginUserInfo.setSign(((AndroidLoginForm) obj).getPcCustomerInfo().getSignature());
					loginUserInfo.setNickName(((AndroidLoginForm) obj).getPcCustomerInfo().getNickName());
					loginUserInfo.setCustomerId(xcsPcCustomerInfo.getCustomerId());
					AppManager.getInstance().getUserStore().saveLoginInfo(LoginActivity.this, loginUserInfo);
					
					Integer customerId = xcsPcCustomerInfo.getCustomerId();
					
					HttpListener curHttpListener = new HttpListener(LoginActivity.this, compId, customerId);
					AppManager.getInstance().setHttpListener(curHttpListener);
					
					HttpUtil.setUrlProperties(((AndroidLoginForm) obj).getUrlProperties());
					
					CommonUtil.log("login", "初始化http地址成功！");
			    	
			    	SocketClient.setCustomForm(((AndroidLoginForm) obj).getCsCustomeForm());

					//启动Socket客户端
			    	connectSocket();
					
			    	SharedPrefsUtil.putValue(this, "pc_monitoradd", dataManager.hasFunction(FunctionPermission.AF_OC_MONITORDIA.name()));
			    	SharedPrefsUtil.putValue(this, "pc_sfmyjl", dataManager.hasFunction(FunctionPermission.AF_RO_REC.name()));
			    	SharedPrefsUtil.putValue(this, "pc_Mbdltj", dataManager.hasFunction(FunctionPermission.AF_MB_DLTJ.name()));
			    	SharedPrefsUtil.putValue(this, "pc_mxcs", dataManager.hasFunction(FunctionPermission.AF_MXCS.name()));
			    	SharedPrefsUtil.putValue(this, "pc_leaveword_look", dataManager.hasResource(ResourcePermission.RE_OCLEAVEWORD_QUERY.name()));
			    	
			    	CommonUtil.onEvent(this, "login_voice_login_success");
			    	return;
				}
			}
			
			Message msg = new Message();
			msg.what = 12;
			Bundle bundle = new Bundle();
			bundle.putSerializable("version", versionForm);
			bundle.putInt("compId", compId);
			bundle.putBoolean("invalid", invalid);
			msg.setData(bundle);
			ServiceHandler.getInstance().sendMessage(msg);
		}		
	}
	
	/**
	 * 停止录音
	 * @param flag 是否继续验证登录
	 */
	private void stopRecording(boolean flag){
		CommonUtil.log("login", "停止录音  isRecording: " + isRecording);
		isRecording = false;
		holdLayout.setBackgroundResource(R.drawable.voic_hlodbtn);
		// 隐藏录音界面
		if (voiceDialog != null && voiceDialog.isShowing()) {
			voiceDialog.dismiss();
			voiceDialog = null;
			ServiceHandler.getInstance().setVoiceDialog((VoiceDialog)null);
		}
		
		// 调用登录逻辑
		if (flag) startLogin();
	}
	
	
	private List removeUserNameFromAdapter(String userName){
		List result = new ArrayList();
		try{
			ArrayAdapter userAd = (ArrayAdapter) userNameEdit.getAdapter();
			for (int i = 0; i < userAd.getCount(); i++) {
				String txt = (String) userAd.getItem(i);
				if(!CommonUtil.isEmpty(txt) && !txt.equals(userName)){
					result.add(userAd.getItem(i));
				}
			}
			userNameEdit.setAdapter(new ArrayAdapter(this, R.layout.login_listitem, R.id.auto_item_text, result));
		}catch(Throwable e){
			CommonUtil.logError("删除user的Adapter信息", e);
		}
		return result;
	}
	
	private void removeCompanyIdFromAdapter(Integer compId){
		try{
			ArrayAdapter companyAd = (ArrayAdapter) companyIdEdit.getAdapter();
			List list = new ArrayList();
			for (int i = 0; i < companyAd.getCount(); i++) {
				Integer id = (Integer) companyAd.getItem(i);
				if(id != null){
					if(!id.equals(compId)){
						list.add(companyAd.getItem(i));
					}else{
						//更新userNameEdit下拉框，用户名为空
						userNameEdit.setAdapter(new ArrayAdapter(this, R.layout.login_listitem, R.id.auto_item_text, new ArrayList()));
					}
				}
			}
			companyIdEdit.setAdapter(new ArrayAdapter(this, R.layout.login_listitem, R.id.auto_item_text, list));
		}catch(Throwable e){
			CommonUtil.logError("删除companyInfo的Adapter信息", e);
		}
	}
	
	/**
	 * 选择指定的用户名
	 * @param compId 公司ID
	 * @param uName 用户名
	 */
	final void selectUser(Integer compId, String uName) {
		LoginUserInfo loginInfo = findUserInfo(compId, uName);		
		restoreSavedLogin(loginInfo);
    }
	
	/**
	 * 执行版本检查
	 * @throws ServerException 
	 */
	final void checkVersion(Integer compId) throws ServerException {
		CommonUtil.log("other", "从服务器下载更新信息");
		Map paramMap = new HashMap();
		paramMap.put("version", getString(R.string.app_versionName));
		paramMap.put("versionType", KsConstant.OnlineVersionType.ONLINEANDROID.toString());
		KsMessage ksMsg = (KsMessage) HttpUtil.post("/onlinecs/updateversion.do", paramMap);
		
		if(ksMsg.getCode() != 8){
			httpLogin(compId);
		}else if (!isFinishing()) {
			OnlineCsVersionForm versionForm = (OnlineCsVersionForm) ksMsg.getBean();
			boolean invalid = false;
			if (versionForm != null) {
				invalid = NumberUtils.isEqualsInt(versionForm.getVersionRespType(),3);
				if (!invalid && !NumberUtils.isEqualsInt(versionForm.getVersionRespType(),2)) {
					httpLogin(compId);
					return;
				}
			}
			Message msg = new Message();
			msg.what = 12;
			Bundle bundle = new Bundle();
			bundle.putSerializable("version", versionForm);
			bundle.putInt("compId", compId);
			bundle.putBoolean("invalid", invalid);
			msg.setData(bundle);
			ServiceHandler.getInstance().sendMessage(msg);
		}
	}
	
	private void httpLogin(Integer compId) throws ServerException {
		CommonUtil.log("login", "http登录11");
		
		Map map = new HashMap();
    	map.put("compId", compId);
    	map.put("loginName", CommonUtil.toText(userNameEdit.getText()));
    	map.put("password", CommonUtil.toText(passwordEdit.getText()));
    	map.put("curVersion", getString(R.string.app_versionName));
    	KsMessage ksMsg = (KsMessage) HttpUtil.post("/android/login_http.do", map);
    	
    	CommonUtil.log("login", "http登录22 isCancel:" + cancelled);
    	if (cancelled) return;
    	
    	if ((ksMsg == null) || (ksMsg.getCode() != 8)) {
    		hideProgress();
    		
    		CommonUtil.log("login", "http登录验证失败 ！code:"+(ksMsg == null ? "null" : String.valueOf(ksMsg.getCode())));
			if (ksMsg == null) {
				showException(new IllegalStateException("ksMsg is null"));
			} else {
				showErrorCode(ksMsg.getCode());
			}
		} else {
			CommonUtil.log("login", "http登录验证成功！");
			
			LoginListener loginListener = new LoginListener(this);
			
			DataManager dataManager = AppManager.getInstance().getDataManager();
			dataManager.setLoginListener(loginListener);
			saveLoginInfo();
			
			CommonUtil.log("login", "初始化本地内存数据！: " + ksMsg.getBean());
			dataManager.setLoginForm((AndroidLoginForm) ksMsg.getBean());
			
			PcCustomerInfo xcsPcCustomerInfo = ((AndroidLoginForm) ksMsg.getBean()).getPcCustomerInfo();
			currentLoginInfo.setSign(((AndroidLoginForm) ksMsg.getBean()).getPcCustomerInfo().getSignature());
			currentLoginInfo.setNickName(((AndroidLoginForm) ksMsg.getBean()).getPcCustomerInfo().getNickName());
			currentLoginInfo.setCustomerId(xcsPcCustomerInfo.getCustomerId());
			
			AppManager.getInstance().getUserStore().saveLoginInfo(LoginActivity.this, currentLoginInfo);
			
			Integer customerId = xcsPcCustomerInfo.getCustomerId();
			
			HttpListener curHttpListener = new HttpListener(LoginActivity.this, compId, customerId);
			AppManager.getInstance().setHttpListener(curHttpListener);
			
			HttpUtil.setUrlProperties(((AndroidLoginForm) ksMsg.getBean()).getUrlProperties());
			
			CommonUtil.log("login", "初始化http地址成功！");
	    	SocketClient.setCustomForm(((AndroidLoginForm) ksMsg.getBean()).getCsCustomeForm());

	    	//启动Socket客户端
	    	connectSocket();
			
	    	SharedPrefsUtil.putValue(this, "pc_monitoradd", dataManager.hasFunction(FunctionPermission.AF_OC_MONITORDIA.name()));
			SharedPrefsUtil.putValue(this, "pc_sfmyjl", dataManager.hasFunction(FunctionPermission.AF_RO_REC.name()));
			SharedPrefsUtil.putValue(this, "pc_Mbdltj", dataManager.hasFunction(FunctionPermission.AF_MB_DLTJ.name()));
			SharedPrefsUtil.putValue(this, "pc_mxcs", dataManager.hasFunction(FunctionPermission.AF_MXCS.name()));
			SharedPrefsUtil.putValue(this, "pc_leaveword_look", dataManager.hasResource(ResourcePermission.RE_OCLEAVEWORD_QUERY.name()));
			
			CommonUtil.onEvent(this, "login_comm_login_success");
		}
		
	}
	
	private void addListeners() {
		companyIdEdit.addTextChangedListener(new CompanyIdWatcher(this));

		userNameEdit.addTextChangedListener(new UserNameWatcher(this));

        companyIdEdit.setOnFocusChangeListener(this);
        userNameEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		
		if(holdLayout != null){
			//监听按住录音区域的触摸
	    	HoldTouchListener button_touch_listener = new HoldTouchListener(this);
	        
	        holdLayout.setOnTouchListener(button_touch_listener); 
		}
	}
	
	final void clearLoginFields() {
		this.currentLoginInfo.setPassWord("");
		this.currentLoginInfo.setSavePsw(true);
		this.currentLoginInfo.setUserName("");
        this.userNameEdit.setText("");
        this.passwordEdit.setText("");
        this.savePswBox.setChecked(true);
        this.autoLoginBox.setChecked(false);
    }
	
	private void startLogin() {
		if(!CommonUtil.isNetworkAvailable(this)) return;
		showProgress("登录中...", "正在登录快商通，请稍等...");
        cancelled = false;
        //开启新的线程
		new VoiceVerifyThread(LoginActivity.this).start();
	}
	
	final void startVoiceLogin() {
		CommonUtil.onEvent(this, "login_voice_login");
		
		new VoiceRecordTask(LoginActivity.this).execute();
	}
	
	private void confirmExit() {
		new ExitDialog(LoginActivity.this,LoginActivity.this,"退出系统","是否确定退出系统？");
	}

	
	/**
	 * 查找已保存的账号
	 * @param compId 公司ID
	 * @param userName 用户名
	 * @return
	 */
	public LoginUserInfo findUserInfo(Integer compId, String userName){
		if(compId == null || CommonUtil.isEmpty(userName)) return null;
		Iterator listIt = companyInfoList.iterator();
		while(listIt.hasNext()){
			LoginUserInfo loginUserInfo = (LoginUserInfo)listIt.next();
			if(compId.equals(loginUserInfo.getCompId())
					&& userName.equals(loginUserInfo.getUserName())){
				return loginUserInfo;
			}
		}
		return null;
	}
	
	/**
	 * 初始化登录界面内容
	 */
	public void initLoginViews(){
		try{
			
			TextView noRegist = (TextView) this.findViewById(R.id.register);
			String noRegistStr = "免费注册账号";
			SpannableString spannableStr = new SpannableString(noRegistStr);
			int color = getResources().getColor(R.color.blue3);
			spannableStr.setSpan(new ForegroundColorSpan(color), 0, 4, 256);
			noRegist.setText(spannableStr);
			
			noRegist.setOnClickListener(new RegisterClickListener(this));
			
			TextView ytitle = (TextView)this.findViewById(R.id.vicopeTitle);
			ytitle.setTextColor(color);
			String ytitleStr = "如何声纹登录";
			ytitle.setText(ytitleStr);
			ytitle.setOnClickListener(new VoiceHelpClickListener(this));
			
			
			String versionName = "v" + getString(R.string.app_versionName) +"[s"+CommonUtil.revision+"]";
			((TextView)this.findViewById(R.id.version)).setText(versionName);
			
			List compList = new ArrayList();//公司ID列表
			List userList = new ArrayList();
			if(this.currentLoginInfo != null){
				boolean hasExist = false;
				for(int i=0; i<companyInfoList.size(); i++){
					LoginUserInfo userInfo = (LoginUserInfo)companyInfoList.get(i);
					//查询登录信息是否存在
					if(NumberUtils.isEqualsInt(userInfo.getCompId(), currentLoginInfo.getCompId())
							&& CommonUtil.isSame(userInfo.getUserName(), currentLoginInfo.getUserName())){
						hasExist = true;
					}
				}
				if(!hasExist && companyInfoList.size()>0){//如果发现不存在,默认取第一个
					currentLoginInfo = (LoginUserInfo)companyInfoList.get(0);
				}
				companyIdEdit.setText(CommonUtil.numberToText(currentLoginInfo.getCompId()));
				userNameEdit.setText(CommonUtil.nullToEmpty(currentLoginInfo.getUserName()));
				if(CommonUtil.isTrue(currentLoginInfo.isSavePsw())){
					passwordEdit.setText(CommonUtil.nullToEmpty(currentLoginInfo.getPassWord()));
					savePswBox.setChecked(true);
				}else{
					savePswBox.setChecked(false);
				}
				autoLoginBox.setChecked(currentLoginInfo.isAutoLogin());
			}
			
			
			//从登录信息中将公司列表做Map
			Iterator it = companyInfoList.iterator();
			while(it.hasNext()){
				LoginUserInfo userInfo = (LoginUserInfo)it.next();
				Integer compId = userInfo.getCompId();
				List userInfos = null;
				if(this.userInfosByCompId.containsKey(compId)){
					userInfos = (List)this.userInfosByCompId.get(compId);
				} else {
					userInfos = new ArrayList();
					this.userInfosByCompId.put(compId, userInfos);
				}
				userInfos.add(userInfo);
				if(!compList.contains(compId)){
					compList.add(compId);
					//添加到公司Id下拉列表框
					CommonUtil.log("login", "获取初始化的公司列表 compList:"+compList);
				}
			}
			
			//赋值公司下拉
			companyIdEdit.setAdapter(new ArrayAdapter(this, R.layout.login_listitem, R.id.auto_item_text, compList));
			//赋值用户名下拉
			userNameEdit.setAdapter(new ArrayAdapter(this, R.layout.login_listitem, R.id.auto_item_text, userList));
			//根据公司Id取公司名称下拉列表名称数组
			Integer compId = null;
			if(this.currentLoginInfo != null){
				compId = this.currentLoginInfo.getCompId();
			}
			if(compId != null && compList.contains(compId)){
				ArrayAdapter userAd = (ArrayAdapter)userNameEdit.getAdapter();
				if(userAd != null){
					List list = (List)this.userInfosByCompId.get(compId);
					if(list != null){
						Iterator itr = list.iterator();
						while(itr.hasNext()){
							LoginUserInfo userInfo = (LoginUserInfo)itr.next();
							userAd.add(userInfo.getUserName());
						}
						userAd.notifyDataSetChanged();
						CommonUtil.log("login", "根据公司Id初始化用户下拉列表 userAd:"+userAd.getCount()+",list:" + list.size());
					}	
				}
			}
			
			boolean isInstalled = SharedPrefsSysUtil.getValue(this, "isInstalled",false);
			CommonUtil.log("计算安装量", "计算安装量  isInstalled: " + isInstalled);
			if(!isInstalled){
				new InstallCountTask(this).execute();
			}
		}catch(Throwable t){
			CommonUtil.logError("初始化登录界面", t);
		}
	}
	
	/**
	 * 显示错误提示信息代码
	 * @param errorCode 错误代码
	 */
	public void showErrorCode(int errorCode) {
		showErrorMessage("" + errorCode);
	}
    
    /**
     * 显示进度加载窗口
     * @param title 标题
     * @param message 消息
     */
    public void showProgress(CharSequence title, CharSequence message) {
        try {
        	progressDialog = new ProgressDialog(LoginActivity.this);
        	progressDialog.setTitle(title);
        	progressDialog.setMessage(message);
        	progressDialog.setCancelable(false);
        	progressDialog.setButton("取消", new ProgressCancelListener(this));
        	ServiceHandler.getInstance().postDelayed(new ShowProgressRunnable(this), 1L);
        }catch(Throwable e){
    		CommonUtil.logError("显示登录进度条", e);
    	}
    }
    
    public void selectCompany(Integer compId){
    	if(compId != null){
	    	try{
		    	List userInfos = (List)this.userInfosByCompId.get(compId);
		    	if(userInfos == null){
		    		this.currentLoginInfo.setCompId(compId);
		    		clearLoginFields();
		    	}else{
		    		List userList = new ArrayList();
		    		Iterator it = userInfos.iterator();
		    		while(it.hasNext()){
		    			LoginUserInfo userInfo = (LoginUserInfo)it.next();
		    			userList.add(userInfo.getUserName());
		    		}
		    		if(userList.size() > 0){
		    			userNameEdit.setAdapter(new ArrayAdapter(this, R.layout.login_listitem, R.id.auto_item_text, userList));
		    			String userName = (String)userList.get(0);
		    			LoginUserInfo userInfo = findUserInfo(compId, userName);
		    			if(userInfo != null){
		    				userNameEdit.setText(userInfo.getUserName());
			    			passwordEdit.setText(userInfo.getPassWord());
			    			savePswBox.setChecked(userInfo.isSavePsw());
			    			autoLoginBox.setChecked(userInfo.isAutoLogin());
		    			} else {
		    				clearLoginFields();
		    			}
		    		} else {
		    			clearLoginFields();
		    		}
		    	}
	    	}catch(Throwable e){
	    		CommonUtil.logError("根据公司Id初始化用户下拉列表", e);
	    	}
    	}
    }
    
    /**
     * 显示错误提示信息
     * @param msgNo 错误标记
     */
    public void showErrorMessage(String msgNo) {
    	CommonUtil.log("login", "提示code:" + msgNo + "  msg:" + ErrorCodes.getInstance().getMessage(msgNo));
		if (this != null && !isFinishing()) {
			DialogUtil.showTip(
					LoginActivity.this,
					"错误提示", ErrorCodes.getInstance().getMessage(msgNo) + "[" + msgNo + "]");
		}
    }
    
    /**
     * 显示错误提示异常
     * @param e Throwable
     */
    public void showException(Throwable e) {
		showErrorMessage(ExceptionUtil.getErrorCode(e));
	}
    
    /**
     * 登录验证
     */
    public void doLogin(boolean openVersion) {
	    try {
	    	if (!CommonUtil.isNetworkAvailable(this)) {
				DialogUtil.showNetworkTip(this);
				return;
			}
	    	
	        CommonUtil.onEvent(this, "login_comm_login");
			SharedPrefsSysUtil.putValue(this,"killtimes",0);
	    	Integer compId = CommonUtil.toInteger(companyIdEdit.getText());
	    	cancelled = false;
	    	loginButton.setEnabled(false);
	    	showProgress("登录中...", "正在登录快商通，请稍等...");
	    	new LoginThread(this, openVersion, compId).start();
		}catch (Exception e) {
			showExceptionDialog(e);
			CommonUtil.logError("登录验证失败！", e);
		}
    }
    
    public void resetLogin(){
    	this.currentLoginInfo.setCompId(null);
		this.currentLoginInfo.setPassWord("");
		this.currentLoginInfo.setSavePsw(true);
		this.currentLoginInfo.setUserName("");
        companyIdEdit.setText("");
        userNameEdit.setText("");
        passwordEdit.setText("");
        savePswBox.setChecked(true);
        autoLoginBox.setChecked(false);
        AppManager.getInstance().getUserStore().saveLoginInfo(LoginActivity.this, currentLoginInfo);
    }
    
    /**
     * 根据公司ID删除登录用户记录
     * @param compId 公司ID
     */
    public void removeCompany(Integer compId){
    	if(compId != null){
	    	try{
	    		List removeUserInfos = new ArrayList();
	    		Iterator itCom = this.companyInfoList.iterator();
	    		while(itCom.hasNext()){
	    			LoginUserInfo userInfo = (LoginUserInfo)itCom.next();
	    			if(compId.equals(userInfo.getCompId())){
	    				removeUserInfos.add(userInfo);
	    			};
	    		}
	    		userInfosByCompId.remove(compId);
	    		this.companyInfoList.removeAll(removeUserInfos);
	    		AppManager.getInstance().getUserStore().saveLoginInfos(LoginActivity.this, this.companyInfoList);
	    		
	    		//判断当前登录用户 登录的公司被删除了，当前登录用户设置为空
	    		if(NumberUtils.isEqualsInt(compId, this.currentLoginInfo.getCompId())){
	    			this.currentLoginInfo.setCompId(null);
	    			this.currentLoginInfo.setPassWord("");
	    			this.currentLoginInfo.setSavePsw(true);
	    			this.currentLoginInfo.setUserName("");
	    			this.currentLoginInfo.setAutoLogin(false);
	    			AppManager.getInstance().getUserStore().saveLoginInfo(LoginActivity.this, currentLoginInfo);
	    		}
	    	}catch(Throwable e){
	    		CommonUtil.logError("根据公司ID删除用户信息", e);
	    	}
    	}
    }
    
    /**
     * 根据公司ID和用户名删除登录用户记录
     * @param compId 公司ID
     * @param userName 用户名
     */
    public void removeUser(Integer compId, String userName){
    	try{
			if(compId == null || CommonUtil.isEmpty(userName)) return;
			LoginUserInfo userInfo = null;
			Iterator itCom = this.companyInfoList.iterator();
    		while(itCom.hasNext()){
    			LoginUserInfo loginUserInfo = (LoginUserInfo)itCom.next();
    			if(compId.equals(loginUserInfo.getCompId())
    					&& userName.equals(loginUserInfo.getUserName())){
    				userInfo = loginUserInfo;
    				break;
    			}
    		}
    		if(userInfo != null) {
    			List userInfos = (List)userInfosByCompId.get(compId);
    			if(userInfos != null){
    				userInfos.remove(userInfo);
    			}
    			this.companyInfoList.remove(userInfo);
    			AppManager.getInstance().getUserStore().saveLoginInfos(LoginActivity.this, this.companyInfoList);
    		}
    	}catch(Throwable t){
    		CommonUtil.logError("根据公司ID和userName删除用户信息", t);
    	}
    }
    
    /**
     * 显示错误信息的对话框
     * @param errorCode
     */
    public void showErrorDialog(String errorCode) {
		DialogUtil.showError(
				LoginActivity.this, "错误提示",
				ErrorCodes.getInstance().getMessage(errorCode) + "[" + errorCode + "]");
	}

	/**
	 * 显示异常的对话框
	 * @param e Throwable
	 */
	public void showExceptionDialog(Throwable e) {
		showErrorDialog(ExceptionUtil.getErrorCode(e));
	}
	
	/**
     * 取消进度条显示
     */
    public void hideProgress() {
    	try{
	    	if (progressDialog != null) {
	    		progressDialog.dismiss();
	    		progressDialog = null;
	    	}
	    	if(loginButton != null){
	    		socketManager.sendEmptyMessage(80);
	    	}
    	}catch(Exception e){
    		CommonUtil.logError("exception", e);
    	}
    }
    
    /**
	 * 连接Socket客户端
     * @throws ServerException 
	 */
    public void connectSocket() throws ServerException{
		//启动Socket客户端
		SocketClient client = SocketClient.getInstance();
		
		try{
			client.start();
			CommonUtil.log("login", "启动本地Socket客户端成功444!");
		}catch(Exception e){
			client.close();
			throw new ServerException(9400, e);
		}
		
		try{
			PcCustomerInfo pcCustomerInfo = AppManager.getInstance().getDataManager().getCustomerInfo();
			if (pcCustomerInfo == null) {
				throw new ServerException(9901);
			}
			
			CustomerInfo customerInfo = new CustomerInfo(pcCustomerInfo.getCompId(), pcCustomerInfo.getLoginName(), pcCustomerInfo.getLoginCode(), pcCustomerInfo.getPassword(), "");
			
			MessageBean msgBean = new MessageBean();
			msgBean.setSenderId(pcCustomerInfo.getCustomerId());
			msgBean.setMsgContent(customerInfo);
			msgBean.setMsgType(6);
			msgBean.setActionType(1);
			msgBean.setSenderName(getString(R.string.app_versionName)); // 版本
			
			msgBean.setIsPhone(true);
			
			msgBean.setCsType(KsConstant.OnlineCsType.Android2.name());
			
	    	String deviceToken = SharedPrefsSysUtil.getValue(this, "deviceToken", "");
	        msgBean.setLanguageType(deviceToken);
			
			client.send(msgBean);// 用户登录SOCKET
			
    		CommonUtil.log("login", "Socket登录信息已经发给服务器,等待服务器响应!");
    	}catch(Exception e){
    		client.close();
    		throw e;
    	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
            	confirmExit();
            }
            handled = true;
        }else{
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
	
    /**
     * 登录数据完整性验证
     * @return 验证是否通过
     */
	public boolean validateInput(){
	    boolean validated = false;
		try {
			StringBuffer sb = new StringBuffer();
			Integer compId = CommonUtil.toInteger(companyIdEdit.getText());
	    	String loginName = CommonUtil.toText(userNameEdit.getText());
	    	String password = CommonUtil.toText(passwordEdit.getText());
	    	if (compId == null || CommonUtil.isEmpty(compId + "")) {
				sb.append("【公司ID】不能为空！\n");
			}
		    if (CommonUtil.isEmpty(loginName)) {
				sb.append("【用户名】不能为空！\n");
			}
		    if (CommonUtil.isEmpty(password)) {
				sb.append("【密码】不能为空！");
			}
		    if (!CommonUtil.isEmpty(sb.toString())) {
				Toast.makeText(LoginActivity.this, sb, Toast.LENGTH_SHORT).show();
			} else {
				validated = true;
			}
		} catch (Exception e) {
			CommonUtil.logError("用户登录验证失败！", e);
		}
		return validated;
    }
	
	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(){
		try{
			Integer compId = CommonUtil.toInteger(companyIdEdit.getText());
	    	String loginName = CommonUtil.toText(userNameEdit.getText());
	    	String password = CommonUtil.toText(passwordEdit.getText());
	    	boolean isSavePsw = savePswBox.isChecked();
	    	boolean isAutoLogin = autoLoginBox.isChecked();
			
			currentLoginInfo.setCompId(compId);
			currentLoginInfo.setUserName(loginName);
			if(isSavePsw){
			    currentLoginInfo.setPassWord(password);
			}else{
				currentLoginInfo.setPassWord("");
			}
			currentLoginInfo.setRepassWord(password);
			currentLoginInfo.setSavePsw(isSavePsw);
			currentLoginInfo.setAutoLogin(isAutoLogin);
			
			CommonUtil.log("login", "用户登录信息 保存前 infos:"+companyInfoList.size());
			
			if(userInfosByCompId.containsKey(compId)){
				CommonUtil.log("login", "用户登录信息 公司存在 userName:"+loginName);
				boolean hasExist = false;
				Iterator listIt = companyInfoList.iterator();
				//查询登录信息是否存在
				LoginUserInfo invalidUser = null;
				while(listIt.hasNext()){
					LoginUserInfo loginUserInfo = (LoginUserInfo)listIt.next();
					CommonUtil.log("login", "用户登录信息 公司存在 uName:"+loginUserInfo.getUserName());
					if(NumberUtils.isEqualsInt(loginUserInfo.getCompId(), compId)
							&& loginName.equals(loginUserInfo.getUserName())){
						hasExist = true;
						invalidUser = loginUserInfo;
						break;
					}
				}
				CommonUtil.log("login", "用户登录信息 公司存在 用户是否存在 hasExist:"+hasExist);
				LoginUserInfo loginUserInfo = new LoginUserInfo();
				loginUserInfo.setCompId(compId);
				loginUserInfo.setPassWord(isSavePsw ? password : "");
				loginUserInfo.setSavePsw(isSavePsw);
				loginUserInfo.setUserName(loginName);
				loginUserInfo.setAutoLogin(isAutoLogin);
				if(!hasExist){
					List list = (List)userInfosByCompId.get(compId);
					list.add(loginUserInfo);
				}else{
					companyInfoList.remove(invalidUser);
					List list = (List)userInfosByCompId.get(compId);
					int idx = list.indexOf(invalidUser);
					if(idx >= 0){
						list.set(idx, loginUserInfo);
					}else{
						list.add(loginUserInfo);
					}
				}
				companyInfoList.add(0, loginUserInfo);
			}else{
				CommonUtil.log("login", "用户登录信息 公司不存在");
				LoginUserInfo loginUserInfo = new LoginUserInfo();
				loginUserInfo.setCompId(compId);
				loginUserInfo.setPassWord(isSavePsw ? password : "");
				loginUserInfo.setSavePsw(isSavePsw);
				loginUserInfo.setUserName(loginName);
				loginUserInfo.setAutoLogin(isAutoLogin);
				List list = new ArrayList();
				list.add(loginUserInfo);
				userInfosByCompId.put(compId, list);
				companyInfoList.add(0, loginUserInfo);
			}
			
			CommonUtil.log("login", "用户登录信息 保存后 infos:"+companyInfoList.size());
			AppManager.getInstance().getUserStore().saveLoginInfos(LoginActivity.this, companyInfoList);
			AppManager.getInstance().getUserStore().saveLoginInfo(LoginActivity.this, currentLoginInfo);
		}catch(Throwable e){
			CommonUtil.logError("保存登录信息", e);
		}
	}
    
    public void myClickHandler(View target) {
    	try{
    		switch(target.getId()){
    		case R.id.login_btn_companyId://选择公司ID
    			CommonUtil.log("login", "点击下拉框-公司ID");
    			dropdownMode = 0;
    			companyIdEdit.showDropDown();
    			break;
    		case R.id.login_btn_userName:
    			CommonUtil.log("login", "点击下拉框-用户名");
    			dropdownMode = 1;
    			userNameEdit.showDropDown();
    			break;
    		case R.id.auto_item_text:
    			CommonUtil.log("login", "选中一个下拉列表项");
    			TextView autoItem = (TextView)target;
    			String selectText = autoItem.getText().toString(); 
    			if(dropdownMode == 0){//选中的是公司ID
    				boolean changed = false;
    				if(!selectText.equals(CommonUtil.toText(companyIdEdit.getText()))){
    					changed = true;
    				}
    				companyIdEdit.setText(selectText);
    				//根据选中的公司Id更新用户名，密码，自动登录，保存密码
    				if(changed){
	    				selectCompany(CommonUtil.parseInteger(selectText));
	    				List list = (List)userInfosByCompId.get(CommonUtil.parseInteger(selectText));
	    				if(list != null && list.size() != 0){
	    					LoginUserInfo loginUserInfo = (LoginUserInfo)list.get(0);
	    					if(loginUserInfo != null){
	    						userNameEdit.setText(loginUserInfo.getUserName());
	    						passwordEdit.setText(loginUserInfo.getPassWord());
	    						savePswBox.setChecked(loginUserInfo.isSavePsw());
	        					autoLoginBox.setChecked(loginUserInfo.isAutoLogin());
	    					} else {
	    						userNameEdit.setText("");
	    						passwordEdit.setText("");
	    						savePswBox.setChecked(true);
	        					autoLoginBox.setChecked(false);
	    					}
	    					
	    				}
    				}
    			}else{
    				userNameEdit.setText(selectText);//刷新密码，自动登录，保存密码
    				LoginUserInfo loginInfo = findUserInfo(CommonUtil.toInteger(companyIdEdit.getText()), selectText);
    				if(loginInfo == null){
    					passwordEdit.setText("");
    					savePswBox.setChecked(true);
    					autoLoginBox.setChecked(false);
    				}else if(!CommonUtil.isTrue(loginInfo.isSavePsw())){
    					passwordEdit.setText("");
    					savePswBox.setChecked(false);
    					autoLoginBox.setChecked(false);
    				}else{
    					passwordEdit.setText(CommonUtil.nullToEmpty(loginInfo.getPassWord()));
    					savePswBox.setChecked(loginInfo.isSavePsw());
    					autoLoginBox.setChecked(loginInfo.isAutoLogin());
    				}
    			}
    			break;
    		case R.id.auto_item_btn:
    			LinearLayout auto_item = (LinearLayout)(((ImageButton)target).getParent());
    			TextView itemText = (TextView)auto_item.findViewById(R.id.auto_item_text);
    			
    			if(dropdownMode == 0){
    				Integer compId = CommonUtil.toInteger(itemText.getText());
    				CommonUtil.log("login", "点击公司ID下拉框删除按钮 compId:"+compId);
    				new DeleteCompanyDialog(LoginActivity.this, LoginActivity.this, "删除公司ID", "删除此公司ID，将一同删除此ID所有的用户名，是否确定删除?", compId);
    			}else{
    				String userName = CommonUtil.toText(itemText.getText());
    				CommonUtil.log("login", "点击用户名下拉框删除按钮 userName:"+userName);
    				String alertMessage = "";
    				ArrayAdapter userAd = (ArrayAdapter)userNameEdit.getAdapter();
    				if(userAd.getCount() <= 1){
    					alertMessage = "此为最后一个用户名，若删除则当前公司ID也一同被删除，是否确定删除?";
    				} else {
    					alertMessage = "您确定从列表中删除该用户名：["+userName+"]?";
    				}
    				new DeleteUserDialog(LoginActivity.this, LoginActivity.this, "删除用户名", alertMessage, userName);
    			}
    			break;
    		case R.id.login_btn_login://登录
    			CommonUtil.log("login", "点击登录按钮");
    			if(this.validateInput()){
    				this.doLogin(false);
    			}
    			break;
    		case R.id.login_box_psw:
    			boolean isReMberPsw = ((CheckBox)target).isChecked();
    			if(!isReMberPsw){//取消记住密码后，取消自动登录
    				autoLoginBox.setChecked(false);
    			}
    			break;
    		case R.id.login_box_auto:
    			boolean isAutoLogin = ((CheckBox)target).isChecked();
    			if(isAutoLogin){//自动登录，默认设置密码
    				savePswBox.setChecked(true);
    			}	
    			break;
    		case R.id.holdLay:
    			isRecording = false;
    			break;
    		default:
    		}
		}catch(Exception e){
			CommonUtil.logError("登录窗口事件监听出错！", e);
		}
    }
    
    @Override
    @SuppressLint("InlinedApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem cItem = menu.add(R.string.acbutton_exit);
		cItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	
		return true;
	}
    
	@Override
	public void onFocusChange(View v, boolean hasFocus){
		EditText txt = (EditText)v;
		txt.setSelection(txt.getText().toString().length());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		confirmExit();
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
	
	
}
