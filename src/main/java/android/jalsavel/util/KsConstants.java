/*
 * Holds the shared string keys, broadcast action names and integer codes used across the app, with
 * no behaviour of its own. The strings are map or JSON keys and dotted action names. The ints are
 * status, mode and change-notice codes. STATUS_* and MODE_* use the same values 100 to 400, so a
 * bare number does not tell which set it came from. Several names carry the same value as another,
 * for example WX_RECORD and WX_RECORD_ALT, DATA and DATA_ALT, and CODE_900 and CODE_900_ALT. Code
 * comparing values cannot tell which of the two names was used.
 */
package android.jalsavel.util;

/**
 * Every member is a static final compile-time constant. Java copies such values into the classes
 * that use them, so those classes must be recompiled when a value changes.
 */
public class KsConstants {
    /**
     * These strings are keys matched by exact text and case. Changing a value changes the key
     * every reader and writer sees.
     */
    public static final String SUB_TIME = "subTime";
    public static final String IS_LOGIN = "isLogin";
    public static final String EMPTY_C = "";
    public static final String WX_AUTO = "wxAuto";
    public static final String WX_ITEM = "wxItem";
    public static final String WX_RECORD = "wxRecord";
    public static final String WX_INFO = "wxInfo";
    public static final String EMPTY_H = "";
    public static final String EMPTY_I = "";
    public static final String WX_NICK_KEY = "wxNick";
    public static final String REAL_NAME = "realName";
    public static final String EMPTY_L = "";
    public static final String SDK_INFO = "sdkInfo";
    /**
     * Holds the same text as WX_RECORD.
     */
    public static final String WX_RECORD_ALT = "wxRecord";
    public static final String CUSTOMER_ID = "customerId";

    public static final String NICK_NAME = "nickName";
    /**
     * Action names follow the pattern "action.<area>.<event>". Broadcast receivers match the whole
     * string exactly.
     */
    public static final String ACTION_CHANGE_STATUS = "action.changeStatus";
    public static final String ACTION_REFRESH_RECORD = "action.refreshRecord";
    public static final String ACTION_WX_STATUS_CHANGE = "action.wx.statusChange";
    public static final String ACTION_WX_NEW_RECORD = "action.wx.newRecord";
    public static final String ACTION_WX_NAME_CHANGE = "action.wx.nameChange";
    public static final String ACTION_WX_SEND_SUCCESS = "action.wx.sendSuccess";
    public static final String ACTION_WX_SUBSCRIBE_CHANGE = "action.wx.subscribeChange";
    public static final String ACTION_WX_END_SUCCESS = "action.wx.endSuccess";
    public static final String ACTION_WX_REFRESH_PAGE = "action.wx.refreshPage";

    /**
     * Differs from ACTION_WX_NEW_RECORD only by its suffix. A filter for one of the two does not
     * match the other.
     */
    public static final String ACTION_WX_NEW_RECORD_ONLY_PAGE = "action.wx.newRecordOnlyPage";  // 仅仅页面提示的消息

    public final static String TITLE = "title";

    /**
     * 默认状态 - 在线 
     */
	public static final int STATUS_100 = 100;
	
	/**
	 *  在对话
	 */
	public static final int STATUS_200 = 200;
	
	/**
	 * 语音 / 微信占线
	 */
	public static final int STATUS_300 = 300;

	/** 
	 * 取消占线
	 */
	public static final int STATUS_400 = 400;
	
	/**
	 * 模式：自助
	 */
	public static final int MODE_100 = 100;
	
	/**
	 * 自动
	 */
	public static final int MODE_200 = 200;
	
	/**
	 * 超时自动模式
	 */
	public static final int MODE_300 = 300;
	
	/**
	 * 超时手动模式
	 */
	public static final int MODE_400 = 400;
	
	/**
	 * 特殊标识：网络断掉，重新连接连上了，切换新的电脑登录
	 */
	public static final int SPECIAL_100001 = 100001;
	

	
	/** 语音参数已改变 */
	public static final int CODE_500 = 500;
	
	/** 客服密码已改变 */
	public static final int CODE_600 = 600;

	/** 客服地域设置已改变 */
	public static final int CODE_700 = 700;
	
	
	/** 客服通话状态已改变 */
	public static final int CODE_800 = 800;
	
	/** 系统参数已改变 */
	public static final  int CODE_900 = 900;
	
	/** 系统参数已改变 */
	public static final int CODE_900_ALT = 900;

	/** 黑名单*/
	public static final int CODE_1000 = 1000;
	
	/**
	 * 网络掉线之后重连成功后的异常处理
	 * 		（1）常用话术：提送某个客服的常用话术
	 */
	public static final int CODE_1100 = 1100;
	
	/**
	 * 
	 * 网络掉线之后重连成功后的异常处理
	 * 		（2）登陆电脑:重新登陆的电脑为准
	 */
	public static final int CODE_1200 = 1200;
	
	/**
     * 网络掉线之后重连成功后的异常处理
  	 *  	（3）系统参数：仅提示
  	 */
	public static final int CODE_1300 = 1300;
	
