/*
 * Lists the keys the Android customer-service client uses for each server operation, grouped by
 * feature in the comments. LOGIN_URL alone is a path that starts with a slash and ends in .do;
 * every other field is a bare identifier with no slash or extension. Value prefixes such as
 * oc_lw_, oc_viscard_, ta_sa_, sdk_ and wx_ mark a group, but the field-name prefixes CORE_, BS_,
 * OC_ and CSI_ do not always match them. All fields are public static final String literals, so
 * they are compile-time constants that are copied into the classes that use them.
 */
package cn.jalsavel.constant;

/**
 * 客服端Android URI 常量.<br/>
 * 备注：只写URI后缀。<br/>
 */
public class UrlConstantAndroid {
	//登录接口地址
	public static final String LOGIN_URL = "/manage/getLoginUrlUnify.do";
	
	//登录（socket）
	public static final String CORE_LOGIN_SOCKET = "login_socket";
	
	//登出（REST）
	public static final String CORE_LOGOUT = "logout_http";
	
	//下载常用语（REST）
	public static final String CORE_COMMONWORD_DOWN = "commonword_down";
	
	//同步下载数据
	public static final String CORE_SYNDL_DOWN = "android_syndl_down";
	
	//APP检测版本更新
	public static final String CORE_UPDATEVERSION = "core_updateversion";
	
	//检测是否已在PC端登录
	public static final String CORE_MS_DETECT_LOGIN_PC = "ms_detect_login_pc";
	
	//在线会话记录查询
	public static final String CORE_RECORDSONLINE = "recordsOnline";
	//会话历史记录查询 
	public static final String CORE_RECORDSONLINEHIS = "recordsOnlineHis";

				
	//声音注册/移除
	public static final String CORE_SOUND_REGISTER = "sound_register";	
	/**
	 * The register and remove keys differ only in their last word, sound_register versus
	 * sound_remove.
	 */
	public static final String CORE_SOUND_REMOVE = "sound_remove";
	
	//留言簿
	public static final String CORE_OCLEAVEWORD_QUERY = "oc_lw_query";
	/**
	 * All leave-word keys share the oc_lw_ prefix, even though the field names use
	 * CORE_OCLEAVEWORD_. Values keep their camel-case parts, such as oc_lw_queryByPage, and must
	 * be written with exactly that case because Java string equality is case-sensitive.
	 */
	public static final String CORE_OCLEAVEWORD_QUERYBYPAGE = "oc_lw_queryByPage";
	public static final String CORE_OCLEAVEWORD_DEAL = "oc_lw_deal";
	public static final String CORE_OCLEAVEWORD_DELETE = "oc_lw_delete";
	public static final String CORE_OCLEAVEWORD_DETAIL = "oc_lw_detail";
	
	//名片夹
	public static final String BS_OCVISCARD_SAVE = "oc_viscard_save";
	/**
	 * The business-card group mixes BS_ and CORE_ field prefixes, yet all four values begin with
	 * oc_viscard_, so the field prefix cannot be read back from the value.
	 */
	public static final String BS_OCVISCARD_UPDATEONLY = "oc_viscard_updateOnly";
	public static final String CORE_OCVISCARD_COLUMNS = "oc_viscard_columns";
	public static final String CORE_OCVISCARD_DETAIL = "oc_viscard_detail";
	
	//媒体发送
	public static final String BS_SENDIMG  = "oc_vc_sendimg";
	/**
	 * Image and voice sending share the oc_vc_ prefix; the SDK and WeChat groups below use their
	 * own upload keys, sdk_uploadFile and wx_uploadFile.
	 */
	public static final String BS_SENDVOICE = "oc_vc_sendvoice";
	
	//未读消息查询
	public static final String BS_UNREADQUERY = "oc_unReadQuery";
	
	//客服错误日志
	public static final String CORE_CUSTOMER_ERRORLOG = "cs_cus_errorlog";
	
	//仅更新客户信息
	public static final String CORE_CUSTOMERINFO_UPDATEONLY = "mc_customerInfo_updateOnly";
	
	//校验登录码
	public static final String CORE_CHECK_LOGINCODE = "cs_check_lc";
	
	//下载访客信息（手机端）
	public static final String CORE_DOWNVISITORINFO_MOBILE = "down_visitorinfo_mobile";
	
	//同业转接
	public static final String BS_TANS_SAME_LOAD = "ta_sa_load";								//加载
	/**
	 * The three transfer keys share the ta_sa_ prefix and differ only in their final word: load,
	 * select and do.
	 */
	public static final String BS_TANS_SAME_SELECT = "ta_sa_select";							//查询
	public static final String BS_TANS_SAME_DO = "ta_sa_do";									//执行同业转接
	
	//同步数据接口
	public static final String CORE_SYNDL_DOWN_SDK = "cs_syndl_down_sdk";						//SDK
	/**
	 * The mobile value starts with android_, while the SDK and WeChat values start with cs_. It is
	 * also distinct from android_syndl_down, the value of CORE_SYNDL_DOWN, so the two must not be
	 * swapped.
	 */
	public static final String CORE_SYNDL_DOWN_MOBILE = "android_syndl_down_mobile";			//手机端
	public static final String CORE_SYNDL_DOWN_WX = "cs_syndl_down_wx";							//微信
	//下载访客信息
	public static final String CORE_DOWNVISITORINFO = "down_visitorinfo"; 
			
