/*
 * Installs itself as the process-wide default uncaught-exception handler and turns any crash into
 * a report and a controlled shutdown. On a crash it gathers package version and every static Build
 * field into deviceInfo, extracts the root cause's stack trace, and posts both to the server on a
 * background thread. It then shows a toast from its own looper thread, closes the socket client,
 * waits five seconds and kills the process. init must run before any crash so that context is set.
 * Separately, clearOldReports deletes ".cr" files from the app's files directory.
 */
package android.jalsavel.alert;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ErrorReporter;
import android.jalsavel.util.HttpManager;
import android.os.Build;
import android.os.Looper;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.KsConstant;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private static final String VERSION_NAME_KEY = "versionName";
	private static final String VERSION_CODE_KEY = "versionCode";
	private static final String CRASH_FILE_SUFFIX = ".cr";
	private Context context;
	private Properties deviceInfo = new Properties();

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		this.context = context;
		// The previous default handler is not stored, so after this call only this handler runs
		// for uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (ex != null) {
				collectDeviceInfo(context);
				String stackInfo = stackTraceOf(ex);
				// Caps the trace at 3500 characters; a 5000-character trace keeps only its first
				// 3500.
				if (CommonUtil.isNotEmpty(stackInfo)
						&& stackInfo.length() > 3500) {
					stackInfo = stackInfo.substring(0, 3500);
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("csVersion", CommonUtil.versionName);
				params.put("errorSrc", "手机android操作异常");
				params.put("stackInfo", stackInfo);
				params.put("errorCode", ErrorReporter.errorCodeOf(ex));
				params.put("remark", formatDeviceInfo());
				params.put("csType", KsConstant.OnlineCsType.Android2.name());

				// The upload runs on its own thread because the crash may have happened on the
				// main thread; a reply code of 8 is logged as success and any other code as
				// failure.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							KsMessage s = (KsMessage) HttpManager
									.callCoreWithParams("cs_cus_errorlog",
											params);
							if (s.getCode() != 8) {
								CommonUtil.logInfo("http", "发送日志失败！ code:"
										+ s.getCode());
							} else {
								CommonUtil.logInfo("http", "发送日志成功！");
							}
						} catch (Exception e) {
							CommonUtil.logError("发送错误日志给服务器出错！", e);
						}
					}
				}).start();

				final String toastMessage = CommonUtil.debugMode ? "程序出错啦:"
						+ ex.getLocalizedMessage() : "程序出错了!";
				// Looper.prepare lets a Toast be created on this non-UI thread, and Looper.loop
				// keeps the thread alive so the toast can display until the process is killed.
				new Thread() {
					public void run() {
						Looper.prepare();
						if (CommonUtil.debugMode) {
							ToastHelper.showToastCentered(context,
									toastMessage);
						} else {
							ToastHelper.showToastCentered(context,
									toastMessage);
						}
						Looper.loop();
					}
				}.start();

			}
		} catch (Throwable e) {
			CommonUtil.logError("发送错误日志时出错了", e);
		}
		try {
			SocketClient.getInstance().close();
			// The five-second pause gives the upload and toast threads time to run; the finally
			// block kills the process even if close or sleep throws.
			Thread.sleep(5000L);
		} catch (Exception e) {
			CommonUtil.logError("Sleep Error : ", e);
		} finally {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * Follows getCause to the innermost throwable and prints only that one's frames, so wrapper
	 * exceptions are dropped; a null argument yields "".
	 */
	private static String stackTraceOf(Throwable tr) {
		String stackTrace = "";
		if (tr != null) {
			while (tr.getCause() != null) {
				tr = tr.getCause();
			}
			StringBuilder sb = new StringBuilder(tr + "\n");
			for (StackTraceElement el : tr.getStackTrace()) {
				sb.append(el.toString());
				sb.append('\n');
			}
			stackTrace = sb.toString();
		}
		return stackTrace;
	}

	public void clearOldReports() {
		deleteReports(this.context);
	}

	/**
	 * The TreeSet sorts the names before deletion; onReportDeleted is called on each file just
	 * before it is deleted.
	 */
	private void deleteReports(Context c) {
		String[] reports = listReports(c);
		if ((reports != null) && (reports.length > 0)) {
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(reports));
			for (String curStr : sortedFiles) {
				File reportFile = new File(c.getFilesDir(), curStr);
				onReportDeleted(reportFile);
				reportFile.delete();
			}
		}
	}

	private void onReportDeleted(File report) {
	}

	private String[] listReports(Context c) {
		return c.getFilesDir().list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".cr");
			}
		});
	}

	/**
	 * Results accumulate in deviceInfo across calls. Properties rejects null values, so a Build
	 * field holding null throws on put; that exception is logged and the loop moves on to the next
	 * field.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 1);
			if (pi != null) {
				this.deviceInfo.put("versionName",
						pi.versionName == null ? "not set" : pi.versionName);
				this.deviceInfo.put("versionCode",
						Integer.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtil.logError("Error while collect package info", e);
		}

		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				this.deviceInfo.put(field.getName(), field.get(null));
				if (CommonUtil.debugMode)
					CommonUtil.logInfo("other",
							field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				CommonUtil.logError("Error while collect crash info", e);
			}
		}
	}

	/**
	 * Emits one "key:value" line per entry, in the map's hash order rather than insertion order.
	 */
	private String formatDeviceInfo() {
		StringBuffer data = new StringBuffer();
		for (Map.Entry entry : this.deviceInfo.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			data.append(key).append(":").append(value).append("\n");
		}
		return data.toString();
	}
}
