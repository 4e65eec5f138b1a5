/*
 * Holds fixed string keys and a numeric feature-code enum in one place, so callers share the same
 * identifiers instead of retyping literals. The keys are grouped by prefix, and each value is the
 * constant's own name in lower case. FeatureCode attaches a fixed int to each of its members, and
 * getCode reads that int back.
 */
package android.jalsavel.util;

public class EventKeys { 
	 
	/**
	 * Every String here is a compile-time constant, so Java copies its value into each class that
	 * uses it; after changing a value, recompile all callers, or they keep the old text.
	 */
	public static final String ONLINE_VISITOR_TRANSFER = "online_visitor_transfer";
	public static final String ONLINE_VISITOR_END = "online_visitor_end"; 
	public static final String ONLINE_DIALOG_OPER = "online_dialog_oper";
	public static final String ONLINE_DIALOG_PICTURE = "online_dialog_picture";
	public static final String ONLINE_DIALOG_CAMERA = "online_dialog_camera";
	public static final String ONLINE_DIALOG_COMMWORD = "online_dialog_commword";
	public static final String ONLINE_DIALOG_TRANSFER = "online_dialog_transfer";
	public static final String ONLINE_DIALOG_END = "online_dialog_end";
	public static final String ONLINE_DIALOG_VOICE = "online_dialog_voice";
	public static final String ONLINE_DIALOG_EMOTION = "online_dialog_emotion";
	public static final String ONLINE_RECORD_SYNC = "online_record_sync";
	public static final String ONLINE_MONITOR = "online_monitor";
	public static final String ONLINE_VISITOR_FILTER = "online_visitor_filter";
	public static final String ONLINE_VISITOR_DIRECT = "online_visitor_direct";
	public static final String ONLINE_VISITOR_INVITE = "online_visitor_invite";

	/**
	 * Same pattern with the weixin prefix; distinct values let callers tell keys apart with
	 * equals, so two constants must never share a value.
	 */
	public static final String WEIXIN_SELECTCUSTOMER = "weixin_selectcustomer";
	public static final String WEIXIN_VISITOR_TRANSFER = "weixin_visitor_transfer";
	public static final String WEIXIN_VISITOR_FORCE = "weixin_visitor_force"; 
	public static final String WEIXIN_VISITOR_START = "weixin_visitor_start";
	public static final String WEIXIN_VISITOR_END = "weixin_visitor_end"; 
	public static final String WEIXIN_DIALOG_OPER = "weixin_dialog_oper"; 
	public static final String WEIXIN_DIALOG_INFO = "weixin_dialog_info";
	public static final String WEIXIN_DIALOG_PICTURE = "weixin_dialog_picture";
	public static final String WEIXIN_DIALOG_CAMERA = "weixin_dialog_camera";
	public static final String WEIXIN_DIALOG_RECORD = "weixin_dialog_record";
	public static final String WEIXIN_DIALOG_VOICE = "weixin_dialog_voice";
	public static final String WEIXIN_DIALOG_EMOTION = "weixin_dialog_emotion";
	public static final String WEIXIN_DIALOG_TRANSFER = "weixin_dialog_transfer";
	public static final String WEIXIN_DIALOG_END = "weixin_dialog_end";
	public static final String WEIXIN_RECORD_SYNC = "weixin_record_sync";
	
	/**
	 * Names such as REGIEST, LIULIANG, DUIHUA and ZONGHE are spelled the same in the value, so the
	 * name and the stored text always match.
	 */
	public static final String INDEX_LOGIN = "index_login"; 
 
	/**
	 * The discover group starts here; a new key should follow the name-equals-value rule used
	 * throughout this class.
	 */
	public static final String DISCOVER_OPER = "discover_oper"; 
	public static final String DISCOVER_OPER_MODEVI = "discover_oper_modevi"; 
	public static final String DISCOVER_COLLEAGUE = "discover_colleague"; 
	public static final String DISCOVER_LEAVEWORD = "discover_leaveword"; 
	public static final String DISCOVER_HISTORY = "discover_history"; 
	public static final String DISCOVER_STAT_LIULIANG = "discover_stat_liuliang"; 
	public static final String DISCOVER_STAT_DUIHUA = "discover_stat_duihua"; 
	public static final String DISCOVER_STAT_ZONGHE = "discover_stat_zonghe"; 
	public static final String DISCOVER_LOGINCOUNT = "discover_logincount"; 
	public static final String DISCOVER_RECOMMENT = "discover_recomment"; 
	