	/**
	 * 相关自动回复语设置
	 */
	public static final int CODE_1400 = 1400;
	
	/**
	 *  标签设置
	 */
	public static final int CODE_1500 = 1500;
	
	/**
	 *  微信账号设置
	 */
	public static final int CODE_1600 = 1600;
	
	/**
	 *  客服电脑必备
	 */
	public static final int CODE_1700 = 1700;

    public static final String EMPTY_AX = "";

    public static final String EMPTY_AY = "";

    /**
     * Key for a request URL value.
     */
    public static final String REQUEST_URL="requestUrl";

    /**
     * 微信状态检测告警
     */
    public final static String ACTION_WX_CHECK_ALERT = "action.wx.checkAlert";

    /**
     * 微信答复事件重传事件
     */
    public final static String ACTION_WX_RE_UPLOAD = "action.wx.reUpload";

    /**
     * 微信答复完成事件监听
     */
    public final static String ACTION_WX_CHECK_DIALOG_RECORDS  = "action.wx.checkDialogRecords";

    /**
     * 微信忽略访客事件监听
     */
    public final static String ACTION_WX_IGNORE_VISITOR  = "action.wx.ignoreVisitor";

    /**
     * 微信新访客事件监听
     */
    public final static String ACTION_WX_NEW_VISITOR  = "action.wx.newVisitor";

    /**
     * 微信用户连接告知事件
     */
    public final static String ACTION_WX_CHECK_ONLINE  = "action.wx.checkOnline";




    /**
     * SDK状态变化广播
     */
    public final static String ACTION_SDK_STATUS_CHANGE = "action.sdk.statusChange";
    /**
     * SDK新消息广播
     */
    public final static String ACTION_SDK_NEW_RECORD  = "action.sdk.newRecord";
    /**
     * SDK发送消息成功广播
     */
    public final static String ACTION_SDK_SEND_SUCCESS  = "action.sdk.sendSuccess";

    /**
     * SDK推送常用语广播
     */
    public final static String ACTION_SDK_PREDICT_WORD  = "action.sdk.predictWord";


    /** Broadcast filter:接收在线客服更新推送服务 **/
    public final static String ACTION_OL_READING_UPDATE = "action.ol.reading.update";
    /** Broadcast filter:客户姓名更新 **/
    public final static String ACTION_OL_READING_UPDATE_NAME = "action.ol.reading.updateName";
    /** Broadcast filter:解除离开提醒 **/
    public final static String ACTION_OL_READING_CLEAR_LEAVING = "action.ol.reading.clearLeaving";
    /** Broadcast filter:同事变动广播 **/
    public final static String ACTION_OL_MONITOR_UPDATE_COLLEAGUE = "action.ol.monitor.updateColleague";
    /** Broadcast filter:更新访客 **/
    public final static String ACTION_OL_MONITOR_UPDATE_VISITOR = "action.ol.monitor.updateVisitor";
    /** Broadcast filter:更新访客姓名 **/
    public final static String ACTION_OL_READING_UPDATE_VISITOR_NAME = "action.ol.reading.updateVisitorName";
    /** Broadcast filter:更新访客最后回复语 **/
    public final static String ACTION_OL_READING_UPDATE_VISITOR_WORD = "action.ol.reading.updateVisitorWord";
    /** Broadcast filter:微信会话刷新 **/
    public final static String ACTION_OL_MONITOR_REFRESH_WEIXIN_LAST_WORD = "action.ol.monitor.refreshWeixinLastWord";
    /** Broadcast filter:SDK会话刷新 **/
    public final static String ACTION_OL_MONITOR_REFRESH_SDK_LAST_WORD = "action.ol.monitor.refreshSdkLastWord";
    /** Broadcast filter:重置会话的最后消息 **/
    public final static String ACTION_OL_MONITOR_RESET_ITEM_LAST_WORD = "action.ol.monitor.resetItemLastWord";
    /** Broadcast filter:同事更新 **/
    public final static String ACTION_OL_COLLEAGUE_UPDATE = "action.ol.colleague.update";
    /** Broadcast filter:同事消息 **/
    public final static String ACTION_OL_COLLEAGUE_MESSAGE = "action.ol.colleague.message";
    /** Broadcast filter:取消离开提醒 **/
    public final static String ACTION_OL_COLLEAGUE_REMOVE_ALERT = "action.ol.colleague.removeAlert";

    /**
     * 处理留言操作刷新页面，广播常量
     */
    public final static String ACTION_OL_LEAVE_WORD_RELOAD = "action.ol.leaveWord.reload";
    /**
     * 处理留言操作，广播常量
     */
    public final static String ACTION_OL_LEAVE_WORD_HANDLE = "action.ol.leaveWord.handle";
    /**
     * 删除留言操作，广播常量
     */
    public final static String ACTION_OL_LEAVE_WORD_DELETE = "action.ol.leaveWord.delete";

