package android.jalsavel.visitor.cache;

import android.content.Context;
import android.jalsavel.KSApplication;
import android.jalsavel.dao.local.LoginSessionDao;

import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 登录Session数据的文件实现：每类数据以Java序列化存为应用私有目录(files/session)下的一个文件。
 * 写入先写临时文件再改名，写到一半中断不会破坏旧文件；读到无法反序列化的文件时删除它再抛出异常。
 * 密码按调用者给出的内容保存（是否记住密码由登录界面决定）。
 */
public class FileLoginSessionDao implements LoginSessionDao {

	private static final String DIR_NAME = "session";

	/** 登录界面的全部登录用户 */
	private static final String FILE_ALL_USERS = "login_users.dat";
	/** 最后一次登录的用户 */
	private static final String FILE_LAST_USER = "login_last_user.dat";
	/** 当前登录用户 */
	private static final String FILE_CURRENT_USER = "login_current_user.dat";
	/** 最后联系的访客 */
	private static final String FILE_LAST_CONTACT = "visitors_last_contact.dat";
	/** 与我对话中的访客 */
	private static final String FILE_CHATTED = "visitors_chatted.dat";
	/** 最近使用的常用语 */
	private static final String FILE_RECENT_LANGS = "recent_common_langs.dat";
	/** 动态密码绑定 */
	private static final String FILE_DYNAMIC_PSW = "dynamic_password_binds.dat";

	/** 所有实例共用一把锁：同一文件不会被同时读写 */
	private static final Object LOCK = new Object();

	@Override
	public void saveAllLoginUsers(Context context, List<LoginUserInfo> list) throws IOException {
		writeObject(context, FILE_ALL_USERS, copyWithoutNulls(list));
	}

	@Override
	public List<LoginUserInfo> getAllLoginUsers(Context context) throws IOException, ClassNotFoundException {
		return readList(context, FILE_ALL_USERS, LoginUserInfo.class);
	}

	@Override
	public boolean deleteAllLoginUsers(Context context) {
		return deleteFile(context, FILE_ALL_USERS);
	}

	@Override
	public void saveLastLoginUser(Context context, LoginUserInfo user) throws IOException {
		saveOrDelete(context, FILE_LAST_USER, user);
	}

	@Override
	public LoginUserInfo getLastLoginUser(Context context) throws IOException, ClassNotFoundException {
		return readTyped(context, FILE_LAST_USER, LoginUserInfo.class);
	}

	@Override
	public void saveCurrentLoginUser(Context context, LoginUserInfo user) throws IOException {
		saveOrDelete(context, FILE_CURRENT_USER, user);
	}

	@Override
	public LoginUserInfo getCurrentLoginUser(Context context) throws IOException, ClassNotFoundException {
		return readTyped(context, FILE_CURRENT_USER, LoginUserInfo.class);
	}

	@Override
	public void saveOnlineVisitorsLastContact(Context context, List<BaseVisitorInfoForm> vislist) throws IOException {
		writeObject(context, FILE_LAST_CONTACT, copyWithoutNulls(vislist));
	}

	@Override
	public List<BaseVisitorInfoForm> getOnlineVisitorsLastContact(Context context) throws IOException, ClassNotFoundException {
		return readList(context, FILE_LAST_CONTACT, BaseVisitorInfoForm.class);
	}

	@Override
	public void saveOnlineVisitorsChatted(Context context, Set<Long> visitorIds) throws IOException {
		HashSet<Long> set = new HashSet<Long>();
		if (visitorIds != null) {
			for (Long id : visitorIds) {
				if (id != null) {
					set.add(id);
				}
			}
		}
		writeObject(context, FILE_CHATTED, set);
	}

	@Override
	public Set<Long> getOnlineVisitorsChatted(Context context) throws IOException, ClassNotFoundException {
		Object obj = readObject(context, FILE_CHATTED);
		Set<Long> set = new HashSet<Long>();
		if (obj instanceof Collection) {
			for (Object o : (Collection<?>) obj) {
				if (o instanceof Long) {
					set.add((Long) o);
				}
			}
		}
		return set;
	}

	@Override
	public List<CcCommonLangForm> getRecentCommonLangs(Context context) throws IOException, ClassNotFoundException {
		return readList(context, FILE_RECENT_LANGS, CcCommonLangForm.class);
	}

