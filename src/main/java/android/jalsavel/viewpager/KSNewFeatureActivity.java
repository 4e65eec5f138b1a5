package android.jalsavel.viewpager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍（“我”和“关于”里的“新功能”，无参数）：左右滑动的几页介绍，下方是页码圆点，最后一页点“开始使用”关闭。
 */
public class KSNewFeatureActivity extends BaseNotifyActivity {

	/** 每页：标题、说明、背景色 */
	private static final Object[][] FEATURES = {
			{ "在线访客一目了然", "实时查看正在浏览网站的访客和来源，看准时机主动邀请对话。", Integer.valueOf(0xFF2A7AD2) },
			{ "多渠道统一接待", "网页、微信、APP 访客在同一个列表里接待，新消息及时提醒。", Integer.valueOf(0xFF27A37A) },
			{ "同事协作", "与同事即时沟通，对话可以转接给更合适的同事。", Integer.valueOf(0xFFE08A1E) },
			{ "常用语和自动回复", "常用语一键发送；忙碌或离开时自动回复访客。", Integer.valueOf(0xFF8D5CC7) },
			{ "登录更安全", "支持动态密码和声纹登录，帐号更安全，登录更方便。", Integer.valueOf(0xFFD2502A) } };

	private LinearLayout dotsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("新功能");

		FrameLayout root = new FrameLayout(this);
		ViewPager pager = new ViewPager(this);
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < FEATURES.length; i++) {
			pages.add(buildPage(i));
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		dotsLayout = new LinearLayout(this);
		dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		int dotSize = CommonUtil.dpToPx(this, 8);
		for (int i = 0; i < FEATURES.length; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dotsLayout.addView(dot, lp);
		}
		FrameLayout.LayoutParams dotsLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsLp.bottomMargin = CommonUtil.dpToPx(this, 24);
		root.addView(dotsLayout, dotsLp);
		setContentView(root);
		showDot(0);
	}

	/** 一页介绍：居中的标题和说明，最后一页多一个“开始使用” */
	private View buildPage(int index) {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(((Integer) FEATURES[index][2]).intValue());
		int padding = CommonUtil.dpToPx(this, 30);
		page.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setTextSize(24);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		title.setText((String) FEATURES[index][0]);
		page.addView(title);

		TextView desc = new TextView(this);
		desc.setTextSize(16);
		desc.setTextColor(Color.WHITE);
		desc.setGravity(Gravity.CENTER);
		desc.setPadding(0, CommonUtil.dpToPx(this, 16), 0, 0);
		desc.setText((String) FEATURES[index][1]);
		page.addView(desc);

		if (index == FEATURES.length - 1) {
			Button start = new Button(this);
			start.setText("开始使用");
			start.setTextColor(((Integer) FEATURES[index][2]).intValue());
			start.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dpToPx(this, 160),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = CommonUtil.dpToPx(this, 40);
			start.setLayoutParams(lp);
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			page.addView(start);
		}
		return page;
	}

	/** 当前页的圆点为白色，其它为半透明 */
	private void showDot(int position) {
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			dotsLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}
}
