/*
 * Expandable list with one group showing visitor messages from the server for the last seven days.
 * queryLeaveWords fetches them in an AsyncTask, and onPostExecute rebuilds the row list and two
 * id-keyed maps from the result. Clicking a row opens LeaveWordDetailActivity with the stored
 * server form. initIfNeeded runs the first load, and setIsInit(false) allows it to run again.
 */
package android.jalsavel.activity;

import android.comm.exception.ServerException;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.BaseActivity;
import android.jalsavel.adapter.LeaveWordAdapter;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.activity2013.BaseListView;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客留言列表view
 *
 */
public class LeaveWordView extends BaseListView implements
        ExpandableListView.OnChildClickListener {

    /**
     * ExpandableListView控件的数据适配器
     */
    private LeaveWordAdapter adapter;
    /**
     * 记录组中条目的列表
     */
    private List<List<VisitorItem>> groups;
    /**
     * 记录一小组（一级）中的项列表
     */
    private List<VisitorItem> items;
    /**
     * 记录包含的项按留言id存储，方便更新
     */
    private HashMap<Long, VisitorItem> itemsById;

    /**
     * 记录包含的项按留言-id存储，方便更新
     */
    private HashMap<Long, OcLeavewordForm> formsById;

    /**
     * 是否已初始化
     */
    private Boolean isInit;

    public LeaveWordView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // Rows are separated by a one-pixel divider drawn from a colour resource.
        setDivider(getResources().getDrawable(R.color.listitem_divider));
        setDividerHeight(1);

        // Both maps are keyed by leave id. formsById keeps the full server form that the detail
        // page receives.
        this.itemsById = new HashMap<Long, VisitorItem>();
        this.formsById = new HashMap<Long, OcLeavewordForm>();

        // 定义组列表
        List<GroupItem> cgs = new ArrayList<GroupItem>();
        cgs.add(new GroupItem("访客留言列表"));

        // 定义子组列表
        groups = new ArrayList<List<VisitorItem>>();
        items = new ArrayList<VisitorItem>();
        groups.add(items);

        adapter = new LeaveWordAdapter(ctx, cgs, groups);
        this.setAdapter(adapter);
        this.setOnChildClickListener(this);
        this.expandGroup(0);
    }

    /**
     * 点击子项处理函数(解析点击后的事件)
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, final long id) {
        CommonUtil
                .logDebug("ly", "留言详情  groupPosition：" + groupPosition + " childPosition:  " + childPosition);
        // Rows with a null id do nothing. Otherwise the form stored for that id is put as the
        // extra, so its type must be Serializable or Parcelable for the putExtra call to compile.
        final VisitorItem temp = (VisitorItem) adapter.getChild(
                groupPosition, childPosition);

        // 获取留言ID
        final Long leaveId = temp.getId();
        CommonUtil.logDebug("ly", "留言详情  leaveId：" + leaveId);

        if (leaveId == null) {
            return false;
        }
        Intent intent = new Intent(context, LeaveWordDetailActivity.class);
        intent.putExtra("item", formsById.get(leaveId));
        context.startActivity(intent);
        return false;
    }

    /**
     * 是否已获取到本人信息
     */
    protected boolean isLoggedIn() {
        // "Logged in" here means only that getMyInfo returns non-null.
        return getMyInfo() != null;
    }

    /**
     * Clears all three collections together without notifying the adapter, so the caller must
     * notify.
     */
    public void clearItems() {
        items.clear();
        itemsById.clear();
        formsById.clear();
    }

    /**
     * Removes only the list row, notifies the adapter, and hides the view once no rows remain. The
     * map entries stay.
     */
    public void removeItem(Long leaveId) {
        if (leaveId == null) {
            return;
        }
        VisitorItem item = itemsById.get(leaveId);
        if (item == null) {
            return;
        }
        items.remove(item);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载一遍
     */
    public void reload() {
        // Passes no activity, so no loading indicator is shown.
        queryLeaveWords(null);
    }

    /**
     * @param isInit 是否已初始化
     */
    public void setIsInit(Boolean isInit) {
        this.isInit = isInit;
    }

    /**
     * 查询在线留言的记录
     */
    public void queryLeaveWords(
            final BaseActivity activity) {
        // Without a network it returns before touching the lists or the loading indicator.
        if (!CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        if (activity != null) {
            activity.showLoading(true);
        }

        (new AsyncTask<Void, Void, ArrayList<OcLeavewordForm>>() {
            @SuppressWarnings("unchecked")
            @Override
            protected ArrayList<OcLeavewordForm> doInBackground(Void... arg0) {
                try {
                    CommonUtil.logDebug("ly", "查询留言的记录");
                    final Map<String, Object> queryMap = new HashMap<String, Object>();

                    queryMap.put("queryFilter", false);
                    // The query window runs from six days ago to the end of today, with
                    // 23:59:59 appended to today's date string.
                    queryMap.put("beginTime",
                            CommonUtil.getDateByOffset(-6) + " 00:00:00");
                    queryMap.put("endTime",
                            CommonUtil.getCurrentDate() + " 23:59:59");

                    // Only code 8 is treated as success, with the messages under "pageList" in the
                    // bean map. Any other code throws a ServerException, which the catch below
                    // logs before null is returned.
                    final KsMessage message = (KsMessage) ServerApi
                            .request("oc_lw_query",queryMap);

                    if (message.getCode() == 8) {
                        Map<String, Object> queryBean = (Map<String, Object>) message
                                .getBean();
                        return (ArrayList<OcLeavewordForm>) queryBean
                                .get("pageList");
                    } else {
                        throw new ServerException(message.getCode());
                    }

                } catch (Throwable e) {
                    CommonUtil.logError("查询在线留言出错", e);
                } finally {
                    // The loading indicator is turned off whether the query succeeded or failed.
                    if (activity != null) {
                        activity.showLoading(false);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<OcLeavewordForm> array) {
                super.onPostExecute(array);
                // All three collections are cleared before the null check, so a failed query
                // leaves them empty and notifies the adapter before returning.
                items.clear();
                itemsById.clear();
                formsById.clear();
                if (array == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // An empty result hides the view; a non-empty one fills the collections and shows
                // the view.
                if (array.size() == 0) {
                    setVisibility(View.GONE);
                } else {
                    // Each row is inserted at index 0, so the server order is reversed: A, B, C
                    // from the server show as C, B, A.
                    for (OcLeavewordForm leaveWork : array) {
                        final VisitorItem item = new VisitorItem();

                        // 获取留言ID

                        final Long leaveId = leaveWork.getLeaveId();
                        // 获取留言主题
                        String leaveTopic = CommonUtil
                                .toStr(leaveWork.getLeaveTopic());
                        // An empty topic is replaced by a fixed placeholder topic.
                        if (CommonUtil.isEmpty(leaveTopic)) {
                            leaveTopic = "无主题";
                        }
                        // 留言时间
                        String leaveTime = "留言时间："
                                + CommonUtil.formatDateTime(leaveWork.getLeaveTime());

                        CommonUtil.logDebug("ly", "设置 留言的记录  topic：" + leaveTopic
                                + "  leaveId: " + leaveId);
                        item.setId(leaveId);
                        item.setName(leaveTopic);
                        item.setDescription(leaveTime);

                        items.add(0, item);
                        // If two messages share a leave id, the later one overwrites both map
                        // entries, but both rows stay in the list.
                        itemsById.put(leaveId, item);
                        formsById.put(leaveId, leaveWork);
                    }
                    setVisibility(View.VISIBLE);
                }
                // A single notify after the rebuild updates the list in one pass.
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    public void initIfNeeded() {
        // The load runs only when getMyInfo is non-null, the network is available and isInit is
        // not true. isInit becomes
        // true as soon as the async query starts, not when it finishes. setIsInit(false) allows
        // another load.
        if (!CommonUtil.isTrue(isInit)
                && this.isLoggedIn()
                && CommonUtil.isNetworkAvailable(context)) {
            this.reload();
            this.isInit = true;
        }
    }
}
