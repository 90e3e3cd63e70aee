/*
 * Stores Bookmark objects in the BOOKMARK SQLite table through greenDAO. createTable builds the
 * table, the two bindValues overloads write an entity into a statement, and readKey and both
 * readEntity methods rebuild objects from a cursor row. Every method uses the same column order:
 * id, title, link, createAt. That order sets statement parameters 1 to 4, cursor offsets 0 to 3
 * and the Properties ordinals. After an insert, updateKeyAfterInsert copies the generated row id
 * back into the entity.
 */
package com.obralix.videodownloader.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

public class BookmarkDao extends org.greenrobot.greendao.AbstractDao<Bookmark, Long> {
    public static final String TABLENAME = "BOOKMARK";

    public BookmarkDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With AUTOINCREMENT on _id, SQLite assigns the key when none is bound and does not reuse
        // ids of deleted rows. Passing ifNotExists adds IF NOT EXISTS, so running setup again does
        // not fail on an existing table.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BOOKMARK\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"link\" TEXT," + // 2: link
                "\"createAt\" INTEGER);"); // 3: createAt
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Bookmark entity) {
        // Statements can be reused, so bindings are cleared first. A field skipped below because
        // it is null is then stored as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(4, createAt);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload parameter for parameter, so a row is written the same
     * way whichever statement type is used.
     */
    protected final void bindValues(SQLiteStatement stmt, Bookmark entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(4, createAt);
        }
    }

    /**
     * Reads only the key column, starting at offset, so entity columns may begin mid-row: with
     * offset 5 it reads column 5. A NULL key yields null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Bookmark readEntity(Cursor cursor, int offset) {
        // None of the four columns is declared NOT NULL, so each is null-checked before reading.
        Bookmark entity = new Bookmark(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Bookmark entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateAt(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Writes the row id SQLite generated back into the entity, so a bookmark inserted with a null
     * id carries its new key afterwards, for example 42.
     */
    protected final Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(Bookmark entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity directly, so a null entity throws
     * NullPointerException.
     */
    public boolean hasKey(Bookmark entity) {
        return entity.getId() != null;
    }

    /**
     * Property descriptors used to build queries. The first argument is the column position and
     * true marks _id as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "title");
        public final static Property Link = new Property(2, String.class, "link", false, "link");
        public final static Property CreateAt = new Property(3, Long.class, "createAt", false, "createAt");
    }

}
