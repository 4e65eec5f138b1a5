/*
 * Shows a paged panel of 105 smileys and reports which one the user taps. Once the host activity
 * is created, initPages cuts the smileys table into 21-entry slices and wraps each slice in an
 * EmotionPage child fragment. It then puts those pages behind a ViewPager with a circle indicator.
 * Each page reads its slice from its arguments in onCreate and binds it to a GridView in
 * onActivityCreated. On a click, the page finds this fragment through getParentFragment and passes
 * the smiley name to the listener held here.
 */
package android.jalsavel.zap.dialog;

import android.annotation.SuppressLint;
import android.jalsavel.EmotionPagerAdapter;
import android.jalsavel.R;
import android.jalsavel.listener.EmotionSelectListener;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情
 */
@SuppressLint("ValidFragment")
public class EmotionDialog extends BaseFragment {
    //表情页的切换控件
    private ViewPager pager;
    //表情页的页面适配器
    private EmotionPagerAdapter pagerAdapter;
    //表情页指示器
    private PageIndicator indicator;

    /**
     * Null when the no-argument constructor was used; the click handler checks for that. It is
     * only set in a constructor and is not put into any arguments bundle.
     */
    private EmotionSelectListener listener;

    /**
     * KEY_RES_ID and KEY_NAME are shared by three places that must agree: the maps built in
     * initPages, the SimpleAdapter "from" array and the click handler. They are static so the
     * static nested EmotionPage can use them.
     */
    private static String KEY_RES_ID = "resId";
    private static String KEY_NAME = "name";

