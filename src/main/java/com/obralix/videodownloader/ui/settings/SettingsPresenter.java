/*
 * Backs the settings screen: it reads and writes preferences through the DataManager's data store
 * and pushes the resulting labels into the attached SettingView. Most actions are synchronous
 * store writes followed by a view update. Clearing history and choosing a language run as RxJava
 * chains off the main thread and report back on it. Clicks arrive through handleClick, which
 * either opens a view dialog or acts directly, and dialog answers return through
 * selectSearchEngine, applyHomepageMode, setCustomSearchEngine and saveHomepage.
 */
package com.obralix.videodownloader.ui.settings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.remote.HttpFetcher;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.PermissionHelper;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.share.AppShareHelper;

import java.io.File;
import java.util.Locale;

public class SettingsPresenter<V extends SettingView> extends BasePresenter<V> implements SettingContract<V> {
    private HttpFetcher httpFetcher;
    /**
     * Holds the latest language lookup so detachView can dispose it; it stays null until the
     * language row is first clicked.
     */
    private Disposable languageLookup;

    /**
     * Only the region lookup below uses the fetcher.
     */
    public SettingsPresenter(Context context) {
        super(context);
        httpFetcher = new HttpFetcher();
    }

    @Override
    public void loadSettings() {
        getView().setHomepage(getHomepage());
        // getDownloadPath can rewrite the stored location as a side effect, so opening the screen
        // alone may reset a missing folder to the default.
        getView().setDownloadLocation(getDownloadPath());
        getView().setSearchEngine(getSearchEngineName());
        getView().setSavePassChecked(isSavePassword());
    }

    @Override
    public String getDownloadPath() {
        String sdCardPath = MediaUtils.getExternalSdCardPath(context);
        // With a second storage and a known SD card path, the stored location is returned without
        // checking that it exists.
        if (MediaUtils.hasMultipleStorages(context) && !TextUtils.isEmpty(sdCardPath)) {
            return DataManager.getInstance().getDataStore().getLocation();
        } else {
            // On single storage the stored folder must exist; otherwise the default download
            // directory is written back to the store and returned, so a deleted custom folder
            // falls back to the default on the next read.
            if (new File(DataManager.getInstance().getDataStore().getLocation()).exists()) {
                return DataManager.getInstance().getDataStore().getLocation();
            } else {
                DataManager.getInstance().getDataStore().setLocation(MediaUtils.getDownloadDirectory());
                return MediaUtils.getDownloadDirectory();
            }
        }
    }

    @Override
    public void setDownloadPath(String path) {
        // Null or empty paths are ignored, leaving the stored location and the label unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DataManager.getInstance().getDataStore().setLocation(path);
        getView().setDownloadLocation(path);
    }

    @Override
    public void selectSearchEngine(int index) {
        // Index 0 is the custom engine: nothing is stored here, and the index is saved only once
        // setCustomSearchEngine receives a URL.
        if (index == 0) {
            getView().showCustomSearchDialog();
        } else {
            // Positions in R.array.search_name must line up with the stored index, since
            // names[index] is read directly.
            String[] names = context.getResources().getStringArray(R.array.search_name);
            DataManager.getInstance().getDataStore().setSearchEngine(index);
            getView().setSearchEngine(names[index]);
        }
    }

    @Override
    public String getSearchEngineUrl() {
        int index = DataManager.getInstance().getDataStore().getSearchEngine();
        // Every index except 0 yields this same fixed template; only the custom engine supplies
        // its own.
        String ret = "https://www.google.com/search?q=%s";
        if (index == 0) {
            ret = DataManager.getInstance().getDataStore().getCustomSearchEngine();
        }
        // All %s markers are removed, e.g. a stored "a?q=%s" is returned as "a?q=".
        if (ret.contains("%s")) {
            return ret.replace("%s", "");
        }
        return ret;
    }

    @Override
    public void setSavePassword(boolean flag) {
        DataManager.getInstance().getDataStore().setSavePassword(flag);
    }

    @Override
    public String getSearchEngineName() {
        int index = DataManager.getInstance().getDataStore().getSearchEngine();
        String[] names = context.getResources().getStringArray(R.array.search_name);
        // For the custom engine the stored template itself, including its appended %s, serves as
        // the display name.
        if (index == 0) {
            return DataManager.getInstance().getDataStore().getCustomSearchEngine();
        } else {
            return names[index];
        }
    }

    @Override
    public int getSearchEngineIndex() {
        return DataManager.getInstance().getDataStore().getSearchEngine();
    }

