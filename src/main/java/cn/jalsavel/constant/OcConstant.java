/*
 * Declares the shared codes of an online customer-service system as constants: integer and string
 * flags for visitor distribution, dialog start and end, operation-log categories, traffic sources,
 * messaging-channel settings, chat-window layout and related options, plus small enums that pair a
 * name with an int code. It holds no logic, and none of its values change after class loading;
 * other code compares its stored or received values with these fields. Many groups reuse the same
 * small integers, so a bare int only has meaning next to the field it came from.
 */
package cn.jalsavel.constant;

/**
 * Every field is static final and set from a literal, so Java copies the value into each class
 * that reads it at compile time; after changing a value, every class that uses it must be
 * recompiled or it keeps the old number.
 */
public class OcConstant {

	public static final String JSONDATA = "jsonData";

	/**
	 * 分配类型
	 */
	public static final int AUTODISTRI_TYPE_IDLESSE = 0;// 空闲优先
	/**
	 * The four distribution types run 0 to 3 with no gaps, the same integers as the four plan
	 * codes below, so an int alone does not say which of the two groups it belongs to.
	 */
	public static final int AUTODISTRI_TYPE_TOPDOWN = 1;// 自上而下
	public static final int AUTODISTRI_TYPE_BYTURN = 2;// 平均轮询
	public static final int AUTODISTRI_TYPE_RANDORN = 3;// 随即分配

	/**
	 * 分配方案
	 */
	public static final int AUTODISTRI_DTYPE_SOURCEURL = 0;// 来源地址
	public static final int AUTODISTRI_DTYPE_KEYWORD = 1;// 访客关键字
	public static final int AUTODISTRI_DTYPE_DIALOGTAG = 2;// 在线会话标识
	public static final int AUTODISTRI_DTYPE_DIALOGURL = 3;// 在线会话地址

	/**
	 * 接待类型
	 */
	public static final String RT_CUSTOMER = "rt_c";// 客服接待
	/**
	 * Reception types are strings, so callers must compare them with equals, not ==, unless both
	 * sides are the interned literals.
	 */
	public static final String RT_VISITOR = "rt_v";// 访客接待
	public static final String RT_CURTHROUGH = "rt_ct";// 客服转接
	public static final String RT_OVERTHROUGH = "rt_ot";// 结束接待后的转接

	/**
	 * 结束类型
	 */
	public static final String ET_DIALOG_TIMEOUT = "et_d_t";// 超时
	/**
	 * End-type strings all carry the et_ prefix and are distinct from each other and from the rt_
	 * codes above, so one string field can hold either group without clashing.
	 */
	public static final String ET_VISITOR_END = "et_v_e";// 用户结束
	public static final String ET_CUSTOMER_OFF = "et_c_o";// 客服掉线
	public static final String ET_CUSTOMER_QUIT = "et_c_q";// 客服剔人
	public static final String ET_CUSTOMER_REFUSE = "et_c_r";// 客服拒绝
	public static final String ET_CUSTOMER_END = "et_c_e";// 客服结束
	public static final String ET_TRANSFEROUT_SITE = "et_t_s";// 转外部站点
	public static final String ET_TRANSFEROUT_COMP = "et_t_c";// 转外部企业

	/**
	 * 转移类型
	 */
	public static final String TRANSFERTYPE_NORMAL = "normal";
	/**
	 * Matching is case-sensitive with equals, so "endSdk" and "endsdk" are different transfer
	 * types.
	 */
	public static final String TRANSFERTYPE_FORCE = "force";
	public static final String TRANSFERTYPE_END = "end";// 结束客服会话
	public static final String TRANSFERTYPE_END_SDK = "endSdk";// 结束移动IM会话

	/**
	 * 无效会话标识 dt_v_nm:访客未发消息
	 */
	public static final String DT_VISITOR_NOMSG = "dt_v_nm";// 访客未发消息
	/**
	 * The five dt_ invalid-dialog markers and the four dt_ quality markers below are all distinct
	 * strings.
	 */
	public static final String DT_VISITOR_ONLYVIEW = "dt_v_ov";// 访客只查看了页面消息没有发送消息
	public final static String DT_VISITOR_ONLYVIEWPAGE = "dt_v_ovp";// 访客只查看了页面消息没有接受站点自动回复
	public static final String DT_CUSTOMER_NOACCEPT = "dt_c_na";// 客服未接待访客
	public static final String DT_CUSTOME_NOMSG = "dt_c_nm";// 客服未发消息

	/**
	 * 优质会话标识
	 */
	public static final String DT_DIALOG_GOOD = "dt_d_g";// 优质会话
	public static final String DT_DIALOG_BETTER = "dt_d_b";// 较优会话
	public static final String DT_DIALOG_NORMAL = "dt_d_n";// 普通会话
	public static final String DT_DIALOG_OTHER = "dt_d_o";// 其他会话

