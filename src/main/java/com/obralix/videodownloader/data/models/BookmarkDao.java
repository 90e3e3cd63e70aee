package com.obralix.videodownloader.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.a.g;

/**
 * DAO for the BOOKMARK table, with columns _id, title, link and createAt in that order. Every bind
 * index and cursor offset below depends on that order.
 */
public class BookmarkDao extends org.greenrobot.a.a_2 {
    public static final String TABLENAME = "BOOKMARK";

    // Untyped hooks of the base DAO, delegating to the typed methods below.
    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((Bookmark) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Bookmark) entity);
    }

    @Override
    protected void a(org.greenrobot.a.a.c_2 stmt, Object entity) {
        bindValues(stmt, (Bookmark) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasKey((Bookmark) entity);
    }

    @Override
    public Object b(Object entity) {
        return getKey((Bookmark) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public BookmarkDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        // With ifNotExists false the SQL fails if BOOKMARK already exists. A NULL _id on insert
        // makes SQLite assign the next rowid, and AUTOINCREMENT stops ids of deleted rows from
        // being handed out again.
        db.a("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BOOKMARK\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"link\" TEXT," + // 2: link
                "\"createAt\" INTEGER);"); // 3: createAt
    }

    /**
     * Uses the same parameter numbers and value sources as the SQLiteStatement overload below, so
     * keep the two in step.
     */
    protected final void bindValues(org.greenrobot.a.a.c_2 stmt, Bookmark entity) {
        stmt.c();

        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.a(2, title);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.a(3, link);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.a(4, createAt);
        }
    }

    protected final void bindValues(SQLiteStatement stmt, Bookmark entity) {
        // Null fields are skipped rather than bound, so clearing first keeps a value from the
        // previous row from being written again. Parameters are 1-based: parameter 1 fills column
        // 0 (_id) and parameter 4 fills column 3 (createAt).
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

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 0, _id is
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Bookmark readEntity(Cursor cursor, int offset) {
        Bookmark entity = new Bookmark(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createAt
        );
        return entity;
    }

    /**
     * Copies the rowid SQLite assigned into the entity, so it carries its key after the insert.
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
     * Unlike getKey, this does not accept a null entity and throws NullPointerException.
     */
    public boolean hasKey(Bookmark entity) {
        return entity.getId() != null;
    }

    public static class Properties {
        /**
         * The first argument equals the column's position in createTable and its cursor offset in
         * readEntity.
         */
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g Title = new g(1, String.class, "title", false, "title");
        public final static g Link = new g(2, String.class, "link", false, "link");
        public final static g CreateAt = new g(3, Long.class, "createAt", false, "createAt");
    }

}
