/*
 * Base presenter that holds its view between attach and detach. It also holds per-presenter
 * RxPermissions and RxErrorHandler instances built from the context, plus shortcuts to the
 * DataManager singleton's preferences and repository.
 */
package com.obralix.videodownloader.ui.base;

import android.app.Activity;
import android.content.Context;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.database.DataRepository;
import com.obralix.videodownloader.data.prefs.AppPreferences;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V view;
    protected Context context;
    private com.tbruyelle.rxpermissions2.RxPermissions permissions;
    private me.jessyan.rxerrorhandler.core.RxErrorHandler errorReporter;

    /**
     * The context must be an Activity: it is cast for RxPermissions, and any other Context throws
     * ClassCastException.
     */
    public BasePresenter(Context activity) {
        this.context = activity;
        this.permissions = new com.tbruyelle.rxpermissions2.RxPermissions((Activity)this.context);
        this.errorReporter = me.jessyan.rxerrorhandler.core.RxErrorHandler.builder().
                with(this.context).
                responseErrorListener(new me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener() {
                    // Errors routed through this handler's listener are discarded.
                    @Override
                    public void handleResponseError(Context context, Throwable error) {
                        // Errors are ignored
                    }
                }).
                build();
    }

    public void attachView(V mvpView) {
        view = mvpView;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Null before attachView and again after detachView.
     */
    public V getView() {
        return view;
    }

    public com.tbruyelle.rxpermissions2.RxPermissions getPermissions() {
        return permissions;
    }

    public me.jessyan.rxerrorhandler.core.RxErrorHandler getErrorReporter() {
        return errorReporter;
    }

    /**
     * Each call looks up the singleton; the store and repository getters go through it.
     */
    public DataManager getDataManager() {
        return DataManager.getInstance();
    }

    public AppPreferences getDataStore() {
        return getDataManager().getDataStore();
    }

    public DataRepository getRepository() {
        return getDataManager().getRepository();
    }

}