	/**
	 * 操作日志操作类型
	 */
	public static final int OPERLOG_LOGTYPE_COMMONLANG = 1;// 常用语
	/**
	 * Log types run 1 to 33 with no gaps; nothing in the class enforces uniqueness, so a new type
	 * must take a number not already used here.
	 */
	public static final int OPERLOG_LOGTYPE_AUTORESPONSE = 2;// 自动回复
	public static final int OPERLOG_LOGTYPE_ROBOTCFG = 3;// 机器人配置
	public static final int OPERLOG_LOGTYPE_ROBOTKNOW = 4;// 机器人应答知识
	public static final int OPERLOG_LOGTYPE_SHIELDVISITOR = 5;// 屏蔽访客
	public static final int OPERLOG_LOGTYPE_GC_BASICCFG = 6;// 接待基础配置
	public static final int OPERLOG_LOGTYPE_OC_VISITORCARD = 7;// 访客资料设置
	public static final int OPERLOG_LOGTYPE_OC_LEAVEWORD = 8;// 留言回复
	public static final int OPERLOG_LOGTYPE_CAS_COMPANYINFO = 9;// 账户信息设置
	public static final int OPERLOG_LOGTYPE_CAS_COMPANYSITEINFO = 10;// 站点信息设置
	public static final int OPERLOG_LOGTYPE_CAS_WEBTITLEMGR = 11;// 网页标题管理
	public static final int OPERLOG_LOGTYPE_MSD_SERVICEDISTRIBUTE = 12;// 服务自行分配
	public static final int OPERLOG_LOGTYPE_MSD_AUTODISTRIBUTE = 13;// 自动分配设置
	public static final int OPERLOG_LOGTYPE_MSD_SERVICEOUTERAD = 14;// 外部广告配置
	public static final int OPERLOG_LOGTYPE_CWS_CHATWIN = 15;// 聊天窗口设置
	public static final int OPERLOG_LOGTYPE_OC_VISITORCARDCOLUMN = 16;// 访客资料列筛选
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERINFO = 17;// 客服账号
	public static final int OPERLOG_LOGTYPE_CM_DEPARTMENTINFO = 18;// 部门管理
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERGROUPING = 19;// 订阅部门
	public static final int OPERLOG_LOGTYPE_CM_MONITORCUSTOMER = 20;// 协助客服
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERPRIVILEGE = 21;// 客服权限
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERLOGINSET = 22;// 客服登陆设置
	public static final int OPERLOG_LOGTYPE_OC_APPOINTRECORD = 23;// 预约记录
	public static final int OPERLOG_LOGTYPE_OC_CRMCONTACT = 24;// 联系客户
	public static final int OPERLOG_LOGTYPE_OC_DIALOGQUALITY = 25;// 推荐会话
	public static final int OPERLOG_LOGTYPE_MC_CRMCUSTTYPE = 26;// CRM客户类型
	public static final int OPERLOG_LOGTYPE_SF_MALICIOUS = 27;// 恶意访客
	public static final int OPERLOG_LOGTYPE_HY_MEMBER = 28;// 会员管理
	public static final int OPERLOG_LOGTYPE_SMS_PUSH = 29;// 短信推送
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERINVITELIMIT = 30;// 客服邀请限制
	public static final int OPERLOG_LOGTYPE_OC_PCCUSTOMER = 31;// 指定客服
	public static final int OPERLOG_LOGTYPE_CM_DATASAFE = 32;// 数据安全操作
	public static final int OPERLOG_LOGTYPE_OC_HDHIS = 33;// 接待记录
	/** 人员权限 **/
	public static final int OPERLOG_LOGTYPE_CM_ROLE = 110;// 权限配置

	/**
	 * The role, market-index and channel log types sit at 110, 120 and 130, well above the 1 to 33
	 * block, leaving a gap of unused numbers between.
	 */
	public static final int OPERLOG_LOGTYPE_CC_MARKETINGINDEX = 120;// 营销指数设置,记录操作日志
	public static final int OPERLOG_LOGTYPE_WX = 130;// 微信

	public static final int PUSHURL_TYPE_ONLYPUSH = 0;// 仅推送访客URL
	/**
	 * Zero means push only the visitor URL; one adds the dialog URL.
	 */
	public static final int PUSHURL_TYPE_ENDDIALOG = 1;// 推送访客URL和会话URL

	/*** 手机转发信息 ***/
	public static final int PHONE_DIALOG_MOBILETYPE_PHONENUM = 0;
	/**
	 * Only two mobile types exist, 0 and 1.
	 */
	public static final int PHONE_DIALOG_MOBILETYPE_FREEPHONE = 1;

	/** 访客轨迹类型(1,进入 2,跳转 3,离开) */
	public static final int TD_VT_TRACKTYPE_ENTER = 1;
	/**
	 * Track types follow the 1, 2, 3 order given in the heading comment.
	 */
	public static final int TD_VT_TRACKTYPE_JUMP = 2;
	public static final int TD_VT_TRACKTYPE_LEAVE = 3;