    /**
     * Each row is {drawable id, name}. The drawable fills the grid cell, and the name is what
     * EmotionSelectListener receives on a click.
     */
    Object[][] smileys = new Object[][]{
            {R.drawable.smiley_0, "[微笑]"},
            {R.drawable.smiley_1, "[撇嘴]"},
            {R.drawable.smiley_2, "[色]"},
            {R.drawable.smiley_3, "[发呆]"},
            {R.drawable.smiley_4, "[得意]"},
            {R.drawable.smiley_5, "[流泪]"},
            {R.drawable.smiley_6, "[害羞]"},
            {R.drawable.smiley_7, "[闭嘴]"},
            {R.drawable.smiley_8, "[睡]"},
            {R.drawable.smiley_9, "[大哭]"},
            {R.drawable.smiley_10, "[尴尬]"},
            {R.drawable.smiley_11, "[发怒]"},
            {R.drawable.smiley_12, "[调皮]"},
            {R.drawable.smiley_13, "[呲牙]"},
            {R.drawable.smiley_14, "[惊讶]"},
            {R.drawable.smiley_15, "[难过]"},
            {R.drawable.smiley_16, "[酷]"},
            {R.drawable.smiley_17, "[冷汗]"},
            {R.drawable.smiley_18, "[抓狂]"},
            {R.drawable.smiley_19, "[吐]"},
            {R.drawable.smiley_20, "[偷笑]"},
            {R.drawable.smiley_21, "[愉快]"},
            {R.drawable.smiley_22, "[白眼]"},
            {R.drawable.smiley_23, "[傲慢]"},
            {R.drawable.smiley_24, "[饥饿]"},
            {R.drawable.smiley_25, "[困]"},
            {R.drawable.smiley_26, "[惊恐]"},
            {R.drawable.smiley_27, "[流汗]"},
            {R.drawable.smiley_28, "[憨笑]"},
            {R.drawable.smiley_29, "[悠闲]"},
            {R.drawable.smiley_30, "[奋斗]"},
            {R.drawable.smiley_31, "[咒骂]"},
            {R.drawable.smiley_32, "[疑问]"},
            {R.drawable.smiley_33, "[嘘]"},
            {R.drawable.smiley_34, "[晕]"},
            {R.drawable.smiley_35, "[疯了]"},
            {R.drawable.smiley_36, "[衰]"},
            {R.drawable.smiley_37, "[骷髅]"},
            {R.drawable.smiley_38, "[敲打]"},
            {R.drawable.smiley_39, "[再见]"},
            {R.drawable.smiley_40, "[擦汗]"},
            {R.drawable.smiley_41, "[抠鼻]"},
            {R.drawable.smiley_42, "[鼓掌]"},
            {R.drawable.smiley_43, "[糗大了]"},
            {R.drawable.smiley_44, "[坏笑]"},
            {R.drawable.smiley_45, "[左哼哼]"},
            {R.drawable.smiley_46, "[右哼哼]"},
            {R.drawable.smiley_47, "[哈欠]"},
            {R.drawable.smiley_48, "[鄙视]"},
            {R.drawable.smiley_49, "[委屈]"},
            {R.drawable.smiley_50, "[快哭了]"},
            {R.drawable.smiley_51, "[阴险]"},
            {R.drawable.smiley_52, "[亲亲]"},
            {R.drawable.smiley_53, "[吓]"},
            {R.drawable.smiley_54, "[可怜]"},
            {R.drawable.smiley_55, "[菜刀]"},
            {R.drawable.smiley_56, "[西瓜]"},
            {R.drawable.smiley_57, "[啤酒]"},
            {R.drawable.smiley_58, "[篮球]"},
            {R.drawable.smiley_59, "[乒乓]"},
            {R.drawable.smiley_60, "[咖啡]"},
            {R.drawable.smiley_61, "[饭]"},
            {R.drawable.smiley_62, "[猪头]"},
            {R.drawable.smiley_63, "[玫瑰]"},
            {R.drawable.smiley_64, "[凋谢]"},
            {R.drawable.smiley_65, "[嘴唇]"},
            {R.drawable.smiley_66, "[爱心]"},
            {R.drawable.smiley_67, "[心碎]"},
            {R.drawable.smiley_68, "[蛋糕]"},
            {R.drawable.smiley_69, "[闪电]"},
            {R.drawable.smiley_70, "[炸弹]"},
            {R.drawable.smiley_71, "[刀]"},
            {R.drawable.smiley_72, "[足球]"},
            {R.drawable.smiley_73, "[瓢虫]"},
            {R.drawable.smiley_74, "[便便]"},
            {R.drawable.smiley_75, "[月亮]"},
            {R.drawable.smiley_76, "[太阳]"},
            {R.drawable.smiley_77, "[礼物]"},
            {R.drawable.smiley_78, "[拥抱]"},
            {R.drawable.smiley_79, "[强]"},
            {R.drawable.smiley_80, "[弱]"},
            {R.drawable.smiley_81, "[握手]"},
            {R.drawable.smiley_82, "[胜利]"},
            {R.drawable.smiley_83, "[抱拳]"},
            {R.drawable.smiley_84, "[勾引]"},
            {R.drawable.smiley_85, "[拳头]"},
            {R.drawable.smiley_86, "[差劲]"},
            {R.drawable.smiley_87, "[爱你]"},
            {R.drawable.smiley_88, "[NO]"},
            {R.drawable.smiley_89, "[OK]"},
            {R.drawable.smiley_90, "[爱情]"},
            {R.drawable.smiley_91, "[飞吻]"},
            {R.drawable.smiley_92, "[跳跳]"},
            {R.drawable.smiley_93, "[发抖]"},
            {R.drawable.smiley_94, "[怄火]"},
            {R.drawable.smiley_95, "[转圈]"},
            {R.drawable.smiley_96, "[磕头]"},
            {R.drawable.smiley_97, "[回头]"},
            {R.drawable.smiley_98, "[跳绳]"},
            {R.drawable.smiley_99, "[挥手]"},
            {R.drawable.smiley_100, "[激动]"},
            {R.drawable.smiley_101, "[街舞]"},
            {R.drawable.smiley_102, "[献吻]"},
            {R.drawable.smiley_103, "[左太极]"},
            {R.drawable.smiley_104, "[右太极]"}};

    /**
     * With this constructor no listener is set.
     */
    public EmotionDialog() {
        super();
        // Both constructors set this same layout id; only the second also stores a listener.
        layoutId = R.layout.new2014_weixin_dialogpage_face;
    }

    public EmotionDialog(EmotionSelectListener listener) {
        super();
        layoutId = R.layout.new2014_weixin_dialogpage_face;
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initPages must run after this call, because it looks up the pager and indicator through
        // getView(), which needs the inflated view.
        super.onActivityCreated(savedInstanceState);

        initPages();
    }

