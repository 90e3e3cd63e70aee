/*
 * Dialog that lists download options passed in its arguments, reversed, through a
 * ChooseDownloadAdapter. Button clicks in the rows go to onVideoClicked, which forwards them to
 * the listener set by the host. The listener is read when a click happens, so the host can set it
 * before or after the views are created.
 */
package com.obralix.videodownloader.ui.tab_tab.choose_item_download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;
import com.obralix.videodownloader.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseVideoDialog extends BaseDialogFragment {

    @BindView(R.id.rl_list_video)
    RecyclerView rlListVideo;

    private ArrayList<DownloadItem> videos = new ArrayList<>();
    private View.OnClickListener clickListener;
    private ChooseDownloadAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        // With no arguments, or an empty list, no adapter is created and the list shows nothing.
        if (getArguments() == null)
            return;

        ArrayList<DownloadItem> arrayList = getArguments().
                getParcelableArrayList("ChooseVideoDialog");

        if (arrayList != null && arrayList.size() > 0) {
            // Reverses the list from the arguments in place before copying it. The adapter keeps
            // this order, since only its setItems sorts.
            Collections.reverse(arrayList);
            videos.clear();
            videos.addAll(arrayList);

            // The adapter keeps videos by reference, so its suffix trimming changes these same
            // items.
            adapter = new ChooseDownloadAdapter(videos);
            RecyclerViewUtils.setupRecyclerView(rlListVideo, new LinearLayoutManager(getActivity()));
            rlListVideo.setAdapter(adapter);
            // Passing a method reference means a listener set or replaced later still gets the
            // clicks.
            adapter.setOnItemClickListener(this::onVideoClicked);
        }
    }

    private void onVideoClicked(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * The host's handler for the rows' download and view buttons; each button carries its item
     * under R.id.data.
     */
    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_video;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }
}
