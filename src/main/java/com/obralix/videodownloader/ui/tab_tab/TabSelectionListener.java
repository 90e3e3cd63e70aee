package com.obralix.videodownloader.ui.tab_tab;

/**
 * tabIndex is a position in the fragment's tab list.
 */
public interface TabSelectionListener {
	void onTabSelected( int tabIndex );
}
