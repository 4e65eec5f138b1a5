/*
 * Builds a paged emoticon picker: one of three tables of drawable id and bracketed label pairs is
 * chosen from the constructor flags, cut into pages of 21, and each page is shown as a grid in a
 * ViewPager with a circle indicator underneath. The panel does this in onActivityCreated, once its
 * view exists. It packs each page's entries into a list of maps, puts the list in the arguments of
 * a nested EmotionGridFragment, and adds that fragment through its child fragment manager. Each
 * page unpacks its list in onCreate and builds its grid in its own onActivityCreated. A tap looks
 * up the tapped map's label and passes it to the listener held by the parent panel. The two static
 * key strings tie the map entries written by the panel to the ones read by the pages.
 */
package android.jalsavel.activity2014.emotion;

import android.annotation.SuppressLint;
import android.jalsavel.zap.dialog.BaseFragment;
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
 * 表情面板 Fragment
 */
@SuppressLint("ValidFragment")
public class EmotionPanelFragment extends BaseFragment {

	// 获取key-value的key
	private static String resIdKey = "resId";
	/**
	 * Key for the bracketed label such as "[微笑]". The grid never displays it; it stays in each map
	 * only so the click handler can pass it to the listener.
	 */
	private static String nameKey = "name";
	
	/**
	 * Built anew on each setupPages call from the list of page fragments; it is attached to the
	 * child fragment manager, not the activity's.
	 */
	private EmotionPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Holds the CirclePageIndicator found in the layout, typed by its interface; it only needs to
	 * be bound to viewPager once.
	 */
	private PageIndicator pageIndicator;
	/**
	 * Set only by the one- and three-argument constructors; page fragments read it directly
	 * through getParentFragment, so it has to stay on this instance.
	 */
	private EmotionSelectListener listener;
	/**
	 * If both flags are true, setupPages checks showWeibo first, so the Weibo table wins and
	 * showDouyin is ignored. With both false the smileys table is used.
	 */
	private boolean showWeibo=false;
	private boolean showDouyin=false;

