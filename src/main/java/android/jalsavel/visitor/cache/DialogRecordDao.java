/*
 * Keeps a local SQLite copy of chat history and canned replies. It uses four message tables:
 * td_dialogRecord for web visitors, wx_dialogRecord, sdk_dialogRecord, and td_colleagueRecord for
 * messages between two staff ids, plus td_commonWordType and td_commonWord. Most methods take an
 * open SQLiteDatabase from the caller, run one statement, and copy Cursor columns by fixed index
 * into form objects, so every reader depends on each table's column order. Writers turn Date
 * fields into text with CommonUtil.formatDateTimeNullable, readers parse that text back with
 * CommonUtil.parseDateTime, and SQL ordering and time filters compare the stored strings. The only
 * shared state is the session store taken in the constructor, which maps a recId to a visitorId or
 * wxId when a record lacks one.
 */
package android.jalsavel.visitor.cache;

import android.annotation.SuppressLint;
import android.comm.util.StringUtil;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.db.record.DialogRecordRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.CommonUtil;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天记录数据库操作类
 */public class DialogRecordDao  implements DialogRecordRepository{

	/**
	 * Session store used to resolve a visitorId or wxId from a recId when a record does not carry
	 * one. It is fetched once in the constructor.
	 */
	private ChatSession visitorStore;

	/**
	 * The session store is fetched once here and reused by the three lookup helpers, so every
	 * visitorId and wxId fallback in this object asks the same ChatSession instance for as long as
	 * the object lives.
	 */
	public DialogRecordDao(){
		this.visitorStore = ServiceManager.getInstance().getSyncService();
	}

	/**
	 * Returns null when the session store holds no visitor info for recId.
	 */
	private String getTdVisitorId(Long recId) {
		String visitorId = null;
		// Asks the session store for the web-visitor entry of this recId. insertTdRecord,
		// saveTdRecord, deleteTdRecordsByRecId and hasTdRecords all resolve their visitorId
		// through this helper.
		TdVisitorInfoMobileForm visitorInfo = visitorStore
				.getMobileVisitor(recId);
		if (visitorInfo != null) {
			visitorId = visitorInfo.getVisitorId();
		}
		return visitorId;
	}

	/**
	 * Same lookup as getTdVisitorId, but for WeChat dialogs. It returns the dialog's wxId, or null
	 * when the store has no dialog for recId, and insertWxRecord is its only caller.
	 */
	private String getWxVisitorId(Long recId) {
		String visitorId = null;
		WxVisitorDialogForm visitorInfo = visitorStore
				.getWxDialog(recId);
		if (visitorInfo != null) {
			visitorId = visitorInfo.getWxId();
		}
		return visitorId;
	}

	/**
	 * SDK counterpart of getTdVisitorId. It returns the SDK visitor's visitorId or null, and is
	 * used by insertSdkRecord and hasSdkRecords.
	 */
	private String getSdkVisitorId(Long recId) {
		String visitorId = null;
		SdkTdVisitorInfoForm visitorInfo = visitorStore
				.getSdkVisitor(recId);
		if (visitorInfo != null) {
			visitorId = visitorInfo.getVisitorId();
		}
		return visitorId;
	}

	@Override
	public Boolean checkTdRecordExists(SQLiteDatabase db, Long recId, Date addTime,
								String sender, String content, Integer recType) throws Exception {

		// A duplicate is any row with the same recId, formatted addTime, content and recType.
		// recId and recType must not be null, because toString is called on them.
		String sql = "select * from td_dialogRecord where recId=? and addTime=? and content=? and recType=? ";
		// addTime goes through the same formatter that insertTdRecord and saveTdRecord use, so an
		// equal Date gives an equal string and the addTime=? test can match. Android's rawQuery
		// cannot bind a null argument, so a null content also throws IllegalArgumentException
		// here.
		Cursor cursor = db.rawQuery(sql, new String[] { recId.toString(),CommonUtil.formatDateTimeNullable(addTime),content,recType.toString()});
		// getCount makes the query run. Any number of matches above zero means a duplicate, and
		// the matching rows themselves are never read.
		boolean hasExist = cursor.getCount()>0;
		cursor.close();
		CommonUtil.logInfo("record", "检查记录是否重复 recId:" + recId+"  addTime:"+addTime+"  hasExist:"+hasExist);
		return hasExist;
	}

	@Override
	public void insertTdRecord(SQLiteDatabase db, TdDialogRecordForm record) throws Exception {

		// A fresh ContentValues is filled only inside the guard below, so a skipped record leaves
		// it empty and never reaches db.insert.
		ContentValues contentValues = new ContentValues();
		Long recId = record.getRecId();
		String visitorId = record.getVisitorId();
		// The record's own visitorId is used first, and the session store is asked only when it is
		// empty.
		if(CommonUtil.isEmpty(visitorId)){
			visitorId = getTdVisitorId(recId);
		}
		// Rows with no resolvable visitorId or with empty content are skipped and nothing is
		// written. Every visitor-based query keys on visitorId, so such a row could never be read
		// back.
		if( !CommonUtil.isEmpty(visitorId) && !CommonUtil.isEmpty(record.getRecContent())){
			// ContentValues stores a null Java value as SQL NULL, so a record without recId or
			// customerId is still written, with NULL in those columns.
			contentValues.put("recId", recId);
			contentValues.put("customerId", record.getCustomerId());
			contentValues.put("sender", record.getSender());
			contentValues.put("content", record.getRecContent());
			// addTime is stored as formatted text. listLocalTdRecords, findTdRecordPage and
			// listTimedOutTdRecords all compare or sort this text, so every writer must use the
			// same formatter.
			contentValues.put("addTime", CommonUtil.formatDateTimeNullable(record.getAddTime()));
			contentValues.put("recType", record.getRecType());
			contentValues.put("msgType", record.getMsgType());
			contentValues.put("visitorId", visitorId);
			// Records the socket connection state at the moment of insertion.
			contentValues.put("socketState", SocketClient.getInstance().getConnectState());
			// localId is written through StringUtil.getString here, while saveTdRecord writes the
			// Long directly.
			contentValues.put("localId", StringUtil.getString(record.getLocalId()));
			// Adds a new row on every call. Nothing here looks for an existing row, and
			// checkTdRecordExists is the matching duplicate test.
			db.insert("td_dialogRecord", null, contentValues);
		}
	}

	@Override
	public void saveTdRecord(SQLiteDatabase db, TdDialogRecordForm record) throws Exception {

		// Shares the column layout of insertTdRecord, so rows from both writers can be read by the
		// same readers.
		ContentValues contentValues = new ContentValues();
		Long recId = record.getRecId();
		// Unlike insertTdRecord, the session store's visitorId wins over the record's own. The
		// record is dropped silently only when both are missing. Empty content is still stored
		// here.
		String visitorId = getTdVisitorId(recId);
		// getTdVisitorId returns null, not an empty string, when the store has nothing, so a null
		// check is enough to decide whether to fall back to the record's own visitorId.
		if(visitorId==null){
			if(StringUtil.isNotEmpty(record.getVisitorId()))
				visitorId = record.getVisitorId();
			else
				return;
		}
		contentValues.put("recId", recId);
		contentValues.put("customerId", record.getCustomerId());
		contentValues.put("sender", record.getSender());
		contentValues.put("content", record.getRecContent());
		contentValues.put("addTime", CommonUtil.formatDateTimeNullable(record.getAddTime()));
		contentValues.put("recType", record.getRecType());
		contentValues.put("msgType", record.getMsgType());
		contentValues.put("visitorId", visitorId);
		// localStatus is stored here, while insertTdRecord leaves it unset.
		contentValues.put("localId", record.getLocalId());
		contentValues.put("localStatus", record.getLocalStatus());
		contentValues.put("socketState", SocketClient.getInstance().getConnectState());
		// As in insertTdRecord, a row is always appended, so saving the same message twice leaves
		// two rows.
		db.insert("td_dialogRecord", null, contentValues);
	}

	@Override
	public void updateTdLocalStatus(SQLiteDatabase db,Long localId,Date addTime, Integer localStatus, int recType) throws Exception {

		// localStatus is written in both branches. The branch only decides whether the stored
		// addTime is replaced as well.
		ContentValues values = new ContentValues();
		// When addTime is given, the stored addTime is overwritten along with the status. Rows are
		// matched by both localId and recType.
		if(addTime==null){
			values.put("localStatus", localStatus);
		}else{
			values.put("addTime", CommonUtil.formatDateTimeNullable(addTime));
			values.put("localStatus", localStatus);
		}
		// localId and recType are bound as text. A null localId becomes the string "null" through
		// concatenation, so it matches no numeric localId and nothing is updated.
		db.update("td_dialogRecord", values, "localId=? and recType=?",
				new String[] { localId + "", recType + "" });
	}

	@Override
	public void updateTdLocalContent(SQLiteDatabase db, Long localId, String content) throws Exception {

		ContentValues values = new ContentValues();
		// A null content is written as SQL NULL, which later makes the row fail the content=? test
		// in checkTdRecordExists.
		values.put("content", content);
		// Matches on localId alone, so every recType sharing that localId gets the new content.
		db.update("td_dialogRecord", values, "localId=?",
				new String[] { localId + "" });
	}

	/**
	 * Returns one page of a visitor's history, at most 30 rows in ascending time, ending just
	 * before lastTime, or at the newest row when lastTime is empty.
	 */
	@Override
	public List<TdDialogRecordForm> listLocalTdRecords(SQLiteDatabase db,
											   String visitorId, String lastTime) throws Exception {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		// An empty visitorId skips the query and returns an empty list, never null.
		if(!CommonUtil.isEmpty(visitorId)){
			String[] paras = null;
			StringBuilder sqlStr = new StringBuilder();
			StringBuilder tmpSql = new StringBuilder();
			// recType 4 rows are left out of this listing and of the page counts.
			tmpSql.append("select * from ").append("td_dialogRecord").append(" where recType<>4 and visitorId=?");
			if (CommonUtil.isNotEmpty(lastTime)) {
				// lastTime is passed through SQLite datetime(), so it must be a string that
				// datetime() accepts. Otherwise datetime() returns NULL and no row matches.
				tmpSql.append(" and addTime<datetime(?)");
				paras = new String[] { visitorId, lastTime };
			} else {
				paras = new String[] { visitorId };
			}
			// The inner query takes the newest 30 rows before lastTime. The outer query puts them
			// back in ascending order for display. Passing the oldest shown addTime as lastTime
			// fetches the previous 30, because the bound is exclusive.
			sqlStr.append("select * from(").append(tmpSql).append(" order by addTime desc limit 30").append(" ) order by addTime asc");
			CommonUtil.logInfo("record", "查询本地聊天记录 visitorId:" + visitorId  + "  lastTime:" + lastTime);
			CommonUtil.logInfo("record", "查询本地聊天记录 sql:" + sqlStr.toString());
			Cursor cursor = db.rawQuery(sqlStr.toString(), paras);
			// moveToFirst returns false on an empty result and the list stays empty. Otherwise the
			// loop visits each row by position.
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					TdDialogRecordForm tmp = new TdDialogRecordForm();
					// Column indices follow td_dialogRecord order: 0 id, 1 recId, 2 customerId, 3
					// sender, 4 content, 5 addTime, 6 recType, 7 msgType, 8 visitorId, 9 localId,
					// 10 localStatus. Any schema change must keep this order.
					tmp.setId(cursor.getLong(0));
					tmp.setRecId(cursor.getLong(1));
					tmp.setCustomerId(cursor.getInt(2));
					tmp.setSender(cursor.getString(3));
					tmp.setRecContent(cursor.getString(4));
					// parseDateTime turns the stored text back into a Date, so a value stored in
					// another layout would not round-trip.
					tmp.setAddTime(CommonUtil.parseDateTime(cursor.getString(5)));
					tmp.setRecType(cursor.getInt(6));
					tmp.setMsgType(cursor.getInt(7));
					tmp.setVisitorId(cursor.getString(8));
					tmp.setLocalId(cursor.getLong(9));
					// insertTdRecord leaves localStatus unset, and Cursor.getInt returns 0 for a
					// NULL column, so such rows come back with localStatus 0. A NULL localId
					// likewise reads back as 0.
					tmp.setLocalStatus(cursor.getInt(10));
					list.add(tmp);
				}
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public List<TdDialogRecordForm> listTimedOutTdRecords(SQLiteDatabase db, Integer localStatus, Integer limitMinute) throws Exception {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		// The elapsed seconds between now and addTime, both in local time, are compared with
		// limitMinute*60. The extra columns come after
		// a.*, so indices 0 to 10 still map to td_dialogRecord columns.
		String sql = "select a.*,strftime('%M',datetime('now','localtime')) nms,strftime('%S',datetime('now','localtime')) nss,"
				+ "strftime('%M',a.addTime) ams,strftime('%S',a.addTime) ass from td_dialogRecord"
				+" a where \"localStatus\"="
				+localStatus + " and strftime('%s','now','localtime')-strftime('%s',a.addTime)>="+limitMinute+"*60";
		// localStatus and limitMinute are joined into the SQL text. Example: limitMinute 5 keeps
		// rows whose addTime is at least 300 seconds older than now. A null for either makes the
		// comparison NULL, so no row is returned.
		Cursor cursor =db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				// Only recId through msgType, addTime and localId are copied. id, visitorId and
				// localStatus keep the form's defaults.
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setMsgType(cursor.getInt(7));
				tmp.setLocalId(cursor.getLong(9));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public String getLatestTdAddTime(SQLiteDatabase db) throws Exception {

		// The "is null" test is needed because localStatus <> 10 is NULL, not true, for rows with
		// no localStatus. Without it those rows would drop out. Returns an empty string when no
		// row qualifies.
		String sql = "select addTime from td_dialogRecord where (localStatus is null or localStatus <> 10) order by addtime desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		String addTime="";
		// moveToFirst must come before getString, because a Cursor is positioned before its first
		// row until it is moved.
		cursor.moveToFirst();
		if(cursor.getCount()>0){
			// The stored text is returned as-is and is not parsed. SQLite column names ignore
			// case, so addtime in the query is the addTime column.
			addTime = cursor.getString(0);
		}
		cursor.close();
		return addTime;
	}

	@Override
	public TdDialogRecordForm getLastVisitorTdRecord(SQLiteDatabase db, String visitorId) throws Exception {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		TdDialogRecordForm ret=null;
		// An empty visitorId returns null before any SQL is built.
		if(CommonUtil.isEmpty(visitorId)){
			return null;
		}
		StringBuilder tmpSql = new StringBuilder();
		tmpSql.append("select * from ").append("td_dialogRecord")
				.append(" where visitorId=?");
		// Only recType 1, 2 and 5 count as a last message here, so rows of any other recType, such
		// as 3 or 4, are passed over even if newer.
		tmpSql.append(" and (recType=2 or recType=1 or recType=5)");
		// id desc breaks ties between rows with the same addTime, so the row inserted last wins.
		tmpSql.append(" order by addTime desc,id desc"+" limit 0,1");
		Cursor cursor = db.rawQuery(tmpSql.toString(), new String[] { visitorId });
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setMsgType(cursor.getInt(7));
				tmp.setLocalId(cursor.getLong(9));
				list.add(tmp);
			}
		}
		cursor.close();
		// limit 0,1 returns at most one row, so the list holds zero or one item and get(0) takes
		// it when present.
		if(list.size()>0){
			ret = list.get(0);
		}
		return ret;
	}

	/**
	 * 查询最新聊天记录
	 */
	@Override
	public TdDialogRecordForm getLastTdRecord(SQLiteDatabase db, Long recId, Integer csId) throws Exception {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		TdDialogRecordForm ret=null;
		StringBuilder tmpSql = new StringBuilder();
		// recId is appended as text. A null recId yields recId=null, which SQL never treats as
		// true, so the method returns null.
		tmpSql.append("select * from ").append("td_dialogRecord")
				.append(" where recId=").append(recId);
		tmpSql.append(" and (recType=2 or recType=1 or recType=5)");
		// With csId given, only that customerId's rows can be the last record. With csId null, any
		// customer's row in the session can be.
		if(csId!=null){
			tmpSql.append(" and customerId=").append(csId);
		}
		// There is no id tie-break here, unlike getLastVisitorTdRecord, so when two rows share the
		// newest addTime SQLite may return either one.
		tmpSql.append(" order by addTime desc"+" limit 0,1");
		Cursor cursor = db.rawQuery(tmpSql.toString(), null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setMsgType(cursor.getInt(7));
				tmp.setLocalId(cursor.getLong(9));
				list.add(tmp);
			}
		}
		cursor.close();
		if(list.size()>0){
			ret = list.get(0);
		}
		return ret;
	}

	@Override
	public TdDialogRecordForm getTdRecordByLocalId(SQLiteDatabase db, Long localId) throws Exception {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		TdDialogRecordForm ret=null;
		// localId is quoted into the SQL as a string literal. A null localId throws before the
		// query runs. Only the first matching row is returned.
		String sql = "select * from td_dialogRecord where localId='"+localId.toString() + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setMsgType(cursor.getInt(7));
				// Of the single-row lookups on td_dialogRecord, this is the only one that also
				// fills visitorId.
				tmp.setVisitorId(cursor.getString(8));
				tmp.setLocalId(cursor.getLong(9));
				list.add(tmp);
			}
		}
		cursor.close();
		if(list.size()>0){
			ret = list.get(0);
		}
		return ret;
	}

	/**
	 * 根据visitorId查询总页数
	 */
	@Override
	@SuppressLint("UseValueOf")
	public int countVisitorTdPages(SQLiteDatabase db, String visitorId, int perpage) {

		StringBuilder sb = new StringBuilder();
		// recType 4 is bound as an argument, matching the exclusion in listLocalTdRecords and
		// queryVisitorTdPage.
		sb.append("select count(*) from ").append("td_dialogRecord").append(" where visitorId=? and recType<>?");
		Cursor cursor = db.rawQuery(sb.toString(), new String[] { visitorId,"4" });
		cursor.moveToFirst();
		// count(*) is read as a long and narrowed to int. Only a table beyond Integer.MAX_VALUE
		// rows would lose precision.
		int count = new Long(cursor.getLong(0)).intValue();
		cursor.close();
		int pagescount = 1;
		// Never returns less than 1. For example, 0 rows give 1, 60 rows with perpage 30 give 2,
		// and 61 give 3. perpage must be positive once any row exists, because % by zero throws
		// ArithmeticException.
		if (count == 0) {
			pagescount = 1;
		} else {
			if (count % perpage == 0) {
				pagescount = count / perpage;
			} else {
				pagescount = count / perpage + 1;
			}
		}
		return pagescount;
	}

	/**
	 * 分页查询访客聊天记录
	 */
	@Override
	@SuppressLint("UseValueOf")
	public QueryResult<TdDialogRecordForm> queryVisitorTdPage(int curpage, int perpage,
													   SQLiteDatabase db, String visitorId) {

		CommonUtil.logInfo("record", "查询聊天记录:visitorId[" + visitorId + "] - SQL:select * from(select * from td_dialogRecord where recId=? and recType<>? order by addTime desc limit "
				+ (curpage - 1) * perpage + "," + perpage + ") order by addTime asc");
		// The result starts empty and is filled step by step: totals first, then the clamped page,
		// then the rows.
		QueryResult<TdDialogRecordForm> result = new QueryResult<TdDialogRecordForm>();
		// An empty visitorId returns a result with no list, no totals and no page set.
		if(CommonUtil.isEmpty(visitorId)){
			return result;
		}
		List<TdDialogRecordForm> resultlist = new ArrayList<TdDialogRecordForm>();
		// The count uses the same visitorId and recType filter as the page query below, so
		// totalrecord matches the rows that can be paged through.
		String sql = "select count(*) from td_dialogRecord where visitorId=? and recType<>?";
		Cursor cursor = db.rawQuery(sql, new String[] { visitorId,"4" });
		cursor.moveToFirst();
		int count = new Long(cursor.getLong(0)).intValue();
		result.setTotalrecord(count);

		// Same ceiling rule as countVisitorTdPages. For example, 45 rows at perpage 20 give 2 full
		// pages plus 1, so 3.
		int pagescount = 1;
		if (count == 0) {
			pagescount = 1;
		} else {
			if (count % perpage == 0) {
				pagescount = count / perpage;
			} else {
				pagescount = count / perpage + 1;
			}
		}
		result.setTotalPage(pagescount);
		// curpage is clamped to 1..totalPage. A request for page 9 of 3 returns page 3, and page 0
		// returns page 1. The clamped value is what setCurPage records.
		if (curpage <= 0) {
			curpage = 1;
		}
		if (curpage > result.getTotalPage()) {
			curpage = result.getTotalPage();
		}
		result.setCurPage(curpage);
		// With no rows, totals of 0 and page 1 are still recorded and an empty list is returned,
		// so callers never see a null list on this path.
		if (count == 0) {
			result.setResultlist(resultlist);
			cursor.close();
			return result;
		}
		cursor.close();
		// Ascending addTime, so page 1 holds the oldest messages. After clamping, curpage 3 with
		// perpage 30 skips 60 rows and reads up to 30.
		sql = "select * from td_dialogRecord where visitorId=? and recType<>? order by addTime asc"
				+ " limit " + (curpage - 1) * perpage + "," + perpage;
		cursor = db.rawQuery(sql, new String[] { visitorId+"","4" });

		if (cursor.moveToFirst()) {
			count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				// id through msgType are copied. visitorId, localId and localStatus are not read
				// back on this path.
				tmp.setId(cursor.getLong(0));
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setMsgType(cursor.getInt(7));
				resultlist.add(tmp);
			}
		}
		result.setResultlist(resultlist);
		cursor.close();
		return result;
	}

	/**
	 * 根据关键字查询聊天消息
	 */
	@Override
	public List<TdDialogRecordForm> searchVisitorTdRecords(SQLiteDatabase db,
													String visitorId, String key, int lastid) {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append("td_dialogRecord")
				.append(" where visitorId=? and (sender like ? or ")
				.append("content")
				.append(" like ?)");
		// The keyword search leaves out recType 3 instead of 4. The key is wrapped in %, so % or _
		// inside it act as wildcards. A null key becomes the text "null". Results come newest
		// first.
		sb.append(" and recType<>3").append(" order by addTime desc ");
		Cursor cursor = db.rawQuery(sb.toString(), new String[] { visitorId, "%" + key + "%", "%" + key + "%" });

		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				// customerId and msgType are not copied here, while localId and localStatus are.
				tmp.setId(cursor.getLong(0));
				tmp.setRecId(cursor.getLong(1));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getLong(9));
				tmp.setLocalStatus(cursor.getInt(10));
				list.add(tmp);
			}
		}

		cursor.close();
		return list;
	}

	@Override
	public int findTdRecordPage(SQLiteDatabase db, String visitorId, Long recId, Date addTime, int perpage) {

		StringBuilder sb = new StringBuilder();
		// addTime is formatted like the writers' values, so addTime<=? compares strings of the
		// same layout.
		String addTimeStr = CommonUtil.formatDateTimeNullable(addTime);
		// Counts the visitor's rows that come before the target, or are the target, in recId then
		// addTime order. Earlier sessions count in full, and rows of the same session count up to
		// addTime.
		sb.append("select count(*) from ").append("td_dialogRecord")
				.append(" where visitorId=? ")
				.append(" and (recId<? or (recId=? and addTime<=?))");
		CommonUtil.logInfo("sql", "查找对话记录所在的页数 visitorId:" + visitorId  + "  recId:" + recId + "  addTime:"+addTimeStr);
		// recId is bound twice, once for each side of the or. Example: if 40 rows belong to
		// earlier sessions and the target is the 5th row of its own session, the count is 45, and
		// perpage 20 gives page 3.
		Cursor cursor = db.rawQuery(sb.toString(), new String[] {  visitorId,recId+"",recId+"",addTimeStr});
		CommonUtil.logInfo("sql", "查找对话记录所在的页数 sql:" + sb);
		cursor.moveToFirst();
		double recordCount = cursor.getDouble(0);
		CommonUtil.logInfo("sql", "查找对话记录所在的页数 totalRecords:" + recordCount);
		cursor.close();
		// Double division so ceil can round up. For example, 31 rows and perpage 30 give
		// 31/30≈1.03, so page 2. Zero rows give page 0.
		int count = (int) Math.ceil(recordCount / perpage);
		return count;
	}

	@Override
	public List<TdDialogRecordForm> listRecentTdRecords(SQLiteDatabase db, int hours) throws Exception {

		List<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		StringBuilder sb = new StringBuilder();
		// hours is joined into the date modifier. For example, 24 gives
		// datetime('now','localtime','-24 hour'), and rows strictly newer than that moment are
		// returned. This is a text comparison against datetime()'s YYYY-MM-DD HH:MM:SS output, so
		// it acts as a time test only when addTime uses that layout.
		sb.append("select a.* from ").append("td_dialogRecord").append(" a")
				.append(" where addTime>datetime('now','localtime','-" + hours + " hour')");
		CommonUtil.logInfo("record", "查询前x小时本地消息 sql:" + sb.toString());
		// There is no order by, so the rows come back in whatever order SQLite scans them.
		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				TdDialogRecordForm tmp = new TdDialogRecordForm();
				// id, visitorId and localStatus are not filled on these forms.
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setMsgType(cursor.getInt(7));
				tmp.setLocalId(cursor.getLong(9));
				list.add(tmp);
			}
		}

		cursor.close();
		return list;
	}

	@Override
	public int deleteTdRecordsByRecId(SQLiteDatabase db, Long recId) {

		int count=0;
		// When the session has a visitorId, every record of that visitor is deleted, not just this
		// session's. Only when no visitorId is known does the delete fall back to recId. Returns
		// the number of rows removed.
		String visitorId = getTdVisitorId(recId);
		if(CommonUtil.isEmpty(visitorId)){
			// recId is bound as text, so a null recId becomes "null" and deletes nothing.
			count = db.delete("td_dialogRecord", "recId=?", new String[] { recId+"" });
		}else{
			count = db.delete("td_dialogRecord", "visitorId=?", new String[] { visitorId });
		}
		return count;
	}

	@Override
	public int deleteTdRecordsById(SQLiteDatabase db, Long id) {

		// The id argument is compared against the recId column.
		int count = db.delete("td_dialogRecord", "recId=?", new String[] { id+"" });
		return count;
	}

	@Override
	public int deleteOtherVisitorTdRecords(SQLiteDatabase db, String visitorId,
									Long recId) {

		// The where clause starts with the visitor filter and gains the recId exclusion only when
		// recId is given. The argument array is sized to match the placeholders in each case.
		String whereCause = " visitorId=?";
		String[] paraVals = null;
		// Keeps the rows of recId and deletes the visitor's other rows. A null recId deletes
		// everything for the visitor.
		if(recId!=null){
			whereCause += " and recId !=?";
			paraVals = new String[] { visitorId,String.valueOf(recId)};
		}else{
			paraVals = new String[] { visitorId};
		}
		// Returns the number of rows removed, 0 when the visitor has no other rows.
		return db.delete("td_dialogRecord", whereCause, paraVals);
	}

	@Override
	public boolean hasTdRecords(SQLiteDatabase db, Long recId) {

		// Returns false when the session store has no visitorId for recId, even if rows for that
		// recId exist.
		String visitorId = getTdVisitorId(recId);
		if(CommonUtil.isEmpty(visitorId)){
			return false;
		}else{
			boolean ret = false;
			// Once a visitorId is known, every row of that visitor counts, of any recType and any
			// session, not just recId's own.
			Cursor cursor = db.rawQuery("select count(*) from td_dialogRecord where visitorId=?", new String[] { visitorId });
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if (count > 0) {
				ret = true;
			} else {
				ret = false;
			}
			return ret;
		}
	}

	@Override
	public boolean hasVisitorTdRecords(SQLiteDatabase db, String visitorId) {

		boolean ret = false;
		// Same count as hasTdRecords, but with the visitorId given directly and no recType filter.
		// Any count above 0 gives true.
		Cursor cursor = db.rawQuery("select count(*) from td_dialogRecord where visitorId=?", new String[] { visitorId });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		if (count > 0) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public List<Long> listWxLocalIds(SQLiteDatabase db, Long recId) throws Exception {

		List<Long> list = new ArrayList<Long>();
		// recId is joined into the SQL, and the ids come back in no set order. A NULL localId
		// reads back as 0.
		Cursor cursor = db.rawQuery("select localId from wx_dialogRecord where recId="+recId, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				list.add(cursor.getLong(0));
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public void insertWxRecord(SQLiteDatabase db, WxDialogRecordForm record, String wxId)
			throws Exception {

		ContentValues contentValues = new ContentValues();
		Long recId = record.getRecId();
		// The wxId passed in is used first, and the session store is asked only when it is empty.
		// Unlike insertTdRecord, the row is inserted even if no wxId is found.
		if(CommonUtil.isEmpty(wxId)){
			wxId = getWxVisitorId(recId);
		}
		contentValues.put("recId", recId);
		contentValues.put("customerId", record.getCustomerId());
		contentValues.put("sender", record.getSender());
		contentValues.put("content", record.getContent());
		// The form's sendTime is stored in the addTime column, which every wx reader sorts and
		// filters on.
		contentValues.put("addTime", CommonUtil.formatDateTimeNullable(record.getSendTime()));
		contentValues.put("recType", record.getRecType());
		// When neither source has a wxId, the row is stored with a NULL wxId. The wxId=? readers
		// can never return it, though recId-based readers still can.
		contentValues.put("wxId", wxId);
		contentValues.put("localId", record.getLocalId());
		contentValues.put("localStatus", record.getLocalStatus());
		contentValues.put("socketState", SocketClient.getInstance().getConnectState());
		db.insert("wx_dialogRecord", null, contentValues);
	}

	@Override
	public Boolean checkWxRecordExists(SQLiteDatabase db, Long recId, Date addTime,
									String sender, String content, Integer recType) throws Exception {

		// Same duplicate rule as checkTdRecordExists, applied to wx_dialogRecord. Here addTime
		// holds the form's sendTime and content holds its content.
		String sql = "select * from wx_dialogRecord where recId=? and addTime=? and content=? and recType=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { recId.toString(),CommonUtil.formatDateTimeNullable(addTime),content,recType.toString()});
		boolean hasExist = cursor.getCount()>0;
		cursor.close();
		CommonUtil.logInfo("record", "检查记录是否重复(微信) recId:" + recId+"  addTime:"+addTime+"  hasExist:"+hasExist);
		return hasExist;
	}

	@Override
	public List<WxDialogRecordForm> listWxRecords(SQLiteDatabase db, Long recId)
			throws Exception {

		List<WxDialogRecordForm> list = new ArrayList<WxDialogRecordForm>();
		// Returns every row of one session, oldest first, with no limit. It is keyed on recId,
		// while listLocalWxRecords pages by wxId.
		Cursor cursor = db.rawQuery("select * from wx_dialogRecord where recId="+recId+" order by addTime asc", null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				WxDialogRecordForm tmp = new WxDialogRecordForm();
				// In wx_dialogRecord, localId is at index 8 and localStatus at index 9, one
				// position earlier than in td_dialogRecord.
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setContent(cursor.getString(4));
				tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getLong(8));
				tmp.setLocalStatus(cursor.getInt(9));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	@SuppressLint("UseValueOf")
	public List<WxDialogRecordForm> listLocalWxRecords(SQLiteDatabase db,
			String wxId, String lastTime) throws Exception {

		List<WxDialogRecordForm> list = new ArrayList<WxDialogRecordForm>();
		String[] paras = null;
		// An empty wxId skips the query and returns an empty list.
		if(!CommonUtil.isEmpty(wxId)){
			StringBuilder sqlStr = new StringBuilder();
			StringBuilder tmpSql = new StringBuilder();
			tmpSql.append("select * from ").append("wx_dialogRecord").append(" where wxId=?");
			if (CommonUtil.isNotEmpty(lastTime)) {
				// The bound is exclusive against datetime(lastTime), as in listLocalTdRecords, but
				// no recType is excluded in the WeChat listing.
				tmpSql.append(" and addTime<datetime(?)");
				paras = new String[] { wxId, lastTime };
			} else {
				paras = new String[] { wxId };
			}
			// id asc keeps rows with equal addTime in insertion order.
			sqlStr.append("select * from(").append(tmpSql).append(" order by addTime desc limit 30").append(" ) order by addTime asc,id asc");
			CommonUtil.logInfo("record", "查询本地聊天记录 wxId:" + wxId + "  lastTime:" + lastTime);
			CommonUtil.logInfo("record", "查询本地聊天记录 sql:" + sqlStr.toString());
			Cursor cursor = db.rawQuery(sqlStr.toString(), paras);
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					WxDialogRecordForm tmp = new WxDialogRecordForm();
					tmp.setRecId(cursor.getLong(1));
					tmp.setCustomerId(cursor.getInt(2));
					tmp.setSender(cursor.getString(3));
					tmp.setContent(cursor.getString(4));
					tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
					tmp.setRecType(cursor.getInt(6));
					tmp.setLocalId(cursor.getLong(8));
					tmp.setLocalStatus(cursor.getInt(9));
					list.add(tmp);
				}
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public WxDialogRecordForm getLastWxRecord(SQLiteDatabase db, Long recId) {

		// recType 3 rows are skipped. Returns null when no row qualifies.
		String sql = "select * from wx_dialogRecord where recId=? and recType!=? order by addTime desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] {recId+"","3"});
		WxDialogRecordForm tmp=null;
		if (cursor.moveToFirst()) {
			tmp = new WxDialogRecordForm();
			tmp.setRecId(cursor.getLong(1));
			tmp.setCustomerId(cursor.getInt(2));
			tmp.setSender(cursor.getString(3));
			tmp.setContent(cursor.getString(4));
			tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
			tmp.setRecType(cursor.getInt(6));
			tmp.setLocalId(cursor.getLong(8));
			tmp.setLocalStatus(cursor.getInt(9));
		}

		cursor.close();
		return tmp;
	}

	@Override
	public WxDialogRecordForm getLastWxRecordByWxId(SQLiteDatabase db, String wxId) {

		// Same as getLastWxRecord, but across every session of the wxId, so the newest row of any
		// recId, other than recType 3, is returned.
		String sql = "select * from wx_dialogRecord where wxId=? and recType!=? order by addTime desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] {wxId,"3"});
		WxDialogRecordForm tmp=null;
		if (cursor.moveToFirst()) {
			tmp = new WxDialogRecordForm();
			tmp.setRecId(cursor.getLong(1));
			tmp.setCustomerId(cursor.getInt(2));
			tmp.setSender(cursor.getString(3));
			tmp.setContent(cursor.getString(4));
			tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
			tmp.setRecType(cursor.getInt(6));
			tmp.setLocalId(cursor.getLong(8));
			tmp.setLocalStatus(cursor.getInt(9));
		}

		cursor.close();
		return tmp;
	}

	@Override
	public void updateWxLocalStatus(SQLiteDatabase db,Long localId,Date addTime, Integer localStatus, int recType) {

		// Same rule as updateTdLocalStatus, on wx_dialogRecord: addTime is replaced only when
		// given, and a row must match both localId and recType.
		ContentValues values = new ContentValues();
		if(addTime==null){
			values.put("localStatus", localStatus);
		}else{
			values.put("addTime", CommonUtil.formatDateTimeNullable(addTime));
			values.put("localStatus", localStatus);
		}
		db.update("wx_dialogRecord", values, "localId=? and recType=?",
				new String[] { localId + "", recType + "" });
	}

	@Override
	public void updateWxLocalContent(SQLiteDatabase db, Long localId, String content) {

		ContentValues values = new ContentValues();
		values.put("content", content);
		// As in updateTdLocalContent, recType is not part of the match.
		db.update("wx_dialogRecord", values, "localId=?",
				new String[] { localId + "" });
	}

	@Override
	public void deleteWxRecords(SQLiteDatabase db, Long recId) {

		// Removes one session's rows. deleteWxRecordsByWxId removes every session of one wxId, and
		// clearWxRecords empties the table.
		db.delete("wx_dialogRecord", "recId=?", new String[] { recId+"" });
	}

	@Override
	public void deleteWxRecordsByWxId(SQLiteDatabase db, String wxId) {

		db.delete("wx_dialogRecord", "wxId=?", new String[] { wxId });
	}

	@Override
	public void clearWxRecords(SQLiteDatabase db) {

		db.delete("wx_dialogRecord", null, null);
	}

	@Override
	public void addWxRecordNoop(SQLiteDatabase db, String msgId, WxDialogRecordForm record) throws Exception {

		// Stores nothing. Callers get no row written.
		return;
	}

	@Override
	public List<WxDialogRecordForm> emptyWxRecords(SQLiteDatabase db, Long recId) throws Exception {

		// Always returns a new empty list, whatever is stored.
		return new ArrayList<WxDialogRecordForm>();
	}

	@Override
	public void clearWxVisitorNoop(SQLiteDatabase db, String wxId) {

		// Returns at once without touching the database.
		return;
	}

	/**
	 * 分页查询
	 */
	@Override
	@SuppressLint("UseValueOf")
	public QueryResult<WxDialogRecordForm> queryWxRecordPage(SQLiteDatabase db, String wxId,
			int pageNo, int pageSize) throws Exception {

		QueryResult<WxDialogRecordForm> result = new QueryResult<WxDialogRecordForm>();
		List<WxDialogRecordForm> resultlist = new ArrayList<WxDialogRecordForm>();
		StringBuilder tmpSql = new StringBuilder();
		// The subquery spans the whole table and the outer where keeps one wxId, so this counts
		// the same rows as a plain where wxId=?.
		tmpSql.append("select count(*) from (").append("select * from ").append("wx_dialogRecord").append(") where wxId=?");
		Cursor cursor = db.rawQuery(tmpSql.toString(), new String[] { wxId });
		cursor.moveToFirst();
		int count = new Long(cursor.getLong(0)).intValue();
		result.setTotalrecord(count);
		// Same ceiling rule as the other pagers: 0 rows still give 1 page, and 50 rows at pageSize
		// 25 give exactly 2.
		int pagescount = 1;
		if (count == 0) {
			pagescount = 1;
		} else {
			if (count % pageSize == 0) {
				pagescount = count / pageSize;
			} else {
				pagescount = count / pageSize + 1;
			}
		}
		result.setTotalPage(pagescount);
		// pageNo is clamped to the range 1 to totalPage before it is stored and used for the
		// offset.
		if (pageNo <= 0) {
			pageNo = 1;
		}
		if (pageNo > result.getTotalPage()) {
			pageNo = result.getTotalPage();
		}
		result.setCurPage(pageNo);
		if (count == 0) {
			result.setResultlist(resultlist);
			cursor.close();
			return result;
		}
		cursor.close();
		tmpSql = new StringBuilder();
		// Ordered by recId and then addTime, so earlier sessions come first. countWxPages depends
		// on this exact order.
		tmpSql.append("select * from (").append("select * from ").append("wx_dialogRecord")
				.append(") where wxId=? order by recId,addTime ")
				.append("limit ").append((pageNo - 1) * pageSize)
				.append(",").append(pageSize);
		cursor = db.rawQuery(tmpSql.toString(), new String[] { wxId });

		if (cursor.moveToFirst()) {
			int count_t = cursor.getCount();
			CommonUtil.logInfo("msg", "count+ " + count_t);
			for (int t = 0; t < count_t; t++) {
				cursor.moveToPosition(t);
				WxDialogRecordForm tmp = new WxDialogRecordForm();
				// Unlike listWxRecords, the paged reader also fills the row id.
				tmp.setId(cursor.getLong(0));
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setContent(cursor.getString(4));
				tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getLong(8));
				tmp.setLocalStatus(cursor.getInt(9));
				resultlist.add(tmp);
			}
		}
		result.setResultlist(resultlist);
		cursor.close();
		return result;
	}

	@Override
	@SuppressLint("UseValueOf")
	public int countWxPages(SQLiteDatabase db, String wxId, Long recId, Date addTime, int pageSize) {

		StringBuilder sb = new StringBuilder();
		String addTimeStr = CommonUtil.formatDateTimeNullable(addTime);
		// Counts the rows that come before the target, or are the target, in the same recId,
		// addTime order that queryWxRecordPage uses. Ceiling division then gives the 1-based page
		// that holds it. Keep the two orderings in step.
		sb.append("select count(*) from ").append("(select * from ").append("wx_dialogRecord").append(") where wxId=? ")
				.append(" and (recId<? or (recId=? and addTime<=?))");
		// addTimeStr uses the writers' formatter, and recId is bound for both halves of the or.
		// Example: 20 rows in earlier sessions plus a target that is 3rd in its session give 23,
		// and pageSize 10 then gives page 3.
		Cursor cursor = db.rawQuery(sb.toString(), new String[] { wxId,recId+"",recId+"",addTimeStr});
		CommonUtil.logInfo("sql", "查找微信对话记录所在的页数 sql:" + sb);
		CommonUtil.logInfo("sql", "查找微信对话记录所在的页数 wxId:" + wxId   + "  recId:" + recId + "  addTime:"+addTimeStr);
		cursor.moveToFirst();
		double recordCount = cursor.getDouble(0);
		CommonUtil.logInfo("sql", "查找微信对话记录所在的页数 totalRecords:" + recordCount);
		cursor.close();
		int count = (int) Math.ceil(recordCount / pageSize);
		return count;
	}

	/**
	 * 根据微信id、内容模糊查询
	 */
	@Override
	public List<WxDialogRecordForm> searchWxRecords(SQLiteDatabase db, String wxId,
			String key, int startrecid) {

		List<WxDialogRecordForm> list = new ArrayList<WxDialogRecordForm>();
		StringBuilder tmpSql = new StringBuilder();
		// The keyword is matched against sender and content, recType 3 is left out, and results
		// come newest first with no limit.
		tmpSql.append("select * from (").append("select * from ").append("wx_dialogRecord").append(") where wxId=? and (sender like ? or content like ?)")
				.append(" and recType<>3")
				.append(" order by addTime desc ");
		Cursor cursor = db.rawQuery(tmpSql.toString(), new String[] { wxId, "%" + key + "%", "%" + key + "%" });
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				WxDialogRecordForm tmp = new WxDialogRecordForm();
				tmp.setId(cursor.getLong(0));
				tmp.setRecId(cursor.getLong(1));
				tmp.setCustomerId(cursor.getInt(2));
				tmp.setSender(cursor.getString(3));
				tmp.setContent(cursor.getString(4));
				tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getLong(8));
				tmp.setLocalStatus(cursor.getInt(9));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * SDK聊天记录
	 */
	@Override
	public List<String> listSdkLocalIds(SQLiteDatabase db, Long recId) throws Exception {

		List<String> list = new ArrayList<String>();
		// localId is read as text here, matching the String localId of SdkTdDialogRecordForm,
		// while listWxLocalIds reads a long.
		Cursor cursor = db.rawQuery("select localId from sdk_dialogRecord where recId="+recId, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				list.add(cursor.getString(0));
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public void insertSdkRecord(SQLiteDatabase db, SdkTdDialogRecordForm record, String visitorId) throws Exception {

		ContentValues contentValues = new ContentValues();
		Long recId = record.getRecId();
		// The visitorId passed in is used first, with the session store as fallback. The row is
		// inserted even when both are empty.
		if(CommonUtil.isEmpty(visitorId)){
			visitorId = getSdkVisitorId(recId);
		}
		contentValues.put("recId", recId);
		// The SDK table stores the form's curCsId in customerId, and names its columns senderName
		// and recContent rather than sender and content.
		contentValues.put("customerId", record.getCurCsId());
		contentValues.put("senderName", record.getSenderName());
		contentValues.put("recContent", record.getRecContent());
		contentValues.put("addTime", CommonUtil.formatDateTimeNullable(record.getAddTime()));
		contentValues.put("recType", record.getRecType());
		contentValues.put("visitorId", visitorId);
		contentValues.put("localId", record.getLocalId());
		contentValues.put("localStatus", record.getLocalStatus());
		contentValues.put("socketState", SocketClient.getInstance().getConnectState());
		db.insert("sdk_dialogRecord", null, contentValues);
	}

	@Override
	public Boolean checkSdkRecordExists(SQLiteDatabase db, Long recId, Date addTime,
			String sender, String content, Integer recType,String localId) throws Exception {

		// The SDK duplicate check matches on recId, recType and localId, not on time or content.
		// recId and recType must not be null.
		String sql = "select * from sdk_dialogRecord where recId=? and recType=? and localId=? ";
		// Android's rawQuery cannot bind a null argument, so a null localId throws
		// IllegalArgumentException before the query runs.
		Cursor cursor = db.rawQuery(sql, new String[] { recId.toString(),recType.toString(),localId});
		boolean hasExist = cursor.getCount()>0;
		cursor.close();
		CommonUtil.logInfo("record", "检查记录是否重复(SDK) recId:" + recId+"  addTime:"+addTime+"  hasExist:"+hasExist);
		return hasExist;
	}

	@Override
	public List<SdkTdDialogRecordForm> listSdkRecords(SQLiteDatabase db, Long recId)
			throws Exception {

		List<SdkTdDialogRecordForm> list = new ArrayList<SdkTdDialogRecordForm>();
		// Returns every row of one SDK session, oldest first, keyed on recId and joined into the
		// SQL text.
		Cursor cursor = db.rawQuery("select * from sdk_dialogRecord where recId="+recId+" order by addTime asc", null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				SdkTdDialogRecordForm tmp = new SdkTdDialogRecordForm();
				// sdk_dialogRecord reads localId as a String at index 8 and localStatus at index
				// 9.
				tmp.setRecId(cursor.getLong(1));
				tmp.setCurCsId(cursor.getInt(2));
				tmp.setSenderName(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getString(8));
				tmp.setLocalStatus(cursor.getInt(9));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public List<SdkTdDialogRecordForm> listLocalSdkRecords(SQLiteDatabase db, String visitorId,
			String lastTime) throws Exception {

		List<SdkTdDialogRecordForm> list = new ArrayList<SdkTdDialogRecordForm>();
		String[] paras = null;
		// An empty visitorId returns an empty list. Otherwise this uses the same scheme as
		// listLocalTdRecords: the newest 30 before lastTime, re-sorted ascending.
		if(!CommonUtil.isEmpty(visitorId)){
			StringBuilder sqlStr = new StringBuilder();
			StringBuilder tmpSql = new StringBuilder();
			tmpSql.append("select * from ").append("sdk_dialogRecord").append(" where visitorId=?");
			if (CommonUtil.isNotEmpty(lastTime)) {
				tmpSql.append(" and addTime<datetime(?)");
				paras = new String[] { visitorId, lastTime };
			} else {
				paras = new String[] { visitorId };
			}
			// id asc keeps rows with equal addTime in insertion order.
			sqlStr.append("select * from(").append(tmpSql).append(" order by addTime desc limit 30").append(" ) order by addTime asc,id asc");
			CommonUtil.logInfo("record", "查询本地聊天记录 visitorId:" + visitorId + "  lastTime:" + lastTime);
			CommonUtil.logInfo("record", "查询本地聊天记录 sql:" + sqlStr.toString());
			Cursor cursor = db.rawQuery(sqlStr.toString(), paras);
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					SdkTdDialogRecordForm tmp = new SdkTdDialogRecordForm();
					tmp.setRecId(cursor.getLong(1));
					tmp.setCurCsId(cursor.getInt(2));
					tmp.setSenderName(cursor.getString(3));
					tmp.setRecContent(cursor.getString(4));
					tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
					tmp.setRecType(cursor.getInt(6));
					tmp.setLocalId(cursor.getString(8));
					tmp.setLocalStatus(cursor.getInt(9));
					list.add(tmp);
				}
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public SdkTdDialogRecordForm getLastSdkRecord(SQLiteDatabase db, Long recId) {

		// recType 3 rows are skipped. Returns null when no row qualifies.
		String sql = "select * from sdk_dialogRecord where recId=? and recType!=? order by addTime desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{recId+"","3"});
		SdkTdDialogRecordForm tmp =null;
		if (cursor.moveToFirst()) {
			tmp = new SdkTdDialogRecordForm();
			tmp.setRecId(cursor.getLong(1));
			tmp.setCurCsId(cursor.getInt(2));
			tmp.setSenderName(cursor.getString(3));
			tmp.setRecContent(cursor.getString(4));
			tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
			tmp.setRecType(cursor.getInt(6));
			tmp.setLocalId(cursor.getString(8));
			tmp.setLocalStatus(cursor.getInt(9));
		}
		cursor.close();
		return tmp;
	}

	@Override
	public SdkTdDialogRecordForm getLastSdkRecordByVisitor(SQLiteDatabase db, String visitorId) {

		// The newest row other than recType 3 across every session of the visitor, or null when
		// there is none.
		String sql = "select * from sdk_dialogRecord where visitorId=? and recType!=? order by addTime desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{visitorId,"3"});
		SdkTdDialogRecordForm tmp =null;
		if (cursor.moveToFirst()) {
			tmp = new SdkTdDialogRecordForm();
			tmp.setRecId(cursor.getLong(1));
			tmp.setCurCsId(cursor.getInt(2));
			tmp.setSenderName(cursor.getString(3));
			tmp.setRecContent(cursor.getString(4));
			tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
			tmp.setRecType(cursor.getInt(6));
			tmp.setLocalId(cursor.getString(8));
			tmp.setLocalStatus(cursor.getInt(9));
		}
		cursor.close();
		return tmp;
	}

	@Override
	public void updateSdkLocalStatus(SQLiteDatabase db, String localId,Date addTime, Integer localStatus, int recType) {

		// SDK localIds are Strings, so localId+"" passes the value unchanged, or the text "null"
		// when it is null.
		ContentValues values = new ContentValues();
		if(addTime==null){
			values.put("localStatus", localStatus);
		}else{
			values.put("addTime", CommonUtil.formatDateTimeNullable(addTime));
			values.put("localStatus", localStatus);
		}
		db.update("sdk_dialogRecord", values, "localId=? and recType=?",
				new String[] { localId + "", recType + "" });
	}

	@Override
	public void updateSdkLocalContent(SQLiteDatabase db, String localId, String content) {

		ContentValues values = new ContentValues();
		// The SDK table names the content column recContent, not content.
		values.put("recContent", content);
		db.update("sdk_dialogRecord", values, "localId=?",
				new String[] { localId + "" });
	}

	@Override
	public int countSdkPages(SQLiteDatabase db, String visitorId, Long recId, Date addTime, int pageSize) {

		StringBuilder sb = new StringBuilder();
		String addTimeStr = CommonUtil.formatDateTimeNullable(addTime);
		// Same counting rule as countWxPages, matched to the recId, addTime order of
		// querySdkRecordPage.
		sb.append("select count(*) from ").append("(select * from ").append("sdk_dialogRecord").append(") where visitorId=? ")
				.append(" and (recId<? or (recId=? and addTime<=?))");
		Cursor cursor = db.rawQuery(sb.toString(), new String[] { visitorId,recId+"",recId+"",addTimeStr});
		CommonUtil.logInfo("sql", "查找SDK对话记录所在的页数 sql:" + sb);
		CommonUtil.logInfo("sql", "查找SDK对话记录所在的页数 visitorId:" + visitorId  + "  recId:" + recId + "  addTime:"+addTimeStr);
		cursor.moveToFirst();
		double totalRecords = cursor.getDouble(0);
		CommonUtil.logInfo("sql", "查找SDK对话记录所在的页数 totalRecords:" + totalRecords);
		cursor.close();
		// Ceiling division, as in countWxPages. For example, 21 counted rows at pageSize 20 give
		// page 2.
		int count = (int) Math.ceil(totalRecords / pageSize);
		return count;
	}

	/**
	 * 根据访客id查询聊天记录(分页)
	 */
	@Override
	public QueryResult<SdkTdDialogRecordForm> querySdkRecordPage(SQLiteDatabase db,
			String visitorId, int pageNo, int pageSize) throws Exception {

		QueryResult<SdkTdDialogRecordForm> result = new QueryResult<SdkTdDialogRecordForm>();
		List<SdkTdDialogRecordForm> resultlist = new ArrayList<SdkTdDialogRecordForm>();

		StringBuilder tmpSql = new StringBuilder();
		// Counts the visitor's rows of every recType. The page query below uses the same filter,
		// so totalrecord and the pages agree.
		tmpSql.append("select count(*) from (").append("select * from ").append("sdk_dialogRecord").append(") where visitorId=?");
		Cursor cursor = db.rawQuery(tmpSql.toString(), new String[] { visitorId });
		cursor.moveToFirst();
		int count = new Long(cursor.getLong(0)).intValue();
		result.setTotalrecord(count);
		int pagescount = 1;
		if (count == 0) {
			pagescount = 1;
		} else {
			if (count % pageSize == 0) {
				pagescount = count / pageSize;
			} else {
				pagescount = count / pageSize + 1;
			}
		}
		// Same clamping as queryWxRecordPage: page 0 becomes 1, and a page past the end becomes
		// the last page.
		result.setTotalPage(pagescount);
		if (pageNo <= 0) {
			pageNo = 1;
		}
		if (pageNo > result.getTotalPage()) {
			pageNo = result.getTotalPage();
		}
		result.setCurPage(pageNo);
		if (count == 0) {
			result.setResultlist(resultlist);
			cursor.close();
			return result;
		}
		cursor.close();
		tmpSql = new StringBuilder();
		// Ordered by recId and then addTime. countSdkPages depends on this exact order.
		tmpSql.append("select * from (").append("select * from ").append("sdk_dialogRecord")
				.append(") where visitorId=? order by recId,addTime ")
				.append("limit ").append((pageNo - 1) * pageSize)
				.append(",").append(pageSize);
		cursor = db.rawQuery(tmpSql.toString(), new String[] { visitorId});

		if (cursor.moveToFirst()) {
			int count_t = cursor.getCount();
			CommonUtil.logInfo("msg", "count+ " + count_t);
			for (int t = 0; t < count_t; t++) {
				cursor.moveToPosition(t);
				SdkTdDialogRecordForm tmp = new SdkTdDialogRecordForm();
				// The paged reader fills id as well as the fields the other SDK readers copy.
				tmp.setId(cursor.getLong(0));
				tmp.setRecId(cursor.getLong(1));
				tmp.setCurCsId(cursor.getInt(2));
				tmp.setSenderName(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getString(8));
				tmp.setLocalStatus(cursor.getInt(9));
				resultlist.add(tmp);
			}
		}
		result.setResultlist(resultlist);
		cursor.close();
		return result;
	}

	/**
	 * 根据关键字查询聊天消息
	 */
	@Override
	public List<SdkTdDialogRecordForm> searchSdkRecords(SQLiteDatabase db, String visitorId,
			String key, int startrecid) {

		List<SdkTdDialogRecordForm> list = new ArrayList<SdkTdDialogRecordForm>();

		StringBuilder tmpSql = new StringBuilder();
		// Searches senderName and recContent, the SDK column names, leaves out recType 3, and
		// sorts newest first.
		tmpSql.append("select * from (").append("select * from ").append("sdk_dialogRecord").append(") where visitorId=? and (senderName like ? or recContent like ?)")
				.append(" and recType<>3")
				.append(" order by addTime desc ");
		Cursor cursor = db.rawQuery(tmpSql.toString(), new String[]{visitorId, "%" + key + "%", "%" + key + "%"});

		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				SdkTdDialogRecordForm tmp = new SdkTdDialogRecordForm();
				tmp.setId(cursor.getLong(0));
				tmp.setRecId(cursor.getLong(1));
				tmp.setCurCsId(cursor.getInt(2));
				tmp.setSenderName(cursor.getString(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setAddTime(CommonUtil.parseDateTime( cursor.getString(5)));
				tmp.setRecType(cursor.getInt(6));
				tmp.setLocalId(cursor.getString(8));
				tmp.setLocalStatus(cursor.getInt(9));
				list.add(tmp);
			}
		}

		cursor.close();
		return list;
	}


	@Override
	public void deleteSdkRecords(SQLiteDatabase db, Long recId) {

		// Deletes one session's rows. deleteSdkRecordsByVisitor removes every session of one
		// visitor, and clearSdkRecords empties the table.
		db.delete("sdk_dialogRecord", "recId=?", new String[] { recId+"" });
	}

	@Override
	public void deleteSdkRecordsByVisitor(SQLiteDatabase db, String visitorId) {

		db.delete("sdk_dialogRecord", "visitorId=?", new String[] { visitorId });
	}

	@Override
	public void clearSdkRecords(SQLiteDatabase db) {

		db.delete("sdk_dialogRecord", null, null);
	}

	@Override
	public boolean hasSdkRecords(SQLiteDatabase db, Long recId) {

		// Same rule as hasTdRecords: without a visitorId from the session store the answer is
		// false.
		String visitorId = getSdkVisitorId(recId);
		if(CommonUtil.isEmpty(visitorId)){
			return false;
		}else{
			return hasSdkRecordsByVisitor(db,visitorId);
		}
	}

	@Override
	public boolean hasSdkRecordsByVisitor(SQLiteDatabase db, String visitorId) {

		boolean ret = false;
		// Counts rows of any recType for the visitor, and any count above 0 gives true.
		Cursor cursor = db.rawQuery("select count(*) from sdk_dialogRecord where visitorId=?", new String[] { visitorId });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		if (count > 0) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public void insertColleagueRecord(SQLiteDatabase db, OcColleagueDialogRecordForm record) throws Exception {

		ContentValues contentValues = new ContentValues();
		// A colleague row holds only content, sender, receiver and send time. It has no session,
		// local id or local status.
		contentValues.put("recContent", record.getRecContent());
		contentValues.put("senderId", record.getSenderId());
		contentValues.put("senderName", record.getSenderName());
		contentValues.put("receiverId", record.getReceiverId());
		// sendTime uses the same formatting as addTime, so the text comparisons and ordering in
		// the colleague queries work alike.
		contentValues.put("sendTime", CommonUtil.formatDateTimeNullable(record.getSendTime()));
		db.insert("td_colleagueRecord", null, contentValues);
	}

	@Override
	public List<OcColleagueDialogRecordForm> listColleagueRecords(SQLiteDatabase db,Integer masterId, Integer slaveId,String lastTime) throws Exception {

		List<OcColleagueDialogRecordForm> list = new ArrayList<OcColleagueDialogRecordForm>();
		StringBuilder sqlStr = new StringBuilder();
		String[] paras = null;
		StringBuilder tmpSql = new StringBuilder();
		// The two or-ed pairs match messages in both directions, so masterId to slaveId and
		// slaveId to masterId are listed together.
		tmpSql.append("select * from").append(" (select * from ").append("td_colleagueRecord")
				.append("  where ((senderId=? and receiverId=?) or (senderId=? and receiverId=?))");
		if (CommonUtil.isNotEmpty(lastTime)) {
			tmpSql.append(" and sendTime<datetime(?)");
			// masterId and slaveId must not be null, because toString is called on them. The
			// argument order follows the placeholders: master, slave, slave, master, then
			// lastTime.
			paras = new String[] {masterId.toString(),slaveId.toString(),slaveId.toString(), masterId.toString(), lastTime };
		} else {
			paras = new String[] {masterId.toString(),slaveId.toString(),slaveId.toString(), masterId.toString()};
		}
		// Newest 30 before lastTime, then re-sorted ascending, the same paging scheme as
		// listLocalTdRecords.
		sqlStr.append(tmpSql).append(" order by sendTime desc limit 30)").append(" order by sendTime asc");
		CommonUtil.logInfo("msg", " sql: " + sqlStr.toString()+"  lastTime:"+lastTime);

		Cursor cursor = db.rawQuery(sqlStr.toString(), paras);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				OcColleagueDialogRecordForm tmp = new OcColleagueDialogRecordForm();
				// Column 0 is not read. Indices 1 to 5 are senderId, senderName, receiverId,
				// recContent and sendTime.
				tmp.setSenderId(cursor.getInt(1));
				tmp.setSenderName(cursor.getString(2));
				tmp.setReceiverId(cursor.getInt(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	@SuppressLint("UseValueOf")
	public int countColleaguePages(SQLiteDatabase db, Integer masterId, Integer slaveId, int pageSize) {

		StringBuilder sb = new StringBuilder();
		// Counts both directions of the pair. For example, 31 messages at pageSize 30 give 2
		// pages, and 0 messages give 1.
		sb.append("select count(*) from ").append("td_colleagueRecord").append(" where (senderId=? and receiverId=?) or (senderId=? and receiverId=?)");
		Cursor cursor = db.rawQuery(sb.toString(), new String[] {masterId+"",slaveId+"",slaveId+"",masterId+""});
		cursor.moveToFirst();
		int count = new Long(cursor.getLong(0)).intValue();
		cursor.close();
		int pagescount = 1;
		if (count == 0) {
			pagescount = 1;
		} else {
			if (count % pageSize == 0) {
				pagescount = count / pageSize;
			} else {
				pagescount = count / pageSize + 1;
			}
		}
		return pagescount;
	}

	/**
	 * 同事聊天记录
	 */
	@Override
	@SuppressLint("UseValueOf")
	public QueryResult<OcColleagueDialogRecordForm> queryColleagueRecordPage(SQLiteDatabase db, int curpage,
			 int perpage,Integer masterId,Integer slaveId) {

		QueryResult<OcColleagueDialogRecordForm> result = new QueryResult<OcColleagueDialogRecordForm>();
		List<OcColleagueDialogRecordForm> resultlist = new ArrayList<OcColleagueDialogRecordForm>();
		// The count covers both directions of the pair, the same filter the page query below uses.
		String sql = "select count(*) from td_colleagueRecord where (senderId=? and receiverId=?) or (senderId=? and receiverId=?)";
		Cursor cursor = db.rawQuery(sql, new String[] {masterId+"",slaveId+"",slaveId+"",masterId+""});
		cursor.moveToFirst();
		int count = new Long(cursor.getLong(0)).intValue();
		result.setTotalrecord(count);

		int pagescount = 1;
		if (count == 0) {
			pagescount = 1;
		} else {
			if (count % perpage == 0) {
				pagescount = count / perpage;
			} else {
				pagescount = count / perpage + 1;
			}
		}
		result.setTotalPage(pagescount);
		if (curpage <= 0) {
			curpage = 1;
		}
		if (curpage > result.getTotalPage()) {
			curpage = result.getTotalPage();
		}
		// curpage is stored after clamping to 1 to totalPage, so the offset below is never
		// negative.
		result.setCurPage(curpage);
		if (count == 0) {
			result.setResultlist(resultlist);
			cursor.close();
			return result;
		}
		cursor.close();
		// Ascending by sendTime, so page 1 is the oldest. The offset is (curpage-1)*perpage after
		// clamping.
		sql = "select * from td_colleagueRecord where (senderId=? and receiverId=?) or (senderId=? and receiverId=?) order by sendTime asc"
				+ " limit " + (curpage - 1) * perpage + "," + perpage;
		cursor = db.rawQuery(sql, new String[] {masterId+"",slaveId+"",slaveId+"",masterId+""});
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				OcColleagueDialogRecordForm tmp = new OcColleagueDialogRecordForm();
				tmp.setSenderId(cursor.getInt(1));
				tmp.setSenderName(cursor.getString(2));
				tmp.setReceiverId(cursor.getInt(3));
				tmp.setRecContent(cursor.getString(4));
				tmp.setSendTime(CommonUtil.parseDateTime( cursor.getString(5)));
				resultlist.add(tmp);
			}
		}
		result.setResultlist(resultlist);
		cursor.close();
		return result;
	}

	@Override
	public int deleteColleagueRecords(SQLiteDatabase db, Integer userId) {

		// Removes every colleague message the user sent or received, whoever the other party was.
		return db.delete("td_colleagueRecord", "senderId=? or receiverId=?",
				new String[] { userId+"",userId+"" });
	}

	@Override
	public int clearAllRecords(SQLiteDatabase db) {

		// All four record tables are emptied, and the common-word tables are left alone. The
		// return value is always 0, whatever was deleted.
		db.delete("td_dialogRecord", null, null);
		db.delete("td_colleagueRecord", null, null);
		db.delete("wx_dialogRecord", null, null);
		db.delete("sdk_dialogRecord", null, null);
		return 0;
	}

	@Override
	public int clearRecordsNoop(SQLiteDatabase db) {

		return 0;
	}

	@Override
	public void insertCommonWordType(SQLiteDatabase db, CcCommonLangTypeForm commonType) {

		ContentValues contentValues = new ContentValues();
		// typeId comes from the caller and is the key that updateCommonWordType and
		// deleteCommonWordType match on.
		contentValues.put("typeId", commonType.getTypeId());
		contentValues.put("content", commonType.getContent());
		contentValues.put("pid", commonType.getPid());
		contentValues.put("belongType", commonType.getBelongType());
		contentValues.put("compCsId", commonType.getCompCsId());
		contentValues.put("indexNo", commonType.getIndexNo());
		contentValues.put("levelNo", commonType.getLevelNo());
		db.insert("td_commonWordType", null, contentValues);
	}

	/**
	 * 查询常用语类别
	 */
	@Override
	public List<CcCommonLangTypeForm> listCommonWordTypes(SQLiteDatabase db, Integer pid, Integer masterId,
			Integer slaveId) {

		List<CcCommonLangTypeForm> list = new ArrayList<CcCommonLangTypeForm>();
		Cursor cursor ;
		StringBuilder tmpSql = new StringBuilder();
		// compCsId may equal either masterId or slaveId, so types owned by both ids are listed
		// together.
		tmpSql.append("select typeId,pid,content from ").append("td_commonWordType")
				.append(" where (compCsId=? or compCsId=?) ");
		// A null pid selects top-level types with "is null", because "pid=?" never matches NULL.
		// The ordering is belongType desc, then indexNo, then newest typeId.
		if(pid==null)
			cursor = db.rawQuery(tmpSql.append("and pid is null order by belongType desc,indexNo asc,typeId desc").toString(),new String[]{masterId.toString(),slaveId.toString()});
		else
			cursor = db.rawQuery(tmpSql.append("and pid=? order by belongType desc,indexNo asc,typeId desc").toString(), new String[]{masterId.toString(),slaveId.toString(),pid.toString()});
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CcCommonLangTypeForm tmp = new CcCommonLangTypeForm();
				tmp.setTypeId(cursor.getInt(0));
				// Cursor.getInt returns 0 for a NULL pid, so top-level types come back with pid 0
				// rather than null.
				tmp.setPid(cursor.getInt(1));
				tmp.setContent(cursor.getString(2));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public int updateCommonWordType(SQLiteDatabase db, CcCommonLangTypeForm commonType) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("content", commonType.getContent());
		contentValues.put("pid", commonType.getPid());
		contentValues.put("belongType", commonType.getBelongType());
		contentValues.put("compCsId", commonType.getCompCsId());
		contentValues.put("indexNo", commonType.getIndexNo());
		contentValues.put("levelNo", commonType.getLevelNo());
		// typeId is the match key and is not itself changed. Returns the number of rows updated, 0
		// when the type is not stored.
		int effect = db.update("td_commonWordType", contentValues,
				"typeId=?", new String[] { commonType.getTypeId() + "" });
		return effect;
	}

	@Override
	public void deleteCommonWordType(SQLiteDatabase db, Integer typeId) {

		// Only the type row is removed. td_commonWord rows with this typeId stay, and the inner
		// joins in the listing methods stop returning them.
		db.delete("td_commonWordType", "typeId=?", new String[] { typeId + "" });
	}

	@Override
	public void clearCommonWordTypes(SQLiteDatabase db) {

		db.delete("td_commonWordType", null, null);
	}

	@Override
	public void insertCommonWord(SQLiteDatabase db, CcCommonLangForm commonword) {

		ContentValues contentValues = new ContentValues();
		// The id is supplied by the caller, so updateCommonWord and deleteCommonWord can match on
		// it later.
		contentValues.put("id", commonword.getId());
		contentValues.put("typeId", commonword.getTypeId());
		contentValues.put("title", commonword.getTitle());
		contentValues.put("content", commonword.getContent());
		contentValues.put("languageType", commonword.getLanguageType());
		contentValues.put("belongType", commonword.getBelongType());
		contentValues.put("compCsId", commonword.getCompCsId());
		db.insert("td_commonWord", null, contentValues);
	}

	@Override
	public int updateCommonWord(SQLiteDatabase db, CcCommonLangForm commonword) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("typeId", commonword.getTypeId());
		contentValues.put("title", commonword.getTitle());
		contentValues.put("content", commonword.getContent());
		contentValues.put("languageType", commonword.getLanguageType());
		contentValues.put("belongType", commonword.getBelongType());
		contentValues.put("compCsId", commonword.getCompCsId());
		// Returns the number of rows changed, 0 when no word has this id. The id column itself is
		// not rewritten.
		int effect = db.update("td_commonWord", contentValues, "id=?",
				new String[]{commonword.getId() + ""});
		return effect;
	}

	@Override
	public void updateCommonWordContent(SQLiteDatabase db, Long id, String content) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("content", content);
		// Only content changes. A null id becomes the text "null" and matches no row.
		db.update("td_commonWord", contentValues, "id=?",
				new String[]{id + ""});
	}

	/**
	 * 按类别查询常用语
	 */
	@Override
	public List<CcCommonLangForm> listCommonWordsByType(SQLiteDatabase db,Integer typeId, String languageType, Integer masterId,
			Integer slaveId) {

		List<CcCommonLangForm> list = new ArrayList<CcCommonLangForm>();
		StringBuffer sb = new StringBuffer();
		// Each word is joined to its type, so the type's content fills typeNmName. belongType 1
		// words must belong to masterId and belongType 0 words to slaveId. The order follows the
		// type's levelNo and indexNo, then the word id.
		sb.append("select a.id,b.content,a.title,a.content from ")
				.append("td_commonWord").append(" a inner join ").append("td_commonWordType").append(" b on a.typeId=b.typeId")
				.append(" where a.typeId=? and a.languageType=? and ((a.compCsId=? and a.belongType=1) or (a.compCsId=? and a.belongType=0))")
				.append(" order by b.levelNo,b.indexNo,a.id asc");
		Cursor cursor = db.rawQuery(sb.toString(),
				new String[]{typeId+"",languageType,masterId+"",slaveId+""});
		CommonUtil.logInfo("record", "查询常用语 sql:" + sb);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CcCommonLangForm tmp = new CcCommonLangForm();
				tmp.setId(cursor.getLong(0));
				tmp.setTypeNmName(cursor.getString(1));
				tmp.setTitle(cursor.getString(2));
				tmp.setContent(cursor.getString(3));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 搜索常用语
	 */
	@Override
	public List<CcCommonLangForm> searchCommonWords(SQLiteDatabase db, String keyword,Integer masterId, Integer slaveId) {

		List<CcCommonLangForm> list = new ArrayList<CcCommonLangForm>();
		StringBuffer sb = new StringBuffer();
		// There is no join here, so typeNmName is not filled and words whose type row is gone are
		// still found. Matches title or content, ordered by typeId then id.
		sb.append("select a.id,a.title,a.content from ")
				.append("td_commonWord").append(" a ")
				.append(" where ((a.compCsId=? and a.belongType=1) or (a.compCsId=? and a.belongType=0))")
				.append(" and (a.title like ? or a.content like ?)")
				.append(" order by a.typeId,a.id");
		Cursor cursor = db.rawQuery(sb.toString(),
				new String[]{masterId+"",slaveId+"","%"+keyword+"%","%"+keyword+"%"});
		CommonUtil.logInfo("record", "查询常用语 sql:" + sb);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CcCommonLangForm tmp = new CcCommonLangForm();
				tmp.setId(cursor.getLong(0));
				tmp.setTitle(cursor.getString(1));
				tmp.setContent(cursor.getString(2));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 分页查询常用语
	 */
	@Override
	public List<CcCommonLangForm> pageCompanyCommonWords(SQLiteDatabase db, int pageNo, int pageSize,
											  String languageType, Integer masterId,
											  Integer slaveId, String keyword) {

		List<CcCommonLangForm> list = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		Cursor cursor;
		// Without a keyword, every company word and every own word for the language is paged. With
		// one, the type name or the word title must contain it. Word content is not searched here,
		// unlike in searchCommonWords.
		if (CommonUtil.isEmpty(keyword)) {
			sb.append("select a.id,b.content,a.title,a.content from ")
					.append("td_commonWord").append(" a inner join ").append("td_commonWordType").append(" b on a.typeId=b.typeId")
					.append(" where a.languageType=? and ((a.compCsId=? and a.belongType=1) or (a.compCsId=? and a.belongType=0))")
					.append(" order by b.levelNo,b.indexNo,a.id asc").append(" limit " + (pageNo - 1) * pageSize + "," + pageSize);
			// The offset is (pageNo-1)*pageSize and is not clamped. pageNo 2 with pageSize 20
			// skips 20 rows, and pageNo 0 gives a negative offset, which SQLite treats as 0.
			cursor = db.rawQuery(sb.toString(),new String[]{languageType,masterId+"",slaveId+""});
		}else {
			sb.append("select a.id,b.content,a.title,a.content from ")
					.append("td_commonWord").append(" a inner join ").append("td_commonWordType").append(" b on a.typeId=b.typeId")
					.append(" where a.languageType=? and ((a.compCsId=? and a.belongType=1) or (a.compCsId=? and a.belongType=0))")
					.append(" and (b.content like ? or a.title like ?)")
					.append(" order by b.levelNo,b.indexNo,a.id asc").append(" limit " + (pageNo - 1) * pageSize + "," + pageSize);
			cursor = db.rawQuery(sb.toString(),new String[]{languageType,masterId+"",slaveId+"","%"+keyword+"%","%"+keyword+"%"});
		}
		CommonUtil.logInfo("record", "查询公司+自己常用语 sql:" + sb);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CcCommonLangForm tmp = new CcCommonLangForm();
				tmp.setId(cursor.getLong(0));
				tmp.setTypeNmName(cursor.getString(1));
				tmp.setTitle(cursor.getString(2));
				tmp.setContent(cursor.getString(3));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 分页查询常用语
	 */
	@Override
	public List<CcCommonLangForm> pageColleagueCommonWords(SQLiteDatabase db,int pageNo, int pageSize,
												String languageType,Integer masterId,String keyword) {

		List<CcCommonLangForm> list = new ArrayList<CcCommonLangForm>();
		StringBuffer sb = new StringBuffer();
		Cursor cursor;
		// Only belongType 0 words of masterId are listed, the same subset that
		// deleteColleagueCommonWords removes for a language.
		if (CommonUtil.isEmpty(keyword)) {
			sb.append("select a.id,b.content,a.title,a.content from ")
					.append("td_commonWord").append(" a inner join ").append("td_commonWordType").append(" b on a.typeId=b.typeId")
					.append(" where a.languageType=? and a.compCsId=? and a.belongType=0")
					.append(" order by b.levelNo,b.indexNo,a.id asc").append(" limit " + (pageNo - 1) * pageSize + "," + pageSize);
			cursor = db.rawQuery(sb.toString(),new String[]{languageType,masterId+""});
		}else {
			sb.append("select a.id,b.content,a.title,a.content from ")
					.append("td_commonWord").append(" a inner join ").append("td_commonWordType")
					.append(" b on a.typeId=b.typeId").append(" where a.languageType=? and a.compCsId=? and a.belongType=0")
					.append(" and (b.content like ? or a.title like ?)")
					.append(" order by b.levelNo,b.indexNo,a.id asc").append(" limit " + (pageNo - 1) * pageSize + "," + pageSize);
			cursor = db.rawQuery(sb.toString(),new String[]{languageType,masterId+"","%"+keyword+"%","%"+keyword+"%"});
		}
		CommonUtil.logInfo("record", "查询同事常用语 sql:" + sb);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CcCommonLangForm tmp = new CcCommonLangForm();
				tmp.setId(cursor.getLong(0));
				tmp.setTypeNmName(cursor.getString(1));
				tmp.setTitle(cursor.getString(2));
				tmp.setContent(cursor.getString(3));
				list.add(tmp);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public void deleteCommonWord(SQLiteDatabase db, Long id) {

		// Removes one word by id and leaves its type in place.
		db.delete("td_commonWord", "id=?", new String[] { id+"" });
	}

	@Override
	public void deleteCompanyCommonWords(SQLiteDatabase db, String languageType, Integer masterId,
			Integer slaveId) {

		// Deletes exactly the rows that pageCompanyCommonWords lists for this languageType.
		db.delete("td_commonWord",
				"languageType=? and ((compCsId=? and belongType=1) or (compCsId=? and belongType=0))",
				new String[]{ languageType,masterId+"",slaveId+""});
	}

	@Override
	public void deleteColleagueCommonWords(SQLiteDatabase db, String languageType, Integer masterId) {

		// Removes exactly the rows that pageColleagueCommonWords lists for this languageType.
		db.delete("td_commonWord",
				"languageType=? and compCsId=? and belongType=0",
				new String[]{languageType,masterId+""});
	}

	@Override
	public void clearCommonWords(SQLiteDatabase db) {

		// Empties the word table but keeps td_commonWordType. clearCommonWordTypes clears the
		// types separately.
		db.delete("td_commonWord",null,null);
	}
}