	/** 来源渠道编码 **/
	public static final int TD_VT_SOURCETYPE_LINK = 1;
	/**
	 * Source channels run 1 to 16 without gaps, plus -1 for the custom channel below, so code that
	 * treats a source as an array index or assumes it is positive must handle -1 on its own.
	 */
	public static final int TD_VT_SOURCETYPE_SEARCH = 2;
	public static final int TD_VT_SOURCETYPE_BLOG = 3;
	public static final int TD_VT_SOURCETYPE_BBS = 4;
	public static final int TD_VT_SOURCETYPE_FRIENDLY = 5;
	public static final int TD_VT_SOURCETYPE_DIRINPUT = 6;
	public static final int TD_VT_SOURCETYPE_UNKNOWN = 7;
	public static final int TD_VT_SOURCETYPE_EMAIL = 8;
	public static final int TD_VT_SOURCETYPE_WEIXIN = 9;
	public static final int TD_VT_SOURCETYPE_MBLOG = 10;
	public static final int TD_VT_SOURCETYPE_SDK_ANDROID = 11;//安卓app访问客户
	public static final int TD_VT_SOURCETYPE_SDK_IOS = 12;//ios app访问客户
	public static final int TD_VT_SOURCETYPE_XST = 13;
	public static final int TD_VT_SOURCETYPE_BAIDU = 14;
	public static final int TD_VT_SOURCETYPE_IMLP = 15;
	public static final int TD_VT_SOURCETYPE_JRTT = 16;
	public static final int TD_VT_SOURCETYPE_CUSTUM = -1;// 自定义

	/** (搜索引擎(1:google;2:baidu;3:AllTheWeb;4:Yahoo;5:soso;6:ZhongSong;7:sogou;8:LYCOS;9:GouGou)) **/
	public static final int TD_VT_SEARCHENGINE_GOOGLE = 1;
	/**
	 * The heading lists engines 1 to 9; the last two fields extend it with 10 and 11, and are
	 * declared in the order 11 then 10, so declaration order is not numeric order.
	 */
	public static final int TD_VT_SEARCHENGINE_BAIDU = 2;
	public static final int TD_VT_SEARCHENGINE_ALLTHEWEB = 3;
	public static final int TD_VT_SEARCHENGINE_YAHOO = 4;
	public static final int TD_VT_SEARCHENGINE_SOSO = 5;
	public static final int TD_VT_SEARCHENGINE_ZHONGSOU = 6;
	public static final int TD_VT_SEARCHENGINE_SOGOU = 7;
	public static final int TD_VT_SEARCHENGINE_LYCOS = 8;
	public static final int TD_VT_SEARCHENGINE_GOUGOU = 9;
	public static final int TD_VT_SEARCHENGINE_118114 = 11;
	public static final int TD_VT_SEARCHENGINE_BING = 10;
	/*** 记录类型 tr_dialogrecord表用到的字段 ***/
	public static final int TD_DR_RECTYPE_VISITOR = 1;// 访客发言
	public static final int TD_DR_RECTYPE_CUSTOMER = 2;// 客服发言
	/**
	 * Shares the value 2 with TD_DR_RECTYPE_CUSTOMER, so an equality test against either matches
	 * the same records, and a switch cannot list both as case labels because Java rejects
	 * duplicate case constants.
	 */
	public static final int TD_DR_RECTYPE_CUSTOMER_OFFLINE = 2;// 离线客服
	public static final int TD_DR_RECTYPE_SYSMSG = 3;// 系统记录
	public static final int TD_DR_RECTYPE_TRACK = 4;// 访客轨迹
	public static final int TD_DR_RECTYPE_ROBOT = 5;// 自动回复
	public static final int TD_DR_RECTYPE_VISITEND = 6;// 访客结束
	public static final int TD_DR_RECTYPE_TIMEOUT = 7;// 访客超时
	public static final int TD_DR_RECTYPE_SOURCETEXT = 8;// 首次来源

	/**
	 * Record types 9 to 11 are not declared here; this one jumps from 8 to 12.
	 */
	public static final int TD_DR_RECTYPE_SUBSCRIBE_REPLY = 12;// 微信-关注后自动回复

	/** 上传文件来源 */
	public static final int UPLOAD_FILESOURCE_VISITOR_SCREEN = 0;
	/**
	 * Upload sources are 0 to 2, counting from zero unlike the record types above.
	 */
	public static final int UPLOAD_FILESOURCE_VISITOR_SENDFILE = 1;
	public static final int UPLOAD_FILESOURCE_CUSTOMER_SCREEN = 2;

	/** 访客来源链接域名 */
	public static final String CURSITEDOMAIN_UNKNOWN = "unknown";
	/**
	 * Both domain markers are fixed strings rather than real domains.
	 */
	public static final String CURSITEDOMAIN_NOMATCH = "nm";

	/** 留言类型 **/
	public static final int VLW_TYPE_ONLINECS = 0;
	/**
	 * Message-leaving types run 0 to 4.
	 */
	public static final int VLW_TYPE_SHORTMSG = 1;
	public static final int VLW_TYPE_FREEPHONE = 2;
	public static final int VLW_TYPE_MOBILE = 3;
	public static final int VLW_TYPE_MINI = 4;
	/** 留言技巧设置 **/
	public static final int VLW_STATUS_UNDO = 0;
	/**
	 * Status is a two-state flag: 0 before handling, 1 after.
	 */
	public static final int VLW_STATUS_DONE = 1;

	/** 访客邀请的Type **/
	public static final int VIC_TYPE_VIEWWEB = 0;// 查看网页
	/**
	 * Invite types declared here are 0, 2 and 3; no field uses 1.
	 */
	public static final int VIC_TYPE_NORMAL = 2;// 常用
	public static final int VIC_TYPE_QUICKCALLON = 3;// 快速接入