	//表情分组数据定义
	Object[][] smileys = new Object[][] {
			{ R.drawable.smiley_0, "[微笑]" },
			{ R.drawable.smiley_1, "[撇嘴]" },
			{ R.drawable.smiley_2, "[色]" },
			{ R.drawable.smiley_3, "[发呆]" },
			{ R.drawable.smiley_4, "[得意]" },
			{ R.drawable.smiley_5, "[流泪]" },
			{ R.drawable.smiley_6, "[害羞]" },
			{ R.drawable.smiley_7, "[闭嘴]" },
			{ R.drawable.smiley_8, "[睡]" },
			{ R.drawable.smiley_9, "[大哭]" },
			{ R.drawable.smiley_10, "[尴尬]" },
			{ R.drawable.smiley_11, "[发怒]" },
			{ R.drawable.smiley_12, "[调皮]" },
			{ R.drawable.smiley_13, "[呲牙]" },
			{ R.drawable.smiley_14, "[惊讶]" },
			{ R.drawable.smiley_15, "[难过]" },
			
			{ R.drawable.smiley_16, "[酷]" },
			{ R.drawable.smiley_17, "[冷汗]" },
			{ R.drawable.smiley_18, "[抓狂]" },
			{ R.drawable.smiley_19, "[吐]" },
			{ R.drawable.smiley_20, "[偷笑]" },
			{ R.drawable.smiley_21, "[愉快]" },
			{ R.drawable.smiley_22, "[白眼]" },
			{ R.drawable.smiley_23, "[傲慢]" },
			{ R.drawable.smiley_24, "[饥饿]" },
			{ R.drawable.smiley_25, "[困]" },
			{ R.drawable.smiley_26, "[惊恐]" },
			{ R.drawable.smiley_27, "[流汗]" },
			{ R.drawable.smiley_28, "[憨笑]" },
			{ R.drawable.smiley_29, "[悠闲]" },
			{ R.drawable.smiley_30, "[奋斗]" },
			{ R.drawable.smiley_31, "[咒骂]" },
			
			{ R.drawable.smiley_32, "[疑问]" },
			{ R.drawable.smiley_33, "[嘘]" },
			{ R.drawable.smiley_34, "[晕]" },
			{ R.drawable.smiley_35, "[疯了]" },
			{ R.drawable.smiley_36, "[衰]" },
			{ R.drawable.smiley_37, "[骷髅]" },
			{ R.drawable.smiley_38, "[敲打]" },
			{ R.drawable.smiley_39, "[再见]" },
			{ R.drawable.smiley_40, "[擦汗]" },
			{ R.drawable.smiley_41, "[抠鼻]" },
			{ R.drawable.smiley_42, "[鼓掌]" },
			{ R.drawable.smiley_43, "[糗大了]" },
			{ R.drawable.smiley_44, "[坏笑]" },
			{ R.drawable.smiley_45, "[左哼哼]" },
			{ R.drawable.smiley_46, "[右哼哼]" },
			{ R.drawable.smiley_47, "[哈欠]" },
			
			{ R.drawable.smiley_48, "[鄙视]" },
			{ R.drawable.smiley_49, "[委屈]" },
			{ R.drawable.smiley_50, "[快哭了]" },
			{ R.drawable.smiley_51, "[阴险]" },
			{ R.drawable.smiley_52, "[亲亲]" },
			{ R.drawable.smiley_53, "[吓]" },
			{ R.drawable.smiley_54, "[可怜]" },
			{ R.drawable.smiley_55, "[菜刀]" },
			{ R.drawable.smiley_56, "[西瓜]" },
			{ R.drawable.smiley_57, "[啤酒]" },
			{ R.drawable.smiley_58, "[篮球]" },
			{ R.drawable.smiley_59, "[乒乓]" },
			
			{ R.drawable.smiley_60, "[咖啡]" },
			{ R.drawable.smiley_61, "[饭]" },
			{ R.drawable.smiley_62, "[猪头]" },
			{ R.drawable.smiley_63, "[玫瑰]" },
			{ R.drawable.smiley_64, "[凋谢]" },
			{ R.drawable.smiley_65, "[嘴唇]" },
			{ R.drawable.smiley_66, "[爱心]" },
			{ R.drawable.smiley_67, "[心碎]" },
			{ R.drawable.smiley_68, "[蛋糕]" },
			{ R.drawable.smiley_69, "[闪电]" },
			{ R.drawable.smiley_70, "[炸弹]" },
			{ R.drawable.smiley_71, "[刀]" },
			{ R.drawable.smiley_72, "[足球]" },
			{ R.drawable.smiley_73, "[瓢虫]" },
			{ R.drawable.smiley_74, "[便便]" },
			{ R.drawable.smiley_75, "[月亮]" },
			
			{ R.drawable.smiley_76, "[太阳]" },
			{ R.drawable.smiley_77, "[礼物]" },
			{ R.drawable.smiley_78, "[拥抱]" },
			{ R.drawable.smiley_79, "[强]" },
			{ R.drawable.smiley_80, "[弱]" },
			{ R.drawable.smiley_81, "[握手]" },
			{ R.drawable.smiley_82, "[胜利]" },
			{ R.drawable.smiley_83, "[抱拳]" },
			{ R.drawable.smiley_84, "[勾引]" },
			{ R.drawable.smiley_85, "[拳头]" },
			{ R.drawable.smiley_86, "[差劲]" },
			{ R.drawable.smiley_87, "[爱你]" },
			
			{ R.drawable.smiley_88, "[NO]" },
			{ R.drawable.smiley_89, "[OK]" },
			{ R.drawable.smiley_90, "[爱情]" },
			{ R.drawable.smiley_91, "[飞吻]" },
			{ R.drawable.smiley_92, "[跳跳]" },
			{ R.drawable.smiley_93, "[发抖]" },
			{ R.drawable.smiley_94, "[怄火]" },
			{ R.drawable.smiley_95, "[转圈]" },
			{ R.drawable.smiley_96, "[磕头]" },
			{ R.drawable.smiley_97, "[回头]" },
			{ R.drawable.smiley_98, "[跳绳]" },
			{ R.drawable.smiley_99, "[挥手]" },
			
			{ R.drawable.smiley_100, "[激动]" },
			{ R.drawable.smiley_101, "[街舞]" },
			{ R.drawable.smiley_102, "[献吻]" },
			{ R.drawable.smiley_103, "[左太极]" },
			{ R.drawable.smiley_104, "[右太极]" }
		};
	
