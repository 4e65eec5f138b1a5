package android.jalsavel.db.record;

import android.database.sqlite.SQLiteDatabase;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.Date;
import java.util.List;

/**
 * 本地对话记录及常用语的SQL存取（每个方法使用调用方传入的数据库连接）。
 * 实现类：visitor.cache.DialogRecordDao；使用方：localdb.dialog.SqliteDialogStore。
 */
public interface DialogRecordRepository {

	// 在线客服对话记录 (td_dialogRecord)
	Boolean checkTdRecordExists(SQLiteDatabase db, Long recId, Date addTime, String sender, String content, Integer recType) throws Exception;
	void insertTdRecord(SQLiteDatabase db, TdDialogRecordForm record) throws Exception;
	void saveTdRecord(SQLiteDatabase db, TdDialogRecordForm record) throws Exception;
	void updateTdLocalStatus(SQLiteDatabase db, Long localId, Date addTime, Integer localStatus, int recType) throws Exception;
	void updateTdLocalContent(SQLiteDatabase db, Long localId, String content) throws Exception;
	List<TdDialogRecordForm> listLocalTdRecords(SQLiteDatabase db, String visitorId, String lastTime) throws Exception;
	List<TdDialogRecordForm> listTimedOutTdRecords(SQLiteDatabase db, Integer localStatus, Integer limitMinute) throws Exception;
	String getLatestTdAddTime(SQLiteDatabase db) throws Exception;
	TdDialogRecordForm getLastVisitorTdRecord(SQLiteDatabase db, String visitorId) throws Exception;
	TdDialogRecordForm getLastTdRecord(SQLiteDatabase db, Long recId, Integer csId) throws Exception;
	TdDialogRecordForm getTdRecordByLocalId(SQLiteDatabase db, Long localId) throws Exception;
	int countVisitorTdPages(SQLiteDatabase db, String visitorId, int perpage);
	QueryResult<TdDialogRecordForm> queryVisitorTdPage(int curpage, int perpage, SQLiteDatabase db, String visitorId);
	List<TdDialogRecordForm> searchVisitorTdRecords(SQLiteDatabase db, String visitorId, String key, int lastid);
	int findTdRecordPage(SQLiteDatabase db, String visitorId, Long recId, Date addTime, int perpage);
	List<TdDialogRecordForm> listRecentTdRecords(SQLiteDatabase db, int hours) throws Exception;
	int deleteTdRecordsByRecId(SQLiteDatabase db, Long recId);
	int deleteTdRecordsById(SQLiteDatabase db, Long id);
	int deleteOtherVisitorTdRecords(SQLiteDatabase db, String visitorId, Long recId);
	boolean hasTdRecords(SQLiteDatabase db, Long recId);
	boolean hasVisitorTdRecords(SQLiteDatabase db, String visitorId);

	// 微信对话记录 (wx_dialogRecord)
	List<Long> listWxLocalIds(SQLiteDatabase db, Long recId) throws Exception;
	void insertWxRecord(SQLiteDatabase db, WxDialogRecordForm record, String wxId) throws Exception;
	Boolean checkWxRecordExists(SQLiteDatabase db, Long recId, Date addTime, String sender, String content, Integer recType) throws Exception;
	List<WxDialogRecordForm> listWxRecords(SQLiteDatabase db, Long recId) throws Exception;
	List<WxDialogRecordForm> listLocalWxRecords(SQLiteDatabase db, String wxId, String lastTime) throws Exception;
	WxDialogRecordForm getLastWxRecord(SQLiteDatabase db, Long recId);
	WxDialogRecordForm getLastWxRecordByWxId(SQLiteDatabase db, String wxId);
	void updateWxLocalStatus(SQLiteDatabase db, Long localId, Date addTime, Integer localStatus, int recType);
	void updateWxLocalContent(SQLiteDatabase db, Long localId, String content);
	void deleteWxRecords(SQLiteDatabase db, Long recId);
	void deleteWxRecordsByWxId(SQLiteDatabase db, String wxId);
	void clearWxRecords(SQLiteDatabase db);

	// 微信历史记录（本地不保存：写入不落库，读取为空）
	void addWxRecordNoop(SQLiteDatabase db, String msgId, WxDialogRecordForm record) throws Exception;
	List<WxDialogRecordForm> emptyWxRecords(SQLiteDatabase db, Long recId) throws Exception;
	void clearWxVisitorNoop(SQLiteDatabase db, String wxId);

	// 微信对话记录：分页、定位、搜索
	QueryResult<WxDialogRecordForm> queryWxRecordPage(SQLiteDatabase db, String wxId, int pageNo, int pageSize) throws Exception;
	int countWxPages(SQLiteDatabase db, String wxId, Long recId, Date addTime, int pageSize);
	List<WxDialogRecordForm> searchWxRecords(SQLiteDatabase db, String wxId, String key, int startrecid);

