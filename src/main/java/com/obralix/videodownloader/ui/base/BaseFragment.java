/*
 * Base fragment for MVP screens: in onCreate it creates a presenter and attaches itself as the
 * view, then inflates and binds the subclass layout and calls initViews once the view exists.
 * Loading and message calls go to the host activity when it is a BaseActivity. Bindings are
 * released with the view, and on destroy the host's dialogs are hidden and the presenter detached.
 */
package com.obralix.videodownloader.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.utility.DebugLog;

public abstract class BaseFragment<P extends Presenter> extends Fragment implements BaseView {
    protected P presenter;
    private Unbinder unbinder;
    private BaseActivity baseActivity;
    /**
     * Host captured in onCreate; it is a plain Context whether or not the host is a BaseActivity.
     */
    protected Context activity;

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Creation errors are logged and leave presenter null, so subclasses must null-check it.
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

    protected abstract BasePresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setHasOptionsMenu(false);
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's XML layout params are not applied
        // against the container.
        View rootView = inflater.inflate(getLayoutId(), null, false);
        setUnbinder(ButterKnife.bind(this, rootView));
        return rootView;
    }

    protected abstract void initViews(View view);

    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public void showLoading() {
        if (baseActivity != null) {
            baseActivity.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (baseActivity != null) {
            baseActivity.hideLoading();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding with the view, not the fragment, matters because the fragment can outlive its
        // view on the back stack.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        // Also hides the host's dialogs, since the activity owns them and they would otherwise
        // stay open after this fragment goes.
        if (baseActivity != null) {
            baseActivity.hideInfoDialog();
        }
        if (baseActivity != null) {
            baseActivity.hideLoading();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showMessage(String mgs) {
        if (baseActivity != null) {
            baseActivity.showMessage(mgs);
        }
    }

    @Override
    public void showMessage(int resId) {
        if (baseActivity != null) {
            baseActivity.showMessage(resId);
        }
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

}
