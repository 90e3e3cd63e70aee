/*
 * Stores DownloadItemRelation objects in the map_id table through greenDAO. Each row has an
 * auto-increment key, a nullable id_download taken from getKind(), and a required ITEM_DOWNLOAD_ID
 * taken from getDownloadId(). Unlike the other DAOs, this one keeps the DaoSession given to its
 * constructor and passes it to each entity in attachEntity. Bind parameters, cursor offsets and
 * Properties ordinals all use the order id, idDownload, itemDownloadId.
 */
package com.obralix.videodownloader.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

public class MapIdDao extends org.greenrobot.greendao.AbstractDao<DownloadItemRelation, Long> {
    public static final String TABLENAME = "map_id";

    public MapIdDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The base constructor also receives the session, but attachEntity reads this field copy.
        this.daoSession = daoSession;
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ITEM_DOWNLOAD_ID is NOT NULL and is always bound. id_download has no constraint, so a
        // null kind is stored as NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"map_id\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"id_download\" INTEGER," + // 1: idDownload
                "\"ITEM_DOWNLOAD_ID\" INTEGER NOT NULL );"); // 2: itemDownloadId
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DownloadItemRelation entity) {
        // Clearing first makes a null row id or kind become NULL instead of keeping a binding from
        // the previous relation.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // getKind() returns Integer. A null kind leaves parameter 2 NULL, and a non-null one is
        // widened to long for bindLong.
        Integer idDownload = entity.getKind();
        if (idDownload != null) {
            stmt.bindLong(2, idDownload);
        }
        // Bound unconditionally, matching the NOT NULL column.
        stmt.bindLong(3, entity.getDownloadId());
    }

    protected final void bindValues(SQLiteStatement stmt, DownloadItemRelation entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer idDownload = entity.getKind();
        if (idDownload != null) {
            stmt.bindLong(2, idDownload);
        }
        stmt.bindLong(3, entity.getDownloadId());
    }

    // Lets the entity resolve its relations through the session.
    protected final void attachEntity(DownloadItemRelation entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public DownloadItemRelation readEntity(Cursor cursor, int offset) {
        // Column 1 is null-checked because it is nullable. Column 2 is read directly because the
        // schema forbids NULL there.
        DownloadItemRelation entity = new DownloadItemRelation(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // idDownload
                cursor.getLong(offset + 2) // itemDownloadId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadItemRelation entity, int offset) {
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKind(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDownloadId(cursor.getLong(offset + 2));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Writes the generated row id back through setRowId, so a relation inserted with a null row id
     * carries its key afterwards.
     */
    protected final Long updateKeyAfterInsert(DownloadItemRelation entity, long rowId) {
        entity.setRowId(rowId);
        return rowId;
    }

    public Long getKey(DownloadItemRelation entity) {
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity directly, so a null entity throws NullPointerException, whereas getKey
     * returns null.
     */
    public boolean hasKey(DownloadItemRelation entity) {
        return entity.getRowId() != null;
    }

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdDownload = new Property(1, Integer.class, "idDownload", false, "id_download");
        public final static Property ItemDownloadId = new Property(2, long.class, "itemDownloadId", false, "ITEM_DOWNLOAD_ID");
    }

    /**
     * Set once in the constructor. Every entity passed to attachEntity receives this same session,
     * or null if the constructor received null.
     */
    private DaoSession daoSession;


}