	/** 会话结束类型 **/
	public static final int VIC_SESSION_ENDTYPE_PARAMINVALID = 1;// 参数无效
	/**
	 * Only end types 1, 4 and 5 are declared; 2 and 3 have no field.
	 */
	public static final int VIC_SESSION_ENDTYPE_NOINCHAT = 4;// 会话不处于接待状态
	public static final int VIC_SESSION_ENDTYPE_NOEQCHATID = 5;// 没有找到相应聊天id的会话进行处理

	/** 客服免打扰设置 **/
	public static final int CLIENTSET_FORBID = 0;// 拒绝任何访客
	/**
	 * The two do-not-disturb settings are 0 and 100, far apart rather than consecutive.
	 */
	public static final int CLIENTSET_UNPLACE = 100;// 拒绝访客,但是可以留言

	/** 后台登陆用户 ***/
	public static final int LOGINSET_LIMITTYPE_IP = 0;// ip限制
	/**
	 * Login limit types 0 to 2 choose between address, range and hardware checks.
	 */
	public static final int LOGINSET_LIMITTYPE_DIS = 1;// 视野范围
	public static final int LOGINSET_LIMITTYPE_MAC = 2;// 物理地址验证

	/** 图片类型 ***/
	public static final int COMMONMSGTYPE_WORD = 1;// 文字
	/**
	 * Message content types are 1 to 4, starting at one.
	 */
	public static final int COMMONMSGTYPE_FILE = 2;// 文件
	public static final int COMMONMSGTYPE_CAPTURE = 3;// 截屏
	public static final int COMMONMSGTYPE_VOICE = 4;// 语音

	/*** 邀请类型 ***/
	public static final int TD_VT_INVITETYPE_QUICK = 0;// 快速接入
	/**
	 * Invite types 0 to 2 overlap the numbers of the invite-window types above, so the two groups
	 * must not be mixed.
	 */
	public static final int TD_VT_INVITETYPE_DIRCHAT = 1;// 直接呼入(直接聊天)
	public static final int TD_VT_INVITETYPE_FORCECHAT = 2;// 强制呼入(直接聊天)

	/** 禁用缓存请求响应头部 **/
	public static final String COMM_HEADER_KSHTTPRESTYPE = "Ks-Restype";// 不指定类型，通过ContentType区分
	/**
	 * One is the HTTP response header name and the other two are keys; header names are matched
	 * case-insensitively under HTTP, but map keys in Java are not.
	 */
	public static final String COMM_KEY_KSHTTPRESTYPE = "KSRESTYPE"; // Key
	public static final String COMM_KEY_KSISGZIP = "KSISGZIP";

	/**
	 * A plain count of robot replies, compared as an int.
	 */
	public static final int ROBOT_MAX_VIEW = 8;// 机器人回复多少次之后请求人工请求

	/** 客服端版本转换类型 **/
	public static final int CSVERSION_RESPTYPE_NONE = 1; // 版本一致，不需要作处理
	/**
	 * Version response types run 1 to 3, so 0 is not a valid result.
	 */
	public static final int CSVERSION_RESPTYPE_UPDATE = 2;// 版本有更新，要下载更新包
	public static final int CSVERSION_RESPTYPE_INVALID = 3; // 旧版本无效，要下载更新包

	// HY confid or linkedMouth
	public static final int HY_TYPE_DEFTYPEID = 100;// 默认持续时间

	/** confId **/
	public static final int HY_TYPE_LOGIN = 1;// 持续访问 confId字段为1
	/**
	 * The two confId values are 1 and 2, while the default type above is 100, outside that range.
	 */
	public static final int HY_TYPE_ORDER = 2;// 会员信息 confId 字段为2

	/** info_key 类型 **/
	public static final String HY_INFO_KEY_LOGIN = "KSHYLOGININFO";// 登录信息key 常量
	/**
	 * The info keys are upper-case strings and are matched exactly.
	 */
	public static final String HY_INFO_KEY_ORDER = "KSHYORDERINFO";// 订单信息key 常量

	/**
	 * 微信消息type 常量
	 */
	public static final String WX_TYPE_TEXT = "text";// 文本消息
	/**
	 * Message type names are lower-case and compared case-sensitively.
	 */
	public static final String WX_TYPE_IMAGE = "image";// 图片消息
	public static final String WX_TYPE_THUMB = "thumb";

	public static final String WX_TYPE_VOICE = "voice";// 语音消息
	public static final String WX_TYPE_VIDEO = "video";// 视频消息

	/**
	 * 订阅类型 0：从未订阅， 1：已订阅 ,2: 黑名单
	 */
	public static final int WX_SUBSCRIBESTATUS_0 = 0;
	/**
	 * Subscription status is 0, 1 or 2, the last marking a blocked account.
	 */
	public static final int WX_SUBSCRIBESTATUS_1 = 1;
	public static final int WX_SUBSCRIBESTATUS_BLACK = 2;

	/**
	 * 会话类型 1:微信客户,2:访客
	 */
	public static final int WX_DIALOGTYPE_CUSTOMER = 1;
	/**
	 * Dialog type 1 and 2 match the order in the comment above.
	 */
	public static final int WX_DIALOGTYPE_VISITOR = 2;

	/**
	 * 结束会话类型 customer：客服结束, visitor：访客结束,
	 */
	public static final String WX_ENDTYPE_CUSTOMER = "customer";
	public static final String WX_ENDTYPE_VISITOR = "visitor";

