/*
 * Handles connection actions by calling HTTP endpoints and reporting each outcome as an event on
 * the store's own emitter. fetchServerInfo requests the server layout. processServerInfo then
 * fills the shared gmServerMgrForm, configures HttpManager hosts and the socket server list, and
 * keeps backup hosts in serverUrls for a later failed fetch. userLogin, checkVersionUpdate and
 * logout call hosts taken from that setup, and userLogin picks its endpoint from the form's
 * micro-service flag, so server info has to be fetched first. buildLoginForm turns a raw login
 * response map into an AndroidLoginForm, key by key.
 */
package android.jalsavel.y2k17.store;

import android.comm.util.SharedPrefsSysUtil;
import android.jalsavel.KSApplication;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.BindFlxAction;
import android.jalsavel.y2k17.flux.FluxStore;
import android.jalsavel.y2k17.http.AsyncCallbackTask;
import android.jalsavel.y2k17.http.FormMapper;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.HttpException2;
import android.jalsavel.y2k17.http.HttpUtil;
import android.jalsavel.y2k17.http.RequestError;

import cn.jalsavel.web.form.android.AndroidCsCustomeForm;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatcher.registerStore builds this class through its implicit no-arg constructor. The
 * FluxStore constructor then caches the four annotated public handlers below, keyed by actionName.
 */
public class ConnectionStore extends FluxStore {

    /**
     * Each action type equals the actionName of one handler below, so dispatching an Action with
     * that type runs that handler.
     */
    public static final String FETCH_SERVER_INFO_ACTION = "FetchServerInfoAction";
    public static final String USER_LOGIN_ACTION = "UserLoginAction";
    public static final String CHECK_VERSION_UPDATE_ACTION = "CheckVersionUpdateAction";
    public static final String LOGOUT_ACTION = "LogoutAction";
    /**
     * Event names emitted on getEventEmitter(); listeners are matched by these exact strings, so
     * they should subscribe with the constants.
     */
    public static final String FETCH_SERVER_INFO_ERROR_EVENT = "FetchServerInfoErrorEvent";
    public static final String FETCH_SERVER_INFO_COMPLETE_EVENT = "FetchServerInfoCompleteEvent";
    public static final String USER_LOGIN_COMPLETE_EVENT = "UserLoginCompleteEvent";
    public static final String USER_LOGIN_ERROR_EVENT = "UserLoginErrorEvent";
    public static final String CHECK_VERSION_UPDATE_PASS_EVENT = "CheckVersionUpdatetPassEvent";
    public static final String CHECK_VERSION_UPDATE_PAUSE_EVENT = "CheckVersionUpdatePauseEvent";

    /**
     * This is the default host for the first server-info request and the last fallback when
     * backups fail.
     */
    private static final String SHOP_URL = "https://shop.vendor.example";
    private static final String SHOP_URL_ALT = "https://shop.vendor.example";
    /**
     * Maps a top-level key of the login response to the class that buildLoginForm uses to convert
     * that key's nested map or list. The map is static and shared by every instance.
     */
    private static Map<String, Class> formClasses = new HashMap<>();
    /**
     * Holds backup hosts from the loginUrls list of the last server-info response. It stays null
     * until such a response arrives and is read only after a server-info request fails.
     */
    private List<String> serverUrls;

    /**
     * Holds the server layout filled by processServerInfo. userLogin and isMicroService read it,
     * so it reflects the latest server-info response that was processed.
     */
    GmServerMgrForm gmServerMgrForm = new GmServerMgrForm();

