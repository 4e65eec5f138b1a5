/*
 * Holds the logged-in customer-service session and in-memory caches of visitors from three
 * channels: mobile channel visitors, wx dialogs and SDK visitors. Each channel is kept in a static
 * ConcurrentHashMap keyed by record id. setLoginForm must run before the other calls, because
 * colouring, permission and feature checks, and several getters read the state it copies from the
 * login form or read the form directly. Bulk setters clear a channel map and refill it, while save
 * methods add or replace one entry. Both also bind the channel's string visitor id to its record
 * id and colour the visitor by whether the current customer's id is in its customer id list.
 * Per-instance maps and sets hold remarks, hidden record ids, loaded-record marks, record links
 * and unread colleague ids, and clearAll resets the session and most of these caches.
 */
package android.jalsavel.visitor.cache;

import android.annotation.SuppressLint;
import android.comm.util.StringUtil;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.ResponseType;
import android.jalsavel.visitor.cache.VisitorStorage;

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
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 游客缓存类
 */
@SuppressLint("ResourceAsColor")
public class VisitorCache implements VisitorStorage {

	/**
	 * 记录ID->游客对象
	 */
	private static Map<Long, TdVisitorInfoMobileForm> tdVisitors = new ConcurrentHashMap<Long, TdVisitorInfoMobileForm>();	
	/**
	 * These maps are static, so every VisitorCache instance shares them. clearAll() clears all
	 * three.
	 */
	private static Map<Long, WxVisitorDialogForm> wxDialogs = new ConcurrentHashMap<Long, WxVisitorDialogForm>();
	private static Map<Long, SdkTdVisitorInfoForm> sdkVisitors = new ConcurrentHashMap<Long, SdkTdVisitorInfoForm>();

	/**
	 * The source for several getters, such as the card columns, company sites, app configs and wx
	 * accounts. Some of them dereference it without a null check, so they need setLoginForm to
	 * have run after the last clearAll.
	 */
	private AndroidLoginForm loginForm;
	private PcCustomerInfo pcCustomer;
	private List<McDepartmentInfoForm> depts;
	private List<PcCustomerInfo> colleagues;
	private List<McMonitorCustomerForm> monitorCustomers;
	private OcCsVoiceInfoForm voiceInfo;

	private String[] privileges;
	/**
	 * hasFeature looks features up by binary search, so a lookup is only reliable when this array
	 * is in ascending natural order.
	 */
	private String[] features;

	@Override
	public void setLoginForm(AndroidLoginForm loginForm) {
		// loginForm must be non-null, because every following line calls a getter on it. Each
		// field is taken from the form once and can later be replaced through its own setter
		// without touching the form.
		this.loginForm = loginForm;
		this.pcCustomer = loginForm.getPcCustomerInfo();
		this.depts = loginForm.getDepts();
		this.colleagues = loginForm.getColleagues();
		this.monitorCustomers = loginForm.getMcMonitorCustomerForms();
		this.privileges = loginForm.getPrivileges();
		this.features = loginForm.getFeatures();
		this.voiceInfo = loginForm.getVoiceInfo();

		// Concatenation logs the array reference rather than its contents, so the loop below logs
		// each privilege on its own line.
		CommonUtil.logInfo("oc", "privileges : " + privileges);
		if (this.privileges != null) {
			for (String str : this.privileges) {
				CommonUtil.logInfo("oc", "str : " + str);
			}
		}
	}
	
	/**
	 * 获得登录信息
	 */
	@Override
	public AndroidLoginForm getLoginForm() {
		return loginForm;
	}

	private int counter = 0;
	@Override
	public String getVisitorNameSuffix() {
		// The suffix grows for the life of the instance. The first three calls give "-1", "-2" and
		// "-3", and only clearAll() resets it.
		counter ++;
		return "-" + counter;
	}
	
	/**
	 * 获得自己的pc客服信息
	 */
	@Override
	public PcCustomerInfo getCurrentCustomer() {
		return pcCustomer;
	}

