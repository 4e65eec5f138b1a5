/*
 * Keeps a local SQLite store of chat records for four channels (online service, WeChat, SDK and
 * colleague), plus common-phrase categories and phrases, behind the ChatRepository interface. Each
 * data method takes the single cached connection from getDatabase and hands the SQL to a
 * DialogRecordRepository. Any exception is logged and turned into a fallback such as null, zero,
 * false, an empty list or Integer.MAX_VALUE. Batch saves open a transaction and commit roughly
 * every fifty items, so a failure rolls back only the open chunk. Online, WeChat and SDK saves
 * check for duplicates first, except saveLocalRecord and saveWxHistoryRecords. setDbHelper must be
 * called before any data method, because getDatabase opens its connection through that helper.
 */
package android.jalsavel.localdb.dialog;

import android.comm.util.StringUtil;
import android.database.sqlite.SQLiteDatabase;
import android.jalsavel.db.record.DialogRecordRepository;
import android.jalsavel.visitor.cache.DialogRecordDao;
import android.jalsavel.db.ChatDbHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地对话记录（在线客服、微信、SDK、同事）及常用语的数据库存取。
 */
public class SqliteDialogStore implements ChatRepository {

	/**
	 * Helper from which getDatabase opens the writable connection. It is replaced only through
	 * setDbHelper, which closes the previous helper first.
	 */
	private ChatDbHelper dbHelper;
	/**
	 * Connection cached by getDatabase and shared by every read and write here, so batch
	 * transactions and single-record calls run on the same handle. close closes it but keeps the
	 * reference, and getDatabase replaces it once isOpen reports false.
	 */
	private SQLiteDatabase database;
	/**
	 * Holds all the SQL. This class only picks the connection, manages batch transactions and
	 * turns exceptions into logged fallbacks.
	 */
	private DialogRecordRepository dao = new DialogRecordDao();

	@Override
	public void setDbHelper(ChatDbHelper dbHelper) {
		// The previous helper is closed before the swap. The cached database field is not reset
		// here, so getDatabase keeps returning it until it reports closed.
		if(this.dbHelper != null){
			this.dbHelper.close();
			this.dbHelper = null;
		}
		this.dbHelper = dbHelper;
	}

	@Override
	public ChatDbHelper getDbHelper() {
		return dbHelper;
	}

