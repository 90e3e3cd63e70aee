/*
 * Hosts the app's four main pages (web tabs, history, downloading, complete) in a pager driven by
 * a bottom navigation bar. onCreate builds the pager, starts ads or loads data, wires the bar,
 * records a toast offset, asks DownloadService to start all downloads and jumps to the page named
 * by any download intent. Non-pro builds wait for the ad controller's onStartAdFinished before
 * loading data and possibly prompting for the pro version, while pro builds load at once. Badges
 * on the downloading and complete items read counts from the data store. Back presses pass through
 * each page's own state before reaching the presenter.
 */
package com.obralix.videodownloader.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.BuildFlags;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.ui.base.BaseActivity;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.custom_view.BottomNavigationViewEx;
import com.obralix.videodownloader.ui.custom_view.CustomViewPager;
import com.obralix.videodownloader.ui.screen_player.ActivityVideoPlayer;
import com.obralix.videodownloader.ui.screen_player.PlaylistData;
import com.obralix.videodownloader.ui.tab_complete.TabCompleteFragment;
import com.obralix.videodownloader.ui.tab_downloading.TabDownloadingFragment;
import com.obralix.videodownloader.ui.tab_history.TabHistoryFragment;
import com.obralix.videodownloader.ui.tab_history.history.HistoryFragment;
import com.obralix.videodownloader.ui.tab_tab.TabTabFragment;
import com.obralix.videodownloader.util.LogUtils;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.ads.AdController;
import com.obralix.videodownloader.util.ads.AdHolder;
import com.obralix.videodownloader.util.ads.AdViewHelper;

import java.util.ArrayList;

