/*
 * Shows the properties of one downloaded video in a dialog: thumbnail, name, duration, path, size,
 * extension, MIME type, creation date and resolution. newInstance stores the item in the
 * arguments, and initViews reads it back and fills every view once, reading file facts from
 * model.getPath() on the calling thread. A thumbnail that is not stored on the model is extracted
 * asynchronously and delivered to the image view, and that subscription lasts until onDestroy.
 */
package com.obralix.videodownloader.ui.tab_complete.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.TimeFormatter;
import com.obralix.videodownloader.util.RecyclerViewUtils;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;
import com.utility.files.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class PropertiesDialog extends BaseDialogFragment {

    /**
     * The item is stored as a Parcelable under the key that initViews reads, so the dialog needs
     * to be built here rather than with the bare constructor.
     */
    public static PropertiesDialog newInstance(DownloadItem model) {
        PropertiesDialog propertiesDialog = new PropertiesDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra_video", model);
        propertiesDialog.setArguments(args);
        return propertiesDialog;
    }

    @BindView(R.id.iv_video_thumbnail)
    RoundedImageView ivThumbnail;
    @BindView(R.id.tv_video_name)
    TextView tvVideoName;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_resolution)
    TextView tvResolution;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_size)
    TextView tvSize;
    @BindView(R.id.tv_file_type)
    TextView tvFileType;
    @BindView(R.id.tv_file_extension)
    TextView tvFileExtension;
    @BindView(R.id.rootView)
    View rootView;
    private Disposable thumbnailLoad;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_properties;
    }

    @Override
    protected void initViews(View v) {
        DownloadItem model = getArguments().getParcelable("extra_video");

        // A stored thumbnail goes through Glide with the cover as placeholder and error image;
        // otherwise the cover shows until the extracted bitmap arrives.
        if (!TextUtils.isEmpty(model.getThumbnail())) {
            Glide.with(ivThumbnail.getContext()).load(model.getThumbnail())
                    .error(R.drawable.cover_2)
                    .placeholder(R.drawable.cover_2)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(ivThumbnail);
        } else {
            {

                ivThumbnail.setImageResource(R.drawable.cover_2);
                // load picture
                // Disposed in onDestroy, before the views are unbound.
                thumbnailLoad = MediaUtils.loadThumbnail(ivThumbnail.getContext(), model.getUrl())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onThumbnailLoaded, this::onThumbnailError);
            }
        }

        tvVideoName.setText(model.getName());
        tvDuration.setText(TimeFormatter.formatDuration(MediaUtils.getVideoDurationMs(getContext(),new File(model.getPath()))));
        tvLocation.setText(model.getPath());
        // File.length() returns 0 for a missing file, so a missing path shows a converted size of
        // zero rather than failing.
        tvSize.setText(FileUtils.convertSizeFile(new File(model.getPath()).length()));
        tvFileExtension.setText(MediaUtils.getFileExtension(model.getPath()));
        tvFileType.setText(MediaUtils.getMimeType(model.getPath()));
        // The date is taken from the file at the path and formatted as day, short month name and
        // four-digit year.
        tvDate.setText(FileUtils.getTimeCreateFile(model.getPath(), "dd MMM yyyy"));

        // A null result means the size could not be read, and the unknown string is shown instead.
        // Example: a 1280 by 720 video shows 1280x720.
        Pair<Integer, Integer> resolution = RecyclerViewUtils.getVideoSize(model.getPath());
        if (resolution != null) {
            tvResolution.setText(resolution.first + "x" + resolution.second);
        } else {
            tvResolution.setText(R.string.unknow);
        }
    }

    /**
     * Runs on the main thread because of observeOn in initViews.
     */
    private void onThumbnailLoaded(Bitmap bitmap) throws Exception {
        ivThumbnail.setImageBitmap(bitmap);
    }

    /**
     * On failure the cover image stays.
     */
    private void onThumbnailError(Throwable throwable) throws Exception {
        ivThumbnail.setImageResource(R.drawable.cover_2);
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @Override
    public void onDestroy() {
        if (thumbnailLoad != null) {
            thumbnailLoad.dispose();
        }
        super.onDestroy();
    }
}
