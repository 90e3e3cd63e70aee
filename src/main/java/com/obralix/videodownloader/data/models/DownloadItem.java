/*
 * Describes one download: its names, source and download URLs, MIME type, status code, progress,
 * size, storage path and flags, and carries it between Android components as a Parcelable.
 * applyFormats takes a list of label/URL pairs and picks the download URL from it, preferring an
 * mp4 label. fillDefaults derives a file name from the display name and an optional suffix, and
 * getStatusTextRes maps the numeric status to a string resource for display. The parcel layout is
 * fixed by writeToParcel, and the Parcel constructor must read it back in the same order.
 */
package com.obralix.videodownloader.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.util.VideoFormats;

import java.util.List;

/**
 * Parcelable model of one download. Only the fields written in writeToParcel survive a parcel
 * round trip; url, formats, totalSize, suffix and noAutoResume come back with their declared
 * defaults.
 */
public class DownloadItem implements Parcelable {

    public static final Parcelable.Creator<DownloadItem> CREATOR =
            new Creator<DownloadItem>() {
                @Override
                public DownloadItem createFromParcel(Parcel source) {
                    return new DownloadItem(source);
                }

                @Override
                public DownloadItem[] newArray(int size) {
                    return new DownloadItem[size];
                }
            };
    public long totalSize;
    /**
     * Package-private list of label/URL pairs last passed to applyFormats; the list passed in is
     * kept by reference, not copied.
     */
    List<StringPairHolder.StringPair> formats;
    private Long downloadId;
    private int idDownload;
    private String name = "";
    private String fileName = "";
    private String url = "";
    private String downloadUrl = "";
    private String mimeType = "";
    private int status;
    private boolean complete;
    private long progress;
    private String thumbnail = "";
    private String location = "";
    public boolean hasAudio;
    public boolean hasVideo;
    public String streamUrl = "";
    public String pageUrl = "";
    public long size = 0;
    public boolean chunk;
    public String path = "";
    public String suffix = "";
    public boolean restart;
    private boolean noAutoResume;

    public DownloadItem() {
    }

    /**
     * Mirrors writeToParcel field by field; a leading byte of 0 means downloadId was null,
     * otherwise the long follows. Adding or reordering a field on one side without the other
     * shifts every later read.
     */
    protected DownloadItem(Parcel in) {
        if (in.readByte() == 0) {
            downloadId = null;
        } else {
            downloadId = in.readLong();
        }
        idDownload = in.readInt();
        name = in.readString();
        fileName = in.readString();
        downloadUrl = in.readString();
        mimeType = in.readString();
        status = in.readInt();
        complete = in.readByte() != 0;
        progress = in.readLong();
        thumbnail = in.readString();
        location = in.readString();
        hasAudio = in.readByte() != 0;
        hasVideo = in.readByte() != 0;
        streamUrl = in.readString();
        pageUrl = in.readString();
        size = in.readLong();
        path = in.readString();
        chunk = in.readByte() != 0;
        restart = in.readByte() != 0;
    }

    /**
     * Sets every field named in the arguments; hasAudio, hasVideo, streamUrl, suffix, totalSize
     * and formats keep their defaults.
     */
    public DownloadItem(Long downloadId, int idDownload, String name, String fileName, String url,
                        String downloadUrl, String mimeType, int status, boolean complete, long progress,
                        String thumbnail, String location, String pageUrl, long size, String path,
                        boolean chunk, boolean restart, boolean noAutoResume) {
        this.downloadId = downloadId;
        this.idDownload = idDownload;
        this.name = name;
        this.fileName = fileName;
        this.url = url;
        this.downloadUrl = downloadUrl;
        this.mimeType = mimeType;
        this.status = status;
        this.complete = complete;
        this.progress = progress;
        this.thumbnail = thumbnail;
        this.location = location;
        this.pageUrl = pageUrl;
        this.size = size;
        this.path = path;
        this.chunk = chunk;
        this.restart = restart;
        this.noAutoResume = noAutoResume;
    }

