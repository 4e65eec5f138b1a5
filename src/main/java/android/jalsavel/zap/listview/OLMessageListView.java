/*
 * Shows this user's online conversations as one expanded group in an expandable list, merging
 * mobile web, WeChat and SDK visitors into one items list sorted by time. Rows are built from the
 * last-contact snapshot saved on disk, the local record database and in-memory visitor forms. Each
 * add re-sorts the list newest first, and after most changes the forms behind the rows are written
 * back to the snapshot file. replaceDialogId drives live updates when a dialog id changes: it
 * moves rows between active and inactive and raises vibration, sound and notifications. Two sets
 * of prefixed string keys track alert and status marks per channel and recId.
 */
package android.jalsavel.zap.listview;

import android.annotation.SuppressLint;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.comm.util.StringUtil;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity2013.BaseExpandableCustomerView;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.activity.DialogSdkActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.zap.adapter.VisitorListAdapter;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides the inherited items list, three inherited maps index the same row objects by recId:
 * dialogItems holds mobile rows, visitorItems WeChat ChildItems and recordItems SDK rows.
 * alertKeys and statusKeys store a one-letter channel prefix plus the recId, so recId 42 gives
 * "o42", "w42" and "s42" as distinct keys.
 */
public class OLMessageListView extends BaseExpandableCustomerView implements OnChildClickListener {

    // 提示标记列表
    private Set<String> alertKeys = new HashSet<String>();
    // 状态更新列表
    private Set<String> statusKeys = new HashSet<String>();

    /**
     * Outer list of child lists for the adapter. It holds exactly one entry, the items list
     * itself, so every change made to items is what the adapter's single group shows.
     */
    private List<List<?>> groupList;

    public OLMessageListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // 默认组数据加载
        List<GroupItem> grouplist = new ArrayList<GroupItem>();
        // The single group header is paired by position with the one child list in groupList, so
        // group 0 shows items.
        grouplist.add(new GroupItem("dialog"));

        groupList = new ArrayList<List<?>>();
        items = new ArrayList<DialogItem>();

        groupList.add(items);

        adapter = new VisitorListAdapter(context, grouplist, groupList);

        setAdapter(adapter);
        setOnChildClickListener(this);