public class MainActivity extends BaseActivity<MainPresenter>
        implements MainView {

    @BindView(R.id.fr_bottom_banner)
    FrameLayout frBottomBanner;
    @BindView(R.id.bnv_bottombar)
    BottomNavigationViewEx bnvBottomBar;
    @BindView(R.id.pager_main)
    CustomViewPager pagerMain;

    /**
     * Both badges stay null until first updated. The update methods then create them and reuse the
     * same views afterwards.
     */
    public q.rorbin.badgeview.Badge downloadingBadge, completeBadge;

    /**
     * Kept as fields so that button handlers and callbacks can dismiss the dialog they belong to.
     */
    private AlertDialog exitDialog, proDialog;

    private MainPagerAdapter pagerAdapter;
    /**
     * Null in pro builds. showExitAds and the lifecycle methods use that to skip ad calls.
     */
    private AdController adsController;
    /**
     * Stays null until loadAd runs, two seconds after start in non-pro builds, and showExitDialog
     * passes null for the ad view while it is absent.
     */
    private AdHolder adHolder;

    /**
     * The list order fixes the page index used throughout: 0 web tabs, 1 history, 2 downloading, 3
     * complete. The four fragments are created once per activity instance, when this initializer
     * runs.
     */
    private ArrayList<BaseFragment> tabFragments = new ArrayList<BaseFragment>() {
        {
            add(TabTabFragment.newInstance());
            add(TabHistoryFragment.newInstance());
            add(TabDownloadingFragment.newInstance());
            add(TabCompleteFragment.newInstance());
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return new MainPresenterImpl<>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed on, so the support fragment manager restores no earlier
        // fragments and the pager starts from the freshly built tabFragments.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The pager must exist before handleDownloadIntent switches pages, and the bottom bar
        // listener is installed by setupBottomBar.
        setupViewPager();
        // initAds chooses between the ad flow and loading data immediately. In the ad flow,
        // loading waits for onStartAdFinished.
        initAds();
        setupBottomBar();
        measureBottomBar();
        DownloadService.startAllDownloads(this);
        handleDownloadIntent();
    }

    /**
     * An item with status 3 routes to page 3 and recounts that badge, and any other status routes
     * to page 2. Nothing changes if the pager already shows the target page. For example, an item
     * with status 1 arriving while page 0 shows moves the pager to page 2.
     */
    private void handleDownloadIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("EXTRA_ITEMDOWNLOAD")) {
            DownloadItem item = intent.getParcelableExtra("EXTRA_ITEMDOWNLOAD");
            if (item.getStatus() == 3) {
                if (pagerMain != null) {
                    if (pagerMain.getCurrentItem() != 3) {
                        pagerMain.setCurrentItem(3);
                        updateCompleteBadge(true);
                    }
                }
            } else {
                if (pagerMain != null) {
                    if (pagerMain.getCurrentItem() != 2) {
                        pagerMain.setCurrentItem(2);
                    }
                }
            }
        }
    }

    /**
     * Waits for a layout pass, when the bar has a real position and height, then stores a vertical
     * toast offset in BaseApplication. The listener removes itself first, so the work runs only
     * once.
     */
    public void measureBottomBar() {
        bnvBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bnvBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        int[] location = new int[2];
                        bnvBottomBar.getLocationOnScreen(location);
                        // Example: a bar whose top is at screen y 1800 with height 56 gives 1800 -
                        // 112 - 30 = 1658.
                        BaseApplication.toastOffsetY = location[1] - bnvBottomBar.getHeight() * 2 - 30;
                    }
                }
        );
    }

    /**
     * Counts opens only while neither a pro build nor the pro app is present and the prompt has
     * not been turned off. Stored counts 0 and 1 are incremented. At 2 the count resets to 0 and
     * the dialog appears, so it shows on every third qualifying call.
     */
    private void showProDialogIfNeeded() {
        if (!MediaUtils.isProInstalled() && !BuildFlags.IS_PRO) {
            if (DataManager.getInstance().getDataStore().isShowAskProDialog()) {
                int promptCount = DataManager.getInstance().getDataStore().getOpenCount();
                if (promptCount >= 2) {
                    DataManager.getInstance().getDataStore().setOpenCount(0);

                    showGetProDialog();
                } else {
                    DataManager.getInstance().getDataStore().setOpenCount(++promptCount);
                }
            }
        }
    }

    /**
     * Builds a dialog with three buttons, and each one dismisses the dialog and clears proDialog.
     * The ok button also opens the store page for the pro version. The no button also stores the
     * flag that makes showProDialogIfNeeded stop prompting.
     */
    private void showGetProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDanger);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_get_pro, null);

        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from dismissing is ignored, so opening the store below still
                    // runs.
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                } catch (Exception ignored) {
                }

                MediaUtils.openProVersionStore(MainActivity.this);
            }
        });

        contentView.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        contentView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before dismissal, so it takes effect even if dismissing
                // throws.
                DataManager.getInstance().getDataStore().setShowAskProDialog(false);

                try {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        builder.setView(contentView);
        proDialog = builder.create();

        // Neither back nor a touch outside closes it, so one of the three buttons must be used.
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);

        try {
            // Showing is skipped while the activity is finishing, and any exception from show is
            // ignored.
            if (!isFinishing()) {
                proDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /*===================================== BADGE ===============================================*/

    public void updateDownloadingBadge(boolean restore) {
        // With restore, the stored count is recounted from the repository before it is read. A zero
        // count hides an existing badge.
        if (restore)
            DataManager.getInstance().getDataStore().updateBadgerDownload(0);

        int downloadingBadgeValue = DataManager.getInstance().getDataStore().getBadgerDownload();
        if (downloadingBadgeValue == 0 && downloadingBadge != null) {
            downloadingBadge.hide(true);
            return;
        }
        // With no badge yet, one is created, even for a zero count, and bound to bar item 2,
        // matching the downloading page. Later calls update the number and rebind the same view.
        if (downloadingBadge == null) {
            downloadingBadge = new q.rorbin.badgeview.QBadgeView(this)
                    .setBadgeNumber(downloadingBadgeValue)
                    .setGravityOffset(15.0F, 2.0F, true)
                    .bindTarget(bnvBottomBar.getBottomNavigationItemView(2))
                    .setOnDragStateChangedListener(null);
        } else {
            downloadingBadge.setBadgeNumber(downloadingBadgeValue)
                    .setBadgeNumber(downloadingBadgeValue)
                    .setGravityOffset(15.0F, 2.0F, true).bindTarget(bnvBottomBar.getBottomNavigationItemView(2));
        }
    }

    /**
     * Follows updateDownloadingBadge for the complete counter and bar item 3: restore recounts,
     * zero hides an existing badge, and otherwise the badge is created or updated.
     */
    public void updateCompleteBadge(boolean restore) {
        if (restore)
            DataManager.getInstance().getDataStore().updateBadgerComplete(0);

        int completeBadgeValue = DataManager.getInstance().getDataStore().getBadgerComplete();

        if (completeBadgeValue == 0 && completeBadge != null) {
            completeBadge.hide(true);
            return;
        }
        if (completeBadge == null) {
            completeBadge = new q.rorbin.badgeview.QBadgeView(this)
                    .setBadgeNumber(completeBadgeValue)
                    .setGravityOffset(15.0F, 2.0F, true)
                    .bindTarget(bnvBottomBar.getBottomNavigationItemView(3))
                    .setOnDragStateChangedListener(null);
        } else
            completeBadge.setBadgeNumber(completeBadgeValue)
                    .setBadgeNumber(completeBadgeValue)
                    .setGravityOffset(15.0F, 2.0F, true)
                    .bindTarget(bnvBottomBar.getBottomNavigationItemView(3));
    }

    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabFragments);
        pagerMain.setAdapter(pagerAdapter);
        // A limit of 4 keeps every one of the four pages alive while another page is shown.
        pagerMain.setOffscreenPageLimit(4);
        pagerMain.setPagingEnabled(false);
        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar's checked item in step with the page. The web tabs resume only
                // when page 0 is selected, and every other page pauses them.
                bnvBottomBar.getMenu().getItem(position).setChecked(true);
                BaseFragment currentFragment = tabFragments.get(position);
                if (currentFragment instanceof TabTabFragment) {
                    ((TabTabFragment) tabFragments.get(0)).resumeTabs();
                } else {
                    ((TabTabFragment) tabFragments.get(0)).pauseAllTabs();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setupBottomBar() {
        bnvBottomBar.setOnNavigationItemSelectedListener(this::onNavItemSelected);
    }

    /**
     * Leaving history or complete first cancels that page's selection, then the item id picks the
     * page by index. Returning true marks the item selected, and an unknown id returns false.
     */
    private boolean onNavItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.nav_history) {
            if (tabFragments.get(1) != null) {
                ((TabHistoryFragment) tabFragments.get(1)).cancelSelection();
            }
        }
        if (menuItem.getItemId() != R.id.nav_complete) {
            if (tabFragments.get(3) != null) {
                ((TabCompleteFragment) tabFragments.get(3)).cancelSelection();
            }
        }
        switch (menuItem.getItemId()) {
            case R.id.nav_complete: {
                pagerMain.setCurrentItem(3);
                pauseTabTabVideos();
                // Opening the complete page recounts and refreshes its badge.
                updateCompleteBadge(true);
                return true;
            }
            case R.id.nav_downloading: {
                pagerMain.setCurrentItem(2);
                pauseTabTabVideos();
                return true;
            }
            // If the web tabs page is already visible, tapping its item also toggles its drawer.
            // Videos on the active tab resume in either case.
            case R.id.nav_tab: {
                if (tabFragments.get(0) != null) {
                    TabTabFragment tabTabFragment = (TabTabFragment) tabFragments.get(0);
                    if (tabTabFragment.getUserVisibleHint())
                        tabTabFragment.toggleDrawer();
                }
                pagerMain.setCurrentItem(0);
                playTabTabVideos();
                return true;
            }
            case R.id.nav_history: {
                pagerMain.setCurrentItem(1);
                pauseTabTabVideos();
                return true;
            }
        }
        return false;
    }

    /*============================================== ADS ================================================*/

    private void initAds() {
        // Non-pro builds start the ad controller, whose onStartAdFinished later loads data. They
        // also load an AdHolder two seconds later for the exit dialog. Pro builds skip ads and
        // load data at once.
        if (!BuildFlags.IS_PRO) {
            adsController = new AdController(getActivityContext(), this);
            adsController.start();
            new Handler().postDelayed(this::loadAd, 2000);
        } else {
            loadData();
        }
    }

    private void loadAd() {
        adHolder = new AdHolder();
        adHolder.load(context, null);
    }

    /*================================== OVERRIDE METHOD ==========================================*/

    private void loadData() {
        // Storage permissions are requested before data loads, both through the presenter.
        presenter.requestStoragePermissions();
        presenter.loadAllData();
    }

    /**
     * Called by the ad controller when its start phase ends. In non-pro builds this is what
     * triggers loadData and the pro prompt check.
     */
    @Override
    public void onStartAdFinished() {
        loadData();
        showProDialogIfNeeded();
    }

    @Override
    public void showExitAds() {
        // Without an ad controller, as in pro builds, the plain exit dialog is shown directly.
        if (adsController != null)
            adsController.showExitAd();
        else
            showExitDialog();
    }

    @Override
    public void onAdsClosed() { }

    /**
     * Shows an exit confirmation holding the preloaded ad view when one exists and a
     * never-show-again box. Yes finishes the activity after a short delay, and cancel only closes
     * the dialog.
     */
    @Override
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_exit_app);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        LinearLayout containerLayout = contentView.findViewById(R.id.ll_ads_container_exit);
        AdViewHelper.attachAdView(containerLayout, adHolder != null ? adHolder.getAdView() : null);

        AppCompatCheckBox checkBox = contentView.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener(MainActivity::onNeverShowAgainChanged);
        builder.setView(contentView);

        builder.setPositiveButton(R.string.action_yes, this::onExitConfirmed);
        builder.setNegativeButton(R.string.action_cancel, MainActivity::onExitCancelled);
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * A checked box stores false for showing the exit dialog, and an unchecked box stores true.
     * The value is written as soon as the box changes, even if the dialog is then cancelled.
     */
    private static void onNeverShowAgainChanged(CompoundButton compoundButton, boolean isChecked) {
        DataManager.getInstance().getDataStore().setShowExitDialog(!isChecked);
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        exitDialog.dismiss();
        finishDelayed();
    }

    private static void onExitCancelled(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Finish is posted 150 ms later rather than called inline, so it runs after the current click
     * and dismissal have been handled.
     */
    private void finishDelayed() {
        new Handler().postDelayed(this::finish, 150);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsController != null) {
            adsController.resume();
        }
        // The bottom frame is handed to the base activity's banner logic on every resume.
        showBannerAd(frBottomBanner);
    }

    @Override
    protected void onPause() {
        // Each tab's history state is saved whenever the activity pauses, whatever page is shown.
        super.onPause();
        ((TabTabFragment) tabFragments.get(0)).saveHistoryStates();
    }

    /**
     * This helper and the three after it share one pattern: fetch the page 0 fragment and call a
     * single method on its active tab.
     */
    public void pauseTabTabVideos() {
        final TabTabFragment tabTabFragment = (TabTabFragment) tabFragments.get(0);
        if (tabTabFragment != null) {
            tabTabFragment.getActiveTab().pauseAllVideos();
        }
    }

    public void playTabTabVideos() {
        final TabTabFragment tabTabFragment = (TabTabFragment) tabFragments.get(0);
        if (tabTabFragment != null) {
            tabTabFragment.getActiveTab().playAllVideos();
        }
    }

    public void refreshTabTab() {
        final TabTabFragment tabTabFragment = (TabTabFragment) tabFragments.get(0);
        if (tabTabFragment != null) {
            tabTabFragment.getActiveTab().reloadPage();
        }
    }

    public void restoreTabTab() {
        final TabTabFragment tabTabFragment = (TabTabFragment) tabFragments.get(0);
        if (tabTabFragment != null) {
            tabTabFragment.getActiveTab().resumeWebView();
        }
    }

    /**
     * Routes like handleDownloadIntent for an intent delivered to the running activity. After
     * switching pages it also reloads and resumes the active web tab. Nothing runs if the pager
     * already shows the target page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logError("onNewIntent");
        if (intent != null && intent.hasExtra("EXTRA_ITEMDOWNLOAD")) {
            DownloadItem item = intent.getParcelableExtra("EXTRA_ITEMDOWNLOAD");
            if (item.getStatus() == 3) {
                if (pagerMain != null) {
                    if (pagerMain.getCurrentItem() != 3) {
                        pagerMain.setCurrentItem(3);
                        updateCompleteBadge(true);
                        refreshTabTab();
                        restoreTabTab();
                    }
                }

            } else {
                if (pagerMain != null) {
                    if (pagerMain.getCurrentItem() != 2) {
                        pagerMain.setCurrentItem(2);
                        refreshTabTab();
                        restoreTabTab();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adsController != null) {
            adsController.pause();
        }
    }

    /**
     * Back is offered in order to the web tabs page, the complete page's selection, any history
     * list in selection mode, the fragment back stack and finally the presenter. The first one
     * that consumes the press ends the chain.
     */
    @Override
    public void onBackPressed() {
        //Receive onBack Event first
        if (pagerMain.getCurrentItem() == 0 && !((TabTabFragment) tabFragments.get(0)).handleBackPress()) {
            // On page 0, a false result from handleBackPress ends processing here. Only true lets
            // the press continue to the later checks.
            return;
        }

        if (pagerMain.getCurrentItem() == 3) {//Complete Tab
            //Check backpress in selection mode
            TabCompleteFragment tabFragment = (TabCompleteFragment) tabFragments.get(3);
            if (tabFragment != null && tabFragment.getUserVisibleHint()) {
                if (tabFragment.handleBackPressed()) {
                    tabFragment.cancelSelection();
                    return;
                }
            }
        }

        if (pagerMain.getCurrentItem() == 1) {//History Tab
            TabHistoryFragment tabHistoryFragment = (TabHistoryFragment) tabFragments.get(1);
            if (tabHistoryFragment != null && tabHistoryFragment.getUserVisibleHint()) {
                // Every child fragment of the history page is cast to HistoryFragment. The first
                // one in selection mode has its selection cleared and consumes the press.
                for (Fragment fragment : tabHistoryFragment.getChildFragmentManager().getFragments()) {
                    HistoryFragment historyFragment = (HistoryFragment) fragment;
                    if (historyFragment.isInSelectionMode()) {
                        historyFragment.clearSelection();
                        return;
                    }
                }
            }
        }

        // Back stack entries are popped by the default handling before the presenter ever sees the
        // press.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        if (presenter != null) {
            presenter.handleBackPress();
        }
    }

    /**
     * Switches to page 0 and opens the url in a new tab, stamped with the current time.
     */
    public void openUrlInTab(String url) {
        pagerMain.setCurrentItem(0);//Switch to Tab Tab
        if (tabFragments.get(0) != null) {
            ((TabTabFragment) tabFragments.get(0)).createTab(new BookmarkItem(url, System.currentTimeMillis()));
        }
    }

    /**
     * Looks up an existing record by url and name. A record not yet complete is marked
     * for restart and cancelled; otherwise it is removed from the complete list and downloaded
     * again. With no record, a new download starts. The downloadItem parameter is not read.
     */
    public void startDownload(final DownloadItem downloadItem, String altName, String videoUrl, String referrer) {
        DownloadItem item = DataManager.getInstance().getRepository().findDownload(videoUrl, altName);
        if (item != null) {
            if (!item.isComplete()) {
                item.restart = true;
                // restart is set on the found record before cancelDownload receives it.
                DownloadService.cancelDownload(context, item);
                showMessage(R.string.msg_start_download);
            } else if (tabFragments.get(3) != null) {
                ((TabCompleteFragment) tabFragments.get(3)).deleteItem(item);
                if (tabFragments.get(2) != null) {
                    TabDownloadingFragment tabFragment = ((TabDownloadingFragment) tabFragments.get(2));
                    // The file name joins altName directly with whatever findVideoExtension
                    // returns for the url, and no separator is added here.
                    final String fileName = altName + MediaUtils.findVideoExtension(videoUrl);
                    tabFragment.restartDownload(new DownloadItem(fileName, altName, videoUrl, referrer, false));
                    showMessage(R.string.msg_start_download);
                }
            }
        } else {
            if (tabFragments.get(2) != null) {
                TabDownloadingFragment tabFragment = ((TabDownloadingFragment) tabFragments.get(2));
                final String fileName = altName + MediaUtils.findVideoExtension(videoUrl);
                tabFragment.restartDownload(new DownloadItem(fileName, altName, videoUrl, referrer, false));
                showMessage(R.string.msg_start_download);
            }
        }
    }

    /**
     * Follows startDownload, but the file name is altName, a dot and the given extension, and each
     * new item carries mediaType. For example, altName clip with extension mp4 gives clip.mp4. The
     * downloadItem parameter is not read.
     */
    public void startDownloadWithExt(final DownloadItem downloadItem, String altName, String videoUrl, String referrer, final String extension, String mediaType) {
        DownloadItem itemFromDownloadDb = DataManager.getInstance().getRepository().findDownload(videoUrl, altName);
        if (itemFromDownloadDb != null) {

            if (!itemFromDownloadDb.isComplete()) {
                itemFromDownloadDb.restart = true;
                DownloadService.cancelDownload(context, itemFromDownloadDb);
                showMessage(R.string.msg_start_download);
            } else if (tabFragments.get(3) != null) {
                ((TabCompleteFragment) tabFragments.get(3)).deleteItem(itemFromDownloadDb);
                if (tabFragments.get(2) != null) {
                    TabDownloadingFragment tabFragment = ((TabDownloadingFragment) tabFragments.get(2));
                    final String fileName = altName + "." + extension;
                    tabFragment.restartDownload(new DownloadItem(fileName, altName, videoUrl, referrer, false, mediaType));
                    showMessage(R.string.msg_start_download);
                }
            }
        } else {
            if (tabFragments.get(2) != null) {
                TabDownloadingFragment tabFragment = ((TabDownloadingFragment) tabFragments.get(2));
                final String fileName = altName + "." + extension;
                tabFragment.restartDownload(new DownloadItem(fileName, altName, videoUrl, referrer, false, mediaType));
                showMessage(R.string.msg_start_download);
            }
        }
    }

    public void openVideoPlayer(PlaylistData playlistData) {
        ActivityVideoPlayer.start(this, playlistData);
    }

    /**
     * The position follows the page order of tabFragments, from 0 to 3.
     */
    public void selectPage(int position) {
        pagerMain.setCurrentItem(position);
    }

}