	//刷新访客信息
	public static final String CORE_DOWNVISITORINFOREFRESH = "down_visitorinfo_refresh";
	
	//同事服务情况刷新
	public static final String CORE_DOWNCOLLEAGUEINFOREFRESH = "down_colleagueinfo_refresh";
	
	//下载访客重连会话
	public static final String CORE_DOWNVISITORINFORECONN = "down_visitorinfo_reconn";

	//获取访客记录
	public static final String CORE_GETVISITORRECORD = "get_visitorRecord";
	
	//获取访客信息
	public static final String CORE_GETVISITORINFO = "td_visitor_info";
	
	//获取访客轨迹
	public static final String CORE_GETVISITORTRACKS = "td_visitor_tracks";
	
	//获取最近访客
	public static final String CORE_GETLASTVISITORS = "get_lastvisitors";
	
	//历史会话列表
	public static final String OC_HIS_LIST = "oc_his_list";
	
	//下载会话记录(即会话内容)
	public static final String OC_HIS_GETRECORD = "oc_his_getRecord";
	

	//客服提交意见建议
	public static final String CORE_GIVE_ADVICE = "give_advice";
	
	//下载历史对话
	public static final String OC_HIS_GETLASTRECORDLIST = "oc_his_getLastRecordList";
	
	
	//获取对话记录（SDK）
	public static final String SDK_QUERYDIALOGRECORD = "sdk_queryDialogRecords";
	//获取历史对话记录（SDK）
	public static final String SDK_QUERYDIALOGRECORDHIS = "sdk_queryDialogRecordsHis";
	
	//获取最后会话记录（SDK）
	public static final String SDK_GETLASTRECORDLIST = "sdk_getLastRecordList";
	
	//加载访客信息（SDK）
	public static final String SDK_LOADVISITORINFO = "sdk_loadVisitorInfo";
	
	//转接会话（SDK）
	public static final String SDK_TRANSDIALOG = "sdk_transDialog";
	
	//发送媒体信息（SDK）
	public static final String SDK_UPLOADFILE = "sdk_uploadFile";
	
	//动态密码
	public static final String OC_DYPSW_BIND = "oc_dypsw_bind";
	/**
	 * The dynamic-password keys share the oc_dypsw_ prefix and end in bind, unbind, getCode and
	 * syncTime.
	 */
	public static final String OC_DYPSW_UNBIND = "oc_dypsw_unbind";
	public static final String OC_DYPSW_GETCODE = "oc_dypsw_getCode";
	public static final String OC_DYPSW_SYNCTIME = "oc_dypsw_syncTime";

	//获取限制功能
	public static final String WX_GETLIMIT = "wx_getLimit";
	
	//修改限制功能
	public static final String WX_UPDATELIMIT = "wx_updateLimit";
	
	//微信服务请求信息
	public static final String WX_REQUESTMESSAGEBEAN = "wx_requestMessageBean";
	
	//修改客户
	public static final String WX_UPDATEVISITOR = "wx_updateVisitor";

	//修改客户(静默)
	public static final String WX_UPDATEVISITORONYL = "wx_updateVisitorOnly";
	
	//转接会话
	public static final String WX_TRANSDIALOG = "wx_transDialog";
	
	//强制转接会话
	public static final String WX_TRANSDIALOGBYFORCE = "wx_transDialogByForce";

	//加载客户信息
	public static final String WX_LOADDIALOGINFO = "wx_loadDialogInfo";
	
	//加载客户信息(移动端)
	public static final String WX_QUERYVISITORINFOMOBILE = "wx_queryVisitorInfoMobile";
	
	//获取对话记录
	public static final String WX_QUERYDIALOGRECORDS = "wx_queryDialogRecords";

	//获取临时对话记录
	public static final String WX_QUERYTEMPDIALOGRECORDS = "wx_queryTempDialogRecords";
	
	//获取上次对话记录
	public static final String WX_GETLASTRECORDLIST = "wx_getLastRecordList";
	
	//获取对话列表
	public static final String WX_QUERYLASTLINKS = "wx_queryLastLinks";
	
	//获取分组
	public static final String WX_QUERYGROUPS = "wx_queryGroups";
	
	//获取标签
	public static final String WX_QUERYTAGS = "wx_queryTags";
	
	//获取临时对话列表
	public static final String WX_QUERYTEMPDIALOGS = "wx_queryTempDialogs";
	
	//查询会话等待队列数目
	public static final String WX_QUERYWAITNUM = "wx_queryWaitNum";
	
	//查询会话等待队列访客
	public static final String WX_QUERYWAITVISITOR = "wx_queryWaitVisitor";
	
	//发送媒体消息
	public static final String WX_UPLOADFILE = "wx_uploadFile";
	
	//行业列表
	public static final String CSI_COMPANYINFO_INDUSTRY_LIST = "nv_csi_companyInfo_industryList";
}