	@Override
	public void saveRecentCommonLangs(Context context, List<CcCommonLangForm> commonLangs) throws IOException {
		writeObject(context, FILE_RECENT_LANGS, copyWithoutNulls(commonLangs));
	}

	@Override
	public void saveDynamicPasswordBinds(Context context, OcDynamicPasswordBindsForm bind) throws IOException {
		saveOrDelete(context, FILE_DYNAMIC_PSW, bind);
	}

	@Override
	public OcDynamicPasswordBindsForm getDynamicPasswordBinds(Context context) throws IOException, ClassNotFoundException {
		return readTyped(context, FILE_DYNAMIC_PSW, OcDynamicPasswordBindsForm.class);
	}

	// ---------------------------------------------------------------- 文件读写

	/**
	 * 调用者给的Context为空时改用应用Context
	 */
	private static Context resolve(Context context) {
		Context ctx = context != null ? context : KSApplication.getAppContext();
		if (ctx == null) {
			throw new IllegalStateException("没有可用的Context，无法读写本地登录信息");
		}
		return ctx;
	}

	private static File getDir(Context context) {
		File dir = new File(resolve(context).getFilesDir(), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File getFile(Context context, String name) {
		return new File(getDir(context), name);
	}

	private static <T> ArrayList<T> copyWithoutNulls(Collection<T> list) {
		ArrayList<T> copy = new ArrayList<T>();
		if (list != null) {
			for (T item : list) {
				if (item != null) {
					copy.add(item);
				}
			}
		}
		return copy;
	}

	/**
	 * 对象为null时删除文件，之后读取视为"没有保存过"
	 */
	private static void saveOrDelete(Context context, String name, Serializable obj) throws IOException {
		if (obj == null) {
			deleteFile(context, name);
		} else {
			writeObject(context, name, obj);
		}
	}

	private static void writeObject(Context context, String name, Serializable obj) throws IOException {
		synchronized (LOCK) {
			File file = getFile(context, name);
			File tmp = new File(file.getParentFile(), name + ".tmp");
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
				out.writeObject(obj);
				out.flush();
			} finally {
				if (out != null) {
					out.close();
				}
			}
			if (!tmp.renameTo(file)) {
				// 个别文件系统不允许覆盖改名：先删旧文件再改名
				file.delete();
				if (!tmp.renameTo(file)) {
					tmp.delete();
					throw new IOException("无法写入文件：" + file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 文件不存在时抛出FileNotFoundException；内容损坏或类已不兼容时删除该文件后再抛出
	 */
	private static Object readObject(Context context, String name) throws IOException, ClassNotFoundException {
		synchronized (LOCK) {
			File file = getFile(context, name);
			if (!file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
			ObjectInputStream in = null;
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(file);
				in = new ObjectInputStream(new BufferedInputStream(fileIn));
				return in.readObject();
			} catch (EOFException e) {
				closeQuietly(in);
				in = null;
				file.delete();
				throw e;
			} catch (ObjectStreamException e) {
				closeQuietly(in);
				in = null;
				file.delete();
				throw e;
			} catch (ClassNotFoundException e) {
				closeQuietly(in);
				in = null;
				file.delete();
				throw e;
			} finally {
				closeQuietly(in);
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private static <T> T readTyped(Context context, String name, Class<T> type) throws IOException, ClassNotFoundException {
		Object obj = readObject(context, name);
		return type.isInstance(obj) ? type.cast(obj) : null;
	}

	/**
	 * 读取列表，只保留指定类型的元素；内容为空或不是列表时返回空列表
	 */
	private static <T> List<T> readList(Context context, String name, Class<T> type) throws IOException, ClassNotFoundException {
		Object obj = readObject(context, name);
		List<T> list = new ArrayList<T>();
		if (obj instanceof Collection) {
			for (Object o : (Collection<?>) obj) {
				if (type.isInstance(o)) {
					list.add(type.cast(o));
				}
			}
		}
		return list;
	}

	private static boolean deleteFile(Context context, String name) {
		synchronized (LOCK) {
			File file = getFile(context, name);
			return !file.exists() || file.delete();
		}
	}

	private static void closeQuietly(ObjectInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
