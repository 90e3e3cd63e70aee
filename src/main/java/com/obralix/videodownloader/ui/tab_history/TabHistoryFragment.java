/*
 * Fragment for the history screen, with a title bar and a ViewPager of tabs. It forwards user
 * actions to TabHistoryPresenterImpl and offers methods that switch the selection-mode toolbar on
 * and off. initViews asks the presenter to build the pager adapter, and the presenter returns it
 * through setAdapter, which links the tabs to the pager. Changing page clears selection and leaves
 * selection mode. Visibility changes reach the presenter so it can update the empty state and,
 * when hidden, call onHidden.
 */
package com.obralix.videodownloader.ui.tab_history;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.tab_history.adapter.TabFragmentAdapter;

public class TabHistoryFragment extends BaseFragment<TabHistoryPresenterImpl> implements TabHistoryView {

    @BindView(R.id.iv_delete)
    AppCompatImageView ivDeleteAll;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.rootView)
    AppBarLayout rootView;
    @BindView(R.id.iv_cancel)
    AppCompatImageView ivCancel;
    @BindView(R.id.iv_select_all)
    AppCompatImageView ivSelectAll;
    @BindView(R.id.tv_number_selected)
    TextView tvNumverSelected;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * The arguments Bundle is set but empty.
     */
    public static TabHistoryFragment newInstance() {
        TabHistoryFragment fragment = new TabHistoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter receives the hosting activity as its context.
        return new TabHistoryPresenterImpl<>(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_history;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The presenter may not exist yet when this hint arrives, hence the null checks.
        if (presenter != null) {
            presenter.setEmptyState(isVisibleToUser);
        }
        if (!isVisibleToUser) {
            if (presenter != null) {
                presenter.onHidden();
            }
        }
    }

    @Override
    protected void initViews(View view) {

        tvTitle.setText(getString(R.string.tab_history));
        // Pages are nested fragments, so the child fragment manager is used; the presenter calls
        // back into setAdapter.
        presenter.setupAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("onPageScrolled", "onPageScrolled" + position);
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the selection on the newly selected page, then restores the normal title
                // bar.
                presenter.onPageSelected(position);
                setSelectionMode(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("onPageScrolled", "onPageScrollStateChanged" + state);
            }
        });
    }

    @Override
    public void setAdapter(TabFragmentAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * true shows the cancel icon, select-all icon and selected count and hides the title; false
     * reverses each of these.
     */
    public void setSelectionMode(boolean isShow) {
        if (ivCancel != null) {
            ivCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        ivSelectAll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(isShow ? View.GONE : View.VISIBLE);
        tvNumverSelected.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.iv_delete)
    public void onClickDelete(View view) {
        // The presenter either enters selection mode or asks to confirm deletion on the visible
        // page.
        presenter.onViewClick(view);
    }

    @OnClick(R.id.iv_cancel)
    public void onClickCancel(View view) {
        // Hides the cancel and select-all icons and shows the title before the presenter clears
        // the selection.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
        ivSelectAll.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        presenter.onViewClick(view);
    }

    @OnClick(R.id.iv_select_all)
    public void onClickAll() {
        // The presenter ignores clicks within 500 ms of the last accepted one.
        presenter.selectAll();
    }

    public void cancelSelection() {
        presenter.cancelSelection();
    }

    public void setSelectedCountText(String countText) {
        tvNumverSelected.setText(countText);
    }

    /**
     * Shows the deselect-all icon when everything is selected, otherwise the select-all icon.
     */
    public void setSelectAllIcon(boolean isSelectedAll) {
        if (ivSelectAll != null) {
            int selectAllIcon = (isSelectedAll) ? R.drawable.ic_deselect_all_white : R.drawable.ic_select_all_white;
            ivSelectAll.setImageResource(selectAllIcon);
        }
    }
}
