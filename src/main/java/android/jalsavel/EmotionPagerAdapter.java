package android.jalsavel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 表情面板的分页适配器：每页是一个已建好的 Fragment（一格表情）。
 */
public class EmotionPagerAdapter extends FragmentPagerAdapter {

	private final List<? extends Fragment> pages;

	public EmotionPagerAdapter(FragmentManager fm, List<? extends Fragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}
}