    static {
        formClasses.put("voiceInfo", OcCsVoiceInfoForm.class);
        formClasses.put("pcCustomerInfo", PcCustomerInfo.class);
        formClasses.put("onlineCsVersionForm", OnlineCsVersionForm.class);
        formClasses.put("mcCompanySiteInfoForm", McCompanySiteInfoForm.class);
        formClasses.put("ocCustomerSiteAndAreaForms", OcCustomerSiteAndAreaForm.class);
        formClasses.put("depts", McDepartmentInfoForm.class);
        // Several keys share one class: pcCustomerInfo and colleagues both convert to
        // PcCustomerInfo, and webPcCustomerInfo and webColleagues both convert to McCustInfoForm.
        formClasses.put("colleagues", PcCustomerInfo.class);
        formClasses.put("mcMonitorCustomerForms", McMonitorCustomerForm.class);
        formClasses.put("mcVisitorCardColumnForms", McVisitorCardColumnForm.class);
        formClasses.put("mcVisitorCardColumnSubForms", McVisitorCardColumnSubForm.class);
        formClasses.put("clientTypeForms", CrmClientTypeForm.class);
        formClasses.put("csCustomeForm", AndroidCsCustomeForm.class);
        formClasses.put("webPcCustomerInfo", McCustInfoForm.class);
        formClasses.put("webColleagues", McCustInfoForm.class);
        formClasses.put("sdkAppCfgs", SdkAppCfgForm.class);
    }