	//微博表情
	Object[][] weiboEmotions = new Object[][] {
			{ R.drawable.weibo1, "[吃瓜]" },
			{ R.drawable.weibo2, "[允悲]" },
			{ R.drawable.weibo3, "[坏笑]" },
			{ R.drawable.weibo4, "[笑cry]" },
			{ R.drawable.weibo5, "[馋嘴]" },
			{ R.drawable.weibo6, "[拜拜]" },
			{ R.drawable.weibo7, "[右哼哼]" },
			{ R.drawable.weibo8, "[左哼哼]" },
			{ R.drawable.weibo9, "[怒骂]" },
			{ R.drawable.weibo10, "[顶]" },
			{ R.drawable.weibo11, "[微笑]" },
			{ R.drawable.weibo12, "[偷笑]" },
			{ R.drawable.weibo13, "[舔屏]" },
			{ R.drawable.weibo14, "[亲亲]" },
			{ R.drawable.weibo15, "[太开心]" },
			{ R.drawable.weibo16, "[挤眼]" },
			{ R.drawable.weibo17, "[衰]" },
			{ R.drawable.weibo18, "[感冒]" },
			{ R.drawable.weibo19, "[可怜]" },
			{ R.drawable.weibo20, "[汗]" },
			{ R.drawable.weibo21, "[色]" },
			{ R.drawable.weibo22, "[可爱]" },
			{ R.drawable.weibo23, "[钱]" },
			{ R.drawable.weibo24, "[思考]" },
			{ R.drawable.weibo25, "[生病]" },
			{ R.drawable.weibo26, "[困]" },
			{ R.drawable.weibo27, "[互粉]" },
			{ R.drawable.weibo28, "[睡]" },
			{ R.drawable.weibo29, "[并不简单]" },
			{ R.drawable.weibo30, "[害羞]" },
			{ R.drawable.weibo31, "[费解]" },
			{ R.drawable.weibo32, "[挖鼻]" },
			{ R.drawable.weibo33, "[悲伤]" },
			{ R.drawable.weibo34, "[打脸]" },
			{ R.drawable.weibo35, "[抓狂]" },
			{ R.drawable.weibo36, "[哈哈]" },
			{ R.drawable.weibo37, "[傻眼]" },
			{ R.drawable.weibo38, "[晕]" },
			{ R.drawable.weibo39, "[鄙视]" },
			{ R.drawable.weibo40, "[哼]" },
			{ R.drawable.weibo41, "[哈欠]" },
			{ R.drawable.weibo42, "[泪]" },
			{ R.drawable.weibo43, "[怒]" },
			{ R.drawable.weibo44, "[闭嘴]" },
			{ R.drawable.weibo45, "[疑问]" },
			{ R.drawable.weibo46, "[白眼]" },
			{ R.drawable.weibo47, "[吐]" },
			{ R.drawable.weibo48, "[黑线]" },
			{ R.drawable.weibo49, "[委屈]" },
			{ R.drawable.weibo50, "[笑而不语]" },
			{ R.drawable.weibo51, "[阴险]" },
			{ R.drawable.weibo52, "[嘘]" },
			{ R.drawable.weibo53, "[嘻嘻]" },
			{ R.drawable.weibo54, "[爱你]" },
			{ R.drawable.weibo55, "[吃惊]" },
			{ R.drawable.weibo56, "[污]" },
			{ R.drawable.weibo57, "[鼓掌]" },
			{ R.drawable.weibo58, "[憧憬]" },
			{ R.drawable.weibo59, "[酷]" },
			{ R.drawable.weibo60, "[失望]" },
			{ R.drawable.weibo61, "[good]" },
			{ R.drawable.weibo62, "[弱]" },
			{ R.drawable.weibo63, "[耶]" },
			{ R.drawable.weibo64, "[来]" },
			{ R.drawable.weibo65, "[握手]" },
			{ R.drawable.weibo66, "[加油]" },
			{ R.drawable.weibo67, "[haha]" },
			{ R.drawable.weibo68, "[拳头]" },
			{ R.drawable.weibo69, "[赞]" },
			{ R.drawable.weibo70, "[ok]" },
			{ R.drawable.weibo71, "[NO]" },
			{ R.drawable.weibo72, "[作揖]" },
			{ R.drawable.weibo73, "[中国赞]" },
			{ R.drawable.weibo74, "[广告]" },
			{ R.drawable.weibo75, "[doge]" },
			{ R.drawable.weibo76, "[喵喵]" },
			{ R.drawable.weibo77, "[二哈]" },
			{ R.drawable.weibo78, "[抱抱]" },
			{ R.drawable.weibo79, "[摊手]" },
			{ R.drawable.weibo80, "[跪了]" },
			{ R.drawable.weibo81, "[小仙女]" },
			{ R.drawable.weibo82, "[给你小心心]" },
			{ R.drawable.weibo83, "[蚁人]" },
			{ R.drawable.weibo84, "[黄蜂女]" },
			{ R.drawable.weibo85, "[星星]" },
			{ R.drawable.weibo86, "[半星]" },
			{ R.drawable.weibo87, "[空星]" },
			{ R.drawable.weibo88, "[草泥马]" },
			{ R.drawable.weibo89, "[浮云]" },
			{ R.drawable.weibo90, "[沙尘暴]" },
			{ R.drawable.weibo91, "[给力]" },
			{ R.drawable.weibo92, "[男孩儿]" },
			{ R.drawable.weibo93, "[女孩儿]" },
			{ R.drawable.weibo94, "[奥特曼]" },
			{ R.drawable.weibo95, "[话筒]" },
			{ R.drawable.weibo96, "[礼物]" },
			{ R.drawable.weibo97, "[飞机]" },
			{ R.drawable.weibo98, "[干杯]" },
			{ R.drawable.weibo99, "[围脖]" },
			{ R.drawable.weibo100, "[钟]" },
			{ R.drawable.weibo101, "[肥皂]" },
			{ R.drawable.weibo102, "[浪]" },
			{ R.drawable.weibo103, "[最右]" },
			{ R.drawable.weibo104, "[五仁月饼]" },
			{ R.drawable.weibo105, "[给你小心心]" },
			{ R.drawable.weibo106, "[吃狗粮]" },
			{ R.drawable.weibo107, "[蜡烛]" },
			{ R.drawable.weibo108, "[心]" },
			{ R.drawable.weibo109, "[月亮]" },
			{ R.drawable.weibo110, "[围观]" },
			{ R.drawable.weibo111, "[蛋糕]" },
			{ R.drawable.weibo112, "[微风]" },
			{ R.drawable.weibo113, "[音乐]" },
			{ R.drawable.weibo114, "[猪头]" },
			{ R.drawable.weibo115, "[鲜花]" },
			{ R.drawable.weibo116, "[太阳]" },
			{ R.drawable.weibo117, "[下雨]" },

			{ R.drawable.weibo118, "[伤心]" },
			{ R.drawable.weibo119, "[兔子]" },
			{ R.drawable.weibo120, "[骷髅]" },
			{ R.drawable.weibo121, "[照相机]" },
			{ R.drawable.weibo122, "[熊猫]" },
			{ R.drawable.weibo123, "[喜]" },
			{ R.drawable.weibo124, "[绿丝带]" },
			{ R.drawable.weibo125, "[威武]" },
			{ R.drawable.weibo126, "[弗莱见钱眼开]" },
			{ R.drawable.weibo127, "[看涨]" },
			{ R.drawable.weibo128, "[看跌]" },
			{ R.drawable.weibo129, "[带着微博去旅行]" },
			{ R.drawable.weibo130, "[偷乐]" },
			{ R.drawable.weibo131, "[笑哈哈]" },
			{ R.drawable.weibo132, "[羞嗒嗒]" },
			{ R.drawable.weibo133, "[好爱哦]" },
			{ R.drawable.weibo134, "[赞啊]" },
			{ R.drawable.weibo135, "[求关注]" },
			{ R.drawable.weibo136, "[好喜欢]" },
			{ R.drawable.weibo137, "[米奇喜欢]" },
			{ R.drawable.weibo138, "[米奇飞吻]" },
			{ R.drawable.weibo139, "[米奇大哭]" },
			{ R.drawable.weibo140, "[米奇比心]" },
			{ R.drawable.weibo141, "[Aloha]" },
			{ R.drawable.weibo142, "[米奇爱你]" },
			{ R.drawable.weibo143, "[钢铁侠]" },
			{ R.drawable.weibo144, "[美国队长]" },
			{ R.drawable.weibo145, "[浩克]" },
			{ R.drawable.weibo146, "[雷神]" },
			{ R.drawable.weibo147, "[洛基]" },
			{ R.drawable.weibo148, "[蜘蛛侠]" },
			{ R.drawable.weibo149, "[奇异博士]" },
			{ R.drawable.weibo150, "[黑寡妇]" },
			{ R.drawable.weibo151, "[冬兵]" },
			{ R.drawable.weibo152, "[格鲁特]" },
			{ R.drawable.weibo153, "[蚁人]" },
			{ R.drawable.weibo154, "[黄蜂女]" },
			{ R.drawable.weibo155, "[哆啦A梦花心]" },
			{ R.drawable.weibo156, "[哆啦A梦害怕]" },
			{ R.drawable.weibo157, "[哆啦A梦吃惊]" },
			{ R.drawable.weibo158, "[哆啦A梦汗]" },
			{ R.drawable.weibo159, "[哆啦A梦微笑]" },
			{ R.drawable.weibo160, "[伴我同行]" },
			{ R.drawable.weibo161, "[静香微笑]" },
			{ R.drawable.weibo162, "[大雄微笑]" },
			{ R.drawable.weibo163, "[胖虎微笑]" },
			{ R.drawable.weibo164, "[小夫微笑]" },
			{ R.drawable.weibo165, "[哆啦A梦笑]" },
			{ R.drawable.weibo166, "[哆啦A梦无奈]" },
			{ R.drawable.weibo167, "[哆啦A梦美味]" },
			{ R.drawable.weibo168, "[哆啦A梦开心]" },
			{ R.drawable.weibo169, "[哆啦A梦亲亲]" },
			{ R.drawable.weibo170, "[小黄人微笑]" },
			{ R.drawable.weibo171, "[小黄人剪刀手]" },
			{ R.drawable.weibo172, "[小黄人不屑]" },
			{ R.drawable.weibo173, "[小黄人高兴]" },
			{ R.drawable.weibo174, "[小黄人惊讶]" },
			{ R.drawable.weibo175, "[小黄人委屈]" },
			{ R.drawable.weibo176, "[小黄人坏笑]" },
			{ R.drawable.weibo177, "[小黄人白眼]" },
			{ R.drawable.weibo178, "[小黄人无奈]" },
			{ R.drawable.weibo179, "[小黄人得意]" }
			};
	
