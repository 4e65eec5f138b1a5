package android.jalsavel.localdb.dialog;

import android.content.Context;

import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.util.List;
import java.util.Set;

/**
 * 本地数据服务：登录用户信息、最后联系的访客、对话中的访客、最近使用的常用语、动态密码绑定。
 * 实现类不向调用者抛出存取异常：保存失败只记日志，读取失败返回空值（空列表/空集合/空白对象）。
 */
public interface ColleagueManager {

	/** 保存登录界面的全部登录用户（公司ID/用户名/密码）列表 */
	void saveAllLoginUsers(Context context, List<LoginUserInfo> list);

	/** 全部登录用户列表，未保存过时为空列表 */
	List<LoginUserInfo> getAllLoginUsers(Context context);

	/** 删除全部登录用户列表，成功返回true */
	boolean deleteAllLoginUsers(Context context);

	/** 保存最后一次登录的用户（loginCompId为空时由compId补上） */
	void saveLastLoginUser(Context context, LoginUserInfo user);

	/** 最后一次登录的用户，从不为null */
	LoginUserInfo getLastLoginUser(Context context);

	void saveCurrentLoginUser(Context context, LoginUserInfo user);

	/** 当前登录用户，从不为null */
	LoginUserInfo getCurrentLoginUser(Context context);

	/** 保存在线客服最后联系的访客（对话列表） */
	void saveOnlineVisitorsLastContact(Context context, List<BaseVisitorInfoForm> vislist);

	List<BaseVisitorInfoForm> getOnlineVisitorsLastContact(Context context);

	/** 保存与我对话中的（活动对话）ID集合 */
	void saveOnlineVisitorsChatted(Context context, Set<Long> visitorIds);

	/** 与我对话中的ID集合，从不为null */
	Set<Long> getOnlineVisitorsChatted(Context context);

	/** 最近使用的常用语，从不为null */
	List<CcCommonLangForm> getRecentCommonLangs(Context context);

	void saveRecentCommonLangs(Context context, List<CcCommonLangForm> commonLangs);

	void saveDynamicPasswordBinds(Context context, OcDynamicPasswordBindsForm bind);

	/** 动态密码绑定信息，未绑定时为空白对象 */
	OcDynamicPasswordBindsForm getDynamicPasswordBinds(Context context);
}