    /**
     * Any failure while building the pages is logged, and the panel stays without pages instead of
     * the error propagating.
     */
    public void initPages() {
        try {
            CommonUtil.logInfo("msg", "表初始化情面板数据！");
            // Collects one EmotionPage per slice, in page order, for the pager adapter.
            List<BaseFragment> pages = new ArrayList<BaseFragment>();
            // With 105 entries, ceil(105 / 24.0) = 5 pages.
            int pageCount = (int) Math.ceil(smileys.length / 24.0);

            for (int i = 0; i < pageCount; i++) {
                //切割每页表情数据
                List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                // Each page takes 21 entries, so the five pages hold indices 0–20, 21–41, 42–62,
                // 63–83 and 84–104. The j < smileys.length check stops the last page at the end of
                // the array.
                for (int j = i * 21; j < (i + 1) * 21 && j < smileys.length; j++) {
                    // Each grid cell gets its own map holding the drawable id and the name, so the
                    // adapter and the click handler can both reach the same entry by position.
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put(KEY_RES_ID, smileys[j][0]);
                    item.put(KEY_NAME, smileys[j][1]);
                    datas.add(item);
                }

                // A new page per slice; the slice travels only through the arguments set below,
                // not through a field.
                EmotionPage page = new EmotionPage();
                Bundle args = new Bundle();
                // The data travels in the page's arguments as an ArrayList of HashMaps, both
                // Serializable. EmotionPage reads it back under the same "data" key.
                args.putSerializable("data", (Serializable) datas);
                page.setArguments(args);
                pages.add(page);
            }

            // Child fragment manager, because the pages live inside this fragment.
            pagerAdapter = new EmotionPagerAdapter(getChildFragmentManager(), pages);
            // A null view makes this throw, and the catch below absorbs it, leaving the panel
            // without pages.
            pager = (ViewPager) getView().findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);
            // setViewPager comes after pager.setAdapter because the indicator library needs the
            // pager to have an adapter already. Its dots follow the adapter's page count.
            indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        } catch (Exception ex) {
            // Only logs; no pages are attached, and the inflated layout stays as it was.
            CommonUtil.logError("初始化表情面板数据出错！", ex);
        }
    }

    /**
     * A page expects its arguments to hold the "data" list. initPages always sets it before adding
     * the page.
     */
    public static class EmotionPage extends BaseFragment {
        /**
         * Starts as an empty list so the field is never null before onCreate runs.
         */
        private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Replaces the empty default list with the slice passed in by initPages.
            datas = (List<Map<String, Object>>) getArguments().getSerializable("data");
            // Logs the slice size, e.g. 21 for every page of the 105-entry table.
            CommonUtil.logInfo("msg", "初始化表情面板数据 datas:" + datas.size());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With a null root, the layout's own root layout parameters are not resolved against a
            // parent here.
            return inflater.inflate(R.layout.new2014_emotion, null);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // By this point onCreate has already loaded datas and the view has been inflated;
            // initGrid needs both.
            initGrid();
        }

        public void initGrid() {
            // Only the drawable id is bound, to R.id.img. The name stays in the map for the click
            // handler.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), datas,
                    R.layout.item2014_emotion, new String[]{KEY_RES_ID},
                    new int[]{R.id.img});

            // R.id.gridView comes from the new2014_emotion layout inflated in onCreateView.
            GridView gridView = (GridView) getView().findViewById(R.id.gridView);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The items are the HashMaps built in initPages, so this cast matches what the
                    // adapter holds.
                    HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    // The name is one of the bracketed strings from the smileys table, e.g.
                    // position 1 on the first page gives "[撇嘴]".
                    String name = (String) data.get(KEY_NAME);
                    CommonUtil.logInfo("msg", "表情点击 name:" + name);

                    // Reports the bracketed name, such as "[微笑]", not the drawable id.
                    EmotionDialog owner = (EmotionDialog) getParentFragment();
                    // getParentFragment returns the EmotionDialog because initPages adds the pages
                    // through its child fragment manager. The null checks cover a page with no
                    // parent and a dialog built without a listener.
                    if (owner != null && owner.listener != null) {
                        owner.listener.onEmotionSelected(name);
                    }
                }
            });
        }
    }
}