	///////////在线客服RECORD SQL///////////////////////////////////////////////////////////////////////////////
	/*批量保存在线会话*/
	@Override
	public void saveRecords(List<TdDialogRecordForm> records){
		// Normalizes each record, checks it with isDuplicate and inserts it in chunked
		// transactions. Duplicates and records that throw are skipped without advancing the chunk
		// counter. The caller's record objects are modified in place.
		SQLiteDatabase database = getDatabase();
		// count is tested before it is incremented, so the first commit happens at the 51st insert
		// and later ones every 50 inserts. For example, 120 inserts commit at insert 51 and insert
		// 101, and the last 19 are committed after the loop.
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();
			for(TdDialogRecordForm rec:records){
				try {
					// A message of type 811 carrying record type 9 is stored with record type 2
					// instead.
					if(rec.getMsgType() != null && rec.getMsgType() == 811 && rec.getRecType() == 9){
						rec.setRecType(2);
					}

					// 撤消的消息转为撤消提示记录。
					if(rec.getMsgType() != null && rec.getMsgType() == 803){
						rec.setRecType(3);
						rec.setMsgType(23);
						// The original content is replaced by a marker built around the customer
						// id. This runs before isDuplicate, so the duplicate check compares the
						// rewritten content.
						String content = "┣msg_content_undo§" + StringUtil.getString(rec.getCustomerId()) + "┫";

						rec.setRecContent(content);
					}

					boolean isDuplicate = isDuplicate(rec);
					if(isDuplicate){
						continue;
					}

					dao.insertTdRecord(database, rec);
				}catch (Exception e){
					// 出错的记录跳过，不计入提交计数。
					continue;
				}

				// Commits the rows inserted so far and opens a fresh transaction, so a later error
				// rolls back only the current chunk.
				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}
				count ++;
			}
			// Marks the last chunk successful. If the outer catch runs instead, endTransaction in
			// finally rolls back that open chunk, while chunks committed earlier stay.
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存临时本地消息出错！", e);
		}finally{
			// Pairs with the most recent beginTransaction, whether the loop finished or failed.
			database.endTransaction();
		}
	}

    /*保存临时本地消息*/
	@Override
	public void saveRecord(TdDialogRecordForm rec){
		// Inserts only when isDuplicate reports false. isDuplicate also returns false for records
		// missing key fields and when its own lookup fails, so such records are inserted.
		SQLiteDatabase database = getDatabase();
		try {
			boolean isDuplicate = isDuplicate(rec);
			if(!isDuplicate){
				dao.insertTdRecord(database, rec);
			}
		}catch(Exception e){
			CommonUtil.logError("保存临时本地消息出错！", e);
		}finally{
		}
	}

	@Override
	public void saveRecordIfNew(TdDialogRecordForm record) {
		// Same steps and the same fallback as saveRecord; only the log message differs.
		SQLiteDatabase database = getDatabase();
		try {
			boolean isDuplicate = isDuplicate(record);
			if(!isDuplicate){
				dao.insertTdRecord(database, record);
			}
		}catch(Exception e){
			CommonUtil.logError("保存临时本地消息(检测记录是否重复)出错！", e);
		}finally{
		}
	}

	/*检测本地会话记录是否重复*/
	@Override
    public boolean isDuplicate(TdDialogRecordForm rec){
		boolean isDuplicate = false;
		SQLiteDatabase database = getDatabase();
		try{
			// This variable holds getRecId, not getLocalId. It becomes the first key passed to
			// checkTdRecordExists, while rec.getLocalId is checked separately below.
			Long localId = rec.getRecId();
			Integer recType = rec.getRecType();
			Date addTime = rec.getAddTime();
			String recContent = rec.getRecContent();
			String sender = rec.getSender();

			// A record missing any of these four fields counts as new and will be inserted. sender
			// may be null and is still passed to the lookup.
			if(localId == null || recType == null || addTime == null || recContent == null){
				isDuplicate = false;
			}else{
				// A stored row with the same local id decides first. Only when there is no local
				// id, or no row for it, does the check compare record id, add time, sender,
				// content and type.
				if(rec.getLocalId() != null && findRecordByLocalId(rec.getLocalId()) != null){
					isDuplicate = true;
				}else{
					isDuplicate = dao.checkTdRecordExists(database, localId, addTime, sender, recContent, recType);
				}
			}
		}catch(Exception e){
			// A failed lookup counts the record as new, so callers insert it rather than drop it.
			isDuplicate = false;
			CommonUtil.logError("检测记录是否重复出错！", e);
		}finally{
		}
		return isDuplicate;
    }

	@Override
	public void saveLocalRecord(TdDialogRecordForm rec){
		// Writes through saveTdRecord with no duplicate check, unlike saveRecord and
		// saveRecordIfNew.
		SQLiteDatabase database = getDatabase();
		try {
			dao.saveTdRecord(database, rec);
		}catch(Exception e){
			CommonUtil.logError("保存临时本地消息出错(local)！", e);
		}finally{
		}
	}

	@Override
	public void updateRecordStatus(Long localId, Date recTime, Integer status, int sendType){
		SQLiteDatabase database = getDatabase();
		try{
			dao.updateTdLocalStatus(database, localId, recTime, status, sendType);
		}catch(Exception e){
			CommonUtil.logError("更新临时本地消息出错(local)！", e);
		}finally{
		}
	}

	@Override
	public void updateRecordContent(Long rcronId, String chatContent){
		SQLiteDatabase database = getDatabase();
		try{
			dao.updateTdLocalContent(database, rcronId, chatContent);
		}catch(Exception e){
			CommonUtil.logError("更新临时本地消息出错(local)！", e);
		}finally{
		}
	}

	@Override
	public List<TdDialogRecordForm> findRecords(String visitorId, String employeeId){
		List<TdDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			localRecords = dao.listLocalTdRecords(database, visitorId, employeeId);
		}catch(Exception e){
			CommonUtil.logError("获取临时本地消息出错！", e);
		}finally{
		}
		// Returns an empty list instead of null when the query fails or yields null.
		return localRecords != null ? localRecords :  new ArrayList<TdDialogRecordForm>();
	}

	@Override
	public List<TdDialogRecordForm> findTimeoutRecords(Integer employeeId, Integer sendType){
		List<TdDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			// Unlike findRecords, this result is returned as-is and is null when the query fails.
			localRecords = dao.listTimedOutTdRecords(database, employeeId, sendType);
		}catch(Exception e){
			CommonUtil.logError("获取我发送给访客超时记录出错！", e);
		}finally{
		}
		return localRecords;
	}

	@Override
	public String findLastRecordTime(){
		String addTime = "";
		SQLiteDatabase database = getReadableDatabase();
		try{
			addTime = dao.getLatestTdAddTime(database);
		}catch(Exception e){
			CommonUtil.logError("查询查找最后一条临时本地消息时间出错！", e);
		}finally{
		}
		// On failure, the value set before the query is returned unchanged.
		return addTime;
	}

	@Override
	public TdDialogRecordForm findLastMessage(String visitorId) {
		SQLiteDatabase database = getReadableDatabase();
		try{
			// The trailing return null is reached only when this call throws.
			return dao.getLastVisitorTdRecord(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("查找客服+访客发送的最后一条消息出错！", e);
		}finally{
		}
		return null;
	}

	@Override
	public TdDialogRecordForm findLastMessage(Long recId, Integer sender) {
		SQLiteDatabase database = getReadableDatabase();
		try{
			return dao.getLastTdRecord(database, recId, sender);
		}catch(Exception e){
			CommonUtil.logError("查找客服+访客发送的最后一条消息出错！", e);
		}finally{
		}
		return null;
	}

	@Override
	public TdDialogRecordForm findRecordByLocalId(Long localId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			return dao.getTdRecordByLocalId(database, localId);
		}catch(Exception e){
			CommonUtil.logError("根据localId查找对应记录出错！", e);
		}finally{
		}
		return null;
	}

	@Override
	public int countRecords(String visitorId, int sendType){
		SQLiteDatabase database = getReadableDatabase();
		int rows = 0;
		try{
			// Falls back to 0 when the count fails.
			rows = dao.countVisitorTdPages(database, visitorId, sendType);
		}catch(Exception e){
			CommonUtil.logError("获取记录总数出错！", e);
		}finally{
		}
		return rows;
	}

	@Override
	public QueryResult<TdDialogRecordForm> queryRecordPage(int size, int sendType, String visitorId){
		SQLiteDatabase database = getReadableDatabase();
		QueryResult<TdDialogRecordForm> qr = null;
		try{
			qr = dao.queryVisitorTdPage(size, sendType, database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("获取分页临时本地消息出错！", e);
		}finally{
		}
		// qr stays null on failure, so callers receive null rather than an empty page.
		return qr;
	}

	/*在线会话搜索*/
	@Override
    public List<TdDialogRecordForm> searchRecords(String visitorId, String searchKey, int maxCount){
		SQLiteDatabase database = getReadableDatabase();
		List<TdDialogRecordForm> records = null;
		try{
			records = dao.searchVisitorTdRecords(database, visitorId, searchKey, maxCount);
		}catch(Exception e){
			CommonUtil.logError("查找本地消息出错！", e);
		}finally{
		}
		// Returns null on failure, unlike the WeChat and SDK searches, which fall back to an empty
		// list.
		return records;
    }

	@Override
	public int findRecordPageIndex(String visitorId, Long recId, Date addTime, int sendType){
		SQLiteDatabase database = getReadableDatabase();
		int page;
		try{
			page = dao.findTdRecordPage(database, visitorId, recId, addTime, sendType);
		}catch(Exception e){
			// Integer.MAX_VALUE marks a failed lookup rather than a real page number.
			page = Integer.MAX_VALUE;
			CommonUtil.logError("查找本地消息 对应的分页出错！", e);
		}finally{
		}
		return page;
	}

	@Override
	public List<TdDialogRecordForm> findExpiredRecords(int expiredDays){
		List<TdDialogRecordForm> records = null;

		SQLiteDatabase database = getReadableDatabase();
		try{
			records = dao.listRecentTdRecords(database, expiredDays);
		}catch(Exception e){
			CommonUtil.logError("获取前x消失本地消息出错！", e);
		}finally{
		}
		return records;
	}

	@Override
	public int deleteRecord(Long rowId){
		// Deletes also go through getReadableDatabase, which returns the same writable connection
		// as getDatabase.
		SQLiteDatabase database = getReadableDatabase();
		int row = 0;
		try{
			row = dao.deleteTdRecordsByRecId(database, rowId);
		}catch(Exception e){
			CommonUtil.logError("删除本地消息出错！", e);
		}finally{
		}
		return row;
	}

	@Override
	public int deleteRecordByLocalId(Long rowId){
		SQLiteDatabase database = getReadableDatabase();
		int row = 0;
		try{
			row = dao.deleteTdRecordsById(database, rowId);
		}catch(Exception e){
			CommonUtil.logError("删除本地消息出错 222！", e);
		}finally{
		}
		return row;
	}

	@Override
	public int deleteRecords(String specVisitorId, Long specRowId) {
		SQLiteDatabase database = getReadableDatabase();
		int row = 0;
		try{
			row = dao.deleteOtherVisitorTdRecords(database, specVisitorId, specRowId);
		}catch(Exception e){
			CommonUtil.logError("删除本地消息出错 333！", e);
		}finally{
		}
		return row;
	}

	@Override
	public boolean hasVisitorChatted(Long recId) {
		SQLiteDatabase database = getReadableDatabase();
		boolean has = false;
		try{
			has = dao.hasTdRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("判断访客是否曾经对话过! ", e);
		}finally{
		}
		return has;
	}

	@Override
	public boolean hasVisitorChatted(String visitorId){
		boolean has = false;
		// When CommonUtil.isEmpty accepts the id, false is returned without querying the database.
		if(!CommonUtil.isEmpty(visitorId)){
			SQLiteDatabase database = getReadableDatabase();
			try{
				has = dao.hasVisitorTdRecords(database, visitorId);
			}catch(Exception e){
				CommonUtil.logError("判断访客是否曾经对话过! ", e);
			}finally{
			}
		}
		return has;
	}

	///////////在线客服RECORD SQL///////////////////////////////////////////////////////////////////////////////////////////////////



	///////////微信RECORD SQL///////////////////////////////////////////////////////////////////////////////
	@Override
	public void saveWxRecords(Long recId, List<WxDialogRecordForm> records){
		// Passes a null visitor id, which insertWxRecord then receives for every record.
		saveWxRecords(recId, null, records);
	}

	/*微信-批量保存临时本地消息*/
	@Override
	public void saveWxRecords(Long recId, String visitorId, List<WxDialogRecordForm> records){
		SQLiteDatabase database = getDatabase();
		// Same chunking as saveRecords: the first commit comes at the 51st insert, then every 50.
		// Records skipped by either check do not advance count.
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();
			//先获取本地已有消息ID集合。
			List<Long> localIds = dao.listWxLocalIds(getReadableDatabase(), recId);

			for(WxDialogRecordForm rec:records){
				Long lid = rec.getLocalId();
				// Records without a local id skip this test and rely on isWxDuplicate alone.
				if(lid != null && localIds.contains(lid)){
					continue;
				}

				boolean isDuplicate = isWxDuplicate(rec);
				if(isDuplicate){
					continue;
				}

				// There is no per-record try here, so one failing insert ends the loop and the
				// open chunk is rolled back.
				dao.insertWxRecord(database, rec, visitorId);

				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}

				count++;
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存微信本地消息出错！", e);
		}finally{
			database.endTransaction();
		}
	}

    /*微信-保存临时本地消息*/
	@Override
	public void saveWxRecord(WxDialogRecordForm rec, String visitorId){
		SQLiteDatabase database = getDatabase();
		try {
			boolean isDuplicate = isWxDuplicate(rec);
			if(!isDuplicate){
				dao.insertWxRecord(database, rec, visitorId);
			}
		}catch(Exception e){
			CommonUtil.logError("保存微信本地消息出错！", e);
		}finally{
		}
	}

	/*微信-检测本地会话记录是否重复*/
	@Override
	public boolean isWxDuplicate(WxDialogRecordForm rec){
		boolean isDuplicate = false;

		SQLiteDatabase database = getDatabase();
		try{
			Long recId = rec.getRecId();
			Integer recType = rec.getRecType();
			Date recTime = rec.getSendTime();
			String addResult = rec.getContent();
			String visitorId = rec.getSender();

			// Same rule as isDuplicate: a missing record id, type, send time or content counts as
			// new. No local-id lookup is made; the sender is passed as the visitor key.
			if(recId == null || recType == null || recTime == null || addResult == null){
				isDuplicate = false;
			}else{
				isDuplicate = dao.checkWxRecordExists(database, recId, recTime, visitorId, addResult, recType);
			}
		}catch(Exception e){
			isDuplicate = false;
			CommonUtil.logError("检测记录是否重复出错！", e);
		}finally{
		}
		return isDuplicate;
	}

	/*微信-获取本地消息*/
	@Override
	public List<WxDialogRecordForm> findWxRecords(Long recId){
		List<WxDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			localRecords = dao.listWxRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("获取微信临时本地消息出错！", e);
		}finally{
		}
		// Returns an empty list instead of null on failure or a null result.
		return localRecords == null ? new ArrayList<WxDialogRecordForm>() : localRecords;
	}

	@Override
	public List<WxDialogRecordForm> findWxRecords(String visitorId, String receiver){
		List<WxDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			localRecords = dao.listLocalWxRecords(database, visitorId, receiver);
		}catch(Exception e){
			CommonUtil.logError("获取微信临时本地消息出错！", e);
		}finally{
		}
		return localRecords == null ? new ArrayList<WxDialogRecordForm>() : localRecords;
	}

	@Override
	public WxDialogRecordForm findLastWxRecord(Long localId){
		SQLiteDatabase database = getReadableDatabase();
		WxDialogRecordForm rec = null;
		try{
			rec = dao.getLastWxRecord(database, localId);
		}catch(Exception e){
			CommonUtil.logError("获取微信临时本地消息(最后一条记录)出错！", e);
		}finally{
		}
		return rec;
	}

	@Override
	public WxDialogRecordForm findLastWxRecord(String visitorId) {
		SQLiteDatabase database = getReadableDatabase();
		WxDialogRecordForm rec = null;
		try{
			rec = dao.getLastWxRecordByWxId(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("获取微信临时本地消息(最后一条记录)出错！", e);
		}finally{
		}
		return rec;
	}

	@Override
	public void updateWxRecordStatus(Long localId, Date recTime, Integer status, int sendType){
		SQLiteDatabase database = getDatabase();
		try{
			dao.updateWxLocalStatus(database, localId, recTime, status, sendType);
		}catch(Exception e){
			CommonUtil.logError("更新微信本地消息出错(local)！", e);
		}finally{
		}
	}

	@Override
	public void updateWxRecordContent(Long rcronId, String chatContent){
		SQLiteDatabase database = getDatabase();
		try{
		    dao.updateWxLocalContent(database, rcronId, chatContent);
		}catch(Exception e){
			CommonUtil.logError("更新微信本地消息出错(local)！", e);
		}finally{
		}
	}

	/*微信-删除访客记录*/
	@Override
	public void deleteWxRecords(Long recId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteWxRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("删除本地微信对话记录出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteWxRecord(String visitorId) {
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteWxRecordsByWxId(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("删除本地微信对话记录出错！", e);
		}finally{
		}
	}

	/*微信-删除所有访客记录*/
	@Override
	public void deleteAllWxRecords(){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.clearWxRecords(database);
		}catch(Exception e){
			CommonUtil.logError("删除本地微信对话记录出错！", e);
		}finally{
		}
	}

	@Override
	public void saveWxHistoryRecords(String visitorId, List<WxDialogRecordForm> records){
		// Every record goes to addWxRecordNoop with no local-id or duplicate check, using the same
		// 51-then-50 commit chunking.
		SQLiteDatabase database = getDatabase();
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();

			for(WxDialogRecordForm rec:records){
				dao.addWxRecordNoop(database, visitorId, rec);

				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}

				count++;
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存微信本地消息(历史)出错！", e);
		}finally{
			database.endTransaction();
		}
	}

	@Override
	public List<WxDialogRecordForm> findWxHistoryRecords(Long recId){
		List<WxDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			localRecords = dao.emptyWxRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("获取微信临时本地消息(历史)出错！", e);
		}finally{
		}
		// Returns an empty list instead of null.
		return localRecords == null ? new ArrayList<WxDialogRecordForm>() : localRecords;
	}

	@Override
	public void deleteWxHistoryRecords(String visitorId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.clearWxVisitorNoop(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("删除微信本地消息(历史)出错！", e);
		}finally{
		}
	}

	@Override
	public QueryResult<WxDialogRecordForm> queryWxRecordPage(String visitorId, int pageindex, int maxCount) {
		SQLiteDatabase database = getReadableDatabase();
		QueryResult<WxDialogRecordForm> qr = null;
		try{
			qr = dao.queryWxRecordPage(database, visitorId, pageindex, maxCount);
		}catch(Exception e){
			CommonUtil.logError("获取微信对话记录(分页)出错！", e);
		}finally{
		}
		return qr;
	}

	@Override
	public int findWxRecordPageIndex(String visitorId, Long recId, Date recTime, int sendType){
		SQLiteDatabase database = getReadableDatabase();
		int pageindex = 0;
		try{
			pageindex = dao.countWxPages(database, visitorId, recId, recTime, sendType);
		}catch(Exception e){
			// Integer.MAX_VALUE marks failure rather than a real page.
			pageindex = Integer.MAX_VALUE;
			CommonUtil.logError("获取微信对话记录所在页数出错！", e);
		}finally{
		}
		return pageindex;
	}

	@Override
	public List<WxDialogRecordForm> searchWxRecords(String visitorId, String searchKey, int maxCount){
		SQLiteDatabase database = getReadableDatabase();
		List<WxDialogRecordForm> localRecords = null;
		try{
			localRecords = dao.searchWxRecords(database, visitorId, searchKey, maxCount);
		}catch(Exception e){
			CommonUtil.logError("搜索微信对话记录出错！", e);
		}finally{
		}
		return localRecords == null ? new ArrayList<WxDialogRecordForm>() : localRecords;
	}
	///////////微信RECORD SQL///////////////////////////////////////////////////////////////////////////////////////////////////



	///////////SDK RECORD SQL///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void saveSdkRecords(Long recId, List<SdkTdDialogRecordForm> records){
		// Passes a null visitor id to each insert.
		saveSdkRecords(recId, null, records);
	}

	/*SDK-批量保存临时本地消息*/
	@Override
	public void saveSdkRecords(Long recId, String visitorId, List<SdkTdDialogRecordForm> records){
		SQLiteDatabase database = getDatabase();
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();
			//先获取本地已有消息ID集合。
			List<String> localIds = dao.listSdkLocalIds(getReadableDatabase(), recId);

			for(SdkTdDialogRecordForm rec:records){
				String lid = rec.getLocalId();
				if(StringUtil.isNotEmpty(lid) && localIds.contains(lid)){
					continue;
				}

				boolean isDuplicate = isSdkDuplicate(rec);
				if(isDuplicate){
					continue;
				}

				// No per-record try: an exception here ends the batch and rolls back the open
				// chunk.
				dao.insertSdkRecord(database, rec, visitorId);
				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}
				count ++;
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存SDK本地消息出错！", e);
		}finally{
			database.endTransaction();
		}
	}

    /*SDK-保存临时本地消息*/
	@Override
	public void saveSdkRecord(SdkTdDialogRecordForm rec, String visitorId) {
		SQLiteDatabase database = getDatabase();
		try {
			boolean isDuplicate = isSdkDuplicate(rec);
			if(!isDuplicate){
				dao.insertSdkRecord(database, rec, visitorId);
			}
		}catch(Exception e){
			CommonUtil.logError("保存SDK本地消息出错！", e);
		}finally{
		}
	}

	/*SDK-检测本地会话记录是否重复*/
	@Override
    public boolean isSdkDuplicate(SdkTdDialogRecordForm rec) {
		boolean isDuplicate = false;

		SQLiteDatabase database = getDatabase();
		try{
			Long recId = rec.getRecId();
			Integer recType = rec.getRecType();
			Date addTime = rec.getAddTime();
			String recContent = rec.getRecContent();
			String senderName = rec.getSenderName();
			String localId = rec.getLocalId();

			// Unlike the WeChat check, a missing local id also makes the record count as new. The
			// local id and sender name both go into the lookup.
			if(recId == null || recType == null || addTime == null || recContent == null || localId == null){
				isDuplicate = false;
			}else{
				isDuplicate = dao.checkSdkRecordExists(database, recId, addTime, senderName, recContent, recType, localId);
			}
		}catch(Exception e){
			isDuplicate = false;
			CommonUtil.logError("检测记录是否重复出错！", e);
		}finally{
		}
		return isDuplicate;
    }

	/*SDK-获取本地消息*/
	@Override
	public List<SdkTdDialogRecordForm> findSdkRecords(Long recId){
		List<SdkTdDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			localRecords = dao.listSdkRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("获取SDK临时本地消息出错！", e);
		}finally{
		}
		return localRecords == null ? new ArrayList<SdkTdDialogRecordForm>() : localRecords;
	}

	@Override
	public List<SdkTdDialogRecordForm> findSdkRecords(String visitorId, String receiver){
		List<SdkTdDialogRecordForm> localRecords = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			localRecords = dao.listLocalSdkRecords(database, visitorId, receiver);
		}catch(Exception e){
			CommonUtil.logError("获取SDK临时本地消息出错！", e);
		}finally{
		}
		return localRecords == null ? new ArrayList<SdkTdDialogRecordForm>() : localRecords;
	}

	@Override
	public SdkTdDialogRecordForm findLastSdkRecord(Long recId){
		SQLiteDatabase database = getReadableDatabase();
		SdkTdDialogRecordForm rec = null;
		try{
			rec = dao.getLastSdkRecord(database, recId);
		}catch(Exception e){
			CommonUtil.logError("获取SDK临时本地消息(最后一条记录)出错！", e);
		}finally{
		}
		return rec;
	}

	@Override
	public SdkTdDialogRecordForm findLastSdkRecord(String visitorId){
		SQLiteDatabase database = getReadableDatabase();
		SdkTdDialogRecordForm rec = null;
		try{
			rec = dao.getLastSdkRecordByVisitor(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("获取SDK临时本地消息(最后一条记录)出错！", e);
		}finally{
		}
		return rec;
	}

	@Override
	public void updateSdkRecordStatus(String localId, Date recTime, Integer status, int sendType){
		SQLiteDatabase database = getDatabase();
		try{
			dao.updateSdkLocalStatus(database, localId, recTime, status, sendType);
		}catch(Exception e){
			CommonUtil.logError("更新SDK本地消息出错(local)！", e);
		}finally{
		}
	}

	@Override
	public void updateSdkRecordContent(String localId, String chatContent){
		SQLiteDatabase database = getDatabase();
		try{
		    dao.updateSdkLocalContent(database, localId, chatContent);
		}catch(Exception e){
			CommonUtil.logError("更新SDK本地消息出错(local)！", e);
		}finally{
		}
	}

	@Override
	public int findSdkRecordPageIndex(String visitorId, Long recId, Date recTime, int sendType){
		SQLiteDatabase database = getReadableDatabase();
		int pageindex = 0;
		try{
			pageindex = dao.countSdkPages(database, visitorId, recId, recTime, sendType);
		}catch(Exception e){
			// Integer.MAX_VALUE marks failure rather than a real page.
			pageindex = Integer.MAX_VALUE;
			CommonUtil.logError("获取SDK对话记录所在页数出错！", e);
		}finally{
		}
		return pageindex;
	}

	@Override
	public QueryResult<SdkTdDialogRecordForm> querySdkRecordPage(String visitorId, int pageindex, int maxCount){
		SQLiteDatabase database = getReadableDatabase();
		QueryResult<SdkTdDialogRecordForm> qr = null;
		try{
			qr = dao.querySdkRecordPage(database, visitorId, pageindex, maxCount);
		}catch(Exception e){
			CommonUtil.logError("获取SDK对话记录(分页)出错！", e);
		}finally{
		}
		// Returns null on failure.
		return qr;
	}

	@Override
	public List<SdkTdDialogRecordForm> searchSdkRecords(String visitorId, String searchKey, int maxCount){
		SQLiteDatabase database = getReadableDatabase();
		List<SdkTdDialogRecordForm> localRecords = null;
		try{
			localRecords = dao.searchSdkRecords(database, visitorId, searchKey, maxCount);
		}catch(Exception e){
			CommonUtil.logError("搜索SDK对话记录出错！", e);
		}finally{
		}
		return localRecords == null ? new ArrayList<SdkTdDialogRecordForm>() : localRecords;
	}

	/*SDK-删除访客记录*/
	@Override
	public void deleteSdkRecord(Long recId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteSdkRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("删除本地SDK对话记录出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteSdkRecord(String visitorId) {
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteSdkRecordsByVisitor(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("删除本地SDK对话记录出错！", e);
		}finally{
		}
	}

	/*SDK-删除所有访客记录*/
	@Override
	public void deleteAllSdkRecords(){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.clearSdkRecords(database);
		}catch(Exception e){
			CommonUtil.logError("删除本地SDK对话记录出错！", e);
		}finally{
		}
	}

	@Override
	public boolean hasSdkVisitorChatted(Long recId){
		SQLiteDatabase database = getReadableDatabase();
		boolean has = false;
		try{
			has = dao.hasSdkRecords(database, recId);
		}catch(Exception e){
			CommonUtil.logError("判断SDK访客是否曾经对话过! ", e);
		}finally{
		}
		return has;
	}


	@Override
	public boolean hasSdkVisitorChatted(String visitorId) {
		SQLiteDatabase database = getReadableDatabase();
		boolean has = false;
		try{
			has = dao.hasSdkRecordsByVisitor(database, visitorId);
		}catch(Exception e){
			CommonUtil.logError("判断SDK访客是否曾经对话过! ", e);
		}finally{
		}
		return has;
	}
	///////////SDK RECORD SQL///////////////////////////////////////////////////////////////////////////////////////////////////


	/////////同事相关 SQL///////////////////////////////////////////////////////////////////////////////
	@Override
	public void saveColleagueRecords(List<OcColleagueDialogRecordForm> colleagues) {
		// Colleague records are inserted with no duplicate check, using the same chunking: the
		// first commit comes at the 51st insert, then every 50.
		SQLiteDatabase database = getDatabase();
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();
			for(OcColleagueDialogRecordForm colle:colleagues){
				dao.insertColleagueRecord(database, colle);

				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}
				count ++;
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存同事本地消息出错！", e);
		}finally{
			database.endTransaction();
		}
	}

	@Override
	public void saveColleagueRecord(OcColleagueDialogRecordForm colleague) {
		SQLiteDatabase database = getDatabase();
		try{
			dao.insertColleagueRecord(database, colleague);
		}catch(Exception e){
			CommonUtil.logError("保存同事本地消息出错！", e);
		}finally{
		}
	}

	@Override
	public List<OcColleagueDialogRecordForm> findColleagueRecords(Integer fromId, Integer toId, String searchKey) {
		SQLiteDatabase database = getReadableDatabase();
		List<OcColleagueDialogRecordForm> records = null;
		try{
			records = dao.listColleagueRecords(database, fromId, toId, searchKey);

		}catch(Exception e){
			CommonUtil.logError("获取同事本地消息出错！", e);
		}finally{
		}
		// Returns an empty list instead of null.
		return records != null ? records : new ArrayList<OcColleagueDialogRecordForm>();
	}

	@Override
	public int countColleagueRecords(Integer fromId, Integer toId, int recType){
		SQLiteDatabase database = getReadableDatabase();
		int rows = 0;
		try{
			rows = dao.countColleaguePages(database, fromId, toId, recType);
		}catch(Exception e){
			CommonUtil.logError("获取记录总数出错！", e);
		}finally{
		}
		return rows;
	}

	@Override
	public QueryResult<OcColleagueDialogRecordForm> queryColleagueRecordPage(int recType, int size, Integer fromId, Integer toId){
		SQLiteDatabase database = getReadableDatabase();
		QueryResult<OcColleagueDialogRecordForm> qr = null;
		try{
			qr = dao.queryColleagueRecordPage(database, recType, size, fromId, toId);
		}catch(Exception e){
			CommonUtil.logError("获取同事分页临时本地消息出错！", e);
		}finally{
		}
		// Returns null on failure.
		return qr;
	}

	@Override
	public int deleteColleagueRecords(Integer toId){
		SQLiteDatabase database = getReadableDatabase();
		int row = 0;
		try{
			row = dao.deleteColleagueRecords(database, toId);
		}catch(Exception e){
			CommonUtil.logError("删除同事本地消息出错！", e);
		}finally{
		}
		return row;
	}
	/////////同事相关 SQL///////////////////////////////////////////////////////////////////////////////


	/*删除所有本地在线客服消息*/
	@Override
	public int deleteAllOnlineRecords(){
		SQLiteDatabase database = getReadableDatabase();
		int row = 0;
		try{
			row = dao.clearAllRecords(database);
		}catch(Exception e){
			CommonUtil.logError("删除所有本地消息(在线客服)出错！", e);
		}finally{
		}
		return row;
	}

	/*删除所有本地微客服消息*/
	@Override
	public int deleteAllWxServiceRecords(){
		SQLiteDatabase database = getReadableDatabase();
		int row = 0;
		try{
			row = dao.clearRecordsNoop(database);
		}catch(Exception e){
			CommonUtil.logError("删除所有本地消息(微客服)出错！", e);
		}finally{
		}
		return row;
	}


	///////////常用语分类RECORD SQL///////////////////////////////////////////////////////////////////////////////
	/*常用语分类-批量保存*/
	@Override
	public void saveCommonLangTypes(List<CcCommonLangTypeForm> types){
		SQLiteDatabase database = getDatabase();
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();

			for(CcCommonLangTypeForm type:types){
				// Null entries and entries without a type id are skipped before the counter moves.
				if(type == null || type.getTypeId() == null){
					continue;
				}

				// Tries an update first and inserts only when the update reports zero rows or
				// fewer, so the batch works as an upsert.
				int row = dao.updateCommonWordType(database, type);
				if(row <= 0){
					dao.insertCommonWordType(database, type);
				}

				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}
				count ++;
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存常用语分类出错！", e);
		}finally{
			database.endTransaction();
		}
	}

	/*常用语分类-获取本地分类*/
	@Override
	public List<CcCommonLangTypeForm> findCommonLangTypes(Integer userId, Integer companyId, Integer type){
		List<CcCommonLangTypeForm> types = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			types = dao.listCommonWordTypes(database, userId, companyId, type);
		}catch(Exception e){
			CommonUtil.logError("获取常用语分类出错！", e);
		}finally{
		}
		// May return null, on failure or when the query yields null.
		return types;
	}

	@Override
	public void deleteCommonLangType(Integer typeId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteCommonWordType(database, typeId);
		}catch(Exception e){
			CommonUtil.logError("删除常用语分类出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteCommonLangTypes(List<Integer> typeIds){
		SQLiteDatabase database = getReadableDatabase();
		try{
			// No transaction wraps this loop. An exception stops the remaining deletions while
			// earlier ones stay applied.
			for(Integer typeId:typeIds){
				dao.deleteCommonWordType(database, typeId);
			}
		}catch(Exception e){
			CommonUtil.logError("删除常用语分类出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteAllCommonLangTypes(){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.clearCommonWordTypes(database);
		}catch(Exception e){
			CommonUtil.logError("删除常用语分类出错！", e);
		}finally{
		}
	}
	///////////常用语分类RECORD SQL///////////////////////////////////////////////////////////////////////////

	///////////常用语RECORD SQL///////////////////////////////////////////////////////////////////////////////
	/*常用语-批量保存*/
	@Override
	public void saveCommonLangs(List<CcCommonLangForm> langs){
		SQLiteDatabase database = getDatabase();
		int commitKey = 50, count = 0;
		try {
			database.beginTransaction();

			for(CcCommonLangForm lang:langs){
				// A phrase needs both its own id and a type id; others are skipped without
				// advancing the counter.
				if(lang == null || lang.getId() == null || lang.getTypeId() == null){
					continue;
				}

				// Same upsert as for categories: insert only when the update changed no row.
				int row = dao.updateCommonWord(database, lang);
				if(row <= 0){
					dao.insertCommonWord(database, lang);
				}

				if(count >= commitKey){
					database.setTransactionSuccessful();
					database.endTransaction();
					database.beginTransaction();
					count = 0;
				}
				count ++;
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			CommonUtil.logError("批量保存常用语出错！", e);
		}finally{
			database.endTransaction();
		}
	}

	/*常用语-获取本地常用语*/
	@Override
	public List<CcCommonLangForm> findCommonLangs(Integer typeId, String commError, Integer userId, Integer companyId){
		List<CcCommonLangForm> langs = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			langs = dao.listCommonWordsByType(database, typeId, commError, userId, companyId);
		}catch(Exception e){
			CommonUtil.logError("获取常用语出错！", e);
		}finally{
		}
		// May return null, on failure or when the query yields null.
		return langs;
	}

	@Override
    public List<CcCommonLangForm> findCommonLangs(String commError, Integer userId, Integer companyId){
		List<CcCommonLangForm> langs = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			langs = dao.searchCommonWords(database, commError, userId, companyId);
		}catch(Exception e){
			CommonUtil.logError("获取常用语出错！", e);
		}finally{
		}
		return langs;
	}

	@Override
	public List<CcCommonLangForm> findCompanyAndPersonalCommonLangs(int pageIndex, int maxCount, String commError, Integer userId, Integer companyId, String withUserids){
		List<CcCommonLangForm> langs = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			// Returns null on failure.
			langs = dao.pageCompanyCommonWords(database, pageIndex, maxCount, commError, userId, companyId, withUserids);
		}catch(Exception e){
			CommonUtil.logError("获取公司+自己常用语出错！", e);
		}finally{
		}
		return langs;
	}

	@Override
	public List<CcCommonLangForm> findColleagueCommonLangs(int pageIndex, int maxCount, String commError, Integer userId, String withUserids){
		List<CcCommonLangForm> langs = null;
		SQLiteDatabase database = getReadableDatabase();
		try{
			langs = dao.pageColleagueCommonWords(database, pageIndex, maxCount, commError, userId, withUserids);
		}catch(Exception e){
			CommonUtil.logError("获取同事常用语出错！", e);
		}finally{
		}
		return langs;
	}

	@Override
	public void updateCommonLang(Long ccId, String content){
		SQLiteDatabase database = getDatabase();
		try{
			dao.updateCommonWordContent(database, ccId, content);
		}catch(Exception e){
			CommonUtil.logError("更新常用语出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteCommonLang(Long langId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteCommonWord(database, langId);
		}catch(Exception e){
			CommonUtil.logError("删除常用语出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteCommonLangs(List<Long> langIds){
		SQLiteDatabase database = getReadableDatabase();
		try{
			// No transaction wraps this loop. A failed delete stops the rest, and those already
			// deleted stay deleted.
			for(Long langId:langIds){
				dao.deleteCommonWord(database, langId);
			}
		}catch(Exception e){
			CommonUtil.logError("删除常用语出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteCompanyAndPersonalCommonLangs(String commError, Integer userId, Integer companyId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteCompanyCommonWords(database, commError, userId, companyId);
		}catch(Exception e){
			CommonUtil.logError("删除常用语(公司+个人)出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteColleagueCommonLangs(String commError, Integer companyId){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.deleteColleagueCommonWords(database, commError, companyId);
		}catch(Exception e){
			CommonUtil.logError("删除常用语(同事)出错！", e);
		}finally{
		}
	}

	@Override
	public void deleteAllCommonLangs(){
		SQLiteDatabase database = getReadableDatabase();
		try{
			dao.clearCommonWords(database);
		}catch(Exception e){
			CommonUtil.logError("删除常用语(所有)出错！", e);
		}finally{
		}
	}
	///////////常用语RECORD SQL///////////////////////////////////////////////////////////////////////////////

	/*关闭对话库*/
	@Override
	public void close(){
		// Closes the connection and the helper but keeps both references, so a later getDatabase
		// sees a closed handle and opens a new one through the same helper.
		if(database != null){
            database.close();
		}
		if(dbHelper != null){
			dbHelper.close();
		}
	}

	/**
	 * Synchronized, so concurrent first callers do not each open a connection. The connection is
	 * reopened through dbHelper whenever the cached one is missing or closed, so dbHelper must
	 * already be set.
	 */
	public synchronized SQLiteDatabase getDatabase(){
		if(database == null || !database.isOpen()){
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Reads get the same writable connection; no separate read-only handle exists.
	 */
	private SQLiteDatabase getReadableDatabase(){
		return getDatabase();
	}
}
