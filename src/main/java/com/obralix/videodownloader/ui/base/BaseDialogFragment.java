/*
 * Base dialog fragment that inflates a subclass layout, binds it with ButterKnife, and sizes its
 * window either as a share of the host width or full screen. Loading and message calls are relayed
 * to the host when it is a BaseActivity and dropped otherwise. show replaces any fragment already
 * registered under the same tag.
 */
package com.obralix.videodownloader.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseDialogFragment extends DialogFragment implements DialogView {
    protected static final String TAG = BaseDialogFragment.class.getSimpleName();
    private BaseActivity activity;
    private Unbinder unbinder;

    protected abstract void initViews(View view);

    protected abstract int getLayoutId();

    /**
     * Returning false makes onStart fill the screen instead of using getWidthPercent.
     */
    public boolean usePercentWidth() {
        return true;
    }

    /**
     * Read as tenths of the host width, not hundredths.
     */
    protected abstract int getWidthPercent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (usePercentWidth()) {
            // Integer math: a 1080 px decor width with a percent of 9 gives 1080*9/10 = 972 px
            // wide, with the height wrapping content.
            if (getDialog().getWindow() != null)
                getDialog().getWindow()
                        .setLayout(getActivity().getWindow().getDecorView().getWidth() * getWidthPercent() / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if (getDialog().getWindow() != null)
                getDialog().getWindow()
                        .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Deliberately does not call super
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), null);
        setUnbinder(ButterKnife.bind(this, rootView));
        // Removing the title and using a transparent background let the inflated layout draw the
        // whole dialog; tapping outside or pressing back dismisses it.
        if (getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    @Override
    public void showMessage(String mgs) {
        if (activity != null) {
            activity.showMessage(mgs);
        }
    }

    @Override
    public void showMessage(int resId) {
        if (activity != null) {
            activity.showMessage(resId);
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so relayed calls become no-ops once the host is gone.
        this.activity = null;
        super.onDetach();
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    private void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    /**
     * Exceptions from super.show are swallowed, so a failed show leaves no trace.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        // Removing the earlier fragment with this tag in the same transaction keeps repeated show
        // calls from stacking copies.
        if (prev != null) {
            ft.remove(prev);
        }
        try {
            super.show(ft, tag);
        } catch (Exception e) {
            //Ignore
        }
    }

    @Override
    public void onDestroy() {
        // Bindings are released here in onDestroy, after the view is gone, rather than in
        // onDestroyView.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

}