        // Group 0 is expanded at construction so the dialog rows are visible without a tap.
        expandGroup(0);
    }

    @Override
    public void setEmptyView(final View view) {
        // Only the title text of the supplied view is set; the view is not passed on to the
        // superclass.
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.nodata_ol_dialoglist);
    }

    /**
     * 重新加载动态数据
     */
    @Deprecated
    public void reloadFromMemory() {
        // The three recId maps and the items list are cleared first, so every row below is rebuilt
        // from scratch and the maps stay in step with the list.
        dialogItems.clear();
        visitorItems.clear();
        recordItems.clear();
        items.clear();

        // 移除的内存对象列表
        List<BaseVisitorInfoForm> removeObjList = new ArrayList<BaseVisitorInfoForm>();
        // 从内存中取数据
        List<TdVisitorInfoMobileForm> mobileForms = getMemoryService().getMobileVisitorsByStatus(1);
        // The service lists are requested with status 1, yet each loop below re-checks the status
        // and also requires isMyCustomer to accept the current agent id.
        List<WxVisitorDialogForm> wxForms = getMemoryService().getWxDialogsByStatus(1);
        List<SdkTdVisitorInfoForm> sdkForms = getMemoryService().getSdkVisitorsByStatus(1);

        List<String> realVisitorids = new ArrayList<String>();
        Set<Long> actRecIDs = new HashSet<Long>();

        // Active dialogs owned by this user are appended as bound rows. Their visitor ids are
        // remembered so the disk pass skips them, and their recIds form the set saved as the
        // chatted dialogs.
        for (TdVisitorInfoMobileForm mobileForm : mobileForms) {
            Integer status = mobileForm.getCurStatus();
            Integer curCsId = mobileForm.getCurCsId();
            // A dialog with status 1 that belongs to another agent is left out of this pass; its
            // id is not recorded, so if the snapshot holds it, the disk pass adds it as an
            // inactive row.
            if (NumberUtils.isEqualsInt(status, 1) && isMyCustomer(curCsId)) {
                addMobileItem(mobileForm, true, true);
                realVisitorids.add(mobileForm.getVisitorId());
                actRecIDs.add(mobileForm.getRecId());

                removeObjList.add(mobileForm);
            }
        }
        for (WxVisitorDialogForm form : wxForms) {
            Integer status = CommonUtil.intValueOfObject(form.getDialogStatus());
            Integer curCsId = form.getCurCusId();
            if (NumberUtils.isEqualsInt(status, 1) && isMyCustomer(curCsId)) {
                addWxItem(form, true, true);
                realVisitorids.add(form.getWxId());
                // WeChat forms are keyed by their last record id, the same value addWxItem uses as
                // the row's recId.
                actRecIDs.add(form.getLastRecId());

                removeObjList.add(form);
            }
        }
        for (SdkTdVisitorInfoForm form : sdkForms) {
            Integer status = form.getCurStatus();
            Integer curCsId = form.getCurCsId();
            if (NumberUtils.isEqualsInt(status, 1) && isMyCustomer(curCsId)) {
                addSdkItem(form, true, true);
                realVisitorids.add(form.getVisitorId());
                actRecIDs.add(form.getRecId());

                removeObjList.add(form);
            }
        }

        // 保存活动对话ID
        getFileService().saveOnlineVisitorsChatted(SocketClient.getContext(), actRecIDs);

        // 从磁盘中取数据
        List<BaseVisitorInfoForm> tempObjs = getFileService().getOnlineVisitorsLastContact(context);
        // Snapshot entries fill in the inactive dialogs. The id matched against active dialogs is
        // the WeChat id for WeChat forms and the visitor id for the other two types; forms of any
        // other type leave id null and are skipped.
        for (BaseVisitorInfoForm tempObj : tempObjs) {
            String id = null;
            if (tempObj instanceof TdVisitorInfoMobileForm) {
                id = ((TdVisitorInfoMobileForm) tempObj).getVisitorId();
            } else if (tempObj instanceof WxVisitorDialogForm) {
                id = ((WxVisitorDialogForm) tempObj).getWxId();
            } else if (tempObj instanceof SdkTdVisitorInfoForm) {
                id = ((SdkTdVisitorInfoForm) tempObj).getVisitorId();
            }

            // Empty ids are skipped, as are visitors already listed as active, so each active
            // visitor appears only once.
            if (StringUtil.isEmpty(id) || realVisitorids.contains(id)) continue;

            // 从内存中获取对应的访客信息来获取名称
            Long visitorRecId = getMemoryService().getVisitorRecId(id);
            // The display name is refreshed only when memory maps the id to a record id and a
            // mobile visitor form exists for that record id; otherwise the stored name is kept.
            if (visitorRecId != null) {
                TdVisitorInfoMobileForm visitorForm = getMemoryService().getMobileVisitor(visitorRecId);
                if (visitorForm != null) {
                    tempObj.setBaseVisitorName(visitorForm.getVisitorName());
                }
            }

            // Before the stored form is added as an unbound row, its agent id is cleared and its
            // status set to 6, and saveItemsToFile writes it back in that state.
            tempObj.setBaseCurCsId(null);
            tempObj.setBaseCurStatus(6);

            if (tempObj instanceof TdVisitorInfoMobileForm) {
                addMobileItem((TdVisitorInfoMobileForm) tempObj, true, false);
            } else if (tempObj instanceof WxVisitorDialogForm) {
                addWxItem((WxVisitorDialogForm) tempObj, true, false);
            } else if (tempObj instanceof SdkTdVisitorInfoForm) {
                addSdkItem((SdkTdVisitorInfoForm) tempObj, true, false);
            }

            removeObjList.add(tempObj);
        }

        // 保存至磁盘
        saveItemsToFile();

        // 刷新UI
        refresh();
    }

    /**
     * 刷新时重新从本地文件读取对话列表
     */
    public void reloadFromFile() {
        // 清除数据
        dialogItems.clear();
        visitorItems.clear();
        recordItems.clear();
        items.clear();

        // Visitor ids of the active dialogs found in the first pass; the second pass skips them so
        // no visitor is listed twice.
        List<String> activities = new ArrayList<String>();

        // The snapshot is read through the application context first and, if that yields an empty
        // list, through the view's own context.
        List<BaseVisitorInfoForm> tempObjs = getFileService().getOnlineVisitorsLastContact(context.getApplicationContext());
        if (tempObjs.size() == 0) {
            tempObjs = getFileService().getOnlineVisitorsLastContact(context);
        }
        // 活动对话
        for (BaseVisitorInfoForm tempObj : tempObjs) {
            // First pass: only forms with status 1 whose agent id passes isMyCustomer become bound
            // rows; every other form waits for the second pass.
            if (tempObj instanceof TdVisitorInfoMobileForm) {
                Integer status = ((TdVisitorInfoMobileForm) tempObj).getCurStatus();
                Integer curCsId = ((TdVisitorInfoMobileForm) tempObj).getCurCsId();
                if (NumberUtils.isEqualsInt(status, 1) && isMyCustomer(curCsId)) {
                    addMobileItem((TdVisitorInfoMobileForm) tempObj, true, true);
                    activities.add(((TdVisitorInfoMobileForm) tempObj).getVisitorId());
                }
            } else if (tempObj instanceof WxVisitorDialogForm) {
                Integer status = CommonUtil.intValueOfObject(((WxVisitorDialogForm) tempObj).getDialogStatus());
                Integer curCsId = ((WxVisitorDialogForm) tempObj).getCurCusId();
                if (NumberUtils.isEqualsInt(status, 1) && isMyCustomer(curCsId)) {
                    addWxItem((WxVisitorDialogForm) tempObj, true, true);
                    activities.add(((WxVisitorDialogForm) tempObj).getWxId());
                }
            } else if (tempObj instanceof SdkTdVisitorInfoForm) {
                Integer status = ((SdkTdVisitorInfoForm) tempObj).getCurStatus();
                Integer curCsId = ((SdkTdVisitorInfoForm) tempObj).getCurCsId();
                if (NumberUtils.isEqualsInt(status, 1) && isMyCustomer(curCsId)) {
                    addSdkItem((SdkTdVisitorInfoForm) tempObj, true, true);
                    activities.add(((SdkTdVisitorInfoForm) tempObj).getVisitorId());
                }
            }
        }

        // 其它对话
        for (BaseVisitorInfoForm tempObj : tempObjs) {
            // Second pass over the same snapshot adds each form with a non-empty id not claimed by
            // the first pass as an unbound row. Every add call re-sorts items by time, so the
            // final order follows the timestamps, and the pass order matters only for equal or
            // missing times because Collections.sort is stable.
            String id = null;
            if (tempObj instanceof TdVisitorInfoMobileForm) {
                id = ((TdVisitorInfoMobileForm) tempObj).getVisitorId();
            } else if (tempObj instanceof WxVisitorDialogForm) {
                id = ((WxVisitorDialogForm) tempObj).getWxId();
            } else if (tempObj instanceof SdkTdVisitorInfoForm) {
                id = ((SdkTdVisitorInfoForm) tempObj).getVisitorId();
            }

            if (StringUtil.isEmpty(id) || activities.contains(id)) continue;

            // 从内存中获取对应的访客信息来获取名称
            Long visitorRecId = getMemoryService().getVisitorRecId(id);
            if (visitorRecId != null) {
                TdVisitorInfoMobileForm visitorForm = getMemoryService().getMobileVisitor(visitorRecId);
                if (visitorForm != null) {
                    tempObj.setBaseVisitorName(visitorForm.getVisitorName());
                }
            }

            // As in reloadFromMemory, the form loses its agent id and gets status 6 before it is
            // added, and saveItemsToFile below stores it in that state.
            tempObj.setBaseCurCsId(null);
            tempObj.setBaseCurStatus(6);

            if (tempObj instanceof TdVisitorInfoMobileForm) {
                addMobileItem((TdVisitorInfoMobileForm) tempObj, true, false);
            } else if (tempObj instanceof WxVisitorDialogForm) {
                addWxItem((WxVisitorDialogForm) tempObj, true, false);
            } else if (tempObj instanceof SdkTdVisitorInfoForm) {
                addSdkItem((SdkTdVisitorInfoForm) tempObj, true, false);
            }
        }

        // 保存至磁盘
        saveItemsToFile();

        // 刷新UI
        refresh();
    }

    /**
     * 添加移动对话项
     *
     * @param isNewItem true 追加到尾部，false 插入到头部并刷新
     * @param isBindGrid 是否为活动对话
     */
    public void addMobileItem(TdVisitorInfoMobileForm dialogForm, Boolean isNewItem, Boolean isBindGrid) {
        // Rows are keyed by recId in dialogItems, so a form without one cannot be listed and is
        // ignored.
        Long recId = dialogForm.getRecId();
        if (recId == null) return;

        // 访客名称
        String visitorName = null;
        // 最后一句话
        String lastWord = null;
        // 最后活动时间
        Date curStatusTime = null;

        // 从本地数据库读取对话记录
        TdDialogRecordForm dialogRecordForm = getDbService().findLastMessage(dialogForm.getVisitorId());
        // Preview text and time come from the newest local record when there is one, and recType 5
        // content is converted to plain text. Without a record, the form's stored last word and
        // last time are used only when both are non-empty; if either is empty, the source
        // description and the status time are used instead.
        if (dialogRecordForm != null) {
            curStatusTime = dialogRecordForm.getAddTime();
            String lastString = dialogRecordForm.getRecContent();
            if (NumberUtils.isEqualsInt(dialogRecordForm.getRecType(), 5)) {
                lastString = HtmlUtils.toPlainText(lastString);
            }

            lastWord = lastString;
        } else {
            if (!CommonUtil.isEmpty(dialogForm.getBaseLastTime()) && !CommonUtil.isEmpty(dialogForm.getBaseLastWord())) {
                lastWord = dialogForm.getBaseLastWord();
                curStatusTime = CommonUtil.parseDateTime(dialogForm.getBaseLastTime());
            } else {
                lastWord = CommonUtil.getSourceDescription(context, dialogForm);
                curStatusTime = dialogForm.getCurStatusTime();
            }
        }

        // 用最后一条对话记录时间来排序
        if (curStatusTime == null) {
            // 从内存中取最后一条记录时间
            TdVisitorInfoMobileForm visitorForm = getMemoryService().getMobileVisitor(recId);
            // Last fallback for the sort time is the in-memory visitor's last time; if that is
            // missing too, the row keeps a null time and sorts after all dated rows.
            if (visitorForm != null) {
                curStatusTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
            }
        }

        visitorName = dialogForm.getVisitorName();

        MobileDialogItem item = new MobileDialogItem();
        item.setRecId(recId);
        item.setStatus(dialogForm.getCurStatus());
        item.setVisitorId(dialogForm.getVisitorId());
        // isBindGrid picks the source icon variant and sets the myDialog flag, which
        // insertItemSorted and removeFinishedItems use to keep bound rows on top or to drop
        // unbound ones.
        item.setSourceIcon(CommonUtil.getSourceIconByState(dialogForm, isBindGrid));
        item.setName(visitorName);
        item.setContent(lastWord);
        item.setCsId(dialogForm.getCurCsId());
        item.setDeviceIcon(CommonUtil.getTerminalIcon(dialogForm));
        item.setTimeText(CommonUtil.friendlyDateLabel(curStatusTime));
        item.setLastTime(curStatusTime);
        item.setMyDialog(isBindGrid);
        item.setForm(dialogForm);
        // An alert mark set earlier through markMobileAlert survives the row being rebuilt,
        // because the flag is read back from alertKeys by recId.
        item.setAlert(alertKeys.contains("o" + recId));

        // isNewItem true appends, as the bulk reloads do. False puts the row at the head,
        // refreshes and adds an "o" status mark, but the sort below still moves the row to its
        // time-ordered position.
        if (isNewItem) {
            items.add(item);
        } else {
            items.add(0, item);
        }

        // The map entry for this recId is replaced, but an older row object with the same visitor
        // stays in items unless the caller removed it first, as replaceDialogId does with
        // removeItemByVisitor.
        dialogItems.put(recId, item);

        // 显示列表
        setVisibility(View.VISIBLE);

        if (!isNewItem) {
            // 刷新UI
            refresh();
            // 标记状态
            markMobileStatus(recId);
        }

        // 排序
        Collections.sort(items, new Comparator() {
            // Sorts newest first by time. Items without a time are ranked after dated items.
            public int compare(Object opp1, Object opp2) {
                DialogItem item1 = (DialogItem) opp1;
                DialogItem item2 = (DialogItem) opp2;
                return compareItems(item1, item2);
            }

            public int compareItems(DialogItem model1, DialogItem model2) {
                if (model1.getLastTime() != null && model2.getLastTime() != null) {
                    // The arguments are swapped so larger timestamps come first: with 10:00 as
                    // model1 and 09:00 as model2, Long.compare(09:00, 10:00) is negative, so the
                    // 10:00 row is placed before.
                    return Long.compare(model2.getLastTime().getTime(), model1.getLastTime().getTime());
                } else {
                    // If only model1 has a time it goes first (-1); if only model2 has one, model1
                    // goes after (1); two null times compare equal and keep their relative order.
                    return model1.getLastTime() != null ? -1 : (model2.getLastTime() != null ? 1 : 0);
                }
            }
        });
    }

    /**
     * 添加微信对话项
     *
     * @param isNewItem true 追加到尾部，false 插入到头部并刷新
     * @param isBindGrid 是否为活动对话
     */
    public void addWxItem(WxVisitorDialogForm visitorForm, Boolean isNewItem, Boolean isBindGrid) {
        // WeChat rows use the form's last record id as their recId, both as the visitorItems key
        // and in the "w" alert key.
        Long recId = visitorForm.getLastRecId();
        if (recId == null) return;

        // 昵称
        String nickName = null;
        // 最后一句话
        String lastWord = null;
        // 最后活动时间
        Date curStatusTime = null;

        // 从本地数据库读取对话记录
        WxDialogRecordForm dialogRecordForm = getDbService().findLastWxRecord(visitorForm.getWxId());

        // Account type 4 sets isJSBWX and 5 sets isQYWX; both flags go to the HtmlUtils
        // formatters, and a null account type leaves both false.
        boolean isJSBWX = visitorForm.getAccountType() != null ? visitorForm.getAccountType() == 4 : false;
        boolean isQYWX = visitorForm.getAccountType() != null ? visitorForm.getAccountType() == 5 : false;

        // With a local record but no stored last word, the record's text and send time are used
        // unchanged.
        if (dialogRecordForm != null) {
            if (visitorForm.getBaseLastWord() == null) {
                lastWord = HtmlUtils.getWxRecordText(dialogRecordForm, isJSBWX, isQYWX);
                curStatusTime = dialogRecordForm.getSendTime();
            } else {
                // With a stored last word, its message type is read from the raw text first, and
                // an XML payload is then reduced to its Content element. Media, form and
                // message-card types are replaced by a fixed bracketed label, and any other type
                // is formatted as text by formatWxContent.
                lastWord = visitorForm.getBaseLastWord();
                String ht = HtmlUtils.getWxMsgType(lastWord, 1);
                if (lastWord.startsWith("<xml>")) {
                    lastWord = (String) HtmlUtils.parseXml(lastWord).get("Content");
                }
                if ("voice".equalsIgnoreCase(ht)) {
                    lastWord = "[语音]";
                } else if ("video".equalsIgnoreCase(ht)) {
                    lastWord = "[视频]";
                } else if ("image".equalsIgnoreCase(ht)) {
                    lastWord = "[图片]";
                } else if ("mpnews".equalsIgnoreCase(ht)) {
                    lastWord = "[图文]";
                } else if ("robotForm".equalsIgnoreCase(ht)) {
                    lastWord = "[表单]";
                } else if ("messageCard_h5_json".equalsIgnoreCase(ht) || "messageCard_questionList_json".equalsIgnoreCase(ht)) {
                    lastWord = "[消息卡片]";
                } else {
                    lastWord = HtmlUtils.formatWxContent(lastWord, CommonUtil.parseDateTime(visitorForm.getBaseLastTime()), isJSBWX, isQYWX);
                }

                // 用新的时间
                if (dialogRecordForm.getSendTime() != null) {
                    // The later of the record's send time and the stored last time is kept: a
                    // 10:00 send time with a 10:05 stored time makes isBefore true and yields
                    // 10:05.
                    if (CommonUtil.isBefore(dialogRecordForm.getSendTime(), visitorForm.getBaseLastTime())) {
                        curStatusTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                    } else {
                        curStatusTime = dialogRecordForm.getSendTime();
                    }
                } else {
                    curStatusTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                }
            }
        } else {
            // Without a local record, the same labelling applies when both the stored last word
            // and last time are non-empty, and the time is the later of the status time and the
            // stored last time. Otherwise the city stands in as preview text, with the status
            // time.
            if (!CommonUtil.isEmpty(visitorForm.getBaseLastTime()) && !CommonUtil.isEmpty(visitorForm.getBaseLastWord())) {
                lastWord = visitorForm.getBaseLastWord();
                String ht = HtmlUtils.getWxMsgType(lastWord, 1);
                if (lastWord.startsWith("<xml>")) {
                    lastWord = (String) HtmlUtils.parseXml(lastWord).get("Content");
                }
                if ("voice".equalsIgnoreCase(ht)) {
                    lastWord = "[语音]";
                } else if ("video".equalsIgnoreCase(ht)) {
                    lastWord = "[视频]";
                } else if ("image".equalsIgnoreCase(ht)) {
                    lastWord = "[图片]";
                } else if ("mpnews".equalsIgnoreCase(ht)) {
                    lastWord = "[图文]";
                } else if ("robotForm".equalsIgnoreCase(ht)) {
                    lastWord = "[表单]";
                } else if ("messageCard_h5_json".equalsIgnoreCase(ht) || "messageCard_questionList_json".equalsIgnoreCase(ht)) {
                    lastWord = "[消息卡片]";
                } else {
                    lastWord = HtmlUtils.formatWxContent(lastWord, CommonUtil.parseDateTime(visitorForm.getBaseLastTime()), isJSBWX, isQYWX);
                }

                // 对话开始时新的时间
                if (visitorForm.getCurStatusTime() != null) {
                    if (CommonUtil.isBefore(visitorForm.getCurStatusTime(), visitorForm.getBaseLastTime())) {
                        curStatusTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                    } else {
                        curStatusTime = visitorForm.getCurStatusTime();
                    }
                } else {
                    curStatusTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                }
            } else {
                lastWord = visitorForm.getWxCity();
                curStatusTime = visitorForm.getCurStatusTime();
            }
        }

        // 用最后一条对话记录时间来排序
        if (curStatusTime == null) {
            // 从内存中取最后一条记录时间
            WxVisitorDialogForm wxVisitorForm = getMemoryService().getWxDialog(recId);
            // Memory is consulted only when none of the sources above produced a time.
            if (wxVisitorForm != null) {
                curStatusTime = CommonUtil.parseDateTime(wxVisitorForm.getBaseLastTime());
            }
        }

        nickName = visitorForm.getWxNick();
        String realName = visitorForm.getRealName();
        // A non-empty real name is shown first, with the nickname in parentheses: real name "Ann"
        // and nickname "ann_1" give "Ann(ann_1)".
        if (CommonUtil.isNotEmpty(realName)) {
            nickName = realName + "(" + nickName + ")";
        }

        ChildItem item = new ChildItem();
        item.setRecId(recId);
        item.setStatus(CommonUtil.intValueOfObject(visitorForm.getDialogStatus()));
        item.setVisitorId(visitorForm.getWxId());
        item.setIcon(visitorForm.getWxIcon());
        item.setName(nickName);
        item.setContent(lastWord);
        item.setCsId(visitorForm.getCurCusId());
        item.setDeviceIcon(R.drawable.device_mobile);
        item.setTimeText(CommonUtil.friendlyDateLabel(curStatusTime));
        item.setLastTime(curStatusTime);
        item.setMyDialog(isBindGrid);
        item.setForm(visitorForm);
        item.setAlert(alertKeys.contains("w" + recId));
        // Account type 3 or 4 marks a special account, 4 alone a verified one and 5 a service
        // account; a null type sets all three to false.
        item.setSpecialAccount(visitorForm.getAccountType() != null ? (visitorForm.getAccountType() == 3 || visitorForm.getAccountType() == 4) : false);
        item.setVerifiedAccount(visitorForm.getAccountType() != null ? (visitorForm.getAccountType() == 4) : false);
        item.setServiceAccount(visitorForm.getAccountType() != null ? (visitorForm.getAccountType() == 5) : false);
        if (isNewItem) {
            items.add(item);
        } else {
            items.add(0, item);
        }
        visitorItems.put(recId, item);

        // 显示列表
        setVisibility(View.VISIBLE);

        if (!isNewItem) {
            // 刷新UI
            refresh();
            // 标记状态
            markWxStatus(recId);
        }

        // 排序
        Collections.sort(items, new Comparator() {
            public int compare(Object opp1, Object opp2) {
                DialogItem item1 = (DialogItem) opp1;
                DialogItem item2 = (DialogItem) opp2;
                return compareItems(item1, item2);
            }

            public int compareItems(DialogItem model1, DialogItem model2) {
                if (model1.getLastTime() != null && model2.getLastTime() != null) {
                    return Long.compare(model2.getLastTime().getTime(), model1.getLastTime().getTime());
                } else {
                    return model1.getLastTime() != null ? -1 : (model2.getLastTime() != null ? 1 : 0);
                }
            }
        });
    }

    /**
     * 添加sdk对话项
     *
     * @param isNewItem true 追加到尾部，false 插入到头部并刷新
     * @param isBindGrid 是否为活动对话
     */
    public void addSdkItem(SdkTdVisitorInfoForm visitorForm, Boolean isNewItem, Boolean isBindGrid) {
        // SDK rows are keyed by the form's recId in recordItems and under the "s" prefix in
        // alertKeys.
        Long recId = visitorForm.getRecId();
        if (recId == null) return;

        // 最后一句话
        String lastWord = null;
        // 最后一条会话时间
        Date addTime = null;

        // 取数据
        SdkTdDialogRecordForm tdDialogRecordForm = getDbService().findLastSdkRecord(visitorForm.getVisitorId());
        // Without a local record, the stored last word and time are used only when both are
        // non-empty. Voice, video, image and robotForm types become bracketed labels, other types
        // keep the raw text, and the time is the later of the status time and the stored last
        // time.
        if (tdDialogRecordForm == null) {
            if (!CommonUtil.isEmpty(visitorForm.getBaseLastTime()) && !CommonUtil.isEmpty(visitorForm.getBaseLastWord())) {
                lastWord = visitorForm.getBaseLastWord();
                String ht = HtmlUtils.getSdkMsgType(lastWord, 1);
                if ("voice".equalsIgnoreCase(ht)) {
                    lastWord = "[语音]";
                } else if ("video".equalsIgnoreCase(ht)) {
                    lastWord = "[视频]";
                } else if ("image".equalsIgnoreCase(ht)) {
                    lastWord = "[图片]";
                } else if ("robotForm".equalsIgnoreCase(ht)) {
                    lastWord = "[表单]";
                }
                if (visitorForm.getCurStatusTime() != null) {
                    if (CommonUtil.isBefore(visitorForm.getCurStatusTime(), visitorForm.getBaseLastTime())) {
                        addTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                    } else {
                        addTime = visitorForm.getCurStatusTime();
                    }
                } else {
                    addTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                }
            } else {
                // The fallback preview is the app name and version: app "Shop" with version "2.1"
                // gives "Shop,v2.1", and a null part prints as "null" under string concatenation.
                lastWord = visitorForm.getAppName() + "," + "v" + visitorForm.getAppVersion();
                addTime = visitorForm.getCurStatusTime();
            }
        } else {
            // With a local record and no stored last word, the record's text and add time are
            // used. With a stored last word, the word is labelled as above and the later of the
            // record time and the stored time is kept.
            if (visitorForm.getBaseLastWord() == null) {
                lastWord = HtmlUtils.getSdkRecordText(tdDialogRecordForm);
                addTime = tdDialogRecordForm.getAddTime();
            } else {
                lastWord = visitorForm.getBaseLastWord();
                String ht = HtmlUtils.getSdkMsgType(lastWord, 1);
                if ("voice".equalsIgnoreCase(ht)) {
                    lastWord = "[语音]";
                } else if ("video".equalsIgnoreCase(ht)) {
                    lastWord = "[视频]";
                } else if ("image".equalsIgnoreCase(ht)) {
                    lastWord = "[图片]";
                } else if ("robotForm".equalsIgnoreCase(ht)) {
                    lastWord = "[表单]";
                }

                if (tdDialogRecordForm.getAddTime() != null) {
                    if (CommonUtil.isBefore(tdDialogRecordForm.getAddTime(), visitorForm.getBaseLastTime())) {
                        addTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                    } else {
                        addTime = tdDialogRecordForm.getAddTime();
                    }
                } else {
                    addTime = CommonUtil.parseDateTime(visitorForm.getBaseLastTime());
                }
            }
        }

        if (addTime == null) {
            SdkTdVisitorInfoForm curVisitor = getMemoryService().getSdkVisitor(recId);
            if (curVisitor != null) {
                addTime = CommonUtil.parseDateTime(curVisitor.getBaseLastTime());
            }
        }

        String visitorName = visitorForm.getVisitorName();

        SdkDialogItem item = new SdkDialogItem();
        item.setRecId(recId);
        item.setStatus(visitorForm.getCurStatus());
        item.setVisitorId(visitorForm.getVisitorId());
        // The icon URL is the app icon stored in memory for this app id, expanded to a full URL by
        // HttpManager.toFullUrl.
        String src = HttpManager.toFullUrl((Object) getMemoryService().getAppIcon(visitorForm.getAppId()));
        item.setIcon(src);

        item.setName(visitorName);
        item.setContent(lastWord);
        item.setCsId(visitorForm.getCurCsId());
        item.setDeviceIcon(CommonUtil.getSdkDeviceIcon(visitorForm));
        item.setTimeText(CommonUtil.friendlyDateLabel(addTime));
        item.setLastTime(addTime);
        item.setMyDialog(isBindGrid);
        item.setForm(visitorForm);
        item.setAlert(alertKeys.contains("s" + recId));

        if (isNewItem) {
            items.add(item);
        } else {
            items.add(0, item);
        }
        recordItems.put(recId, item);

        // 显示列表
        setVisibility(View.VISIBLE);

        if (!isNewItem) {
            // 刷新UI
            refresh();
            // 标记状态
            markSdkStatus(recId);
        }

        // Starts a background download of this dialog's records unless memory already reports them
        // loaded; the result later updates the preview through applySdkRecord.
        loadSdkRecordAsync(recId);

        // 排序
        Collections.sort(items, new Comparator() {
            public int compare(Object opp1, Object opp2) {
                DialogItem item1 = (DialogItem) opp1;
                DialogItem item2 = (DialogItem) opp2;
                return compareItems(item1, item2);
            }

            public int compareItems(DialogItem model1, DialogItem model2) {
                if (model1.getLastTime() != null && model2.getLastTime() != null) {
                    return Long.compare(model2.getLastTime().getTime(), model1.getLastTime().getTime());
                } else {
                    return model1.getLastTime() != null ? -1 : (model2.getLastTime() != null ? 1 : 0);
                }
            }
        });
    }

    /**
     * 重新加载移动对话内容列表
     */
    public void refreshMobileTexts() {
        // Only the preview text of each mobile row is rewritten, from the newest local record or
        // else the source description; times and order are left as they are.
        for (Iterator<Long> key = dialogItems.keySet().iterator(); key.hasNext(); ) {
            Long recId = key.next();
            MobileDialogItem item = dialogItems.get(recId);
            TdVisitorInfoMobileForm dialogForm = (TdVisitorInfoMobileForm) item.getForm();
            String visitorId = item.getVisitorId();

            // 从本地数据库读取对话记录
            TdDialogRecordForm dialogRecordForm = getDbService().findLastMessage(visitorId);

            String lastWord = null;
            if (dialogRecordForm != null) {
                String lastString = dialogRecordForm.getRecContent();
                if (NumberUtils.isEqualsInt(dialogRecordForm.getRecType(), 5)) {
                    lastString = HtmlUtils.toPlainText(lastString);
                }

                lastWord = lastString;
            } else {
                lastWord = CommonUtil.getSourceDescription(context, dialogForm);
            }
            item.setContent(lastWord);
            // refresh runs once per row inside the loop, so the list is redrawn once for every
            // mobile row.
            refresh();
        }
    }

    public void onDataUpdate() {}

    /**
     * 重新加载微信对话内容列表
     */
    public void refreshWxCities() {
        // Same pass for WeChat rows: the newest local record's text, formatted with the
        // account-type flags, or the city when no record exists.
        for (Iterator<Long> key = visitorItems.keySet().iterator(); key.hasNext(); ) {
            Long recId = key.next();
            ChildItem item = visitorItems.get(recId);
            WxVisitorDialogForm visitorForm = (WxVisitorDialogForm) item.getForm();
            String visitorId = item.getVisitorId();

            // 从本地数据库读取对话记录
            WxDialogRecordForm dialogRecordForm = getDbService().findLastWxRecord(visitorId);

            String lastWord = null;
            if (dialogRecordForm == null) {
                lastWord = visitorForm.getWxCity();
            } else {
                boolean isJSBWX = visitorForm.getAccountType() != null ? visitorForm.getAccountType() == 4 : false;
                boolean isQYWX = visitorForm.getAccountType() != null ? visitorForm.getAccountType() == 5 : false;
                lastWord = HtmlUtils.getWxRecordText(dialogRecordForm, isJSBWX, isQYWX);
            }
            item.setContent(lastWord);
            refresh();
        }
    }

    /**
     * 异步加载微信对话记录
     */
    private void loadWxRecordAsync(final Long recId) {
        // The download runs on AsyncTask's background thread only when memory reports this recId's
        // records as not loaded. onPostExecute runs on the main thread, reads the newest record by
        // recId and hands it to applyWxRecord, which ignores a null result.
        if (!getMemoryService().isWxRecordLoaded(recId)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    DialogController.getInstance().downloadWxDialogRecords(recId);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    WxDialogRecordForm lastDialogRecord = getDbService().findLastWxRecord(recId);
                    applyWxRecord(lastDialogRecord);
                }
            }.execute();
        }
    }

    public void onIdle() {

    }

    /**
     * 重新加载sdk对话内容列表
     */
    public void refreshSdkTexts() {
        // Same pass for SDK rows, falling back to the app name and version string when no local
        // record exists.
        for (Iterator<Long> key = recordItems.keySet().iterator(); key.hasNext(); ) {
            Long recId = key.next();
            SdkDialogItem item = recordItems.get(recId);
            SdkTdVisitorInfoForm dialogForm = (SdkTdVisitorInfoForm) item.getForm();
            // 从本地数据库读取对话记录
            String visitorId = item.getVisitorId();
            SdkTdDialogRecordForm sdkDialogRecordForm = getDbService().findLastSdkRecord(visitorId);

            String lastWord = null;
            if (sdkDialogRecordForm == null) {
                lastWord = dialogForm.getAppName() + "," + "v" + dialogForm.getAppVersion();
            } else {
                lastWord = HtmlUtils.getSdkRecordText(sdkDialogRecordForm);
            }
            item.setContent(lastWord);
            refresh();
        }
    }

    /**
     * 异步加载sdk对话记录
     */
    private void loadSdkRecordAsync(final Long recId) {
        // Mirrors loadWxRecordAsync for SDK records; applySdkRecord returns on a null record, so a
        // download that stored nothing leaves the row unchanged.
        if (!getMemoryService().isSdkRecordLoaded(recId)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    DialogController.getInstance().downloadSdkDialogRecords(recId);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    SdkTdDialogRecordForm lastDialogRecord = getDbService().findLastSdkRecord(recId);
                    applySdkRecord(lastDialogRecord);
                }
            }.execute();
        }
    }

    /**
     * 替换对话ID并根据访客状态更新列表项
     *
     * @param params [新ID, 旧ID]
     */
    @SuppressLint("ResourceAsColor")
    public void replaceDialogId(Long[] params) {
        // Everything runs inside one try block. If an exception occurs, it is logged and the
        // chatted set read here is not saved back, while the row changes already made in this call
        // remain.
        try {
            // 读取活动对话ID列表
            Set<Long> recIds = getFileService().getOnlineVisitorsChatted(context);

            // 新ID
            Long recId = params[0];
            // 旧ID
            Long oldRecId = params[1];

            // 存在于当前对象
            if (oldRecId != null && oldRecId != 0) {
                // An existing row is re-keyed from the old id to the new one. Its alert is cleared
                // under all three prefixes, because the channel is not checked. It is stored in
                // the map matching its class, and the old id is then removed from all three maps.
                DialogItem dialogItem = findItemById(oldRecId);
                if (dialogItem != null) {
                    dialogItem.setRecId(recId);
                    dialogItem.setAlert(false);

                    // 移除
                    unmarkMobileAlert(oldRecId);
                    unmarkWxAlert(oldRecId);
                    unmarkSdkAlert(oldRecId);

                    // 添加
                    if (dialogItem instanceof MobileDialogItem) {
                        dialogItems.put(recId, (MobileDialogItem) dialogItem);
                    } else if (dialogItem instanceof ChildItem) {
                        visitorItems.put(recId, (ChildItem) dialogItem);
                    } else if (dialogItem instanceof SdkDialogItem) {
                        recordItems.put(recId, (SdkDialogItem) dialogItem);
                    }
                    dialogItems.remove(oldRecId);
                    visitorItems.remove(oldRecId);
                    recordItems.remove(oldRecId);

                    // 移除recIds
                    recIds.remove(oldRecId);

                    // 刷新
                    refresh();
                }
            }

            // 从内存中获取
            TdVisitorInfoMobileForm tdVisitorInfoMobileForm = getMemoryService().getMobileVisitor(recId);
            // The new id is looked up in the mobile, WeChat and SDK stores, and only the first
            // match in that order is handled.
            WxVisitorDialogForm wxVisitorDialogForm = getMemoryService().getWxDialog(recId);
            SdkTdVisitorInfoForm sdkTdVisitorInfoForm = getMemoryService().getSdkVisitor(recId);
            if (tdVisitorInfoMobileForm != null) {
                String visitorId = tdVisitorInfoMobileForm.getVisitorId();
                Integer status = tdVisitorInfoMobileForm.getCurStatus();
                Integer curCsId = tdVisitorInfoMobileForm.getCurCsId();
                // Status 1 splits into dialogs owned by this user and dialogs owned by another
                // agent; any other status makes the dialog inactive for this view.
                if (NumberUtils.isEqualsInt(status, 1)) {
                    if (isMyCustomer(curCsId)) { // 我的
                        // An owned dialog joins the chatted set and adds one to the myDialogs
                        // counter in SharedPrefsSysUtil (read, plus one, write). Its row is then
                        // rebuilt as a bound row at the head, followed by the alert, the
                        // notification and a snapshot save.
                        recIds.add(recId);
                        // 标记
                        getMemoryService().setDialogColor(visitorId, R.color.mydialog);
                        // 累加计数
                        int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
                        SharedPrefsSysUtil.putValue(context, "myDialogs", myDialogs + 1);

                        // Removing by visitor id first keeps one row per visitor, since
                        // addMobileItem never checks for an existing row.
                        removeItemByVisitor(visitorId);
                        addMobileItem(tdVisitorInfoMobileForm, false, true);

                        // 播放提示信息
                        playAlert("newDia");

                        // 显示消息
                        NotificationHelper.getInstance().showMessageNotification(context, recId, "您有一个新到对话 ", 1);

                        // 保存item列表
                        saveItemsToFile();
                    } else { // 别人的
                        // For another agent's dialog, the existing row, if any, is updated to the
                        // new form as unbound and repositioned. The colour is set only when none
                        // was assigned, so an earlier colour is kept.
                        recIds.remove(recId);

                        DialogItem curItem = findItemByKey(visitorId);
                        if (curItem != null) {
                            MobileDialogItem mobileItem = (MobileDialogItem) curItem;
                            mobileItem.setName(tdVisitorInfoMobileForm.getVisitorName());
                            mobileItem.setStatus(tdVisitorInfoMobileForm.getCurStatus());
                            mobileItem.setSourceIcon(CommonUtil.getSourceIconByState(tdVisitorInfoMobileForm, false));
                            mobileItem.setCsId(tdVisitorInfoMobileForm.getCurCsId());
                            mobileItem.setMyDialog(false);
                            mobileItem.setForm(tdVisitorInfoMobileForm);

                            // insertItemSorted places the row after all bound rows and by time
                            // among the rest.
                            insertItemSorted(mobileItem);
                            // 保存item列表
                            saveItemsToFile();
                        }

                        if (getMemoryService().getDialogColor(visitorId) == null) {
                            // 标记
                            getMemoryService().setDialogColor(visitorId, R.color.colldialog);
                        }
                        // 累加计数
                        int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
                        SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs + 1);
                    }
                } else {
                    // For an inactive dialog, the recId leaves the chatted set, its "o" status
                    // mark is removed, and its row is updated as unbound and repositioned by time.
                    recIds.remove(recId);
                    // 取消状态标记
                    unmarkMobileStatus(recId);
                    DialogItem curItem = findItemByKey(visitorId);
                    if (curItem != null) {
                        MobileDialogItem mobileItem = (MobileDialogItem) curItem;
                        mobileItem.setName(tdVisitorInfoMobileForm.getVisitorName());
                        mobileItem.setStatus(tdVisitorInfoMobileForm.getCurStatus());
                        mobileItem.setSourceIcon(CommonUtil.getSourceIconByState(tdVisitorInfoMobileForm, false));
                        mobileItem.setCsId(tdVisitorInfoMobileForm.getCurCsId());
                        mobileItem.setMyDialog(false);
                        mobileItem.setForm(tdVisitorInfoMobileForm);

                        insertItemSorted(mobileItem);
                        // 保存item列表
                        saveItemsToFile();
                    }
                }
            } else if (wxVisitorDialogForm != null) {
                String wxId = wxVisitorDialogForm.getWxId();
                Integer status = CommonUtil.intValueOfObject(wxVisitorDialogForm.getDialogStatus());
                Integer curCsId = wxVisitorDialogForm.getCurCusId();
                if (NumberUtils.isEqualsInt(status, 1)) {
                    if (isMyCustomer(curCsId)) { // 我的
                        recIds.add(recId);
                        // 标记
                        getMemoryService().setDialogColor(wxId, R.color.mydialog);
                        // 累加计数
                        int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
                        SharedPrefsSysUtil.putValue(context, "myDialogs", myDialogs + 1);

                        removeItemByVisitor(wxId);
                        addWxItem(wxVisitorDialogForm, false, true);

                        // 播放提示信息
                        playAlert("newDia");

                        // autoReplyWx runs between the alert and the notification; an
                        // InterruptedException from it is caught by the catch block below, which
                        // skips the notification and the saves.
                        autoReplyWx(recId, wxId);
                        // 显示消息
                        NotificationHelper.getInstance().showMessageNotification(context, recId, "您有一个新到对话 ", 1);

                        // 保存item列表
                        saveItemsToFile();
                    } else { // 别人的
                        // Unlike the mobile branch, another agent's WeChat row only receives the
                        // new status time here; it is neither repositioned nor saved.
                        recIds.remove(recId);
                        if (getMemoryService().getDialogColor(wxId) == null) {
                            // 标记
                            getMemoryService().setDialogColor(wxId, R.color.colldialog);
                        }
                        // 累加计数
                        int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
                        SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs + 1);

                        DialogItem curItem = findItemByKey(wxId);
                        if (curItem != null) {
                            curItem.setLastTime(wxVisitorDialogForm.getCurStatusTime());
                        }
                    }
                } else {
                    recIds.remove(recId);
                    // 取消状态标记
                    unmarkWxStatus(recId);
                    DialogItem curItem = findItemByKey(wxId);
                    if (curItem != null) {
                        // The row name is rebuilt as real name with the nickname in parentheses,
                        // matching addWxItem, and the icon goes through CommonUtil.toStr.
                        ChildItem wxItem = (ChildItem) curItem;
                        String nickName = wxVisitorDialogForm.getWxNick();
                        String realName = wxVisitorDialogForm.getRealName();
                        if (CommonUtil.isNotEmpty(realName)) {
                            nickName = realName + "(" + nickName + ")";
                        }
                        wxItem.setName(nickName);
                        wxItem.setStatus(CommonUtil.intValueOfObject(wxVisitorDialogForm.getDialogStatus()));
                        wxItem.setIcon(CommonUtil.toStr(wxVisitorDialogForm.getWxIcon()));
                        wxItem.setCsId(wxVisitorDialogForm.getCurCusId());
                        wxItem.setMyDialog(false);
                        wxItem.setForm(wxVisitorDialogForm);

                        insertItemSorted(wxItem);
                        // 保存item列表
                        saveItemsToFile();
                    }
                }
            } else if (sdkTdVisitorInfoForm != null) {
                String visitorId = sdkTdVisitorInfoForm.getVisitorId();
                Integer status = sdkTdVisitorInfoForm.getCurStatus();
                Integer curCsId = sdkTdVisitorInfoForm.getCurCsId();
                if (NumberUtils.isEqualsInt(status, 1)) {
                    if (isMyCustomer(curCsId)) { // 我的
                        recIds.add(recId);
                        // 标记
                        getMemoryService().setDialogColor(visitorId, R.color.mydialog);
                        // 累加计数
                        int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
                        SharedPrefsSysUtil.putValue(context, "myDialogs", myDialogs + 1);

                        removeItemByVisitor(visitorId);
                        addSdkItem(sdkTdVisitorInfoForm, false, true);

                        // 播放提示信息
                        playAlert("newDia");

                        // 显示消息
                        NotificationHelper.getInstance().showMessageNotification(context, recId, "您有一个新到对话 ", 1);

                        // 保存item列表
                        saveItemsToFile();
                    } else { // 别人的
                        // Another agent's SDK row only receives the new visitor name; it is not
                        // repositioned or saved here.
                        DialogItem curItem = findItemByKey(visitorId);
                        if (curItem != null) {
                            curItem.setName(sdkTdVisitorInfoForm.getVisitorName());
                        }

                        recIds.remove(recId);

                        if (getMemoryService().getDialogColor(visitorId) == null) {
                            // 标记
                            getMemoryService().setDialogColor(visitorId, R.color.colldialog);
                        }
                        // 累加计数
                        int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
                        SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs + 1);
                    }
                } else {
                    // An inactive SDK dialog is handled like the mobile case, except that no
                    // source icon is recomputed.
                    recIds.remove(recId);
                    // 取消状态标记
                    unmarkSdkStatus(recId);
                    DialogItem curItem = findItemByKey(visitorId);
                    if (curItem != null) {
                        SdkDialogItem sdkItem = (SdkDialogItem) curItem;
                        sdkItem.setName(sdkTdVisitorInfoForm.getVisitorName());
                        sdkItem.setStatus(sdkTdVisitorInfoForm.getCurStatus());
                        sdkItem.setCsId(sdkTdVisitorInfoForm.getCurCsId());
                        sdkItem.setMyDialog(false);
                        sdkItem.setForm(sdkTdVisitorInfoForm);

                        insertItemSorted(sdkItem);
                        // 保存item列表
                        saveItemsToFile();
                    }
                }
            }

            // 更新至磁盘
            getFileService().saveOnlineVisitorsChatted(context, recIds);

        } catch (Exception e) {
            // Only logged; the caller receives no error.
            CommonUtil.logError("对话列表更新访客出错", e);
        }
    }

    // 按时间顺序重新插入列表项
    private void insertItemSorted(DialogItem newItem) {
        // 从列表中移除
        items.remove(newItem);
        // 按日期排序位置进行插入
        Date newDate = newItem.getLastTime();
        // Bound rows stay on top. The scan moves the insert point past each row whose isMyDialog
        // is true, then stops before the first unbound row with no time or an older time. Example:
        // [bound A, B 10:00, C 08:00] with a 09:00 row gives index 2, between B and C. A null time
        // appends the row at the very end.
        if (newDate != null) {
            int insertIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                DialogItem curItem = (DialogItem) items.get(i);
                if (curItem.isMyDialog()) {
                    insertIndex = i + 1;
                    continue;
                }

                Date curDate = curItem.getLastTime();
                if (curDate == null || newDate.getTime() > curDate.getTime()) {
                    insertIndex = i;
                    break;
                }
                insertIndex = i + 1;
            }
            items.add(insertIndex, newItem);
        } else {
            items.add(newItem);
        }

        // 刷新UI
        refresh();
    }

    /**
     * 应用到移动记录到视图
     */
    public void applyMobileRecord(TdDialogRecordForm dialogForm) {
        // Null records, records without a recId and records with empty content are ignored, so
        // none of them changes the preview.
        if (dialogForm == null) return;

        Long recId = dialogForm.getRecId();
        if (recId == null) return;

        if (CommonUtil.isEmpty(dialogForm.getRecContent())) return;

        // The row is found through the in-memory visitor's visitor id, so a record whose visitor
        // is not in memory has no effect.
        TdVisitorInfoMobileForm visitorForm = getMemoryService().getMobileVisitor(recId);
        if (visitorForm != null) {
            DialogItem item = findItemByKey(visitorForm.getVisitorId());
            if (item != null) {
                int type = dialogForm.getRecType();
                // Only record types 1, 2 and 5 update the row. Local status 10 turns the local
                // mark on and any other value turns it off, and type 5 content becomes plain text.
                // The row's time changes but the row is not moved; its order changes at the next
                // sort or insertItemSorted.
                if (type == 2 || type == 1 || type == 5) {
                    if (NumberUtils.isEqualsInt(dialogForm.getLocalStatus(), 10)) {
                        item.setLocalMark(true);
                    } else {
                        item.setLocalMark(false);
                    }
                    if (type == 5) {
                        item.setContent(HtmlUtils.toPlainText(dialogForm.getRecContent()));
                    } else {
                        item.setContent(dialogForm.getRecContent());
                    }
                    item.setLastTime(dialogForm.getAddTime());
                    item.setTimeText(CommonUtil.friendlyDateLabel(dialogForm.getAddTime()));

                    // 刷新UI
                    refresh();
                }
            }
        }
    }

    /**
     * 应用到微信记录到视图
     */
    public void applyWxRecord(WxDialogRecordForm dialogForm) {
        // Unlike the mobile and SDK versions, every record type updates the preview, the row's
        // time is left unchanged, and any exception is logged instead of thrown.
        if (dialogForm == null) return;
        try {
            Long recId = dialogForm.getRecId();
            if (recId == null) return;

            WxVisitorDialogForm visitorForm = getMemoryService().getWxDialog(recId);
            if (visitorForm != null) {
                DialogItem item = findItemByKey(visitorForm.getWxId());
                if (item != null) {
                    if (NumberUtils.isEqualsInt(10, dialogForm.getLocalStatus())) {
                        item.setLocalMark(true);
                    } else {
                        item.setLocalMark(false);
                    }

                    boolean isJSBWX = visitorForm.getAccountType() != null ? visitorForm.getAccountType() == 4 : false;
                    boolean isQYWX = visitorForm.getAccountType() != null ? visitorForm.getAccountType() == 5 : false;
                    item.setContent(HtmlUtils.getWxRecordText(dialogForm, isJSBWX, isQYWX));

                    // 刷新UI
                    refresh();
                }
            }
        } catch (Exception e) {
            CommonUtil.logError("更新微信对话访客item出错！", e);
        }
    }

    /**
     * 应用sdk记录到视图
     */
    public void applySdkRecord(SdkTdDialogRecordForm dialogForm) {
        // Uses the same filters as applyMobileRecord (types 1, 2 and 5, local status 10 for the
        // mark), except that empty content is not rejected; the text comes from
        // HtmlUtils.getSdkRecordText.
        if (dialogForm == null) return;
        Long recId = dialogForm.getRecId();
        if (recId == null) return;

        SdkTdVisitorInfoForm visitorForm = getMemoryService().getSdkVisitor(recId);
        if (visitorForm != null) {
            DialogItem item = findItemByKey(visitorForm.getVisitorId());
            if (item != null) {
                int type = dialogForm.getRecType();
                if (type == 2 || type == 1 || type == 5) {
                    if (NumberUtils.isEqualsInt(dialogForm.getLocalStatus(), 10)) {
                        item.setLocalMark(true);
                    } else {
                        item.setLocalMark(false);
                    }

                    item.setLastTime(dialogForm.getAddTime());
                    item.setTimeText(CommonUtil.friendlyDateLabel(dialogForm.getAddTime()));
                    item.setContent(HtmlUtils.getSdkRecordText(dialogForm));

                    // 刷新UI
                    refresh();
                }
            }
        }
    }

    /**
     * 根据ID移除对象
     */
    private void removeItemById2(Long recId) {
        if (recId != null) {
            // The row is fetched before removeItemById runs, so the reference is still there for
            // removing it from items afterwards; a recId that matches no row leaves items
            // unchanged.
            DialogItem dialogItem = findItemById(recId);
            // 移除grid中的数据项
            removeItemById(recId);

            // 移除内存中的数据项
            if (dialogItem != null) {
                items.remove(dialogItem);
            }
        }
    }

    /**
     * 根据访客ID移除对象
     */
    private void removeItemByVisitor(String visitorId) {
        // Only the first row with this visitor id is removed. Breaking right after the removal
        // also matters because items is being iterated, and continuing after removing from it
        // would throw ConcurrentModificationException.
        if (!CommonUtil.isEmpty(visitorId)) {
            for (DialogItem dialogItem : (List<DialogItem>) items) {
                if (visitorId.equals(dialogItem.getVisitorId())) {
                    removeItemById2(dialogItem.getRecId());
                    break;
                }
            }
        }
    }

    /**
     * 移除对话
     */
    public void removeDialog(Long recId) {
        // 移除recId
        removeItemById2(recId);
        // 刷新
        refresh();
        // 保存item列表
        saveItemsToFile();
    }

    /**
     * 打开对话详情
     */
    public void openDialogDetail(Long recId) {
        if (recId == null) return;

        DialogItem item = findItemById(recId);
        if (item != null) {
            // The session's active recId is set before any screen opens, for all three channels.
            DialogController.getInstance().getSession().setActiveRecId(recId);

            Map<String, Object> map = new HashMap<String, Object>();
            // Mobile rows open the visitor dialog page with the row, isHis set to true and the
            // extra start flag. WeChat rows pass the row under "wxItem", and SDK rows pass it
            // under "item".
            if (item instanceof MobileDialogItem) {
                map.put("item", item);
                map.put("isHis", true);
                List<Integer> flags = new ArrayList<Integer>();
                flags.add(262144);
                AppUtil.startActivityWithFlags(context, map, flags, VisitorListDialogPage.class);
            } else if (item instanceof ChildItem) {
                map.put("wxItem", item);
                AppUtil.startActivityWithData(context, map, WeixinDialogPage.class);
            } else if (item instanceof SdkDialogItem) {
                map.put("item", item);
                AppUtil.startActivityWithData(context, map, DialogSdkActivity.class);
            }
        }
    }

    /**
     * 更新item名称
     *
     * @param recId   表单主键
     * @param fromId  访客ID
     * @param newName 新名称
     */
    public void updateItemName(Long recId, String fromId, String newName) {
        // 更新对话项
        DialogItem item = null;
        // recId takes precedence, and the visitor id is used only when recId is null. An empty new
        // name leaves the name unchanged, but icons are still updated and the list is still saved.
        if (recId != null) {
            item = findItemById(recId);
        } else if (StringUtil.isNotEmpty(fromId)) {
            item = findItemByKey(fromId);
        }

        if (item != null) {
            if (CommonUtil.isNotEmpty(newName)) {
                item.setName(newName);
            }

            // 根据状态设置不同列表项
            if (item instanceof MobileDialogItem) {
                // The mobile source icon is recomputed from memory: the bound variant when the
                // visitor has status 1 and belongs to this user, the unbound variant otherwise.
                // Without a memory form the icon stays as it is.
                TdVisitorInfoMobileForm form = getMemoryService().getMobileVisitor(recId);
                if (form != null) {
                    if (NumberUtils.isEqualsInt(form.getCurStatus(), 1) && isMyCustomer(form.getCurCsId())) {
                        ((MobileDialogItem) item).setSourceIcon(CommonUtil.getSourceIconByState(form, true));
                    } else {
                        ((MobileDialogItem) item).setSourceIcon(CommonUtil.getSourceIconByState(form, false));
                    }
                }
            }

            // Each successful update is redrawn and persisted; saveItemsToFile copies the row name
            // onto its form, so the new name survives a reload.
            refresh();
            // 保存item列表
            saveItemsToFile();
        } else {
            // 设置内存数据中的项
            TdVisitorInfoMobileForm tdVisitorInfoMobileForm = getMemoryService().getMobileVisitor(recId);
            // When no row matched directly, the three memory stores are tried by recId, mobile
            // first, and the row is looked up by that form's visitor or WeChat id.
            WxVisitorDialogForm wxVisitorDialogForm = getMemoryService().getWxDialog(recId);
            SdkTdVisitorInfoForm sdkTdVisitorInfoForm = getMemoryService().getSdkVisitor(recId);
            if (tdVisitorInfoMobileForm != null) { // 移动对话
                DialogItem dialogItem = findItemByKey(tdVisitorInfoMobileForm.getVisitorId());
                if (dialogItem != null) {
                    if (CommonUtil.isNotEmpty(newName)) {
                        dialogItem.setName(newName);
                    }
                    if (NumberUtils.isEqualsInt(tdVisitorInfoMobileForm.getCurStatus(), 1) && isMyCustomer(tdVisitorInfoMobileForm.getCurCsId())) {
                        ((MobileDialogItem) dialogItem).setSourceIcon(CommonUtil.getSourceIconByState(tdVisitorInfoMobileForm, true));
                    } else {
                        ((MobileDialogItem) dialogItem).setSourceIcon(CommonUtil.getSourceIconByState(tdVisitorInfoMobileForm, false));
                    }
                    refresh();

                    // 保存item列表
                    saveItemsToFile();
                }
            } else if (wxVisitorDialogForm != null) { // 微信对话
                DialogItem dialogItem = findItemByKey(wxVisitorDialogForm.getWxId());
                if (dialogItem != null) {
                    if (CommonUtil.isNotEmpty(newName)) {
                        dialogItem.setName(newName);
                    }
                    refresh();

                    // 保存item列表
                    saveItemsToFile();
                }
            } else if (sdkTdVisitorInfoForm != null) {
                DialogItem dialogItem = findItemByKey(sdkTdVisitorInfoForm.getVisitorId());
                if (dialogItem != null) {
                    if (CommonUtil.isNotEmpty(newName)) {
                        dialogItem.setName(newName);
                    }
                    refresh();

                    // 保存item列表
                    saveItemsToFile();
                }
            }
        }
    }

    /**
     * 播放提示
     *
     * @param key soundId
     */
    public void playAlert(String key) {
        // 免打扰时段
        boolean ad_isOpen = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
        // Quiet hours default to 23:00 to 08:00 and apply only when ad_isOpen is true; inside that
        // window neither vibration nor sound happens.
        String ad_beginTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
        String ad_endTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
        if (ad_isOpen && CommonUtil.isInTimeRange(ad_beginTime, ad_endTime)) return;

        // 是否震动
        boolean shake = SharedPrefsUtil.getValue(context, "sas_shakeAlert", true);
        if (shake) {
            // Vibration lasts 1000 ms and the sound plays the given key; each defaults to on when
            // its preference was never stored.
            VibratorHelper.vibrate(context, 1000L);
        }
        // 是否发声
        boolean sound = SharedPrefsUtil.getValue(context, "sas_soundAlert", true);
        if (sound) {
            SoundPlayer.getInstance().play(key);
        }
    }

    /**
     * 自动回复移动对话
     * @throws InterruptedException
     */
    public void autoReplyMobile(Long  recId) throws InterruptedException {
        // Returns at once when the AF_WEB2016 feature is present, then requires the dialog to be
        // assigned to this user's id with status 1 and ar_autoResponse_on to be on, which defaults
        // to true.
        if(getMemoryService().hasFeature(FeatureFlag.AF_WEB2016.name())){
            return;
        }

        TdVisitorInfoMobileForm form = getMemoryService().getMobileVisitor(recId);
        if(form == null)return;
        if(!NumberUtils.isEqualsInt(getMyId(), form.getCurCsId())
                || !NumberUtils.isEqualsInt(form.getCurStatus(), 1)){
            return;
        }

        boolean isOpen = SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true);
        if(!isOpen)return;

    }

    /**
     * 自动回复微信对话
     * @throws InterruptedException
     */
    public void autoReplyWx(Long  recId,String wxId) throws InterruptedException {
        // Checks only the feature flag and the ar_autoResponse_on preference; recId and wxId are
        // not consulted.
        if(getMemoryService().hasFeature(FeatureFlag.AF_WEB2016.name())){
            return;
        }

        boolean isOpen = SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true);
        if(!isOpen)return;

    }
    /**
     * 自动回复Sdk对话
     * @throws InterruptedException
     */
    public void autoReplySdk(Long  recId,String visitorId) throws InterruptedException {
        // Applies the same gate as autoReplyMobile to the SDK visitor form.
        if(getMemoryService().hasFeature(FeatureFlag.AF_WEB2016.name())){
            return;
        }

        SdkTdVisitorInfoForm form = getMemoryService().getSdkVisitor(recId);
        if(form == null)return;
        if(!NumberUtils.isEqualsInt(getMyId(), form.getCurCsId())
                || !NumberUtils.isEqualsInt(form.getCurStatus(), 1)){
            return;
        }

        boolean isOpen = SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true);
        if(!isOpen)return;
    }

    /**
     * 自动回复移动对话(当用户自己是繁忙
     * @throws InterruptedException
     */
    public void busyAutoReplyMobile(Long  recId) throws InterruptedException {
        // The busy reply is sent only when this user's status is 2 or 3, the dialog is assigned to
        // this user's customer id, the dialog status is 1 and ar_busyResponse_on is on (default
        // true).
        TdVisitorInfoMobileForm form = getMemoryService().getMobileVisitor(recId);
        if(form == null)return;

        Integer csStatus = getMyInfo().getStatus();
        if(!(NumberUtils.isEqualsInt(csStatus, 2) || NumberUtils.isEqualsInt(csStatus, 3))
                || !NumberUtils.isEqualsInt(getMyInfo().getCustomerId(), form.getCurCsId())
                || !NumberUtils.isEqualsInt(form.getCurStatus(), 1)){
            return;
        }

        boolean isOpen = SharedPrefsUtil.getValue(context, "ar_busyResponse_on", true);
        if(!isOpen)return;
        // Sleeps 800 ms on the calling thread before sending, so calling this from the main thread
        // would freeze the UI for that time.
        Thread.sleep(800);
        // The stored reply text falls back to the ar_busyResponseDefault string resource, and a
        // blank reply sends nothing.
        String response = SharedPrefsUtil.getValue(context, "ar_busyResponse", context.getString(R.string.ar_busyResponseDefault));
        if(CommonUtil.isBlank(response)){
            return;
        }

        TdDialogRecordForm xhrDTO = DialogController.getInstance().sendVisitorMessage(recId, response);
        // The sent record goes back through MainHandler as a message instead of updating this view
        // directly.
        Message newMsg = new Message();
        newMsg.what = 52;
        newMsg.obj = xhrDTO;
        MainHandler.getInstance().sendMessage(newMsg);
    }

    /**
     * 自动回复微信对话(当用户自己是繁忙
     * @throws InterruptedException
     */
    public void busyAutoReplyWx(Long  recId,String wxId,boolean addByAutoReply,boolean sendHisToDr,boolean isJSB) throws InterruptedException {
        // Unlike the mobile and SDK versions, only this user's status (2 or 3) and the preference
        // are checked. No dialog form or assignment is examined, and the three flags are passed
        // straight to sendWxMessage.
        Integer csStatus = getMyInfo().getStatus();
        if(!(NumberUtils.isEqualsInt(csStatus, 2) || NumberUtils.isEqualsInt(csStatus, 3))){
            return;
        }

        boolean isOpen = SharedPrefsUtil.getValue(context, "ar_busyResponse_on", true);
        if(!isOpen)return;
        Thread.sleep(800);
        String response = SharedPrefsUtil.getValue(context, "ar_busyResponse", context.getString(R.string.ar_busyResponseDefault));
        if(CommonUtil.isBlank(response)){
            return;
        }

        WxDialogRecordForm lastRecord =  DialogController.getInstance().sendWxMessage(recId,wxId,response,sendHisToDr,addByAutoReply,isJSB);
        // Listeners receive the sent record by broadcast, not through this view.
        Map<String,Object> urlMap = new HashMap<String,Object>();
        urlMap.put("wxRecord",lastRecord);
        AppUtil.sendBroadcastWithData(context, "action.wx.newRecordOnlyPage", urlMap);
    }

    /**
     * 自动回复Sdk对话(当用户自己是繁忙
     * @throws InterruptedException
     */
    public void busyAutoReplySdk(Long  recId,String visitorId) throws InterruptedException {
        // Applies the same gates as busyAutoReplyMobile, checked against the SDK visitor form.
        SdkTdVisitorInfoForm form = getMemoryService().getSdkVisitor(recId);
        if(form == null)return;

        Integer csStatus = getMyInfo().getStatus();
        if(!(NumberUtils.isEqualsInt(csStatus, 2) || NumberUtils.isEqualsInt(csStatus, 3))
                || !NumberUtils.isEqualsInt(getMyInfo().getCustomerId(), form.getCurCsId())
                || !NumberUtils.isEqualsInt(form.getCurStatus(), 1)){
            return;
        }

        boolean isOpen = SharedPrefsUtil.getValue(context, "ar_busyResponse_on", true);
        if(!isOpen)return;
        Thread.sleep(800);
        String response = SharedPrefsUtil.getValue(context, "ar_busyResponse", context.getString(R.string.ar_busyResponseDefault));
        if(CommonUtil.isBlank(response)){
            return;
        }

        SdkTdDialogRecordForm lastRecord =  DialogController.getInstance().sendSdkMessage(recId, visitorId, response);
        Map<String,Object> urlMap = new HashMap<String,Object>();
        // The SDK record is also broadcast under the key "wxRecord", so receivers of
        // action.sdk.newRecord must read that key.
        urlMap.put("wxRecord",lastRecord);
        AppUtil.sendBroadcastWithData(context,"action.sdk.newRecord", urlMap);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The clicked row is marked read before any navigation.
        DialogItem item = (DialogItem) adapter.getChild(groupPosition, childPosition);
        Long recId = item.getRecId();
        item.markRead();

        // Only mobile rows go through openDialogDetail, which also sets the session's active
        // recId; WeChat and SDK rows start their screens directly without touching the session.
        if (item instanceof MobileDialogItem) {
            openDialogDetail(recId);
        } else if (item instanceof ChildItem) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("wxItem", item);
            AppUtil.startActivityWithData(context, map, WeixinDialogPage.class);
        } else if (item instanceof SdkDialogItem) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("item", item);
            AppUtil.startActivityWithData(context, map, DialogSdkActivity.class);
        }

        // Returning false leaves the click unconsumed for the list's default handling.
        return false;
    }

    /*****************************************************标记状态*********************************************************/
    /**
     * 标记移动提示
     */
    public void markMobileAlert(Long recId) {
        // All channels share one alert set; addMobileItem, addWxItem and addSdkItem read the
        // prefixed key back to set each rebuilt row's alert flag.
        alertKeys.add("o" + recId);
    }

    /**
     * 标记微信提示
     */
    public void markWxAlert(Long recId) {
        alertKeys.add("w" + recId);
    }

    /**
     * 标记sdk提示
     */
    public void markSdkAlert(Long recId) {
        alertKeys.add("s" + recId);
    }

    /**
     * 去掉移动提示标记
     */
    public void unmarkMobileAlert(Long recId) {
        // Removing an absent key does nothing, so replaceDialogId can clear all three prefixes for
        // one id without knowing the channel.
        alertKeys.remove("o" + recId);
    }

    /**
     * 去掉微信提示标记
     */
    public void unmarkWxAlert(Long recId) {
        alertKeys.remove("w" + recId);
    }

    /**
     * 去掉sdk提示标记
     */
    public void unmarkSdkAlert(Long recId) {
        alertKeys.remove("s" + recId);
    }

    /**
     * 获取提示标记个数
     */
    public int getAlertSize() {
        // Counts keys across all three channels, so a mobile and a WeChat alert for the same recId
        // count as two.
        return alertKeys.size();
    }

    /**
     * 获取提示标记
     */
    public Set<String> getAlertSet() {
        // Returns the live set, not a copy; changes made by the caller alter the marks this view
        // reads.
        return alertKeys;
    }

    /**
     * 清除提示标记
     */
    public void clearAlertKeys() {
        alertKeys.clear();
    }


    /**
     * 标记移动状态
     */
    public void markMobileStatus(Long recId) {
        // Status marks are added when an add method inserts a row at the head, and removed when
        // replaceDialogId finds the dialog inactive.
        statusKeys.add("o" + recId);
    }

    /**
     * 标记微信状态
     */
    public void markWxStatus(Long recId) {
        statusKeys.add("w" + recId);
    }

    /**
     * 标记sdk状态
     */
    public void markSdkStatus(Long recId) {
        statusKeys.add("s" + recId);
    }

    /**
     * 去掉移动状态标记
     */
    public void unmarkMobileStatus(Long recId) {
        statusKeys.remove("o" + recId);
    }

    /**
     * 去掉微信状态标记
     */
    public void unmarkWxStatus(Long recId) {
        statusKeys.remove("w" + recId);
    }

    /**
     * 去掉sdk状态标记
     */
    public void unmarkSdkStatus(Long recId) {
        statusKeys.remove("s" + recId);
    }

    /**
     * 获取状态标记个数
     */
    public int getStatusSize() {
        return statusKeys.size();
    }

    /**
     * 获取状态标记
     */
    public Set<String> getStatusSet() {
        // Also the live set, shared with the caller.
        return statusKeys;
    }

    /**
     * 清除状态标记
     */
    public void clearStatusKeys() {
        statusKeys.clear();
    }

    /**
     * 保存items至文件
     */
    private void saveItemsToFile() {
        // Builds the snapshot from items in display order, bound and unbound rows alike. Each
        // row's current name is copied onto its form first, so names changed through
        // updateItemName are what the next reload shows.
        List<BaseVisitorInfoForm> tmpObjs = new ArrayList<BaseVisitorInfoForm>();
        for (DialogItem item : (List<DialogItem>) items) {
            BaseVisitorInfoForm tObj = (BaseVisitorInfoForm) item.getForm();
            tObj.setBaseVisitorName(item.getName());
            if (tObj != null)
                tmpObjs.add(tObj);
        }
        getFileService().saveOnlineVisitorsLastContact(context, tmpObjs);
    }

    /**
     * 清除所有内容
     */
    public void clearAll() {
        // Empties the list and the three maps together but neither redraws nor saves, so the
        // snapshot file keeps its contents until the next save.
        dialogItems.clear();
        visitorItems.clear();
        recordItems.clear();
        items.clear();
    }

    /**
     * 移除带标记的列表项
     */
    public void removeFinishedItems() {
        // Rows not flagged as this user's dialogs are collected first and removed with removeAll
        // after the loop, so items is never changed while it is iterated. Their recIds also leave
        // all three maps, and the snapshot saved afterwards keeps only the remaining rows.
        List<DialogItem> removeItems = new ArrayList<DialogItem>();
        for (DialogItem item : (List<DialogItem>) items) {
            if (!CommonUtil.isTrue(item.isMyDialog())) {
                dialogItems.remove(item.getRecId());
                visitorItems.remove(item.getRecId());
                recordItems.remove(item.getRecId());

                removeItems.add(item);
            }
        }
        // 移除列表项
        items.removeAll(removeItems);
        // 刷新UI
        refresh();
        // 保存项
        saveItemsToFile();
    }
}
