/*
 * Hosts the browser tabs as TabTabChildView instances stacked in one FrameLayout. The child added
 * last is drawn on top, so a tab is shown by removing it and adding it again. tabViews keeps the
 * same order as the tabs, and tabCount is the number each child is told to display. The
 * NavigationFragment in the drawer mirrors the tab list; it is created in showSites, and showSite
 * and updateTab need it to exist. Only the tab whose tabInfo.selected flag is set is resumed; the
 * others are paused, stopped or destroyed as tabs are added, switched or closed.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.obralix.videodownloader.data.prefs.AppPreferences;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.navigation.NavigationFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabTabFragment extends BaseFragment<SitePresenter> implements SiteView {
	/**
	 * Incremented before each child is bound, so a tab sees a count that already includes itself.
	 * It is reset to tabViews.size() after a full load and to 1 when other tabs are closed.
	 */
	int tabCount = 0;
	@BindView( R.id.drawer_layout )
	DrawerLayout drawer;
	@BindView( R.id.frameContainer )
	FrameLayout frameContainer;
	private List<TabTabChildView> tabViews = new ArrayList<>();
	private NavigationFragment navigationFragment;

	public static TabTabFragment newInstance( ) {
		TabTabFragment fragment = new TabTabFragment();
		Bundle args = new Bundle();
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	protected int getLayoutId( ) {
		return R.layout.fragment_tab_tab;
	}

	@Override
	protected BasePresenter createPresenter( ) {
		// The presenter is built from the hosting activity.
		return new HomeTabPresenter<>( getActivity() );
	}

	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ) {
		super.setUserVisibleHint( isVisibleToUser );
		if ( !isVisibleToUser ) {
			// Both can still be null before the views are set up or the navigation fragment is
			// added, so the dialog is dismissed only once both exist.
			if ( presenter != null && navigationFragment != null ) {
				navigationFragment.dismissCloseTabDialog();
			}
		}
	}

	@Override
	protected void initViews( View view ) {
		presenter.loadSites();
		// The toggle gets no toolbar; it only listens to the drawer and syncs its state.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle( getActivity(),
				drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
		drawer.addDrawerListener( drawerToggle );
		drawerToggle.syncState();
	}

	public void addNavigationFragment( ) {
		navigationFragment = NavigationFragment.newInstance();
		// replace keeps one navigation fragment even if showSites runs again.
		// commitAllowingStateLoss does not throw if the state was already saved.
		getChildFragmentManager().beginTransaction()
				.replace( R.id.fl_container_drawable, navigationFragment, "Navigation" )
				.commitAllowingStateLoss();
	}

	@Override
	public void showSites( List<BookmarkItem> webPages ) {
		addNavigationFragment();
		navigationFragment.setTabs( webPages );
		for ( BookmarkItem tab : webPages ) {
			addTabSilently( tab );
		}
		TabTabChildView activeView = null;
		// The first selected tab wins if more than one is flagged.
		for ( int i = 0; i < tabViews.size(); i++ ) {
			if ( tabViews.get( i ).tabInfo.selected ) {
				activeView = tabViews.get( i );
				break;
			}
		}
		// Overwrites the count built up by addTabSilently with the real list size.
		tabCount = tabViews.size();
		if ( activeView != null ) {
			// Removing and adding the view again moves it to the top of the frame, so the selected
			// tab is visible.
			frameContainer.removeView( activeView );
			activeView.setTabCount( tabCount );
			frameContainer.addView( activeView );
		}
		for ( TabTabChildView tabView : tabViews ) {
			if ( tabView.tabInfo.selected ) {
				tabView.resumeWebView();
			} else {
				// Tabs that are not selected are stopped, not just paused.
				tabView.stopForReload();
			}
		}
	}

	public void pauseAllTabs( ) {
		for ( TabTabChildView tabView : tabViews ) {
			tabView.pauseAllVideos();
		}
	}

	public void resumeTabs( ) {
		for ( TabTabChildView tabView : tabViews ) {
			if ( tabView.tabInfo.selected ) {
				tabView.playAllVideos();
			} else {
				tabView.pauseAllVideos();
			}
		}
	}

	@Override
	public void onResume( ) {
		super.onResume();
	}

	@Override
	public void showSite( BookmarkItem webPage ) {
		// Incremented before binding, so with 2 open tabs the new child is bound with 3.
		tabCount++;
		addTabView( webPage, true );
		navigationFragment.addTab( webPage );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		loadTabs();
	}

	private void loadTabs( ) {
		presenter.hideProgress();
	}

	private void addTabSilently( BookmarkItem tab ) {
		tabCount++;
		addTabView( tab, false );
	}

	private void addTabView( BookmarkItem tab, boolean addedByUser ) {
		TabTabChildView childView = new TabTabChildView( getContext() );
		// The home page is read from preferences for each new tab, so a changed setting applies to
		// tabs added later.
		String homePage = new AppPreferences( getContext() ).getHomePage();
		childView.bindTab( tabCount, tab, this, homePage );
		tabViews.add( childView );
		frameContainer.addView( childView );
		// A tab the user adds becomes the only running web view. Silent adds leave the choice to
		// showSites.
		if ( addedByUser ) {
			for ( TabTabChildView view : tabViews ) {
				if ( view != childView ) {
					view.pauseWebView();
				}
			}
			childView.resumeWebView();
		}
	}

	public void createTab( BookmarkItem tab ) {
		// Caps the number of open tabs at 10; the request is dropped with a message.
		if ( tabViews.size() == 10 ) {
			showMessage( R.string.max_tab_alert );
			return;
		}
		// With no tab given, a new home tab is created whose thumbnail is not yet loaded. The tab
		// is marked selected before it is handed to the presenter.
		if ( tab == null ) {
			tab = new BookmarkItem();
			tab.name = getString( R.string.home );
			tab.thumbnailLoaded = false;
		} else {
			tab.thumbnailLoaded = true;
		}
		tab.selected = true;
		presenter.updateSite( tab );
	}

	public void toggleDrawer( ) {
		if ( drawer.isDrawerOpen( Gravity.START ) ) {
			drawer.closeDrawer( Gravity.START );
		} else {
			drawer.openDrawer( Gravity.START );
		}
	}

	/**
	 * Returns true when the caller should handle the back press itself. This happens with no tabs,
	 * with no selected tab, or when the active tab could not go back. Closing the drawer counts as
	 * handled and returns false.
	 */
	public boolean handleBackPress( ) {
		if ( drawer.isDrawerOpen( Gravity.START ) ) {
			drawer.closeDrawer( Gravity.START );
		} else if ( tabCount >= 1 ) {
			TabTabChildView activeView = getActiveTab();
			return activeView == null || !activeView.handleBackPress();
		} else {
			return true;
		}
		return false;
	}

	public TabTabChildView getActiveTab( ) {
		TabTabChildView activeView = null;
		for ( TabTabChildView tab : tabViews ) {
			if ( tab.tabInfo.selected ) {
				activeView = tab;
				break;
			}
		}
		return activeView;
	}

	public void closeOtherTabs( int tabIndex ) {
		// Keeps only the chosen view. The others leave the list and the container with their web
		// views destroyed, the history cache is cleared, and the count resets to 1.
		tabCount = 1;
		TabTabChildView view = tabViews.get( tabIndex );
		for ( TabTabChildView other : tabViews ) {
			if ( other != view ) {
				other.destroyWebView();
			}
		}
		clearHistoryCache();
		tabViews.clear();
		tabViews.add( view );
		frameContainer.removeAllViews();
		frameContainer.addView( view );
		view.resumeWebView();
		view.setTabCount( tabCount );
	}

	/**
	 * The removed view is destroyed and its saved history deleted. getActiveTab must then find a
	 * selected view, because its result is used directly.
	 */
	public void closeTab( int index, BookmarkItem tabInfo ) {
		tabCount--;
		TabTabChildView tabView = tabViews.get( index );
		tabView.destroyWebView();
		tabView.deleteHistoryState();
		tabViews.remove( index );
		frameContainer.removeView( tabView );
		TabTabChildView activeView = getActiveTab();
		activeView.resumeWebView();
		activeView.setTabCount( tabCount );
		// Rebuilds the frame with the other tabs first and the active tab last, so it is on top,
		// and gives every tab the new count.
		frameContainer.removeAllViews();
		for ( TabTabChildView view : tabViews ) {
			if ( !view.equals( activeView ) ) {
				view.setTabCount( tabCount );
				frameContainer.addView( view );
			}
		}
		frameContainer.addView( activeView );
	}

	public void switchToTab( int tabIndex, BookmarkItem tab ) {
		TabTabChildView newTab = tabViews.get( tabIndex );
		for ( TabTabChildView view : tabViews ) {
			if ( view != newTab ) {
				view.pauseWebView();
			}
		}
		// Moving the chosen view to the end of the frame's children draws it on top of the paused
		// tabs.
		frameContainer.removeView( newTab );
		newTab.setTabCount( tabCount );
		frameContainer.addView( newTab );
		newTab.resumeWebView();
		// Opens the drawer if it is closed and closes it if it is open.
		toggleDrawer();
	}

	public void updateTab( BookmarkItem tabInfo ) {
		navigationFragment.updateTab( tabInfo );
	}

	public void applyHomePage( ) {
		String homePage = new AppPreferences( getContext() ).getHomePage();
		for ( TabTabChildView view : tabViews ) {
			if ( view.tabInfo.selected ) {
				// Only the first selected tab loads the home page.
				view.loadHomeUrl( homePage );
				break;
			}
		}
		toggleDrawer();
	}

	public void startDownload( DownloadItem downloadItem, String altName, String videoUrl,
							   String referrer ) {
		( (MainActivity) getActivity() ).startDownload( downloadItem, altName, videoUrl, referrer );
	}

	public void startDownloadDetailed( DownloadItem downloadItem, String altName, String videoUrl,
									   String referrer, String extension, String mediaType ) {
		( (MainActivity) getActivity() ).startDownloadWithExt( downloadItem, altName, videoUrl, referrer,
				extension, mediaType );
	}

	public void selectPage( int position ) {
		MainActivity activity = (MainActivity) getActivity();
		// getActivity() is null while the fragment is detached, so the page change is then
		// skipped.
		if ( activity != null ) {
			activity.selectPage( position );
		}
	}

	public void goForward( ) {
		boolean success = false;
		for ( TabTabChildView view : tabViews ) {
			if ( view.tabInfo.selected ) {
				success = view.goForwardPage();
				break;
			}
		}
		if ( success ) {
			toggleDrawer();
		} else {
			showMessage( R.string.go_next_site_alert );
		}
	}

	public void goBack( ) {
		boolean success = false;
		for ( TabTabChildView view : tabViews ) {
			if ( view.tabInfo.selected ) {
				// Back navigation reuses the tab's back handling; its result decides between
				// closing the drawer and showing the alert.
				success = view.handleBackPress();
				break;
			}
		}
		if ( success ) {
			toggleDrawer();
		} else {
			showMessage( R.string.go_back_site_alert );
		}
	}

	public void saveHistoryStates( ) {
		for ( TabTabChildView view : tabViews ) {
			view.saveHistoryState();
		}
	}

	public void clearHistoryCache( ) {
		// Deletes only the direct entries of the cache folder, then the folder itself.
		String path = getContext().getApplicationContext().getCacheDir().getPath() + "/HistoryWebView";
		File folder = new File( path );
		if ( folder.exists() ) {
			File[] contents = folder.listFiles();
			for ( File file : contents ) {
				file.delete();
			}
			folder.delete();
		}
	}
}
