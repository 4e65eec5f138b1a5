/*
 * Holds the client's shared string keys and integer codes. These cover tag strings, request
 * parameter names, setting keys, notification and sound types, handler message codes and several
 * option groups. Nothing here has state or behaviour: every member is a public static final
 * literal, so Java inlines it into each caller, and a changed value only takes effect once callers
 * are recompiled. Strings are matched by their text, not their field name, so renaming a field is
 * harmless but editing a value changes the key itself. Integer codes are compared by value, so
 * codes within one group must stay distinct.
 */
package android.comm.constant;

public class AndroidConstant {
	/**
	 * The tag values are all distinct short strings, several of them abbreviations; keep them
	 * exactly as written, because any lookup by tag compares the text.
	 */
	public final static String TAG_COMMONLANG = "lang";
	public final static String TAG_VISITORLIST = "zx";//访客列表
	public final static String TAG_OC = "oc";//联系人
	public final static String TAG_VISITORCARD = "vc";//访客名片
	public final static String TAG_VISITORRECORD = "record";//访客记录
	public final static String TAG_LASTVISITOR = "zj";//最近接待
	
	public final static String TAG_LEAVEWORD = "ly";//留言板
	public final static String TAG_BROADCAST = "broadcast";
	public final static String TAG_LOGIN = "login";
	public final static String TAG_SETTING = "set";
	public final static String TAG_SERVICE = "service";
	public final static String TAG_REGIST = "regist";
	public final static String TAG_SQL = "sql";
	public final static String TAG_MSG = "msg";
	public final static String TAG_PROVIDER = "provider";
	public final static String TAG_SHAREPREFS = "sharePreferences";
	public final static String TAG_EXCEPTION = "exception";
	public final static String TAG_FILES = "files";
	public final static String TAG_HTTP = "http";
	public final static String TAG_OTHER = "other";
	public final static String TAG_TREE = "tree";
	public final static String TAG_HANDLER = "handler";
	public final static String TAG_TIMER = "timer";
	public final static String TAG_SOCKET = "socket";
	public final static String TAG_STAT = "stat";
	public final static String TAG_PCCONFIGINFO = "pcfg";
	
	//转接
	public final static String TAG_TRANSFERDIA = "trdia";
	
//	*****网络终端参数
//		///客服编号ID参数
	public final static String HTTP_COMPID = "compId";
//		///坐席当前编码ID参数
	public final static String HTTP_RECID = "recId";
//		///坐席登录名参数
	public final static String HTTP_LOGINNAME = "loginName";
//		///机构编码ID参数
	public final static String HTTP_SITEID = "siteId";
//		///登录终端参数
	public final static String HTTP_BINDTYPE = "bindType";
//		///登录密匙参数
	public final static String HTTP_BINDKEY = "bindKey";
//		///登录密码参数
	public final static String HTTP_PASSWORD = "password";
//		///当前版本参数
	public final static String HTTP_CURVERSION = "curVersion";
//		///动态码参数
	public final static String HTTP_DYNUMBER = "dynamicNumber";
	
//	*****Login**********//
	public final static String HTTP_CHECK_COMPID = "ksCompId";
	/**
	 * These login check keys carry a ks prefix, so they never collide with the unprefixed compId
	 * and loginName keys above.
	 */
	public final static String HTTP_CHECK_LOGINCODE = "ksLoginCode";
	public final static String HTTP_CHECK_LOGINNAME = "ksLoginName";
	
//	****************************************************//
	
