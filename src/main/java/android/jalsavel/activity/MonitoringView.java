/*
 * Shows a live expandable list of colleagues, one group per colleague, with the visitors each
 * colleague is currently serving as children, plus a floating header that tracks the first visible
 * group. loadColleagues builds the groups and then fills them from a background fetch;
 * updateStatus, updateVisitors and updateVisitorName apply later changes; reloadVisitors reapplies
 * the search keyword. Groups and their child lists sit in two parallel lists handed to the
 * adapter, while maps keyed by customer id and record id point at the same group objects, list
 * instances and items for quick lookup. Every change to these structures is followed by
 * adapter.notifyDataSetChanged, either at once or after a batch, so the list redraws.
 */
package android.jalsavel.activity;

import android.annotation.SuppressLint;
import android.comm.util.SharedPrefsSysUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.jalsavel.R;
import android.jalsavel.adapter.VisitorTreeAdapter2;
import android.jalsavel.chat.DialogController;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.activity2013.BaseListView;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.widget.FloatingHeaderHelper;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.util.HtmlUtils;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint({ "WrongCall", "ResourceAsColor" })
public class MonitoringView extends BaseListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
    // Prefix for every log line written by this view.
    private String logPrefix = " 监控同事对话";
    // Taken from the controller once, when the view is built; used only to hide the loading
    // indicator after colleagues or visitors are loaded.
    private MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
    // Visitors whose name does not contain this text are skipped in handleVisitor.
    private String searchKeyword;
    private Boolean loaded;

    private VisitorTreeAdapter2 adapter;

    // groups and childLists are parallel: index i of childLists holds the children of group i, so
    // every insert or remove must touch both at the same index.
    private List<GroupItem> groups = new ArrayList<GroupItem>();
    private List<List<VisitorItem>> childLists = new ArrayList<List<VisitorItem>>();

    // Maps a colleague's customer id to the very list instance stored in childLists, so adding to
    // a list found here also changes what the adapter shows.
    private Map<Integer, List<VisitorItem>> customerChildren = new ConcurrentHashMap<Integer, List<VisitorItem>>();
    private ConcurrentHashMap<Integer, GroupItem> groupsByCustomerId = new ConcurrentHashMap<Integer, GroupItem>();
    // Index of every visitor item built so far, keyed by record id; addVisitor uses it to avoid
    // duplicates and removeItem to locate the item.
    private ConcurrentHashMap<Long, VisitorItem> itemsByRecId = new ConcurrentHashMap<Long, VisitorItem>();
    // Draws a copy of the group row pinned at the top; it is fed positions from onLayout and
    // onScroll and gets touches first in onTouchEvent.
    private FloatingHeaderHelper stickyHeader = new FloatingHeaderHelper(this, R.layout.item2013_group);
    
    public MonitoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new VisitorTreeAdapter2(context, groups, childLists);
        setAdapter(adapter);
        
        setOnScrollListener(this);
        setOnGroupClickListener(this);
        setOnChildClickListener(this);
        setOnItemLongClickListener(this);

        // Over-scroll mode only exists from SDK level 9, so older devices skip the call.
        if (android.jalsavel.util.CommonUtil.sdkVersion >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * 添加访客
     */
    private void addVisitor(TdVisitorInfoMobileForm tdVisitorInfoMobileForm) {
        // Builds an item for a visitor not seen before; a record id already in itemsByRecId leaves
        // the list unchanged. If no group exists for the visitor's current colleague, the item is
        // still indexed by record id but appears in no child list.
        if (tdVisitorInfoMobileForm == null) return;
        Integer curStatus = tdVisitorInfoMobileForm.getCurStatus();
        if (curStatus == null) return;
        String visitorName = tdVisitorInfoMobileForm.getVisitorName();
        String visitorId = tdVisitorInfoMobileForm.getVisitorId();
        Long recId = tdVisitorInfoMobileForm.getRecId();
        VisitorItem item = itemsByRecId.get(recId);
        if (item == null) {
            item = new VisitorItem();
            item.setRecId(recId);
            item.setStatus(curStatus);
            item.setVisitorId(visitorId);
            // The extra line shows where the visitor came from; the description shows the latest
            // message, or that source text when no local record exists.
            item.setExtraInfo(android.jalsavel.util.CommonUtil.getSourceDescription(context, tdVisitorInfoMobileForm));// 访问来路
            item.setName(visitorName);
            item.setDescription(getLatestMessage(tdVisitorInfoMobileForm));// 最新消息
            item.setColor(getMemoryService().getDialogColor(visitorId));
            itemsByRecId.put(recId, item);
            Integer curCsId = tdVisitorInfoMobileForm.getCurCsId();
            List<VisitorItem> child = customerChildren.get(curCsId);
            android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + "curCsId : " + curCsId + "  child: " + child);
            if (child != null) {

                child.add(item);
            }
        }
    }

    // Drops the item from the record index and from the first child list that holds it; a visitor
    // is expected to sit under one colleague only, so the loop stops at the first match.
    private void removeItem(Long recId) {
        if (recId == null || itemsByRecId == null) return;
        android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + "recId : " + recId);
        VisitorItem item = itemsByRecId.get(recId);
        android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + " item : " + item);
        if (item == null) return;
        itemsByRecId.remove(recId);
        if (customerChildren != null) {
            for (Integer csId : customerChildren.keySet()) {
                List<VisitorItem> child = customerChildren.get(csId);
                if (child != null && child.contains(item)) {
                    child.remove(item);
                    break;
                }
            }
        }
    }

    // Returns the insertion index for a group with the given status, given lists sorted by status.
    // For status 2 it counts groups with status 1; for status 3 it counts groups with status 1 or
    // 2. Any other status yields 0. Example: remaining statuses [1, 1, 2, 3] and status 3 gives 3,
    // so the group goes just before the existing status-3 group.
    private int countByStatus(List<GroupItem> groups, Integer status) {
        int i = 0;
        if (NumberUtils.isEqualsInt(2, status)) {
            for (GroupItem group : groups) {
                if (NumberUtils.isEqualsInt(1, group.getStatus())) {
                    i++;
                }
            }
        } else if (NumberUtils.isEqualsInt(3, status)) {
            for (GroupItem group : groups) {
                Integer status2 = group.getStatus();
                if (NumberUtils.isEqualsInt(1, status2) || NumberUtils.isEqualsInt(2, status2)) {
                    i++;
                }
            }
        }
        return i;
    }

    // flag true means the caller is processing a batch and will notify the adapter itself; false
    // notifies after this single visitor.
    private void handleVisitor(TdVisitorInfoMobileForm tdVisitorInfoMobileForm, boolean flag) {
        if (tdVisitorInfoMobileForm == null) return;
        String visitorName = tdVisitorInfoMobileForm.getVisitorName();
        // Applies the search filter before anything else, so filtered visitors are neither indexed
        // nor counted.
        if(!android.jalsavel.util.CommonUtil.toStr(visitorName).contains(android.jalsavel.util.CommonUtil.toStr(searchKeyword))) return;
        Integer curStatus = tdVisitorInfoMobileForm.getCurStatus();
        android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + "curStatus : " + curStatus);
        //接待中的访客
        if (NumberUtils.isEqualsInt(curStatus,1)) {
            // Assigns a default dialog colour the first time a served visitor is seen, so
            // addVisitor can read a colour for the item.
            if (getMemoryService().getDialogColor(tdVisitorInfoMobileForm.getVisitorId()) == null) {
                this.getMemoryService().setDialogColor(tdVisitorInfoMobileForm.getVisitorId(), R.color.colldialog);
            }
            addVisitor(tdVisitorInfoMobileForm);

            // Persistent counter raised by one on each status-1 visitor handled, including repeats
            // on reload or update.
            int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
            SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs + 1);
        }
        if (!flag) adapter.notifyDataSetChanged();
    }

    // Keeps the colleague groups and empties only their children, then reapplies handleVisitor to
    // every known visitor in one batch with a single adapter notification.
    public void reloadVisitors() {
        clearItems();
        for (TdVisitorInfoMobileForm tdVisitorInfo : getMemoryService().getMobileVisitors()) {
            handleVisitor(tdVisitorInfo, true);
        }
        adapter.notifyDataSetChanged();
    }

    // Returns true only when the keyword actually changes, comparing both values through toStr;
    // callers can use the result to decide whether to call reloadVisitors.
    public Boolean setSearchKeyword(String searchKeyword) {
        if (android.jalsavel.util.CommonUtil.toStr(this.searchKeyword).equals(android.jalsavel.util.CommonUtil.toStr(searchKeyword))) return false;
        this.searchKeyword = searchKeyword;
        return true;
    }

    // Moves a colleague's group to its place in the status order after a status change. The group
    // and its child list are removed from both parallel lists, then reinserted at the index from
    // the switch, or appended for an unknown status.
    public void updateStatus(Integer customerId) {
        PcCustomerInfo colleague = getMemoryService().getCustomerById(customerId);
        if (colleague == null) return;
        GroupItem group = null;
        List<VisitorItem> child = null;
        if (groupsByCustomerId != null) {
            group = groupsByCustomerId.get(customerId);
            child = customerChildren.get(customerId);
        }
        if (group == null) return;
        // The same index is used for both removals so the parallel lists stay aligned.
        int indexOfGroup = groups.indexOf(group);
        childLists.remove(indexOfGroup);
        groups.remove(indexOfGroup);
        int status = colleague.getStatus();
        group.setStatus(status);

        // Status 1 goes to the top; statuses 2 and 3 go after the groups that rank before them.
        // Example: remaining statuses [1, 1, 3] and a change to 2 gives index 2, between the last
        // 1 and the 3.
        int counts = -1;
        switch (status) {
            case 1:
                counts = 0;
                break;
            case 2:
                counts = this.countByStatus(groups, status);
                break;
            case 3:
                counts = this.countByStatus(groups, status);
                break;
        }
        if (child == null) child = new ArrayList<VisitorItem>();
        if (counts == -1) {
            childLists.add(child);
            groups.add(group);
        } else {
            childLists.add(counts, child);
            groups.add(counts, group);
        }
        adapter.notifyDataSetChanged();
    }

    // Expects an array of the form {new record id, old record id}; the old id may be null.
    public void updateVisitors(Long[] visitorIds) {
        if (visitorIds == null) return;
        Long newRecId = visitorIds[0];
        Long oldRecId = visitorIds[1];
        android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + "  更新访客 recIds : " + visitorIds);
        if (oldRecId != null) {
            removeItem(oldRecId);
        }
        // Both ids are removed first, so the visitor is rebuilt from the current data and placed
        // under whichever colleague now serves it, or dropped if it is no longer in status 1.
        removeItem(newRecId);
        TdVisitorInfoMobileForm tdVisitorInfoMobileForm = getMemoryService().getMobileVisitor(newRecId);
        handleVisitor(tdVisitorInfoMobileForm, false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the header after the list content makes it overlay the first rows.
        super.dispatchDraw(canvas);
        if (stickyHeader.isHeaderVisible()) {
            drawChild(canvas, stickyHeader.getHeaderView(), getDrawingTime());
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        VisitorItem item = (VisitorItem) adapter.getChild(groupPosition, childPosition);
        if (item == null) return false;
        boolean trueFlag = false;
        Long item_id = item.getRecId();
        // Visitors with chat history open the dialog page through openVisitor; others open the
        // visitor data screen with the record id as the "item" extra. Both paths return false.
        if (getDbService().hasVisitorChatted(item_id)) {
            openVisitor(item_id);
            trueFlag = false;
        } else {
            Intent intent = new Intent(context, VisitorDataActivity.class);
            intent.putExtra("item", item_id);
            context.startActivity(intent);
        }

        return trueFlag;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        stickyHeader.onGroupClicked(groupPosition);
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Row views carry a tag of {record id, status}; a missing tag or value still consumes the
        // long press by returning true.
        Object[] ids = (Object[]) v.getTag();
        if (ids == null) return true;
        Long recId = (Long) ids[0];
        Integer status = (Integer) ids[1];
        if (recId == null || status == null) return true;
        if (status.equals(4)) {// 正在等待消息
        } else if (status.equals(2)) {// 正在转接
        } else if (status.equals(5)) {// 离开状态网的留言
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        long flatPos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPos = ExpandableListView.getPackedPositionChild(flatPos);
        stickyHeader.updateHeader(groupPos, childPos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header view is measured with the same specs as the list so updateHeaderBounds has
        // sizes to work with.
        if (stickyHeader != null) {
            measureChild(stickyHeader.getHeaderView(), widthMeasureSpec, heightMeasureSpec);
            stickyHeader.updateHeaderBounds();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Same position mapping as onLayout, run on every scroll; any exception here is swallowed
        // so scrolling continues.
        try {
            long flatPos = getExpandableListPosition(firstVisibleItem);
            int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
            int childPos = ExpandableListView.getPackedPositionChild(flatPos);
            stickyHeader.updateHeader(groupPos, childPos);
        } catch (Exception e) {}

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch that starts on the list hides the soft keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            android.jalsavel.util.CommonUtil.hideKeyboard(context, this);
        }
        // A non-null answer from the header means it handled the touch, and the list's own
        // handling is skipped.
        Boolean processed = stickyHeader.handleTouchEvent(ev);
        if (processed != null) {
            return processed;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            return true;
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void updateVisitorName(Long recId, String name) {
        VisitorItem item = this.findItem(recId);
        if (item != null) {
            item.setName(name);
            adapter.notifyDataSetChanged();
        }
    }

    // Unlike clearItems, this drops the groups as well, so it is only followed by a full rebuild
    // such as loadColleagues.
    public void clearAll() {
        if (itemsByRecId == null) {
            itemsByRecId = new ConcurrentHashMap<Long, VisitorItem>();
        } else {
            itemsByRecId.clear();
        }
        if (childLists != null) {
            childLists.clear();
        }
        if (groups != null) {
            groups.clear();
        }
        if (customerChildren == null) {
            customerChildren = new HashMap<Integer, List<VisitorItem>>();
        } else {
            customerChildren.clear();
        }
        if (groupsByCustomerId != null) {
            groupsByCustomerId.clear();
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The adapter must also implement AdapterCallback, since the floating header takes it
        // through this cast.
        stickyHeader.setAdapterCallback((AdapterCallback) adapter);
        super.setAdapter(adapter);
    }

    // Empties each child list in place instead of replacing it, so childLists and customerChildren
    // keep pointing at the same list objects.
    public void clearItems() {
        if (itemsByRecId != null) {
            itemsByRecId.clear();
        }
        if (customerChildren != null) {
            Set<Integer> keySet = customerChildren.keySet();
            for (Integer customerId : keySet) {
                List<VisitorItem> child = customerChildren.get(customerId);
                if (child != null) child.clear();
            }
        }
    }

    public VisitorItem findItem(Long recId) {
        if (recId == null) return null;
        VisitorItem item = this.itemsByRecId.get(recId);
        return item;
    }

    // Rebuilds the groups from colleagues ordered by getStatusOrder, then fetches visitors on a
    // background thread and adds them on the calling thread.
    public void loadColleagues(final View nullView) {
        // Everything is cleared first, so a reload never mixes old and new groups.
        this.clearAll();
        List<PcCustomerInfo> colleagues = getMemoryService().getSortedCustomers();
        android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + "colleagues : " + colleagues);
        // 按状态排序
        Collections.sort(colleagues, new Comparator<PcCustomerInfo>() {
            public int compare(PcCustomerInfo o1, PcCustomerInfo o2) {
                // Sorts in ascending status order, which is the order that updateStatus later
                // keeps when it reinserts groups.
                return NumberUtils.toInt(o1.getStatus()) - NumberUtils.toInt(o2.getStatus());
            }
        });
        if (colleagues != null && colleagues.size() > 0) {
            this.setVisibility(View.VISIBLE);
            nullView.setVisibility(View.GONE);
            StringBuilder stringBuilder = new StringBuilder();
            for (PcCustomerInfo colleague : colleagues) {
                stringBuilder.setLength(0);
                stringBuilder.append(colleague.getNickName());
                GroupItem item = new GroupItem(stringBuilder.toString());
                item.setStatus(colleague.getStatus());
                ArrayList<VisitorItem> sub = new ArrayList<VisitorItem>();
                Integer customerId = colleague.getCustomerId();
                // The same list is registered in the map and in childLists, linking lookup by
                // customer id to what is displayed.
                customerChildren.put(customerId, sub);
                groupsByCustomerId.put(customerId, item);
                childLists.add(sub);
                groups.add(item);
            }
            // The handler is built on the calling thread, so messages from the worker thread are
            // processed back on that thread, where the adapter data may be changed.
            final Handler handler = new Handler() {
                @SuppressWarnings("unchecked")
                public void handleMessage(Message msg2) {
                    List<TdVisitorInfoMobileForm> tdVisitorInfos = (List<TdVisitorInfoMobileForm>) msg2.obj;
                    if (tdVisitorInfos != null && tdVisitorInfos.size() > 0) {
                        for (TdVisitorInfoMobileForm tdVisitorInfo : tdVisitorInfos) {
                            handleVisitor(tdVisitorInfo, true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    mainActivity.showLoading(false);
                }
            };
            // Reading the visitor list runs off the calling thread; the result goes back through
            // the handler as the message object.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<TdVisitorInfoMobileForm> tdVisitorInfos = getMemoryService().getMobileVisitors();
                    android.jalsavel.util.CommonUtil.logInfo("oc", logPrefix + "对话列表数据 : " + tdVisitorInfos.size());
                    handler.obtainMessage(1, tdVisitorInfos).sendToTarget();
                }
            }).start();

            loaded = true;
        } else {
            this.setVisibility(View.GONE);
            nullView.setVisibility(View.VISIBLE);
            mainActivity.showLoading(false);
        }
    }

    // Marks the record as the session's active dialog before opening the dialog page, which gets
    // the record id as the "recId" extra.
    public void openVisitor(Long recId) {
        if (recId == null) return;
        TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
        if (visitor == null) return;
        DialogController.getInstance().getSession().setActiveRecId(recId);

        final Intent intent = new Intent(context, VisitorListDialogPage.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("recId", recId);
        Integer status = visitor.getCurStatus();
        // A waiting visitor prompts the user: cancelling still opens the dialog page, while
        // confirming opens it and also accepts the dialog.
        if (NumberUtils.isEqualsInt(status, 4)) {// 正在等待
            new FrameDialog(context, "接受对话", "该对话还没有任何客服接待,是否立即接待？"){
                public void onCancelClick() {
                    super.onCancelClick();
                    MonitoringView.this.context.startActivity(intent);
                };

                @Override
                public void onOkClick() {
                    super.onOkClick();
                    MonitoringView.this.context.startActivity(intent);
                    DialogController.getInstance().acceptDialog(recId);
                };

            };
        } else if (NumberUtils.isEqualsInt(status, 2)) {// 正在转接
            // A transfer in progress is accepted automatically once the page opens.
            context.startActivity(intent);
            DialogController.getInstance().acceptTransfer(recId);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * 访客的最新消息：本地最后一条对话记录（HTML 转为纯文本），没有记录时为来源说明
     */
    private String getLatestMessage(TdVisitorInfoMobileForm visitor) {
        TdDialogRecordForm last = getDbService() == null ? null : getDbService().findLastMessage(visitor.getVisitorId());
        if (last == null) {
            return android.jalsavel.util.CommonUtil.getSourceDescription(context, visitor);
        }
        // Records of type 5 hold HTML and are converted to plain text; other types are shown as
        // stored.
        return NumberUtils.isEqualsInt(last.getRecType(), 5) ? HtmlUtils.toPlainText(last.getRecContent()) : last.getRecContent();
    }
}
