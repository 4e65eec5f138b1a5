package android.jalsavel.util;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.jalsavel.KSApplication;
import android.jalsavel.R;
import android.jalsavel.chat.ServiceManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 公共工具：类型转换、日期格式化、日志、尺寸换算、网络状态、列表图标等（全部静态）
 */
public class CommonUtil {

	/** 系统版本号 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/** 客户端版本号，与 AndroidManifest 的 versionName 一致，上报服务器时使用 */
	public static String versionName = "1.0";

	/** 调试模式：打开时出错提示带上详细信息 */
	public static boolean debugMode = false;

	/** 是否开启声纹（按住说话）登录 */
	public static boolean enabled = true;

	/** 日期时间格式 */
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 日期格式 */
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/** 时间格式 */
	public static final String TIME_PATTERN = "HH:mm:ss";

	private static final String EVENT_TAG = "event";

	/** 日期解析时依次尝试的格式 */
	private static final String[] PARSE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", DATETIME_PATTERN, "yyyy-MM-dd HH:mm",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", DATE_PATTERN, "yyyy/MM/dd" };

	/** 系统消息里的客服标记：{cs:客服id} */
	private static final Pattern CS_TAG = Pattern.compile("\\{cs:(\\d*)\\}");
	private static final Pattern UNDO_TAG = Pattern.compile("┣msg_content_undo§(\\d*)┫");

	private static Timer timer;
	private static long lastLocalId = 0L;

	private CommonUtil() {
	}

	// ------------------------------------------------------------------ 字符串

	/**
	 * null 或长度为 0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null、空串或只有空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转成字符串，null 转为 ""（文本框、数字、CharSequence 等都可以）
	 */
	public static String toStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 两个字符串是否相同，两者都为 null 也算相同
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 取第一个“|”之后的部分（如“地区|访客名”取访客名）；没有“|”时原样返回，null 返回 ""
	 */
	public static String substringAfterPipe(String str) {
		if (str == null) {
			return "";
		}
		int idx = str.indexOf('|');
		return idx < 0 ? str : str.substring(idx + 1);
	}

	/**
	 * 数字转成文字，null 为 "0"
	 */
	public static String formatNumber(Integer number) {
		return number == null ? "0" : number.toString();
	}

	/**
	 * 用参数依次替换模板里的占位符：{0}、{1}…；模板里没有这种占位符时按 %s / %1$s 格式化
	 */
	public static String formatString(String template, String... args) {
		if (template == null) {
			return "";
		}
		if (args == null || args.length == 0) {
			return template;
		}
		String result = template;
		boolean replaced = false;
		for (int i = 0; i < args.length; i++) {
			String holder = "{" + i + "}";
			if (result.contains(holder)) {
				result = result.replace(holder, toStr(args[i]));
				replaced = true;
			}
		}
		if (!replaced && template.indexOf('%') >= 0) {
			try {
				result = String.format(template, (Object[]) args);
			} catch (Exception e) {
				result = template;
			}
		}
		return result;
	}

	/**
	 * 按逗号拆分成列表（可增删），空串得到空列表
	 */
	public static List<String> splitToList(String str) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(str)) {
			return list;
		}
		for (String s : str.split(",")) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * 用逗号连接列表，与 splitToList 相对
	 */
	public static String joinList(List<String> list) {
		return joinListWithSeparator(list, ",");
	}

	/**
	 * 用分隔符连接列表，null 项跳过，null 列表返回 ""
	 */
	public static String joinListWithSeparator(List<String> list, String separator) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (s == null) {
				continue;
			}
			if (sb.length() > 0 && separator != null) {
				sb.append(separator);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ 类型转换

	/**
	 * 转成 int：数字取整数部分，文字按数字解析；null 或无法解析时为 0
	 */
	public static int intValueOfObject(Object obj) {
		Integer value = toInteger(obj);
		return value == null ? 0 : value.intValue();
	}

	/**
	 * 转成 Integer：数字取整数部分，文字按数字解析；null、空串或无法解析时为 null
	 */
	public static Integer toInteger(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		if (obj instanceof Number) {
			return Integer.valueOf(((Number) obj).intValue());
		}
		String s = obj.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			try {
				return Integer.valueOf((int) Double.parseDouble(s));
			} catch (NumberFormatException e2) {
				return null;
			}
		}
	}

	/**
	 * 转成 Long：数字取整数部分，文字按数字解析；null、空串或无法解析时为 null
	 */
	public static Long toLong(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Long) {
			return (Long) obj;
		}
		if (obj instanceof Number) {
			return Long.valueOf(((Number) obj).longValue());
		}
		String s = obj.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			try {
				return Long.valueOf((long) Double.parseDouble(s));
			} catch (NumberFormatException e2) {
				return null;
			}
		}
	}

	/**
	 * 是否为真：Boolean 取其值，文字 "true"（不分大小写）为真，其它（含 null）为假
	 */
	public static boolean isTrue(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}
		return "true".equalsIgnoreCase(obj.toString().trim());
	}

	/**
	 * 转成 Boolean（不会为 null），规则同 isTrue
	 */
	public static Boolean toBoolean(Object obj) {
		return Boolean.valueOf(isTrue(obj));
	}

	/**
	 * 消息转成表单参数（值为 null 的字段不放入，发送时间按 yyyy-MM-dd HH:mm:ss）
	 */
	public static Map<String, Object> toParams(MessageBean bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (bean == null) {
			return map;
		}
		putIfNotNull(map, "msgId", bean.getMsgId());
		putIfNotNull(map, "csType", bean.getCsType());
		map.put("actionType", Integer.valueOf(bean.getActionType()));
		map.put("msgType", Integer.valueOf(bean.getMsgType()));
		putIfNotNull(map, "msgContent", bean.getMsgContent());
		putIfNotNull(map, "senderId", bean.getSenderId());
		putIfNotNull(map, "senderName", bean.getSenderName());
		putIfNotNull(map, "siteId", bean.getSiteId());
		putIfNotNull(map, "compId", bean.getCompId());
		putIfNotNull(map, "receiverIds", bean.getReceiverIds());
		if (bean.getSendTime() != null) {
			map.put("sendTime", formatDateTime(bean.getSendTime()));
		}
		putIfNotNull(map, "languageType", bean.getLanguageType());
		putIfNotNull(map, "isPhone", bean.getIsPhone());
		putIfNotNull(map, "channelType", bean.getChannelType());
		return map;
	}

	private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * 图片等相对地址补全为文件服务器上的完整地址
	 */
	public static String toFullUrl(Object value) {
		return HttpManager.toFullUrl(value);
	}

	/**
	 * 新的本地消息id：当前毫秒数，保证递增不重复
	 */
	public static synchronized Long newLocalId() {
		long id = System.currentTimeMillis();
		if (id <= lastLocalId) {
			id = lastLocalId + 1;
		}
		lastLocalId = id;
		return Long.valueOf(id);
	}

	// ------------------------------------------------------------------ 日期

	private static SimpleDateFormat dateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss，null 为 ""
	 */
	public static String formatDateTime(Date date) {
		return date == null ? "" : dateFormat(DATETIME_PATTERN).format(date);
	}

	/**
	 * 日期时间文字规范为 yyyy-MM-dd HH:mm:ss；无法解析时原样返回
	 */
	public static String formatDateTime(String dateTime) {
		Date date = parseDateTime(dateTime);
		return date == null ? toStr(dateTime) : formatDateTime(date);
	}

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss，null 仍为 null（存数据库时用）
	 */
	public static String formatDateTimeNullable(Date date) {
		return date == null ? null : dateFormat(DATETIME_PATTERN).format(date);
	}

	/**
	 * 紧凑的时间戳 yyyyMMddHHmmss
	 */
	public static String formatCompactDateTime(Date date) {
		return date == null ? "" : dateFormat("yyyyMMddHHmmss").format(date);
	}

	/**
	 * 格式化为 yyyy-MM-dd，null 为 ""
	 */
	public static String formatDate(Date date) {
		return formatDate(date, DATE_PATTERN);
	}

	/**
	 * 按给定格式格式化，null 为 ""
	 */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : dateFormat(pattern).format(date);
	}

	/**
	 * 格式化为 HH:mm:ss，null 为 ""
	 */
	public static String formatTime(Date date) {
		return formatDate(date, TIME_PATTERN);
	}

	/**
	 * 列表的时间标签：今天为 HH:mm，昨天为“昨天”，今年为 MM-dd，更早为 yyyy-MM-dd
	 */
	public static String friendlyDateLabel(Date date) {
		return formatSmartDate(date, false);
	}

	/**
	 * 聊天记录的时间标签：今天为 HH:mm，昨天为“昨天 HH:mm”，今年为 MM-dd HH:mm，更早为 yyyy-MM-dd HH:mm
	 */
	public static String formatSmartDateTime(Date date) {
		return formatSmartDate(date, true);
	}

	/**
	 * 按与今天的距离格式化：今天只显示 HH:mm；昨天为“昨天”，今年为 MM-dd，更早为 yyyy-MM-dd，
	 * withTime 为真时后面再加 HH:mm。null 为 ""
	 */
	public static String formatSmartDate(Date date, boolean withTime) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String time = dateFormat("HH:mm").format(date);
		String day;
		if (isSameDay(now, cal)) {
			return time;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(yesterday, cal)) {
			day = "昨天";
		} else if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			day = dateFormat("MM-dd").format(date);
		} else {
			day = dateFormat(DATE_PATTERN).format(date);
		}
		return withTime ? day + " " + time : day;
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** time 早于日期时间文字 dateTime 时为 true；dateTime 无法解析时为 false */
	public static boolean isBefore(Date time, String dateTime) {
		Date other = parseDateTime(dateTime);
		return other != null && time.getTime() < other.getTime();
	}

	/**
	 * 解析日期时间文字（yyyy-MM-dd HH:mm:ss，也接受带毫秒、只到分钟、只有日期及 / 分隔的写法），
	 * null、空串或无法解析时为 null
	 */
	public static Date parseDateTime(String str) {
		if (isBlank(str)) {
			return null;
		}
		String s = str.trim();
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat format = dateFormat(pattern);
			format.setLenient(false);
			try {
				Date date = format.parse(s);
				if (date != null) {
					return date;
				}
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return getDateByOffset(0);
	}

	/**
	 * 今天加减若干天后的日期 yyyy-MM-dd（-6 为六天前）
	 */
	public static String getDateByOffset(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, days);
		return formatDate(cal.getTime());
	}

	/**
	 * 复制一份日期对象，null 为 null
	 */
	public static Date copyDate(Date date) {
		return date == null ? null : new Date(date.getTime());
	}

	/**
	 * 现在是否在 HH:mm 时段内（含两端）；开始晚于结束时表示跨过零点，如 23:00 至 08:00。
	 * 时间无法解析时为 false
	 */
	public static boolean isInTimeRange(String beginTime, String endTime) {
		int begin = minutesOfDay(beginTime);
		int end = minutesOfDay(endTime);
		if (begin < 0 || end < 0) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (begin <= end) {
			return cur >= begin && cur <= end;
		}
		return cur >= begin || cur <= end;
	}

	/** HH:mm 转为当天的分钟数，无法解析时为 -1 */
	private static int minutesOfDay(String time) {
		if (isBlank(time)) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		try {
			int h = Integer.parseInt(parts[0].trim());
			int m = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
			if (h < 0 || h > 23 || m < 0 || m > 59) {
				return -1;
			}
			return h * 60 + m;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------ 日志与统计

	public static void logInfo(String tag, String msg) {
		Log.i(toStr(tag), toStr(msg));
	}

	public static void logDebug(String tag, String msg) {
		Log.d(toStr(tag), toStr(msg));
	}

	/**
	 * 记录异常，第一个参数作为标签（一般是出错的说明）
	 */
	public static void logError(String tag, Throwable e) {
		Log.e(toStr(tag), String.valueOf(e), e);
	}

	/**
	 * 统计事件（只记到日志里）
	 */
	public static void logEvent(Context context, String eventId) {
		String where = context == null ? "" : context.getClass().getSimpleName();
		Log.i(EVENT_TAG, toStr(eventId) + " @" + where);
	}

	// ------------------------------------------------------------------ 线程与定时器

	/**
	 * 公用定时器（后台线程），cancelTimer 之后再取会新建
	 */
	public static synchronized Timer getTimer() {
		if (timer == null) {
			timer = new Timer("CommonUtil-timer", true);
		}
		return timer;
	}

	/**
	 * 取消公用定时器及其全部任务
	 */
	public static synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 当前线程休眠，被打断时恢复中断标记后返回
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ------------------------------------------------------------------ 界面

	/**
	 * dp 转为像素（四舍五入）
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 隐藏软键盘，view 为当前获得焦点的控件（可为 null）
	 */
	public static void hideKeyboard(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 设置页的一组：白底、纵向、与上一组隔开 15dp
	 */
	public static LinearLayout createSeparatorLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dpToPx(context, 15);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		return layout;
	}

	/**
	 * 闪烁动画（渐隐渐现，一直重复，用 clearAnimation 停止）
	 */
	public static Animation createFadeAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	/**
	 * 网络图片显示选项：加载中、地址为空和加载失败都显示 placeholderRes，缓存到内存和磁盘
	 */
	public static DisplayImageOptions imageOptions(int placeholderRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	// ------------------------------------------------------------------ 图标

	/**
	 * 按资源名取 drawable（如表情 f012、smiley_0、weibo1），也接受带路径或扩展名的写法；找不到为 0
	 */
	public static int getDrawableId(String name) {
		if (isBlank(name)) {
			return 0;
		}
		String s = name.trim();
		int slash = s.lastIndexOf('/');
		if (slash >= 0) {
			s = s.substring(slash + 1);
		}
		int dot = s.lastIndexOf('.');
		if (dot > 0) {
			s = s.substring(0, dot);
		}
		s = s.toLowerCase(Locale.ROOT);
		try {
			Field field = R.drawable.class.getField(s);
			return field.getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 网页访客的来源图标：搜索引擎来的用搜索图标，其它用网页图标；
	 * active 为真（自己正在接待）时用彩色图标，否则用灰色图标
	 */
	public static int getSourceIconByState(TdVisitorInfoMobileForm form, boolean active) {
		boolean fromSearch = form != null && form.getSourceType() != null && form.getSourceType().intValue() == 2;
		if (fromSearch) {
			return active ? R.drawable.icon_source_search : R.drawable.icon_source_search_off;
		}
		return active ? R.drawable.icon_source_web : R.drawable.icon_source_web_off;
	}

	/**
	 * 网页访客的终端图标：电脑 tt_pc、平板 tt_ppc、手机 tt_mb；未知时按电脑
	 */
	public static int getTerminalIcon(TdVisitorInfoMobileForm form) {
		String type = form == null ? null : form.getTerminalType();
		if ("tt_mb".equals(type)) {
			return R.drawable.device_mobile;
		}
		if ("tt_ppc".equals(type)) {
			return R.drawable.device_pad;
		}
		return R.drawable.device_pc;
	}

	/**
	 * SDK（应用）访客的设备图标：平板用平板图标，其它为手机
	 */
	public static int getSdkDeviceIcon(SdkTdVisitorInfoForm form) {
		if (form != null) {
			String device = (toStr(form.getAppDevice()) + " " + toStr(form.getAppSys())).toLowerCase(Locale.ROOT);
			if (device.contains("pad") || device.contains("tablet")) {
				return R.drawable.device_pad;
			}
		}
		return R.drawable.device_mobile;
	}

	// ------------------------------------------------------------------ 访客、客服

	/**
	 * 访客是否通过访客筛选（设置项 fv_site_on/fv_source_on/fv_info_on 打开的那几项）：
	 * 按机构（fv_site，站点ID）、按来源（fv_source，来源方式）、按区间（fv_info，所在地区），
	 * 各项的取值以逗号分隔，为空时不限
	 */
	public static boolean isVisitorFiltered(Context context, TdVisitorInfoMobileForm form) {
		return passesFilter(context, "fv_site", form.getSiteId())
				&& passesFilter(context, "fv_source", form.getSourceType())
				&& passesFilter(context, "fv_info", form.getSourceProvince());
	}

	private static boolean passesFilter(Context context, String key, Object value) {
		String allowed = SharedPrefsUtil.getValue(context, key, "");
		if (!SharedPrefsUtil.getValue(context, key + "_on", false) || isBlank(allowed)) {
			return true;
		}
		return splitToList(allowed).contains(toStr(value));
	}

	/**
	 * 网页访客还没有消息时显示的说明：来源方式（搜索引擎带上引擎名），有搜索关键词时带上关键词，
	 * 否则带上正在浏览的页面
	 */
	public static String getSourceDescription(Context context, TdVisitorInfoMobileForm form) {
		if (form == null) {
			return "";
		}
		String[] sourceNames = context.getResources().getStringArray(R.array.visitor_source_types);
		int type = form.getSourceType() == null ? 0 : form.getSourceType().intValue();
		String source = type > 0 && type < sourceNames.length ? sourceNames[type] : sourceNames[0];
		if (type == 2 && isNotEmpty(form.getSearchEngine())) {
			source = source + "(" + form.getSearchEngine() + ")";
		}
		StringBuilder sb = new StringBuilder(context.getString(R.string.visitor_desc_source, source));
		if (isNotEmpty(form.getKeyword())) {
			sb.append("  ").append(context.getString(R.string.visitor_desc_keyword, form.getKeyword()));
		} else {
			String page = isNotEmpty(form.getCurViewPageTitle()) ? form.getCurViewPageTitle() : form.getCurViewPage();
			if (isNotEmpty(page)) {
				sb.append("  ").append(context.getString(R.string.visitor_desc_viewing, page));
			}
		}
		return sb.toString();
	}

	/**
	 * SDK 访客的显示名：访客名（去掉“地区|”前缀）；没有名称时为“访客”加访客id的末四位
	 */
	public static String getVisitorDisplayName(SdkTdVisitorInfoForm form) {
		if (form == null) {
			return "";
		}
		String name = substringAfterPipe(form.getVisitorName());
		if (isNotEmpty(name)) {
			return name;
		}
		String id = toStr(form.getVisitorId());
		return "访客" + (id.length() > 4 ? id.substring(id.length() - 4) : id);
	}

	/**
	 * 客服的显示名，按“显示名称”设置（setting_display_name）：0 账号，1 昵称（为空时用账号），
	 * 2 账号[昵称]。找不到该客服时为 null
	 */
	public static String getDisplayName(Integer customerId) {
		if (customerId == null) {
			return null;
		}
		PcCustomerInfo info = null;
		try {
			info = ServiceManager.getInstance().getSyncService().getCustomerById(customerId);
			if (info == null) {
				PcCustomerInfo me = ServiceManager.getInstance().getSyncService().getCurrentCustomer();
				if (me != null && customerId.equals(me.getCustomerId())) {
					info = me;
				}
			}
		} catch (Exception e) {
			logError("取客服显示名", e);
		}
		if (info == null) {
			return null;
		}
		String userName = toStr(info.getUserName());
		String nickName = toStr(info.getNickName());
		Context context = KSApplication.getAppContext();
		int mode = context == null ? 0 : SharedPrefsUtil.getValue(context, "setting_display_name", 0);
		if (mode == 1) {
			return isEmpty(nickName) ? userName : nickName;
		}
		if (mode == 2 && isNotEmpty(nickName)) {
			return userName + "[" + nickName + "]";
		}
		return userName;
	}

	/**
	 * 系统消息里的标记换成客服名：{csName} 换成 customerId 对应客服的显示名，{cs:客服id} 换成该客服的显示名，
	 * 撤回标记 ┣msg_content_undo§客服id┫ 换成“该客服撤回了一条消息”；找不到客服时用“客服”
	 */
	public static String replaceMessageTags(String content, String customerId) {
		if (content == null) {
			return "";
		}
		String result = content;
		if (result.contains("{csName}")) {
			String name = getDisplayName(toInteger(customerId));
			result = result.replace("{csName}", isEmpty(name) ? "客服" : name);
		}
		result = UNDO_TAG.matcher(result).replaceAll("{cs:$1}撤回了一条消息");
		Matcher m = CS_TAG.matcher(result);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = getDisplayName(toInteger(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(isEmpty(name) ? "客服" : name));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// ------------------------------------------------------------------ 设备与网络

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			logError("检查网络状态", e);
			return false;
		}
	}

	/**
	 * 当前是否连着 WiFi
	 */
	public static boolean isWifiAvailable(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			logError("检查WiFi状态", e);
			return false;
		}
	}

	/**
	 * 本机 WiFi 网卡的 MAC 地址（大写、冒号分隔）；取不到时为 ""
	 */
	public static String getMacAddress(Context context) {
		try {
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			if (all != null) {
				for (NetworkInterface nif : Collections.list(all)) {
					if (!"wlan0".equalsIgnoreCase(nif.getName())) {
						continue;
					}
					byte[] bytes = nif.getHardwareAddress();
					if (bytes == null || bytes.length == 0) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					for (byte b : bytes) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						sb.append(String.format("%02X", b & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			logError("读取网卡地址", e);
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			if (isNotEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
				return mac.toUpperCase(Locale.ROOT);
			}
		} catch (Exception e) {
			logError("读取WiFi地址", e);
		}
		return "";
	}

	/**
	 * 系统中某一类铃声（如 RingtoneManager.TYPE_NOTIFICATION）的列表，出错时为空列表
	 */
	public static List<Ringtone> listRingtones(Context context, int type) {
		List<Ringtone> list = new ArrayList<Ringtone>();
		Cursor cursor = null;
		try {
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(type);
			cursor = manager.getCursor();
			int count = cursor == null ? 0 : cursor.getCount();
			for (int i = 0; i < count; i++) {
				Ringtone ringtone = manager.getRingtone(i);
				if (ringtone != null) {
					list.add(ringtone);
				}
			}
		} catch (Exception e) {
			logError("读取系统铃声", e);
		} finally {
			// 以 Activity 创建时游标由 Activity 管理，不在这里关闭
			if (cursor != null && !(context instanceof Activity)) {
				cursor.close();
			}
		}
		return list;
	}
}
