/*
 * Runs one browser tab as a layout holding an address and search bar with suggestions, a grid of
 * start sites and a WebView. The WebView clients react to page start, finish, title, icon and
 * resource events: they keep the tab record (name, link, icon), write recents and tabs through
 * DataManager, and inject JavaScript that calls back into VideoJsBridge under the name "browser".
 * The bridge and onLoadResource fill sniffedMedia, currentVideoUrl, idByUrl and the static
 * videoDataCache, and enable or disable the download button. Pressing that button asks for storage
 * permission and opens BottomSheetFragment, which calls back through getVideos, saveVideos,
 * downloadVideo, playVideo and dismiss. bindTab must run after construction; WebView state is kept
 * in a cache file named after tabInfo.rowId.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.data.models.FormatList;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.data.models.SearchSuggestionAdapter;
import com.obralix.videodownloader.data.models.VideoFormat;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.share.SourceConstants;
import com.obralix.videodownloader.ui.custom_view.InstantAutoComplete;
import com.obralix.videodownloader.ui.frm.BottomSheetFragment;
import com.obralix.videodownloader.ui.main.IntroActivity;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.screen_player.PlaylistData;
import com.obralix.videodownloader.ui.settings.SettingActivity;
import com.obralix.videodownloader.util.ExternalLinkHandler;
import com.obralix.videodownloader.util.FileUrlChecker;
import com.obralix.videodownloader.util.LogUtils;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.NetworkUtils;
import com.obralix.videodownloader.util.PermissionHelper;
import com.obralix.videodownloader.util.VideoFormats;
import com.obralix.videodownloader.util.VideoScripts;
import com.utility.UtilsLib;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Implements the bottom sheet callback so the sheet this tab opens can read and store the cached
 * download items and start downloads or playback through the hosting fragment.
 */
public class TabTabChildView extends RelativeLayout implements BottomSheetFragment.BottomSheetCallback {

