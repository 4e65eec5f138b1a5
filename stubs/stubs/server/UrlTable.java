/*
 * Replacement server for local runs and tests (not part of the app): the urlProperties handed to
 * the client at login. Every key the client looks up (the values of cn.jalsavel.constant.
 * UrlConstantAndroid and the keys written literally in the client code) maps to
 * "{urlCore|urlBs|urlCoreHis}/android/api/<key>.do" under this server.
 */
package stubs.server;

import java.util.Properties;

/**
 * 接口键 -> 地址。主机写成 {urlXxx}，由客户端换成登录时给的各服务器地址；
 * 本服务器一台主机兼任各角色，按路径 /android/api/&lt;键&gt;.do 分派。
 */
public class UrlTable {

	/** 地址中接口键前面的路径 */
	public static final String API_PREFIX = "/android/api/";
	public static final String API_SUFFIX = ".do";

	/** 各角色在本服务器上的上下文路径 */
	public static final String CTX_CORE = "/OnlineCore";
	public static final String CTX_BS = "/bs";
	public static final String CTX_FILE = "/file";
	public static final String CTX_CFS = "/cfs";
	public static final String CTX_CORE_HIS = "/coreHis";
	public static final String CTX_CENTER = "/center";

	static final String[] CONTEXTS = { CTX_CORE, CTX_BS, CTX_FILE, CTX_CFS, CTX_CORE_HIS, CTX_CENTER };

	/** 核心服务器上的键 */
	static final String[] CORE_KEYS = {
			// 登录、登出、版本、检测
			"login_socket", "logout_http", "core_updateversion", "ms_detect_login_pc", "cs_check_lc",
			"cs_cus_errorlog", "mc_customerInfo_updateOnly", "pc_ci_update", "give_advice",
			// 同步
			"android_syndl_down", "android_syndl_down_mobile", "cs_syndl_down_sdk", "cs_syndl_down_wx",
			"down_visitorinfo", "down_visitorinfo_mobile", "down_visitorinfo_refresh", "down_visitorinfo_reconn",
			"down_colleagueinfo_refresh", "get_visitorRecord", "get_lastvisitors",
			// 访客
			"td_visitor_info", "td_visitor_tracks", "oc_viscard_columns", "oc_viscard_detail",
			// 留言
			"oc_lw_query", "oc_lw_queryByPage", "oc_lw_deal", "oc_lw_delete", "oc_lw_detail",
			// 声纹、动态密码
			"sound_register", "sound_remove", "oc_dypsw_bind", "oc_dypsw_unbind", "oc_dypsw_getCode",
			"oc_dypsw_syncTime",
			// 微信、SDK 查询
			"wx_getLimit", "wx_updateLimit", "wx_updateVisitor", "wx_updateVisitorOnly", "wx_loadDialogInfo",
			"wx_queryVisitorInfoMobile", "wx_queryDialogRecords", "wx_queryTempDialogRecords",
			"wx_getLastRecordList", "wx_queryLastLinks", "wx_queryGroups", "wx_queryTags", "wx_queryTempDialogs",
			"wx_queryWaitNum", "wx_queryWaitVisitor", "sdk_queryDialogRecords", "sdk_getLastRecordList",
			"sdk_loadVisitorInfo", "nv_csi_companyInfo_industryList" };

	/** 对话服务器上的键 */
	static final String[] BS_KEYS = { "commonword_down", "oc_viscard_save", "oc_viscard_updateOnly", "oc_vc_sendimg",
			"oc_vc_sendvoice", "oc_unReadQuery", "oc_msg_revoke", "ta_sa_load", "ta_sa_select", "ta_sa_do",
			"wx_requestMessageBean", "wx_transDialog", "wx_transDialogByForce", "wx_uploadFile", "sdk_transDialog",
			"sdk_uploadFile" };

	/** 历史查询服务器上的键 */
	static final String[] CORE_HIS_KEYS = { "recordsOnline", "recordsOnlineHis", "oc_his_list", "oc_his_getRecord",
			"oc_his_getLastRecordList", "sdk_queryDialogRecordsHis" };

	/** 登录时给客户端的 urlProperties */
	public static Properties buildProperties() {
		Properties props = new Properties();
		put(props, CORE_KEYS, "urlCore");
		put(props, BS_KEYS, "urlBs");
		put(props, CORE_HIS_KEYS, "urlCoreHis");
		return props;
	}

	private static void put(Properties props, String[] keys, String host) {
		for (String key : keys) {
			props.setProperty(key, "{" + host + "}" + API_PREFIX + key + API_SUFFIX);
		}
	}

	/** 去掉角色上下文路径后的路径 */
	static String stripContext(String path) {
		for (String ctx : CONTEXTS) {
			if (path.equals(ctx)) {
				return "/";
			}
			if (path.startsWith(ctx + "/")) {
				return path.substring(ctx.length());
			}
		}
		return path;
	}

	/** /android/api/&lt;键&gt;.do 中的键，不是这种路径时为 null */
	static String keyOf(String path) {
		if (path.startsWith(API_PREFIX) && path.endsWith(API_SUFFIX)) {
			return path.substring(API_PREFIX.length(), path.length() - API_SUFFIX.length());
		}
		return null;
	}
}
