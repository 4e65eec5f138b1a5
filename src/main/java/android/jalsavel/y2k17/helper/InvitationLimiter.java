/*
 * Decides whether the current agent may invite a visitor and keeps a saved count of invitations
 * per visitor record. recordInvitation and getRestrictionMessage share the ObjectCache entry under
 * CacheKey.InvitationRestriction. That entry maps a record id to a two-slot array of invitation
 * count and last invitation time in milliseconds, and both methods reload it before use.
 * getRestrictionMessage compares limits from the login form with this agent's visitors in the sync
 * service and that record. The remaining methods look visitors up across the web, Wx and SDK form
 * types.
 */
package android.jalsavel.y2k17.helper;

import android.jalsavel.KSApplication;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.y2k17.http.CacheKey;
import android.jalsavel.y2k17.http.ObjectCache;

import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InvitationLimiter {

    public static void recordInvitation(long recId){
        // Reloading first makes the count build on what was last saved to file, not on a stale
        // in-memory map.
        ObjectCache.getInstance().reload(CacheKey.InvitationRestriction);
        Map<Long,long[]> invitationRestriction = (Map<Long,long[]>) ObjectCache.getInstance().get(CacheKey.InvitationRestriction);
        // Once the map holds more than 1000 visitors, the file and map are discarded and a new map
        // is started, which resets every stored count.
        if (invitationRestriction != null && invitationRestriction.size() > 1000){
            ObjectCache.getInstance().deleteFile(CacheKey.InvitationRestriction);
            invitationRestriction.clear();
            invitationRestriction = null;
        }
        long[] invitationRecord = null;
        if(invitationRestriction == null){
            invitationRestriction = new ConcurrentHashMap();
            // A new map is put into the cache before the record is added; saveToFile at the end
            // writes the entry after the put below.
            ObjectCache.getInstance().put(CacheKey.InvitationRestriction,invitationRestriction);
        }else {
            invitationRecord = invitationRestriction.get(recId);
        }
        if (invitationRecord == null) {
            // First invitation starts the count at 1; slot 1 gets the current time below. For
            // example, the third call for recId 42 stores [3, now].
            invitationRecord = new long[2];
            invitationRecord[0] = 1;
        } else {
            invitationRecord[0] = invitationRecord[0] + 1;
        }
        invitationRecord[1] = new Date().getTime();

        invitationRestriction.put(recId,invitationRecord);
        // Saving after each invitation lets the next reload in either method see this count.
        ObjectCache.getInstance().saveToFile(CacheKey.InvitationRestriction);
    }

    /**
     * Returns null when the invitation is allowed, otherwise the message for the first limit hit.
     * The order is invitations in progress, dialogs in progress, visitor stay time, stored count,
     * then time since last invitation; a limit of 0 turns its check off.
     */
    public static String getRestrictionMessage(long recId){
        String result = null;
        AndroidLoginForm androidLoginForm = ServiceManager.getInstance().getSyncService().getLoginForm();
        int invitationRefuse = CommonUtil.intValueOfObject(androidLoginForm.getIvTimeRefuse());//同一访客拒绝邀请的次数超过该值，则不允许继续邀请
        int invitationInterval = CommonUtil.intValueOfObject(androidLoginForm.getIvTimeSame());//座席上次邀请该访客上线时间距离当前时间的间隔数小于该值，则不允许邀请
        int invitationStay = CommonUtil.intValueOfObject(androidLoginForm.getIvTimeStay());//受邀访客上线存活时间小于该值，则不允许邀请
        int invitationInNum = CommonUtil.intValueOfObject(androidLoginForm.getIvNumIngMax());//当前座席已邀请访客数超过该值，则不允许继续邀请
        int invitationDialogNum = CommonUtil.intValueOfObject(androidLoginForm.getIvNumDiaMax());//当前座席对话中访客数超过该值，则不允许继续邀请

        // The agent's own customer id, used to count only visitors currently assigned to this
        // agent.
        int customerId = ServiceManager.getInstance().getSyncService().getCurrentCustomer().getCustomerId();

        int inNum = 0;
        int dialogNum = 0;
        TdVisitorInfoMobileForm visitorInfoMobileForm = null;
        Collection<TdVisitorInfoMobileForm> visitorList =  ServiceManager.getInstance().getSyncService().getMobileVisitorMap().values();
        for(TdVisitorInfoMobileForm mobileForm:visitorList){
            if(mobileForm.getCurCsId()!=null && mobileForm.getCurCsId() == customerId) {
                // 状态 1: 对话中; 3、4: 邀请中
                if (mobileForm.getCurStatus() == 1) {
                    dialogNum++;
                }
                if (mobileForm.getCurStatus() == 3 || mobileForm.getCurStatus() == 4) {
                    inNum++;
                }
            }
            // The matching visitor is kept for the stay-time check; if none matches it stays null.
            if(mobileForm.getRecId() == recId){
                visitorInfoMobileForm = mobileForm;
            }
        }

        // For example, with a limit of 5, five visitors in status 3 or 4 block a new invitation,
        // while four allow it.
        if(invitationInNum!=0 && inNum >= invitationInNum){
            result = "您目前邀请中的访客已到达上限，无法继续邀请!";
        }else if(invitationDialogNum!=0 && dialogNum >= invitationDialogNum){
            result = "您目前对话中的访客已达到上限，无法继续邀请!";
        }else{
            long curTime = new Date().getTime();
            // A visitor not found in the map counts as entering now, so any non-zero stay limit
            // blocks them.
            long enterTime = visitorInfoMobileForm != null ? visitorInfoMobileForm.getCurEnterTime().getTime() : curTime;
            // Limits are in seconds and times in milliseconds; with a 30 s limit, a visitor who
            // entered 20 s ago gives 20000 < 30000 and is blocked.
            if(invitationStay!=0 && (curTime - enterTime) < invitationStay * 1000){
                result = "该访客本次访问停留时间小于限定值，无法进行邀请!";
            }else{
                ObjectCache.getInstance().reload(CacheKey.InvitationRestriction);
                Map<Long,long[]> invitationRestriction = (Map<Long,long[]>) ObjectCache.getInstance().get(CacheKey.InvitationRestriction);

                if(invitationRestriction == null){//无记录则不处理
                }else{
                    long[] invitationRecord = invitationRestriction.get(recId);
                    if(invitationRecord == null){//无记录则不处理
                    }else {
                        long invitationCount = invitationRecord[0];
                        long lastInvitationTime = invitationRecord[1];

                        // The count stored by recordInvitation is compared with the refusal limit;
                        // with a limit of 3, a count of 3 blocks.
                        if (invitationRefuse != 0 && invitationCount >= invitationRefuse) {
                            result = "该访客拒绝邀请次数已达到上限，无法继续邀请!";
                        } else if (invitationInterval != 0 && (curTime - lastInvitationTime) < invitationInterval * 1000) {
                            result = "该访客上次拒绝邀请的时间距当前时间的间隔小于限定值，无法进行邀请!";
                        }
                    }
                }

            }
        }

        return result;

    }

    /**
     * Returns true only when the offline-record feature is enabled, the visitor has a non-empty
     * visitor id and the upload service finds a last message for that id.
     */
    public static boolean hasOfflineRecord(TdVisitorInfoMobileForm visitorInfoMobileForm){
        if(visitorInfoMobileForm == null || !ServiceManager.getInstance().getSyncService().hasFeature(FeatureFlag.AF_OFFLINE_RECORD.name())){
            return false;
        }
        Long preRecId = visitorInfoMobileForm.getPreRecId();
        if(preRecId != null && preRecId.intValue() > 0){
        }
        if(visitorInfoMobileForm.getVisitorId() == null || visitorInfoMobileForm.getVisitorId().isEmpty()){
            return false;
        }
        if(ServiceManager.getInstance().getUploadService().findLastMessage(visitorInfoMobileForm.getVisitorId()) != null){
            return true;
        }
        return false;
    }

    /**
     * Scans online visitors of last contact and compares visitorId for web and SDK forms or
     * getWxId for Wx forms, returning the first match. Other form types and a missing id never
     * match, giving null.
     */
    public static BaseVisitorInfoForm findByVisitorId(String visitorId){
        Collection<BaseVisitorInfoForm> visitorList = ServiceManager.getInstance().getDataService().getOnlineVisitorsLastContact(KSApplication.getAppContext());
        for(BaseVisitorInfoForm visitorInfoForm:visitorList){
            String visitor = null;
            if(visitorInfoForm instanceof TdVisitorInfoMobileForm){
                visitor = ((TdVisitorInfoMobileForm) visitorInfoForm).getVisitorId();
            }else if(visitorInfoForm instanceof WxVisitorDialogForm){
                visitor = ((WxVisitorDialogForm) visitorInfoForm).getWxId();
            }else if(visitorInfoForm instanceof SdkTdVisitorInfoForm){
                visitor = ((SdkTdVisitorInfoForm)visitorInfoForm).getVisitorId();
            }
            if(visitor != null && visitor.equals(visitorId)){
                return visitorInfoForm;
            }
        }
        return null;
    }

    /**
     * Same scan as findByVisitorId, keyed by record id: getRecId for web and SDK forms,
     * getLastRecId for Wx forms. Matching uses Long.equals, so a null recId finds nothing.
     */
    public static BaseVisitorInfoForm findByRecId(Long recId){
        Collection<BaseVisitorInfoForm> visitorList = ServiceManager.getInstance().getDataService().getOnlineVisitorsLastContact(KSApplication.getAppContext());
        for(BaseVisitorInfoForm visitorInfoForm:visitorList){
            Long visitor = null;
            if(visitorInfoForm instanceof TdVisitorInfoMobileForm){
                visitor = ((TdVisitorInfoMobileForm) visitorInfoForm).getRecId();
            }else if(visitorInfoForm instanceof WxVisitorDialogForm){
                visitor = ((WxVisitorDialogForm) visitorInfoForm).getLastRecId();
            }else if(visitorInfoForm instanceof SdkTdVisitorInfoForm){
                visitor = ((SdkTdVisitorInfoForm)visitorInfoForm).getRecId();
            }
            if(visitor != null && visitor.equals(recId)){
                return visitorInfoForm;
            }
        }
        return null;
    }
}