	//抖音表情
	Object[][] douyinEmotions = new Object[][] {
			{ R.drawable.douyin1, "[666]" },
			{ R.drawable.douyin2, "[微笑]" },
			{ R.drawable.douyin3, "[色]" },
			{ R.drawable.douyin4, "[发呆]" },
			{ R.drawable.douyin5, "[酷拽]" },
			{ R.drawable.douyin6, "[抠鼻]" },
			{ R.drawable.douyin7, "[流泪]" },
			{ R.drawable.douyin8, "[发怒]" },
			{ R.drawable.douyin9, "[呲牙]" },
			{ R.drawable.douyin10, "[睡]" },
			{ R.drawable.douyin11, "[害羞]" },
			{ R.drawable.douyin12, "[调皮]" },
			{ R.drawable.douyin13, "[晕]" },
			{ R.drawable.douyin14, "[衰]" },
			{ R.drawable.douyin15, "[闭嘴]" },
			{ R.drawable.douyin16, "[机智]" },
			{ R.drawable.douyin17, "[来看我]" },
			{ R.drawable.douyin18, "[灵机一动]" },
			{ R.drawable.douyin19, "[耶]" },
			{ R.drawable.douyin20, "[捂脸]" },
			{ R.drawable.douyin21, "[打脸]" },
			{ R.drawable.douyin22, "[大笑]" },
			{ R.drawable.douyin23, "[哈欠]" },
			{ R.drawable.douyin24, "[震惊]" },
			{ R.drawable.douyin25, "[送心]" },
			{ R.drawable.douyin26, "[困]" },
			{ R.drawable.douyin27, "[疑问]" },
			{ R.drawable.douyin28, "[泣不成声]" },
			{ R.drawable.douyin29, "[小鼓掌]" },
			{ R.drawable.douyin30, "[大金牙]" },
			{ R.drawable.douyin31, "[偷笑]" },
			{ R.drawable.douyin32, "[石化]" },
			{ R.drawable.douyin33, "[思考]" },
			{ R.drawable.douyin34, "[吐血]" },
			{ R.drawable.douyin35, "[可怜]" },
			{ R.drawable.douyin36, "[嘘]" },
			{ R.drawable.douyin37, "[撇嘴]" },
			{ R.drawable.douyin38, "[尴尬]" },
			{ R.drawable.douyin39, "[笑哭]" },
			{ R.drawable.douyin40, "[生病]" },
			{ R.drawable.douyin41, "[奸笑]" },
			{ R.drawable.douyin42, "[得意]" },
			{ R.drawable.douyin43, "[坏笑]" },
			{ R.drawable.douyin44, "[抓狂]" },
			{ R.drawable.douyin45, "[泪奔]" },
			{ R.drawable.douyin46, "[钱]" },
			{ R.drawable.douyin47, "[亲亲]" },
			{ R.drawable.douyin48, "[恐惧]" },
			{ R.drawable.douyin49, "[愉快]" },
			{ R.drawable.douyin50, "[快哭了]" },
			{ R.drawable.douyin51, "[翻白眼]" },
			{ R.drawable.douyin52, "[互粉]" },
			{ R.drawable.douyin53, "[赞]" },
			{ R.drawable.douyin54, "[鼓掌]" },
			{ R.drawable.douyin55, "[感谢]" },
			{ R.drawable.douyin56, "[嘴唇]" },
			{ R.drawable.douyin57, "[去污粉]" },
			{ R.drawable.douyin58, "[玫瑰]" },
			{ R.drawable.douyin59, "[胡瓜]" },
			{ R.drawable.douyin60, "[啤酒]" },
			{ R.drawable.douyin61, "[我想静静]" },
			{ R.drawable.douyin62, "[委屈]" },
			{ R.drawable.douyin63, "[舔屏]" },
			{ R.drawable.douyin64, "[鄙视]" },
			{ R.drawable.douyin65, "[飞吻]" },
			{ R.drawable.douyin66, "[再见]" },
			{ R.drawable.douyin67, "[紫薇别走]" },
			{ R.drawable.douyin68, "[听歌]" },
			{ R.drawable.douyin69, "[求抱抱]" },
			{ R.drawable.douyin70, "[绝望的凝视]" },
			{ R.drawable.douyin71, "[不失礼貌的微笑]" },
			{ R.drawable.douyin72, "[吐舌]" },
			{ R.drawable.douyin73, "[呆无辜]" },
			{ R.drawable.douyin74, "[看]" },
			{ R.drawable.douyin75, "[白眼]" },
			{ R.drawable.douyin76, "[熊吉]" },
			{ R.drawable.douyin77, "[骷髅]" },
			{ R.drawable.douyin78, "[黑脸]" },
			{ R.drawable.douyin79, "[吃瓜群众]" },
			{ R.drawable.douyin80, "[绿帽子]" },
			{ R.drawable.douyin81, "[流汗]" },
			{ R.drawable.douyin82, "[摸头]" },
			{ R.drawable.douyin83, "[皱眉]" },
			{ R.drawable.douyin84, "[擦汗]" },
			{ R.drawable.douyin85, "[红脸]" },
			{ R.drawable.douyin86, "[尬笑]" },
			{ R.drawable.douyin87, "[做鬼脸]" },
			{ R.drawable.douyin88, "[强]" },
			{ R.drawable.douyin89, "[如花]" },
			{ R.drawable.douyin90, "[吐]" },
			{ R.drawable.douyin91, "[惊喜]" },
			{ R.drawable.douyin92, "[敲打]" },
			{ R.drawable.douyin93, "[奋斗]" },
			{ R.drawable.douyin94, "[吐彩虹]" },
			{ R.drawable.douyin95, "[大哭]" },
			{ R.drawable.douyin96, "[比心]" },
			{ R.drawable.douyin97, "[加油]" },
			{ R.drawable.douyin98, "[碰拳]" },
			{ R.drawable.douyin99, "[OK]" },
			{ R.drawable.douyin100, "[击掌]" },
			{ R.drawable.douyin101, "[左上]" },
			{ R.drawable.douyin102, "[握手]" },
			{ R.drawable.douyin103, "[18禁]" },
			{ R.drawable.douyin104, "[菜刀]" },
			{ R.drawable.douyin105, "[V5]" },
			{ R.drawable.douyin106, "[给力]" },
			{ R.drawable.douyin107, "[爱心]" },
			{ R.drawable.douyin108, "[心碎]" },
			{ R.drawable.douyin109, "[便便]" },
			{ R.drawable.douyin110, "[礼物]" },
			{ R.drawable.douyin111, "[蛋糕]" },
			{ R.drawable.douyin112, "[撒花]" },
			{ R.drawable.douyin113, "[不看]" },
			{ R.drawable.douyin114, "[炸弹]" }
			};
	
