package android.jalsavel;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.socket.SocketMessageHandler;
import android.jalsavel.util.CommonUtil;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.channel.Channel;

/**
 * 登录期间在后台运行的服务（action "android.jalsavel.service"），由主界面启动，注销或退出时停止。
 * <ul>
 * <li>首次启动时通知主界面重新加载各个 tab（TreeHandler 65、95），与服务已在运行时主界面自己发送的一样；</li>
 * <li>监听网络变化：通知主界面（TreeHandler 75），网络恢复而 Socket 已断开时发起重连；</li>
 * <li>每分钟检查一次 Socket，已登录却没有连接、也没有在重连时发起重连。</li>
 * </ul>
 * Socket 自己的心跳（SocketClient）和主界面每 20 秒的闹钟心跳（MainActivity2014.AlarmReceiver）
 * 都不在这里，服务只负责连接断开后把它接回来。没有登录信息（进程被回收后重建）时服务自行停止。
 */
public class KSService extends Service {

	private static final String TAG = "service";

	/** 首次启动后通知主界面刷新的延时，等主界面的各个 Fragment 创建完 */
	private static final long REFRESH_DELAY = 1000L;
	/** 检查连接的间隔 */
	private static final long CHECK_INTERVAL = 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 重连会阻塞（按次数等待），放到单独的线程里 */
	private ExecutorService reconnectExecutor;
	private BroadcastReceiver networkReceiver;
	/** 是否已处理过第一次启动 */
	private boolean started = false;

	private final Runnable connectionCheck = new Runnable() {
		@Override
		public void run() {
			ensureConnected("定时检查");
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtil.logInfo(TAG, "KSService onCreate");
		reconnectExecutor = Executors.newSingleThreadExecutor();
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNetworkChanged();
			}
		};
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		handler.postDelayed(connectionCheck, CHECK_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isLoggedIn()) {
			// 系统重启服务或进程重建后没有登录数据，不需要保持连接
			CommonUtil.logInfo(TAG, "KSService 没有登录信息，停止服务");
			stopSelf();
			return START_NOT_STICKY;
		}
		if (SocketClient.getContext() == null) {
			SocketClient.setContext(getApplicationContext());
		}
		if (!started) {
			started = true;
			// 服务第一次启动：让主界面重新加载各个 tab 并结束加载状态
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TreeHandler.getInstance().sendWhat(65);
					TreeHandler.getInstance().sendWhat(95);
				}
			}, REFRESH_DELAY);
		}
		// 主界面在没有用户信息或没有连接时会再次启动服务
		ensureConnected("启动服务");
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		CommonUtil.logInfo(TAG, "KSService onDestroy");
		handler.removeCallbacksAndMessages(null);
		if (networkReceiver != null) {
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {
				CommonUtil.logError("注销网络监听", e);
			}
			networkReceiver = null;
		}
		if (reconnectExecutor != null) {
			reconnectExecutor.shutdownNow();
			reconnectExecutor = null;
		}
		super.onDestroy();
	}

	/**
	 * 网络变化：通知主界面，网络可用时检查连接
	 */
	private void onNetworkChanged() {
		boolean available = CommonUtil.isNetworkAvailable(this);
		CommonUtil.logInfo(TAG, "网络变化 available:" + available);
		TreeHandler.getInstance().sendWhat(75);
		if (available) {
			ensureConnected("网络恢复");
		}
	}

	/**
	 * 已登录、Socket 没有连上、也没有正在重连时，在后台线程发起一波重连（重连成功后 SocketMessageHandler 会重新登录）。
	 * 被挤下线或被强制下线时（offlineType 不为 0）不重连。
	 */
	private void ensureConnected(String reason) {
		if (!isLoggedIn() || !CommonUtil.isNetworkAvailable(this)) {
			return;
		}
		if (DialogController.getInstance().getOfflineType() != 0) {
			return;
		}
		final SocketClient client = SocketClient.getInstance();
		Channel channel = client.getChannel();
		if (channel != null && channel.isConnected()) {
			return;
		}
		final SocketMessageHandler socketHandler = client.getHandler();
		// 还没有打开过连接（登录未完成）时没有处理器，登录界面会自己打开连接
		if (socketHandler == null || socketHandler.isReconnecting() || client.getConnectState() == 1) {
			return;
		}
		if (reconnectExecutor == null || reconnectExecutor.isShutdown()) {
			return;
		}
		CommonUtil.logInfo(TAG, reason + "：Socket未连接，开始重连");
		reconnectExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 执行时再确认一次，避免与 Socket 自己的重连重复
					Channel current = client.getChannel();
					if ((current == null || !current.isConnected()) && !socketHandler.isReconnecting()) {
						socketHandler.reconnect(1);
					}
				} catch (Throwable e) {
					CommonUtil.logError("服务重连出错", e);
				}
			}
		});
	}

	/**
	 * 是否已登录：内存里有登录数据，且 Socket 的登录表单已设置
	 */
	private boolean isLoggedIn() {
		ChatSession session = ServiceManager.getInstance().getSyncService();
		return session != null && session.getLoginForm() != null && SocketClient.getCustomerForm() != null;
	}
}