	public final static String DEF_ISCLEARDIALOG = "isClearDialog";
	/**
	 * The value is the text 200x200, whatever the field name says, and every reader of this
	 * constant gets those characters.
	 */
	public final static String DEF_100X100 = "200x200";
	/**
	 * A one-character string. § is not a regex metacharacter, so String.split on it divides text
	 * at each literal §, and input without a § yields a single element.
	 */
	public final static String DEF_CHAR_SPLIT = "§";
	public final static String DEF_SERVICENAME = "android.jalsavel.service";
	public final static String DEF_ISREFRESH = "isRefresh";
	
	
//	/**设置类存储参数**/
	public final static String IMG_DOWNMODE = "img_downMode";//WIFI
	/**
	 * This is a stored-setting key: values saved under the old text are no longer found if the
	 * string changes.
	 */
	public final static String SET_AUTOLOGIN = "isAutoLogin";//是否自动登录
	public final static String SET_KILLTIMES = "killtimes";
	public final static String SET_DIFFTIME = "difftime";
	/**上次登陆时间**/
	public final static String LAST_LOGINTIME = "lastLoginTime";
	
//	/**本地提醒**/
	public final static String NOTIFY_SHOWICON = "notify_showIcon";
	/**
	 * The ordinary display types run from 0 to 8 without gaps. System maintenance sits apart at
	 * 100, so a range test over 0 to 8 covers every ordinary type and excludes it.
	 */
	public final static int NOTIFY_DISTYPE_NEWVISITORMSG = 0;//新访客消息
	public final static int NOTIFY_DISTYPE_NEWDIA = 1;//新对话
	public final static int NOTIFY_DISTYPE_NEWTRADIA = 2;//新请求协助
	public final static int NOTIFY_DISTYPE_NEWCOLLEAGUEMSG = 3;//新的同事消息	
	public final static int NOTIFY_DISTYPE_WEIXIN_NEWDIA = 4;//微信新接入对话
	public final static int NOTIFY_DISTYPE_WEIXIN_NEWMSG = 5;//微信新消息
	public final static int NOTIFY_DISTYPE_WEIXIN_NEWWAIT = 6;//微信新转接待对话
	public final static int NOTIFY_DISTYPE_SDK_NEWDIA = 7;//SDK新接入会话
	public final static int NOTIFY_DISTYPE_SDK_NEWMSG = 8;//SDK新消息
	
	public final static int NOTIFY_DISTYPE_SYSTEM_WEIHU = 100;//系统维护
	/**
	 * A fixed integer, separate from the display-type codes above; every reference shares this one
	 * value.
	 */
	public final static int KS_BACKRUNNING_NOTIFY_ID=20120214;
	
	
	
	
//	/**提示音**/
	public final static String SAS_NEWDIALOG = "sas_newDialog"; //新对话提醒
	/**
	 * Each reminder has a plain key and a companion ending in Uri, as sas_newVisitor and
	 * sas_newVisitorUri do. Dialog, visitor, message, colleague message and transfer dialog
	 * reminders each have both.
	 */
	public final static String SAS_NEWVISITOR = "sas_newVisitor"; //新访客上线提醒
	public final static String SAS_NEWMESSAGE = "sas_newMessage"; //新信息提示
	public final static String SAS_NEWCOLLEAGUEMESSAGE = "sas_newColleagueMessage"; //新同事消息提示
	/**
	 * The shake and sound switches have no Uri companion.
	 */
	public final static String SAS_SHAKEALERT = "sas_shakeAlert";//震动
	public final static String SAS_SOUNDALERT = "sas_soundAlert";//提示音
	public final static String SAS_NEWDIALOGURI = "sas_newDialogUri"; //新对话提醒
	public final static String SAS_NEWVISITORURI = "sas_newVisitorUri"; //新访客上线提醒
	public final static String SAS_NEWMESSAGEURI = "sas_newMessageUri"; //新信息提示
	public final static String SAS_NEWCOLLEAGUEMESSAGEURI = "sas_newColleagueMessageUri"; //新同事消息提示
	public final static String SAS_NEWTRANSDIALOG = "sas_newTransDialog"; //客服协助请求提醒
	public final static String SAS_NEWTRANSDIALOGURI = "sas_newTransDialogUri"; //客服协助请求提醒
	
//	/**提示音类型**/
	public final static String SOUND_NEWDIA = "newDia";//新对话
	/**
	 * The six sound types each have a distinct short code, counting the new-dialog one just above.
	 */
	public final static String SOUND_NEWVISITOR = "newVi";//新访客
	public final static String SOUND_NEWVISITORMSG = "newViMsg";//新访客消息
	public final static String SOUND_NEWCOLLEAGUEMSG = "newCollMsg";//新同事消息
	public final static String SOUND_NEWTRADIA = "newTraDia";//新转接对话
	public final static String SOUND_NEWHELPDIA = "newHelpDia";//新协助对话
//	/** 账号管理 **/
	public final static String PC_LEAVEWORD_LOOK = "pc_leaveword_look";//未接留言提醒
	