	/**
	 * The modevi keys are kept separate from the discover keys, although DISCOVER_OPER_MODEVI also
	 * carries that word.
	 */
	public static final String MODEVI_READ = "modevi_read"; 
	public static final String MODEVI_DIALOG = "modevi_dialog"; 

	/**
	 * The my_ group; the three logout keys share the my_logout prefix, so a caller matching on
	 * prefix would get all three.
	 */
	public static final String MY_ONLINESTATUS = "my_onlinestatus"; 
	public static final String MY_PERSONINFO = "my_personinfo"; 
	public static final String MY_VOICEREG = "my_voicereg"; 
	public static final String MY_COMMWORD = "my_commword"; 
	public static final String MY_AUTORESPONSE = "my_autoresponse"; 
	public static final String MY_SETTING = "my_setting"; 
	public static final String MY_ABOUT = "my_about"; 
	public static final String MY_LOGOUT = "my_logout"; 
	public static final String MY_LOGOUT_EXIT = "my_logout_exit"; 
	public static final String MY_LOGOUT_CHANGE = "my_logout_change"; 
	/**
	 * The registration keys keep the index_ prefix, although they sit after the my_ group in this
	 * file.
	 */
	public static final String INDEX_REGIEST = "index_regiest"; 
	public static final String INDEX_REGIEST_CODE = "index_regiest_code";
	public static final String INDEX_REGIEST_NEXT = "index_regiest_next";
	public static final String INDEX_REGIEST_SUBMIT = "index_regiest_submit";
	public static final String INDEX_REGIEST_SUCCESS = "index_regiest_success";
	public static final String INDEX_REGIEST_LOGINNOW = "index_regiest_loginnow";
	
	/**
	 * Each third-party entry has three keys: the base key plus _reg and _login variants, built the
	 * same way for every provider.
	 */
	public static final String INDEX_WEIXIN = "index_weixin";
	public static final String INDEX_WEIXIN_REG = "index_weixin_reg";
	public static final String INDEX_WEIXIN_LOGIN = "index_weixin_login"; 
	public static final String INDEX_QQ = "index_qq";
	public static final String INDEX_QQ_REG = "index_qq_reg";
	public static final String INDEX_QQ_LOGIN = "index_qq_login"; 
	public static final String INDEX_WEIBO = "index_weibo";
	public static final String INDEX_WEIBO_REG = "index_weibo_reg";
	public static final String INDEX_WEIBO_LOGIN = "index_weibo_login"; 
	
	
	
	
	/**
	 * The login keys come as pairs: an action key and a matching _success key.
	 */
	public static final String LOGIN_COMM_LOGIN = "login_comm_login";
	public static final String LOGIN_COMM_LOGIN_SUCCESS = "login_comm_login_success";
	public static final String LOGIN_VOICE_LOGIN =  "login_voice_login";
	public static final String LOGIN_VOICE_LOGIN_SUCCESS = "login_voice_login_success";
	public static final String LOGIN_FINDPSW = "login_findpsw";
	public static final String LOGIN_HELP = "login_help";
	
	/**
	 * Each member stores the int passed to it; getCode returns that int, not ordinal(), so
	 * reordering members leaves codes unchanged but changes ordinal() values.
	 */
	public enum FeatureCode {
		/**
		 * The ksOnline codes run in steps of one from 14080701 to 14080731; the ksMicro codes
		 * continue the same sequence.
		 */
		ksOnline_filterInfo(14080701),
		ksOnline_filterSite(14080702),
		ksOnline_filterType(14080703),
		ksOnline_openMonitor(14080704),
		ksOnline_voice(14080705),
		ksOnline_comwordList(14080706),
		ksOnline_transfer(14080707),
		ksOnline_vCard(14080708),
		ksOnline_vTrail(14080709),
		ksOnline_vChat(14080710),
		ksOnline_vLeave(14080711),
		ksOnline_cDialogue(14080712),
		ksOnline_history(14080713),
		ksOnline_lCount(14080714),
		ksOnline_recommend(14080715),
		ksOnline_dVoice(14080716),
		ksOnline_dMedical(14080717),
		ksOnline_dOnline(14080718),
		ksOnline_registerVoice(14080719),
		ksOnline_resetVoice(14080720),
		ksOnline_logout(14080721),
		ksOnline_exit(14080722),
		ksOnline_comwordManage(14080723),
		ksOnline_autoReply(14080724),
		ksOnline_soundAndshake(14080725),
		ksOnline_clearCache(14080726),
		ksOnline_voiceLogin(14080727),
		ksOnline_voiceSuccess(14080728),
		ksOnline_baidu(14080729),
		ksOnline_qq(14080730),
		ksOnline_sina(14080731),
		