	/**
	 * 设置自己的pc客服信息
	 */
	@Override
	public void setCurrentCustomer(PcCustomerInfo pcCustomer) {
		this.pcCustomer = pcCustomer;
	}

	/**
	 * 当前登录的客服ID
	 */
	private String currentCustomerId() {
		// An empty result makes every colouring branch skip its check, so visitors saved before a
		// customer is known get no colour.
		if (this.pcCustomer == null) return "";
		return CommonUtil.toStr(this.pcCustomer.getCustomerId());
	}

	/**
	 * 判断客服ID列表中是否包含完整的客服ID
	 */
	private static boolean containsCsId(String ids, String id) {
		// The id must appear as a whole token. With ids "12,123" and id "12", the first hit is at
		// 0, end is 2, and the character there is ',', so the result is true. With ids "123,45",
		// the hit at 0 is followed by '3', and the next search from 1 finds nothing, so the result
		// is false.
		if (CommonUtil.isEmpty(ids) || CommonUtil.isEmpty(id)) return false;
		int from = ids.indexOf(id);
		while (from != -1) {
			int end = from + id.length();
			boolean startOk = from == 0 || !Character.isLetterOrDigit(ids.charAt(from - 1));
			boolean endOk = end == ids.length() || !Character.isLetterOrDigit(ids.charAt(end));
			if (startOk && endOk) return true;
			from = ids.indexOf(id, from + 1);
		}
		return false;
	}

	/**
	 * 通道访客标识对应的记录ID、颜色与备注缓存
	 */
	private Map<String, Long> visitorIdToRecId = new HashMap<String, Long>();
	/**
	 * One colour map serves all three channels. Mobile and SDK visitor ids and wx ids share its
	 * key space, and the values are R.color resource ids.
	 */
	private Map<String, Integer> visitorIdToColor = new ConcurrentHashMap<String, Integer>();
	private Map<Long, String> recIdToRemark = new ConcurrentHashMap<Long, String>();
	/**
	 * 不在访客列表中返回的记录ID
	 */
	private Set<Long> hiddenRecIds = new HashSet<Long>();

	/**
	 * 标签
	 */
	private Set<Integer> unreadColleagueIds = new HashSet<Integer>();

	/**
	 * 根据接入访客的通道刷新访客列表信息
	 */
	@Override
	public void setMobileVisitors(List<TdVisitorInfoMobileForm> list) {
		// Only the static visitor map is emptied here. Visitor id bindings, colours, remarks and
		// hidden record ids from earlier lists stay in place.
		tdVisitors.clear();
		for (TdVisitorInfoMobileForm info : list) {
			String visitorId = info.getVisitorId();
			Long recId = info.getRecId();
			if (recId == null) continue;
			// When the list repeats a record id, the first entry wins and later ones are dropped
			// before they are renamed.
			if (tdVisitors.containsKey(recId)) continue;

			// Each accepted visitor takes the next suffix number. Without the RE_OCVIEWAREA
			// privilege, only what CommonUtil.substringAfterPipe returns is kept before the
			// suffix. A customer without the privilege who loads two visitors after login sees
			// names ending in "-1" and "-2".
			if (!hasPermission(ResponseType.RE_OCVIEWAREA.name())) {
				info.setVisitorName(CommonUtil.substringAfterPipe(info.getVisitorName()) + getVisitorNameSuffix());
			} else {
				info.setVisitorName(info.getVisitorName() + getVisitorNameSuffix());
			}

			tdVisitors.put(recId, info);


			if (recId != null && CommonUtil.isNotEmpty(visitorId)) {
				visitorIdToRecId.put(visitorId, recId);
			}

			String lastCsIds = info.getLastCsIds();
			if (CommonUtil.isNotEmpty(lastCsIds) && CommonUtil.isNotEmpty(currentCustomerId())) {
				// Containment is a whole-id test of the current customer id against the id
				// string. A match colours the visitor mydialog and anything else colldialog.
				if (containsCsId(CommonUtil.toStr(lastCsIds), currentCustomerId())) {
					this.setDialogColor(visitorId,R.color.mydialog);
				} else {
					this.setDialogColor(visitorId,R.color.colldialog);
				}
			}
		}
	}


