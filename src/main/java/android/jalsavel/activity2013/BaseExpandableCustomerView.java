/*
 * Shows customer dialog items in a borderless expandable list, and keeps three concurrent maps
 * that index those items by record id. A subclass supplies the adapter and the backing items list,
 * and both must be set before refresh, getChildItem or findItemByKey is called. Services come
 * lazily from the ServiceManager singleton and are cached in fields. The current customer is
 * cached the same way, and the id, nickname and ownership helpers build on it.
 */
package android.jalsavel.activity2013;

import android.annotation.SuppressLint;
import cn.jalsavel.utils.NumberUtils;
import android.content.Context;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.localdb.dialog.ColleagueManager;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.adapter.ExpandableBaseAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于代码扩展ExpandableListView
 */
@SuppressLint("NewApi")
public class BaseExpandableCustomerView extends ExpandableListView {
    protected static final String TYPE_CODE_O = "o";
    protected static final String TYPE_CODE_W = "w";
    protected static final String TYPE_CODE_S = "s";
    private ChatSession memoryService;
    private ColleagueManager fileService;
    private ChatRepository dbService;
    private PcCustomerInfo myInfo;
    protected Context context;
    protected PullToRefreshExpandableListView parentView;
    protected ExpandableBaseAdapter adapter;
    protected List items;
    /**
     * Lookups by id search dialogItems first, then visitorItems, then recordItems, so an id
     * present in two maps resolves to the earlier map.
     */
    protected ConcurrentHashMap<Long, MobileDialogItem> dialogItems;
    protected ConcurrentHashMap<Long, ChildItem> visitorItems;
    protected ConcurrentHashMap<Long, SdkDialogItem> recordItems;

    protected BaseExpandableCustomerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // setOverScrollMode exists only from API level 9, so older platforms skip it.
        if (CommonUtil.sdkVersion >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // No group arrow, no divider and a transparent cache colour hint, so rows draw only what
        // the adapter gives them.
        setGroupIndicator(null);
        this.setCacheColorHint(0);
        this.setDivider(null);
        dialogItems = new ConcurrentHashMap<>();
        visitorItems = new ConcurrentHashMap<>();
        recordItems = new ConcurrentHashMap<>();
    }

    public void setParentView(PullToRefreshExpandableListView parentView) {
        this.parentView = parentView;
        // The wrapper stays hidden until refresh finds at least one item.
        parentView.setVisibility(View.GONE);
    }

    public DialogItem getChildItem(int groupPosition, int childPosition) {
        return (DialogItem) adapter.getChild(groupPosition, childPosition);
    }

    public void refresh() {
        // The wrapper's visibility follows the item count: an empty items list hides it, and one
        // or more items shows it.
        adapter.notifyDataSetChanged();
        if (parentView != null) {
            if (items.size() == 0) {
                parentView.setVisibility(View.GONE);
            } else {
                parentView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected ChatSession getMemoryService() {
        // Each service is fetched once and then reused for the life of the view.
        if (this.memoryService == null) {
            this.memoryService = ServiceManager.getInstance().getSyncService();
        }
        return this.memoryService;
    }

    protected ColleagueManager getFileService() {
        if (this.fileService == null) {
            this.fileService = ServiceManager.getInstance().getDataService();
        }
        return this.fileService;
    }

    protected ChatRepository getDbService() {
        if (this.dbService == null) {
            this.dbService = ServiceManager.getInstance().getUploadService();
        }
        return this.dbService;
    }

    protected PcCustomerInfo getMyInfo() {
        // A null answer is not cached, so the lookup is retried on the next call until a customer
        // exists.
        if (myInfo == null) {
            myInfo = getMemoryService().getCurrentCustomer();
        }
        return myInfo;
    }

    protected Integer getMyId() {
        if (myInfo == null) {
            myInfo = getMemoryService().getCurrentCustomer();
        }
        // With no current customer this yields 0, so isMyCustomer then compares the given id
        // against 0.
        return (myInfo != null ? myInfo.getCustomerId() : Integer.valueOf(0));
    }

    protected String getMyNickName() {
        if (myInfo == null) {
            myInfo = getMemoryService().getCurrentCustomer();
        }
        return (myInfo != null ? myInfo.getNickName() : "");
    }

    protected String getNickNameById(Integer customerId) {
        // The result is not cached, so the memory service is asked on every call, and an unknown
        // id gives an empty name.
        PcCustomerInfo customerInfo = getMemoryService().getCustomerById(customerId);
        return (customerInfo != null ? customerInfo.getNickName() : "");
    }

    protected boolean isMyCustomer(Integer customerId) {
        return NumberUtils.isEqualsInt(this.getMyId(), customerId);
    }

    public DialogItem findItemById(Long recId) {
        DialogItem dialogItem = null;
        // ConcurrentHashMap.get throws on a null key, so a null id returns null without touching
        // the maps.
        if (recId == null) {
            dialogItem = null;
        } else {
            dialogItem = dialogItems.get(recId);
            if (dialogItem == null) {
                dialogItem = visitorItems.get(recId);
            }
            if (dialogItem == null) {
                dialogItem = recordItems.get(recId);
            }
        }
        return dialogItem;
    }

    /** 按 itemKey 查找列表项 */
    public DialogItem findItemByKey(String itemKey) {
        // This matches on the visitor id rather than the record id, and the linear scan returns
        // the first match. A key that CommonUtil.isEmpty rejects returns null without scanning.
        if (!CommonUtil.isEmpty(itemKey)) {
            for (Object obj : items) {
                DialogItem dialogItem = (DialogItem) obj;
                if (itemKey.equals(dialogItem.getVisitorId())) {
                    return dialogItem;
                }
            }
        }
        return null;
    }

    protected void removeItemById(Long recId) {
        // ConcurrentHashMap.remove throws on a null key, so recId must be non-null; the items list
        // itself is left unchanged.
        dialogItems.remove(recId);
        visitorItems.remove(recId);
        recordItems.remove(recId);
    }

}