		/**
		 * The ksMicro members go on from 14080732 to 14080736, right after the last ksOnline code,
		 * so the two groups share one number range.
		 */
		ksMicro_service(14080732),
		ksMicro_receptionService(14080733),
		ksMicro_voice(14080734),
		ksMicro_datum(14080735),
		ksMicro_transfer(14080736),
		
		/**
		 * The ksAnalyse codes form a second range, 14110701 to 14110750, with no gaps; a new
		 * member should take the next free number so the codes stay unique, which nothing here
		 * checks.
		 */
		ksAnalyse_flow(14110701),
		ksAnalyse_flowNDaySearch(14110702),
		ksAnalyse_flowNDaySource(14110703),
		ksAnalyse_flowNDayTerminal(14110704),
		ksAnalyse_flowNDayNew(14110705),
		ksAnalyse_flowYDay(14110706),
		ksAnalyse_flowYDaySearch(14110707),
		ksAnalyse_flowYDaySource(14110708),
		ksAnalyse_flowYDayTerminal(14110709),
		ksAnalyse_flowYDayNew(14110710),
		ksAnalyse_flowSDay(14110711),
		ksAnalyse_flowSDayIp(14110712),
		ksAnalyse_flowSDayVIS(14110713),
		ksAnalyse_flowSDayVNum(14110714),
		ksAnalyse_flowSDayDap(14110715),
		ksAnalyse_flowSDayTime(14110716),
		ksAnalyse_talk(14110717),
		ksAnalyse_talkNDaySearch(14110718),
		ksAnalyse_talkNDaySource(14110719),
		ksAnalyse_talkNDayTerminal(14110720),
		ksAnalyse_talkNDayNew(14110721),
		ksAnalyse_talkYDay(14110722),
		ksAnalyse_talkYDaySearch(14110723),
		ksAnalyse_talkYDaySource(14110724),
		ksAnalyse_talkYDayTerminal(14110725),
		ksAnalyse_talkYDayNew(14110726),
		ksAnalyse_talkSDay(14110727),
		ksAnalyse_talkSDayIp(14110728),
		ksAnalyse_talkSDayVIS(14110729),
		ksAnalyse_talkSDayVNum(14110730),
		ksAnalyse_talkSDayDap(14110731),
		ksAnalyse_talkSDayTime(14110732),
		ksAnalyse_NDayTotal(14110733),
		ksAnalyse_NDayTotalClik(14110734),
		ksAnalyse_NDayTotalChange(14110735),
		ksAnalyse_NDayTotalConnect(14110736),
		ksAnalyse_NDayTotalInvite(14110737),
		ksAnalyse_NDayTotalAsk(14110738),
		ksAnalyse_YDayTotal(14110739),
		ksAnalyse_YDayTotalClik(14110740),
		ksAnalyse_YDayTotalChange(14110741),
		ksAnalyse_YDayTotalConnect(14110742),
		ksAnalyse_YDayTotalInvite(14110743),
		ksAnalyse_YDayTotalAsk(14110744),
		ksAnalyse_SDayTotal(14110745),
		ksAnalyse_SDayTotalClik(14110746),
		ksAnalyse_SDayTotalChange(14110747),
		ksAnalyse_SDayTotalConnect(14110748),
		ksAnalyse_SDayTotalInvite(14110749),
		ksAnalyse_SDayTotalAsk(14110750);
		/**
		 * Set once by the constructor for each member; every lookup goes through getCode.
		 */
		int code;

		/**
		 * Enum constructors are implicitly private, so codes come only from the member list above.
		 */
		private FeatureCode(int id) {
			code = id;
		}

		/**
		 * Returns the number given in the declaration, e.g. ksAnalyse_talk gives 14110717.
		 */
		public int getCode() {
			return code;
		}
	};
}
