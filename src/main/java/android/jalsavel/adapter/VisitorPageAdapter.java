/*
 * Serves a list of page views to a ViewPager. instantiateItem attaches the view at an index and
 * returns that same view as its key, so isViewFromObject can match pages by identity. destroyItem
 * detaches the view at that index again.
 */
package android.jalsavel.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class VisitorPageAdapter extends PagerAdapter{
	private List<View> pages;
	public VisitorPageAdapter(List<View> l) {
		this.pages = l;
	}

	/**
	 * 在最后追加一页并刷新分页。
	 */
	public void addView(View page) {
		// The list is shared by reference with the caller, and notifyDataSetChanged makes the
		// pager re-read getCount after the append.
		pages.add(page);
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(View container, int index, Object obj) {
		((ViewPager) container).removeView(pages.get(index));//删除页卡  
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, int index) {
		((ViewPager) container).addView(pages.get(index));
		return pages.get(index);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
}