    @BindFlxAction(actionName = FETCH_SERVER_INFO_ACTION)
    public void fetchServerInfo(Action<String> action) {
        // The payload is the company id, sent as compId. The same params map is reused unchanged
        // by every retry below.
        final Map params = new HashMap();
        params.put("compId", action.getPayload());
        // The handler returns at once, and the result arrives later as an event. Failure first
        // tries backup hosts, then falls back to the default host.
        HttpClient2.requestMap(
                SHOP_URL + "/manage/getLoginUrlUnify.do",
                params,
                new HttpClient2.ResponseCallback<Map>() {
                    @Override
                    public void onSuccess(Map map) {
                        processServerInfo(map);
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        // started lets only the first reachable backup host receive the
                        // server-info request. remaining counts the backup probes that have not
                        // yet failed.
                        final AtomicBoolean started = new AtomicBoolean(false);
                        final AtomicInteger remaining = new AtomicInteger(0);
                        // Only non-null, non-empty URLs count; for example, serverUrls of [a,
                        // empty, b] gives remaining 2 and starts two probes.
                        if (serverUrls != null) for (String url : serverUrls) if (url != null && !url.isEmpty()) remaining.incrementAndGet();
                        // With no usable backups, which is always the case before any response
                        // with loginUrls, the default host is retried once. A second failure emits
                        // the error event.
                        if (remaining.get() <= 0) {
                            HttpClient2.requestMap(
                                    SHOP_URL + "/manage/getLoginUrlUnify.do",
                                    params,
                                    new HttpClient2.ResponseCallback<Map>() {
                                        @Override
                                        public void onSuccess(Map map) {
                                            processServerInfo(map);
                                        }

                                        @Override
                                        public void onFailure(RequestError error) {
                                            getEventEmitter().emit(FETCH_SERVER_INFO_ERROR_EVENT, error);
                                        }
                                    });
                        } else {
                            // Starts one async probe for each usable backup host, skipping the
                            // same null and empty entries that were excluded from the count.
                            for (int i = 0; serverUrls != null && i < serverUrls.size(); i++) {
                                final String serverUrl = serverUrls.get(i);
                                if (serverUrl == null || serverUrl.isEmpty()) continue;
                                AsyncCallbackTask task = new AsyncCallbackTask<Object, Object>(
                                        new AsyncCallbackTask.SimpleCallback<Object, Object>() {
                                            @Override
                                            public Object run(Object... params) {
                                                String data = null;
                                                try {
                                                    // A probe succeeds when the URL can be opened. The
                                                    // stream is closed at once and the URL becomes the
                                                    // result, while an HTTP or IO error leaves the
                                                    // result null.
                                                    HttpUtil.openStream(serverUrl).close();
                                                    data = serverUrl;
                                                } catch (HttpException2 | IOException e) {
                                                }
                                                return data;
                                            }

                                            @Override
                                            public void onResult(Object data) {
                                                if (data != null && data instanceof String) {
                                                    // Once a host has been chosen, later successful
                                                    // probes do nothing.
                                                    if (!started.get()) {
                                                        started.set(true);
                                                        HttpClient2.requestMap((String)data + "/manage/getLoginUrlUnify.do",
                                                                params, new HttpClient2.ResponseCallback<Map>() {
                                                                    @Override
                                                                    public void onSuccess(Map map) {
                                                                        processServerInfo(map);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(RequestError error) {
                                                                        getEventEmitter().emit(FETCH_SERVER_INFO_ERROR_EVENT, error);
                                                                    }
                                                                });
                                                    }
                                                } else {
                                                    // Fall back to the default host once every backup host has failed
                                                    if (remaining.decrementAndGet() <= 0) {
                                                        // For example, with remaining at 2, the first failed
                                                        // probe leaves 1 and does nothing, and the second
                                                        // leaves 0 and sends this request. A successful
                                                        // probe never decrements the count, so any success
                                                        // prevents the fallback.
                                                        HttpClient2.requestMap(SHOP_URL + "/manage/getLoginUrlUnify.do",
                                                                params, new HttpClient2.ResponseCallback<Map>() {
                                                                    @Override
                                                                    public void onSuccess(Map map) {
                                                                        processServerInfo(map);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(RequestError error) {
                                                                        getEventEmitter().emit(FETCH_SERVER_INFO_ERROR_EVENT, error);
                                                                    }
                                                                });
                                                    }
                                                }
                                                // The base callback's onResult runs after the
                                                // handling above, for successful and failed probes
                                                // alike.
                                                super.onResult(data);
                                            }
                                        });
                                task.execute();
                            }
                        }
                    }
                }
        );
    }

    @BindFlxAction(actionName = USER_LOGIN_ACTION)
    public void userLogin(final Action<Map<String, Object>> action) {
        // The payload map is both the request parameters and the success event's payload. The
        // parsed form is added to it under form, so the caller's map is changed.
        final Map params = action.getPayload();
        // The flag comes from gmServerMgrForm, filled by an earlier server-info fetch; without
        // one, the form's initial state picks the endpoint.
        if (gmServerMgrForm.isMicroService()) {
            HttpClient2.requestMap(HttpManager.getCoreHisUrl() + "login/android/login_http.do", params, new HttpClient2.ResponseCallback<Map>() {
                @Override
                public void onSuccess(Map map) {
                    // The micro-service endpoint returns a raw map that is converted here field by
                    // field, while the other branch passes on the object that requestObject
                    // returns as it is.
                    AndroidLoginForm form = buildLoginForm(map);
                    params.put("form", form);
                    getEventEmitter().emit(USER_LOGIN_COMPLETE_EVENT, params);
                }

                @Override
                public void onFailure(RequestError error) {
                    getEventEmitter().emit(USER_LOGIN_ERROR_EVENT, error);
                }
            });
        } else {
            HttpClient2.requestObject(HttpManager.getCoreUrl() + "/android/login_http.do", params, new HttpClient2.ResponseCallback<Object>() {

                @Override
                public void onSuccess(Object o) {
                    params.put("form", o);
                    getEventEmitter().emit(USER_LOGIN_COMPLETE_EVENT, params);
                }

                @Override
                public void onFailure(RequestError error) {
                    getEventEmitter().emit(USER_LOGIN_ERROR_EVENT, error);
                }
            });
        }
    }

    @BindFlxAction(actionName = CHECK_VERSION_UPDATE_ACTION)
    public void checkVersionUpdate(final Action<Map<String, Object>> action) {
        Map params = action.getPayload();
        // compId is turned into a string for both events and is empty when the payload has none.
        final String compId = params.get("compId") != null ? params.get("compId").toString() : "";
        HttpClient2.requestObject(HttpManager.getCoreUrl() + "/onlinecs/updateversion.do", params, new HttpClient2.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                OnlineCsVersionForm form = (OnlineCsVersionForm) o;
                // A null form emits nothing, so listeners get neither the pass nor the pause
                // event.
                if (form != null) {
                    Integer respType = form.getVersionRespType();
                    // Response types null, 2 and 3 pause, sending a map with compId and the
                    // version form. Any other value passes with just compId.
                    if (respType == null || respType == 3 || respType == 2) {
                        Map paramsPause = new HashMap();
                        paramsPause.put("compId", compId);
                        paramsPause.put("versionForm", form);
                        getEventEmitter().emit(CHECK_VERSION_UPDATE_PAUSE_EVENT, paramsPause);
                    } else {
                        getEventEmitter().emit(CHECK_VERSION_UPDATE_PASS_EVENT, compId);
                    }
                }
            }

            @Override
            public void onFailure(RequestError error) {
                // A failed version check does not block: it is reported as a pass with the same
                // compId.
                getEventEmitter().emit(CHECK_VERSION_UPDATE_PASS_EVENT, compId);
            }
        });
    }

