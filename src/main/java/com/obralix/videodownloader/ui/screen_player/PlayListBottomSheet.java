/*
 * Full-screen dialog that lists the playlist passed in its arguments, with the current video
 * marked and scrolled into view. The fragment lifecycle sets the order: onAttach takes the
 * listener from the host if the host implements PlayListSheetListener, and onCreate reads the
 * PlaylistData and builds the adapter. onViewCreated then hands that listener to the adapter and
 * attaches the adapter to the list. Row taps reach the host's onItemSelected, and the host can
 * move the marker later through selectPosition.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obralix.videodownloader.pro.R;

public class PlayListBottomSheet extends DialogFragment {
	private PlayListSheetListener listener;
	private PlaylistData playlist;
	private PlayListBottomAdapter adapter;
	private RecyclerView recyclerView;
	private FrameLayout adsFrame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_list_bottom_sheet, container, false);
		View ivMore = view.findViewById(R.id.iv_more);
		if (ivMore != null) {
			ivMore.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * onCreate reads the playlist back under this same key and needs it to be non-null to build
	 * the adapter, so the sheet should be created through this method.
	 */
	public static PlayListBottomSheet newInstance(PlaylistData playlist) {
		PlayListBottomSheet playListBottomSheetDialogFragment = new PlayListBottomSheet();
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_playlist_video", playlist);
		playListBottomSheetDialogFragment.setArguments(bundle);
		return playListBottomSheetDialogFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the interface leaves listener null, and the adapter then
		// ignores row taps.
		if (context instanceof PlayListSheetListener) {
			listener = (PlayListSheetListener) context;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View btnBack = view.findViewById(R.id.iv_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView tvTitle = view.findViewById(R.id.tv_title);
		recyclerView = view.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		adapter.setListener(listener);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Returning true makes change animations rebind the existing holder instead of
		// cross-fading a copy, so moving the marker updates rows in place.
		recyclerView.setItemAnimator(new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		});
		// Uses the same stored index the adapter was given as its starting marker.
		recyclerView.scrollToPosition(playlist.getCurrentIndex());
		tvTitle.setText(playlist.getTitle());
		adsFrame = view.findViewById(R.id.frameAds);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialog_full_theme);
		if (getArguments() != null) {
			playlist = getArguments().getParcelable("extra_playlist_video");
		}
		adapter = new PlayListBottomAdapter(playlist.getVideos(), playlist.getCurrentIndex());
	}

	/**
	 * Does nothing before onCreate has built the adapter; the scroll is skipped until the list
	 * view exists.
	 */
	public void selectPosition(int position) {
		if (adapter != null) {
			adapter.setSelectedPosition(position);
			if (recyclerView != null) recyclerView.scrollToPosition(position);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// A dim amount of 0 with the dim flag set leaves the window behind undimmed.
		params.dimAmount = 0.0f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public interface PlayListSheetListener {
		void onItemSelected(int position);
	}
}
