/*
 * Feeds flipstream pages to a ViewPager and grows the sequence one page at a time. The
 * constructor, and each created page once it reports being rendered, calls nextPage. nextPage asks
 * the sequence builder for the next specification and, if there is one, notifies the pager so it
 * rereads getCount. getItem creates each fragment through the builder and records it by position
 * until destroyItem removes it.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * A PagerAdapter that wraps around a Flipstream.
 *
 * This creates Flipstream pages.
 */
public class FlipstreamPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "FlipstreamPagerAdapter";
	private final FlipstreamContentModel model;
	private Activity context;
	private ChainingPageSequenceBuilder pageSequence;
	/**
	 * Positions of live pages; getPage returns null for a position not yet created or already
	 * destroyed.
	 */
	private final WeakHashMap<Integer, FlipstreamPage> pageMap;
	
	public FlipstreamPagerAdapter(FragmentManager fragmentManager, Activity context, FlipstreamContentModel model) {
		super(fragmentManager);
		this.context = context;
		this.model = model;

		this.pageSequence = ChainingPageSequenceBuilder.create(model);
		pageMap = new WeakHashMap<Integer, FlipstreamPage>();
		
		nextPage();
	}
	

	
	private void nextPage () {
		PageSpecification pageSpecification = pageSequence.nextSpecification();
		if (pageSpecification != null) {
			notifyDataSetChanged();
		}
	}
	
	private LayoutListener nextPageRenderer = new LayoutListener() {
		@Override
		public void onPageRendered() {
			nextPage();
		}
	};
	
	@Override
	public Fragment getItem(int position) {
		FlipstreamPage page = (FlipstreamPage) pageSequence.createPage(position, context, this);
		pageMap.put(position, page);
		page.addLayoutListener(nextPageRenderer);
		return page;
	}

	@Override
	public int getCount() {
		return pageSequence.getCount();
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells the pager to keep every existing fragment where it is when notifyDataSetChanged
		// runs.
		return POSITION_UNCHANGED;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pageMap.remove(position);
		super.destroyItem(container, position, object);
	}

	public FlipstreamPage getPage(int position) {
		return pageMap.get(position);
	}

}
