package com.obralix.videodownloader.ui.tab_tab;

/**
 * index is a position in the home page's site grid.
 */
public interface TabSelectionListener {
	void onSiteSelected( int index );
}
