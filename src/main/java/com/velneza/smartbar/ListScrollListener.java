/*
 * Pages the results list: when its last rows come into view while the user is scrolling, it shows
 * the loading footer, sets the activity's loadingMore flag and asks the activity for the next
 * page.
 */
package com.velneza.smartbar;

import android.view.View;
import android.widget.AbsListView;

public class ListScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Last state reported by onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE, so
	 * nothing loads before the first scroll.
	 */
	private int scrollState;
	final VelneZaActivity activity;

	public ListScrollListener(VelneZaActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A list that fits on screen, where visible equals total, never pages, and none do once
		// allResultsLoaded is set.
		if (visibleItemCount != totalItemCount && activity.allResultsLoaded==false) {
			// the end of the list is visible: fetch the next page while the user scrolls
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
			
			// loadingMore blocks a second request while one is pending; e.g. first 15 plus visible
			// 5 reaches total 20 and triggers one load.
			if (!activity.loadingMore && loadMore && scrollState!=SCROLL_STATE_IDLE) {
				activity.loadingFooter.setVisibility(View.VISIBLE);
				activity.loadingMore = true;
				activity.loadMore();
			}
			
			
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState=scrollState;

	}

}