    /**
     * 系统JSON返回体的结构标识
     */
    public  final static String DATA="data";
    /**
     * Paging keys read from a reply body, alongside DATA.
     */
    public final static String TOTAL_COUNT="total";
    public final static String TOTAL_PAGES="totalPage";

    /**
     * 后台JSON返回的成功状态码
     */
    public final static int SUCCESS_CODE = 8;
    /**
     * Key under which a reply's status is read. SUCCESS_CODE, 8, marks success.
     */
    public final static String STATUS_CODE_KEY = "statusCode";

    /**
     * 后台JSON返回的异常结构
     */
    public final static String MSG = "msg";

    /**
     * Holds the same text as DATA.
     */
    public final static String DATA_ALT="data";

    /**
     * Plain keys whose values are set by the code that uses them.
     */
    public final static String LAST_CORE="lastCore";
    public final static String LAST_BS="lastBs";

    /**
     * 分页请求结构
     */
    public final static String TOTAL_COUNT_ALT = "total";
    /**
     * Holds the same text as TOTAL_COUNT and TOTAL_PAGES.
     */
    public final static String TOTAL_PAGES_ALT = "totalPage";
    /**
     * Keys for a paging request and the rows of its current page.
     */
    public final static String CUR_PAGE="curPage";
    public final static String PAGE_SIZE="pageSize";
    public final static String BEGIN_INDEX="beginIndex";
    public final static String CUR_PAGE_DATAS="curPageDatas";

    public final static String EMPTY_BA = "";
    public final static String CONTENT = "content";
    public final static String VALUE = "value";
    public final static String NAME = "name";
    public final static String POSITION = "position";
    /**
     * "fieldID" ends in a capital ID. Keys are case-sensitive, so "fieldId" would not match.
     */
    public final static String FIELD_ID = "fieldID";
    public final static String FIELD_NAME = "fieldName";
    public final static String FIELD_VALUE = "fieldValue";
    /**
     * "wxtime" is all lower case, unlike the camel-case keys around it.
     */
    public final static String WX_TIME = "wxtime";
    public final static String LENGTH= "length";

    public final static String EMPTY_BK = "";

    /**
     * Holds the same text as WX_NICK_KEY.
     */
    public final static String WX_NICK_ALT = "wxNick";
    public final static String WX_ICON = "wxIcon";

    public final static String EMPTY_BN ="";
    public final static String TYPE ="type";
    public final static String TYPE_ID ="typeId";

    public final static String EMPTY_BQ = "";

    /**
     * Unlike its neighbours, this is a request path that begins with "/", not a key.
     */
    public final static String QUERY_PATH = "/ksapp/query.htm";
    /**
     * Keys for the fields of an app entry: icon, name, remark, version type and URL.
     */
    public final static String APP_ICON = "appIcon";
    public final static String APP_NAME ="appName";
    public final static String APP_REMARK = "appRemark";
    public final static String VERSION_TYPE = "versionType";
    public final static String APP_URL ="appUrl";

    /**
     * Hold the same text as CUR_PAGE, CUR_PAGE_DATAS and PAGE_SIZE.
     */
    public final static String CUR_PAGE_ALT = "curPage";
    public final static String CUR_PAGE_DATAS_ALT = "curPageDatas";
    public final static String PAGE_SIZE_ALT= "pageSize";

    public final static String TAG = "tag";
    public final static String FLAG = "flag";
    public final static String CLASS_KEY = "class";
    /**
     * These keys mix lower-case forms such as "maxnum" and "candelete" with camel case such as
     * "curIndex". Each must be used exactly as written.
     */
    public final static String MAX_NUM="maxnum";
    public final static String CUR_INDEX = "curIndex";
    public final static String CAN_DELETE="candelete";
    public final static String CUR_PATHS="curpaths";
    public final static String ALL_PATH="allpath";
    public final static String SINGLE_PATH="singlepath";

    public final static String FILES="files";

    /**
     * An int constant among the string keys.
     */
    public final static int FILE_LIMIT = 50;
    public final static String EMPTY_N = "";

    public final static String LANGUAGE_TYPE = "languageType";

    public final static int DEFAULT_INDEX =1;
    public final static String REC_ID = "recId";

    /** 访客ID*/
    public final static String VISITOR_ID ="visitorId";
    /** 访客姓名*/
    public final static String VISITOR_NAME ="visitorName";
    /** 客户来源项目*/
    public final static String VISITOR_ITEM ="visitorItem";
    /** 历史客户状态*/
    public final static String VISITOR_HISTORY_STATUS ="visitorHstaty";
    /** 微信关注状态*/
    public final static String IF_INFORM = "ifInform";
    /** 所在电脑*/
    public final static String LINKMAN = "linkman";
    /** 是否安装了浏览器扩展*/
    public final static String IS_INSTALLED = "isInstalled";
    /**
     * 与新页面的消息传递结构
     */
    public final static String RESULT = "result";
    /**
     * "SetupKey" starts with a capital letter, unlike most keys here, and must match in that case.
     */
    public final static String SETUP_KEY = "SetupKey";
}
