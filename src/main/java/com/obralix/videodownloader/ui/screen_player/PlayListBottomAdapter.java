/*
 * Shows a playlist as RecyclerView rows, each with a title, duration text, a thumbnail and a
 * marker on the row at currentPosition. Binding goes through PlaylistViewHolder.setPosition, which
 * reads the record at that index from the list given to the constructor. A row tap first moves the
 * marker with setSelectedPosition and then reports the index to the listener set by setListener.
 * Thumbnails come from Glide when the record has a path, and otherwise from an Rx load run on the
 * io scheduler.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;
import com.obralix.videodownloader.ui.imagecache.ImageLoader;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.TimeFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlayListBottomAdapter extends RecyclerView.Adapter<PlayListBottomAdapter.PlaylistViewHolder> {
	/**
	 * Read on every bind and count, so changes to this list show up only after the adapter is
	 * notified.
	 */
	private List<DownloadRecord> videos;
	/**
	 * Index of the row showing the playing marker; set by the constructor and by
	 * setSelectedPosition.
	 */
	private int currentPosition = 0;
	private PlayListBottomSheet.PlayListSheetListener listener;
	public ImageLoader imageLoader;

	public PlayListBottomAdapter(List<DownloadRecord> videos, int position) {
		this.videos = videos;
		this.currentPosition = position;
		imageLoader = ImageLoader.getInstance(BaseApplication.getInstance());
	}

	@Override
	public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_bottom_sheet, parent, false));
	}

	@Override
	public void onBindViewHolder(PlaylistViewHolder holder, final int position) {
		// All row content is set in the holder's setPosition; bindData is left empty.
		holder.setPosition(position);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	class PlaylistViewHolder extends BaseViewHolder {
		@BindView(R.id.tv_video_name)
		TextView tvTitle;
		@BindView(R.id.tv_duration)
		TextView tvDuration;
		@BindView(R.id.playing_status)
		ImageView playingStatus;
		@BindView(R.id.iv_video_thumbnail)
		RoundedImageView ivThumbnail;
		private Disposable thumbnailLoad;

		PlaylistViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		protected void bindData() {

		}

		@Override
		public void setPosition(int position) {
			super.setPosition(position);
			// Throws IndexOutOfBoundsException if position is past the end, so the list must not
			// shrink without notifying the adapter.
			final DownloadRecord video = videos.get(position);
			tvTitle.setText(video.getTitle());
			tvDuration.setText(TimeFormatter.formatDuration(video.getSize()));
			// Resets to the placeholder first because a recycled holder may still show the
			// previous row's image, and drops that row's thumbnail load still under way.
			if (thumbnailLoad != null) thumbnailLoad.dispose();
			Glide.clear(ivThumbnail);
			ivThumbnail.setVisibility(View.VISIBLE);
			ivThumbnail.setImageResource(R.drawable.cover_2);
			// With no path, the image comes from the record's thumbnail value through MediaUtils;
			// with a path, Glide loads and center-crops it, showing cover_2 while loading and on
			// error.
			if (TextUtils.isEmpty(video.getPath())) {
				ivThumbnail.setImageResource(R.drawable.cover_2);
				// The subscription is handed to the application so it can be disposed later
				BaseApplication.getInstance().addDisposable(thumbnailLoad = MediaUtils.loadThumbnail(itemView.getContext(), video.getThumbnail())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(this::showThumbnail, this::showPlaceholder));
			} else {
				Glide.with(itemView.getContext()).load(video.getPath())
						.centerCrop()
						.placeholder(R.drawable.cover_2).error(R.drawable.cover_2)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(ivThumbnail);
			}
			// Only the row at currentPosition shows the marker; GONE rather than INVISIBLE, so the
			// other rows keep no space for it.
			if (position == currentPosition) {
				playingStatus.setVisibility(View.VISIBLE);
			} else {
				playingStatus.setVisibility(View.GONE);
			}
			itemView.setTag(position);
			// The lambda captures this bind's position, and each rebind replaces it, which keeps
			// the index current after notifyItemChanged.
			itemView.setOnClickListener(v -> onItemClick(position, v));
		}

		/**
		 * Runs on the main thread because of observeOn, so the view can be touched directly.
		 */
		private void showThumbnail(final Bitmap bpm) throws Exception {
			ivThumbnail.setImageBitmap(bpm);
		}

		/**
		 * Any error in the thumbnail load falls back to cover_2.
		 */
		private void showPlaceholder(Throwable throwable) throws Exception {
			ivThumbnail.setImageResource(R.drawable.cover_2);
		}

		/**
		 * With no listener the tap is ignored and the marker stays where it was; otherwise the
		 * marker moves before the listener hears of it.
		 */
		private void onItemClick(int position, View view) {
			if (listener != null) {
				setSelectedPosition(position);
				listener.onItemSelected(position);
			}
		}
	}

	/**
	 * Refreshes both the old and the new row so only one shows the marker: moving from 2 to 5
	 * calls notifyItemChanged(2) and then notifyItemChanged(5). A negative old value skips the
	 * first refresh, and picking the same row refreshes it twice.
	 */
	public void setSelectedPosition(int position) {
		int lastPosition = this.currentPosition;
		this.currentPosition = position;
		if (lastPosition >= 0) {
			notifyItemChanged(lastPosition);
		}
		notifyItemChanged(position);
	}

	public void setListener(PlayListBottomSheet.PlayListSheetListener listener) {
		this.listener = listener;
	}
}
