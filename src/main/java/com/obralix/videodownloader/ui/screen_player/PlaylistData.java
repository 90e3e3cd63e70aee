/*
 * Carries a playlist and its playback state as a Parcelable: the video records, a title, the
 * current index, and flags such as shuffle, timer end and play-when-ready. The public constructor
 * sets only the videos, title and index. Every other field keeps its default unless it is restored
 * from a parcel.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.videodownloader.data.models.DownloadRecord;

import java.util.ArrayList;

public class PlaylistData implements Parcelable {
	private ArrayList<DownloadRecord> videos;
	private int currentIndex;
	private String title;

	private long timerRemain = 0;
	private boolean fullscreen;
	private boolean timerEnd;
	private boolean shuffled;

	private long lastPosition;

	/**
	 * For playlists built with the public constructor, addedTime stays -1 and playWhenReady stays
	 * true.
	 */
	private long addedTime = -1;
	private boolean downloaded = false;

	private boolean playWhenReady = true;

	public static final Parcelable.Creator<PlaylistData> CREATOR = new Parcelable.Creator<PlaylistData>() {

		@Override
		public PlaylistData createFromParcel(Parcel source) {
			return new PlaylistData(source);
		}

		@Override
		public PlaylistData[] newArray(int size) {
			return new PlaylistData[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later value. Each boolean travels as a byte, and any nonzero byte
	 * means true.
	 */
	protected PlaylistData(Parcel in) {
		this.videos = in.createTypedArrayList(DownloadRecord.CREATOR);
		this.title = in.readString();
		this.currentIndex = in.readInt();
		this.timerRemain = in.readLong();
		this.fullscreen = in.readByte() != 0;
		this.timerEnd = in.readByte() != 0;
		this.shuffled = in.readByte() != 0;
		this.lastPosition = in.readLong();
		addedTime = in.readLong();
		downloaded = in.readByte() != 0;
		playWhenReady = in.readByte() != 0;
	}

	public PlaylistData(ArrayList<DownloadRecord> videos, String title, int index) {
		this.videos = videos;
		this.title = title;
		currentIndex = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.videos);
		dest.writeString(this.title);
		dest.writeInt(this.currentIndex);
		dest.writeLong(this.timerRemain);
		dest.writeByte((byte) (this.fullscreen ? 1 : 0));
		dest.writeByte((byte) (this.timerEnd ? 1 : 0));
		dest.writeByte((byte) (this.shuffled ? 1 : 0));
		dest.writeLong(this.lastPosition);
		dest.writeLong(addedTime);
		dest.writeByte((byte) (downloaded ? 1 : 0));
		dest.writeByte((byte) (playWhenReady ? 1 : 0));
	}

	public boolean isShuffled() {
		return shuffled;
	}

	public void setShuffled(boolean shuffled) {
		this.shuffled = shuffled;
	}

	public long getLastPosition() {
		return lastPosition;
	}

	public ArrayList<DownloadRecord> getVideos() {
		return videos;
	}

	/**
	 * Returns null only when there is no list; an index outside the list makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public DownloadRecord getCurrentVideo() {
		if (videos == null) {
			return null;
		}
		return videos.get(currentIndex);
	}

	public String getTitle() {
		return title;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The value is not checked against the list size, so an out-of-range index only fails later in
	 * getCurrentVideo.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public long getTimerRemain() {
		return timerRemain;
	}

	public boolean isTimerEnd() {
		return timerEnd;
	}

	public void setTimerEnd(boolean timerEnd) {
		this.timerEnd = timerEnd;
	}

	public boolean isPlayWhenReady() {
		return playWhenReady;
	}
}
