package com.obralix.videodownloader.data.database;

import a.b.f_2;
import a.b.g_2;
import a.b.h_2;

import android.content.Context;
import android.text.TextUtils;

import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.BookmarkDao;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.DaoSession;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.DownloadItemRelation;
import com.obralix.videodownloader.data.models.ItemDownloadDao;
import com.obralix.videodownloader.data.models.MapIdDao;
import com.obralix.videodownloader.data.models.RecentDao;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.data.models.TabWebDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.a.d.j;
import org.greenrobot.eventbus.EventBus;

/**
 * Each public method that returns f_2 hands f_2.a a lambda calling a private helper with the
 * emitter. The null checks live in those helpers, and some helpers have none, so those need
 * DataManager.init to have run.
 */
public class DataRepository {

    private Context context;
    private DaoSession daoSession;

    public DataRepository(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
    }

    public f_2<Boolean> saveRecent(RecentItem recent) {
        return f_2.a((h_2<Boolean>) emitter -> saveRecentAsync(recent, emitter));
    }

    /**
     * A null session or item yields false and sends no UPDATE_RECENT message. The URL-matched
     * query runs before recentDao.e, so it cannot see the new item.
     */
    private void saveRecentAsync(RecentItem recent, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && recent != null) {
            RecentDao recentDao = daoSession.getRecentDao();
            recentDao.f().a(RecentDao.Properties.Url.a((Object) recent.getUrl())).b().b();

            recentDao.e(recent);
            EventBus.a().d(new EventMessage(EventType.UPDATE_RECENT, recent));
            emitter.a(true);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }


    public f_2<List<RecentItem>> fetchRecents() {
        return f_2.a((h_2<List<RecentItem>>) emitter -> queryRecents(emitter));
    }

    /**
     * No session check here, so a null daoSession throws.
     */
    private void queryRecents(g_2<List<RecentItem>> emitter) throws Exception {
        List<RecentItem> items = daoSession.getRecentDao().f()
                .b(RecentDao.Properties.Timestamp).a().b();
        emitter.a(items);
        emitter.J_();
    }

    public f_2<List<RecentItem>> searchRecents(String query) {
        return f_2.a((h_2<List<RecentItem>>) emitter -> querySearchRecents(query, emitter));
    }

    /**
     * The query is wrapped on both sides, so "ab" becomes "%ab%" and a null query becomes
     * "%null%". The same pattern goes to Title and Url, and 10 is passed with it.
     */
    private void querySearchRecents(String query, g_2<List<RecentItem>> emitter) throws Exception {
        List<RecentItem> items = daoSession.getRecentDao().f()
                .a(RecentDao.Properties.Title.a("%" + query + "%"),
                        RecentDao.Properties.Url.a("%" + query + "%"), new j[0])
                .a(10)
                .b(RecentDao.Properties.Timestamp).a().b();
        emitter.a(items);
        emitter.J_();
    }

    public f_2<Boolean> deleteRecent(RecentItem recent) {
        return f_2.a((h_2<Boolean>) emitter -> deleteRecentAsync(recent, emitter));
    }

    /**
     * Emits true whatever the item, with no null checks.
     */
    private void deleteRecentAsync(RecentItem recent, g_2<Boolean> emitter) throws Exception {
        daoSession.getRecentDao().g(recent);
        emitter.a(true);
        emitter.J_();
    }

    /**
     * A null session or bookmark is ignored silently, and then no UPDATE_BOOKMARK message is sent.
     */
    public void saveBookmark(Bookmark bookmark) {
        if (daoSession != null && bookmark != null) {
            daoSession.getBookmarkDao().e(bookmark);
            EventBus.a().d(new EventMessage(EventType.UPDATE_BOOKMARK, bookmark));
        }
    }

    /**
     * A null or empty link, or a missing session, returns false without a query.
     */
    public boolean isBookmarked(String link) {
        if (!TextUtils.isEmpty(link) && daoSession != null) {
            long count = daoSession.getBookmarkDao().f()
                    .a(BookmarkDao.Properties.Url.a((Object) link)).e();
            return count > 0;
        }
        return false;
    }

    public f_2<Boolean> deleteBookmark(Bookmark bookmark) {
        return f_2.a((h_2<Boolean>) emitter -> {
            deleteBookmarkAsync(bookmark, emitter);
        });
    }

