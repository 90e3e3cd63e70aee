package com.obralix.videodownloader.ui.settings;

import a.b.f_2;
import a.b.g_2;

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
    private HttpFetcher preferences;

    /**
     * The fetcher field is not set in this constructor; only the region lookup below uses it.
     */
    public SettingsPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadSettings() {
        getView().showHomepage(getHomepage());
        getView().showDownloadPath(getDownloadPath());
        getView().showSearchEngine(getSearchEngineName());
        getView().showPreferenceFlag(getPreferenceFlag());
    }

    @Override
    public String getDownloadPath() {
        // With more than one storage and an SD card found, the stored path is returned without
        // checking that it exists.
        String sdCardPath = MediaUtils.getExternalSdCardPath(context);
        if (MediaUtils.hasMultipleStorages(context) && !TextUtils.isEmpty(sdCardPath)) {
            return DataManager.getInstance().getDataStore().getDownloadPath();
        } else {
            // On single storage, a stored path that no longer exists is replaced by the default
            // download directory and saved, so later reads return the default.
            if (new File(DataManager.getInstance().getDataStore().getDownloadPath()).exists()) {
                return DataManager.getInstance().getDataStore().getDownloadPath();
            } else {
                DataManager.getInstance().getDataStore().setDownloadPath(MediaUtils.getDownloadDirectory());
                return MediaUtils.getDownloadDirectory();
            }
        }
    }

    @Override
    public void setDownloadPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DataManager.getInstance().getDataStore().setDownloadPath(path);
        getView().showDownloadPath(path);
    }

    @Override
    public void selectSearchEngine(int index) {
        // Index 0 is the custom engine: nothing is stored here, and the index is saved only once
        // setHomepage receives a URL.
        if (index == 0) {
            getView().showCustomSearchInput();
        } else {
            String[] names = context.getResources().getStringArray(R.array.search_name);
            DataManager.getInstance().getDataStore().setSearchEngineIndex(index);
            // The index must be within the search_name array, which is also indexed in
            // getSearchEngineName.
            getView().showSearchEngine(names[index]);
        }
    }

    @Override
    public String getSearchEngineUrl() {
        int index = DataManager.getInstance().getDataStore().getSearchEngineIndex();
        String ret = "https://www.google.com/search?q=%s";
        if (index == 0) {
            ret = DataManager.getInstance().getDataStore().getCustomSearchUrl();
        }
        if (ret.contains("%s")) {
            return ret.replace("%s", "");
        }
        return ret;
    }

    @Override
    public void setPreferenceFlag(boolean flag) {
        DataManager.getInstance().getDataStore().setPreferenceFlag(flag);
    }

    @Override
    public String getSearchEngineName() {
        int index = DataManager.getInstance().getDataStore().getSearchEngineIndex();
        String[] names = context.getResources().getStringArray(R.array.search_name);
        // For the custom engine the stored URL is shown in place of a name from the array.
        if (index == 0) {
            return DataManager.getInstance().getDataStore().getCustomSearchUrl();
        } else {
            return names[index];
        }
    }

    @Override
    public int getSearchEngineIndex() {
        return DataManager.getInstance().getDataStore().getSearchEngineIndex();
    }

    @Override
    public void setHomepage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DataManager.getInstance().getDataStore().setSearchEngineIndex(0);
        String searchUrl = !url.contains("%s") ? url + "%s" : url;
        DataManager.getInstance().getDataStore().setCustomSearchUrl(searchUrl);
        getView().showSearchEngine(url);
    }

    @Override
    public void clearHistory() {
        // The subscription is added to the application, not to this presenter.
        BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().clearHistory(0)
                .b(a.b.h.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(this::onClearSuccess, this::onClearError));
    }

    private void onClearSuccess(Boolean isSuccess) throws Exception {
        // A false result shows no message and posts no event.
        if (isSuccess) {
            getView().showMessage(R.string.clear_success);
            org.greenrobot.eventbus.c_2.a().d(new EventMessage(EventType.EVENT_CLEAR_HISTORY));
        }
    }

    private void onClearError(Throwable e) throws Exception {
        getView().showMessage(R.string.clear_fail);
    }

    @Override
    public void clearCookies() {
        MediaUtils.clearCookies(context);
        getView().showMessage(R.string.clear_success);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search_engine:
                getView().showSearchEngineDialog();
                break;
            case R.id.ll_homepage:
                getView().showHomepageDialog();
                break;
            case R.id.ll_location:
                // The location dialog opens only after storage permission is granted; denial does
                // nothing.
                PermissionHelper.requestStoragePermissions(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        getView().showLocationDialog();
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
                getView().showSavePasswordDialog();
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
                getView().openFullVersion();
                break;
            case R.id.iv_back:
                ((Activity) context).finish();
                break;
            case R.id.ll_promotion:
                getView().showPromotion();
                break;
            case R.id.ll_language:
                chooseLanguage();
                break;
        }
    }

    @Override
    public int getHomepageMode() {
        String url = DataManager.getInstance().getDataStore().getHomepageUrl();
        // "" maps to mode 1, "about:blank" to mode 2, anything else to mode 0. These numbers must
        // match the positions in applyHomepageMode and the indexes of the homepages array.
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
        switch (position) {
            // Position 0 stores nothing; the URL is written later by saveHomepage. Positions other
            // than 0 to 2 are ignored.
            case 0:
                getView().showCustomHomepage();
                break;
            case 1:
                DataManager.getInstance().getDataStore().setHomepageUrl("");
                getView().showHomepage(currentHomepage);
                break;
            case 2:
                DataManager.getInstance().getDataStore().setHomepageUrl("about:blank");
                getView().showHomepage(currentHomepage);
                break;
        }
    }

    @Override
    public String getHomepage() {
        int mode = getHomepageMode();
        String[] homepages = context.getResources().getStringArray(R.array.homepages);
        // Modes 1 and 2 show the fixed label at the same index of the homepages array; mode 0
        // shows the stored custom page.
        if (mode == 1 || mode == 2) {
            return homepages[mode];
        } else {
            return DataManager.getInstance().getDataStore().getHomepage();
        }
    }

    @Override
    public String getStoredHomepage() {
        return DataManager.getInstance().getDataStore().getHomepage();
    }

    @Override
    public void saveHomepage(String url) {
        if (TextUtils.isEmpty(url)) {
            getView().showMessage(R.string.lbl_empty_homepage);
            return;
        }
        // Both values are written: the homepage URL decides the mode, and the homepage is what
        // mode 0 displays.
        DataManager.getInstance().getDataStore().setHomepageUrl(url);
        DataManager.getInstance().getDataStore().setHomepage(url);
        getView().showHomepage(url);
    }

    // Country code from the SIM/network first, then from the remote service; "US" if none is found
    private void chooseLanguage() {
        f_2.a(simCountryObservable(), regionFromServiceObservable())
                .a(SettingsPresenter::isNotEmpty)
                .c("US")
                .b(a.b.h.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(this::showLocation, this::onLocationError);
    }

    /**
     * True only for non-null, non-empty values; the sources emit "" when they find no code.
     */
    private static boolean isNotEmpty(String value) throws Exception {
        return !TextUtils.isEmpty(value);
    }

    private void showLocation(String code) throws Exception {
        getView().setLocation(code);
    }

    private void onLocationError(Throwable e) throws Exception {
        // Any error also ends in "US".
        getView().setLocation("US");
    }

    private f_2<String> simCountryObservable() {
        return f_2.a(this::emitSimCountry);
    }

    private void emitSimCountry(g_2<String> emitter) throws Exception {
        try {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = teleMgr.getSimCountryIso();
            // Only two-letter codes are used. Lowercasing with Locale.US keeps the result
            // independent of the device language.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                emitter.a(simCountry.toLowerCase(Locale.US));
            } else if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = teleMgr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    emitter.a(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception ignored) {
            // On any failure "" is emitted, and completion still follows below.
            emitter.a("");
        }
        emitter.J_();
    }

    private boolean getPreferenceFlag() {
        return DataManager.getInstance().getDataStore().getPreferenceFlag();
    }

    public f_2<String> regionFromServiceObservable() {
        return f_2.a(this::fetchRegionFromService);
    }

    private void fetchRegionFromService(g_2<String> emitter) throws Exception {
        try {
            String result = preferences.fetchUrl("http://gsp1.apple.com/pep/gcc");
            emitter.a(result.toLowerCase());
            emitter.J_();
        } catch (Exception ignored) {
        }
        emitter.a("");
        emitter.J_();
    }

    @Override
    public void clearAppCache() {
        try {
            File cacheFolder = context.getApplicationContext().getCacheDir();
            if (cacheFolder != null && cacheFolder.isDirectory()) {
                deleteCacheFiles(cacheFolder);
            }
            // The success message shows even when there was no cache directory. Exceptions are
            // swallowed without any message.
            getView().showMessage(R.string.clear_success);
        } catch (Exception ignored) {
        }
    }

    private void deleteCacheFiles(File folder) {
        if (folder != null && folder.isDirectory()) {
            // Children are deleted before their folder, since a non-empty directory cannot be
            // deleted. Any path containing "HistoryWebView" is kept along with everything beneath
            // it.
            for (File file : folder.listFiles()) {
                if (!file.getAbsolutePath().contains("HistoryWebView")) {
                    deleteCacheFiles(file);
                    file.delete();
                }
            }
        }
    }
}
