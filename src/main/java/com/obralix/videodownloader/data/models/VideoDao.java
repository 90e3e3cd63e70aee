/*
 * Maps DownloadRecord objects to the VIDEO table through greenDAO. The column names do not follow
 * the record's fields; positions decide the mapping, so bindValues and the in-place readEntity
 * must stay mirror images. DATA holds the record's hash and is NOT NULL and UNIQUE. Inserts get
 * their _id from SQLite, and updateKeyAfterInsert copies it back onto the record.
 */
package com.obralix.videodownloader.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO".
*/
public class VideoDao extends AbstractDao<DownloadRecord, Long> {

    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity DownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals equal column positions. A query on Properties.duration reads DURATION,
         * which holds getSize, and Properties.data reads DATA, which holds the hash; check
         * bindValues before writing a query.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property cursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property artistName = new Property(3, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property albumName = new Property(4, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property curPos = new Property(6, long.class, "curPos", false, "CUR_POS");
        public final static Property dateModified = new Property(7, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property folderId = new Property(8, long.class, "folderId", false, "FOLDER_ID");
        public final static Property size = new Property(9, long.class, "size", false, "SIZE");
        public final static Property thumbnail = new Property(10, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property nameFile = new Property(11, String.class, "nameFile", false, "NAME_FILE");
        public final static Property createAt = new Property(12, long.class, "createAt", false, "CREATE_AT");
        public final static Property linkDownload = new Property(13, String.class, "linkDownload", false, "LINK_DOWNLOAD");
        public final static Property data = new Property(14, String.class, "data", false, "DATA");
    }


    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement gains IF NOT EXISTS and can run against a database that already
        // has the table; with false it fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are those whose Properties use primitive types, plus DATA. The
        // UNIQUE constraint on DATA makes SQLite reject a second record with the same hash.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT," + // 2: title
                "\"ARTIST_NAME\" TEXT," + // 3: artistName
                "\"ALBUM_NAME\" TEXT," + // 4: albumName
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"CUR_POS\" INTEGER NOT NULL ," + // 6: curPos
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 7: dateModified
                "\"FOLDER_ID\" INTEGER NOT NULL ," + // 8: folderId
                "\"SIZE\" INTEGER NOT NULL ," + // 9: size
                "\"THUMBNAIL\" TEXT," + // 10: thumbnail
                "\"NAME_FILE\" TEXT," + // 11: nameFile
                "\"CREATE_AT\" INTEGER NOT NULL ," + // 12: createAt
                "\"LINK_DOWNLOAD\" TEXT," + // 13: linkDownload
                "\"DATA\" TEXT NOT NULL UNIQUE );"); // 14: data
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadRecord entity) {
        // Clearing stops a reused statement from keeping an earlier record's values in slots that
        // are skipped below because the field is null.
        stmt.clearBindings();
 
        // With no row id, _id stays unbound and AUTOINCREMENT assigns it.
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Sort order goes to CURSOR_ID and is always bound, since the column is NOT NULL.
        stmt.bindLong(2, entity.getSortOrder());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        // Local names follow the columns, not the getters: the link is stored in ARTIST_NAME and
        // the url in ALBUM_NAME.
        String artistName = entity.getLink();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }
 
        String albumName = entity.getUrl();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        // Positions 6 to 10 take size, downloaded, total, start time and end time, landing in
        // DURATION, CUR_POS, DATE_MODIFIED, FOLDER_ID and SIZE. For example, a record with size
        // 500 and downloaded 200 stores 500 in DURATION and 200 in CUR_POS.
        stmt.bindLong(6, entity.getSize());
        stmt.bindLong(7, entity.getDownloaded());
        stmt.bindLong(8, entity.getTotal());
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getEndTime());
 
        // Path goes to THUMBNAIL, file name to NAME_FILE, last-modified time to CREATE_AT and the
        // thumbnail to LINK_DOWNLOAD.
        String thumbnail = entity.getPath();
        if (thumbnail != null) {
            stmt.bindString(11, thumbnail);
        }
 
        String nameFile = entity.getFileName();
        if (nameFile != null) {
            stmt.bindString(12, nameFile);
        }
        stmt.bindLong(13, entity.getLastModified());
 
        String linkDownload = entity.getThumbnail();
        if (linkDownload != null) {
            stmt.bindString(14, linkDownload);
        }
        // The hash is bound without a null check into a NOT NULL column, so every record needs one
        // before it is saved.
        stmt.bindString(15, entity.getHash());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSortOrder());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String artistName = entity.getLink();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }
 
        String albumName = entity.getUrl();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getSize());
        stmt.bindLong(7, entity.getDownloaded());
        stmt.bindLong(8, entity.getTotal());
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getEndTime());
 
        String thumbnail = entity.getPath();
        if (thumbnail != null) {
            stmt.bindString(11, thumbnail);
        }
 
        String nameFile = entity.getFileName();
        if (nameFile != null) {
            stmt.bindString(12, nameFile);
        }
        stmt.bindLong(13, entity.getLastModified());
 
        String linkDownload = entity.getThumbnail();
        if (linkDownload != null) {
            stmt.bindString(14, linkDownload);
        }
        stmt.bindString(15, entity.getHash());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is column offset plus
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadRecord readEntity(Cursor cursor, int offset) {
        // Builds a new record from one row, passing values in column order. Text columns that
        // allow NULL become null, while NOT NULL numeric columns are read directly.
        DownloadRecord entity = new DownloadRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // cursorId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artistName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // albumName
                cursor.getLong(offset + 5), // duration
                cursor.getLong(offset + 6), // curPos
                cursor.getLong(offset + 7), // dateModified
                cursor.getLong(offset + 8), // folderId
                cursor.getLong(offset + 9), // size
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbnail
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // nameFile
                cursor.getLong(offset + 12), // createAt
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // linkDownload
                cursor.getString(offset + 14) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadRecord entity, int offset) {
        // Reverses the bindValues mapping field by field, so a saved record reads back unchanged:
        // DURATION returns to size and DATE_MODIFIED to total. Some fields are assigned directly
        // rather than through setters.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.sortOrder = cursor.getInt(offset + 1);
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.link = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.url = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.setSize(cursor.getLong(offset + 5));
        entity.setDownloaded(cursor.getLong(offset + 6));
        entity.total = cursor.getLong(offset + 7);
        entity.setStartTime(cursor.getLong(offset + 8));
        entity.setEndTime(cursor.getLong(offset + 9));
        entity.setPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLastModified(cursor.getLong(offset + 12));
        entity.setThumbnail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // No isNull check here, relying on DATA being NOT NULL.
        entity.setHash(cursor.getString(offset + 14));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadRecord entity, long rowId) {
        // Stores the SQLite row id on the record so later updates and deletes can find its row by
        // key.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadRecord entity) {
        // Returns null both for a null record and for one whose row id is unset.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DownloadRecord entity) {
        // Unlike getKey, this requires a non-null record.
        return entity.getRowId() != null;
    }
    
}