    @Override
    public void setCustomSearchEngine(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Index 0 is saved only here, after a non-empty URL arrives, so the store never points at
        // the custom engine before a template exists.
        DataManager.getInstance().getDataStore().setSearchEngine(0);
        // A URL without %s gets one appended, e.g. "a?q=" is stored as "a?q=%s", while the view is
        // shown the URL as typed.
        String searchUrl = !url.contains("%s") ? url + "%s" : url;
        DataManager.getInstance().getDataStore().setCustomSearchEngine(searchUrl);
        getView().setSearchEngine(url);
    }

    @Override
    public void clearHistory() {
        // clearTable(0) runs on the io scheduler with results on the main thread; the Disposable
        // goes to the application rather than to this presenter, so detachView does not cancel it.
        BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().clearTable(0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onClearSuccess, this::onClearError));
    }

    private void onClearSuccess(Boolean isSuccess) throws Exception {
        // A false result shows nothing; only true shows the message and posts EVENT_CLEAR_HISTORY
        // on the default EventBus for other subscribers.
        if (isSuccess) {
            getView().showMessage(R.string.clear_success);
            org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage(EventType.EVENT_CLEAR_HISTORY));
        }
    }

    private void onClearError(Throwable e) throws Exception {
        getView().showMessage(R.string.clear_fail);
    }

    @Override
    public void clearCookies() {
        // The success message is shown without checking any outcome of clearCookies.
        MediaUtils.clearCookies(context);
        getView().showMessage(R.string.clear_success);
    }

    @Override
    public void handleClick(View view) {
        // Each row id maps to one action; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.ll_search_engine:
                getView().showSearchEngineDialog();
                break;
            case R.id.ll_homepage:
                getView().showHomepageDialog();
                break;
            case R.id.ll_location:
                // The picker opens only after storage permission is granted; a denial is dropped
                // silently.
                PermissionHelper.requestStoragePermissions(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        getView().showDownloadLocationPicker();
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                }, getPermissions(), getErrorReporter());

                break;
            case R.id.ll_clear_cached:
                getView().showClearCacheDialog();
                break;
            case R.id.ll_clear_history:
                getView().showClearHistoryDialog();
                break;
            case R.id.ll_clear_cookies:
                getView().showClearCookiesDialog();
                break;
            case R.id.ll_save_pass:
                getView().toggleSavePass();
                break;
            case R.id.ll_rate:
                AppShareHelper.rateApp(context);
                break;
            case R.id.ll_report:
                AppShareHelper.sendReport(context);
                break;
            case R.id.ll_share_app:
                AppShareHelper.shareApp(context);
                break;
            case R.id.ll_more_app:
                AppShareHelper.openDeveloperPage(context);
                break;
            case R.id.ll_get_full_ver:
                getView().openProVersionStore();
                break;
            // This case requires the presenter's context to be an Activity; any other Context
            // throws ClassCastException on the cast.
            case R.id.iv_back:
                ((Activity) context).finish();
                break;
            case R.id.ll_promotion:
                getView().closePromotion();
                break;
            case R.id.ll_language:
                chooseLanguage();
                break;
        }
    }

    @Override
    public int getHomepageMode() {
        String url = DataManager.getInstance().getDataStore().getHomePage();
        // An empty stored homepage means mode 1, "about:blank" in any case means mode 2, and
        // anything else is a custom URL, mode 0; these match the values applyHomepageMode writes.
        if (url.equalsIgnoreCase("")) {
            return 1;
        } else if (url.equalsIgnoreCase("about:blank")) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void applyHomepageMode(int position, String currentHomepage) {
        // Position 0 defers to the custom dialog and then saveHomepage, while 1 and 2 store their
        // marker values. The view gets the caller's label, and the custom homepage is left
        // untouched so the last custom URL survives.
        switch (position) {
            case 0:
                getView().showCustomHomepageDialog();
                break;
            case 1:
                DataManager.getInstance().getDataStore().setHomePage("");
                getView().setHomepage(currentHomepage);
                break;
            case 2:
                DataManager.getInstance().getDataStore().setHomePage("about:blank");
                getView().setHomepage(currentHomepage);
                break;
        }
    }

    @Override
    public String getHomepage() {
        int mode = getHomepageMode();
        String[] homepages = context.getResources().getStringArray(R.array.homepages);
        // Modes 1 and 2 index R.array.homepages directly, so that array needs labels at positions
        // 1 and 2.
        if (mode == 1 || mode == 2) {
            return homepages[mode];
        } else {
            return DataManager.getInstance().getDataStore().getCustomHomePage();
        }
    }

    @Override
    public String getStoredHomepage() {
        // Returns the custom URL even while mode 1 or 2 is active, since applyHomepageMode never
        // clears it.
        return DataManager.getInstance().getDataStore().getCustomHomePage();
    }

    @Override
    public void saveHomepage(String url) {
        if (TextUtils.isEmpty(url)) {
            getView().showMessage(R.string.lbl_empty_homepage);
            return;
        }
        // Both keys are written: the active homepage becomes this URL and the custom copy is kept;
        // entering "about:blank" here gives mode 2, not 0.
        DataManager.getInstance().getDataStore().setHomePage(url);
        DataManager.getInstance().getDataStore().setCustomHomePage(url);
        getView().setHomepage(url);
    }

    // Country code from the SIM/network first, then from the remote service; "US" if none is found
    private void chooseLanguage() {
        // concat subscribes to the service only after the SIM source completes without a non-empty
        // code, and first ends the chain on the first non-empty value, so a usable SIM code skips
        // the network call. Both sources run on the io scheduler and the answer arrives on the
        // main thread.
        languageLookup = Observable.concat(simCountryObservable(), regionFromServiceObservable())
                .filter(SettingsPresenter::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showLanguageDialog, this::onLocationError);
    }

    /**
     * Declared with throws Exception so it fits RxJava's Predicate as a method reference; it drops
     * the empty strings the sources emit on failure.
     */
    private static boolean isNotEmpty(String value) throws Exception {
        return !TextUtils.isEmpty(value);
    }

    /**
     * The region lookup still running is dropped with the view, so its answer never reaches a
     * closed screen.
     */
    @Override
    public void detachView() {
        if (languageLookup != null) languageLookup.dispose();
        super.detachView();
    }

    private void showLanguageDialog(String code) throws Exception {
        getView().showLanguageDialog(code);
    }

    private void onLocationError(Throwable e) throws Exception {
        // Any error in the chain still opens the dialog, with the same US fallback used for an
        // empty result.
        getView().showLanguageDialog("US");
    }

    private Observable<String> simCountryObservable() {
        return Observable.create(this::emitSimCountry);
    }

    private void emitSimCountry(ObservableEmitter<String> emitter) throws Exception {
        try {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only exact two-letter codes are accepted, lowercased with Locale.US, e.g. "GB"
            // becomes "gb".
            String simCountry = teleMgr.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Reached only when the SIM code is unusable and the phone type is not CDMA; on
                // CDMA nothing is emitted and the chain moves on to the service.
                String networkCountry = teleMgr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception ignored) {
            // Any failure, including a null TelephonyManager, emits an empty string that the
            // filter discards.
            emitter.onNext("");
        }
        // Completing on every path lets concat move on to the service when nothing usable was
        // emitted.
        emitter.onComplete();
    }

    private boolean isSavePassword() {
        return DataManager.getInstance().getDataStore().isSavePassword();
    }

    public Observable<String> regionFromServiceObservable() {
        return Observable.create(this::fetchRegionFromService);
    }

    private void fetchRegionFromService(ObservableEmitter<String> emitter) throws Exception {
        // The fetched body is lowercased and emitted as the region code. On any exception control
        // falls through to the empty emission below, which the filter drops, leaving first to
        // supply US.
        try {
            // A blocking call; it runs on the io scheduler set in chooseLanguage.
            String result = httpFetcher.fetchUrl("http://gsp1.apple.com/pep/gcc");
            emitter.onNext(result.toLowerCase());
            emitter.onComplete();
        } catch (Exception ignored) {
        }
        emitter.onNext("");
        emitter.onComplete();
    }

    @Override
    public void clearAppCache() {
        try {
            // Uses the application's cache directory, so the result does not depend on which
            // Context the presenter received.
            File cacheFolder = context.getApplicationContext().getCacheDir();
            if (cacheFolder != null && cacheFolder.isDirectory()) {
                deleteCacheFiles(cacheFolder);
            }
            // Success is shown even if some File.delete calls returned false, since their results
            // are not checked; an exception skips the message.
            getView().showMessage(R.string.clear_success);
        } catch (Exception ignored) {
        }
    }

    private void deleteCacheFiles(File folder) {
        // Depth-first: a directory's contents are removed before the directory itself, because
        // File.delete fails on a non-empty directory.
        if (folder != null && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                // Any entry whose absolute path contains HistoryWebView is kept along with its
                // contents; its parent then stays non-empty, and that parent's delete returns
                // false.
                if (!file.getAbsolutePath().contains("HistoryWebView")) {
                    deleteCacheFiles(file);
                    file.delete();
                }
            }
        }
    }
}
