/*
 * Base fragment for paged content: subclasses load numbered pages, and refresh reloads
 * currentPage.
 */
package com.peltara.fba.footaddict.ui.fragments;

import android.app.Fragment;

public abstract class PagedFragment extends Fragment{

	protected int currentPage = 1;
	protected int defaultPage = 1;
	
	public abstract void loadPage(final int page);
	
	public abstract void reset();
	
	public void refresh(){
		loadPage(currentPage);
	}
	
}
