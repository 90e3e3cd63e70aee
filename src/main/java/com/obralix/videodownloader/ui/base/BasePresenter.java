package com.obralix.videodownloader.ui.base;

import android.app.Activity;
import android.content.Context;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.database.DataRepository;
import com.obralix.videodownloader.data.prefs.AppPreferences;

/**
 * Holds a strong reference to the view until detachView. After that getView returns null, so late
 * callbacks must check it.
 */
public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V view;
    protected Context context;
    private com.b.a.b_2 permissions;
    private me.a.a.a.a_2 errorReporter;

    public BasePresenter(Context activity) {
        this.context = activity;
        // The context is cast to Activity, so presenters must be built with an Activity context or
        // this throws ClassCastException.
        this.permissions = new com.b.a.b_2((Activity)this.context);
        this.errorReporter = me.a.a.a.a_2.a().
                a(this.context).
                a(new me.a.a.b.a.a_2() {
                    // Errors reported here are discarded.
                    @Override
                    public void a(Context context, Throwable error) {
                        // Errors are ignored
                    }
                }).
                a();
    }

    public void attachView(V mvpView) {
        view = mvpView;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public com.b.a.b_2 getPermissions() {
        return permissions;
    }

    public me.a.a.a.a_2 getErrorReporter() {
        return errorReporter;
    }

    public DataManager getDataManager() {
        return DataManager.getInstance();
    }

    public AppPreferences getLocalRepository() {
        return getDataManager().getDataStore();
    }

    public DataRepository getRemoteRepository() {
        return getDataManager().getRepository();
    }

}