	/**
	 * 添加一个新的通道游客信息到访客列表
	 */
	@Override
	public void saveMobileVisitor(TdVisitorInfoMobileForm info) {
		String visitorId = info.getVisitorId();
		Long recId = info.getRecId();
		// recId must not be null, because ConcurrentHashMap rejects null keys. Unlike
		// setMobileVisitors, this method neither renames the visitor nor skips an existing record
		// id: it replaces the entry.
		tdVisitors.put(recId, info);

		if (recId != null && CommonUtil.isNotEmpty(visitorId)) {
			visitorIdToRecId.put(visitorId, recId);
		}
		
		String lastCsIds = info.getLastCsIds();
		if (CommonUtil.isNotEmpty(lastCsIds) && CommonUtil.isNotEmpty(currentCustomerId())) {
			if (containsCsId(CommonUtil.toStr(lastCsIds), currentCustomerId())) {
				this.setDialogColor(visitorId,R.color.mydialog);
			} else {
				this.setDialogColor(visitorId,R.color.colldialog);
			}
		}
	}
	
	/**
	 * 获得游客对象列表
	 */
	@Override
	public List<TdVisitorInfoMobileForm> getMobileVisitors() {
		// The result is a new list in map iteration order, not insertion order. Record ids marked
		// through markRemovedFromList(Long) are left out.
		List<TdVisitorInfoMobileForm> list = new ArrayList<TdVisitorInfoMobileForm>();
		for (Long recId : tdVisitors.keySet()) {
			if (hiddenRecIds.contains(recId)) continue;
			TdVisitorInfoMobileForm tdVisitor = tdVisitors.get(recId);
			if (tdVisitor != null) list.add(tdVisitor);
		}
		return list;
	}
	
	/**
	 * 获得全部游客对象
	 */
	@Override
	public Map<Long, TdVisitorInfoMobileForm> getMobileVisitorMap() {
		return tdVisitors;
	}
	
	/**
	 * 根据访客唯一标识获得游客对象
	 */
	@Override
	public TdVisitorInfoMobileForm getMobileVisitor(Long recId) {
		if (recId == null) return null;
		return tdVisitors.get(recId);
	}

	/**
	 * 获得通道访客的颜色属性
	 */
	@Override
	public Integer getDialogColor(String visitorId) {
		// An empty id gives 0, but an id that was never coloured gives null, so callers must
		// handle both.
		if (CommonUtil.isEmpty(visitorId)) return 0;
		return visitorIdToColor.get(visitorId);
	};

	/**
	 * 设置或更新集合当中访客的颜色属性
	 */
	@Override
	public void setDialogColor(String visitorId, Integer value) {
		visitorIdToColor.put(visitorId, value);
	}

	/**
	 * 获得通道访客的颜色属性
	 */
	@Override
	public Map<Long, Integer> getDialogColorMap() {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (String recId : visitorIdToColor.keySet()) {
			// The keys are channel visitor ids turned into record ids through the getVisitorRecId(String)
			// binding. A visitor id with no binding ends up under a null key, and later ones
			// overwrite it.
			result.put(getVisitorRecId(recId), visitorIdToColor.get(recId));
		}
		return result;
	}

	/**
	 * 添加通道访客的备注属性
	 */
	@Override
	public void setVisitorRemark(Long visitorId, String remark) {
		if (visitorId == null) return;
		// An empty remark removes the entry, so getVisitorRemark then returns null rather than an
		// empty string.
		if (CommonUtil.isEmpty(remark)) {
			recIdToRemark.remove(visitorId);
		} else {
			recIdToRemark.put(visitorId, remark);
		}
	};

	/**
	 * 获得通道的访客备注属性
	 */
	@Override
	public String getVisitorRemark(Long recId) {
		if (recId != null) {
			return recIdToRemark.get(recId);
		} else {
			return null;
		}
	}