    public DownloadItem(String fileName, String name, String downloadUrl, String mimeType, boolean complete) {
        this.fileName = fileName;
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.mimeType = mimeType;
        this.complete = complete;
    }

    public DownloadItem(String fileName, String name, String downloadUrl,
                        String mimeType, boolean complete, String pageUrl) {
        this.fileName = fileName;
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.mimeType = mimeType;
        this.complete = complete;
        this.pageUrl = pageUrl;
    }

    public boolean isNoAutoResume() {
        return noAutoResume;
    }

    public void setNoAutoResume(boolean noAutoResume) {
        this.noAutoResume = noAutoResume;
    }

    /**
     * Stores the list, then takes the first pair whose label contains "mp4", matched
     * case-sensitively so "MP4" does not count. If no mp4 pair exists and downloadUrl is still
     * empty, the first pair is used; a downloadUrl already set before the call is kept in that
     * case. Example: [("webm 720", u1), ("mp4 360", u2)] gives downloadUrl u2, and [("webm", u1)]
     * gives u1 when downloadUrl was empty.
     */
    public void applyFormats(List<StringPairHolder.StringPair> formats) {
        this.formats = formats;
        for (StringPairHolder.StringPair item : formats) {
            if (item.first.contains("mp4")) {
                applyFormat(item);
                break;
            }
        }
        // Also reached after an mp4 match, but then downloadUrl holds that pair's URL, so only an
        // empty URL in the matched pair lets the first entry replace it. With an empty list and an
        // empty downloadUrl, formats.get(0) throws IndexOutOfBoundsException.
        if (downloadUrl.isEmpty()) {
            applyFormat(formats.get(0));
        }
    }

    /**
     * Copies the pair's URL into downloadUrl and sets streamUrl to whatever
     * VideoFormats.findExtension returns for the pair's label.
     */
    private void applyFormat(StringPairHolder.StringPair item) {
        this.downloadUrl = item.second;
        this.streamUrl = VideoFormats.findExtension(item.first);
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; the byte flag before
     * downloadId lets a null id come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (downloadId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(downloadId);
        }
        dest.writeInt(idDownload);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(downloadUrl);
        dest.writeString(mimeType);
        dest.writeInt(status);
        dest.writeByte((byte) (complete ? 1 : 0));
        dest.writeLong(progress);
        dest.writeString(thumbnail);
        dest.writeString(location);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeString(streamUrl);
        dest.writeString(pageUrl);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeByte((byte) (chunk ? 1 : 0));
        dest.writeByte((byte) (restart ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIdDownload() {
        return idDownload;
    }

    public void setIdDownload(int idDownload) {
        this.idDownload = idDownload;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Maps the stored status code to a label resource: 0 starting, 1 downloading, 2 paused, 3
     * complete, 4 network error, 5 server error, and 7 and 8 both waiting. Any other value, such
     * as 6 or a negative code, falls to the not-downloaded label.
     */
    public int getStatusTextRes() {
        switch (status) {
            case 2:
                return R.string.lbl_pause;
            case 1:
                return R.string.lbl_downloading;
            case 3:
                return R.string.lbl_complete;
            case 7:
            case 8:
                return R.string.lbl_waiting;
            case 5:
                return R.string.lbl_server_error;
            case 4:
                return R.string.lbl_nerwork_error;
            case 0:
                return R.string.lbl_starting;
            default:
                return R.string.lbl_not_download;
        }
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isChunk() {
        return chunk;
    }

    public void setChunk(boolean chunk) {
        this.chunk = chunk;
    }

    /**
     * Fills fileName only when it is empty or null, and returns this so calls can be chained. With
     * no suffix the display name is copied as is. With a suffix, fileName and name both become
     * name-suffix; for example, name "clip" and suffix "720p" give "clip-720p". The two checks
     * cannot both apply, since they need opposite suffix states. Any exception is printed and the
     * item is still returned.
     */
    public DownloadItem fillDefaults() {
        try {
            if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(suffix)) {
                fileName = name;
            }
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(suffix)) {
                fileName = name + "-" + suffix;
                name = fileName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    public boolean isRestart() {
        return restart;
    }

}
