package android.jalsavel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.jalsavel.alert.CrashHandler;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.chat.ServiceManager;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用启动时的一次性初始化（用户同意隐私政策之后）：版本号与调试开关、崩溃处理、图片加载器，
 * 以及绑定在主线程上的消息处理器和服务容器。
 * 可以在任意线程、重复调用，只有第一次生效。
 */
public class AppInitializer {

	/** 图片内存缓存上限：可用内存的 1/8 */
	private static final int MEMORY_CACHE_DIVISOR = 8;
	/** 图片磁盘缓存上限 50M */
	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

	private static boolean initialized = false;

	private AppInitializer() {
	}

	/**
	 * 初始化应用需要的全局组件。context 用应用的 Context。
	 */
	public static synchronized void initialize(Context context) {
		if (initialized || context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

		// 1、版本号（上报服务器、检查更新时使用）和调试开关
		CommonUtil.versionName = AppUtil.getAppVersionName(appContext);
		CommonUtil.debugMode = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		// 2、未捕获异常：上报错误日志后退出
		CrashHandler.getInstance().init(appContext);

		// 3、图片加载器（各列表的头像、聊天图片）
		initImageLoader(appContext);

		// 4、MainHandler / TreeHandler 绑定在创建它们的线程上，必须在主线程创建；
		// ServiceManager 创建时会取 TreeHandler，所以一起放到主线程
		Runnable handlers = new Runnable() {
			@Override
			public void run() {
				MainHandler.getInstance();
				TreeHandler.getInstance();
				ServiceManager.getInstance();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handlers.run();
		} else {
			new Handler(Looper.getMainLooper()).post(handlers);
		}

		initialized = true;
		CommonUtil.logInfo("other", "应用初始化完成 version:" + CommonUtil.versionName + " debug:" + CommonUtil.debugMode);
	}

	private static void initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			return;
		}
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / MEMORY_CACHE_DIVISOR);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(DISK_CACHE_SIZE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		imageLoader.init(config);
	}
}