    @BindFlxAction(actionName = LOGOUT_ACTION)
    public void logout(Action<Map> action) {
        Map params = action.getPayload();
        // A null payload selects the URL that HttpClient2 resolves for down_dialogrecord in the
        // LOGIN scope. Otherwise the payload is posted to the core host's logout endpoint.
        String url = params == null ? HttpClient2.getUrl("down_dialogrecord", HttpClient2.ConfigScope.LOGIN) : HttpManager.getCoreUrl() + "/android/logout.do";
        // No event is emitted either way: success is ignored and failure is passed to
        // HttpClient2.handleError.
        HttpClient2.requestMap(url, params, new HttpClient2.ResponseCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
            }

            @Override
            public void onFailure(RequestError error) {
                HttpClient2.handleError(error);
            }
        });
    }

    private void processServerInfo(Map map) {
        // loginForm holds the server layout fields that FormMapper copies into gmServerMgrForm,
        // replacing earlier values.
        Map loginForm = (Map) map.get("loginForm");
        FormMapper.fillForm(gmServerMgrForm, loginForm);
        String loginCompId = CommonUtil.toStr(map.get("loginCompId"));
        Object objServerUrls = map.get("loginUrls");
        // serverUrls is replaced only when loginUrls is a list, so a response without one keeps
        // the previous backup hosts.
        if (objServerUrls != null && objServerUrls instanceof List) serverUrls = (List) objServerUrls;
        // An empty login domain counts as a failure: the error event is emitted with a null
        // payload before any host is configured.
        if (CommonUtil.isEmpty(gmServerMgrForm.getLoginDomain())) {
            getEventEmitter().emit(FETCH_SERVER_INFO_ERROR_EVENT, null);
        } else {
            // For each host, the explicit URL field is used, and the matching domain field
            // replaces it when it is null or empty.
            String urlCore = gmServerMgrForm.getUrlCore();
            if (urlCore == null || urlCore.isEmpty()) urlCore = gmServerMgrForm.getLoginDomain();
            String urlBs = gmServerMgrForm.getUrlBs();
            if (urlBs == null || urlBs.isEmpty()) urlBs = gmServerMgrForm.getChatDomain();
            String urlFile = gmServerMgrForm.getUrlFile();
            if (urlFile == null || urlFile.isEmpty()) urlFile = gmServerMgrForm.getFileDomain();
            String urlCfs = gmServerMgrForm.getUrlCfs();
            if (urlCfs == null || urlCfs.isEmpty()) urlCfs = gmServerMgrForm.getCfsDomain();
            String urlCoreHis = gmServerMgrForm.getUrlCoreHis();
            if (urlCoreHis == null || urlCoreHis.isEmpty()) urlCoreHis = gmServerMgrForm.getHisDomain();
            // The hosts are registered with HttpManager here, and the later login, version and
            // logout requests build their URLs from them.
            HttpManager.configHosts(urlCore, urlBs, urlFile, urlCfs, urlCoreHis, map.get("centerDomain") != null ? map.get("centerDomain").toString() : "" + map.get("urlCenter"));
            String spareHostDomain = gmServerMgrForm.getSpareHostDomain();
            HttpManager.loadHostConfig(spareHostDomain);
            String urlSocket = gmServerMgrForm.getUrlSocket();
            // Without a socket URL, the address is built from the form's IP and port as ip:port;
            // for example, host h and port p give h:p.
            if (urlSocket == null || urlSocket.isEmpty())
                urlSocket = gmServerMgrForm.getSocketServerIp() + ":" + gmServerMgrForm.getSocketServerPort();
            List<String> serverList = HttpManager.getBackupHosts(urlSocket);
            // The primary socket address goes to index 0, ahead of the backup hosts that
            // HttpManager returns for it.
            serverList.add(0, urlSocket);
            SocketClient.getInstance().setServerList(serverList);
            // The chosen core and bs hosts are saved under lastCore and lastBs in shared
            // preferences.
            SharedPrefsSysUtil.putValue(KSApplication.getAppContext(), "lastCore", urlCore);
            SharedPrefsSysUtil.putValue(KSApplication.getAppContext(), "lastBs", urlBs);
            // Completion carries the response's loginCompId, turned into a string by
            // CommonUtil.toStr.
            getEventEmitter().emit(FETCH_SERVER_INFO_COMPLETE_EVENT, loginCompId);
        }
    }

    private void processUseLogin(Map map) {
        buildLoginForm(map);
    }

    private AndroidLoginForm buildLoginForm(Map map) {
        AndroidLoginForm form = new AndroidLoginForm();
        // Fields are set by name through reflection, so each remaining response key has to match a
        // field of AndroidLoginForm.
        Reflect formWrapper = Reflect.on(form);
        for (Object key : map.keySet()) {
            // Each key has its own try block. A failure is printed and skips only that key, so the
            // method returns a partly filled form instead of throwing.
            try {
                Object value = map.get(key);
                // Keys found in formClasses hold nested data: a map becomes one form, a list
                // becomes a list of forms, and any other value sets the field to null. For
                // example, depts holding two maps becomes a list of two McDepartmentInfoForm
                // objects.
                if (formClasses.containsKey(key)) {
                    Class clazz = formClasses.get(key);
                    Object subValue = null;
                    if (value instanceof Map) {
                        subValue = FormMapper.toForm(clazz, (Map) value);
                    } else if (value instanceof List) {
                        subValue = FormMapper.toFormList(clazz, (List) value);
                    }
                    formWrapper.set(key.toString(), subValue);
                    continue;
                }
                // The list is turned into a string array with toString on each element; a null
                // element throws, and the catch skips the key.
                if (key.toString().equals("privileges") && value instanceof List) {
                    List<String> privileges = (List) value;
                    Object[] values = privileges.toArray();
                    String[] valueStrs = new String[values.length];
                    for (int i = 0; i < values.length; ++i) {
                        valueStrs[i] = values[i].toString();
                    }
                    form.setPrivileges(valueStrs);
                }
                if (key.toString().equals("features") && value instanceof List) {
                    List<String> features = (List) value;
                    Object[] values2 = features.toArray();
                    String[] valueStrs2 = new String[values2.length];
                    for (int j = 0; j < values2.length; ++j) {
                        valueStrs2[j] = values2[j].toString();
                    }
                    form.setFeatures(valueStrs2);
                    continue;
                }
                if (key.toString().equals("urlProperties") && value instanceof Map) {
                    // Values are copied into a Properties object, with null values stored as empty
                    // strings because Properties rejects null.
                    Properties prop = new Properties();
                    Map<Object, Object> subMap = (Map<Object, Object>) value;
                    for (Object k : subMap.keySet()) {
                        Object val = subMap.get(k);
                        prop.setProperty(k.toString(), val != null ? val.toString() : "");
                    }
                    form.setUrlProperties(prop);
                    continue;
                }
                // Remaining keys, including "privileges", are passed to formWrapper.set under the
                // same name.
                formWrapper.set(key.toString(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return form;
    }

    /**
     * 是否微服务环境
     */
    public boolean isMicroService() {
        // Reads the flag from the form that processServerInfo last filled.
        return gmServerMgrForm.isMicroService();
    }
}
