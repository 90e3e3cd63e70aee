/*
 * Stores RecentItem objects in the RECENT SQLite table through greenDAO. The table has the same
 * four-column layout as the bookmark table but is a separate table. createTable defines it, the
 * bindValues pair writes an entity into a statement, and readKey and both readEntity methods
 * rebuild objects from a cursor. The key is kept through getRecentId and setRecentId, and
 * updateKeyAfterInsert stores the generated id after insert. Parameters 1 to 4, offsets 0 to 3 and
 * the Properties ordinals follow the order id, title, link, createAt.
 */
package com.obralix.videodownloader.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

public class RecentDao extends org.greenrobot.greendao.AbstractDao<RecentItem, Long> {
    public static final String TABLENAME = "RECENT";

    public RecentDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With AUTOINCREMENT, SQLite generates _id when none is bound and does not reuse ids of
        // deleted rows. ifNotExists makes repeated table creation a no-op instead of an error.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"RECENT\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"link\" TEXT," + // 2: link
                "\"createAt\" INTEGER);"); // 3: createAt
    }

    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, RecentItem entity) {
        // Statements can be reused, so clearing them makes any null field below store SQL NULL
        // instead of the previous item's value.
        stmt.clearBindings();

        // The entity's getRecentId() fills the _id column. A null leaves it unbound, so SQLite
        // assigns a key.
        Long id = entity.getRecentId();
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

        // getCreatedAt() feeds the createAt column. A null stores NULL, and readEntity turns that
        // back into null.
        Long createAt = entity.getCreatedAt();
        if (createAt != null) {
            stmt.bindLong(4, createAt);
        }
    }

    /**
     * Must match the DatabaseStatement overload index for index, so rows look the same whichever
     * statement type writes them.
     */
    protected final void bindValues(SQLiteStatement stmt, RecentItem entity) {
        stmt.clearBindings();

        Long id = entity.getRecentId();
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

        Long createAt = entity.getCreatedAt();
        if (createAt != null) {
            stmt.bindLong(4, createAt);
        }
    }

    /**
     * Reads only the key column, starting at offset. With offset 3 it reads column 3, and a NULL
     * key yields null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public RecentItem readEntity(Cursor cursor, int offset) {
        // None of the four columns is NOT NULL, so each is null-checked before reading.
        RecentItem entity = new RecentItem(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentItem entity, int offset) {
        entity.setRecentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Stores the generated row id through setRecentId, so an item inserted with a null id holds
     * its key afterwards, for example 7.
     */
    protected final Long updateKeyAfterInsert(RecentItem entity, long rowId) {
        entity.setRecentId(rowId);
        return rowId;
    }

    public Long getKey(RecentItem entity) {
        if (entity != null) {
            return entity.getRecentId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity directly, so a null entity throws NullPointerException, whereas getKey
     * returns null.
     */
    public boolean hasKey(RecentItem entity) {
        return entity.getRecentId() != null;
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