	//工作参数配置
	public final static String PC_VOICEPR_SUCC = "pc_monitoring";
	/**
	 * Keys here share the pc_ prefix. The field PC_VOICEPR_SUCC above stores pc_monitoring, so
	 * trace it by that value rather than its name.
	 */
	public final static String PC_CFG_NUM_VIEW = "pc_cfg_num_view";
	public final static String PC_CFG_NUM_LEAVE = "pc_cfg_num_leave";
	
	public final static String PC_MXCS = "pc_mxcs";// 最多可同时接待
	public final static String PC_MBDLTJ = "pc_Mbdltj";//匹配队列统计
	public final static String PC_SFMYJL = "pc_sfmyjl";// 是否生成满意记录
	public final static String PC_MONITORPRI = "pc_monitorpri";// 询问是否允许监视
	public final static String PC_MONITORADD = "pc_monitoradd";// 监视验证地址
	
	
	/**
	 * There are four sound-reminder keys on the pc_cfg_sound_ prefix, one each for dialog,
	 * visitor, message and transfer dialog.
	 */
	public final static String PC_CFG_SOUND_DIA = "pc_cfg_sound_dia";//新对话提醒
	public final static String PC_CFG_SOUND_VI = "pc_cfg_sound_vi";//新访客提醒
	public final static String PC_CFG_SOUND_MSG = "pc_cfg_sound_msg";//新消息提醒
	public final static String PC_CFG_SOUND_TRDIA = "pc_cfg_sound_trdia";//新请求协助提醒
	
	/**字体大小**/
	public final static String WORDSIZE = "wordSize";
	/**
	 * Font sizes rise from 1 to 5, so a larger number means a larger size. For example, size >=
	 * WORDSIZE_LARGE picks 3, 4 and 5.
	 */
	public final static int WORDSIZE_SMALL = 1;//微小
	public final static int WORDSIZE_NORMAL = 2;//正常
	public final static int WORDSIZE_LARGE = 3;//大
	public final static int WORDSIZE_XLARGE = 4;//特大
	public final static int WORDSIZE_XXLARGE = 5;//超大
	
	/**
	 * Download modes are 1 to 3. None is 0, so an int left at its default of 0 matches no mode.
	 */
	public final static int DOWNLOAD_MODE_EVERY = 1;
	public final static int DOWNLOAD_MODE_WIFI = 2;
	public final static int DOWNLOAD_MODE_NEVER = 3;
	
	/**
	 * These three counter keys are distinct strings, so each count is stored and read separately.
	 */
	public final static String COUNT_MYINVITES = "myInvites";//我的受邀数
	public final static String COUNT_COLLDIALOGS = "collDialogs";//共享对话数
	public final static String COUNT_MYDIALOGS = "myDialogs";//我的接待数
	
//	/**状态代码**/
	public final static String SN_READING = "sn_reading";//在线中
	/**
	 * This string differs from SN_READING above, so an equality test tells the two states apart.
	 */
	public final static String SN_LEAVING = "sn_leaving";//离线中
	
	/**
	 * Keys for the visitor mode and current online status; the device token key sits beside them.
	 */
	public final static String KEY_MODEVISITOR = "modeVisitor";//访客模式，ID
	public final static String KEY_ONLINESTATUS = "onlineStatus";//当前在线状态
	public final static String KEY_DEVICETOKEN = "deviceToken";
	
	/**数据包**/
	public final static String DATA_LISTITEM_KEY = "listItem";//LISTITEM数据包KEY
	/**
	 * Two separate keys, listItem and item, so both can be attached to the same bundle without
	 * overwriting each other.
	 */
	public final static String EXTRA_ITEM_KEY = "item";//访客ID
	
