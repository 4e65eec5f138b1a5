/*
 * Acts as the per-login chat session cache: it keeps the customer database helper and hands nearly
 * all data calls to one VisitorStorage, adding reconciliation, filtering and formatting on top.
 * Three visitor kinds are tracked: mobile/web visitors, WeChat dialogs and SDK visitors, each
 * stored by record id with a second index from the visitor's own id to its current record id. The
 * save methods compare an incoming record id with the one already indexed for that visitor and
 * return the replaced id. The active-list methods read the current customer for status-2 records,
 * and getCustomerDisplayName always reads it, so the login flow sets it before calling them.
 * Monitor customers are built lazily and cached in customerList, separate from storage.
 */
package android.jalsavel.localdb.dialog;

import android.comm.enums.ChannelTypeEnum;
import android.jalsavel.db.CustomerDbHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.ResponseType;
import android.jalsavel.visitor.cache.VisitorStorage;
import android.jalsavel.visitor.cache.VisitorCache;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.base.LastVisitorForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VisitorManager  implements ChatSession{
	/**
	 * Held until release(); getDbHelper returns whatever was last set, or null after release.
	 */
	private CustomerDbHelper session; 
	
	//缓存的监控客服列表
	List<PcCustomerInfo> customerList = new ArrayList<PcCustomerInfo>();
	
	/**
	 * Every list, map, index and flag this class reads or writes lives in this one VisitorCache,
	 * created with the manager.
	 */
	private VisitorStorage  storage = new VisitorCache();
	  
	@Override
	public void setDbHelper(CustomerDbHelper session) {
		this.session = session;
	}

	@Override
	public CustomerDbHelper getDbHelper() {
		return session;
	}

	@Override
	public void release() {
		// The field is cleared before close() so that getDbHelper already returns null even if
		// close throws; a close failure is only logged, never rethrown.
		CustomerDbHelper helper = session;
		session = null;
		if (helper != null) {
			try {
				helper.close();
			} catch (Exception e) {
				CommonUtil.logError("关闭客服数据库出错", e);
			}
		}
	}

	@Override
	public void setLoginForm(AndroidLoginForm loginForm) {
		storage.setLoginForm(loginForm);
	}

	@Override
	public AndroidLoginForm getLoginForm() {
		return storage.getLoginForm();
	}
	
	@Override
	public PcCustomerInfo getCurrentCustomer() {
		return storage.getCurrentCustomer();
	}

	@Override
	public void setCurrentCustomer(PcCustomerInfo currentUser) {
		storage.setCurrentCustomer(currentUser);
	}

	@Override
	public void setMobileVisitors(List<TdVisitorInfoMobileForm> mobileVisitors) {
		storage.setMobileVisitors(mobileVisitors);
	}

	@Override
	public Long saveMobileVisitor(TdVisitorInfoMobileForm visitor) {
	    // Returns the previous record id only when this visitorId was indexed under another id and
	    // the new id is not yet cached; it returns null for a repeat push, a brand-new visitor, a
	    // null form or an early error.
	    Long result = null;
		if(visitor != null){
			try{
				
				Long newRecId = visitor.getRecId();
				String visitorId = visitor.getVisitorId();
				Long oldRecId = storage.getVisitorRecId(visitorId);
				// A cached form under the incoming recId means the same record arrived again, not
				// a new conversation.
				TdVisitorInfoMobileForm tmp = storage.getMobileVisitor(newRecId);
				
				// A repeat push keeps the cached name, which already carries the suffix, and the
				// cached leave time, so they are not overwritten by the raw values.
				if(tmp != null){					
					CommonUtil.logInfo( "oc", "访客recId存在 visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
					visitor.setVisitorName(tmp.getVisitorName());
					visitor.setLeaveTime(tmp.getLeaveTime());
				}else{
					
					if(oldRecId == null){//新的访客
						
						String str = null;
						boolean hasOpenArea = storage.hasPermission(ResponseType.RE_OCVIEWAREA.name()); //判断是否已开启区域版
						
						// Without the area permission, only the part of the name after the pipe is
						// kept; with it, the whole server name is kept. The storage suffix is
						// appended in both cases.
						if(!hasOpenArea){
							String vname = CommonUtil.substringAfterPipe(visitor.getVisitorName());
							str = vname+storage.getVisitorNameSuffix();
						}else{
							str = visitor.getVisitorName()+storage.getVisitorNameSuffix();
						}
						visitor.setVisitorName(str);

						// Only a new visitor gets indexed here; the replace branch re-indexes
						// below.
						storage.putVisitorRecId(visitorId, newRecId);
					}else{
						CommonUtil.logInfo( "oc", "访客visitorId存在 visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
						// The old form is read before it is removed, because its source data may
						// be copied onto the new form.
						TdVisitorInfoMobileForm mvf = storage.getMobileVisitor(oldRecId);
						storage.removeMobileVisitor(oldRecId);
						storage.putVisitorRecId(visitorId, newRecId);
						result = oldRecId;
						// Source details survive a reconnect when the old record had sourceType 2
						// and the new one does not. For example, old 2 and new 1 gives the new
						// form sourceType 2 with the old search engine and keyword.
						if(mvf != null && NumberUtils.isEqualsInt(mvf.getSourceType(), 2) && !NumberUtils.isEqualsInt(visitor.getSourceType(), 2)){
							visitor.setSourceType(mvf.getSourceType());
							visitor.setSearchEngine(mvf.getSearchEngine());
							visitor.setKeyword(mvf.getKeyword());
						}
					}
				}
				// Runs on every branch for the new record id, before the form is written, so the
				// saved visitor is not left marked by removeVisitors.
				storage.restoreToList(newRecId);
				storage.saveMobileVisitor(visitor);
			}catch(Exception e){
				// A failure after the old id was removed still returns that old id, because result
				// was already set.
				CommonUtil.logError("保存临时访客信息出错！", e);
			}
		}
		return result;
	}

	@Override
	public TdVisitorInfoMobileForm updateMobileVisitor(TdVisitorInfoSubForm visitorInfo) {
		// Updates the cached form in place and returns it; a null recId or an uncached record
		// returns null, and nothing new is created.
		TdVisitorInfoMobileForm tmp = null;
		// visitorInfo is dereferenced at once, so it must not be null.
		Long recId = visitorInfo.getRecId();
		if(recId != null){
			tmp = storage.getMobileVisitor(recId);
			if(tmp != null){
				tmp.setCurCsId(visitorInfo.getCurCsId());
				tmp.setCurStatus(visitorInfo.getCurStatus());
				// The first previous agent is kept; later updates cannot overwrite a non-null
				// preCsId.
				if(tmp.getPreCsId() == null){
					tmp.setPreCsId(visitorInfo.getPreCsId());
				}
				tmp.setIsRobotReceive(CommonUtil.isTrue(visitorInfo.getIsRobotReceive()));

				// The leave time is taken from this device's clock at update time, not from
				// visitorInfo.
				tmp.setLeaveTime(new Date());
				tmp.setCurStatusTime(visitorInfo.getCurStatusTime());
				storage.restoreToList(recId);
			}
		}
		return tmp;
	}

	@Override
	public List<TdVisitorInfoMobileForm> getMobileVisitors() {
		return storage.getMobileVisitors();
	}

	@Override
	public List<TdVisitorInfoMobileForm> getActiveMobileVisitors() {
		// Status 4 records are always included; status 2 records only when their curCsId equals
		// the current customer's id. For example, with current customer 7, a status 2 visitor on
		// agent 7 is kept and one on agent 9 is dropped. Every other status is left out.
		List<TdVisitorInfoMobileForm> visitors = new ArrayList<TdVisitorInfoMobileForm>();
		for(TdVisitorInfoMobileForm vf : getMobileVisitors()){
			if(vf != null){
				if(4==vf.getCurStatus()){
					visitors.add(vf);
				}else if(2==vf.getCurStatus()){
					if(NumberUtils.isEqualsInt(getCurrentCustomer().getCustomerId(), vf.getCurCsId())){
						visitors.add(vf);
					}
				}
			}
		}
		return visitors;
	}

	@Override
	public Map<Long, TdVisitorInfoMobileForm> getMobileVisitorMap() {
		return storage.getMobileVisitorMap();
	}

	@Override
	public List<TdVisitorInfoMobileForm> getMobileVisitorsByStatus(Integer status) {
		// Nulls in the storage list are skipped; status equality goes through
		// NumberUtils.isEqualsInt.
		List<TdVisitorInfoMobileForm> visitors = new ArrayList<TdVisitorInfoMobileForm>();
		for(TdVisitorInfoMobileForm vf : getMobileVisitors()){
			if(vf != null ){
				if(NumberUtils.isEqualsInt(status, vf.getCurStatus())){
						visitors.add(vf);
				}
			}
		}
		return visitors;
	}

	@Override
	public TdVisitorInfoMobileForm getMobileVisitor(Long recId) {
		return (recId != null ? storage.getMobileVisitor(recId) : null);
	}

	@Override
	public Long getVisitorRecId(String visitorId) {
		// An empty id returns null without touching storage.
		return (CommonUtil.isEmpty(visitorId) ? null : storage.getVisitorRecId(visitorId));
	}

	@Override
	public Integer getDialogColor(String visitorId) {
		return (CommonUtil.isEmpty(visitorId) ? null : storage.getDialogColor(visitorId));
	}

	@Override
	public void setDialogColor(String visitorId,Integer color) {
		// An empty id or null colour is ignored, so storage never gets a partial entry.
		if(!CommonUtil.isEmpty(visitorId) && color != null){
			storage.setDialogColor(visitorId,color);
		}
	}

	@Override
	public Map<Long, Integer> getDialogColorMap() {
		return storage.getDialogColorMap();
	}

	@Override
	public void setVisitorRemark(Long recId, String remark) {
		storage.setVisitorRemark(recId, remark);
	}

	@Override
	public String getVisitorRemark(Long recId) {
		return storage.getVisitorRemark(recId);
	}

	@Override
	public boolean isVisitorRemoved(Long recId) {
		return storage.isRemovedFromList(recId);
	}

	@Override
	public void setWxDialogs(List<WxVisitorDialogForm> wxDialogs) {
		storage.setWxDialogs(wxDialogs);
	}

	@Override
	public Long saveWxVisitor(WxVisitorDialogForm wxDialog) {
		// Same reconciliation as saveMobileVisitor, but names are left unchanged, restoreToList is
		// not called, and only the replace branch writes the wxId index.
		Long result = null;
		if(wxDialog != null){
			try{
				Long newRecId = wxDialog.getLastRecId();
				String wxId = wxDialog.getWxId();
				Long oldRecId = storage.getWxRecId(wxId);
				WxVisitorDialogForm tmp = storage.getWxDialog(newRecId);
				// Both neighbours are read before any removal: oldwx, the record under the indexed
				// id, and tmp, the record under the incoming id.
				WxVisitorDialogForm oldwx = storage.getWxDialog(oldRecId);
				
				if(tmp != null){
					CommonUtil.logInfo( "oc", "微信访客recId存在 wxId:"+wxId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
				}else{
					if(oldRecId == null){//新的访客
						CommonUtil.logInfo( "oc", "微信新的访客  wxId:"+wxId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
					}else{
						CommonUtil.logInfo( "oc", "微信访客wxId存在 wxId:"+wxId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
						storage.removeWxDialog(oldRecId);
						storage.putWxRecId(wxId, newRecId);
						result = oldRecId;
					}
				}
				
				// A missing subscribe status is filled from the old record first and then from tmp
				// only if still null. For example, new null, old 1 and tmp 0 gives 1.
				if(oldwx != null){
					if(wxDialog.getWxSubscribeStatus() == null){
						wxDialog.setWxSubscribeStatus(oldwx.getWxSubscribeStatus());
					}
				}
				if(tmp != null){
					if(wxDialog.getWxSubscribeStatus() == null){
						wxDialog.setWxSubscribeStatus(tmp.getWxSubscribeStatus());
					}
				}
				
				// The real name falls back only to the record with the same recId, never to the
				// replaced one.
				wxDialog.setRealName(wxDialog.getRealName() == null && tmp != null ?tmp.getRealName() : wxDialog.getRealName());
				
				storage.saveWxDialog(wxDialog);
			}catch(Exception e){
				CommonUtil.logError("保存微信访客信息出错！", e);
			}
		}
		return result;
	}

	@Override
	public List<WxVisitorDialogForm> getWxDialogs() {
		return storage.getWxDialogs();
	}

	@Override
	public List<WxVisitorDialogForm> getWxDialogsByStatus(Integer status) {
		List<WxVisitorDialogForm> wxDialogs = new ArrayList<WxVisitorDialogForm>();
		for(WxVisitorDialogForm wxf : getWxDialogs()){
			if(wxf != null){
				// dialogStatus is converted with intValueOfObject before the comparison, unlike
				// the mobile and SDK status fields.
				if(NumberUtils.isEqualsInt(status, CommonUtil.intValueOfObject(wxf.getDialogStatus()))){
					wxDialogs.add(wxf);
				}
			}
		}
		return wxDialogs;
	}

	@Override
	public List<WxVisitorDialogForm> getActiveWxDialogs() {
		List<WxVisitorDialogForm> wxDialogs = new ArrayList<WxVisitorDialogForm>();
		for(WxVisitorDialogForm wxf : getWxDialogs()){
			if(wxf != null){
				// Same active rule as the mobile list: status 4 always, status 2 only when
				// curCusId is the current customer.
				if(4 == CommonUtil.intValueOfObject(wxf.getDialogStatus())){
					wxDialogs.add(wxf);
				}else if(2==CommonUtil.intValueOfObject(wxf.getDialogStatus())){
					if(NumberUtils.isEqualsInt(getCurrentCustomer().getCustomerId(), wxf.getCurCusId())){
						wxDialogs.add(wxf);
					}
				}
			}
		}
		return wxDialogs;
	}

	@Override
	public WxVisitorDialogForm getWxDialog(Long recId) {
		return (recId != null ? storage.getWxDialog(recId) : null);
	}

	@Override
	public WxVisitorDialogForm getWxDialogByWxId(String wxId) {
		WxVisitorDialogForm wx = null;
		if(!CommonUtil.isEmpty(wxId)){
			// Two-step lookup through the wxId index; an unknown or empty wxId gives null.
			Long recId = getWxRecId(wxId);
			if(recId != null){
				wx = getWxDialog(recId);
			}
		}
		return wx;
	}

	@Override
	public Map<Long, WxVisitorDialogForm> getWxDialogMap() {
		return storage.getWxDialogMap();
	}

	@Override
	public Long getWxRecId(String wxId) {
		return storage.getWxRecId(wxId);
	}

	@Override
	public void removeWxDialog(Long recId) {
		storage.removeWxDialog(recId);
	}
	
	@Override
	public void setLinkedRecId(Long oldRecId,Long newRecId) {
		storage.setLinkedRecId(oldRecId, newRecId);
	}

	@Override
	public Long getLinkedRecId(Long recId) {
		return storage.getLinkedRecId(recId);
	}

	@Override
	public void clearWxRecordsLoaded() {
		storage.clearWxRecordsLoaded();
	}

	@Override
	public void markWxRecordLoaded(Long recId) {
		storage.markWxRecordLoaded(recId);
	}

	@Override
	public boolean isWxRecordLoaded(Long recId) {
		return storage.isWxRecordLoaded(recId);
	}
	
	@Override
	public boolean hasWeixinAccount(Long accountId) {
		return storage.hasWeixinAccount(accountId);
	}
	
	@Override
	public boolean isChannelEnabled(ChannelTypeEnum channel) {
		// A null or UNKNOWN channel is never enabled.
		if (channel == null || channel == ChannelTypeEnum.UNKNOWN) {
			return false;
		}
		if (channel.isWEB()) {
			return true;
		}
		// The SDK channel counts as enabled only when the login form lists at least one SDK app
		// config; a missing form or an empty list means disabled.
		if (channel.isSDK()) {
			AndroidLoginForm loginForm = getLoginForm();
			List<SdkAppCfgForm> apps = loginForm == null ? null : loginForm.getSdkAppCfgs();
			return apps != null && !apps.isEmpty();
		}
		// 微信、微信客服、微博、抖音都经微信接口接入，随客服聊天功能（AF_MXCS）启用
		return hasFeature(FeatureFlag.AF_MXCS.name());
	}

	/**
	 * 登录数据里没有每个同事的渠道权限，所以按渠道是否启用判断（功能开关对全公司相同）；
	 * 转接给没有权限的客服时由服务器拒绝。
	 */
	@Override
	public boolean hasChannelRight(ChannelTypeEnum channel, Integer customerId) {
		// customerId is not read. A null channel returns true here, while isChannelEnabled returns
		// false for null.
		return channel == null || isChannelEnabled(channel);
	}

	@Override
	public void setSdkVisitors(List<SdkTdVisitorInfoForm> sdkVisitors) {
		storage.setSdkVisitors(sdkVisitors);
	}
	
	@Override
	public Long saveSdkVisitor(SdkTdVisitorInfoForm sdkVisitor) {
		// Mirrors saveWxVisitor for SDK visitors: a replaced record is discarded and the visitorId
		// re-indexed, and its old id is returned.
		Long result = null;
		if(sdkVisitor != null){
			try{
				Long newRecId = sdkVisitor.getRecId();
				String visitorId = sdkVisitor.getVisitorId();
				Long oldRecId = storage.getSdkRecId(visitorId);
				SdkTdVisitorInfoForm tmp = storage.getSdkVisitor(newRecId);
				
				if(tmp != null){
					CommonUtil.logInfo( "oc", "SDK访客recId存在 visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
				}else{
					if(oldRecId == null){//新的访客
						CommonUtil.logInfo( "oc", "SDK新的访客  visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
					}else{
						CommonUtil.logInfo( "oc", "SDK访客wxId存在 visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+oldRecId);
						storage.discardSdkVisitor(oldRecId);
						storage.putSdkRecId(visitorId, newRecId);
						result = oldRecId;
					}
				}
				storage.saveSdkVisitor(sdkVisitor);
			}catch(Exception e){
				CommonUtil.logError("保存SDK访客信息出错！", e);
			}
		
		}
		return result;
	}
	
	@Override
	public SdkTdVisitorInfoForm updateSdkVisitor(SdkTdVisitorInfoSubForm visitorInfo) {
		// Unlike updateMobileVisitor this never returns null. It tries the record id, then a
		// search by visitorId, then builds a fresh form.
		SdkTdVisitorInfoForm tmp = null;
		Long recId = visitorInfo.getRecId();
		if(recId != null){
			tmp = storage.getSdkVisitor(recId);
		}
		if(tmp == null){
			tmp = storage.findSdkVisitor(visitorInfo.getVisitorId());
		}
		// The fresh form is only returned; this method does not put it into storage.
		if(tmp == null){
			tmp = new SdkTdVisitorInfoForm();
			tmp.setRecId(visitorInfo.getRecId());
			tmp.setVisitorId(visitorInfo.getVisitorId());
			tmp.setVisitorName(visitorInfo.getVisitorName());
			tmp.setCurStatus(visitorInfo.getCurStatus());
			tmp.setCurCsId(visitorInfo.getCurCsId());
			tmp.setCusTypeId(visitorInfo.getCusTypeId());
		}
		// Agent and status are changed together and only when a status is sent, so an update
		// without status keeps the current assignment.
		if(visitorInfo.getCurStatus() != null){
			tmp.setCurCsId(visitorInfo.getCurCsId());
			tmp.setCurStatus(visitorInfo.getCurStatus());
		}
		if(CommonUtil.isNotEmpty(visitorInfo.getVisitorName())){
			tmp.setVisitorName(visitorInfo.getVisitorName());
		}
		if(visitorInfo.getCusTypeId() != null){
			tmp.setCusTypeId(visitorInfo.getCusTypeId());
		}
		// The robot flag is always overwritten, even when the other fields were skipped.
		tmp.setIsRobotReceive(CommonUtil.isTrue(visitorInfo.getIsRobotReceive()));
		storage.restoreToList(recId);
		return tmp;
	}

	@Override
	public List<SdkTdVisitorInfoForm> getSdkVisitors() {
		return storage.getSdkVisitors();
	}

	@Override
	public List<SdkTdVisitorInfoForm> getSdkVisitorsByStatus(Integer status) {
		List<SdkTdVisitorInfoForm> sdkVisitors = new ArrayList<SdkTdVisitorInfoForm>();
		for(SdkTdVisitorInfoForm vf : getSdkVisitors()){
			if(vf != null){
				if(NumberUtils.isEqualsInt(status, vf.getCurStatus())){
					sdkVisitors.add(vf);
				}
			}
		}
		return sdkVisitors;
	}

	@Override
	public List<SdkTdVisitorInfoForm> getActiveSdkVisitors() {
		// Same active rule as the other channels: status 4 always, status 2 only for the current
		// customer.
		List<SdkTdVisitorInfoForm> sdkVisitors = new ArrayList<SdkTdVisitorInfoForm>();
		for(SdkTdVisitorInfoForm vf : getSdkVisitors()){
			if(vf != null){
				if(4==vf.getCurStatus()){
					sdkVisitors.add(vf);
				}else if (2==vf.getCurStatus()){
					if(NumberUtils.isEqualsInt(getCurrentCustomer().getCustomerId(), vf.getCurCsId())){
						sdkVisitors.add(vf);
					}
				}
			}
		}
		return sdkVisitors;
	}

	@Override
	public SdkTdVisitorInfoForm getSdkVisitor(Long recId) {
		return (recId != null ? storage.getSdkVisitor(recId) : null);
	}

	@Override
	public SdkTdVisitorInfoForm getSdkVisitorByVisitorId(String visitorId) {
		SdkTdVisitorInfoForm sv = null;
		if(!CommonUtil.isEmpty(visitorId)){
			Long recId = getSdkRecId(visitorId);
			if(recId != null){
				sv = getSdkVisitor(recId);
			}
		}
		return sv;
	}

	@Override
	public Map<Long, SdkTdVisitorInfoForm> getSdkVisitorMap() {
		return storage.getSdkVisitorMap();
	}

	@Override
	public Long getSdkRecId(String visitorId) {
		return storage.getSdkRecId(visitorId);
	}

	@Override
	public void clearSdkRecordsLoaded() {
		storage.clearSdkRecordsLoaded();
	}

	@Override
	public void markSdkRecordLoaded(Long recId) {
		storage.markSdkRecordLoaded(recId);
	}

	@Override
	public boolean isSdkRecordLoaded(Long recId) {
		return storage.isSdkRecordLoaded(recId);
	}
	
	@Override
	public void setSdkVisitorRemark(Long recId, String remark) {
		storage.setSdkVisitorRemark(recId, remark);
	}

	@Override
	public String getSdkVisitorRemark(Long recId) {
		return storage.getSdkVisitorRemark(recId);
	}

	@Override
	public boolean hasPermission(String permission) {
		return storage.hasPermission(permission);
	}

	@Override
	public boolean hasFeature(String feature) {
		return storage.hasFeature(feature);
	}

	@Override
	public List<McCompanySiteInfoForm> getCompanySites() {
		return storage.getCompanySites();
	}

	@Override
	public JSONObject getFilterConfig() {
		// The ordered fastjson object keeps insertion order. With no sites an empty object is
		// returned.
		JSONObject config = new JSONObject(true);
		List<McCompanySiteInfoForm> sites = getCompanySites();
		if (sites == null || sites.isEmpty()) {
			return config;
		}
		// 默认站点排在最前，列表页打开时用第一项作站点条件
		List<McCompanySiteInfoForm> ordered = new ArrayList<McCompanySiteInfoForm>(sites);
		McCompanySiteInfoForm defaultSite = getDefaultCompanySite();
		// The default site is moved to the front only if remove() found it in the copy; for
		// example, sites A, B, C with B as default give B, A, C.
		if (defaultSite != null && ordered.remove(defaultSite)) {
			ordered.add(0, defaultSite);
		}
		JSONArray siteCode = new JSONArray();
		for (McCompanySiteInfoForm site : ordered) {
			// Sites without an id are left out; siteId is written as a string.
			if (site == null || site.getSiteId() == null) {
				continue;
			}
			JSONObject option = new JSONObject(true);
			option.put("siteId", String.valueOf(site.getSiteId()));
			option.put("siteName", CommonUtil.toStr(site.getSiteName()));
			siteCode.add(option);
		}
		// The siteCode key appears only when at least one site had an id.
		if (!siteCode.isEmpty()) {
			config.put("siteCode", siteCode);
		}
		return config;
	}

	@Override
	public McCompanySiteInfoForm getDefaultCompanySite() {
		// The first site flagged default wins and the scan stops there.
		McCompanySiteInfoForm site = null;
		List<McCompanySiteInfoForm> tmps = getCompanySites();
		if(tmps != null){
			for(McCompanySiteInfoForm tmp : tmps){
				if(tmp.getIsDefault()){
					site = tmp;
					break;
				}
			}
		}
		// With no flagged site the first list entry is used; a null or empty list gives null.
		if(site == null && tmps != null && !tmps.isEmpty()){
			site = tmps.get(0);
		}
		return site;
	}

	@Override
	public McCompanySiteInfoForm getCompanySiteById(Integer siteId) {
		List<McCompanySiteInfoForm> tmps = getCompanySites();
		if(tmps != null){
			for(McCompanySiteInfoForm tmp : tmps){
				if(NumberUtils.isEqualsInt(tmp.getSiteId(), siteId)){
					return tmp;
				}
			}
		}
		return null;
	}

	@Override
	public List<OcCustomerSiteAndAreaForm> getOnlineCsSiteAreas() {
		return storage.getOnlineCsSiteAreas();
	}

	@Override
	public List<CrmClientTypeForm> getCrmClientTypes() {
		return storage.getCrmClientTypes();
	}

	@Override
	public CrmClientTypeForm getCrmClientTypeById(Integer typeid) {
		List<CrmClientTypeForm> tmps = getCrmClientTypes();
		if(tmps != null){
			for(CrmClientTypeForm tmp : tmps){
				if(NumberUtils.isEqualsInt(tmp.getTypeid(), typeid)){
					return tmp;
				}
			}
		}
		return null;
	}

	@Override
	public void removeVisitors(List<Long> recIds) {
		// Records are only marked, not deleted; isVisitorRemoved reads the mark. recIds must not
		// be null.
		for(Long recId : recIds){
			storage.markRemovedFromList(recId);
		}
	}
	
	@Override
	public List<McVisitorCardColumnForm> getVisitorCardColumns(){
		return storage.getVisitorCardColumns();
	}

	@Override
	public void setVisitorCardColumns(List<McVisitorCardColumnForm> visitorCardColumns) {
		storage.setVisitorCardColumns(visitorCardColumns);
	}

	@Override
	public List<McVisitorCardColumnSubForm> getVisitorCardSubColumns() {
		return storage.getVisitorCardSubColumns();
	}

	@Override
	public void setVisitorCardSubColumns(List<McVisitorCardColumnSubForm> visitorCardSubColumns) {
		storage.setVisitorCardSubColumns(visitorCardSubColumns);
	}

	@Override
	public List<McDepartmentInfoForm> getDepartments() {
		List<McDepartmentInfoForm> departments = storage.getDepartments();
		// Callers always get a list, never null.
		return (departments == null ? new ArrayList<McDepartmentInfoForm>() : departments);
	}

	@Override
	public void setDepartments(List<McDepartmentInfoForm> departments) {
		storage.setDepartments(departments);
	}

	@Override
	public List<PcCustomerInfo> getSortedCustomers() {
		List<PcCustomerInfo> customers = storage.getCustomers();
		List<PcCustomerInfo> sorted;
		if (customers == null) {
			sorted = new ArrayList<PcCustomerInfo>();
		} else {
			List<PcCustomerInfo> tmpList1 = new ArrayList<PcCustomerInfo>();
			List<PcCustomerInfo> tmpList2 = new ArrayList<PcCustomerInfo>();
			List<PcCustomerInfo> tmpList3 = new ArrayList<PcCustomerInfo>();
			List<PcCustomerInfo> tmpList4 = new ArrayList<PcCustomerInfo>();
			sorted = new ArrayList<PcCustomerInfo>();
			// A stable grouping rather than a comparator sort: statuses 1, 2 and 3 first in that
			// order, then every other status, each group keeping storage order. For example,
			// statuses 3, 1, 5, 1 give 1, 1, 3, 5. Null entries are dropped.
			for (PcCustomerInfo cus : customers) {
				if (cus != null) {
					switch (cus.getStatus()) {
						case 1:
							tmpList1.add(cus);
							break;
						case 2:
							tmpList2.add(cus);
							break;
						case 3:
							tmpList3.add(cus);
							break;
						default:
							tmpList4.add(cus);
							break;
					}
				}
			}
			sorted.addAll(tmpList1);
			sorted.addAll(tmpList2);
			sorted.addAll(tmpList3);
			sorted.addAll(tmpList4);
		}
		return sorted;
	}
	
	@Override
	public List<PcCustomerInfo> getVisibleCustomers() {
		List<PcCustomerInfo> tmpCustomers = new ArrayList<PcCustomerInfo>();
			List<PcCustomerInfo> sorted = getSortedCustomers();
			// With AF_WEB2016 every sorted customer is shown.
			if(hasFeature(FeatureFlag.AF_WEB2016.name())){
				for(PcCustomerInfo pf : sorted){
					tmpCustomers.add(pf);
				}
			}else{
				// Otherwise customers are grouped by department list order, keeping status order
				// inside each department; a customer whose deptId matches no department is not
				// shown.
				for(McDepartmentInfoForm dept : getDepartments()){
					for(PcCustomerInfo cus : sorted){
						if(NumberUtils.isEqualsInt(cus.getDeptId(), dept.getDeptId())){
							tmpCustomers.add(cus);
						}
					}
				}
			}
		return tmpCustomers;
	}

	@Override
	public void setCustomers(List<PcCustomerInfo> customers) {
		storage.setCustomers(customers);
	}

	@Override
	public List<McMonitorCustomerForm> getMonitorCustomerForms() {
		List<McMonitorCustomerForm> list = storage.getMonitorCustomerForms();
		return (list != null ? list : new ArrayList<McMonitorCustomerForm>());
	}

	@Override
	public List<PcCustomerInfo> getMonitorCustomers() {
		List<PcCustomerInfo> monitorCustomers = null;
		// Returns null, not an empty list, when AF_OC_MONITORDIA is off.
		if(hasFeature(FeatureFlag.AF_OC_MONITORDIA.name())){
			// The cache is rebuilt only while empty, so an empty monitor set is looked up again on
			// every call.
			if(customerList == null || customerList.size() < 1){
				List<McMonitorCustomerForm> monitorCustomerList = getMonitorCustomerForms();

				if(this.customerList != null)this.customerList.clear();

				// goalCustomerId is resolved against the customer list; ids with no match are
				// skipped.
				if(monitorCustomerList == null){
					return this.customerList;
				}
				for (McMonitorCustomerForm mf : monitorCustomerList) {
					if (mf != null) {
						PcCustomerInfo cus = getCustomerById(mf.getGoalCustomerId());
						if (cus != null) {
							this.customerList.add(cus);
						}
					}
				}
			}
			// The cached field itself is returned, so callers see and share later clears and
			// rebuilds.
			monitorCustomers = this.customerList;
		}
		return monitorCustomers;
	}

	@Override
	public Set<Integer> getUnreadColleagueIds() {
		return storage.getUnreadColleagueIds();
	}
	
	@Override
	public void addUnreadColleague(Integer csId) {
		storage.addUnreadColleague(csId);
	}
	
	@Override
	public int markRead(Integer cusId) {
		return storage.markColleagueRead(cusId);
	}

	@Override
	public PcCustomerInfo getCustomerById(Integer customerId) {
		List<PcCustomerInfo> cfs = storage.getCustomers();
		if(cfs!= null){
			for(PcCustomerInfo pf : cfs){
				if(pf != null && NumberUtils.isEqualsInt(pf.getCustomerId(), customerId)){
					return pf;
				}
			}
		}
		return null;
	}

	@Override
	public void clearMonitorCustomers() {
		if(customerList!=null)customerList.clear();
	}
	
	@Override
	public void setMonitorCustomers(List<McMonitorCustomerForm> customerForms) {
		// The cache must be emptied here or getMonitorCustomers would keep returning customers
		// built from the previous forms.
		clearMonitorCustomers();//清空以前监控人
		storage.setMonitorCustomers(customerForms);
	}

	@Override
	public void clearAll() {
		// Only storage is cleared; customerList is a field of this class and is emptied only by
		// clearMonitorCustomers.
		storage.clearAll();
	}

	@Override
	public OcCsVoiceInfoForm getVoiceInfo() {
		return storage.getVoiceInfo();
	}

	@Override
	public void setVoiceInfo(OcCsVoiceInfoForm voiceInfo) {
		storage.setVoiceInfo(voiceInfo);
	}

	@Override
	public OnlineCsVersionForm getCsVersion() {
		return storage.getCsVersion();
	}

	@Override
	public Map<String, Object> getAppConfigMap() {
		return storage.getAppConfigMap();
	}

	@Override
	public SdkAppCfgForm getAppCfg(String companyKey) {
		return storage.getAppCfg(companyKey);
	}

	@Override
	public String getAppIcon(String companyKey) {
		SdkAppCfgForm appCfg = getAppCfg(companyKey);
		// A missing config gives an empty string rather than null.
		return (appCfg == null ? "" : CommonUtil.toStr(appCfg.getAppIcon()));
	}

	/**
	 * @param customerId 被处理的客服编号
	 * @return 显示用的名称
	 * */
	@Override
	public String getCustomerDisplayName(Integer customerId){
		if(customerId == null){
			return "";
		}
		// The current customer must already be set, since its id is read directly.
		PcCustomerInfo cus = getCurrentCustomer();
		Integer current = cus.getCustomerId();
		StringBuilder sb = new StringBuilder();
		// The current customer is reused when the id matches; any other id is searched in the
		// customer list, and no match gives an empty string.
		if(!current.equals(customerId)){
			cus = getCustomerById(customerId);
		}
			if(cus != null){
				// The format is userName[nickName]; for example, userName u1 and nickName n1 give
				// u1[n1].
				sb.append(CommonUtil.toStr(cus.getUserName())).append("[");
				sb.append(CommonUtil.toStr(cus.getNickName())).append("]");
			}
		return sb.toString();
	}
	
	@Override
	public String getCurrentDisplayName(){
		PcCustomerInfo cus = getCurrentCustomer();
		StringBuilder sb = new StringBuilder();
		if(cus != null){
			sb.append(CommonUtil.toStr(cus.getUserName())).append("[");//姓名
			sb.append(CommonUtil.toStr(cus.getNickName())).append("]");//昵称
		}
		return sb.toString();
	}

	/**
	 * 访客的显示名称。id 依次按手机/网页访客标识、微信 wxId、SDK 访客标识找记录ID；
	 * 有备注时显示备注，否则显示缓存表单里的名称（微信为"真实姓名(昵称)"或昵称）。
	 * 空 id 或找不到访客时返回""。
	 */
	@Override
	public String getVisitorDisplayName(String visitorId){
		if(CommonUtil.isEmpty(visitorId)){
			return "";
		}
		// A null recId passes through getMobileVisitor as null, so the search moves on to the next
		// channel.
		Long recId = getVisitorRecId(visitorId);
		TdVisitorInfoMobileForm mobile = getMobileVisitor(recId);
		if(mobile != null){
			String remark = getVisitorRemark(recId);
			return CommonUtil.isNotEmpty(remark) ? remark : CommonUtil.toStr(mobile.getVisitorName());
		}
		// WeChat remarks are read from the same remark store as mobile visitors, through
		// getVisitorRemark.
		recId = getWxRecId(visitorId);
		WxVisitorDialogForm wx = getWxDialog(recId);
		if(wx != null){
			String remark = getVisitorRemark(recId);
			if(CommonUtil.isNotEmpty(remark)){
				return remark;
			}
			String nick = CommonUtil.toStr(wx.getWxNick());
			return CommonUtil.isNotEmpty(wx.getRealName()) ? wx.getRealName() + "(" + nick + ")" : nick;
		}
		// SDK visitors keep their remarks apart and are read through getSdkVisitorRemark.
		recId = getSdkRecId(visitorId);
		SdkTdVisitorInfoForm sdk = getSdkVisitor(recId);
		if(sdk != null){
			String remark = getSdkVisitorRemark(recId);
			return CommonUtil.isNotEmpty(remark) ? remark : CommonUtil.toStr(sdk.getVisitorName());
		}
		return "";
	}

	@Override
	public void setLastVisitors(List<LastVisitorForm> lastVisitors) {
		storage.setLastVisitors(lastVisitors);
	}

	@Override
	public List<LastVisitorForm> getLastVisitors() {
		return storage.getLastVisitors();
	}
	

}