	// SDK对话记录 (sdk_dialogRecord)
	List<String> listSdkLocalIds(SQLiteDatabase db, Long recId) throws Exception;
	void insertSdkRecord(SQLiteDatabase db, SdkTdDialogRecordForm record, String visitorId) throws Exception;
	Boolean checkSdkRecordExists(SQLiteDatabase db, Long recId, Date addTime, String sender, String content, Integer recType, String localId) throws Exception;
	List<SdkTdDialogRecordForm> listSdkRecords(SQLiteDatabase db, Long recId) throws Exception;
	List<SdkTdDialogRecordForm> listLocalSdkRecords(SQLiteDatabase db, String visitorId, String lastTime) throws Exception;
	SdkTdDialogRecordForm getLastSdkRecord(SQLiteDatabase db, Long recId);
	SdkTdDialogRecordForm getLastSdkRecordByVisitor(SQLiteDatabase db, String visitorId);
	void updateSdkLocalStatus(SQLiteDatabase db, String localId, Date addTime, Integer localStatus, int recType);
	void updateSdkLocalContent(SQLiteDatabase db, String localId, String content);
	int countSdkPages(SQLiteDatabase db, String visitorId, Long recId, Date addTime, int pageSize);
	QueryResult<SdkTdDialogRecordForm> querySdkRecordPage(SQLiteDatabase db, String visitorId, int pageNo, int pageSize) throws Exception;
	List<SdkTdDialogRecordForm> searchSdkRecords(SQLiteDatabase db, String visitorId, String key, int startrecid);
	void deleteSdkRecords(SQLiteDatabase db, Long recId);
	void deleteSdkRecordsByVisitor(SQLiteDatabase db, String visitorId);
	void clearSdkRecords(SQLiteDatabase db);
	boolean hasSdkRecords(SQLiteDatabase db, Long recId);
	boolean hasSdkRecordsByVisitor(SQLiteDatabase db, String visitorId);

	// 同事对话记录 (td_colleagueRecord)
	void insertColleagueRecord(SQLiteDatabase db, OcColleagueDialogRecordForm record) throws Exception;
	List<OcColleagueDialogRecordForm> listColleagueRecords(SQLiteDatabase db, Integer masterId, Integer slaveId, String lastTime) throws Exception;
	int countColleaguePages(SQLiteDatabase db, Integer masterId, Integer slaveId, int pageSize);
	QueryResult<OcColleagueDialogRecordForm> queryColleagueRecordPage(SQLiteDatabase db, int curpage, int perpage, Integer masterId, Integer slaveId);
	int deleteColleagueRecords(SQLiteDatabase db, Integer userId);

	// 清空记录
	int clearAllRecords(SQLiteDatabase db);
	// 微客服记录：本地没有对应的表，不删除任何行，返回0
	int clearRecordsNoop(SQLiteDatabase db);

	// 常用语分类
	void insertCommonWordType(SQLiteDatabase db, CcCommonLangTypeForm commonType);
	List<CcCommonLangTypeForm> listCommonWordTypes(SQLiteDatabase db, Integer pid, Integer masterId, Integer slaveId);
	int updateCommonWordType(SQLiteDatabase db, CcCommonLangTypeForm commonType);
	void deleteCommonWordType(SQLiteDatabase db, Integer typeId);
	void clearCommonWordTypes(SQLiteDatabase db);

	// 常用语
	void insertCommonWord(SQLiteDatabase db, CcCommonLangForm commonword);
	int updateCommonWord(SQLiteDatabase db, CcCommonLangForm commonword);
	void updateCommonWordContent(SQLiteDatabase db, Long id, String content);
	List<CcCommonLangForm> listCommonWordsByType(SQLiteDatabase db, Integer typeId, String languageType, Integer masterId, Integer slaveId);
	List<CcCommonLangForm> searchCommonWords(SQLiteDatabase db, String keyword, Integer masterId, Integer slaveId);
	List<CcCommonLangForm> pageCompanyCommonWords(SQLiteDatabase db, int pageNo, int pageSize, String languageType, Integer masterId, Integer slaveId, String keyword);
	List<CcCommonLangForm> pageColleagueCommonWords(SQLiteDatabase db, int pageNo, int pageSize, String languageType, Integer masterId, String keyword);
	void deleteCommonWord(SQLiteDatabase db, Long id);
	void deleteCompanyCommonWords(SQLiteDatabase db, String languageType, Integer masterId, Integer slaveId);
	void deleteColleagueCommonWords(SQLiteDatabase db, String languageType, Integer masterId);
	void clearCommonWords(SQLiteDatabase db);
}