	/**
	 * 通道应用 appType 0：微信公众号，1：小程序，
	 */
	public static final int WX_APPTYPE_0 = 0;
	/**
	 * App types 0 and 1 follow the heading comment.
	 */
	public static final int WX_APPTYPE_1 = 1;

	/**
	 * 公众号类型 accountType 0：普通订阅号， 1：认证订阅号 ,2:普通服务号,3:认证服务号,4:未认证企业号 ,5:已认证企业号
	 */
	public static final int WX_ACCOUNTTYPE_0 = 0;
	/**
	 * Account types run 0 to 5 in the same order as the heading list.
	 */
	public static final int WX_ACCOUNTTYPE_1 = 1;
	public static final int WX_ACCOUNTTYPE_2 = 2;
	public static final int WX_ACCOUNTTYPE_3 = 3;
	public static final int WX_ACCOUNTTYPE_4 = 4;
	public static final int WX_ACCOUNTTYPE_5 = 5;

	/**
	 * 是否为app 是否对接微信小程序IM 1：对接 3：未对接
	 */
	public final static int WE_APP_ACCOUNT_TYPE = 3;

	/**
	 * 验证url 有效性错误码
	 */
	public static final int WX_ERRCODE_0 = 0; // 验证成功
	/**
	 * Zero means success; the other codes are five-digit values kept as ints.
	 */
	public static final int WX_ERRCODE_40001 = 40001; // 时间戳过期
	public static final int WX_ERRCODE_43004 = 43004; // 参数错误或空格
	public static final int WX_ERRCODE_45015 = 45015; // ksUrl已被其他公众号绑定
	public static final int WX_ERRCODE_45047 = 45047; // 公众号个数超限

	/**
	 * url is_use 0：不使用，1：使用
	 */
	public static final int WX_URLTYPE_0 = 0;
	public static final int WX_URLTYPE_1 = 1;
	/**
	 * Adds a third value, 2, beside the 0 and 1 of the heading comment.
	 */
	public final static int WX_URLTYPE_2 = 2;

	/**
	 * A single string key for client settings.
	 */
	public static final String CORE2BS_TYPE_CLIENTSET = "clientset";

	/** 手机端免费电话版本情况 **/
	public enum FreePhoneStatus {
		/**
		 * Codes start at 1, so type() equals ordinal() plus one; NOTOPEN has ordinal 1 and type 2,
		 * so storing ordinal() instead of type() would shift every value.
		 */
		NORMAL(1), // 正常
		NOTOPEN(2), // 未开通
		NOMONEY(3), // 无金额
		VERSION_MIN(4), // 版本小于28
		VERSION_YEAR(5); // 提供数据小于12个月

		private int type;

		private FreePhoneStatus(int type) {
			this.type = type;
		}

		public int type() {
			return type;
		}
	}

	public enum FreePhoneRecordType {
		/**
		 * Codes 1 to 8; NOTOPEN and NOMONEY carry the same codes, 2 and 3, as the like-named
		 * constants in FreePhoneStatus, but the two enums are separate types.
		 */
		INWEB(1), // 访客接入
		NOTOPEN(2), // 未开通
		NOMONEY(3), // 无金额
		CONNECT(4), // 成功接入
		VSTIMEOUT(5), // 访客超时
		CSTIMEOUT(6), // 客服超时
		OVER(7), // 成功结束
		PHONEDIAINTERFACE(8);// 移动接口记录，历史数据补充

		private int type;

		private FreePhoneRecordType(int type) {
			this.type = type;
		}

		public int type() {
			return type;
		}

	}

	/** 意见反馈类型 **/
	public enum FeedbackType {
		/**
		 * Feedback codes run 1 to 8 in declaration order, each one above its ordinal.
		 */
		ONLINECS(1), // 在线客服
		FREECALL(2), // 免费电话
		SHORTMSG(3), // 短信推送
		SFBLACK(4), // 恶意过滤
		MARKETTING(5), // 营销工具
		DIAGNOSE(6), // 诊断工具
		CRM(7), // 客户中心
		EKT(8); // 移动客服

		private int type;

		private FeedbackType(int type) {
			this.type = type;
		}

		public int type() {
			return type;
		}

	}

	/*** 处理号码类型(0号码 1免费电话访客来源标识) ***/
	public final static int HISRECORD_CONTAIN = 1;// 包含
	public final static int HISRECORD_DISCONTAIN = 2;// 不包含

	/*** 历史记录查询天数 **/
	public final static String HISRECORD_ALLDAY = "allDay";//全部时间
	/**
	 * Day ranges are strings; "allDay" and "selectDay" sit beside three fixed spans of 7 days, 30
	 * days and 3 months.
	 */
	public final static String HISRECORD_SELECTDAY = "selectDay";//选择时间
	public final static String HISRECORD_BEFORE7DAY = "before7Day";//7天以内
	public final static String HISRECORD_BEFORE30DAY = "before30Day";//最近30天
	public final static String HISRECORD_BEFORE3MONTH = "before3Month";//最近3个月

