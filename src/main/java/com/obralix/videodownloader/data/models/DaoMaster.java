/*
 * Sets up the greenDAO schema for six entity tables. createAllTables issues each table's CREATE
 * statement, the constructor registers every DAO class so its config lands in daoConfigMap, and
 * newSession hands that map to a DaoSession. OpenHelper creates the tables when the database file
 * is first made.
 */
package com.obralix.videodownloader.data.models;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, calling this on a database that already has one of these tables
        // fails; true makes the call repeatable.
        BookmarkDao.createTable(db, ifNotExists);
        ItemDownloadDao.createTable(db, ifNotExists);
        MapIdDao.createTable(db, ifNotExists);
        RecentDao.createTable(db, ifNotExists);
        TabWebDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough here because onCreate runs only for a freshly created database,
            // which has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Creates no session, see {@link #newSession()} */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO class left out here is absent from daoConfigMap, and DaoSession's constructor
        // would then call clone on null.
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(ItemDownloadDao.class);
        registerDaoClass(MapIdDao.class);
        registerDaoClass(RecentDao.class);
        registerDaoClass(TabWebDao.class);
        registerDaoClass(VideoDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so entities loaded in one session are cached
        // by key for that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
