/*
 * Shows history message logs as one swipeable page per enabled channel, each page a
 * pull-to-refresh list with a matching tab. Pulling down or up dispatches refresh or load-more
 * actions through the Dispatcher. MessageLogStore answers with events, and the listeners copy the
 * store's list for that channel into its adapter and end the refresh. The channels list sets the
 * order of pages, tabs, adapters and pull views, so a page position, a tab position and a channel
 * index all refer to the same channel. The filter menu edits the store's per-channel form and then
 * dispatches a refresh for the current channel.
 */
package android.jalsavel.tools.activity;

import android.annotation.SuppressLint;
import android.comm.enums.ChannelTypeEnum;
import android.comm.form.HkHistoryConditionDetailForm;
import android.comm.form.OcHdVisitorDialogInfoMobileForm;
import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.dialog.MessageFilterDialog;
import android.jalsavel.tools.base.CommonListAdapter;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.Dispatcher;
import android.jalsavel.y2k17.flux.EventEmitter;
import android.jalsavel.tools.store.MessageLogStore;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.RequiresApi;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSONArray;
import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.jalsavel.tools.model.MessageLogItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 记录
 */
public class MessageLogActivity extends BaseNotifyActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pages are added in channel order in onCreate, so page position i holds the pull view of
     * channels.get(i).
     */
    private ViewPager pager;

    private TabLayout tabLayout;
    private int indicatorWidth;
    /**
     * Tabs kept in channel order so onPageSelected can select the tab for a page position
     * directly.
     */
    private List<TabLayout.Tab> tabs = new ArrayList<>();
    private MessageLogStore store;
    /**
     * Channel of the selected tab, used to choose which store form the filter dialog edits and
     * which channel to refresh.
     */
    private ChannelTypeEnum currentChannel;
    /**
     * Stored as View, so each use casts back to PullToRefreshListView; holds one entry per enabled
     * channel once initRefreshViews has run.
     */
    private Map<ChannelTypeEnum, View> refreshViews = new HashMap<>();
    private List<ListView> listViews = new ArrayList<>();
    /**
     * Keyed by channel so store events, which carry only the channel, can find the adapter to
     * update.
     */
    private LinkedHashMap<ChannelTypeEnum, CommonListAdapter> adapters = new LinkedHashMap<>();
    /**
     * Filled in onCreate with only the channels the data cache reports as enabled; both init
     * methods loop over it, so it must be set before they run.
     */
    List<ChannelTypeEnum> channels = new ArrayList<>();

    /**
     * Builds one pull view per channel, allowing both pull directions, and wires its pulls to
     * store actions that carry that channel.
     */
    private void initRefreshViews() {
        for (ChannelTypeEnum channel : channels) {
            PullToRefreshListView pullView = new PullToRefreshListView(this, PullToRefreshBase.Mode.BOTH);
            refreshViews.put(channel, pullView);
            pullView.setShowIndicator(false);
            pullView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_refreshing));
            pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Turns pull-up back on, since NoMoreDataEvent and ErrorEvent leave the view
                    // in PULL_FROM_START; a fresh refresh may again have more pages to load.
                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    Dispatcher.getInstance().dispatch(new Action<ChannelTypeEnum>("MessageLogRefreshAction", channel));
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    Dispatcher.getInstance().dispatch(new Action<ChannelTypeEnum>("MessageLogMoreDataAction", channel));
                }
            });
        }
    }

    /**
     * The photo is either a drawable resource id (Integer) or an image URL (String) loaded
     * asynchronously; any non-Integer value is cast to String.
     */
    private void bindItem(CommonListAdapter.ItemHolder holder, MessageLogItem item) {
        if (item.getPhoto() instanceof Integer) {
            holder.setImage(R.id.image_photo, (Integer) item.getPhoto());
        } else {
            // The placeholder depends on the item's channel; if the item or its channel type is
            // absent it falls back to placeholder_food.
            Integer placeholderId = Optional.ofNullable(item).map(MessageLogItem::getChannelType).map(ChannelTypeEnum::getPlaceholderIcon).orElse(R.drawable.placeholder_food);
            ImageLoader.getInstance().displayImage((String) item.getPhoto(), (ImageView) holder.getView(R.id.image_photo), AppUtil.createImageOptions(placeholderId));
        }
        holder.setImage(R.id.image_terminal, (Integer) item.getTerminal());
        holder.setText(R.id.tv_name, item.getVisitorName());
        holder.setText(R.id.tv_visitor_num, item.getVisitorNum());
        holder.setText(R.id.tv_customer_num, item.getCustomerNum());
        holder.setText(R.id.tv_datetime, item.getDatetime());
    }

    /**
     * Each listener assumes its event parameter is a ChannelTypeEnum present in both adapters and
     * refreshViews, since the map lookups are used without a null check.
     */
    private void registerStoreListeners() {
        this.store.getEventEmitter().addListener("AddDataEvent", new EventEmitter.Listener() {
            @Override
            public void onEvent(String eventName, Object param) {
                ChannelTypeEnum channel = (ChannelTypeEnum) param;
                CommonListAdapter adapter = MessageLogActivity.this.adapters.get(channel);
                // The adapter's data is replaced with the store's current list for that channel
                // rather than appended to.
                adapter.setData(MessageLogActivity.this.store.getMessages(channel));
                adapter.notifyDataSetChanged();
                PullToRefreshListView pullView = (PullToRefreshListView) MessageLogActivity.this.refreshViews.get(channel);
                // Ends the spinner started by the pull that caused this load.
                pullView.onRefreshComplete();
                ListView listview = pullView.getRefreshableView();
                listview.setTouchscreenBlocksFocus(true);
                listview.setFocusable(true);
            }
        });

        this.store.getEventEmitter().addListener("NoMoreDataEvent", new EventEmitter.Listener() {
            @Override
            public void onEvent(String eventName, Object param) {
                ChannelTypeEnum channel = (ChannelTypeEnum) param;
                PullToRefreshListView pullView = (PullToRefreshListView) MessageLogActivity.this.refreshViews.get(channel);
                pullView.onRefreshComplete();
                // PULL_FROM_START stops pull-up load-more until the next pull-down sets the mode
                // back to BOTH.
                pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                CommonListAdapter adapter = MessageLogActivity.this.adapters.get(channel);
                adapter.setData(MessageLogActivity.this.store.getMessages(channel));
                adapter.notifyDataSetChanged();
            }

        });

        this.store.getEventEmitter().addListener("NoDataEvent", new EventEmitter.Listener() {
            @Override
            public void onEvent(String eventName, Object param) {

            }
        });

        this.store.getEventEmitter().addListener("ErrorEvent", new EventEmitter.Listener() {
            @Override
            public void onEvent(String eventName, Object param) {
                // Handled the same way as NoMoreDataEvent: stop the spinner, block load-more, and
                // show whatever the store still holds.
                PullToRefreshListView pullView = (PullToRefreshListView) MessageLogActivity.this.refreshViews.get((ChannelTypeEnum) param);
                pullView.onRefreshComplete();
                pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                CommonListAdapter adapter = MessageLogActivity.this.adapters.get((ChannelTypeEnum) param);
                adapter.setData(MessageLogActivity.this.store.getMessages((ChannelTypeEnum) param));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies the first configured siteCode entry's siteId into the PC channel's query form as a
     * single siteId condition. Example: conditions [name, siteId] become [name, siteId] with the
     * new detail, because the existing siteId entry is reused, every siteId entry is removed, and
     * the reused one is appended.
     */
    private void applySiteCodeFilter() {
        JSONArray siteCodeArray = getDataCache().getFilterConfig().getJSONArray("siteCode");
        OcHdVisitorDialogInfoMobileForm form = store.channelForms.getOrDefault(ChannelTypeEnum.N6_CHANNEL_PC, new OcHdVisitorDialogInfoMobileForm());
        // A form with no condition list gets a fresh list, which is written back to the form
        // below.
        List<HkHistoryConditionDetailForm> detailForms = Optional.ofNullable(form).map(OcHdVisitorDialogInfoMobileForm::getHkHistoryConditionDetailForms).orElse(new ArrayList<>());
        // Reuses an existing siteId condition if there is one, else builds a new enabled "like"
        // condition on siteId.
        HkHistoryConditionDetailForm detailForm = detailForms.stream().filter(condition -> isSiteIdCondition(condition)).findAny().orElseGet(() -> createSiteIdCondition());
        // With no site codes configured nothing is written, so a default form created above is not
        // stored.
        if (Objects.nonNull(siteCodeArray) && siteCodeArray.size() > 0) {
            detailForm.setDetail(siteCodeArray.getJSONObject(0).getString("siteId"));
            detailForms.removeIf(condition -> isSiteIdConditionToRemove(condition));
            detailForms.add(detailForm);
            form.setHkHistoryConditionDetailForms(detailForms);
            store.channelForms.put(ChannelTypeEnum.N6_CHANNEL_PC, form);
        }
    }

    /**
     * Needs initRefreshViews to have run first, since it reads each channel's pull view from
     * refreshViews.
     */
    private void setupListViews() {
        for (ChannelTypeEnum channel : channels) {
            ListView listview = ((PullToRefreshListView) refreshViews.get(channel)).getRefreshableView();
            listViews.add(listview);
            listview.setDividerHeight(0);

            // The adapter starts with the store's current list for the channel; later updates come
            // from the store event listeners.
            CommonListAdapter adapter = new CommonListAdapter<MessageLogItem>(store.getMessages(channel), R.layout.item_message_log) {
                @Override
                public void convert(ItemHolder holder, MessageLogItem item) {
                    bindItem(holder, item);
                }
            };
            adapters.put(channel, adapter);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions count the header views the pull view adds to the list, so
                    // subtracting them gives the store index.
                    MessageLogItem message = MessageLogActivity.this.store.getMessage(channel, position - listview.getHeaderViewsCount());
                    Intent intent = new Intent(context, HistoryMessageActivity.class);
                    Bundle bundle = new Bundle();
                    // The selected MessageLogItem is passed whole under the "Model" key, so it
                    // must be Serializable.
                    bundle.putSerializable("Model", message);
                    intent.putExtras(bundle);
                    MessageLogActivity.this.startActivity(intent);
                }
            });
            // Each channel gets its own empty-state view, added to the content area and shown by
            // the list while its adapter is empty.
            View noDataView = getLayoutInflater().inflate(R.layout.new2013_norecord, null);
            addContentView(noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listview.setEmptyView(noDataView);
        }
    }

    /**
     * Matches a condition by its key alone, whatever its operation or detail.
     */
    private static boolean isSiteIdCondition(HkHistoryConditionDetailForm condition) {
        return Objects.equals(condition.getKey(), "siteId");
    }

    /**
     * The new condition has no detail; applySiteCodeFilter sets it before adding the condition to
     * the form.
     */
    private static HkHistoryConditionDetailForm createSiteIdCondition() {
        HkHistoryConditionDetailForm detailForm = new HkHistoryConditionDetailForm();
        detailForm.setEnable(Boolean.TRUE);
        detailForm.setOperation("like");
        detailForm.setKey("siteId");
        return detailForm;
    }

    private static boolean isSiteIdConditionToRemove(HkHistoryConditionDetailForm condition) {
        return Objects.equals(condition.getKey(), "siteId");
    }

    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("历史记录");
        // Keeps only enabled channels; the resulting order fixes page, tab and adapter positions
        // for the life of the activity.
        channels = ChannelTypeEnum.getAllChannelTypeEnable().stream().filter(getDataCache()::isChannelEnabled).collect(Collectors.toList());
        // The store is registered and its listeners added before any page refreshes, so the first
        // load's events are not missed.
        this.store = (MessageLogStore) Dispatcher.getInstance().registerStore(MessageLogStore.class);
        registerStoreListeners();
        setContentView(R.layout.activity_message_log);
        this.pager = (ViewPager) findViewById(R.id.pager_content);
        this.tabLayout = (TabLayout) findViewById(R.id.container_segmentedControl);
        // initRefreshViews must come before setupListViews, which looks up the views it creates.
        initRefreshViews();
        setupListViews();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        indicatorWidth = AppUtil.dpToPx(context, 120f);
        VisitorPageAdapter pagerAdapter = new VisitorPageAdapter(new ArrayList<>());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Runs before the pages' first refresh in the loop below, so the PC form already holds the
        // site condition when loading starts.
        applySiteCodeFilter();
        // init pages#start
        for (int i = 0; i < channels.size(); i++) {
            ChannelTypeEnum channel = channels.get(i);
            PullToRefreshListView pullView = (PullToRefreshListView) refreshViews.get(channel);
            pagerAdapter.addView(pullView);
            // Starts each page loading on creation, so every enabled channel is fetched at once,
            // not only the visible one.
            pullView.firstRefreshing();

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(channel.getDescribed());
            // The tag records the channel index; the listener below uses tab.getPosition()
            // instead.
            tab.setTag(i);
            if (i == 0) {
                tab.select();
                // Set here directly because the selection listener is attached only after this
                // loop, so it does not run for this first tab.
                currentChannel = channels.get(i);
            }
            tabLayout.addTab(tab);
            tabs.add(tab);
        }
        // init pages#end
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MessageLogActivity.this.pager.setCurrentItem(tab.getPosition());
                currentChannel = channels.get(tab.getPosition());
                PullToRefreshListView pullView = (PullToRefreshListView) MessageLogActivity.this.refreshViews.get(currentChannel);
                if (pullView != null) {
                    ListView listview = pullView.getRefreshableView();
                    listview.setTouchscreenBlocksFocus(true);
                    listview.setFocusable(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is not checked later; onOptionsItemSelected tells items apart by their title
        // text.
        MenuItem filter = menu.add(0, 2, 0, R.string.acbutton_filter);
        filter.setIcon(R.drawable.ic_filter);
        filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filter.setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerStore in onCreate.
        Dispatcher.getInstance().unregisterStore(MessageLogStore.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String tag = CommonUtil.toStr(item.getTitle());
        // Items are matched by comparing the title to string resources, so a renamed or translated
        // title changes which branch runs.
        if (Objects.equals(getResources().getString(R.string.acbutton_hisRecord), tag)) {
            finish();
        } else if (Objects.equals(getResources().getString(R.string.acbutton_filter), tag)) {
            // The dialog is built from the filter config, so while it is still empty only a toast
            // is shown and the item is reported as handled.
            if (getDataCache().getFilterConfig().isEmpty()) {
                ToastHelper.showLongToastCentered(context, "正在拉取数据请稍后");
                return true;
            }
            OcHdVisitorDialogInfoMobileForm form = this.store.channelForms.getOrDefault(currentChannel, new OcHdVisitorDialogInfoMobileForm());
            MessageFilterDialog dialog = new MessageFilterDialog(context, getDataCache().getFilterConfig(), form, currentChannel);
            dialog.setAllowCancel(false);
            dialog.setFilterListener(new MessageFilterDialog.FilterListener() {
                @Override
                public void onFilterPreview(List<HkHistoryConditionDetailForm> detailForms) {
                    super.onFilterPreview(detailForms);
                }

                @Override
                public void onFilterApplied(List<HkHistoryConditionDetailForm> detailForms) {
                    super.onFilterApplied(detailForms);
                    // Resets to page 1 so the refresh dispatched below starts from the first page
                    // with the new conditions.
                    OcHdVisitorDialogInfoMobileForm form = MessageLogActivity.this.store.channelForms.getOrDefault(MessageLogActivity.this.currentChannel, new OcHdVisitorDialogInfoMobileForm());
                    form.setCurPage(1);
                    form.setHkHistoryConditionDetailForms(detailForms);
                    Dispatcher.getInstance().dispatch(new Action<>("MessageLogRefreshAction", MessageLogActivity.this.currentChannel));
                }
            });
            dialog.show(getSupportFragmentManager(), "OcHdDialogMessageFilterDialog");
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab in step when the user swipes, which in turn runs onTabSelected and updates
        // currentChannel.
        tabs.get(position).select();
    }
}