	// 转换快照版本的参数转换，与手机定义的保持一致
	public enum ClientSetParams {
		/**
		 * Has no code field, so a constant can only be identified by name() or ordinal();
		 * inserting one in the middle shifts the ordinals of those after it.
		 */
		AUTOASSIGN, // 自动分配
		ROBOTASSIGN, // 机器人自动回复分配
		ANTIHARASS, /* 访客防骚扰 */
		CWPCCOMM, /* 1 打开微信消息 2 弹出邀请框 */
		CWMBCOMM, /* 1 打开微信消息 2 弹出邀请框 */
		CWALLCOMM, /* 外部站点网页内部聊天超链接 */
		FREECALL, /* 免费电话设置 */
		/**
		 * The trailing comma before the brace is legal in a Java enum and adds no constant.
		 */
		LEAVEWORD,/* 快速留言0 禁用;1 申请中 */
	}

	/** 转换快照版本的Gc2015设置 **/
	public enum Gc2015SetParams {
		/**
		 * Like ClientSetParams, carries no code, so ordinal() depends on declaration order.
		 */
		PCCWCFG, /* 1 打开微信消息 2 弹出邀请框 */
		PCRESPCFG, /* 客服自动应答 */
		MCCWCFG, /*
					 * 1 打开微信消息 2 弹出邀请框
					 * */
		MCRESPCFG, /* 客服自动应答 */
	}

	/** 邀请窗口代码样式 **/
	public enum CodeRespType {
		/**
		 * Codes 0 to 2 happen to equal the ordinals here, unlike the other coded enums.
		 */
		NORMAL(0), /* 带有文字、图标、视觉流程图 */
		ICONANDVI(1), /* 只有图标和视觉流程图 */
		ONLYICON(2); /* 只有图标 */

		private int type;

		private CodeRespType(int type) {
			this.type = type;
		}

		public int type() {
			return type;
		}
	}

	/** 动态密码状态 **/
	public enum DynamicPasswordStatus {
		/**
		 * Uses status() rather than type() as its accessor; CLOSE is 0 and OPEN is 1.
		 */
		CLOSE(0), // 关闭
		OPEN(1); // 开启

		private int status;

		private DynamicPasswordStatus(int status) {
			this.status = status;
		}

		public int status() {
			return status;
		}
	}

	/** 会话来源类型 **/
	public enum DialogClickSource {
		/**
		 * Click sources run 1 to 9 in declaration order.
		 */
		FLOATICON(1), // 浮动窗口
		INVITEWIN(2), // 主动邀请窗口
		FIXEDICON(3), // 固定图标
		CHARICON(4), // 美女图标
		GROUPING(5), // 分组接待
		GROUPING2(6), // 分组接待2
		URLLINK(7), // 超连接
		EMAILICO(8), // 邮箱图标
		DIRICON(9); // 邀请服务窗口

		private int type;

		private DialogClickSource(int type) {
			this.type = type;
		}

		public int type() {
			return type;
		}
	}

	/**
	 * A compile-time true constant; javac may drop code guarded by it when it is false, so
	 * changing it needs a recompile of users.
	 */
	public final static boolean ENABLE_SERVICE_AREA = true;

	/** natrue_6 开始 **/

	/** 接待模式 **/
	public final static int N6_RECEIVEMODE_SMART = 1;// 智能接待
	/**
	 * Reception modes run 1 to 3.
	 */
	public final static int N6_RECEIVEMODE_CUSTOMER = 2;// 人工接待
	public final static int N6_RECEIVEMODE_ROBOT = 3;// 机器人接待

	/** 人工优先类型 **/
	public final static int N6_RECEIVEFIRST_ROBOT = 1;// 机器人优先
	/**
	 * Priority types 1 to 3 order robot-first before the two staff-first variants.
	 */
	public final static int N6_RECEIVEFIRST_CUSTROBOT = 2;// 人工优先-机器人其次
	public final static int N6_RECEIVEFIRST_CUSTOMER = 3;// 人工优先-满负荷给机器人

	/** EKT限制类型 **/
	public final static int EKT_LIMITTYPE = 0;// 无限制
	/**
	 * Zero marks no limit; the other two are a count of 3 and a span of 24 hours.
	 */
	public final static int EKT_LIMITNUM = 3;// 3次
	public final static int EKT_LIMITTIME = 24;// 24小时

	/** 多站点区域对话框 **/
	public final static String N6_DISADVCONDI_AREA = "area";// 地区
	/**
	 * Condition names are camel-case strings matched exactly.
	 */
	public final static String N6_DISADVCONDI_LOGINPAGE = "loginPage";// 站点首页
	public final static String N6_DISADVCONDI_DIALOGPAGE = "dialogPage";// 会话来源

	/**
	 * Four operators form two pairs of opposites.
	 */
	public final static String N6_DISADVOPER_CONTAIN = "contain";// 包含
	public final static String N6_DISADVOPER_NOCONTAIN = "noContain";// 不包含
	public final static String N6_DISADVOPER_BELONG = "belong";// 属于
	public final static String N6_DISADVOPER_NOBELONG = "noBelong";// 不属于

	/** PC排队方式 **/
	public final static int N6_DISBASE_TURN = 1;// 轮询式
	/**
	 * Queue modes are declared as 1, 3, 4, 2; by number turn is 1, free 2, limit 3 and random 4,
	 * which differs from the distribution types, where idle is 0, turn is 2 and random is 3, so
	 * values cannot be passed between the groups.
	 */
	public final static int N6_DISBASE_LIMIT = 3;// 客服上限式
	public final static int N6_DISBASE_RANDOM = 4;// 随机式
	public final static int N6_DISBASE_FREE = 2;// 空闲式

