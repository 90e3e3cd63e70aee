/*
 * Shows download options in a RecyclerView. Each row looks its item up in the repository and shows
 * it as finished, already queued or new. One shared click listener goes on each row's buttons,
 * with the item stored under R.id.data and a message id under R.id.type_down. setItems sorts by
 * resolution, highest first, and refreshItem redraws the row whose item matches. The list passed
 * in is kept by reference, so sorting and the holder's suffix trimming also change the caller's
 * list and its items.
 */
package com.obralix.videodownloader.ui.tab_tab.choose_item_download;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;
import com.obralix.videodownloader.ui.custom_view.RotateLoading;
import com.obralix.videodownloader.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseDownloadAdapter extends RecyclerView.Adapter<ChooseDownloadAdapter.ChooseDownloadViewHolder> {
    private List<DownloadItem> items;
    private View.OnClickListener clickListener;

    /**
     * The list is kept as given and not sorted; only setItems sorts. It must not be null, since
     * getItemCount calls size on it.
     */
    public ChooseDownloadAdapter(ArrayList<DownloadItem> items) {
        this.items = items;
    }

    @Override
    public ChooseDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChooseDownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(ChooseDownloadViewHolder holder, int position) {
        // All binding happens in the holder's setPosition, which uses the position as an index
        // into items.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sorts the passed list in place, so the caller sees the new order. A null list throws here.
     */
    public void setItems(List<DownloadItem> items) {
        this.items = items;
        Collections.sort(this.items, (o1, o2) -> ChooseDownloadAdapter.compareResolution(o1, o2));
        notifyDataSetChanged();
    }

    // Orders by the numeric part of the resolution, highest first
    private static int compareResolution(DownloadItem o1, DownloadItem o2) {
        // Items without a suffix, or whose suffix has no digits, count as equal to any other item.
        if (TextUtils.isEmpty(o1.suffix) || TextUtils.isEmpty(o2.suffix) || !o1.suffix.matches(".*[0-9].*") || !o2.suffix.matches(".*[0-9].*")) {
            return 0;
        }
        // Every non-digit is dropped before parsing: "1080p" gives 1080, "1280x720" gives 1280720.
        // A suffix with more digits than a long holds makes Long.valueOf throw.
        int order = Long.compare(Long.valueOf(o1.suffix.replaceAll("([^0-9])", "")), Long.valueOf(o2.suffix.replaceAll("([^0-9])", "")));
        // Long.compare yields only -1, 0 or 1, so this switch just negates it and sorts highest
        // first. The default is never reached.
        switch (order) {
            case -1:
                return 1;
            case 0:
                return 0;
            case 1:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Does nothing when no row matches the item.
     */
    public void refreshItem(DownloadItem item) {
        int index = indexOfItem(item, items);
        if (index > -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Items with no suffix are matched by download URL, and all others by equal suffix. With two
     * entries both suffixed "720p", the first one is returned.
     */
    public static int indexOfItem(DownloadItem item, List<DownloadItem> items) {
        if (items == null || items.isEmpty())
            return -1;

        if(TextUtils.isEmpty(item.suffix)) {
            for (DownloadItem downloadItem : items) {
                if (downloadItem.getDownloadUrl().equals(item.getDownloadUrl())) {
                    return items.indexOf(downloadItem);
                }
            }
        } else {
            for (DownloadItem downloadItem : items) {
                if (item.suffix.equals(downloadItem.suffix)) {
                    return items.indexOf(downloadItem);
                }
            }
        }
        return -1;
    }

    /**
     * Renders one row from items at the bound position and sets the state and tags of its buttons.
     */
    public class ChooseDownloadViewHolder extends BaseViewHolder {
        @BindView(R.id.res)
        TextView resVideo;

        @BindView(R.id.size)
        TextView sizeVideo;

        @BindView(R.id.btn_download)
        ImageView btnDownload;

        @BindView(R.id.rootView)
        View root;

        @BindView(R.id.rotateloading)
        RotateLoading loadingView;

        @BindView(R.id.done)
        View done;

        @BindView(R.id.btn_view)
        ImageView mViewVideo;

        ChooseDownloadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // The spinner is started on every bind; the branches below decide whether it stays
            // visible.
            loadingView.start();

            DownloadItem item = items.get(position);
            String resolution = item.suffix;
            // The suffix is shown only when it is non-empty and differs from streamUrl; otherwise
            // the name is shown, or the file name when there is no name.
            if (!TextUtils.isEmpty(resolution) && !resolution.equals(item.streamUrl)) {
                // Keep only the part before '@'
                if (item.suffix.contains("@")) {
                    // The trimmed suffix is written back into the item: "720p@60" becomes "720p".
                    // Later sorting and indexOfItem matching then see the shorter value.
                    item.suffix = item.suffix.split("@")[0];
                }

                resVideo.setText(item.suffix);
            } else {
                String filename = TextUtils.isEmpty(item.getName()) ? item.getFileName() : item.getName();
                resVideo.setText(filename);
            }
            // Runs before the lookup below, which reads the item's download URL and file name.
            item.fillDefaults();
            // A repository lookup runs on every bind, on the thread that binds the row.
            DownloadItem downloadedItem = DataManager.getInstance().getRepository().findDownload(item.getDownloadUrl(), item.getFileName());
            if (downloadedItem != null) {
                sizeVideo.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                mViewVideo.setVisibility(View.VISIBLE);
                btnDownload.setImageResource(R.drawable.ic_refresh);
                // A complete stored download is shown as finished with the done mark. Otherwise
                // it is reported as already in the list.
                if (downloadedItem.isComplete()) {
                    sizeVideo.setText(R.string.warning_already_download);
                    done.setVisibility(View.VISIBLE);
                    btnDownload.setTag(R.id.type_down, R.string.video_has_completed_warning);
                } else {
                    sizeVideo.setText(R.string.warrning_already_in_list);
                    done.setVisibility(View.INVISIBLE);
                    btnDownload.setTag(R.id.type_down, R.string.video_has_already_in_list_warning);
                }
                // Only a stored item gets the view button, carrying the item and the shared
                // listener.
                mViewVideo.setTag(R.id.data, item);
                mViewVideo.setOnClickListener(clickListener);
            } else {
                // A new item is tagged with a string from the com.utility resources instead of a
                // warning message.
                btnDownload.setTag(R.id.type_down, com.utility.R.string.app_name);
                // Here size is formatted as a file size. A value of zero or less shows the
                // spinner instead.
                if (item.size > 0) {
                    sizeVideo.setText(MediaUtils.formatFileSize(item.size));
                    sizeVideo.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    sizeVideo.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
                mViewVideo.setVisibility(View.GONE);
                // Holders are recycled, so a row that earlier showed a stored item would otherwise
                // keep its view action and item.
                mViewVideo.setOnClickListener(null);
                mViewVideo.setTag(null);
                btnDownload.setImageResource(R.drawable.ic_file_download_blue_900_24dp);
                done.setVisibility(View.INVISIBLE);
            }
            // In both branches the download button ends up carrying the item and the current
            // listener.
            btnDownload.setTag(R.id.data, item);
            btnDownload.setOnClickListener(clickListener);
        }

        /**
         * Left empty because all binding is done in setPosition.
         */
        @Override
        protected void bindData() {

        }
    }

    /**
     * Rows already bound keep the old listener, or none, until they are bound again.
     */
    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