	/**
	 * Shows the smileys and leaves listener null, so the page click handler skips it.
	 */
	public EmotionPanelFragment() {
		super();
		// Every constructor sets this same layout, which must contain R.id.pager and
		// R.id.indicator because setupPages looks both up by id.
		this.layoutId = R.layout.new2014_weixin_dialogpage_face;
	}

	/**
	 * Keeps the listener but leaves both flags false, so this panel shows the smileys table.
	 */
	public EmotionPanelFragment(EmotionSelectListener listener) {
		super();
		this.layoutId = R.layout.new2014_weixin_dialogpage_face;
		this.listener = listener;
	}
	
	/**
	 * The listener and flags are stored only in fields, not in the fragment arguments, so they
	 * exist only on the instance built by this call; an instance made through the no-argument
	 * constructor shows smileys and has no listener.
	 */
	public EmotionPanelFragment(EmotionSelectListener listener,boolean showWeibo,boolean showDouyin) {
		super();
		this.layoutId = R.layout.new2014_weixin_dialogpage_face;
		this.listener = listener;
		this.showWeibo=showWeibo;
		this.showDouyin=showDouyin;
	}
	
	/**
	 * Pages are built here rather than in onCreate because setupPages calls getView(), which
	 * returns the panel's view only after onCreateView has run.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupPages();
	}

	/**
	 * 初始化表情数据
	 */
	public void setupPages() {
		// Any exception here, such as a missing view id or a null view, is logged and swallowed,
		// so the panel simply shows no pages instead of crashing.
		try {
			CommonUtil.logInfo("msg", "初始化表情面板数据！");
			List<BaseFragment> frags = new ArrayList<BaseFragment>();
			// Number of emoticons per grid page; changing it changes both the page count and how
			// many cells each grid must hold.
			int pageSize = 21;

			Object[][] sources=smileys;
			if(showWeibo){
				sources=weiboEmotions;
			} else if(showDouyin){
				sources=douyinEmotions;
			}
			// Divides as a double so the ceiling keeps a partial last page. Smileys: 105 / 21 =
			// 5.0 gives 5 pages. Weibo: 179 / 21 ≈ 8.52 gives 9. Douyin: 114 / 21 ≈ 5.43 gives 6.
			// An empty table would give 0 pages.
			int n = (int) Math.ceil(sources.length / Double.valueOf(pageSize));
			for (int i = 0; i < n; i++) {
				List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
				// Page i takes indexes i*21 up to but not including (i+1)*21, cut off at the table
				// length. For the Weibo table the last page, i = 8, covers 168..178, which is 11
				// items.
				for (int j = i * pageSize; j < (i + 1) * pageSize
						&& j < sources.length; j++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Column 0 holds the drawable id, autoboxed to Integer. Column 1 holds the
					// label text. Both go into the map under the shared static keys.
					map.put(resIdKey, sources[j][0]);
					map.put(nameKey, sources[j][1]);
					datas.add(map);
				}

				EmotionGridFragment grdFrg = new EmotionGridFragment();
				Bundle data = new Bundle();
				// The cast is needed because putSerializable takes a Serializable. ArrayList and
				// HashMap are both Serializable, and so are their Integer and String values.
				data.putSerializable("data", (Serializable) datas);
				// Arguments are set before the fragment reaches the adapter, so the page can read
				// them in its own onCreate.
				grdFrg.setArguments(data);
				frags.add(grdFrg);
			}
			

			// Using the child fragment manager makes each page a child of this panel. That is what
			// lets the page's getParentFragment return this panel in the click handler.
			pagerAdapter = new EmotionPagerAdapter(getChildFragmentManager(),
					frags);
			// getView() is non-null here only because this runs from onActivityCreated. Without a
			// pager id in the layout, the next line throws and is caught below.
			viewPager = (ViewPager) getView().findViewById(R.id.pager);			
			viewPager.setAdapter(pagerAdapter);

			// Binding the indicator to the pager after the adapter is set lets it draw one dot per
			// page, for example 9 dots for the Weibo table.
			pageIndicator = (CirclePageIndicator) getView().findViewById(
					R.id.indicator);
			pageIndicator.setViewPager(viewPager);
		} catch (Exception e) {
			// Logs the whole exception; the pager and indicator may be left partly set up if the
			// failure came after the adapter was built.
			CommonUtil.logError("初始化表情面板数据出错！", e);
		}

	}
	
