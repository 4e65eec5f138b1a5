/*
 * Creates and lays out a per-account SQLite database with four chat record tables and two
 * common-word tables. The constructor builds the file name from the company and agent ids, then
 * opens the database for writing straight away, so onCreate or onUpgrade runs inside the
 * constructor. onCreate builds every table and its indexes from the string constants in the nested
 * column classes. onUpgrade drops all six tables, clears every preference key containing
 * cw_updateTime, then reruns onCreate, so any version change throws away the stored records and
 * resets their sync time.
 */
package android.jalsavel.db;

import android.annotation.SuppressLint;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.jalsavel.util.CommonUtil;
import android.os.Build;

/* =================================================================================================== 
 * 描述：聊天数据库构建类
 * ==================================================================================================== 
 */
@SuppressLint("NewApi")
public class ChatDbHelper extends SQLiteOpenHelper {

	/**
	 * Kept only so onUpgrade has a Context for clearing preferences.
	 */
	private Context	appContext;

	/**
	 * Each company and agent pair gets its own file: companyId 7 with csId 42 opens KS_7_42.db,
	 * and a null id is concatenated as the text null. An existing file at a lower version than 15
	 * goes through onUpgrade, which wipes it.
	 */
	public ChatDbHelper(Context context, Integer companyId, Integer csId) {
		super(context, "KS_" + companyId + "_" + csId + ".db", null, 15);
		appContext = context;
		// Write-ahead logging is enabled only on Honeycomb (API 11) and later. Calling
		// getWritableDatabase here creates or upgrades the file at once, so any open or schema
		// failure is thrown from the constructor.
		if (CommonUtil.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			ChatDbHelper.this.getWritableDatabase().enableWriteAheadLogging();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Visitor chat records; id is declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid
		// and gets a value when an insert leaves it out.
		db.execSQL("CREATE TABLE " + TdRecordColumns.tableName + " (" + TdRecordColumns.id + " INTEGER PRIMARY KEY," + TdRecordColumns.recId + " NUMERIC(16),"
				+ TdRecordColumns.customerId + " INTEGER," + TdRecordColumns.sender + " VARCHAR(100)," + TdRecordColumns.content + " TEXT," + TdRecordColumns.addTime
				+ " DATETIME," + TdRecordColumns.recType + " INTEGER," + TdRecordColumns.msgType + " INTEGER," + TdRecordColumns.visitorId + " VARCHAR(35),"
				+ TdRecordColumns.localId + " NUMERIC(16)," + TdRecordColumns.localStatus + " INTEGER," + TdRecordColumns.socketState + " INTEGER" + ");");
		// Indexes on recId, addTime and visitorId serve lookups by server record id, by time and
		// by visitor; their names are literals that must stay unique across the file.
		db.execSQL("CREATE INDEX INDEX_VISITORRECORD_RECID ON " + TdRecordColumns.tableName + " (" + TdRecordColumns.recId + ");");
		db.execSQL("CREATE INDEX INDEX_VISITORRECORD_ADDTIME ON " + TdRecordColumns.tableName + " (" + TdRecordColumns.addTime + ");");
		db.execSQL("CREATE INDEX INDEX_VISITORRECORD_VISITORID ON " + TdRecordColumns.tableName + " (" + TdRecordColumns.visitorId + ");");

		// Same layout as the visitor table, except that wxId VARCHAR(50) takes the place of
		// msgType and visitorId; only recId and addTime are indexed.
		db.execSQL("CREATE TABLE " + WxRecordColumns.tableName + " (" + WxRecordColumns.id + " INTEGER PRIMARY KEY," + WxRecordColumns.recId + " NUMERIC(16),"
				+ WxRecordColumns.customerId + " INTEGER," + WxRecordColumns.sender + " VARCHAR(100)," + WxRecordColumns.content + " TEXT," + WxRecordColumns.addTime
				+ " DATETIME," + WxRecordColumns.recType + " INTEGER," + WxRecordColumns.wxId + " VARCHAR(50)," + WxRecordColumns.localId + " NUMERIC(16),"
				+ WxRecordColumns.localStatus + " INTEGER," + WxRecordColumns.socketState + " INTEGER" + ");");
		db.execSQL("CREATE INDEX INDEX_WEIXINRECORD_RECID ON " + WxRecordColumns.tableName + " (" + WxRecordColumns.recId + ");");
		db.execSQL("CREATE INDEX INDEX_WEIXINRECORD_ADDTIME ON " + WxRecordColumns.tableName + " (" + WxRecordColumns.addTime + ");");

		// The columns are named senderName and recContent where the visitor and wx tables use
		// sender and content, and visitorId is VARCHAR(50) here against VARCHAR(35) in the visitor
		// table.
		db.execSQL("CREATE TABLE " + SdkRecordColumns.tableName + " (" + SdkRecordColumns.id + " INTEGER PRIMARY KEY," + SdkRecordColumns.recId + " NUMERIC(16),"
				+ SdkRecordColumns.customerId + " INTEGER," + SdkRecordColumns.senderName + " VARCHAR(100)," + SdkRecordColumns.recContent + " TEXT," + SdkRecordColumns.addTime
				+ " DATETIME," + SdkRecordColumns.recType + " INTEGER," + SdkRecordColumns.visitorId + " VARCHAR(50)," + SdkRecordColumns.localId + " NUMERIC(16),"
				+ SdkRecordColumns.localStatus + " INTEGER," + SdkRecordColumns.socketState + " INTEGER" + ");");
		db.execSQL("CREATE INDEX INDEX_SDKRECORD_RECID ON " + SdkRecordColumns.tableName + " (" + SdkRecordColumns.recId + ");");
		db.execSQL("CREATE INDEX INDEX_SDKRECORD_ADDTIME ON " + SdkRecordColumns.tableName + " (" + SdkRecordColumns.addTime + ");");

		// Colleague messages have no recId or customerId; they carry sender and receiver ids and a
		// sendTime, and all three are indexed.
		db.execSQL("CREATE TABLE " + ColleagueRecordColumns.tableName + " (" + ColleagueRecordColumns.id + " INTEGER PRIMARY KEY," + ColleagueRecordColumns.senderId + " INTEGER,"
				+ ColleagueRecordColumns.senderName + " VARCHAR(100)," + ColleagueRecordColumns.receiverId + " INTEGER," + ColleagueRecordColumns.recContent + " TEXT,"
				+ ColleagueRecordColumns.sendTime + " DATETIME," + ColleagueRecordColumns.localId + " NUMERIC(16)," + ColleagueRecordColumns.localStatus + " INTEGER" + ");");
		db.execSQL("CREATE INDEX INDEX_COLLRECORD_SENDERID ON " + ColleagueRecordColumns.tableName + " (" + ColleagueRecordColumns.senderId + ");");
		db.execSQL("CREATE INDEX INDEX_COLLRECORD_RECEIVERID ON " + ColleagueRecordColumns.tableName + " (" + ColleagueRecordColumns.receiverId + ");");
		db.execSQL("CREATE INDEX INDEX_COLLRECORD_SENDTIME ON " + ColleagueRecordColumns.tableName + " (" + ColleagueRecordColumns.sendTime + ");");

		// typeId is the primary key, and the common-word table below references it.
		db.execSQL("CREATE TABLE " + CommonWordTypeColumns.tableName + " (" + CommonWordTypeColumns.typeId + " INTEGER NOT NULL PRIMARY KEY," + CommonWordTypeColumns.content
				+ " VARCHAR(200)," + CommonWordTypeColumns.pid + " INTEGER," + CommonWordTypeColumns.belongType + " INTEGER," + CommonWordTypeColumns.compCsId + " INTEGER,"
				+ CommonWordTypeColumns.indexNo + " INTEGER," + CommonWordTypeColumns.levelNo + " INTEGER" + ");");
		db.execSQL("CREATE INDEX INDEX_COMMONWORDTYPE_BELONGTYPE ON " + CommonWordTypeColumns.tableName + " (" + CommonWordTypeColumns.belongType + ");");
		db.execSQL("CREATE INDEX INDEX_COMMONWORDTYPE_COMPCSID ON " + CommonWordTypeColumns.tableName + " (" + CommonWordTypeColumns.compCsId + ");");

		// Each common word points at a type row through typeId, with ON DELETE and ON UPDATE
		// CASCADE. SQLite applies the cascade only on connections where foreign key enforcement is
		// switched on, and this class does not switch it on.
		db.execSQL("CREATE TABLE " + CommonWordColumns.tableName + " (" + CommonWordColumns.id + " INTEGER NOT NULL PRIMARY KEY," + CommonWordColumns.typeId
				+ " INTEGER NOT NULL," + CommonWordColumns.title + " VARCHAR(200)," + CommonWordColumns.content + " TEXT," + CommonWordColumns.languageType + " VARCHAR(30),"
				+ CommonWordColumns.belongType + " INTEGER," + CommonWordColumns.compCsId + " INTEGER," + "FOREIGN KEY(" + CommonWordColumns.typeId + ") REFERENCES "
				+ CommonWordTypeColumns.tableName + "(" + CommonWordTypeColumns.typeId + ") ON DELETE CASCADE ON UPDATE CASCADE );");
		db.execSQL("CREATE INDEX INDEX_COMMONWORD_TYPEID ON " + CommonWordColumns.tableName + " (" + CommonWordColumns.typeId + ");");
		db.execSQL("CREATE INDEX INDEX_COMMONWORD_LANGUAGETYPE ON " + CommonWordColumns.tableName + " (" + CommonWordColumns.languageType + ");");
		db.execSQL("CREATE INDEX INDEX_COMMONWORD_BELONGTYPE ON " + CommonWordColumns.tableName + " (" + CommonWordColumns.belongType + ");");
		db.execSQL("CREATE INDEX INDEX_COMMONWORD_COMPCSID ON " + CommonWordColumns.tableName + " (" + CommonWordColumns.compCsId + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本升级时，删除所有表后重建
		db.execSQL("DROP TABLE IF EXISTS " + TdRecordColumns.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + WxRecordColumns.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + SdkRecordColumns.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + ColleagueRecordColumns.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + CommonWordTypeColumns.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + CommonWordColumns.tableName);
		// 删除键名含 cw_updateTime 的配置项，使同步时间清零
		SharedPrefsUtil.removeKeyLike(appContext, "cw_updateTime");

		// The old and new version numbers are ignored; every upgrade rebuilds the current schema
		// from empty.
		onCreate(db);
	}

	/**
	 * 客服访客聊天记录表列
	 */
	public final static class TdRecordColumns {
		/**
		 * The column classes only hold constants, and their private constructors keep them from
		 * being instantiated.
		 */
		private TdRecordColumns() {
		}

		// 定义列名
		public static final String	tableName		= "td_dialogRecord";

		/**
		 * id is the INTEGER PRIMARY KEY (rowid alias) of td_dialogRecord.
		 */
		public static final String	id				= "id";
		public static final String	recId			= "recId";
		public static final String	customerId		= "customerId";
		public static final String	sender			= "sender";
		public static final String	content			= "content";
		public static final String	addTime			= "addTime";
		public static final String	recType			= "recType";
		public static final String	msgType			= "msgType";
		public static final String	visitorId		= "visitorId";
		public static final String	localId			= "localId";
		public static final String	localStatus		= "localStatus";
		public static final String	socketState		= "socketState";
	}

	/**
	 * 微信聊天记录表列
	 */
	public final static class WxRecordColumns {
		private WxRecordColumns() {
		}

		// 定义列名
		public static final String	tableName		= "wx_dialogRecord";

		/**
		 * wxId replaces the visitorId and msgType columns of the visitor table.
		 */
		public static final String	id				= "id";
		public static final String	recId			= "recId";
		public static final String	customerId		= "customerId";
		public static final String	sender			= "sender";
		public static final String	content			= "content";
		public static final String	addTime			= "addTime";
		public static final String	recType			= "recType";
		public static final String	wxId			= "wxId";
		public static final String	localId			= "localId";
		public static final String	localStatus		= "localStatus";
		public static final String	socketState		= "socketState";
	}

	/**
	 * SDK聊天记录表列
	 */
	public final static class SdkRecordColumns {
		private SdkRecordColumns() {
		}

		// 定义列名
		public static final String	tableName		= "sdk_dialogRecord";

		/**
		 * senderName and recContent hold what the visitor and wx tables call sender and content.
		 */
		public static final String	id				= "id";
		public static final String	recId			= "recId";
		public static final String	customerId		= "customerId";
		public static final String	senderName		= "senderName";
		public static final String	recContent		= "recContent";
		public static final String	addTime			= "addTime";
		public static final String	recType			= "recType";
		public static final String	visitorId		= "visitorId";
		public static final String	localId			= "localId";
		public static final String	localStatus		= "localStatus";
		public static final String	socketState		= "socketState";
	}

	/**
	 * 同事聊天记录表列
	 */
	public final static class ColleagueRecordColumns {
		private ColleagueRecordColumns() {
		}

		// 定义列名
		public static final String	tableName		= "td_colleagueRecord";

		/**
		 * senderId, receiverId and sendTime are each indexed in onCreate.
		 */
		public static final String	id				= "id";
		public static final String	senderId		= "senderId";
		public static final String	senderName		= "senderName";
		public static final String	receiverId		= "receiverId";
		public static final String	recContent		= "recContent";
		public static final String	sendTime		= "sendTime";
		public static final String	localId			= "localId";
		public static final String	localStatus		= "localStatus";
	}

	/**
	 * 常用辞类型表列
	 */
	public final static class CommonWordTypeColumns {
		private CommonWordTypeColumns() {
		}

		// 定义列名
		public static final String	tableName		= "td_commonWordType";

		/**
		 * typeId is the value that td_commonWord.typeId references.
		 */
		public static final String	typeId			= "typeId";
		public static final String	content			= "content";
		public static final String	pid				= "pid";
		public static final String	belongType		= "belongType";
		public static final String	compCsId		= "compCsId";
		public static final String	indexNo			= "indexNo";
		public static final String	levelNo			= "levelNo";
	}

	/**
	 * 常用辞表列
	 */
	public final static class CommonWordColumns {
		private CommonWordColumns() {
		}

		// 定义列名
		public static final String	tableName		= "td_commonWord";

		public static final String	id				= "id";
		/**
		 * References td_commonWordType.typeId and is declared NOT NULL, so an insert must supply
		 * it.
		 */
		public static final String	typeId			= "typeId";
		public static final String	title			= "title";
		public static final String	content			= "content";
		public static final String	languageType	= "languageType";
		public static final String	belongType		= "belongType";
		public static final String	compCsId		= "compCsId";
	}
}
