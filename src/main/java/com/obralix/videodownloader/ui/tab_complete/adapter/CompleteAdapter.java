/*
 * Feeds a RecyclerView with completed downloads and keeps a multi-select mode on top of them. Rows
 * are bound through CompleteViewHolder.setPosition, which reads items and the adapter's shared
 * selection state (selectionMode, selectedItems, allSelected). Selection is keyed by adapter
 * position, so it only matches the right items while the list keeps its order. Clicks on a row or
 * its checkbox update that state in place and then forward to the single listener from
 * setOnItemClickListener. toggleItem does not redraw; the other methods that change mode or
 * selection call notifyDataSetChanged so every visible row rebinds its checkbox.
 */
package com.obralix.videodownloader.ui.tab_complete.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.TimeFormatter;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;
import com.obralix.videodownloader.ui.imagecache.DiskCache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompleteAdapter extends RecyclerView.Adapter<CompleteAdapter.CompleteViewHolder> {
    /**
     * Kept as the list passed in, not copied, so a caller who changes it must notify the adapter
     * before rows are bound again.
     */
    private List<DownloadItem> items;
    /**
     * One listener for row, checkbox and more-button clicks; the row and the more button carry
     * their DownloadItem as tag so the listener can read it from the view.
     */
    private View.OnClickListener onClickListener;
    // Selected items keyed by adapter position
    private SparseArray<DownloadItem> selectedItems = new SparseArray<>();
    private boolean selectionMode = false;
    /**
     * True when every position is in selectedItems; updated on each change to the selection rather
     * than recomputed.
     */
    private boolean allSelected = false;

    /**
     * Created once per adapter with the application context, and used to find a cached thumbnail
     * file by download URL.
     */
    DiskCache thumbnailCache;

    public CompleteAdapter(List<DownloadItem> list) {
        this.items = list;
        thumbnailCache = new DiskCache(BaseApplication.getInstance());
    }

    @Override
    public CompleteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CompleteViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_complete, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CompleteViewHolder viewHolder, int position) {
        // All per-row binding happens in CompleteViewHolder.setPosition.
        viewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Flips the mode, toggles the given row and redraws all rows. Entering the mode this way
     * starts with that row selected; calling it again while in the mode leaves the mode but
     * toggles the row once more, without clearing the other selections.
     */
    public void toggleSelectionMode(int position) {
        selectionMode = !selectionMode;
        toggleItem(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectionMode = false;
        selectedItems.clear();
        allSelected = false;
        notifyDataSetChanged();
    }

    /**
     * Adds the item at position if absent, else removes it. Example with 3 items: with positions 0
     * and 1 selected, toggling 2 makes the size 3, equal to getItemCount, so allSelected turns
     * true; toggling any row off sets it false. No redraw happens here, so the caller must notify.
     */
    public void toggleItem(int position) {
        if (selectedItems.get(position) == null) {

            selectedItems.put(position, items.get(position));
            if (selectedItems.size() == getItemCount())
                allSelected = true;
        } else {
            selectedItems.delete(position);
            allSelected = false;
        }
    }
    /**
     * Changes only the mode flag; the current selection is kept and shows again if the mode is
     * re-entered.
     */
    public void setSelectionMode(boolean isSelectionMode){
        selectionMode=isSelectionMode;

        notifyDataSetChanged();
    }

    /**
     * Builds a new list from selectedItems. SparseArray keeps its keys in ascending order, so the
     * result follows adapter positions; with nothing selected it is empty, never null.
     */
    public List<DownloadItem> getSelectedItems() {
        List<DownloadItem> deleteList = new ArrayList<>();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                int position = selectedItems.keyAt(i);
                deleteList.add(selectedItems.get(position));
            }
        }
        return deleteList;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        onClickListener = clickListener;
    }

    /**
     * Selects every position when not all are selected, else clears everything, then flips
     * allSelected. Example: with 4 items and positions 1 and 3 selected, allSelected is false, so
     * positions 0 to 3 are put and the flag becomes true.
     */
    public void toggleSelectAll() {
        if (!allSelected) {
            selectedItems.clear();
            for (int i = 0; i < items.size(); i++) {
                selectedItems.put(i, items.get(i));
            }
            notifyDataSetChanged();
        } else {
            selectedItems.clear();
            notifyDataSetChanged();
        }
        allSelected = !allSelected;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Row holder whose views ButterKnife fills in the constructor; it reads and writes the outer
     * adapter's items and selection fields directly.
     */
    public class CompleteViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_video_thumbnail)
        RoundedImageView ivThumbnail;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_size)
        TextView tvSize;
        @BindView(R.id.iv_more)
        View ivMore;
        @BindView(R.id.tv_duration)
        TextView tvDuration;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;
        private Disposable thumbnailLoad;

        public CompleteViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            // In selection mode the checkbox shows and the more button is hidden; outside the mode
            // it is the reverse.
            DownloadItem model = items.get(position);
            if (selectionMode) {
                ivMore.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
            }

            // Checked only when the stored item equals the current model, so a selection kept for
            // a position whose item has since changed shows unchecked.
            if (selectedItems.get(position) != null && selectedItems.get(position).equals(model))
                checkBox.setChecked(true);
            else
                checkBox.setChecked(false);

            // TextUtils.isEmpty also covers a null name, falling back to the file name.
            tvTitle.setText(TextUtils.isEmpty(model.getName()) ? model.getFileName() : model.getName());

            // A stored size of zero or less counts as unknown: the file on disk is measured
            // instead, and a missing path shows the unknown label. Example: size 0 with an
            // existing 2048-byte file shows formatFileSize(2048).
            if (model.getSize() > 0) {
                tvSize.setText(MediaUtils.formatFileSize(model.getSize()));
            } else {
                File fileInfo = new File(model.getPath());
                if (fileInfo.exists()) {
                    tvSize.setText(MediaUtils.formatFileSize(fileInfo.length()));
                } else {
                    tvSize.setText(itemView.getResources().getString(R.string.lbl_unknow));
                }
            }
            // Duration is read from the file on every bind, on the binding thread, and is not
            // cached.
            tvDuration.setText(TimeFormatter.formatDuration(MediaUtils.getVideoDurationMs(itemView.getContext(),new File(model.getPath()))));
            ivMore.setTag(model);
            ivMore.setOnClickListener(this::onMoreClick);
            itemView.setTag(model);
            // Listeners are replaced on each bind and capture this bind's position. In selection
            // mode a click toggles the row like toggleItem but updates only this checkbox instead
            // of redrawing; the click is then forwarded whether or not the mode is on.
            itemView.setOnClickListener(view -> {
                if (selectionMode) {

                    if (selectedItems.get(position) == null) {
                        selectedItems.put(position, items.get(position));
                        checkBox.setChecked(true);
                        if (selectedItems.size() == getItemCount())
                            allSelected = true;
                    } else {
                        checkBox.setChecked(false);
                        selectedItems.delete(position);
                        allSelected = false;
                    }

                }
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            });
            // Mirrors the row click. The checkbox flips itself when tapped, so setChecked puts it
            // back in line with selectedItems.
            checkBox.setOnClickListener(view -> {
                if (selectionMode) {
                    if (selectedItems.get(position) == null) {
                        selectedItems.put(position, items.get(position));
                        checkBox.setChecked(true);
                        if (selectedItems.size() == getItemCount())
                            allSelected = true;
                    } else {
                        checkBox.setChecked(false);
                        selectedItems.delete(position);
                        allSelected = false;
                    }

                }
                if (onClickListener != null) {
                    onClickListener.onClick(view);

                }
            });
            // Thumbnail order: the model's thumbnail, then the cached file for the URL, then async
            // extraction. A load still running for the item this holder showed before is dropped.
            if (thumbnailLoad != null)
                thumbnailLoad.dispose();
            // A stored thumbnail is loaded by Glide with the cover as placeholder and error image;
            // SOURCE caches the original data on disk.
            if (!TextUtils.isEmpty(model.getThumbnail())) {
                Glide.with(itemView.getContext()).load(model.getThumbnail())
                        .error(R.drawable.cover_2)
                        .placeholder(R.drawable.cover_2)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivThumbnail);
            } else {
                // load picture
                File thumbFile = thumbnailCache.getFile(model.getUrl());
                // getFile maps the URL to a file that exists only once cached. In the fallback,
                // Glide.clear cancels any Glide request left on this recycled view so it cannot
                // later replace the cover or the extracted bitmap.
                if (thumbFile.exists()) {
                    Glide.with(itemView.getContext()).load(thumbFile.getAbsolutePath())
                            .error(R.drawable.cover_2)
                            .placeholder(R.drawable.cover_2)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(ivThumbnail);
                } else {
                    // The subscription is registered with the application so it can be disposed
                    // there. The bitmap is delivered on the main thread; the default cover shows
                    // until then.
                    Glide.clear(ivThumbnail);
                    ivThumbnail.setImageResource(R.drawable.cover_2);
                    thumbnailLoad = MediaUtils.loadThumbnail(itemView.getContext(), model.getUrl())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::onThumbnailLoaded, this::onThumbnailError);
                    BaseApplication.getInstance().addDisposable(thumbnailLoad);
                }
            }
        }

        /**
         * Forwards to the shared listener only; the more button does not change selection.
         */
        private void onMoreClick(View view) {
            if (onClickListener != null)
                onClickListener.onClick(view);
        }

        /**
         * Because a rebind disposes the previous load first, a bitmap for an item this holder no
         * longer shows is not delivered.
         */
        private void onThumbnailLoaded(Bitmap bitmap) throws Exception {
            ivThumbnail.setImageBitmap(bitmap);
        }

        /**
         * Any extraction error leaves the default cover.
         */
        private void onThumbnailError(Throwable throwable) throws Exception {
            ivThumbnail.setImageResource(R.drawable.cover_2);
        }

        /**
         * Left empty; all binding is done in setPosition.
         */
        @Override
        protected void bindData() {
        }
    }
}