	/**
	 * A static nested class. Each page reaches the panel's listener through its parent fragment
	 * and uses the shared static map keys.
	 */
	public static class EmotionGridFragment extends BaseFragment {
		/**
		 * Starts empty and is replaced in onCreate by the list from the arguments.
		 */
		private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Expects the "data" argument set by setupPages; a page created without arguments gets
			// null from getArguments() and throws here.
			items = (List<Map<String, Object>>) getArguments().getSerializable(
					"data");
			// Logs the page's item count, such as 21 for a full page or 11 for the last Weibo
			// page.
			CommonUtil.logInfo("msg", "初始化表情面板数据 datas:" + items.size());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without a parent, so the returned view is not attached here; the fragment
			// manager attaches it to the pager's page.
			return inflater.inflate(R.layout.new2014_emotion,
					null);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The grid is built here, after onCreateView, because setupGrid looks up R.id.gridView
			// through getView().
			setupGrid();
		}

		public void setupGrid() {
			// Only the resId key is bound, to R.id.img. SimpleAdapter shows an Integer value as an
			// image resource when the target is an ImageView. The label is not displayed but stays
			// in each map.
			SimpleAdapter simperAdapter = new SimpleAdapter(getActivity(),
					items, R.layout.item2014_emotion,
					new String[] { resIdKey }, new int[] { R.id.img });
			GridView gridView = (GridView) getView().findViewById(
					R.id.gridView);
			gridView.setAdapter(simperAdapter);
			// The listener is set once per grid build and reads the tapped map at click time, so
			// it always matches the adapter's current items.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// getItemAtPosition returns the map at that index in items; the cast to
					// HashMap matches the maps built in setupPages.
					HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
					// The label includes its brackets, such as "[微笑]", exactly as written in the
					// source table.
					String name = (String) data.get(nameKey);
					CommonUtil.logInfo("msg", "表情点击 name:" + name);
					// Clicks go to the parent panel's listener. A panel built with the
					// no-argument constructor has none, so the click is not passed on.
					EmotionPanelFragment panel = (EmotionPanelFragment) getParentFragment();
					if (panel != null && panel.listener != null) {
						panel.listener.onEmotionSelected(name);
					}
				}
			});
		}
	}
}
