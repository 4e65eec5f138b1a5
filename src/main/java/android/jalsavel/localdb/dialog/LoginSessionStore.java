/*
 * Persists and reloads sign-in session data: the saved user list, the last and current login user,
 * the online service's visitor lists, recent common phrases and dynamic password binds. Each call
 * is forwarded to a LoginSessionDao that the constructor fixes to a FileLoginSessionDao. Every
 * method catches any exception, logs it with CommonUtil.logError and never rethrows, so callers
 * see a failure only as a default return value or a false result. Getters treat
 * FileNotFoundException as nothing stored yet and do not log it.
 */
package android.jalsavel.localdb.dialog;

import android.content.Context;
import android.jalsavel.dao.local.LoginSessionDao;
import android.jalsavel.visitor.cache.FileLoginSessionDao;
import android.jalsavel.localdb.dialog.ColleagueManager;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginSessionStore implements ColleagueManager{

	/**
	 * 登录Session数据存取接口
	 */
	private LoginSessionDao dao;
	
	/**
	 * The dao is created here and cannot be replaced, so every instance reads and writes through
	 * its own FileLoginSessionDao.
	 */
	public LoginSessionStore(){
		this.dao = new FileLoginSessionDao();
	}
	
	@Override
	public void saveAllLoginUsers(Context context,List<LoginUserInfo> list) {
		try {
			dao.saveAllLoginUsers(context,list);
		} catch (Exception e) {
			CommonUtil.logError("保存所有登录用户信息出错！", e);
		}
	}

	@Override
	public List<LoginUserInfo> getAllLoginUsers(Context context) {
		// The empty list is kept only when the dao call throws; whatever the dao returns is passed
		// back unchanged.
		List<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
		try {
			list = dao.getAllLoginUsers(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取所有登录用户信息出错", e);
		}
		return list;
	}
	
	@Override
	public boolean deleteAllLoginUsers(Context context){
		// Stays false when the dao throws, so false means either the dao reported failure or an
		// exception was logged.
		boolean isSuccess = false;
		try {
			isSuccess = dao.deleteAllLoginUsers(context);
		} catch (Exception e) {
			CommonUtil.logError("删除所有登录用户信息出错!", e);
		}
		return isSuccess;
	}

	@Override
	public void saveLastLoginUser(Context context,LoginUserInfo user) {
		try {
			// A user without a login company id gets one converted from compId by
			// CommonUtil.toInteger before it is stored; a null user fails here with an exception
			// that is logged instead of thrown.
			if(user.getLoginCompId() == null){
				user.setLoginCompId(CommonUtil.toInteger(user.getCompId()));
			}
			dao.saveLastLoginUser(context,user);
		} catch (Exception e) {
			CommonUtil.logError("保存最后一次登录用户信息出错!", e);
		}
	}

	@Override
	public LoginUserInfo getLastLoginUser(Context context) {
		LoginUserInfo user = new LoginUserInfo();
		try {
			user = dao.getLastLoginUser(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取最后一次登录信息出错!", e);
		}
		// Both a null from the dao and any caught exception end in an empty LoginUserInfo, so
		// callers never receive null here.
		return user==null ? new LoginUserInfo() : user;
	}

	@Override
	public void saveCurrentLoginUser(Context context,LoginUserInfo user) {
		try {
			dao.saveCurrentLoginUser(context, user);
		} catch (Exception e) {
			CommonUtil.logError("保存当前登录用户信息出错!", e);
		}
	}

	@Override
	public LoginUserInfo getCurrentLoginUser(Context context) {
		LoginUserInfo user = new LoginUserInfo();
		try {
			user = dao.getCurrentLoginUser(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取当前登录信息出错!",e);
		} 
		// Same rule as for the last login user: a null result or a failed read yields an empty
		// LoginUserInfo.
		return user==null ? new LoginUserInfo() : user;
	}

	@Override
	public void saveOnlineVisitorsLastContact(Context context,List<BaseVisitorInfoForm> vislist) {
		try {
			dao.saveOnlineVisitorsLastContact(context, vislist);
		} catch (Exception e) {
			CommonUtil.logError("保存在线客服最后联系访客出错!", e);
		}
	}

	@Override
	public List<BaseVisitorInfoForm> getOnlineVisitorsLastContact(Context context) {
		 // As in getAllLoginUsers, this empty list is returned only if the dao throws.
		 List<BaseVisitorInfoForm> list = new ArrayList<BaseVisitorInfoForm>();
		try {
			list = dao.getOnlineVisitorsLastContact(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取在线客服最后联系访客出错", e);
		}
		return list;
	}

	@Override
	public void saveOnlineVisitorsChatted(Context context,Set<Long> visitorIds) {
		try {
			dao.saveOnlineVisitorsChatted(context,visitorIds);
		} catch (Exception e) {
			CommonUtil.logError("保存在线客服与我对话中的访客出错!", e);
		}
	}

	@Override
	public Set<Long> getOnlineVisitorsChatted(Context context) {
		// Starting from null lets the final check turn both a null result and a failed read into
		// one empty HashSet.
		Set<Long> set = null;
		try {
			set = dao.getOnlineVisitorsChatted(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取在线客服与我对话中的访客出错",e);
			set = null;
		}
		return set==null ? new HashSet<Long>() : set;
	}


	@Override
	public List<CcCommonLangForm> getRecentCommonLangs(Context context) {
		// As with the chatted visitor ids, a null result or a failed read becomes an empty
		// ArrayList.
		List<CcCommonLangForm> list = null;
		try {
			list = dao.getRecentCommonLangs(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取最近使用的常用语列表出错",e);
			list = null;
		}
		return list==null ? new ArrayList<CcCommonLangForm>() : list;
	}

	@Override
	public void saveRecentCommonLangs(Context context,List<CcCommonLangForm> commonLangs) {
		try {
			dao.saveRecentCommonLangs(context, commonLangs);
		} catch (Exception e) {
			CommonUtil.logError("保存最近使用的常用语列表出错!", e);
		}
	}

	@Override
	public void saveDynamicPasswordBinds(Context context,OcDynamicPasswordBindsForm bind){
		try {
			dao.saveDynamicPasswordBinds(context, bind);
		} catch (Exception e) {
			CommonUtil.logError("保存动态密码绑定信息出错!", e);
		}
	}
	
	@Override
	public OcDynamicPasswordBindsForm getDynamicPasswordBinds(Context context){
		// The empty form is kept only when the dao throws; a value the dao returns is passed back
		// as is.
		OcDynamicPasswordBindsForm bind = new OcDynamicPasswordBindsForm();
		try {
			bind = dao.getDynamicPasswordBinds(context);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			CommonUtil.logError("获取动态密码绑定信息出错!",e);
		} 
		return bind;
	}
}
