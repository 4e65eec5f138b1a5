package android.jalsavel.dao.local;

import android.content.Context;

import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * 登录Session数据存取接口。
 * 读取方法在从未保存过时抛出 FileNotFoundException（调用者视为"尚无数据"），
 * 其它读写错误以 IOException / ClassNotFoundException 抛出。
 */
public interface LoginSessionDao {

	void saveAllLoginUsers(Context context, List<LoginUserInfo> list) throws IOException;

	/** 从不返回null：内容为空时返回空列表 */
	List<LoginUserInfo> getAllLoginUsers(Context context) throws IOException, ClassNotFoundException;

	/** 删除后（或本来就没有）返回true */
	boolean deleteAllLoginUsers(Context context);

	void saveLastLoginUser(Context context, LoginUserInfo user) throws IOException;

	LoginUserInfo getLastLoginUser(Context context) throws IOException, ClassNotFoundException;

	void saveCurrentLoginUser(Context context, LoginUserInfo user) throws IOException;

	LoginUserInfo getCurrentLoginUser(Context context) throws IOException, ClassNotFoundException;

	void saveOnlineVisitorsLastContact(Context context, List<BaseVisitorInfoForm> vislist) throws IOException;

	/** 从不返回null：内容为空时返回空列表 */
	List<BaseVisitorInfoForm> getOnlineVisitorsLastContact(Context context) throws IOException, ClassNotFoundException;

	void saveOnlineVisitorsChatted(Context context, Set<Long> visitorIds) throws IOException;

	Set<Long> getOnlineVisitorsChatted(Context context) throws IOException, ClassNotFoundException;

	List<CcCommonLangForm> getRecentCommonLangs(Context context) throws IOException, ClassNotFoundException;

	void saveRecentCommonLangs(Context context, List<CcCommonLangForm> commonLangs) throws IOException;

	/** 保存null即解除绑定（删除文件） */
	void saveDynamicPasswordBinds(Context context, OcDynamicPasswordBindsForm bind) throws IOException;

	OcDynamicPasswordBindsForm getDynamicPasswordBinds(Context context) throws IOException, ClassNotFoundException;
}
