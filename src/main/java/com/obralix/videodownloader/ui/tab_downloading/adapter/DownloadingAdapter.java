/*
 * RecyclerView adapter that shows a list of DownloadItem rows, each with a title, progress bar,
 * status text, thumbnail, error icon and three buttons. onBindViewHolder only hands the position
 * to the holder's setPosition, which reads the item from the shared items list and fills every
 * part of the row. Clicks on the pause, web and cancel buttons all go to the one
 * OnItemClickListener set through setItemClickListener. Each click passes the clicked view, so the
 * listener tells the buttons apart by view. The adapter keeps the list reference it was given, so
 * changes to that list appear only after the caller notifies the adapter.
 */
package com.obralix.videodownloader.ui.tab_downloading.adapter;

import io.reactivex.disposables.Disposable;

import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;
import com.obralix.videodownloader.ui.tab_downloading.listener.OnItemClickListener;
import com.obralix.videodownloader.util.MediaUtils;

import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadViewHolder> {
    /**
     * The caller's list itself, not a copy; getItemCount and setPosition both read it directly.
     */
    private List<DownloadItem> items;
    /**
     * Null until setItemClickListener is called; each click handler checks for null, so earlier
     * clicks do nothing.
     */
    private OnItemClickListener listener;

    public DownloadingAdapter(List<DownloadItem> results) {
        items = results;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // All row binding happens in setPosition; bindData is empty.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DownloadViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_video_thumbnail)
        RoundedImageView ivThumbnail;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.btn_pause)
        public AppCompatImageView btnPause;
        @BindView(R.id.btn_cancel)
        AppCompatImageView btnCancel;
        @BindView(R.id.progress_bar)
        public ProgressBar progressBar;
        @BindView(R.id.tv_progress)
        public TextView tvProgress;
        @BindView(R.id.btn_web)
        ImageButton btnWeb;
        @BindView(R.id.iv_error)
        public AppCompatImageView ivError;
        /**
         * Subscription for this row's current thumbnail load, kept so the next bind can dispose
         * it.
         */
        private Disposable thumbnailLoad;


        public DownloadViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding class; setPosition relies
            // on them being set.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void bindData() {      }

        @Override
        public void setPosition(final int position) {
            super.setPosition(position);
            // position must be a valid index into items, or get throws.
            final DownloadItem item = items.get(position);
            tvTitle.setText(item.getFileName());

            // Only values above zero are cast to int and shown; zero or negative leaves an empty
            // bar.
            if (item.getProgress() > 0)
               progressBar.setProgress((int) item.getProgress());
            else progressBar.setProgress(0);


            // This text may be replaced below by the status message for statuses 2, 4 and 5.
            if (item.getThumbnail() == null) tvProgress.setText(itemView.getContext().getString(R.string.msg_error));
            else tvProgress.setText(item.getThumbnail());


            // Statuses 4 and 5 show the error icon
            if (item.getStatus() == 4 || item.getStatus() == 5)
                ivError.setVisibility(View.VISIBLE);
            else ivError.setVisibility(View.GONE);

            // With no page URL, the thumbnail is loaded from the download URL. The subscription is
            // passed to the application's addDisposable and kept by the row, so a rebind drops a
            // load still running for the row's earlier item. Otherwise Glide loads the page URL.
            if (thumbnailLoad != null) thumbnailLoad.dispose();
            // TextUtils.isEmpty treats both null and "" as missing.
            if (TextUtils.isEmpty(item.getPageUrl())) {

                // Showing the placeholder first keeps a recycled row from displaying the earlier
                // item's bitmap while the new load runs.
                ivThumbnail.setImageResource(R.drawable.cover_2);
                // The load runs on the io scheduler and its result is delivered on the main
                // thread, where the ImageView can be touched.
                BaseApplication.getInstance().addDisposable(thumbnailLoad = MediaUtils.loadThumbnail(itemView.getContext(), item.getDownloadUrl())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(bitmap -> {
                            showThumbnail(bitmap);
                        }, throwable -> {
                            // A failed load falls back to the same placeholder image.
                            showThumbnailError(throwable);
                        }));
            } else {
                // Glide uses cover_2 both while loading and on failure; DiskCacheStrategy.SOURCE
                // caches the fetched source data.
                Glide.with(itemView.getContext()).
                        load(item.getPageUrl())
                        .dontAnimate()
                        .placeholder(R.drawable.cover_2)
                        .error(R.drawable.cover_2)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivThumbnail);
            }

            // Statuses 2, 4 and 5 show the resume button and a status message; the others the
            // pause button
            if (item.getStatus() == 2 || item.getStatus() == 5 || item.getStatus() == 4) {
                btnPause.setImageResource(R.drawable.ic_popup_resume);
                // Replaces the text set earlier with the item's status message.
                tvProgress.setText(itemView.getContext().getString(item.getStatusTextRes()));
            } else btnPause.setImageResource(R.drawable.ic_pause);

            // New listeners are set on every bind and capture this position and item, so a
            // recycled row reports its latest item.
            btnPause.setOnClickListener(view -> onPauseClick(position, item, view));
            btnWeb.setOnClickListener(view -> onWebClick(position, item, view));
            btnCancel.setOnClickListener(view -> onCancelClick(position, item, view));
        }

        private void showThumbnail(Bitmap bitmap) throws Exception {
            ivThumbnail.setImageBitmap(bitmap);
        }

        private void showThumbnailError(Throwable throwable) throws Exception {
            ivThumbnail.setImageResource(R.drawable.cover_2);
        }

        /**
         * The pause, web and cancel handlers are identical; the listener distinguishes them by the
         * view argument.
         */
        private void onPauseClick(int position, DownloadItem video, View view) {
            if (listener != null) listener.onItemClick(view, position, video);
        }


        private void onWebClick(int position, DownloadItem video, View view) {
            if (listener != null) listener.onItemClick(view, position, video);
        }

        private void onCancelClick(int position, DownloadItem video, View view) {
            if (listener != null) listener.onItemClick(view, position, video);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