	/**Message**/
	public final static int WHAT_EXIT = 101;//退出程序
	/**
	 * Every WHAT_ value in this class is distinct, ranging from 2 to 170, so a handler switching
	 * on them never matches two cases. A new code must avoid all existing ones, including 59,
	 * which is declared out of numeric order below.
	 */
	public final static int WHAT_LOGOFF = 100;//注销
	public final static int WHAT_CHANGESTATUS = 2;
	public final static int WHAT_VISITORCARD_DETAIL = 6;//访客名片查询
	public final static int WHAT_VISITORCARD_SAVE = 7;//访客名片更新
	public final static int WHAT_DISMISSLOGINPROGRESS = 8;
	public final static int WHAT_COMMONLANG_CLICKCALLBACK = 9;//常用语点击回调事件
	public final static int WHAT_LEAVEWORD_NEW = 10;
	public final static int WHAT_HELPINDEX_UPDATE = 11;//刷新首页
	public final static int WHAT_LOGIN_UPDATE = 12;//登录后，下载在线用户时调用
	public final static int WHAT_LOGIN_DOWNVISITORINFO_ERROR = 13;//错误更新
	public final static int WHAT_LOGIN_APPLICATION_ERROR = 14;//应用错误
	
	
	public final static int WHAT_VISITORINFOTREE = 50;//客服主界面List刷新参数
	public final static int WHAT_DIALOGVIEW = 51;//跳至CHAT界面参数
	public final static int WHAT_NEWMESSAGE = 52;//新消息提示参数
	public final static int WHAT_NEWVISITORMESSAGE_ALERT = 53;//新访客消息提示
	public final static int WHAT_NEWVISITORMESSAGE_FLICK = 54;//新访客消息闪烁
	public final static int WHAT_CLOSEDIALOG = 55;//新添加关闭已挂断标题
	public final static int WHAT_CHANGEVISITORNAME = 60;//访客姓名跟新
	
	/**
	 * Numerically 59 falls between WHAT_CLOSEDIALOG at 55 and WHAT_CHANGEVISITORNAME at 60.
	 * Declaration order has no effect on the values.
	 */
	public final static int WHAT_FLICKITEMICON  = 59;//图标闪烁
	public final static int WHAT_ITEMICONANMI_START  = 61;//图标动画监听（开始）
	public final static int WHAT_ITEMICONANMI_STOP  = 62;//图标动画监听（结束）
	public final static int WHAT_REINITZXLIST  = 63;//重新加载自己访客列表
	public final static int WHAT_UNCOMMONSTART  = 64;//完全重来
	public final static int WHAT_INITTREEVISITOR  = 65;//重新加载访客列表
	public final static int WHAT_SENDTOVISITOR_SUCCESS  = 66;//发消息成功
	public final static int WHAT_COLLEAGUE_STATUS_CHANGE  = 67;//同事状态
	
	public final static int WHAT_NEWCOLLEAGUEMESSAGE_FLICK  = 68;//新同事消息，访客跳转未读闪动
	public final static int WHAT_NEWCOLLEAGUEMESSAGE  = 69;//新同事消息，接受后更新
	public final static int WHAT_INITCOLLEAGUEMSG  = 70;//初始化同事消息列表
	public final static int WHAT_REFRESH_VISITORLIST  = 71;//刷新访客列表
	public final static int WHAT_REFRESH_COLLEAGUELIST  = 72;//刷新同事消息列表
	public final static int WHAT_REFRESH_MONITORLIST  = 73;//刷新监听列表
	public final static int WHAT_REFRESH_VISITORLIST_FAILT  = 74;//刷新访客列表不能滑动
	public final static int WHAT_REFRESH_COLLEAGUELIST_FAILT  = 75;//刷新同事消息列表不能滑动
	public final static int WHAT_REFRESH_VISITORLIST_COLOR  = 76;//刷新访客列表颜色
	
	public final static int WHAT_VISITOR_WRITINGSTATUS  = 77;//访客正在编辑信息的状态
	public final static int WHAT_VISITOR_WRITINGWORDS  = 78;//访客正在编辑的信息内容
	public final static int WHAT_REFRESH_MESSAGELIST  = 79;//刷新消息列表
	