    /**
     * Emits true even when the null check skipped the DAO call.
     */
    private void deleteBookmarkAsync(Bookmark bookmark, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && bookmark != null) {
            daoSession.getBookmarkDao().i(bookmark);
        }
        emitter.a(true);
        emitter.J_();
    }

    public f_2<List<Bookmark>> fetchBookmarks() {
        return f_2.a((h_2<List<Bookmark>>) emitter -> queryBookmarks(emitter));
    }

    private void queryBookmarks(g_2<List<Bookmark>> emitter) throws Exception {
        List<Bookmark> bookmarks = daoSession.getBookmarkDao().f()
                .b(BookmarkDao.Properties.Timestamp).a().b();
        emitter.a(bookmarks);
        emitter.J_();
    }

    public f_2<Boolean> updateBookmark(Bookmark bookmark) {
        return f_2.a((h_2<Boolean>) emitter -> updateBookmarkAsync(bookmark, emitter));
    }

    /**
     * No session check, unlike deleteBookmark.
     */
    private void updateBookmarkAsync(Bookmark bookmark, g_2<Boolean> emitter) throws Exception {
        daoSession.getBookmarkDao().g(bookmark);
        emitter.a(true);
        emitter.J_();
    }

    public f_2<Boolean> clearTable(int type) {    //0: clear history, 1: clear bookmark
        return f_2.a((h_2<Boolean>) emitter -> clearTableAsync(type, emitter));
    }

    /**
     * Any type other than 0 or 1 touches no table but still emits true.
     */
    private void clearTableAsync(int type, g_2<Boolean> emitter) throws Exception {
        if (type == 0) {
            daoSession.getRecentDao().e();
        } else if (type == 1) {
            daoSession.getBookmarkDao().e();
        }
        emitter.a(true);
        emitter.J_();
    }

    public f_2<Boolean> saveRecents(List<RecentItem> recentItems) {
        return f_2.a((h_2<Boolean>) emitter -> saveRecentsAsync(recentItems, emitter));
    }

    /**
     * With a null session the emitter is never called, unlike saveRecent, which emits false.
     */
    private void saveRecentsAsync(List<RecentItem> recentItems, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getRecentDao().a(recentItems);
            emitter.a(true);
            emitter.J_();
        }
    }

    public f_2<Boolean> saveBookmarks(List<Bookmark> bookmarks) {
        return f_2.a((h_2<Boolean>) emitter -> saveBookmarksAsync(bookmarks, emitter));
    }

    /**
     * Same as saveRecents: no emitter call when the session is null.
     */
    private void saveBookmarksAsync(List<Bookmark> bookmarks, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getBookmarkDao().a(bookmarks);
            emitter.a(true);
            emitter.J_();
        }
    }

    public void saveTab(BookmarkItem tabWeb) {
        if (daoSession != null && tabWeb != null) {
            daoSession.getTabWebDao().e(tabWeb);
        }
    }

    /**
     * Only the session is checked; tabWeb is passed on as given.
     */
    public void deleteTab(BookmarkItem tabWeb) {
        if (daoSession != null) {
            daoSession.getTabWebDao().g(tabWeb);
        }
    }

    public void updateTab(BookmarkItem tabWeb) {
        if (daoSession != null && tabWeb != null) {
            daoSession.getTabWebDao().i(tabWeb);
        }
    }

    /**
     * The query is built on Saved with false. There is no session check.
     */
    public void clearTabs() {
        daoSession.getTabWebDao().f().a(TabWebDao.Properties.Saved.a(false)).b().b();
    }

    public f_2<List<BookmarkItem>> fetchTabs() {
        return f_2.a((h_2<List<BookmarkItem>>) this::queryTabs);
    }

    private void queryTabs(g_2<List<BookmarkItem>> emitter) throws Exception {
        List<BookmarkItem> tabWeb = daoSession.getTabWebDao().f().a(TabWebDao.Properties.Position).a().b();
        emitter.a(tabWeb);
        emitter.J_();
    }

    public void saveTabs(List<BookmarkItem> modelList) {
        daoSession.getTabWebDao().b(modelList);
    }

    public f_2<Boolean> insertDownload(DownloadItem item) {
        return f_2.a((h_2<Boolean>) emitter -> insertDownloadAsync(item, emitter));
    }

    /**
     * The result is true whenever the item has a non-null id after the DAO call, including an item
     * that already carried one.
     */
    private void insertDownloadAsync(DownloadItem item, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && item != null) {
            daoSession.getItemDownloadDao().f(item);
            emitter.a(item.getId() != null);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    public f_2<List<DownloadItem>> fetchDownloads(boolean isFinished) {
        return f_2.a((h_2<List<DownloadItem>>) emitter -> queryDownloads(isFinished, emitter));
    }

    /**
     * Unfinished items with status 0 or 1, or an empty download URL, are set to 2 in memory only,
     * and each one triggers onDownloadInterrupted(2). Reversing turns query order A,B,C into
     * C,B,A. The else branch also runs for an empty unfinished list and emits an empty list.
     */
    private void queryDownloads(boolean isFinished, g_2<List<DownloadItem>> emitter) throws Exception {
        if (daoSession != null) {
            List<DownloadItem> items = daoSession.getItemDownloadDao().f()
                    .a(ItemDownloadDao.Properties.Finished.a(isFinished))
                    .a().b();
            if (!isFinished && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.getStatus() == 0 || item.getStatus() == 1 || TextUtils.isEmpty(item.getDownloadUrl())) {
                        item.setStatus(2);
                        DataManager.getInstance().getDataStore().onDownloadInterrupted(2);
                    }
                }
                Collections.reverse(items);
                emitter.a(items);
            } else {
                // Items whose file is gone are reported once each through onDownloadFileMissing(2)
                // and collected for deleteDownloads. A null file path makes the File constructor
                // throw.
                List<DownloadItem> list = new ArrayList<>();
                List<DownloadItem> listRemove = new ArrayList<>();
                for (DownloadItem item : items) {
                    File file = new File(item.getFilePath());
                    if (file.exists()) {
                        list.add(item);
                    } else {
                        DataManager.getInstance().getDataStore().onDownloadFileMissing(2);
                        listRemove.add(item);
                    }
                }
                if (listRemove.size() > 0) {
                    deleteDownloads(listRemove).g();
                }
                Collections.reverse(list);
                emitter.a(list);
            }
            emitter.J_();
        }
    }

    /**
     * A synchronous variant. It does not check the download URL, report interruptions or check
     * files. It returns an empty list when there is no session.
     */
    public List<DownloadItem> loadDownloads(boolean isFinished) {
        List<DownloadItem> downloadItems = new ArrayList<>();
        if (daoSession != null) {
            downloadItems = daoSession.getItemDownloadDao()
                    .f().a(ItemDownloadDao.Properties.Finished.a(isFinished))
                    .a().b();
            if (!isFinished && downloadItems.size() > 0) {
                for (DownloadItem item : downloadItems) {
                    if (item.getStatus() == 0 || item.getStatus() == 1) {
                        item.setStatus(2);
                    }
                }
            }
            Collections.reverse(downloadItems);
        }
        return downloadItems;
    }

    public f_2<Boolean> updateDownload(DownloadItem item) {
        return f_2.a((h_2<Boolean>) emitter -> updateDownloadAsync(item, emitter));
    }

    /**
     * With a null session nothing is emitted.
     */
    private void updateDownloadAsync(DownloadItem item, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getItemDownloadDao().g(item);
            emitter.a(true);
            emitter.J_();
        }
    }

    public f_2<Boolean> clearFinishedDownloads() {
        return f_2.a((h_2<Boolean>) emitter -> clearFinishedDownloadsAsync(emitter));
    }

    /**
     * Files are deleted before the rows. The return value of delete is ignored, so a file that
     * stays on disk still has its row passed on.
     */
    private void clearFinishedDownloadsAsync(g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            List<DownloadItem> items = daoSession.getItemDownloadDao().f()
                    .a(ItemDownloadDao.Properties.Finished.a(true)).d();

            for (DownloadItem item : items) {
                File file = new File(item.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
            daoSession.getItemDownloadDao().a(items);
            emitter.a(true);
            emitter.J_();
        }
    }

    public f_2<Boolean> deleteDownloads(List<DownloadItem> downloadItems) {
        return f_2.a((h_2<Boolean>) emitter -> deleteDownloadsAsync(downloadItems, emitter));
    }

    /**
     * Same order as clearFinishedDownloads: files first, then the rows for the whole list.
     */
    private void deleteDownloadsAsync(List<DownloadItem> downloadItems, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            for (DownloadItem item : downloadItems) {
                File file = new File(item.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
            daoSession.getItemDownloadDao().a(downloadItems);
            emitter.a(true);
            emitter.J_();
        }
    }

    public f_2<Boolean> deleteDownload(DownloadItem item) {
        return f_2.a((h_2<Boolean>) emitter -> deleteDownloadAsync(item, emitter));
    }

    /**
     * The item's file is left on disk, unlike deleteDownloads.
     */
    private void deleteDownloadAsync(DownloadItem item, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getItemDownloadDao().i(item);
            findDownloadById(item.getId());
            emitter.a(true);
            emitter.J_();
        }
    }

    /**
     * A synchronous removal with no session check that leaves the file in place.
     */
    public void removeDownload(DownloadItem item) {
        daoSession.getItemDownloadDao().i(item);
    }

    /**
     * path only decides whether to search: a null or empty path returns null. Otherwise the first
     * item whose title contains title wins; with title "" that is the first item. A null title
     * throws.
     */
    public DownloadItem findDownload(String path, String title) {
        DownloadItem result = null;
        DataManager.getInstance().getDataStore().getLocation();
        List<DownloadItem> downloadItems = daoSession.getItemDownloadDao().f().d();

        if (!TextUtils.isEmpty(path)) {
            for (DownloadItem item : downloadItems) {
                if (item.getTitle().contains(title)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when there is no session.
     */
    public long countIncompleteDownloads() {
        long count = 0;
        if (daoSession != null) {
            count = daoSession.getItemDownloadDao().f()
                    .a(ItemDownloadDao.Properties.Finished.a(false)).e();
        }
        return count;
    }

    public f_2<Boolean> saveMapId(DownloadItemRelation mapId) {
        return f_2.a((h_2<Boolean>) emitter -> {
            saveMapIdAsync(mapId, emitter);
        });
    }

    /**
     * The result is true only when mapId has a non-null id after the DAO call.
     */
    private void saveMapIdAsync(DownloadItemRelation mapId, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && mapId != null) {
            daoSession.getMapIdDao().d(mapId);
            emitter.a(mapId.getId() != null);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    public f_2<Boolean> updateMapId(DownloadItemRelation mapId) {
        return f_2.a((h_2<Boolean>) emitter -> {
            updateMapIdAsync(mapId, emitter);
        });
    }

    private void updateMapIdAsync(DownloadItemRelation mapId, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && mapId != null) {
            daoSession.getMapIdDao().i(mapId);
            emitter.a(true);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    public f_2<DownloadItemRelation> fetchMapId(Long key) {
        return f_2.a((h_2<DownloadItemRelation>) emitter -> {
            queryMapId(key, emitter);
        });
    }

    /**
     * With a null session or key the emitter is never called.
     */
    private void queryMapId(Long key, g_2<DownloadItemRelation> emitter) throws Exception {
        if (daoSession != null && key != null) {
            daoSession.getMapIdDao().f().d();
            DownloadItemRelation mapId = daoSession.getMapIdDao().f()
                    .a(MapIdDao.Properties.ItemId.a(key))
                    .a().c();
            emitter.a(mapId);
            emitter.J_();
        }
    }

    public f_2<Boolean> deleteMapId(Long key) {
        return f_2.a((h_2<Boolean>) emitter -> {
            deleteMapIdAsync(key, emitter);
        });
    }

    /**
     * key is matched against ItemId here.
     */
    private void deleteMapIdAsync(Long key, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && key != null) {
            daoSession.getMapIdDao().f()
                    .a(MapIdDao.Properties.ItemId.a(key))
                    .b().b();
            emitter.a(true);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    public f_2<Boolean> deleteMapIdByKey(Long key) {
        return f_2.a((h_2<Boolean>) emitter -> {
            deleteMapIdByKeyAsync(key, emitter);
        });
    }

    /**
     * key is matched against the row Id here, not ItemId.
     */
    private void deleteMapIdByKeyAsync(Long key, g_2<Boolean> emitter) throws Exception {
        if (daoSession != null && key != null) {
            daoSession.getMapIdDao().f()
                    .a(MapIdDao.Properties.Id.a(key))
                    .b().b();
            emitter.a(true);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    public f_2<Boolean> clearMapIds() {
        return f_2.a((h_2<Boolean>) emitter -> {
            clearMapIdsAsync(emitter);
        });
    }

    private void clearMapIdsAsync(g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getMapIdDao().e();
            emitter.a(true);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    public f_2<List<DownloadItemRelation>> fetchMapIds() {
        return f_2.a((h_2<List<DownloadItemRelation>>) emitter -> {
            queryMapIds(emitter);
        });
    }

    /**
     * With a null session nothing is emitted.
     */
    private void queryMapIds(g_2<List<DownloadItemRelation>> emitter) throws Exception {
        if (daoSession != null) {
            List<DownloadItemRelation> items = daoSession.getMapIdDao().d();
            emitter.a(items);
            emitter.J_();
        }
    }

    public f_2<Boolean> clearIncompleteDownloads() {
        return f_2.a((h_2<Boolean>) emitter -> {
            clearIncompleteDownloadsAsync(emitter);
        });
    }

    /**
     * The files of unfinished downloads are left on disk, unlike clearFinishedDownloads.
     */
    private void clearIncompleteDownloadsAsync(g_2<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getItemDownloadDao().f()
                    .a(ItemDownloadDao.Properties.Finished.a(false))
                    .b().b();
            emitter.a(true);
        } else {
            emitter.a(false);
        }
        emitter.J_();
    }

    /**
     * Returns the first match or null. There is no session check.
     */
    public DownloadItem findDownloadById(Long id) {
        List<DownloadItem> items = daoSession.getItemDownloadDao().f()
                .a(ItemDownloadDao.Properties.Id.a(id))
                .d();

        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * Counts status-1 items by loading the list and taking its size. There is no session check.
     */
    public int countDownloadsByStatus() {
        List<DownloadItem> items = daoSession.getItemDownloadDao().f()
                .a(ItemDownloadDao.Properties.Status.a(1))
                .a().b();
        return items.size();
    }

}
