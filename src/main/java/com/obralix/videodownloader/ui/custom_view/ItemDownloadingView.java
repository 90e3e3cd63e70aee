/*
 * Row layout for one download, showing a thumbnail, title, progress bar and progress text, with
 * pause, cancel and web buttons. The annotated fields are filled by
 * ItemDownloadingView_ViewBinding. All three buttons route into onClick, which forwards to one
 * listener, so the caller tells them apart by view id.
 */
package com.obralix.videodownloader.ui.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.pro.R;

public class ItemDownloadingView extends LinearLayout {

    @BindView(R.id.iv_video_thumbnail)
    RoundedImageView ivThumbnail;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.btn_pause)
    ImageButton btnPause;

    @BindView(R.id.btn_cancel)
    ImageButton btnCancel;


    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tv_progress)
    TextView tvProgress;

    @BindView(R.id.btn_web)
    ImageButton btnWeb;

    private OnClickListener clickListener;
    public void setOnClickListeners(OnClickListener listener){
        clickListener = listener;
    }

    @OnClick({R.id.btn_pause, R.id.btn_cancel, R.id.btn_web})
    public void onClick(View view){
        // Taps made before a listener is set are ignored.
        if(clickListener != null)
            clickListener.onClick(view);
    }

    public ItemDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