	public final static int WHAT_LOGINEVED  = 80;
	/**
	 * These codes are spaced at 150, 160 and 170, clear of the blocks below 100.
	 */
	public final static int WHAT_ONLINE_REUPLOAD = 150;//上线时重新上传接待
	public final static int WHAT_REFRESH_RECORD = 160;
	public final static int WHAT_PROTOCOL_SHOW = 170;//协议显示
	
	
	/**
	 * The WeChat codes take the block 90 to 95, one value each, clear of the 50 to 80 block.
	 */
	public final static int WHAT_WX_NEWVISITOR = 90;//微信接待申请上线刷新列表
	public final static int WHAT_WX_WATEVISITOR = 91;//微信新访客接入刷新列表
	public final static int WHAT_WX_ISACCEPT = 92;//微信协助对话已被接受刷新列表
	public final static int WHAT_WX_ISEND = 93;//微信对话被客户挂断或被客服解除问题
	public final static int WHAT_WX_TRANSTIMEOUT = 94;//微信申请协助超时
	public final static int WHAT_WX_INITLIST = 95;//微信对话列表初始化
	
	/**
	 * Refresh targets 1 and 2 reuse values found in other groups, such as WHAT_CHANGESTATUS at 2,
	 * so compare them only within their own group.
	 */
	public static final int RF_WX_DIALOGLIST = 1;//微信会话列表刷新
	public static final int RF_WX_DIALOGPAGE = 2;//微信会话页面刷新
	
	public final static int VOICE_LASTBMEAN = 201;

	
	/**
	 * Each of the three filter keys has a companion key with an _on suffix, declared just below.
	 */
	public final static String FV_SITE = "fv_site";//按机构
	public final static String FV_SOURCE = "fv_source";//按来源
	public final static String FV_INFO = "fv_info";//按区间
	
	public final static String FV_SITE_ON = "fv_site_on";//按机构
	public final static String FV_SOURCE_ON = "fv_source_on";//按来源
	public final static String FV_INFO_ON = "fv_info_on";//按区间
	
	/**
	 * This group has one switch key plus a begin key and an end key.
	 */
	public final static String AD_ISOPEN = "ad_isOpen"; //是否开启
	public final static String AD_BEGINTIME = "ad_beginTime"; //开始时间
	public final static String AD_ENDTIME = "ad_endTime"; //结束时间
	
	/**
	 * A switch, a time value and a time-strategy key.
	 */
	public final static String AC_AUTOCLEAR_ON = "ac_autoclear_on"; //是否开启
	public final static String AC_AUTOCLEAR_TIME = "ac_autoclear_time"; //自动清除时间
	public final static String AC_ISPCTIME = "ac_ispctime"; //生成时间策略
	
	/**
	 * The busy reply and the leave-message reply each have a text key and an _on companion.
	 */
	public final static String AR_BUSYRESPONSE = "ar_busyResponse"; //繁忙自动回复
	public final static String AR_AUTORESPONSE = "ar_autoResponse"; //留言自动回复
	public final static String AR_BUSYRESPONSE_ON = "ar_busyResponse_on"; //繁忙自动回复
	public final static String AR_AUTORESPONSE_ON = "ar_autoResponse_on"; //留言自动回复
	
	/**SDK******/
	public final static String VISITOR_HISTRYQUERY = "visHistry";//历史对话查询
	/**
	 * There are three history query keys, hquery, sdk_hquery and visHistry, all distinct.
	 */
	public static final String WX_HISTRYQUERY = "hquery";
	public static final String SDK_HISTRYQUERY = "sdk_hquery";
	public static final String WX_DATUM = "datum";
	/**MS***/
	public static final String MS_DETECT_LOGIN_PC_KEY = "loginedPc";
	
	/**
	 * WeChat wait number and limit number keys.
	 */
	public final static String WX_WAITNUM = "wx_waitnum"; //来源微信等待数
	public final static String WX_LIMITNUM = "wx_limitnum";//别称限制
	public final static String CW_LANGUAGE = "cw_language";//来源微信座席配置参数---
	public final static String CW_UPDATETIME = "cw_updateTime";//来源微信座席配置参数更新设置时间
	public final static String CW_BELONG = "cw_belong";//来源微信接待所属于：0、手机；1、PC；2、PC和手机
	
	/**
	 * A key for the display-name setting.
	 */
	public final static String SETTING_DISPLAY_NAME = "setting_display_name";
	
	
	
}