	/**
	 * Two day counts, 5 and 10, stored as plain ints.
	 */
	public final static int CHANGE_MAIN_LOGINAREA_DAYS = 5;// 主账号访问登录页面地区天数
	public final static int CHECK_OVER_DAY = 10;// 检查超期天数

	/***
	 * 授权配置_ICON样式
	 **/
	public final static int N6_CODE_ICON_HORIZONTAL = 1;// 横向
	/**
	 * Icon layouts are 1 to 3.
	 */
	public final static int N6_CODE_ICON_VARTICAL = 2;// 纵向
	public final static int N6_CODE_ICON_CIRCULAR = 3;// 圆形头像
	/** 授权配置_邀请风格 **/
	public final static int N6_CODE_INVITESTYLE1 = 1;
	/**
	 * Invite styles are numbered 1 to 6.
	 */
	public final static int N6_CODE_INVITESTYLE2 = 2;
	public final static int N6_CODE_INVITESTYLE3 = 3;
	public final static int N6_CODE_INVITESTYLE4 = 4;
	public final static int N6_CODE_INVITESTYLE5 = 5;
	public final static int N6_CODE_INVITESTYLE6 = 6;

	/**
	 * System and custom modes are 1 and 2.
	 */
	public final static int N6_CODE_STYLE_SYS = 1;// 系统模式
	public final static int N6_CODE_STYLE_DIY = 2;// 自定义模式

	/** 授权配置_窗口风格 **/
	public final static int N6_CODE_WINTYPE_MINI = 1;// 迷你
	/**
	 * Window types are 1 to 5.
	 */
	public final static int N6_CODE_WINTYPE_NORMAL = 2;// 普通
	public final static int N6_CODE_WINTYPE_SIDE = 3;// 侧边
	public final static int N6_CODE_WINTYPE_FULL = 4;// 全屏
	public final static int N6_CODE_WINTYPE_NOFULL = 5;// 非全屏

	/** 授权配置_窗口风格 不同类型下的样式 **/
	public final static int N6_CODE_WINSTYLE1 = 1;
	/**
	 * Window styles 1 to 4 apply within each window type.
	 */
	public final static int N6_CODE_WINSTYLE2 = 2;
	public final static int N6_CODE_WINSTYLE3 = 3;
	public final static int N6_CODE_WINSTYLE4 = 4;

	/** 授权配置_窗口方式 **/
	public final static int N6_CODE_WINMODE_CURPAGE = 1;// 当前页面
	/**
	 * Window mode 1 keeps the current page, 2 opens a new one.
	 */
	public final static int N6_CODE_WINMODE_NEWPAGE = 2;// 新页面

	/** 授权配置_位置偏好 **/
	public final static int N6_POSITION_LEFT = 1;// 屏幕左上
	/**
	 * Positions 1 to 6 go top, middle, then bottom, left before right.
	 */
	public final static int N6_POSITION_RIGHT = 2;// 屏幕右上
	public final static int N6_POSITION_CENTERLEFT = 3;// 屏幕左侧居中
	public final static int N6_POSITION_CENTERRIGHT = 4;// 屏幕右侧居中
	public final static int N6_POSITION_BOTTOMLEFT = 5;// 屏幕左下
	public final static int N6_POSITION_BOTTOMRIGHT = 6;// 屏幕右下

	/** 授权配置_浮层图标所属 -- 浮动icon需要监听浏览器滚动，自动显示到当前视窗 **/
	public final static int N6_CODE_BELONG_FLOATICON = 1;
	/** 授权配置_浮层图标所属 -- 链接地址，文字 **/
	public final static int N6_CODE_BELONG_LINKADDRESS = 2;

	/** 授权配置_邀请界面设置 **/
	public final static int N6_CODE_AIAUTO_ACCEPT = 1;// 自动接受
	/**
	 * Invite handling options are 1 and 2.
	 */
	public final static int N6_CODE_AIAUTO_HIDE = 2;// 自动隐藏

	/** 授权配置_事件接入 **/
	public final static int N6_CODE_EVENT_ACCEPT = 1;// 接受
	/**
	 * Event actions run 1 to 5.
	 */
	public final static int N6_CODE_EVENT_REFUSE = 2;// 拒绝
	public final static int N6_CODE_EVENT_LINK = 3;// 转到
	public final static int N6_CODE_EVENT_CANCEL = 4;// 取消
	public final static int N6_CODE_EVENT_TEL = 5;// 电话

	/** 授权配置_配置应用于 **/
	public final static int N6_CODE_CONFIG_PC = 1;// PC网站
	/**
	 * Config targets are 1 for desktop sites and 2 for mobile.
	 */
	public final static int N6_CODE_CONFIG_MOBILE = 2;// 移动网站

	/** 授权配置_评价模式 **/
	public final static int N6_EVALUATION_MODE1 = 1;// 无评价
	/**
	 * Evaluation modes 1 to 4, where 1 turns evaluation off.
	 */
	public final static int N6_EVALUATION_MODE2 = 2;// 创建模式
	public final static int N6_EVALUATION_MODE3 = 3;// 邀请模式
	public final static int N6_EVALUATION_MODE4 = 4;// 邀请次数模式

