/*
 * Lazily builds one ServiceManager that holds service objects and hands them out through getters.
 * getInstance uses double-checked locking, and initServices touches TreeHandler's instance and
 * creates the LoginSessionStore and VisitorManager before the instance is published. The dialog
 * store is created only by registerListener, so getUploadService returns null until that has been
 * called with a database helper.
 */
package android.jalsavel.chat;

import android.jalsavel.alert.TreeHandler;
import android.jalsavel.db.ChatDbHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.localdb.dialog.ColleagueManager;
import android.jalsavel.localdb.dialog.LoginSessionStore;
import android.jalsavel.localdb.dialog.SqliteDialogStore;
import android.jalsavel.localdb.dialog.VisitorManager;

/**
 * 服务容器，负责创建并持有各业务管理器
 */
public class ServiceManager {

	private ColleagueManager dataService;
	private ChatRepository uploadService;
	private ChatSession syncService;

	private static volatile ServiceManager instance;

	private ServiceManager() {
	}

	public static ServiceManager getInstance() {
		if (instance == null) {
			synchronized (ServiceManager.class) {
				if (instance == null) {
					// Services are set up on a local object and assigned afterwards, so with the
					// volatile field no other thread sees an instance whose services are still
					// null.
					ServiceManager created = new ServiceManager();
					created.initServices();
					instance = created;
				}
			}
		}
		return instance;
	}

	public void initServices() {
		// 初始化处理器
		TreeHandler.getInstance();

		// 初始化各个服务
		if (dataService == null) {
			dataService = new LoginSessionStore();
		}

		if (syncService == null) {
			syncService = new VisitorManager();
		}
	}

	/**
	 * 按需创建对话存储并设置数据库助手
	 */
	public void registerListener(ChatDbHelper dbHelper) {
		// Repeated calls keep the same store and only replace its helper.
		if (uploadService == null) {
			uploadService = new SqliteDialogStore();
		}
		uploadService.setDbHelper(dbHelper);
	}

	public ColleagueManager getDataService() {
		return dataService;
	}

	public ChatRepository getUploadService() {
		return uploadService;
	}

	public ChatSession getSyncService() {
		return syncService;
	}
}
