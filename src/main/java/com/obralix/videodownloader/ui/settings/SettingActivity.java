/*
 * Settings screen acting as the view for SettingsPresenter. Clicks on the bound rows all go to
 * presenter.handleClick, and the presenter calls back into the show*Dialog and set* methods
 * declared by SettingView. Each dialog passes its user input to the presenter, which stores it. A
 * language change stores the tag through LanguageHelper, shows a blocking notice, and after three
 * seconds relaunches MainActivity in a fresh task. The activity stays registered on the default
 * EventBus from onCreate to onDestroy, so UPDATE_LOCATION events can refresh the download location
 * label.
 */
package com.obralix.videodownloader.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.obralix.videodownloader.BuildFlags;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Item;
import com.obralix.videodownloader.data.models.SearchOptions;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.ui.base.BaseActivity;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.picker.FilePickerDialog;
import com.obralix.videodownloader.ui.settings.dialog.CustomSlecteDialog;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity<SettingsPresenter> implements DialogInterface.OnDismissListener, SettingView {
    @BindView(R.id.tv_homepage)
    TextView tvHomePage;
    @BindView(R.id.tv_download_location)
    TextView tvDownloadLocation;
    @BindView(R.id.tv_search_engine)
    TextView tvSearchEngine;
    @BindView(R.id.tv_language)
    TextView tvLanguage;
    @BindView(R.id.sw_save_pass)
    SwitchCompat savePassSwitch;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.view_banner_ads)
    FrameLayout viewBannerAds;
    @BindView(R.id.ll_promotion)
    RelativeLayout promotionAdsView;
    @BindView(R.id.ll_get_full_ver)
    View viewGetFullVer;

    /**
     * Kept so onBackPressed can hand back presses to the picker while it is visible.
     */
    private FilePickerDialog folderDialog;
    /**
     * Holds whichever confirmation dialog was shown last; each clear-* dialog overwrites it.
     */
    private MaterialDialog confirmDialog;

    @Override
    protected BasePresenter createPresenter() {
        // Passes this activity as the view the presenter calls back into.
        return new SettingsPresenter<>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before any @BindView field below is touched.
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        showPromotionView(promotionAdsView);
        // Runs after binding so any view callbacks made by the presenter reach bound views.
        presenter.loadSettings();

        // Shows the default Locale in its own language, for example "français (France)". The
        // default is the one LanguageHelper last applied.
        tvLanguage.setText(Locale.getDefault().getDisplayName(Locale.getDefault()));

        // A click listener is used rather than a checked-change listener, so setSavePassChecked
        // from the presenter does not write the value back again.
        savePassSwitch.setOnClickListener(v -> {
            boolean flag = savePassSwitch.isChecked();
            presenter.setSavePassword(flag);
        });

        tvVersion.setText(String.format("%1s %2s", getResources().getString(R.string.lbl_version), "1.2"));

        // The upgrade row is hidden when this build is the pro one or the pro app is installed.
        if (BuildFlags.IS_PRO || MediaUtils.isProInstalled()) {
            viewGetFullVer.setVisibility(View.GONE);
        } else {
            viewGetFullVer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every listed id goes to the same handler, and the presenter decides by the view's id what to
     * do.
     */
    @OnClick({R.id.ll_get_full_ver, R.id.ll_promotion, R.id.ll_homepage, R.id.iv_back,
            R.id.ll_search_engine, R.id.ll_location, R.id.ll_language,
            R.id.ll_save_pass, R.id.ll_clear_history, R.id.ll_clear_cookies, R.id.ll_clear_cached,
            R.id.ll_report, R.id.ll_rate, R.id.ll_more_app, R.id.ll_share_app
    })
    public void onClick(View view) {
        presenter.handleClick(view);
    }

    @Override
    public void closePromotion() {
        hidePromotionView();
    }

    @Override
    public void openProVersionStore() {
        MediaUtils.openProVersionStore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading the banner in onResume shows it again each time the screen returns to the
        // foreground.
        showBannerAd(viewBannerAds);
    }

    @Override
    public void showHomepageDialog() {
        String[] list = getResources().getStringArray(R.array.homepages);
        ArrayList<String> homepages = new ArrayList<>(Arrays.asList(list));
        // The dialog opens with the presenter's current homepage mode pre-selected.
        CustomSlecteDialog customSlecteDialog = CustomSlecteDialog.newInstance(getString(R.string.lbl_homepage), homepages, presenter.getHomepageMode());
        customSlecteDialog.show(getSupportFragmentManager(), "CustomSlecteDialog");
        // The clicked view's tag carries the chosen index. btn_ok applies the preset at that
        // index, and cb_select opens the free-text homepage dialog instead.
        customSlecteDialog.setDoneClickListener(view -> {
            int mode = (int) view.getTag();
            if (view.getId() == R.id.btn_ok) {
                presenter.applyHomepageMode(mode, homepages.get(mode));
            } else if (view.getId() == R.id.cb_select) {
                showCustomHomepageDialog();
            }
        });
    }

    @Override
    public void showCustomHomepageDialog() {
        // Opens prefilled with the stored homepage. The false argument forbids empty input, so
        // saveHomepage only receives non-empty text.
        new MaterialDialog.Builder(this)
                .content(R.string.lbl_custom_homepage)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .input(this.getString(R.string.lbl_hint_homepage),
                        presenter.getStoredHomepage(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                presenter.saveHomepage(input.toString());
                            }
                        })
                .positiveColor(getResources().getColor(R.color.black))
                .positiveText(R.string.lbl_ok)
                .onPositive((dialog, which) -> {
                })
                .build()
                .show();
    }

    @Override
    public void setHomepage(String url) {
        tvHomePage.setText(url);
    }

    @Override
    public void showDownloadLocationPicker() {
        // Browsing starts at the external storage root, with recursive listing and descending
        // order.
        SearchOptions options = new SearchOptions.Builder()
                .setAscending(false)
                .setRecursive(true)
                .setName(Environment
                        .getExternalStorageDirectory().getAbsolutePath())
                .addItems(new Item[]{new Item(".mp3", 0)})
                .build();

        folderDialog = new FilePickerDialog.Builder().setOptions(options).setListener(new FilePickerDialog.FilePickerListener() {
            @Override
            public void onFilesSelected(List<File> files) {
                // Only the first selected entry is used; an empty selection changes nothing.
                if (files.size() > 0) {
                    File targetDir = files.get(0);
                    presenter.setDownloadPath(targetDir.getAbsolutePath());
                }
            }

            @Override
            public void onPathSelected(String path) {
                presenter.setDownloadPath(path);
            }
        }).build();
        folderDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void setDownloadLocation(String dir) {
        tvDownloadLocation.setText(dir);
    }

    @Override
    public void showSearchEngineDialog() {
        String[] list = getResources().getStringArray(R.array.search_name);
        ArrayList<String> searchengines = new ArrayList<>(Arrays.asList(list));
        // Opens with the presenter's current search engine index pre-selected. OK selects that
        // index, and cb_select switches to the custom URL dialog.
        CustomSlecteDialog customSlecteDialog = CustomSlecteDialog.newInstance(getString(R.string.ll_search_engine), searchengines, presenter.getSearchEngineIndex());
        customSlecteDialog.show(getSupportFragmentManager(), "CustomSlecteDialog2");
        customSlecteDialog.setDoneClickListener(view -> {
            int mode = (int) view.getTag();
            if (view.getId() == R.id.btn_ok) {
                presenter.selectSearchEngine(mode);
            } else if (view.getId() == R.id.cb_select) {
                showCustomSearchDialog();
            }
        });
    }

    @Override
    public void showCustomSearchDialog() {
        // Prefilled with the current engine URL. As with the homepage dialog, empty input is not
        // accepted.
        new MaterialDialog.Builder(this)
                .content(R.string.lbl_custom_url)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .input(this.getString(R.string.lbl_hint_homepage),
                        presenter.getSearchEngineUrl(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                presenter.setCustomSearchEngine(input.toString());
                            }
                        })
                .positiveColor(getResources().getColor(R.color.black))
                .positiveText(R.string.lbl_ok)
                .onPositive((dialog, which) -> {
                })
                .build()
                .show();
    }

    @Override
    public void setSearchEngine(String url) {
        // Hides the query placeholder for display. For example, "search?q=%s" is shown as
        // "search?q=".
        if (url.endsWith("%s")) {
            url = url.replace("%s", "");
        }
        tvSearchEngine.setText(url);
    }

    @Override
    public void showLanguageDialog(String country) {
        final Context context = getActivityContext();
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        List<String> languageArray = new ArrayList<>();

        // Starts as the "auto" label, so when no supported tag equals the saved one, the
        // pre-selection falls to index 0.
        String language_selected = context.getString(R.string.auto);
        String country_code = MediaUtils.getCountryCode(context, country);
        boolean isCountryDisplayed = false;
        Locale countryLocale = null;
        for (String language : languages) {
            String[] data = language.split("-");
            Locale locale;
            if (data.length > 1) {
                locale = new Locale(data[0], data[1]);
            } else {
                locale = new Locale(language);
            }
            // Both comparisons here ignore case, so a saved "pt-br" still matches the supported
            // tag "pt-BR".
            if (language.equalsIgnoreCase(LanguageHelper.getSavedLanguage(context))) {
                language_selected = locale.getDisplayName(locale);
            }

            // The country's language is remembered here for the top of the list but is still added
            // to the sorted part below.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(country_code)) {
                    isCountryDisplayed = true;
                    countryLocale = locale;
                }
                languageArray.add(MediaUtils.toTitleCase(locale.getDisplayName(locale)));
            }
        }

        // Sorted languages, preceded by the country's language, English and "auto"
        Collections.sort(languageArray);
        // Each insert at index 0 pushes earlier ones down. With a country match "de", the list
        // begins "Auto", "English", "Deutsch", then the sorted names.
        if (isCountryDisplayed && !country_code.equalsIgnoreCase("en")) {
            languageArray.add(0, MediaUtils.toTitleCase(
                    countryLocale.getDisplayName(countryLocale)));
        }
        languageArray.add(0, MediaUtils.toTitleCase(
                new Locale("en").getDisplayName(new Locale("en"))));
        languageArray.add(0, MediaUtils.toTitleCase(getActivityContext().getString(R.string.auto)));

        // Case is ignored because list entries were title-cased while language_selected is the raw
        // display name.
        int indexLanguage = 0;
        for (int i = 0; i < languageArray.size(); i++) {
            String language = languageArray.get(i);
            if (language.equalsIgnoreCase(language_selected)) {
                indexLanguage = i;
                break;
            }
        }
        // Copied into a final local so the positive-button lambda can compare against it.
        final int currentPos = indexLanguage;
        LanguageHelper.getSavedLanguage(context);
        new MaterialDialog.Builder(getActivityContext())
                .theme(Theme.LIGHT)
                .backgroundColorRes(R.color.white)
                .title(R.string.tt_select_language)
                .items(languageArray)
                .itemsCallbackSingleChoice(indexLanguage, SettingActivity::onItemSelected)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> {
                    // Nothing is saved when the choice did not change. Index 0 is always "Auto".
                    if (dialog.getSelectedIndex() != currentPos) {
                        if (dialog.getSelectedIndex() == 0) {
                            LanguageHelper.setLanguage(getActivityContext(), "auto");
                            showRestartDialog();
                            return;
                        }
                        // Maps the label back to a tag by rebuilding each supported tag's display
                        // name. If no name matches, nothing is saved and no restart happens.
                        String selectedLanguage = languageArray.get(dialog.getSelectedIndex());
                        for (String language : languages) {
                            String[] data = language.split("-");
                            Locale locale;
                            if (data.length > 1) {
                                locale = new Locale(data[0], data[1]);
                            } else {
                                locale = new Locale(language);
                            }
                            if (selectedLanguage.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LanguageHelper.setLanguage(getActivityContext(), language);
                                showRestartDialog();
                                return;
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Returning true lets the radio selection move; the choice is only read when the positive
     * button is pressed.
     */
    private static boolean onItemSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return true;
    }

    @Override
    public void showClearHistoryDialog() {
        confirmDialog = new MaterialDialog.Builder(this)
                .content(R.string.dialog_confirm_clear_history)
                .title(R.string.dialog_confirm_clear_history_title)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .positiveText(R.string.action_yes)
                .onPositive(this::clearHistory)
                .negativeText(R.string.no)
                .onNegative(SettingActivity::onHistoryCancel)
                .build();
        confirmDialog.show();
    }

    /**
     * No action on cancel; history is kept.
     */
    private static void onHistoryCancel(MaterialDialog dialog, DialogAction which) {
    }

    /**
     * Called for the Yes button; the dialog arguments are not needed.
     */
    private void clearHistory(final MaterialDialog dialog,
                              final DialogAction which) {
        presenter.clearHistory();
    }

    @Override
    public void showClearCookiesDialog() {
        confirmDialog = new MaterialDialog.Builder(this)
                .content(R.string.dialog_confirm_clear_cookies)
                .title(R.string.dialog_confirm_clear_cookies_title)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .positiveText(R.string.action_yes)
                .onPositive(this::clearCookies)
                .negativeText(R.string.no)
                .onNegative(SettingActivity::onCookiesCancel)
                .build();
        confirmDialog.show();
    }

    /**
     * No action on cancel; cookies are kept.
     */
    private static void onCookiesCancel(MaterialDialog dialog, DialogAction which) {
    }

    private void clearCookies(final MaterialDialog dialog,
                              final DialogAction which) {
        // Called for the Yes button; the presenter does the clearing.
        presenter.clearCookies();
    }

    @Override
    public void setSavePassChecked(boolean isChecked) {
        savePassSwitch.setChecked(isChecked);
    }

    @Override
    public void showClearCacheDialog() {
        confirmDialog = new MaterialDialog.Builder(this)
                .content(R.string.dialog_confirm_clear_cached)
                .title(R.string.lbl_clear_cache)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .positiveText(R.string.action_yes)
                .onPositive(this::clearCache)
                .negativeText(R.string.no)
                .onNegative(SettingActivity::onDialogIgnore)
                .build();
        confirmDialog.show();
    }

    /**
     * No action on cancel; the cache is kept.
     */
    private static void onDialogIgnore(MaterialDialog dialog, DialogAction which) {
    }

    private void clearCache(final MaterialDialog dialog, final DialogAction which) {
        presenter.clearAppCache();
    }

    /**
     * Flips the switch first and then stores the new value, so the label and the stored setting
     * agree.
     */
    @Override
    public void toggleSavePass() {
        boolean isSaved = savePassSwitch.isChecked();
        savePassSwitch.setChecked(!isSaved);
        presenter.setSavePassword(!isSaved);
    }

    /**
     * The notice cannot be cancelled by back or an outside touch. It closes only through the
     * delayed restart 3000 ms later.
     */
    private void showRestartDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivityContext())
                .theme(Theme.LIGHT)
                .backgroundColorRes(R.color.white)
                .content(R.string.s_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        // The Handler is created on the calling thread's looper, so the restart runs on that same
        // (UI) thread.
        new Handler().postDelayed(() -> dismissAndRestart(dialog), 3000);
    }

    private void dismissAndRestart(MaterialDialog dialog) {
        dialog.dismiss();
        restartApp();
    }

    /**
     * Finishes every activity in this task, pauses all downloads, and resets the stored selected
     * index to 0. It then starts MainActivity in a new, cleared task without animation, so the
     * screens are rebuilt under the newly applied locale.
     */
    public void restartApp() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        android.support.v4.app.ActivityCompat.finishAffinity(this);
        DownloadService.pauseAllDownloads(getApplicationContext());
        DataManager.getInstance().getDataStore().setSelectedIndex(0);

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // Only UPDATE_LOCATION is handled. args[0] must be a String, and an empty or null path
        // leaves the label unchanged.
        if (event.type == EventType.UPDATE_LOCATION) {
            String downloadLocation = (String) event.args[0];
            if (!TextUtils.isEmpty(downloadLocation)) {
                setDownloadLocation(downloadLocation);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the folder picker is visible, back navigates inside it instead of closing this
        // screen.
        if (folderDialog != null && folderDialog.isVisible()) {
            folderDialog.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Shows the banner again when a dialog reporting to this listener closes.
        showBannerAd(viewBannerAds);
    }
}