	/** 账号状态 **/
	public final static int N6_ACCOUNTSTATUS_UNACTIVITE = 0;// 未激活
	/**
	 * Account states count from 0 for unactivated.
	 */
	public final static int N6_ACCOUNTSTATUS_ACTIVITE = 1;// 已激活
	public final static int N6_ACCOUNTSTATUS_STOP = 2;// 已停用

	/** 手机客服显示方式 **/
	public final static int N6_FB_SHOWTYPE_OFFLINE = 1;// 客服离开显示
	/**
	 * Display modes run 1 to 3, the last hiding the button.
	 */
	public final static int N6_FB_SHOWTYPE_ALWAYS = 2;// 时刻显示
	public final static int N6_FB_SHOWTYPE_NOSHOW = 3;// 不显示

	/** 手机模式 **/
	public final static int N6_FB_MODE_SEARCHFIRST = 1;// 搜索优先
	/**
	 * Mode values are 1 to 3.
	 */
	public final static int N6_FB_MODE_SEARCHABLE = 2;// 可搜索
	public final static int N6_FB_MODE_COMMITONLY = 3;// 只提交

	/** 手机图标样式 **/
	public final static int N6_FB_SHOWSTYLE_ICON = 1;// 图标样式
	/**
	 * Icon styles are 1 and 2.
	 */
	public final static int N6_FB_SHOWSTYLE_MINI = 2;// 迷你样式

	/** 渠道类型 **/
	public final static int N6_CHANNEL_PC = 1;// PC网站
	/**
	 * Channel codes 1 to 6, numbered apart from the source codes above.
	 */
	public final static int N6_CHANNEL_WX = 2;// 微信
	public final static int N6_CHANNEL_SDK = 3;// SDK接入
	public final static int N6_CHANNEL_MIMIAPP = 4;// 迷你APP
	public final static int N6_CHANNEL_MICROBLOG = 5;// 微博
	public final static int N6_CHANNEL_DOUYIN = 6;// 抖音

	/** 意见反馈--字段标识 **/
	public final static int N6_FBFORM_COL_TYPE_CUSTSYS = 1;// 客户系统
	/**
	 * Field types 1 to 4 pair system and custom for two sources.
	 */
	public final static int N6_FBFORM_COL_TYPE_CUSTDIY = 2;// 客户自定义
	public final static int N6_FBFORM_COL_TYPE_JOBSYS = 3;// 普通系统
	public final static int N6_FBFORM_COL_TYPE_JOBDIY = 4;// 普通自定义

	/** 意见反馈--字段来源 **/
	public final static int N6_FBFORM_COL_SOURCE_CUST = 1;// 客户资料
	/**
	 * Sources 1 and 2 line up with the field types above.
	 */
	public final static int N6_FBFORM_COL_SOURCE_JOB = 2;// 工单样式

	/**
	 * natrue_6 结束
	 **/

	/** 消息状态 **/
	public static final int MESSAGESTATUS_NORMAL = 11;
	/**
	 * Message states 10, 11 and 14 share one range with the prompt states 12 and 13; all five are
	 * distinct, so one int can hold either group.
	 */
	public static final int MESSAGESTATUS_TIMEOUT = 10;
	public static final int MESSAGESTATUS_TIMEOUTRESULT = 14;
	public static final int OVERTIMEPROMPTSTATUS_NOCLICK = 12;// 未点击
	public static final int OVERTIMEPROMPTSTATUS_CLICKED = 13;// 已点击

	/*** 接待连接结果 **/
	public final static int VEW_CONN_RESULT_NONE = 0;// 接待失败
	/**
	 * Connection results run 0 to 5, with 0 meaning failure.
	 */
	public final static int VEW_CONN_RESULT_ACCEPT = 1;// 直接接待
	public final static int VEW_CONN_RESULT_WAIT = 2;// 排队
	public final static int VEW_CONN_RESULT_TRANSFER = 3;// 转接客服
	public final static int VEW_CONN_RESULT_BUSYNOACCEPT = 4;// 客服全忙并且没有开启机器人
	public final static int VEW_CONN_RESULT_BUSYPRECSID = 5;// 设置了pre_csid并且没有开启机器人

	/** 访客会话状态 **/
	public static final int DL_VISITOR_STATUS_NO = 0;// 未打开聊天窗口
	/**
	 * Visitor states run 0 to 6 in one range.
	 */
	public static final int DL_VISITOR_STATUS_DIALOGING = 1;// 会话中
	public static final int DL_VISITOR_STATUS_TURNING = 2;// 转接中
	public static final int DL_VISITOR_STATUS_INVITING = 3;// 访客未应答邀请
	public static final int DL_VISITOR_STATUS_WAITING = 4;// 访客等待中
	public static final int DL_VISITOR_STATUS_READING = 5;// 访客已经阅读客服留言
	public static final int DL_VISITOR_STATUS_LEAVE = 6;// 结束聊天，关闭访客端窗口不显示

	/**
	 * IP types 0 and 1 tell a single segment from a range.
	 */
	public static final int OCIPREVISE_TYPE_IP_ONE = 0; // 单个网段
	public static final int OCIPREVISE_TYPE_IP_REGION = 1; // 网段区间

}