	/**
	 * 删除通道访客的缓存数据
	 */
	@Override
	public void removeMobileVisitor(Long recId) {
		// Only the visitor object is dropped. Its visitor id binding, colour, remark and hidden
		// flag remain and apply again if the same record id is saved later.
		if (recId != null) tdVisitors.remove(recId);
	}

	/**
	 * 绑定通道访客标识与记录ID
	 */
	@Override
	public void putVisitorRecId(String visitorId, Long recId) {
		if (recId == null || CommonUtil.isEmpty(visitorId)) return;
		visitorIdToRecId.put(visitorId, recId);
	}

	/**
	 * 根据通道访客渠道标识，得到唯一标识
	 */
	@Override
	public Long getVisitorRecId(String visitorId) {
		if (CommonUtil.isEmpty(visitorId)) return null;
		return visitorIdToRecId.get(visitorId);
	}

	/**
	 * 验证是否存在当前权限
	 */
	@Override
	public boolean hasPermission(String privilege) {
		if (this.privileges == null) return false;
		// The privilege must match an array element exactly, and a null privileges array means no
		// permission at all.
		return (java.util.Arrays.asList(this.privileges).contains(privilege));
	};

	/**
	 * 判断是否有某个特殊标识
	 */
	@Override
	public boolean hasFeature(String feature) {
		try {
			if (feature == null) return false;
			// Arrays.binarySearch throws on a null features array. The catch turns that into
			// false, so features are absent until setLoginForm supplies them.
			return (java.util.Arrays.binarySearch(features, feature) >= 0);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获得当前登录客服用户的公司网站列表
	 */
	@Override
	public List<McCompanySiteInfoForm> getCompanySites() {
		return loginForm == null ? null : loginForm.getMcCompanySiteInfoForm();
	}

	/**
	 * 获得当前登录客服的网站及地区列表
	 */
	@Override
	public List<OcCustomerSiteAndAreaForm> getOnlineCsSiteAreas() {
		return loginForm == null ? null : loginForm.getOcCustomerSiteAndAreaForms();
	}
	
	/**
	 * 返回客户类型
	 */
	@Override
	public List<CrmClientTypeForm> getCrmClientTypes() {
		return loginForm == null ? null : loginForm.getClientTypeForms();
	}

	/**
	 * 添加不在访客列表中返回的记录ID
	 */
	@Override
	public void markRemovedFromList(Long recId) {
		if (recId != null) hiddenRecIds.add(recId);
	};

	@Override
	public void restoreToList(Long recId) {
		// Removing the id makes getMobileVisitors return the visitor again. An id that was never
		// hidden is ignored.
		hiddenRecIds.remove(recId);
	};

	@Override
	public boolean isRemovedFromList(Long recId) {
		return hiddenRecIds.contains(recId);
	};

	/**
	 * 设置当前wx访客
	 */
	@Override
	public void setWxDialogs(List<WxVisitorDialogForm> list) {
		// This follows the same rules as setMobileVisitors, keyed by last record id. Names are not
		// suffixed, and hidden record ids do not filter wx dialogs.
		wxDialogs.clear();
		for (WxVisitorDialogForm info : list) {
			String wxId = info.getWxId();
			Long lastRecId = info.getLastRecId();
			if (lastRecId == null) continue;
			if (wxDialogs.containsKey(lastRecId)) continue;
			
			wxDialogs.put(lastRecId, info);

			if (lastRecId != null && CommonUtil.isNotEmpty(wxId)) {
				wxIdToRecId.put(wxId, lastRecId);
			}

			String lastCsIds = info.getLastCsIds();
			if (CommonUtil.isNotEmpty(lastCsIds) && CommonUtil.isNotEmpty(currentCustomerId())) {
				if (containsCsId(CommonUtil.toStr(lastCsIds), currentCustomerId())) {
					this.setDialogColor(wxId,R.color.mydialog);
				} else {
					this.setDialogColor(wxId,R.color.colldialog);
				}
			}
		}
	}

	/**
	 * 添加一个新的wx访客信息到访客列表
	 */
	@Override
	public void saveWxDialog(WxVisitorDialogForm info) {
		String wxId = info.getWxId();
		Long lastRecId = info.getLastRecId();
		wxDialogs.put(lastRecId, info);

		if (lastRecId != null && CommonUtil.isNotEmpty(wxId)) {
			wxIdToRecId.put(wxId, lastRecId);
		}

		String lastCsIds = info.getLastCsIds();
		if (CommonUtil.isNotEmpty(lastCsIds) && CommonUtil.isNotEmpty(currentCustomerId())) {
			if (containsCsId(CommonUtil.toStr(lastCsIds), currentCustomerId())) {
				this.setDialogColor(wxId,R.color.mydialog);
			} else {
				this.setDialogColor(wxId,R.color.colldialog);
			}
		}
	}

	/**
	 * 返回wx访客列表
	 */
	@Override
	public List<WxVisitorDialogForm> getWxDialogs() {
		List<WxVisitorDialogForm> list = new ArrayList<WxVisitorDialogForm>();
		for (Long recId : wxDialogs.keySet()) {
			WxVisitorDialogForm wxDialog = wxDialogs.get(recId);
			if (wxDialog != null) list.add(wxDialog);
		}
		return list;
	}

	/**
	 * 获得wx访客
	 */
	@Override
	public WxVisitorDialogForm getWxDialog(Long recId) {
		if (recId == null) return null;
		return wxDialogs.get(recId);
	}

	/**
	 * 返回全部wx访客
	 */
	@Override
	public Map<Long, WxVisitorDialogForm> getWxDialogMap() {
		return wxDialogs;
	}

	/**
	 * wx访客标识对应的记录ID缓存
	 */
	private Map<String, Long> wxIdToRecId = new HashMap<String, Long>();
	/**
	 * Maps a main record id to another record id. It is filled only through setLinkedRecId and is
	 * not emptied by clearAll.
	 */
	private Map<Long, Long> linkedRecIds = new HashMap<Long, Long>();

	/**
	 * 获得微信访客唯一标识
	 */
	@Override
	public Long getWxRecId(String wxId) {
		if (CommonUtil.isEmpty(wxId)) { return null; }
		return wxIdToRecId.get(wxId);
	}

	/**
	 * 删除微信访客的缓存数据
	 */
	@Override
	public void removeWxDialog(Long recId) {
		if (recId != null) wxDialogs.remove(recId);
	}

	/**
	 * 保存记录ID之间的对应关系
	 */
	@Override
	public void setLinkedRecId(Long mainRecId, Long linkedRecId) {
		linkedRecIds.put(mainRecId, linkedRecId);
	}

	/**
	 * 获取对应的记录ID，不存在时返回-1
	 */
	@Override
	public Long getLinkedRecId(Long mainRecId) {
		// A missing key gives -1. For example, after setLinkedRecId(5L, 9L), key 5 gives 9 and key
		// 6 gives -1. A key stored with a null value returns null, because the HashMap accepts it.
		return linkedRecIds.containsKey(mainRecId) ? linkedRecIds.get(mainRecId) : Long.valueOf(-1L);
	}

	/**
	 * 绑定wx访客标识与记录ID
	 */
	@Override
	public void putWxRecId(String wxId, Long recId) {
		if (recId == null || CommonUtil.isEmpty(wxId)) return;
		wxIdToRecId.put(wxId, recId);
	}

	/**
	 * Record ids of wx conversations marked as loaded. Only clearWxRecordsLoaded empties this set,
	 * and clearAll leaves it alone.
	 */
	private Set<Long> loadedWxRecIds = new HashSet<Long>();

	/**
	 * 清空数据
	 */
	@Override
	public void clearWxRecordsLoaded() {
		loadedWxRecIds.clear();
	}

	/**
	 * 添加数据
	 */
	@Override
	public void markWxRecordLoaded(Long recId) {
		loadedWxRecIds.add(recId);
	}

	/**
	 * 判断是否存在数据
	 */
	@Override
	public boolean isWxRecordLoaded(Long recId) {
		return loadedWxRecIds.contains(recId);
	}
	
	/**
	 * 判断当前用户属下的微信账号
	 */
	@Override
	public boolean hasWeixinAccount(Long wxAccountId) {
		// A null account id, or a login form with no account list, counts as belonging to the
		// user. A null loginForm makes the second line throw.
		if (wxAccountId == null) return true;
		List<Long> wxAccounts = loginForm.getWxAccounts();
		if (wxAccounts == null) return true;
		return wxAccounts.contains(wxAccountId);
	}

	/**
	 * 设置或更新SDK当前访客
	 */
	@Override
	public void setSdkVisitors(List<SdkTdVisitorInfoForm> list) {
		sdkVisitors.clear();
		for (SdkTdVisitorInfoForm info : list) {
			String visitorId = info.getVisitorId();
			Long recId = info.getRecId();
			// Entries without a record id are skipped, because ConcurrentHashMap rejects null keys.
			if (recId == null) continue;
			// As with mobile visitors, the first entry for a record id wins and later ones are
			// skipped.
			if (sdkVisitors.containsKey(recId)) continue;
			sdkVisitors.put(recId, info);
			if (recId != null && CommonUtil.isNotEmpty(visitorId)) {
				sdkIdToRecId.put(visitorId, recId);
			}

			// SDK visitors are coloured from their joined customer ids, not from a last customer
			// id list as the other two channels are.
			String joinCsIds = info.getJoinCsIds();
			if (CommonUtil.isNotEmpty(joinCsIds) && CommonUtil.isNotEmpty(currentCustomerId())) {
				if (containsCsId(CommonUtil.toStr(joinCsIds), currentCustomerId())) {
					this.setDialogColor(visitorId,R.color.mydialog);
				} else {
					this.setDialogColor(visitorId,R.color.colldialog);
				}
			}
		}
	}

	/**
	 *  SDK添加一个新的通道游客信息到访客列表
	 */
	@Override
	public void saveSdkVisitor(SdkTdVisitorInfoForm info) {

		String visitorId = info.getVisitorId();
		Long recId = info.getRecId();
		// recId must be non-null, because the ConcurrentHashMap put throws on a null key. An
		// existing entry is replaced, not skipped.
		sdkVisitors.put(recId, info);

		if (recId != null && CommonUtil.isNotEmpty(visitorId)) {
			sdkIdToRecId.put(visitorId, recId);
		}

		String joinCsIds = info.getJoinCsIds();
		if (CommonUtil.isNotEmpty(joinCsIds) && CommonUtil.isNotEmpty(currentCustomerId())) {
			if (containsCsId(CommonUtil.toStr(joinCsIds), currentCustomerId())) {
				this.setDialogColor(visitorId,R.color.mydialog);
			} else {
				this.setDialogColor(visitorId,R.color.colldialog);
			}
		}
	}

	/**
	 * 返回访客列表
	 */
	@Override
	public List<SdkTdVisitorInfoForm> getSdkVisitors() {
		List<SdkTdVisitorInfoForm> list = new ArrayList<SdkTdVisitorInfoForm>();
		for (Long recId : sdkVisitors.keySet()) {
			SdkTdVisitorInfoForm tdVisitor = sdkVisitors.get(recId);
			if (tdVisitor != null) list.add(tdVisitor);
		}
		return list;
	}

	/**
	 * 获得游客对象
	 */
	@Override
	public SdkTdVisitorInfoForm getSdkVisitor(Long recId) {
		if (recId == null) return null;
		return sdkVisitors.get(recId);
	}
	
	@Override
	public SdkTdVisitorInfoForm findSdkVisitor(String visitorId){
		if(StringUtil.isEmpty(visitorId)){
			return null;
		}
		// The scan is linear and returns the first match in map iteration order. Every stored form
		// must have a non-null visitor id, because equals is called on it.
		for(SdkTdVisitorInfoForm form:sdkVisitors.values()){
			if(form.getVisitorId().equals(visitorId)){
				return form;
			}
		}
		return null;
	}

	/**
	 * 返回全部访客
	 */
	@Override
	public Map<Long, SdkTdVisitorInfoForm> getSdkVisitorMap() {
		return sdkVisitors;
	}

	/**
	 * SDK访客标识对应的记录ID缓存
	 */
	private Map<String, Long> sdkIdToRecId = new HashMap<String, Long>();

	/**
	 * 获取SDK唯一标识
	 */
	@Override
	public Long getSdkRecId(String visitorId) {
		if (CommonUtil.isEmpty(visitorId)) { return null; }
		return sdkIdToRecId.get(visitorId);
	}

	/**
	 * 删除SDK访客的缓存数据
	 */
	@Override
	public void discardSdkVisitor(Long recId) {
		if (recId != null) sdkVisitors.remove(recId);
	}

	/**
	 * This does nothing, and getSdkLinkedRecId always returns null, so no record links are kept
	 * for SDK visitors.
	 */
	public void setSdkLinkedRecId(Long mainRecId, Long linkedRecId) {}

	public Long getSdkLinkedRecId(Long mainRecId) {
		return null;
	}

	/**
	 * sdk通道访客的绑定时使用的
	 */
	@Override
	public void putSdkRecId(String visitorId, Long recId) {
		if (recId == null || CommonUtil.isEmpty(visitorId)) return;
		sdkIdToRecId.put(visitorId, recId);
	}

	/**
	 * Record ids of SDK conversations marked as loaded. Only clearSdkRecordsLoaded empties this
	 * set.
	 */
	private Set<Long> loadedSdkRecIds = new HashSet<Long>();

	/**
	 * 清空数据
	 */
	@Override
	public void clearSdkRecordsLoaded() {
		loadedSdkRecIds.clear();
	}

	/**
	 * 添加数据
	 */
	@Override
	public void markSdkRecordLoaded(Long recId) {
		loadedSdkRecIds.add(recId);
	}

	/**
	 * 判断是否存在数据
	 */
	@Override
	public boolean isSdkRecordLoaded(Long recId) {
		return loadedSdkRecIds.contains(recId);
	}
	
	/**
	 * 添加访客备注
	 */
	@Override
	public void setSdkVisitorRemark(Long recId,String note) {
		if (recId == null) return;
		// SDK remarks live in recIdToNote, apart from the mobile remarks in recIdToRemark. The
		// same record id can hold one remark in each, and an empty note removes the entry.
		if (CommonUtil.isEmpty(note)) {
			recIdToNote.remove(recId);
		} else {
			recIdToNote.put(recId, note);
		}
	}

	/**
	 * 获取访客备注
	 */
	@Override
	public String getSdkVisitorRemark(Long recId) {
		if (recId == null) return null;
		return recIdToNote.get(recId);
	}

	/**
	 * 通道访客的备注名称
	 */
	private Map<Long, String> recIdToNote = new ConcurrentHashMap<Long, String>();
	
	@Override
	public List<McVisitorCardColumnForm> getVisitorCardColumns() {
		// These card column accessors read and write straight through the login form, so changes
		// last only as long as that form is held, and a null loginForm throws.
		return loginForm.getMcVisitorCardColumnForms();
	}

	@Override
	public void setVisitorCardColumns(List<McVisitorCardColumnForm> columns) {
		loginForm.setMcVisitorCardColumnForms(columns);
	}

	@Override
	public List<McVisitorCardColumnSubForm> getVisitorCardSubColumns() {
		return loginForm.getMcVisitorCardColumnSubForms();
	}

	@Override
	public void setVisitorCardSubColumns(List<McVisitorCardColumnSubForm> columnSubForms) {
		loginForm.setMcVisitorCardColumnSubForms(columnSubForms);
	}

	@Override
	public List<McDepartmentInfoForm> getDepartments() {
		return depts;
	}

	@Override
	public void setDepartments(List<McDepartmentInfoForm> departments) {
		this.depts = departments;
	}

	@Override
	public List<PcCustomerInfo> getCustomers() {
		return colleagues;
	}

	@Override
	public void setCustomers(List<PcCustomerInfo> colleagues) {
		this.colleagues = colleagues;
	}

	@Override
	public List<McMonitorCustomerForm> getMonitorCustomerForms() {
		//具备AF_WEB2016特性时，按同事列表主动构造可查看的客服
		if(hasFeature(FeatureFlag.AF_WEB2016.name())){
			// With the feature on, the list is rebuilt from colleagues on every call. That
			// replaces whatever setMonitorCustomers stored, and colleagues must be non-null.
			monitorCustomers= new ArrayList<McMonitorCustomerForm>();
			McMonitorCustomerForm form= null;
			// Each colleague yields one form that pairs the current customer id, converted to an
			// int, with the colleague's id as goal. An empty colleague list gives an empty list,
			// not null.
			for(PcCustomerInfo customer:this.colleagues){
				form= new McMonitorCustomerForm();
				form.setCustomerId(CommonUtil.intValueOfObject(currentCustomerId()));
				form.setGoalCustomerId(customer.getCustomerId());
				monitorCustomers.add(form);
			}
		}
		return monitorCustomers;
	}

	@Override
	public Set<Integer> getUnreadColleagueIds() {
		return unreadColleagueIds;
	}

	@Override
	public void addUnreadColleague(Integer csId) {
		unreadColleagueIds.add(csId);
	}

	@Override
	public int markColleagueRead(Integer csId) {
		unreadColleagueIds.remove(csId);
		// The return value is the count still unread. With unread ids {3, 7}, marking 3 returns 1.
		// Marking an id that is not in the set returns the unchanged size.
		return unreadColleagueIds.size();
	}

	@Override
	public void clearAll() {
		// clearAll() leaves the pending sets, the record links and lastVisitors untouched.
		this.counter = 0;
		this.loginForm = null;
		this.pcCustomer = null;
		this.depts = null;
		this.colleagues = null;
		this.monitorCustomers = null;
		this.privileges = null;
		this.features = null;
		this.voiceInfo = null;
		// The three visitor maps are static, so clearing through any instance empties them for
		// every instance.
		this.tdVisitors.clear();
		this.visitorIdToRecId.clear();
		this.visitorIdToColor.clear();
		this.recIdToRemark.clear();
		this.hiddenRecIds.clear();
		this.unreadColleagueIds.clear();
		wxDialogs.clear();
		sdkVisitors.clear();
		this.wxIdToRecId.clear();
		this.sdkIdToRecId.clear();
		this.recIdToNote.clear();
	}

	@Override
	public void setMonitorCustomers(List<McMonitorCustomerForm> monitorCustomers) {
		this.monitorCustomers = monitorCustomers;
	}
	
	@Override
	public OcCsVoiceInfoForm getVoiceInfo(){
		return voiceInfo;
	}
	
	@Override
	public void setVoiceInfo(OcCsVoiceInfoForm voiceInfo){
		this.voiceInfo = voiceInfo;
	}
	
	@Override
	public OnlineCsVersionForm getCsVersion() {
		return loginForm == null ? null : loginForm.getOnlineCsVersionForm();
	}
	
	/**
	 * 获得系统的默认常用消息
	 */
	@Override
	public Map<String, Object> getAppConfigMap() {
		// Returns the login form's default code map directly. loginForm must be non-null.
		return loginForm.getDefCode();
	}
	
	@Override
	public SdkAppCfgForm getAppCfg(String appId) {
		// Returns the first app config whose app id equals the argument. An empty appId still
		// walks the whole list and yields null, and loginForm and its config list must be
		// non-null.
		for (SdkAppCfgForm app :loginForm.getSdkAppCfgs()){
			if (!CommonUtil.isEmpty(appId) && appId.equals(app.getAppId())){
				return app;
			}
		}
		return null;
	}

	@Override
	public void setLastVisitors(List<LastVisitorForm> founds) {
		// Stores the caller's list itself, so later changes the caller makes to it show through
		// getLastVisitors.
		this.lastVisitors = founds;
	}
	
	private List<LastVisitorForm> lastVisitors = new ArrayList<LastVisitorForm>();
	/**
	 * 上次接待的访客
	 */
	@Override
	public List<LastVisitorForm> getLastVisitors() {
		return lastVisitors;
	}

	
}
