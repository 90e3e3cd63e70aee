/*
 * Stores DownloadItem objects in the eighteen-column ItemDownload table through greenDAO.
 * createTable defines the schema, the bindValues pair writes an entity into a statement,
 * readEntity rebuilds or refreshes one from a cursor, and updateKeyAfterInsert stores the
 * generated key through setDownloadId. The getters do not follow the column names. Column title
 * holds getName(), name holds getFileName(), sub_name holds getUrl(), link_download holds
 * getDownloadUrl(), link_stream holds getMimeType(), downloadPersize holds getThumbnail() and
 * thumbnailPath holds getPageUrl(). The readers use the same positions, so each value returns to
 * the field it came from. Any column change must be made alike in createTable, both bindValues,
 * both readEntity and Properties.
 */
package com.obralix.videodownloader.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

public class ItemDownloadDao extends org.greenrobot.greendao.AbstractDao<DownloadItem, Long> {
    public static final String TABLENAME = "ItemDownload";

    public ItemDownloadDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Eight columns are NOT NULL: id_download, status, complete, progress, size, chunk,
        // isReStart and noAutoResume. The code fills these from primitive getters and binds them
        // every time. _id and the text columns may hold NULL. Booleans are stored as INTEGER 0 or
        // 1.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ItemDownload\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"id_download\" INTEGER NOT NULL ," + // 1: idDownload
                "\"title\" TEXT," + // 2: title
                "\"name\" TEXT," + // 3: name
                "\"sub_name\" TEXT," + // 4: subName
                "\"link_download\" TEXT," + // 5: linkDownload
                "\"link_stream\" TEXT," + // 6: linkStream
                "\"status\" INTEGER NOT NULL ," + // 7: status
                "\"complete\" INTEGER NOT NULL ," + // 8: isComplete
                "\"progress\" INTEGER NOT NULL ," + // 9: progress
                "\"downloadPersize\" TEXT," + // 10: downloadPersize
                "\"location\" TEXT," + // 11: location
                "\"thumbnailPath\" TEXT," + // 12: thumbnailPath
                "\"size\" INTEGER NOT NULL ," + // 13: size
                "\"path\" TEXT," + // 14: path
                "\"chunk\" INTEGER NOT NULL ," + // 15: isChunk
                "\"isReStart\" INTEGER NOT NULL ," + // 16: isReStart
                "\"noAutoResume\" INTEGER NOT NULL );"); // 17: isNoAutoResume
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DownloadItem entity) {
        // Clearing first matters because statements are reused. A text field skipped below because
        // it is null then becomes SQL NULL instead of keeping the previous item's value.
        stmt.clearBindings();

        // The key comes from getDownloadId(). A null id leaves parameter 1 NULL, so SQLite
        // generates the key on insert.
        Long id = entity.getDownloadId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because id_download is NOT NULL. Status, complete and
        // progress below are handled the same way.
        stmt.bindLong(2, entity.getIdDownload());

        String title = entity.getName();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String name = entity.getFileName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String subName = entity.getUrl();
        if (subName != null) {
            stmt.bindString(5, subName);
        }

        String linkDownload = entity.getDownloadUrl();
        if (linkDownload != null) {
            stmt.bindString(6, linkDownload);
        }

        String linkStream = entity.getMimeType();
        if (linkStream != null) {
            stmt.bindString(7, linkStream);
        }
        stmt.bindLong(8, entity.getStatus());
        // Stored as 1 or 0. readEntity turns it back with getShort != 0, so any non-zero value
        // reads as true.
        stmt.bindLong(9, entity.isComplete() ? 1L : 0L);
        stmt.bindLong(10, entity.getProgress());

        // The thumbnail goes to parameter 11, which is the downloadPersize column. The local
        // variable names in this method do not match the values they hold.
        String isComplete = entity.getThumbnail();
        if (isComplete != null) {
            stmt.bindString(11, isComplete);
        }

        String progress = entity.getLocation();
        if (progress != null) {
            stmt.bindString(12, progress);
        }

        // The page URL goes to parameter 13, the thumbnailPath column. readEntity reads it back
        // from offset 12 into setPageUrl.
        String downloadPersize = entity.getPageUrl();
        if (downloadPersize != null) {
            stmt.bindString(13, downloadPersize);
        }
        stmt.bindLong(14, entity.getSize());

        String location = entity.getPath();
        if (location != null) {
            stmt.bindString(15, location);
        }
        // The three flags use the same 1/0 encoding. Their parameter indexes 16 to 18 match cursor
        // offsets 15 to 17.
        stmt.bindLong(16, entity.isChunk() ? 1L : 0L);
        stmt.bindLong(17, entity.isRestart() ? 1L : 0L);
        stmt.bindLong(18, entity.isNoAutoResume() ? 1L : 0L);
    }

    /**
     * Must bind exactly the same indexes as the DatabaseStatement overload above, so a row is
     * written the same way whichever statement type is used.
     */
    protected final void bindValues(SQLiteStatement stmt, DownloadItem entity) {
        stmt.clearBindings();

        Long id = entity.getDownloadId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIdDownload());

        String title = entity.getName();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String name = entity.getFileName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String subName = entity.getUrl();
        if (subName != null) {
            stmt.bindString(5, subName);
        }

        String linkDownload = entity.getDownloadUrl();
        if (linkDownload != null) {
            stmt.bindString(6, linkDownload);
        }

        String linkStream = entity.getMimeType();
        if (linkStream != null) {
            stmt.bindString(7, linkStream);
        }
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.isComplete() ? 1L : 0L);
        stmt.bindLong(10, entity.getProgress());

        String isComplete = entity.getThumbnail();
        if (isComplete != null) {
            stmt.bindString(11, isComplete);
        }

        String progress = entity.getLocation();
        if (progress != null) {
            stmt.bindString(12, progress);
        }

        String downloadPersize = entity.getPageUrl();
        if (downloadPersize != null) {
            stmt.bindString(13, downloadPersize);
        }
        stmt.bindLong(14, entity.getSize());

        String location = entity.getPath();
        if (location != null) {
            stmt.bindString(15, location);
        }
        stmt.bindLong(16, entity.isChunk() ? 1L : 0L);
        stmt.bindLong(17, entity.isRestart() ? 1L : 0L);
        stmt.bindLong(18, entity.isNoAutoResume() ? 1L : 0L);
    }

    /**
     * Reads only the key column, starting at offset. A NULL _id yields null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public DownloadItem readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Nullable text columns are null-checked, while NOT NULL
        // columns are read directly. For example, a row with complete = 1 and chunk = 0 builds an
        // item with isComplete true and isChunk false.
        DownloadItem entity = new DownloadItem(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // idDownload
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // linkDownload
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // linkStream
                cursor.getInt(offset + 7), // status
                cursor.getShort(offset + 8) != 0, // isComplete
                cursor.getLong(offset + 9), // progress
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // downloadPersize
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // location
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // thumbnailPath
                cursor.getLong(offset + 13), // size
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // path
                cursor.getShort(offset + 15) != 0, // isChunk
                cursor.getShort(offset + 16) != 0, // isReStart
                cursor.getShort(offset + 17) != 0 // isNoAutoResume
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the row, using the same offsets as the
     * constructor path. Values set only in memory are lost.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadItem entity, int offset) {
        entity.setDownloadId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdDownload(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMimeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setComplete(cursor.getShort(offset + 8) != 0);
        entity.setProgress(cursor.getLong(offset + 9));
        entity.setThumbnail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocation(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPageUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSize(cursor.getLong(offset + 13));
        entity.setPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setChunk(cursor.getShort(offset + 15) != 0);
        // Assigns the restart field directly rather than through a setter, applying the same rule
        // that non-zero means true.
        entity.restart = cursor.getShort(offset + 16) != 0;
        entity.setNoAutoResume(cursor.getShort(offset + 17) != 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Copies the generated row id into the item through setDownloadId and returns it, so an item
     * inserted with a null id holds its key afterwards.
     */
    protected final Long updateKeyAfterInsert(DownloadItem entity, long rowId) {
        entity.setDownloadId(rowId);
        return rowId;
    }

    public Long getKey(DownloadItem entity) {
        if (entity != null) {
            return entity.getDownloadId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity directly, so a null entity throws
     * NullPointerException.
     */
    public boolean hasKey(DownloadItem entity) {
        return entity.getDownloadId() != null;
    }

    /**
     * The ordinals equal the cursor offsets. Property names follow the schema, not the entity
     * getters: Title filters on the title column, which holds getName().
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdDownload = new Property(1, int.class, "idDownload", false, "id_download");
        public final static Property Title = new Property(2, String.class, "title", false, "title");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property SubName = new Property(4, String.class, "subName", false, "sub_name");
        public final static Property LinkDownload = new Property(5, String.class, "linkDownload", false, "link_download");
        public final static Property LinkStream = new Property(6, String.class, "linkStream", false, "link_stream");
        public final static Property Status = new Property(7, int.class, "status", false, "status");
        /**
         * The column name differs from the property name: "complete" rather than "isComplete". The
         * same holds for IsChunk and IsNoAutoResume, so raw SQL must use the column names.
         */
        public final static Property IsComplete = new Property(8, boolean.class, "isComplete", false, "complete");
        public final static Property Progress = new Property(9, long.class, "progress", false, "progress");
        public final static Property DownloadPersize = new Property(10, String.class, "downloadPersize", false, "downloadPersize");
        public final static Property Location = new Property(11, String.class, "location", false, "location");
        public final static Property ThumbnailPath = new Property(12, String.class, "thumbnailPath", false, "thumbnailPath");
        public final static Property Size = new Property(13, long.class, "size", false, "size");
        public final static Property Path = new Property(14, String.class, "path", false, "path");
        public final static Property IsChunk = new Property(15, boolean.class, "isChunk", false, "chunk");
        public final static Property IsReStart = new Property(16, boolean.class, "isReStart", false, "isReStart");
        public final static Property IsNoAutoResume = new Property(17, boolean.class, "isNoAutoResume", false, "noAutoResume");
    }


}
