/*
 * Builds one set of DAOs per session from the master's shared config map. Each config is cloned
 * before its identity scope is set, so sessions keep separate entity caches while the master's
 * configs stay untouched. The DAOs are then created over those clones and registered by entity
 * class, which is how the generic session methods find the right DAO. Instances come from
 * DaoMaster.newSession.
 */
package com.obralix.videodownloader.data.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; initIdentityScope is called on each with the type given to the
     * constructor.
     */
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig itemDownloadDaoConfig;
    private final DaoConfig mapIdDaoConfig;
    private final DaoConfig recentDaoConfig;
    private final DaoConfig tabWebDaoConfig;
    private final DaoConfig videoDaoConfig;

    private final BookmarkDao bookmarkDao;
    private final ItemDownloadDao itemDownloadDao;
    private final MapIdDao mapIdDao;
    private final RecentDao recentDao;
    private final TabWebDao tabWebDao;
    private final VideoDao videoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Every DAO class must have been registered in DaoMaster, otherwise get returns null and
        // clone fails here.
        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        itemDownloadDaoConfig = daoConfigMap.get(ItemDownloadDao.class).clone();
        itemDownloadDaoConfig.initIdentityScope(type);

        mapIdDaoConfig = daoConfigMap.get(MapIdDao.class).clone();
        mapIdDaoConfig.initIdentityScope(type);

        recentDaoConfig = daoConfigMap.get(RecentDao.class).clone();
        recentDaoConfig.initIdentityScope(type);

        tabWebDaoConfig = daoConfigMap.get(TabWebDao.class).clone();
        tabWebDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        // Created only after all configs have their identity scope, since each DAO works from its
        // config.
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        itemDownloadDao = new ItemDownloadDao(itemDownloadDaoConfig, this);
        mapIdDao = new MapIdDao(mapIdDaoConfig, this);
        recentDao = new RecentDao(recentDaoConfig, this);
        tabWebDao = new TabWebDao(tabWebDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);

        // Maps entity classes to DAOs: a Bookmark goes through BookmarkDao, while BookmarkItem
        // goes to TabWebDao and DownloadRecord to VideoDao.
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(DownloadItem.class, itemDownloadDao);
        registerDao(DownloadItemRelation.class, mapIdDao);
        registerDao(RecentItem.class, recentDao);
        registerDao(BookmarkItem.class, tabWebDao);
        registerDao(DownloadRecord.class, videoDao);
    }

    /**
     * Each getter returns the one DAO built for this session, the same instance on every call.
     */
    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public ItemDownloadDao getItemDownloadDao() {
        return itemDownloadDao;
    }

    public MapIdDao getMapIdDao() {
        return mapIdDao;
    }

    public RecentDao getRecentDao() {
        return recentDao;
    }

    public TabWebDao getTabWebDao() {
        return tabWebDao;
    }

}
