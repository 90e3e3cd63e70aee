/*
 * Maps BookmarkItem objects to rows of the TabWeb table through greenDAO. bindValues copies an
 * entity into a statement using 1-based positions, and the readEntity methods copy a cursor row
 * back using 0-based offsets. Both follow the column order fixed in createTable and Properties.
 * The _id key is assigned by SQLite on insert and written back to the entity by
 * updateKeyAfterInsert.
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
 * DAO for table "TabWeb".
*/
public class TabWebDao extends AbstractDao<BookmarkItem, Long> {

    public static final String TABLENAME = "TabWeb";

    /**
     * Properties of entity BookmarkItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must match its position in createTable and
         * in the cursor reads; _id is the only primary-key property.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "title");
        public final static Property url = new Property(2, String.class, "url", false, "url");
        public final static Property createAt = new Property(3, Long.class, "createAt", false, "createAt");
        /**
         * Queries on isCurrentTab compare against 0 or 1, the values bindValues stores for the
         * entity's selected flag.
         */
        public final static Property isCurrentTab = new Property(4, boolean.class, "isCurrentTab", false, "isCurrentTab");
    }


    public TabWebDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TabWeb\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"url\" TEXT," + // 2: url
                "\"createAt\" INTEGER," + // 3: createAt
                "\"isCurrentTab\" INTEGER NOT NULL );"); // 4: isCurrentTab
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookmarkItem entity) {
        // Clearing first matters because the statement may be reused: a null field is then skipped
        // and its slot stays NULL instead of keeping the previous entity's value. A null row id
        // leaves _id unbound, so AUTOINCREMENT picks one.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Entity names differ from the columns: getName fills title and getLink fills url.
        String title = entity.getName();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getLink();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long createAt = entity.getCreatedAt();
        if (createAt != null) {
            stmt.bindLong(4, createAt);
        }
        // isCurrentTab is NOT NULL, so it is always bound, with true as 1 and false as 0.
        stmt.bindLong(5, entity.isSelected() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookmarkItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getName();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getLink();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long createAt = entity.getCreatedAt();
        if (createAt != null) {
            stmt.bindLong(4, createAt);
        }
        stmt.bindLong(5, entity.isSelected() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so with offset 3 the key is read
        // from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookmarkItem readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so SQL NULL becomes Java null rather than 0;
        // arguments are passed in column order.
        BookmarkItem entity = new BookmarkItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createAt
            cursor.getShort(offset + 4) != 0 // isCurrentTab
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookmarkItem entity, int offset) {
        // Refreshes an existing object in place with the same column mapping; createdAt and
        // selected are assigned as fields rather than through setters.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.createdAt = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.selected = cursor.getShort(offset + 4) != 0;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BookmarkItem entity, long rowId) {
        // Stores the SQLite row id on the entity so later updates and deletes can find its row by
        // key.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookmarkItem entity) {
        // Returns null both for a null entity and for one whose row id is unset.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookmarkItem entity) {
        // Unlike getKey, this requires a non-null entity.
        return entity.getRowId() != null;
    }
    
}
