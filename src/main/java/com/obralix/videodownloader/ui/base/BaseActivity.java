/*
 * Base activity for MVP screens: it creates and attaches a presenter during onCreate, wraps its
 * context with a saved language, and gives views shared loading, info and toast-style message
 * display. It also shows banner, native and promotion ads through static holders in AdManager, and
 * skips them in pro builds. It forwards start, resume, pause, stop and destroy callbacks to an
 * optional listener. On destroy it dismisses its dialogs and detaches the presenter before the
 * framework tears the activity down.
 */
package com.obralix.videodownloader.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.BuildFlags;
import com.obralix.videodownloader.ui.base.lifecycle.LifecycleEvent;
import com.obralix.videodownloader.ui.base.lifecycle.LifecycleListener;
import com.obralix.videodownloader.ui.settings.LanguageHelper;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.ads.AdHolder;
import com.obralix.videodownloader.util.ads.AdManager;
import com.obralix.videodownloader.util.ads.PromotionAdHolder;
import com.obralix.videodownloader.pro.R;
import com.utility.DebugLog;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Activity giữ trách nhiệm chuyển các sự kiện liên quan đến vòng đời của chúng qua LifecycleListener
 */
public abstract class BaseActivity<P extends Presenter> extends AppCompatActivity implements BaseView {
    /**
     * Set only when createPresenter returns non-null and throws nothing, so subclasses must
     * null-check it.
     */
    protected P presenter;
    protected Context context;
    private MaterialDialog loadingDialog, infoDialog;

    private LifecycleListener lifecycleListener;

    /**
     * Failures in createPresenter are logged and leave presenter null instead of crashing
     * onCreate; the result is cast unchecked to P.
     */
    private void initPresenter() {
        try {
            BasePresenter basePresenter = createPresenter();
            if (basePresenter != null) {
                basePresenter.attachView(this);
                presenter = (P) basePresenter;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Assigned before initPresenter runs, so createPresenter in a subclass can already use
        // this field.
        context = this;
        // Khởi tạo các lib cùng Code của App
        Fabric.with(new Fabric.Builder(this)
                .kits(new Kit[]{new Crashlytics()})
                .debuggable(true)
                .build());

        applyTransitionAnimation();
        initDialog();
        initPresenter();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resources are read, makes strings resolve in the saved
        // language.
        super.attachBaseContext(LanguageHelper.wrapWithSavedLanguage(newBase));
    }

    private void initDialog() {
        infoDialog = MediaUtils.buildOkDialog(this);
    }

    protected void showBannerAd(ViewGroup container) {
        if (BuildFlags.IS_PRO) {
            return;
        }
        // Holders are static and created lazily, so one banner holder is shared by every activity;
        // it receives the application context, not this activity.
        if (AdManager.bannerAdHolder == null) {
            AdManager.bannerAdHolder = new AdHolder();
        }
        AdManager.bannerAdHolder.showBanner(getApplicationContext(), container);
    }

    public void showNativeAd(ViewGroup container) {
        if (BuildFlags.IS_PRO) {
            return;
        }
        if (AdManager.nativeAdHolder == null) {
            AdManager.nativeAdHolder = new AdHolder();
        }
        AdManager.nativeAdHolder.showNative(getApplicationContext(), container);
    }

    public void showPromotionView(View view) {
        if (BuildFlags.IS_PRO) {
            return;
        }
        if (AdManager.promotionAd == null) {
            AdManager.promotionAd = new PromotionAdHolder();
        }
        AdManager.promotionAd.show(getApplicationContext(), view);
    }

    public void hidePromotionView() {
        if (AdManager.promotionAd != null) {
            AdManager.promotionAd.hide();
        }
    }

    @Override
    public void showLoading() {
        // Dismisses any loading dialog already showing, so repeated calls leave at most one
        // visible; build or show failures are only logged.
        hideLoading();
        try {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.msg_please_wait)
                    .progress(true, 0)
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String mgs) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates a custom layout; a null message falls back to the generic error string.
        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.tv_message);
        if (mgs != null)
            text.setText(mgs);
        else
            text.setText(getString(R.string.some_error));

        Toast toast = new Toast(getApplicationContext());
        // Pinned to the top of the screen and shifted down by the app-wide offset in
        // BaseApplication.
        toast.setGravity(Gravity.TOP, 0, BaseApplication.toastOffsetY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void showMessage(int resId) {
        // The id is resolved to text here, so both overloads share one display path.
        showMessage(getString(resId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycleEvent(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are dropped. The presenter is detached
        // before ON_DESTROY is forwarded, so it stops reaching this view first.
        hideLoading();
        hideInfoDialog();
        infoDialog = null;
        loadingDialog = null;
        if (presenter != null) {
            presenter.detachView();
        }
        dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    /**
     * Dispatch lifecycle related methods to LifecycleListener
     *
     * @param event the lifecycle event to forward
     */
    private void dispatchLifecycleEvent(LifecycleEvent event) {
        // Events are dropped when no listener is set.
        if (lifecycleListener != null) {
            lifecycleListener.onEvent(event);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTransitionAnimation() {
        // The transition is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_fade_out);
    }

    /**
     * Return null for a screen without a presenter; any returned instance is attached to this
     * activity as its view.
     */
    protected abstract BasePresenter createPresenter();

    public Context getActivityContext() {
        return this;
    }
}
