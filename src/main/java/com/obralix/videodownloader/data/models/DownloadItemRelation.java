/*
 * Ties a DownloadItem to an integer kind under its own row id, in the style of a greenDAO to-one
 * relation. setDownloadItem keeps the held item, downloadId and cachedId in step.
 */
package com.obralix.videodownloader.data.models;

import org.greenrobot.greendao.DaoException;

/**
 * Links a kind to a DownloadItem through its download id. The session and DAO fields are transient
 * and must be bound again with setDaoSession.
 */
public class DownloadItemRelation {

    private Integer kind;
    private long downloadId;
    private Long rowId;
    private DownloadItem downloadItem;
    /**
     * Id of the DownloadItem currently held, set together with downloadId whenever an item is
     * attached.
     */
    private transient Long cachedId;

    private transient DaoSession daoSession;
    private transient MapIdDao mapIdDao;

    public DownloadItemRelation(Integer kind) {
        this.kind = kind;
    }

    public DownloadItemRelation(Long rowId, Integer kind, long downloadId) {
        this.rowId = rowId;
        this.kind = kind;
        this.downloadId = downloadId;
    }

    public DownloadItemRelation() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }


    /**
     * Rejects null with a DaoException, then, holding this object's lock, stores the item and
     * copies its id into both downloadId and cachedId. The item must already have a non-null
     * downloadId, because unboxing a null Long into the primitive field throws
     * NullPointerException.
     */
    public void setDownloadItem(DownloadItem downloadItem) {
        if (downloadItem == null) {
            throw new DaoException("To-one property 'itemDownloadId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadItem = downloadItem;
            downloadId = downloadItem.getDownloadId();
            cachedId = downloadId;
        }
    }

    /**
     * Binds the session and caches its MapId DAO.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        mapIdDao = daoSession != null ? daoSession.getMapIdDao() : null;
    }

}
