/*
 * Lazily creates one shared manager that, once init receives a Context, builds the preferences, a
 * VideoRepository backed by two ApiService clients, the "video-downloader" database and a
 * DataRepository over its session. Callers go through getInstance, then init, then the getters. A
 * second init replaces every object, and reset only drops the static reference.
 */
package com.obralix.videodownloader.data;

import android.content.Context;

import com.obralix.videodownloader.data.database.DataRepository;
import com.obralix.videodownloader.data.database.DatabaseHelper;
import com.obralix.videodownloader.data.prefs.AppPreferences;
import com.obralix.videodownloader.data.models.DaoMaster;
import com.obralix.videodownloader.data.models.DaoSession;
import com.obralix.videodownloader.data.remote.ApiService;
import com.obralix.videodownloader.data.remote.VideoRepository;

/**
 * Holds the preferences, repository and database objects; every getter returns null until
 * init has run.
 */
public class DataManager {

    /**
     * Set by the first getInstance call. After reset, the next getInstance makes a fresh manager
     * whose getters return null until init runs again.
     */
    private static DataManager instance;
    private Context context;

    private AppPreferences dataStore;
    private VideoRepository dataSource;
    private DataRepository repository;
    private DaoSession daoSession;
    private org.greenrobot.greendao.database.Database database;
    private DatabaseHelper dbHelper;

    public static DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }

    public AppPreferences getDataStore() {
        return dataStore;
    }

    public VideoRepository getDataSource() {
        return dataSource;
    }

    public DataRepository getRepository() {
        return repository;
    }

    /**
     * Order matters: dataStore must exist before VideoRepository, which receives it. The writable
     * database must be open before DaoMaster makes the session, and the session before
     * DataRepository.
     */
    public void init(Context context) {
        this.context = context;
        dataStore = new AppPreferences(context);
        dataSource = new VideoRepository(
                ApiService.ApiClients.createLinkApi().create(ApiService.class),
                ApiService.ApiClients.createSuggestApi().create(ApiService.class), dataStore);
        // The application context is used here and for DataRepository, while AppPreferences gets
        // the context exactly as it was passed in.
        dbHelper = new DatabaseHelper(context.getApplicationContext(), "video-downloader");
        database = dbHelper.getWritableDb();
        daoSession = new DaoMaster(database).newSession();
        repository = new DataRepository(context.getApplicationContext(), daoSession);
    }

    /**
     * Only the static field is cleared. This object and the repositories already handed out keep
     * their fields and the open session.
     */
    public void reset() {
        instance = null;
    }
}
