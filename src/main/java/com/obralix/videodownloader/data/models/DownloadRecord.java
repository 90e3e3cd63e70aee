/*
 * Records one download entry: title, source link and URL, content hash, byte counts, start and end
 * times, file path and name, thumbnail, a completion flag and a sort position, all keyed by a
 * nullable row id. It travels between Android components as a Parcelable. equals and hashCode use
 * only the row id, so two records for the same row compare equal whatever their other fields hold.
 */
package com.obralix.videodownloader.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRecord implements Parcelable {

    public static final Parcelable.Creator<DownloadRecord> CREATOR =
            new Parcelable.Creator<DownloadRecord>() {
                @Override
                public DownloadRecord createFromParcel(Parcel source) {
                    return new DownloadRecord(source);
                }

                @Override
                public DownloadRecord[] newArray(int size) {
                    return new DownloadRecord[size];
                }
            };

    public int sortOrder;

    public String title;
    public String hash;
    public String link;
    public String url;
    /**
     * Explicitly starts at 0; total and size have no initializer and also start at 0.
     */
    public long downloaded = 0;
    public long total;
    public long size;
    private Long rowId;
    private long startTime;
    private long endTime;
    private String path;
    private String fileName;
    private long lastModified;
    private String thumbnail;
    /**
     * No constructor argument or accessor here sets this flag; it is false on new records and is
     * restored only from a parcel.
     */
    private boolean completed;

    public DownloadRecord() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the null flag and row id, sortOrder, then
     * title through thumbnail, the completed byte, and hash last. A mismatch in order or type
     * misreads every later field.
     */
    protected DownloadRecord(Parcel in) {
        if (in.readByte() == 0) {
            rowId = null;
        } else {
            rowId = in.readLong();
        }
        sortOrder = in.readInt();

        title = in.readString();
        link = in.readString();
        url = in.readString();
        size = in.readLong();
        downloaded = in.readLong();
        total = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        path = in.readString();
        fileName = in.readString();
        lastModified = in.readLong();
        thumbnail = in.readString();
        completed = in.readByte() != 0;
        hash = in.readString();
    }

    /**
     * Takes every field except completed, which stays false.
     */
    public DownloadRecord(Long record_id, int sortOrder, String title, String link, String url,
                          long size, long downloaded, long total, long startTime, long endTime,
                          String path, String fileName, long lastModified, String thumbnail, String hash){
        this.rowId = record_id;
        this.sortOrder = sortOrder;

        this.title = title;
        this.link = link;
        this.url = url;
        this.size = size;
        this.downloaded = downloaded;
        this.total = total;
        this.startTime = startTime;
        this.endTime = endTime;
        this.path = path;
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.thumbnail = thumbnail;
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A 0 byte stands for a null rowId; otherwise a 1 is followed by the long. hash is written
     * last, after completed, so a field added at the end here must also be read at the end of the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (rowId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(rowId);
        }
        dest.writeInt(sortOrder);

        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeLong(downloaded);
        dest.writeLong(total);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeLong(lastModified);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeString(hash);
    }

    public Long getRowId() {
        return rowId;
    }

    /**
     * Changing the row id changes how this record answers equals and hashCode.
     */
    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getTotal() {
        return total;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Equality depends only on rowId. An object that is not a DownloadRecord, or a record with no
     * rowId yet, equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof DownloadRecord))
            return false;
        DownloadRecord other = (DownloadRecord) obj;
        return rowId != null && rowId.equals(other.getRowId());
    }

    /**
     * Agrees with equals: the same rowId gives the same hash, and every record without a rowId
     * hashes to 0. The hash changes when setRowId assigns an id, so set the id before using a
     * record as a HashSet element or HashMap key, or it may not be found again.
     */
    @Override
    public int hashCode() {
        return rowId != null ? rowId.hashCode() : 0;
    }
}