    /**
     * These views are injected by ButterKnife.bind in initViews from the inflated layout, so they
     * stay null until the constructor has finished.
     */
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fabDownload)
    FloatingActionButton fabDownload;
    @BindView(R.id.llButton)
    LinearLayout llButton;
    @BindView(R.id.homePage)
    RecyclerView gvHomePage;
    @BindView(R.id.btn_how_to)
    View btnHowTo;
    @BindView(R.id.rlWebView)
    View rlWebView;
    @BindView(R.id.home_view)
    View homeViewContainer;
    @BindView(R.id.tvNumber)
    TextView tvNumber;
    @BindView(R.id.imgCancel)
    ImageView imgCancel;
    /**
     * Serves as both address bar and search box; its text is also rewritten whenever a page
     * finishes, gets a title or is loaded from code.
     */
    @BindView(R.id.searchText)
    InstantAutoComplete searchText;
    @BindView(R.id.imgRefresh)
    ImageView imgRefresh;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    /**
     * Built again on every showMoreMenu call; the earlier instance is dismissed first so only one
     * popup is open at a time.
     */
    private PopupWindow moreMenu;

    /**
     * URL last recorded as a visited page. reloadPage loads it, it decides whether a new recent
     * entry is written, and stopOrClearSearch empties it.
     */
    private String lastUrl;
    private SearchSuggestionAdapter suggestionAdapter;
    /**
     * Holds the list behind the dropdown rows, because item clicks are resolved by position in
     * this list; it has to be replaced together with the adapter cursor.
     */
    private FormatList suggestions;
    private TabTabFragment tabListener;
    /**
     * Static, so it is shared by every tab and swapped for a new empty table whenever any tab
     * starts loading a page. Keys are page or download URLs, values are the items the bottom sheet
     * lists.
     */
    public static Hashtable<String, List<DownloadItem>> videoDataCache = new Hashtable<>();
    /**
     * Substrings read from a string-array resource; a loaded resource whose lower-cased URL
     * contains any of them is recorded in sniffedMedia.
     */
    private String[] videoUrlFilters;
    /**
     * Media or document URL reported by the injected scripts. A non-empty value makes
     * showDownloadSheet open the sheet in THREE mode; onPageStarted resets it to null.
     */
    private String currentVideoUrl;
    /**
     * Last video id reported through genIdDaily or genIdVimeo. disableFab and updateFabState
     * compare against it so repeated reports of the same id do nothing.
     */
    String currentVideoId;
    private SSLSocketFactory sslSocketFactory;
    /**
     * Media URLs seen on the current page. It is replaced on page start and on a "novideo" log,
     * and handed to the bottom sheet in ONE mode.
     */
    private SniffedMedia sniffedMedia;
    private MediaUtils.Quantity sourceType;
    /**
     * Maps a page URL to the video id extracted for it by the injected scripts; showDownloadSheet
     * reads it with the current page URL.
     */
    Hashtable<String, String> idByUrl = new Hashtable<>();
    /**
     * Trimmed text of the last query sent for suggestions; typing the same text again clears the
     * dropdown instead of querying again.
     */
    private String lastSearchText = "";
    /**
     * Whether the web area rather than the home grid is shown; recents and tab link sync in
     * onPageFinished happen only while it is true.
     */
    private boolean webViewVisible = false;
    /**
     * Set on page start and cleared on finish, error or 100 percent progress. It turns the cancel
     * button into stop-loading and keeps the keyboard open on clicks while loading.
     */
    private boolean pageLoading = false;
    /**
     * Set by stopForReload so the next resumeWebView reloads the page instead of only resuming the
     * WebView.
     */
    boolean reloadPending = false;
    /**
     * Kept so a second download tap while the sheet's dialog is showing is ignored, and so
     * dismissBottomSheet can close it.
     */
    private BottomSheetFragment bottomSheet = null;
    /**
     * Persistent tab record; its link, name and thumbnail are updated from page events and saved
     * with saveTab after each change.
     */
    public BookmarkItem tabInfo;
    /**
     * Handles non-network URLs that handleSpecialUrl does not take, before the WebView would
     * otherwise try them.
     */
    private ExternalLinkHandler externalLinkHandler;

    /**
     * Only inflates and binds views; bindTab must be called before the tab can be used, since it
     * sets up the WebView, the search bar and tabInfo.
     */
    public TabTabChildView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The layout is inflated into this view itself, and ButterKnife must bind before any field
     * view is touched.
     */
    private void initViews() {
        inflate(getContext(), R.layout.fragment_tab_tab_child, this);
        ButterKnife.bind(this);
        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        sniffedMedia = new SniffedMedia();
        videoUrlFilters = getResources().getStringArray(R.array.videourl_filters);
        // The context is cast to Activity here and to AppCompatActivity in showDownloadSheet, so
        // this view must be created with an activity context.
        externalLinkHandler = new ExternalLinkHandler((Activity) getContext());
    }

    /**
     * Turns formats into cursor rows whose columns match the from/to arrays in initSearchBar; the
     * row index is the _ID. For two formats the cursor has rows with ids 0 and 1, each carrying
     * label, URL and type.
     */
    private void updateSuggestions(List<VideoFormat> formats) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, "title",
                "link", "type"});
        for (int i = 0; i < formats.size(); i++) {
            matrixCursor.addRow(new Object[]{i, formats.get(i).getLabel(), formats.get(i).getUrl(),
                    formats.get(i).getType()});
        }
        // changeCursor closes the previous cursor, so each update releases the older rows.
        suggestionAdapter.changeCursor(matrixCursor);
    }

    /**
     * Null check lets the network error callback run before initSearchBar has created the adapter.
     */
    private void clearSuggestions() {
        if (suggestionAdapter != null) {
            suggestionAdapter.changeCursor(null);
        }
    }

    /**
     * Start URL given to bindTab or loadHomeUrl. When it is empty, a blank page means the home
     * grid; when it is "about:blank", blank pages count as normal pages and give the tab its name
     * from the page title.
     */
    private String initialUrl;

    /**
     * Sets up one tab: keeps the listener and bookmark, builds the site grid, configures WebView
     * and search bar, then either restores saved WebView state, loads the bookmark link, or loads
     * the initial URL. With no saved state, no link and no initial URL, a blank page and the home
     * grid are shown.
     */
    public void bindTab(int number, BookmarkItem bookmark, TabTabFragment tabListener, String initalUrl) {
        this.initialUrl = initalUrl;
        this.tabListener = tabListener;
        this.tabInfo = bookmark;
        // A missing bookmark becomes a new record stamped with the current time, so later code can
        // write link and name into it.
        if (tabInfo == null) {
            tabInfo = new BookmarkItem();
            tabInfo.createdAt = System.currentTimeMillis();
        }

        // Null or non-positive timestamps, for example 0 from a fresh record, are replaced with
        // the current time.
        if (tabInfo.createdAt == null || tabInfo.createdAt <= 0) {
            tabInfo.createdAt = System.currentTimeMillis();
        }

        if (searchText.getText().toString().length() > 0) {
            imgCancel.setVisibility(VISIBLE);
        }

        tvNumber.setText(String.valueOf(number));
        // Start sites are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gvHomePage.setLayoutManager(gridLayoutManager);
        gvHomePage.setAdapter(new SiteAdapter(getContext(), new TabSelectionListener() {
            @Override
            public void onSiteSelected(int index) {
                // A grid entry whose URL is the literal "howtodownload" opens the intro screen
                // instead of loading a page.
                if (SourceConstants.sourceUrls[index].equals("howtodownload"))
                    openHowTo();
                else
                    loadSearchOrUrl(SourceConstants.sourceUrls[index]);
            }
        }));
        fabDownload.setVisibility(GONE);

        // The WebView and search bar must be configured before restoring state or loading, so
        // clients, bridge and adapter are in place for the first page events.
        initWebView();
        initSearchBar();

        // Saved state exists only if saveHistoryState ran earlier for the same tabInfo.rowId.
        Bundle bundle = loadHistoryState();
        if (bundle != null) {
            if (tabInfo != null && !TextUtils.isEmpty(tabInfo.link)) {
                searchText.setText(tabInfo.link);
            }
            // The restored history decides the page shown; the bar only shows the stored link
            // until page events rewrite it.
            webView.restoreState(bundle);
            // A tab restored on the blank page shows the start grid; any other stored link hides
            // it.
            if (tabInfo.link.equals("about:blank")) {
                setHomePageVisibility(VISIBLE);
            } else {
                setHomePageVisibility(View.GONE);
            }
        } else {
            if (tabInfo != null && !TextUtils.isEmpty(tabInfo.link)) {
                loadSearchOrUrl(tabInfo.link);
                setHomePageVisibility(View.GONE);
            } else {
                // No stored link: the initial URL becomes the tab link, and an empty one leads to
                // the blank page with the start grid.
                tabInfo.link = initalUrl;
                searchText.setText(initalUrl);
                if (TextUtils.isEmpty(initalUrl)) {
                    webView.loadUrl("about:blank");
                    setHomePageVisibility(VISIBLE);
                } else {
                    webView.loadUrl(initalUrl);
                    setHomePageVisibility(View.GONE);
                }
            }
        }
    }

    private void setHomePageVisibility(int visibility) {
        gvHomePage.setVisibility(visibility);
        homeViewContainer.setVisibility(visibility);
    }

    private void loadSearchOrUrl(String url) {
        // Closes the dropdown, focus and keyboard first so suggestions do not stay over the
        // loading page.
        if (searchText != null) {
            searchText.dismissDropDown();
            searchText.clearFocus();
            UtilsLib.hideKeyboard(getContext(), searchText);
        }
        if (!url.startsWith("www.") && !url.startsWith("http://") && !url.startsWith("https://") && url.split("[/?#:]")[0].split("\\.").length == 2) {
            url = "www." + url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // Writing the bar triggers the text watcher, so the shown text is the normalised URL.
        searchText.setText(url);
        webView.loadUrl(url);
            setWebVisible(true);
    }

    /**
     * One handler for the toolbar buttons and the download button, told apart by view id.
     */
    @OnClick({R.id.imgMore, R.id.tvNumber, R.id.imgRefresh, R.id.imgCancel, R.id.btn_how_to, R.id.fabDownload})
    public void onClick(View v) {
        // The keyboard stays open for the cancel button and while a page is loading; every other
        // click hides it.
        if (v.getId() != R.id.imgCancel && !pageLoading) {
            UtilsLib.hideKeyboard(getContext(), searchText);
        }

        switch (v.getId()) {
            case R.id.tvNumber:
                openTabList();
                break;
            case R.id.btn_how_to:
                openHowTo();
                break;
            case R.id.imgMore:
                showMoreMenu();
                break;
            case R.id.imgRefresh:
                reloadPage();
                break;
            case R.id.imgCancel:
                stopOrClearSearch();
                break;
            case R.id.fabDownload:
                // Download needs storage permission first; once granted, the sheet opens for the
                // WebView's current URL. Denial and permission errors do nothing.
                PermissionHelper.requestStoragePermissions(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        showDownloadSheet(webView.getUrl());
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                }, new com.tbruyelle.rxpermissions2.RxPermissions((Activity) getContext()), me.jessyan.rxerrorhandler.core.RxErrorHandler.builder().with(getContext()).responseErrorListener(new me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable throwable) {
                    }
                }).build());
                break;
            default:
                break;
        }
    }

    private void openHowTo() {
        getContext().startActivity(new Intent(getContext(), IntroActivity.class));
    }

    /**
     * Asks the hosting fragment to open or close its tab drawer; nothing happens before bindTab
     * sets the listener.
     */
    public void openTabList() {
        if (tabListener != null)
            tabListener.toggleDrawer();
    }


    /**
     * The same button stops a load in progress, or otherwise clears the bar and forgets lastUrl so
     * refresh has nothing to reload.
     */
    public void stopOrClearSearch() {
        if (pageLoading) {
            pageLoading = false;
            if (webView != null) {
                webView.stopLoading();
            }
        } else {
            searchText.setText("");
            lastUrl = "";
        }
    }

    /**
     * Loads lastUrl again instead of calling reload, and makes the web area visible in case the
     * home grid was shown.
     */
    public void reloadPage() {
        webView.loadUrl(lastUrl);
        setWebVisible(true);
    }

    /**
     * Builds the overflow popup from its layout and wires each row to a tab action; every row
     * dismisses the popup after acting.
     */
    public void showMoreMenu() {

        if (moreMenu != null) moreMenu.dismiss();
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.popup_more_tab, null);
        rootView.findViewById(R.id.ll_new_tab).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabListener != null) {
                    // A null argument asks the fragment to open a new tab without a given
                    // bookmark.
                    tabListener.createTab(null);
                }
                moreMenu.dismiss();
            }
        });

        rootView.findViewById(R.id.ll_add_bookmark).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookmark(tabInfo);
                moreMenu.dismiss();
            }
        });

        rootView.findViewById(R.id.ll_copy_link).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink(tabInfo);
                moreMenu.dismiss();
            }
        });

        rootView.findViewById(R.id.ll_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                moreMenu.dismiss();
            }
        });

        rootView.findViewById(R.id.ll_share_link).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink(tabInfo);
                moreMenu.dismiss();
            }
        });

        rootView.findViewById(R.id.ll_homepage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the home page URL from settings and makes it this tab's initial URL
                // through loadHomeUrl.
                loadHomeUrl(DataManager.getInstance().getDataStore().getHomePage());
                moreMenu.dismiss();
            }
        });

        // The popup takes focus and closes on outside touches; setting a background drawable lets
        // those outside touches reach it.
        moreMenu = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreMenu.setOutsideTouchable(true);
        moreMenu.setFocusable(true);
        moreMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        // Only the button's screen y value is used below; the popup is pinned to the top right,
        // shifted by half the button width.
        imgMore.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + imgMore.getWidth();
        anchorRect.bottom = anchorRect.top + imgMore.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        tabListener.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        moreMenu.showAtLocation(imgMore, Gravity.END | Gravity.TOP, imgMore.getWidth() / 2, anchorRect.top);
    }

    /**
     * Sends the tab link as plain text through the system chooser; an empty link only shows a
     * toast.
     */
    private void shareLink(BookmarkItem tabInfo) {
        if (TextUtils.isEmpty(tabInfo.link)) {
            showToast(R.string.link_empty);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.lbl_share));
            sendIntent.putExtra(Intent.EXTRA_TEXT, tabInfo.link);
            getContext().startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.lbl_share)));
        }
    }

    public void dismissMoreMenu() {
        if (moreMenu != null) moreMenu.dismiss();
    }

    public void showToast(int msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refuses an empty link and a link that is already bookmarked. The success toast appears only
     * when saveBookmark has given the bookmark an id.
     */
    public void addBookmark(BookmarkItem tabInfo) {
        if (TextUtils.isEmpty(tabInfo.getLink())) {
            showToast(R.string.link_empty);
        } else if (DataManager.getInstance().getRepository().isBookmarked(tabInfo.link)) {
            showToast(R.string.add_bookmark_exist);
        } else {
            Bookmark bookmark = new Bookmark(tabInfo.name, tabInfo.getLink(), System.currentTimeMillis());
            DataManager.getInstance().getRepository().saveBookmark(bookmark);
            if (bookmark.getId() != null) {
                showToast(R.string.add_bookmark_successful);
            }
        }
    }

    /**
     * Copies the link as an HTML clip whose plain text and HTML are both the link, labelled with
     * the tab name. Without a clipboard service nothing happens and no toast shows.
     */
    public void copyLink(BookmarkItem tabInfo) {
        if (TextUtils.isEmpty(tabInfo.link)) {
            showToast(R.string.link_empty);
        } else {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newHtmlText(tabInfo.name, tabInfo.link, tabInfo.link);
                clipboard.setPrimaryClip(clip);
                showToast(R.string.copy_link_success);
            }
        }
    }

    /**
     * Pairs with resumeWebView when the tab goes to the background.
     */
    public void pauseWebView() {
        webView.onPause();
    }

    /**
     * Stops the current load and marks the tab so the next resumeWebView reloads the page.
     */
    public void stopForReload() {
        if (webView != null) {
            reloadPending = true;
            webView.stopLoading();
        }
    }

    /**
     * A pending reload runs once and clears the flag; otherwise the WebView is just resumed.
     */
    public void resumeWebView() {
        if (reloadPending) {
            webView.reload();
            reloadPending = false;
        } else {
            webView.onResume();
        }
    }

    /**
     * Pauses and stops before destroying; the WebView cannot be used after this, so no other
     * method of this tab may be called afterwards.
     */
    public void destroyWebView() {
        webView.onPause();
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * Wires the search bar: the suggestion adapter, item clicks, the text watcher that fetches
     * suggestions, focus handling and the Go key.
     */
    private void initSearchBar() {
        suggestions = new FormatList();
        String[] from = new String[]{"title", "link", "type"};
        int[] to = new int[]{R.id.tv_title, R.id.tv_link, R.id.ic_type};
        // The adapter starts without a cursor; updateSuggestions supplies rows and
        // changeCursor(null) empties the dropdown.
        suggestionAdapter = new SearchSuggestionAdapter(getContext(), R.layout.item_suggetion,
                null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                new SearchSuggestionAdapter.SearchListener() {

                    @Override
                    public void onSuggestionClick(String url, boolean type) {
                        if (type) {
                            loadSearchOrUrl(url);
                        } else {
                            loadSearchOrUrl(String.format(getSearchEngine(), Uri.encode(url)));
                        }
                    }
                });
        searchText.setAdapter(suggestionAdapter);
        // Suggestions may appear after a single typed character.
        searchText.setThreshold(1);
        // The dropdown spans the whole screen width.
        searchText.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is checked against the current list because the dropdown rows and the
                // list are replaced asynchronously.
                if (suggestions != null && suggestions.getFormats() != null
                        && position < suggestions.getFormats().size()) {
                    // Default-type entries are queries, so their label is searched; other entries
                    // carry their own URL.
                    if (suggestions.getFormats().get(position).isDefaultType()) {
                        loadSearchOrUrl(String.format(getSearchEngine(),
                                Uri.encode(suggestions.getFormats().get(position).getLabel())));
                    } else {
                        loadSearchOrUrl(suggestions.getFormats().get(position).getUrl());
                    }
                }
                searchText.dismissDropDown();
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the cancel icon; the refresh icon is shown only when text
                // is present, and the inner check needs the field's text to be non-empty.
                if (s.length() > 0) {
                    imgCancel.setVisibility(VISIBLE);
                    imgRefresh.setVisibility(GONE);
                } else {
                    imgCancel.setVisibility(GONE);
                    if (!TextUtils.isEmpty(searchText.getText().toString())) {
                        imgRefresh.setVisibility(VISIBLE);
                    }
                }

                // Text equal to the last query, such as after a rewrite with the same value, only
                // clears the dropdown.
                if (s.toString().equals(lastSearchText)) {
                    suggestionAdapter.changeCursor(null);
                    return;
                }

                // Empty text hides the dropdown and the button row; any text shows the button row.
                if (TextUtils.isEmpty(s.toString())) {
                    suggestionAdapter.changeCursor(null);
                    llButton.setVisibility(GONE);
                    return;
                } else {
                    llButton.setVisibility(VISIBLE);
                }

                lastSearchText = s.toString().trim();

                // Without a connection, suggestions come from the local history
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    // Offline, suggestions come from matching recent pages. Each becomes a format
                    // with type 2 holding the title and link, and the query runs on an IO thread
                    // with results applied on the main thread.
                    Disposable disposable = DataManager.getInstance().getRepository().searchRecents(lastSearchText)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<RecentItem>>() {
                                @Override
                                public void accept(List<RecentItem> recentItems) throws Exception {
                                    if (recentItems != null) {
                                        List<VideoFormat> videoFormats = new ArrayList<VideoFormat>();
                                        for (RecentItem recentItem : recentItems) {
                                            VideoFormat videoFormat = new VideoFormat();
                                            videoFormat.setLabel(recentItem.getTitle());
                                            videoFormat.setUrl(recentItem.getLink());
                                            videoFormat.setType(2);
                                            videoFormats.add(videoFormat);
                                        }
                                        suggestions = new FormatList(videoFormats);
                                        updateSuggestions(suggestions.getFormats());
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                // Failures of the local search are ignored and leave the dropdown
                                // as it was.
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            });
                    // The subscription is handed to the application object so it is kept and can
                    // be disposed there.
                    BaseApplication.getInstance().addDisposable(disposable);
                    return;
                }

                if (((s.length() < 10) && (!s.toString().startsWith("http")))) {
                    Disposable dis = DataManager.getInstance().getDataSource().fetchSuggestions(lastSearchText)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<FormatList>() {
                        @Override
                        public void accept(FormatList formats) throws Exception {
                            if (formats != null) {
                                suggestions = formats;
                                updateSuggestions(suggestions.getFormats());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed remote request empties the dropdown rather than showing
                            // stale rows.
                            clearSuggestions();
                        }
                    });
                    BaseApplication.getInstance().addDisposable(dis);
                } else {
                    suggestionAdapter.changeCursor(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                // The icons are decided 150 ms after the focus change, using the text and lastUrl
                // as they are at that moment.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Since && binds tighter than ||, cancel shows when the field is focused
                        // with text, or whenever lastUrl is non-empty regardless of focus.
                        if (hasFocus && searchText.getText().toString().length() > 0 || !TextUtils.isEmpty(lastUrl)) {
                            imgCancel.setVisibility(VISIBLE);
                            imgRefresh.setVisibility(GONE);
                        } else {
                            imgCancel.setVisibility(GONE);
                            if (searchText.getText().toString().length() > 0)
                                imgRefresh.setVisibility(VISIBLE);
                        }

                    }
                }, 150);
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key is consumed: URLs load directly, other non-empty text is
                // searched, and empty text just closes the keyboard.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String query = searchText.getText().toString().trim();
                    if (MediaUtils.isWebUrl(query)) {
                        loadSearchOrUrl(query);
                    } else if (query.length() > 0) {
                        // The engine template has one %s. Uri.encode turns "cat videos" into
                        // "cat%20videos", so the Google-style template yields a search for that
                        // query.
                        loadSearchOrUrl(String.format(getSearchEngine(), Uri.encode(query)));
                    } else {
                        searchText.clearFocus();
                        UtilsLib.hideKeyboard(getContext(), searchText);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Switches between the web area and the home grid and keeps the download button in step.
     * Hiding the web area also stops loading and clears the bar.
     */
    private void setWebVisible(Boolean visible) {
        webViewVisible = visible;
        if (visible) {
            rlWebView.setVisibility(VISIBLE);
            setHomePageVisibility(GONE);
            fabDownload.setVisibility(VISIBLE);
        } else {
            rlWebView.setVisibility(GONE);
            setHomePageVisibility(VISIBLE);
            webView.stopLoading();
            searchText.setText("");
            fabDownload.setVisibility(GONE);
        }
    }

    /**
     * Picks page scripts by site: Tumblr by the passed URL, the other checks by the WebView's
     * current URL, with a general script as fallback. When autoplay is off a pause script is
     * appended, so each call may run two scripts.
     */
    private void injectPageScripts(WebView view, final String url) {
        if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("tumblr.com")) {
            if (url.contains(".media")) {
                // On devices whose release string equals "4.4.2" a different script variant is
                // loaded than on all others.
                if (Build.VERSION.RELEASE.equals("4.4.2")) {
                    view.loadUrl(VideoScripts.SCRIPT_PLAY_EVENT_LISTENER);
                } else {
                    view.loadUrl(VideoScripts.SCRIPT_PLAY_HOOK_ES5);
                }
            } else {
                view.loadUrl(VideoScripts.SCRIPT_HEIGHT_CHANGE_WATCH);
            }
        } else if (isDailyMotionUrl(view.getUrl())) {
            // The script pulls the Dailymotion id from the page URL and reports it through
            // genIdDaily. For ".../video/abc123" it reports "abc123"; when the URL has
            // "#video=xyz", it reports "xyz"; with no match it logs "novideo" and reports an empty
            // id.
            view.loadUrl("javascript:function getDailyMotionId(url) {\n" +
                    "    var m = url.match(/^.+dailymotion.com\\/(video|hub)\\/([^_]+)[^#]*(#video=([^_&]+))?/);\n" +
                    "    if (m !== null) {\n" +
                    "        if(m[4] !== undefined) {\n" +
                    "            return m[4];\n" +
                    "        }\n" +
                    "        return m[2];\n" +
                    "    }\n" +
                    "     browser.log(\"novideo\");\n" +
                    "            return \"\"\n" +
                    "}" +
                    "browser.genIdDaily(getDailyMotionId(window.location.href),window.location.href)");
            sourceType = MediaUtils.Quantity.ONE;
        } else if (isVimeoUrl(view.getUrl())) {
            // The greedy pattern takes the digits after the last slash that follows "vimeo", so
            // ".../channels/staff/12345" gives "12345". The id is also reported through
            // genIdDaily, and a miss logs "novideo" and reports an empty id.
            view.loadUrl("javascript:function getVimeoId( url ) {\n" +
                    "        var match = /vimeo.*\\/(\\d+)/i.exec( url );\n" +
                    "        if ( match ) {\n" +
                    "            return match[1];\n" +
                    "        }else\n" +
                    "        {\n" +
                    "     browser.log(\"novideo\");\n" +
                    "            return \"\"\n" +
                    "        }\n" +
                    "    }" +
                    "browser.genIdDaily(getVimeoId(window.location.href),window.location.href)");
            sourceType = MediaUtils.Quantity.ONE;
        } else if (isMyspaceUrl(view.getUrl())) {
            view.loadUrl(VideoScripts.SCRIPT_GET_VIDEO_SRC);
        } else if (isLiveLeakUrl(view.getUrl())) {
            if (Build.VERSION.RELEASE.equals("4.4.2")) {
                view.loadUrl(VideoScripts.SCRIPT_COLLECT_MP4_URLS_ES5);
            } else {
                view.loadUrl(VideoScripts.SCRIPT_COLLECT_MP4_URLS);
            }
        } else {
            if (Build.VERSION.RELEASE.equals("4.4.2")) {
                view.loadUrl(VideoScripts.SCRIPT_PLAY_EVENT_LISTENER);
            } else {
                view.loadUrl(VideoScripts.SCRIPT_PLAY_HOOK);
            }
        }

        // While autoplay is off every injection ends by pausing all video elements, so pages that
        // start playing on their own are stopped again.
        if (!mediaAutoplay) {
            view.loadUrl("javascript:function pauseAllVideo() {\n" +
                    "    var vid = document.querySelectorAll(\"video\");\n" +
                    "    for (var i = 0; i < vid.length; i++) {\n" +
                    "        var item = vid.item(i);\n" +
                    "        item.autoplay = false;\n" +
                    "        item.pause();\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "pauseAllVideo();");
        }
    }

    /**
     * The site checks match a lower-cased substring and treat null or empty URLs as no match.
     */
    private boolean isMyspaceUrl(String url) {
        if (url != null && !url.isEmpty()) {
            return url.toLowerCase().contains("myspace.com");
        }
        return false;
    }

    private boolean isLiveLeakUrl(String url) {
        if (url != null && !url.isEmpty()) {
            return url.toLowerCase().contains("liveleak.com");
        }
        return false;
    }

    private boolean isDailyMotionUrl(String url) {
        if (url != null && !url.isEmpty()) {
            return url.toLowerCase().contains("dailymotion.com");
        }
        return false;
    }

    /**
     * Attaches both clients, the settings, the "browser" bridge and the download listener; bindTab
     * calls it before the first load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebChromeClient(new TabChromeClient(getContext()));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = true;

                videoDataCache = new Hashtable<>();
                progressBar.setVisibility(VISIBLE);
                if (searchText.getText().toString().length() > 0) {
                    imgCancel.setVisibility(VISIBLE);

                }
                imgRefresh.setVisibility(GONE);

                sniffedMedia = new SniffedMedia();
                currentVideoUrl = null;
                currentVideoId = "";
                // currentVideoId was just set to "", so any non-empty URL differs and the button
                // is disabled on the main thread.
                disableFab(url);

                // A blank or empty URL with no initial URL means the tab is at home, so the grid
                // is shown and the tab is saved as home.
                if ((url.equals("about:blank") || url.isEmpty()) && TextUtils.isEmpty(initialUrl)) {
                    showHomePage();
                } else {
                    // When the web area is hidden, a blank page shows it only if the tab was
                    // opened on "about:blank"; any other URL shows it.
                    if (!webViewVisible) {
                        if (url.equals("about:blank")) {
                            if (TextUtils.equals(initialUrl, "about:blank")) {
                                setWebVisible(true);
                            } else {
                                setWebVisible(false);
                            }

                        } else
                            setWebVisible(true);
                    }
                    if (url.toLowerCase().contains("youtube.com") || url.toLowerCase().contains("m.youtube.com")) {
                        disableFab(url);
                    }
                }
                // Twitter pages, judged by the URL recorded for the previous page, lift the button
                // with a 120 px bottom margin; other pages use 16 px.
                if (!TextUtils.isEmpty(lastUrl) && lastUrl.startsWith("https://twitter") || !TextUtils.isEmpty(lastUrl) && lastUrl.startsWith("https://mobile.twitter.com")) {
                    RelativeLayout.LayoutParams fabParent = (RelativeLayout.LayoutParams) fabDownload.getLayoutParams();
                    fabParent.setMargins(16, 0, 16, 120);
                    fabDownload.setLayoutParams(fabParent);
                } else {
                    RelativeLayout.LayoutParams fabParent = (RelativeLayout.LayoutParams) fabDownload.getLayoutParams();
                    fabParent.setMargins(16, 0, 16, 16);
                    fabDownload.setLayoutParams(fabParent);
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
                Log.i("onPageFinished", url);
                if ((url.equals("about:blank") || url.isEmpty()) && TextUtils.isEmpty(initialUrl)) {
                    showHomePage();
                    return;
                }

                if (view.getUrl() != null && !view.getUrl().isEmpty()) {
                    Log.e("onLoadResource", "isNoUsingScriptCheckVideo");
                    injectPageScripts(view, url);
                }
                // A recent entry is written only while the web area is shown and the URL differs
                // from lastUrl; a page titled "about:blank" is stored under its URL instead. The
                // save runs on an IO thread and its result is not observed.
                if (webViewVisible) {
                    if (lastUrl == null || !lastUrl.equals(url)) {
                        lastUrl = url;
                        if (!TextUtils.isEmpty(url)) {
                            RecentItem navItem = new RecentItem();
                            navItem.setLink(url);
                            if (view.getTitle().equals("about:blank") && !url.equals("about:blank")) {
                                navItem.setTitle(url);
                            } else {
                                navItem.setTitle(view.getTitle());
                            }
                            navItem.setCreatedAt(System.currentTimeMillis());
                            if (!TextUtils.isEmpty(navItem.getLink()) && !TextUtils.isEmpty(navItem.getTitle())) {
                                DataManager.getInstance().getRepository().saveRecent(navItem)
                                        .observeOn(Schedulers.io())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe();
                            }
                        }
                    }
                    // The tab link and the bar follow the finished URL only when they differ,
                    // which avoids extra text watcher runs.
                    if (tabInfo != null && (tabInfo.link == null || !tabInfo.link.equals(url))) {
                        tabInfo.link = url;
                        searchText.setText(url);
                    }
                }

                // Tabs opened on "about:blank" take the page title as name and are pushed to the
                // fragment and saved.
                if (initialUrl.equals("about:blank")) {
                    if (tabInfo != null) {
                        tabInfo.name = webView.getTitle();
                        tabListener.updateTab(tabInfo);
                        DataManager.getInstance().getRepository().saveTab(tabInfo);
                    }
                }

                if (!TextUtils.isEmpty(lastUrl) && lastUrl.startsWith("https://twitter") || !TextUtils.isEmpty(lastUrl) && lastUrl.startsWith("https://mobile.twitter.com")) {
                    RelativeLayout.LayoutParams fabParent = (RelativeLayout.LayoutParams) fabDownload.getLayoutParams();
                    fabParent.setMargins(16, 0, 16, 120);
                    fabDownload.setLayoutParams(fabParent);
                } else {
                    RelativeLayout.LayoutParams fabParent = (RelativeLayout.LayoutParams) fabDownload.getLayoutParams();
                    fabParent.setMargins(16, 0, 16, 16);
                    fabDownload.setLayoutParams(fabParent);
                }
                // Injection here does not depend on the WebView URL check above.
                injectPageScripts(view, url);
                progressBar.setVisibility(GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest requests) {
                String url = requests.getUrl().toString();
                if (URLUtil.isNetworkUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, requests);
                }
                if (handleSpecialUrl(url, view)) {
                    return true;
                }
                if (externalLinkHandler.handleUrl(view, url))
                    return true;
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (handleSpecialUrl(url, view)) {
                    return true;
                }
                if (externalLinkHandler.handleUrl(view, url))
                    return true;
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                sourceType = MediaUtils.Quantity.ONE;
                if (url.toLowerCase().contains("youtube.com") || url.toLowerCase().contains("m.youtube.com")) {
                    return;
                }
                if (tabInfo.link != null && (tabInfo.link.toLowerCase().contains("youtube.com") || tabInfo.link.toLowerCase().contains("m.youtube.com"))) {
                    return;
                }
                if (view.getUrl() != null && !view.getUrl().isEmpty()) {
                    injectPageScripts(view, url);
                }

                for (String filter : videoUrlFilters) {
                    if (url.toLowerCase().contains(filter)) {
                        // A resource is listed once even when loaded several times, while mainLink
                        // always moves to the latest match.
                        if (!sniffedMedia.links.contains(url))
                            sniffedMedia.links.add(url);
                        sniffedMedia.mainLink = url;
                        sniffedMedia.pageUrl = view.getUrl();
                        sniffedMedia.pageTitle = view.getTitle();
                        break;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                pageLoading = false;
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(view.getTitle())
                        && (tabInfo.name == null || !tabInfo.name.equals(view.getTitle()))) {
                    tabInfo.name = view.getTitle();
                    if (tabInfo.name.equals("about:blank") && !tabInfo.link.equals("about:blank")) {
                        tabInfo.name = tabInfo.link;
                    }
                    tabListener.updateTab(tabInfo);
                    DataManager.getInstance().getRepository().saveTab(tabInfo);
                }
            }
        });
        // Each new tab starts with an empty cache and history before any saved state is restored.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Media may start without a user tap, which the injected play calls depend on.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Form data saving follows the save-password setting.
        if (DataManager.getInstance().getDataStore().isSavePassword()) {
            webView.getSettings().setSaveFormData(true);
        } else {
            webView.getSettings().setSaveFormData(false);
        }

        // Has to run before the first load so requests carry the chosen agent.
        applyUserAgent();

        // enable cookies
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.setScrollContainer(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Registers the bridge as window.browser; the injected scripts call browser.genIdDaily,
        // browser.log and the other bridge methods.
        webView.addJavascriptInterface(new VideoJsBridge(), "browser");

        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // A download offered by the page becomes one item cached under its URL, and the sheet
        // opens for that URL, where getVideos finds it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        long contentLength) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                DownloadItem itemDownload = new DownloadItem();
                // The name is the text after the last "/", query included: ".../a/clip.mp4?x=1"
                // gives "clip.mp4?x=1".
                String[] arr = url.split("/");
                String name = arr[arr.length - 1];
                String fileName = MediaUtils.removeFileExtension(name);
                itemDownload.setName(name);
                itemDownload.setFileName(fileName);
                itemDownload.setDownloadUrl(url);
                // Unknown or zero lengths leave the item's size unset.
                if (contentLength > 0) {
                    itemDownload.setSize(contentLength);
                }
                final List<DownloadItem> itemList = new ArrayList<>();
                itemList.add(itemDownload);
                videoDataCache.put(url, itemList);
                LogUtils.logErrorWithTag("onDownloadStart","url "+url+"  - itemDownload"+itemDownload.getDownloadUrl());
                showDownloadSheet(url);
            }
        });
    }

    private boolean isVimeoUrl(String url) {
        if (url != null && !url.isEmpty()) {
            return url.toLowerCase().contains("vimeo");
        }
        return false;
    }

    /**
     * Chooses one of two fixed agent strings by API level, 23 and above getting the second, and
     * puts Build.MODEL in place of the device name inside it; an empty model keeps the template as
     * is.
     */
    public void applyUserAgent() {
        String userAgent = "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        String userAgent5 = "Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/534.30";
        String model = Build.MODEL;
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 23) {
            if (TextUtils.isEmpty(model)) {
                webSettings.setUserAgentString(userAgent5);
            } else {
                webSettings.setUserAgentString(userAgent5.replace("Nexus 4", model));
            }
        } else {
            if (TextUtils.isEmpty(model)) {
                webSettings.setUserAgentString(userAgent);
            } else {
                webSettings.setUserAgentString(userAgent.replace("Nexus 4", model));
            }

        }

    }

    public void setTabCount(int tabCount) {
        tvNumber.setText(String.valueOf(tabCount));
    }

    /**
     * Shows the grid and resets the tab record to home: localized home name, empty link, no icon,
     * then pushes and saves it.
     */
    public void showHomePage() {
        setWebVisible(false);
        if (searchText.getText().toString().length() > 0) {
            imgCancel.setVisibility(VISIBLE);
        }
        imgRefresh.setVisibility(GONE);
        tabInfo.setName(getContext().getString(R.string.home));
        tabInfo.setLink("");
        tabInfo.thumbnail = null;
        tabListener.updateTab(tabInfo);
        DataManager.getInstance().getRepository().saveTab(tabInfo);
    }

    /**
     * Opens the download sheet unless one is already showing; YouTube tab links only get a toast.
     * Without a script-reported URL the sheet gets ONE mode with the id cached for this URL and
     * the sniffed media; otherwise THREE mode with that URL.
     */
    private void showDownloadSheet(String url) {
        if (bottomSheet != null && bottomSheet.getDialog() != null && bottomSheet.getDialog().isShowing()) {
            return;
        }
        if (tabInfo.link.toLowerCase().contains("youtube.com") || tabInfo.link.toLowerCase().contains("m.youtube.com")) {
            showToast(R.string.web_disable_download);
        } else {
            if (TextUtils.isEmpty(currentVideoUrl)) {
                bottomSheet = BottomSheetFragment.newInstanceWithItem(MediaUtils.Quantity.ONE, idByUrl.get(url), sniffedMedia, url);
            } else {
                bottomSheet = BottomSheetFragment.newInstance(MediaUtils.Quantity.THREE, currentVideoUrl, currentVideoUrl, url);
            }
            bottomSheet.setCallback(TabTabChildView.this);
            bottomSheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "BottomSheetFragment");
        }
    }

    public void dismissBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Makes the URL the tab's initial URL, so blank-page handling follows it, then shows the web
     * area and loads it.
     */
    public void loadHomeUrl(String url) {
        this.initialUrl = url;
            setWebVisible(true);
        tabInfo.link = url;
        searchText.setText(url);
        webView.loadUrl(url);
    }

    public boolean goForwardPage() {
        if (webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    /**
     * Returns true when back was consumed: by WebView history first, then by clearing a non-empty
     * bar, which also hides the web area when there is no initial URL. A tab with thumbnailLoaded
     * set returns false before the bar check.
     */
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (tabInfo.thumbnailLoaded) {
            return false;
        } else if (!searchText.getText().toString().trim().isEmpty()) {
            searchText.setText("");
            searchText.clearFocus();
            if (TextUtils.isEmpty(initialUrl)) {
                setWebVisible(false);
            }
            return true;
        }
        return false;
    }


    /**
     * Maps the stored engine index to a query template with one %s. Index 0 uses the custom
     * template from settings, and any index not listed falls back to the same template as 1.
     */
    private String getSearchEngine() {

        switch (DataManager.getInstance().getDataStore().getSearchEngine()) {
            case 0:
                return DataManager.getInstance().getDataStore().getCustomSearchEngine();
            case 1:
                return "https://www.google.com/search?q=%s";
            case 3:
                return "https://www.bing.com/search?q=%s";
            case 4:
                return "https://search.yahoo.com/search?q=%s";
            case 6:
                return "https://duckduckgo.com/?q=%s";
            case 8:
                return "https://yandex.ru/touchsearch?text=%s";
            case 2:
                return "https://www.ask.com/web?q=%s";
            case 7:
                return "https://www.baidu.com/s?wd=%s";
            case 5:
                return "https://www.startpage.com/do/search?query=%s";
            default:
                return "https://www.google.com/search?q=%s";
        }
    }

    @Override
    public List<DownloadItem> getVideos(String url) {
        return videoDataCache.get(url);
    }

    @Override
    public void saveVideos(String url, List<DownloadItem> items) {
        if (videoDataCache == null) {
            videoDataCache = new Hashtable<>();
        }
        videoDataCache.put(url, items);
        for (DownloadItem item : items) {
            sniffedMedia.getLinks().remove(item.getDownloadUrl());
        }
    }

    @Override
    public void downloadVideo(DownloadItem item, boolean redownload) {
        long availableSpace = MediaUtils.getAvailableExternalBytes();
        if (item.getSize() > availableSpace) {
            showToast(R.string.msg_not_free_space);
            return;

        }
        if (redownload) {
            DownloadItem itemDownload = DataManager.getInstance().getRepository().findDownload(item.getDownloadUrl(), item.getName());
            if (itemDownload != null && !TextUtils.isEmpty(itemDownload.getPath())) {
                File file = new File(itemDownload.getPath());
                if (file.exists()) {
                    DataManager.getInstance().getDataStore().setStartTab(2);
                    ((MainActivity) getContext()).updateCompleteBadge(false);
                }
            }
        }
        if (item.hasVideo) {
            tabListener.startDownloadDetailed(item, item.getFileName(), item.getDownloadUrl(), item.getMimeType(), item.streamUrl, item.getPageUrl());
        } else {
            tabListener.startDownload(item, item.getFileName(), item.getDownloadUrl(), item.getMimeType());
        }
    }

    @Override
    public void playVideo(DownloadItem item) {
        ArrayList<DownloadRecord> videos = new ArrayList<>();
        DownloadItem down = DataManager.getInstance().getRepository().findDownload(item.getDownloadUrl(), item.getFileName());
        if (down != null) {
            DownloadRecord record = new DownloadRecord();
            record.setFileName(down.getFileName());
            record.setTitle(down.getName());
            record.setHash(down.getPath());
            record.setEndTime(down.getSize());
            record.setSize(MediaUtils.getVideoDurationMs(getContext(), new File(down.getPath())));
            record.setPath(down.getPageUrl());
            record.setThumbnail(down.getDownloadUrl());
            videos.add(record);
        }
        PlaylistData playlistData = new PlaylistData(videos, getContext().getString(R.string.tab_completed), 0);
        // The player opens only when the host is MainActivity; other hosts get nothing.
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).openVideoPlayer(playlistData);
        }
    }

    @Override
    public void dismiss() {
        tabListener.selectPage(2);
    }

    /**
     * Handles a single media URL from a script. It needs a dotted extension in the encoded string;
     * then the button is enabled, the sniffed list is emptied, and a URL different from the
     * current one is stored and shakes the button.
     */
    private void onVideoData(String encodeUrl) throws UnsupportedEncodingException {
        final String url = URLDecoder.decode(encodeUrl, "UTF-8");
        final String extension = VideoFormats.findDottedExtension(encodeUrl);
        if (extension != null) {
            // Bridge calls arrive off the main thread, so view changes are posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fabDownload.setEnabled(true);
                }
            });

            sniffedMedia.links = new ArrayList<>();
            if (currentVideoUrl == null || !currentVideoUrl.equals(url)) {
                currentVideoUrl = url;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                        fabDownload.startAnimation(anim);
                    }
                });
            }
        }
    }

    /**
     * Gathers decoded sniffed links that carry a dotted extension; with no sniffed links it falls
     * back to the main link if that has an extension.
     */
    private List<String> getLinkForDownload() throws UnsupportedEncodingException {
        List<String> videoUrls = new ArrayList<>();

        if (sniffedMedia != null && sniffedMedia.getLinks() != null && !sniffedMedia.getLinks().isEmpty()) {
            for (String encodeUrl : sniffedMedia.getLinks()) {
                final String url = URLDecoder.decode(encodeUrl, "UTF-8");
                final String extension = VideoFormats.findDottedExtension(url);
                if (extension != null) {
                    videoUrls.add(url);
                }
            }
        } else if (sniffedMedia != null && !TextUtils.isEmpty(sniffedMedia.getMainLink())) {
            if (VideoFormats.findDottedExtension(sniffedMedia.mainLink) != null) {
                videoUrls.remove(sniffedMedia.mainLink);
                videoUrls.add(sniffedMedia.mainLink);
            }
        }
        return videoUrls;
    }

    /**
     * Disables the button only when the given id differs from currentVideoId; the change is posted
     * to the main thread.
     */
    private void disableFab(String id) {
        if (!TextUtils.equals(currentVideoId, id)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fabDownload.setEnabled(false);
                }
            });
        }
    }

    /**
     * Enables the button and plays the shake animation, posted to the main thread since bridge
     * calls may invoke it.
     */
    private void enableFab(String id) {
        Log.e("showBtnDownload", " b: " + id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fabDownload.setEnabled(true);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                fabDownload.startAnimation(anim);
            }
        });
    }

    /**
     * Acts only when the id changes: it becomes currentVideoId, then a null or empty id disables
     * the button and any other enables it.
     */
    private void updateFabState(String id) {
        if (!TextUtils.equals(currentVideoId, id)) {
            currentVideoId = id;
            Log.e("blockFabDownLoad", "id : " + id);
            if (id == null || id.isEmpty()) {
                disableFab(id);
            } else {
                enableFab(id);
            }
        }
    }

    /**
     * put replaces any earlier id stored for the same URL.
     */
    private void cacheVideoId(String id, String url) {
        if (idByUrl.contains(url)) {
            idByUrl.remove(url);
        }
        idByUrl.put(url, id);
    }

    /**
     * Drives the progress bar and keeps the tab record in step with page titles and icons; it also
     * writes recents when a title arrives.
     */
    private class TabChromeClient extends WebChromeClient {

        Context context;

        public TabChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);

            if (newProgress == 100) {
                pageLoading = false;
                imgCancel.setVisibility(GONE);
                imgRefresh.setVisibility(VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if ((view.getUrl().equals("about:blank") || view.getUrl().isEmpty()) && TextUtils.isEmpty(initialUrl)) {
                showHomePage();
            } else {
                String url = view.getUrl();
                if (tabInfo != null && (tabInfo.link == null || !tabInfo.link.equals(url))) {
                    tabInfo.link = url;
                }
                if (tabInfo != null) {
                    tabInfo.thumbnail = icon;
                }
                tabListener.updateTab(tabInfo);
                DataManager.getInstance().getRepository().saveTab(tabInfo);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view.getUrl() == null || ((view.getUrl().equals("about:blank") || view.getUrl().isEmpty()) && TextUtils.isEmpty(initialUrl))) {
                showHomePage();
                return;

            } else {
                String url = view.getUrl();
                if (tabInfo != null && (tabInfo.link == null || !tabInfo.link.equals(url))) {
                    tabInfo.link = url;
                    searchText.setText(url);
                }

                if (lastUrl == null || !lastUrl.equals(url)) {
                    lastUrl = url;
                    if (!TextUtils.isEmpty(url)) {
                        RecentItem navItem = new RecentItem();
                        navItem.setLink(url);
                        if (view.getTitle().equals("about:blank") && !url.equals("about:blank")) {
                            navItem.setTitle(url);
                        } else {
                            navItem.setTitle(view.getTitle());
                        }
                        navItem.setCreatedAt(System.currentTimeMillis());
                        DataManager.getInstance().getRepository().saveRecent(navItem)
                                .observeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                    }
                }
                if (!TextUtils.isEmpty(view.getTitle())
                        && (tabInfo.name == null || !tabInfo.name.equals(view.getTitle()))) {
                    tabInfo.name = view.getTitle();
                    // A title of "about:blank" on another URL names the tab after the URL; a blank
                    // page in a tab not opened on "about:blank" gets the home name.
                    if (view.getTitle().equals("about:blank") && !url.equals("about:blank")) {
                        tabInfo.name = url;
                    }
                    if (url.equals("about:blank") && !TextUtils.equals(initialUrl, "about:blank")) {
                        tabInfo.name = getContext().getString(R.string.home);
                    }
                    tabListener.updateTab(tabInfo);
                    DataManager.getInstance().getRepository().saveTab(tabInfo);
                }
            }
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
            LogUtils.logLongErrorWithTag("TabTabChildView", message + "---" + lineNumber + "---" + sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.logLongErrorWithTag("TabTabChildView", consoleMessage.message() + "---" + consoleMessage.lineNumber() + "---" + consoleMessage.messageLevel() + "---" + consoleMessage.sourceId());

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                                           boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    /**
     * Receives the calls made by the scripts injected into the pages.
     */
    class VideoJsBridge {

        /**
         * Decodes only to check the string; the result is discarded and any failure is ignored.
         */
        @JavascriptInterface
        public void onUrlChange(String url) {
            try {
                URLDecoder.decode(url, "UTF-8");
                Log.d("JsBridge", "onUrlChange " + url);
            } catch (Exception ignored) {
            }
        }

        @JavascriptInterface
        public void noVideo() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fabDownload.setEnabled(false);
                }
            });
        }

        @JavascriptInterface
        public void log(String content) {
            Log.d("JsBridge", "Log " + content);
            if (content.equals("novideo")) {
                sniffedMedia = new SniffedMedia();
                noVideo();
            }
        }

        @JavascriptInterface
        public void getVideoData(final String encodeUrl) {
            Log.d("JsBridge", encodeUrl);
            try {
                onVideoData(encodeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getMultiVideoData(final String documentURI, final String encodeUrl) {
            Log.d("JsBridge", encodeUrl);
            if (currentVideoUrl == null || !currentVideoUrl.equals(documentURI)) {
                currentVideoUrl = documentURI;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url;
                            if (encodeUrl != null) {
                                String[] urlArray = encodeUrl.split(",");
                                List<DownloadItem> links = new ArrayList<>();
                                for (int i = 0; i < urlArray.length; i++) {
                                    url = urlArray[i];
                                    DownloadItem itemDownload = new DownloadItem();
                                    String title;
                                    String[] arr = webView.getTitle().split("-");
                                    if (arr.length > 1) {
                                        title = arr[1];
                                    } else {
                                        title = webView.getTitle();
                                    }
                                    String fileName = title + "-" + i;
                                    itemDownload.setName(title);
                                    itemDownload.setFileName(fileName);
                                    itemDownload.setMimeType(documentURI);
                                    itemDownload.setDownloadUrl(url);
                                    links.add(itemDownload);

                                }
                                videoDataCache.put(documentURI, links);
                                enableFab(documentURI);
                            }
                        } catch (Exception e) {
                            disableFab(documentURI);
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        @JavascriptInterface
        public void genIdDaily(String videoId, String url) {
            updateFabState(videoId);
            final String id;
            if (videoId.contains("?")) {
                id = videoId.split("\\?")[0];
            } else {
                id = videoId;
            }
            cacheVideoId(id, url);
        }

        @JavascriptInterface
        public void genIdVimeo(String videoId, String url) {
            updateFabState(videoId);
            cacheVideoId(videoId, url);
        }

        @JavascriptInterface
        public void hadVideo(String url) {
        }
    }

    /**
     * Media found on a page, parcelable so it can go to the bottom sheet; links holds every
     * matched resource and mainLink the latest.
     */
    public static class SniffedMedia implements Parcelable {
        List<String> links = new ArrayList<>();
        String mainLink;
        String pageUrl;
        String pageTitle;

        SniffedMedia() {

        }

        /**
         * Reads fields in the order writeToParcel writes them; both must change together.
         */
        protected SniffedMedia(Parcel in) {
            links = in.createStringArrayList();
            mainLink = in.readString();
            pageUrl = in.readString();
            pageTitle = in.readString();
        }

        public static final Creator<SniffedMedia> CREATOR = new Creator<SniffedMedia>() {
            @Override
            public SniffedMedia createFromParcel(Parcel in) {
                return new SniffedMedia(in);
            }

            @Override
            public SniffedMedia[] newArray(int size) {
                return new SniffedMedia[size];
            }
        };

        public List<String> getLinks() {
            return links;
        }

        public String getMainLink() {
            return mainLink;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public String getPageTitle() {
            return pageTitle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(links);
            dest.writeString(mainLink);
            dest.writeString(pageUrl);
            dest.writeString(pageTitle);
        }
    }

    /**
     * Turns autoplay back on; the play script is sent only on Dailymotion or Vimeo pages.
     */
    public void playAllVideos() {
        mediaAutoplay = true;
        if (isDailyMotionUrl(webView.getUrl()) || isVimeoUrl(webView.getUrl())) {
            webView.loadUrl("javascript:function playAllVideo() {\n" +
                    "    var vid = document.querySelectorAll(\"video\");\n" +
                    "    for (var i = 0; i < vid.length; i++) {\n" +
                    "        var item = vid.item(i);\n" +
                    "        item.play();\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "playAllVideo();");
        }
    }

    /**
     * Turns autoplay off so every later injection pauses video, and pauses the current page at
     * once.
     */
    public void pauseAllVideos() {
        mediaAutoplay = false;
        webView.loadUrl("javascript:function pauseAllVideo() {\n" +
                "    var vid = document.querySelectorAll(\"video\");\n" +
                "    for (var i = 0; i < vid.length; i++) {\n" +
                "        var item = vid.item(i);\n" +
                "        item.autoplay = false;\n" +
                "        item.pause();\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "pauseAllVideo();");
    }

    /**
     * Read by injectPageScripts; true means no pause script is added.
     */
    private boolean mediaAutoplay = true;

    /**
     * Saves the WebView state of this tab into a file in the cache directory.
     */
    public void saveHistoryState() {
        // Writes the WebView state as a marshalled Bundle to cache/HistoryWebView/<rowId>,
        // replacing any earlier file; loadHistoryState reads it back in bindTab.
        Bundle state = new Bundle();
        webView.saveState(state);

        final String filesDirectory = getContext().getApplicationContext().getCacheDir().getPath() + "/HistoryWebView";
        File webViewData = new File(filesDirectory);
        if (!webViewData.exists()) {
            webViewData.mkdirs();
        }

        // The file is deleted and created again so the write starts from an empty file.
        File file = new File(filesDirectory + "/" + tabInfo.rowId);
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Parcel parcel = Parcel.obtain();
            state.writeToParcel(parcel, 0);
            fos.write(parcel.marshall());
            fos.flush();
            parcel.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no file exists for this rowId or reading fails; otherwise unmarshals the
     * bytes into a Bundle for restoreState.
     */
    private Bundle loadHistoryState() {
        final String filesDirectory = getContext().getApplicationContext().getCacheDir().getPath() + "/HistoryWebView/" + tabInfo.rowId;
        File file = new File(filesDirectory);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();

            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(buffer, 0, buffer.length);
            // After unmarshall the position sits at the end, so it must go back to 0 before the
            // Bundle is read.
            parcel.setDataPosition(0);
            Bundle state = parcel.readBundle();
            parcel.recycle();
            return state;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the saved state for this tab's rowId, if there is one.
     */
    public void deleteHistoryState() {
        final String filesDirectory = getContext().getApplicationContext().getCacheDir().getPath() + "/HistoryWebView/" + tabInfo.rowId;
        File file = new File(filesDirectory);
        if (file.exists()) {
            file.delete();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private boolean handleSpecialUrl(final String url, WebView view) {
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = MediaUtils.buildEmailIntent(mailTo.getTo(),
                    mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            getContext().startActivity(i);
            view.reload();
            return true;
        } else if (url.startsWith("intent://")) {

            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ignored) {
            }

            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector makes the system resolve the target from the
                // intent's data and browsable category rather than a class named in the URL.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= 15) {
                    intent.setSelector(null);
                }
                // A missing target activity is ignored, and the URL still counts as handled.
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
                return true;
            } else {
                return false;
            }
        } else if (URLUtil.isFileUrl(url)) {
            if (FileUrlChecker.canOpenInWebView(url)) {
                return false;
            } else {
                // attempt to open the file with an external application
                File file = new File(url.replace("file://", ""));
                // Only existing files outside the app's data directory are shared, through the
                // FileProvider with a MIME type from the extension; in all cases true stops the
                // WebView.
                if (file.exists() && !isInAppDataDir(file)) {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MediaUtils.getFileExtension(file.toString()));
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.obralix.videodownloader.pro.fileprovider", file), mimeType);
                    try {
                        getContext().startActivity(viewIntent);
                    } catch (Exception ignored) {
                        System.out.println("LightningWebClient: cannot open downloaded file");
                    }
                }
                // return true to tell the WebView to stop loading
                return true;
            }
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve links and "..": with data dir /d/app, /d/app/files/x
     * is inside while /d/app2/x is not, because the separator is appended. A failure to resolve
     * counts as inside.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
