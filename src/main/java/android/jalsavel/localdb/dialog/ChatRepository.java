package android.jalsavel.localdb.dialog;

import android.jalsavel.db.ChatDbHelper;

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
 * 本地对话记录（在线客服、微信、SDK、同事）及常用语的存储服务。
 * 由 ServiceManager.getUploadService() 提供，实现类为 SqliteDialogStore；使用前须先 setDbHelper。
 */
public interface ChatRepository {

	// 数据库助手
	void setDbHelper(ChatDbHelper dbHelper);
	ChatDbHelper getDbHelper();

	// 在线客服对话记录
	void saveRecords(List<TdDialogRecordForm> records);
	void saveRecord(TdDialogRecordForm rec);
	void saveRecordIfNew(TdDialogRecordForm record);
	boolean isDuplicate(TdDialogRecordForm rec);
	void saveLocalRecord(TdDialogRecordForm rec);
	void updateRecordStatus(Long localId, Date recTime, Integer status, int sendType);
	void updateRecordContent(Long rcronId, String chatContent);
	List<TdDialogRecordForm> findRecords(String visitorId, String employeeId);
	List<TdDialogRecordForm> findTimeoutRecords(Integer employeeId, Integer sendType);
	String findLastRecordTime();
	TdDialogRecordForm findLastMessage(String visitorId);
	TdDialogRecordForm findLastMessage(Long recId, Integer sender);
	TdDialogRecordForm findRecordByLocalId(Long localId);
	int countRecords(String visitorId, int sendType);
	QueryResult<TdDialogRecordForm> queryRecordPage(int size, int sendType, String visitorId);
	List<TdDialogRecordForm> searchRecords(String visitorId, String searchKey, int maxCount);
	int findRecordPageIndex(String visitorId, Long recId, Date addTime, int sendType);
	List<TdDialogRecordForm> findExpiredRecords(int expiredDays);
	int deleteRecord(Long rowId);
	int deleteRecordByLocalId(Long rowId);
	int deleteRecords(String specVisitorId, Long specRowId);
	boolean hasVisitorChatted(Long recId);
	boolean hasVisitorChatted(String visitorId);

	// 微信对话记录
	void saveWxRecords(Long recId, List<WxDialogRecordForm> records);
	void saveWxRecords(Long recId, String visitorId, List<WxDialogRecordForm> records);
	void saveWxRecord(WxDialogRecordForm rec, String visitorId);
	boolean isWxDuplicate(WxDialogRecordForm rec);
	List<WxDialogRecordForm> findWxRecords(Long recId);
	List<WxDialogRecordForm> findWxRecords(String visitorId, String receiver);
	WxDialogRecordForm findLastWxRecord(Long recId);
	WxDialogRecordForm findLastWxRecord(String visitorId);
	void updateWxRecordStatus(Long localId, Date recTime, Integer status, int sendType);
	void updateWxRecordContent(Long rcronId, String chatContent);
	void deleteWxRecords(Long recId);
	void deleteWxRecord(String visitorId);
	void deleteAllWxRecords();
	void saveWxHistoryRecords(String visitorId, List<WxDialogRecordForm> records);
	List<WxDialogRecordForm> findWxHistoryRecords(Long recId);
	void deleteWxHistoryRecords(String visitorId);
	QueryResult<WxDialogRecordForm> queryWxRecordPage(String visitorId, int pageindex, int maxCount);
	int findWxRecordPageIndex(String visitorId, Long recId, Date recTime, int sendType);
	List<WxDialogRecordForm> searchWxRecords(String visitorId, String searchKey, int maxCount);

	// SDK对话记录
	void saveSdkRecords(Long recId, List<SdkTdDialogRecordForm> records);
	void saveSdkRecords(Long recId, String visitorId, List<SdkTdDialogRecordForm> records);
	void saveSdkRecord(SdkTdDialogRecordForm rec, String visitorId);
	boolean isSdkDuplicate(SdkTdDialogRecordForm rec);
	List<SdkTdDialogRecordForm> findSdkRecords(Long recId);
	List<SdkTdDialogRecordForm> findSdkRecords(String visitorId, String receiver);
	SdkTdDialogRecordForm findLastSdkRecord(Long recId);
	SdkTdDialogRecordForm findLastSdkRecord(String visitorId);
	void updateSdkRecordStatus(String localId, Date recTime, Integer status, int sendType);
	void updateSdkRecordContent(String localId, String chatContent);
	int findSdkRecordPageIndex(String visitorId, Long recId, Date recTime, int sendType);
	QueryResult<SdkTdDialogRecordForm> querySdkRecordPage(String visitorId, int pageindex, int maxCount);
	List<SdkTdDialogRecordForm> searchSdkRecords(String visitorId, String searchKey, int maxCount);
	void deleteSdkRecord(Long recId);
	void deleteSdkRecord(String visitorId);
	void deleteAllSdkRecords();
	boolean hasSdkVisitorChatted(Long recId);
	boolean hasSdkVisitorChatted(String visitorId);

	// 同事对话记录
	void saveColleagueRecords(List<OcColleagueDialogRecordForm> colleagues);
	void saveColleagueRecord(OcColleagueDialogRecordForm colleague);
	List<OcColleagueDialogRecordForm> findColleagueRecords(Integer fromId, Integer toId, String searchKey);
	int countColleagueRecords(Integer fromId, Integer toId, int recType);
	QueryResult<OcColleagueDialogRecordForm> queryColleagueRecordPage(int pageIndex, int pageSize, Integer fromId, Integer toId);
	int deleteColleagueRecords(Integer toId);

	// 清空记录
	int deleteAllOnlineRecords();
	int deleteAllWxServiceRecords();

	// 常用语分类
	void saveCommonLangTypes(List<CcCommonLangTypeForm> types);
	List<CcCommonLangTypeForm> findCommonLangTypes(Integer userId, Integer companyId, Integer type);
	void deleteCommonLangType(Integer typeId);
	void deleteCommonLangTypes(List<Integer> typeIds);
	void deleteAllCommonLangTypes();

	// 常用语
	void saveCommonLangs(List<CcCommonLangForm> langs);
	List<CcCommonLangForm> findCommonLangs(Integer typeId, String commError, Integer userId, Integer companyId);
	List<CcCommonLangForm> findCommonLangs(String commError, Integer userId, Integer companyId);
	List<CcCommonLangForm> findCompanyAndPersonalCommonLangs(int pageIndex, int maxCount, String commError, Integer userId, Integer companyId, String withUserids);
	List<CcCommonLangForm> findColleagueCommonLangs(int pageIndex, int maxCount, String commError, Integer userId, String withUserids);
	void updateCommonLang(Long ccId, String content);
	void deleteCommonLang(Long langId);
	void deleteCommonLangs(List<Long> langIds);
	void deleteCompanyAndPersonalCommonLangs(String commError, Integer userId, Integer companyId);
	void deleteColleagueCommonLangs(String commError, Integer companyId);
	void deleteAllCommonLangs();

	// 关闭对话库
	void close();
}
