/*
 * Wraps a greenDAO DaoSession with reads and writes for recent history, bookmarks, browser tabs
 * (BookmarkItem rows in TabWebDao), download items and download-id mappings
 * (DownloadItemRelation). Observable.create defers the work until subscription and repeats it for
 * each subscriber. Without subscribeOn it runs on the subscribing thread, and an exception thrown
 * inside reaches the subscriber as onError. Saving a recent or a bookmark posts an EventMessage on
 * the default EventBus. The download queries also bump badge counters through DataManager's
 * preferences, and deleting a list of downloads removes the files before the rows.
 */
package com.obralix.videodownloader.data.database;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.text.TextUtils;

import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.BookmarkDao;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.DaoSession;
import com.obralix.videodownloader.data.models.DownloadRecord;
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

import org.greenrobot.eventbus.EventBus;

/**
 * Each public method that returns Observable hands Observable.create a lambda calling a private helper with the
 * emitter. The null checks live in those helpers, and some helpers have none, so those need
 * DataManager.init to have run.
 */
public class DataRepository {

    private Context context;
    /**
     * Set once in the constructor. Each DAO is fetched from it at call time.
     */
    private DaoSession daoSession;

    public DataRepository(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
    }

    /**
     * Each subscription repeats the delete, the insert and the event.
     */
    public Observable<Boolean> saveRecent(RecentItem recent) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> saveRecentAsync(recent, emitter));
    }

    /**
     * A null session or item yields false and sends no UPDATE_RECENT message. The URL-matched
     * query runs before recentDao.insertOrReplace, so it cannot see the new item.
     */
    private void saveRecentAsync(RecentItem recent, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null && recent != null) {
            RecentDao recentDao = daoSession.getRecentDao();
            // Drops every stored row with the same link, so a link appears at most once and the
            // new item replaces older visits. Cached entity objects for those rows stay in the
            // session's identity scope.
            recentDao.queryBuilder().where(RecentDao.Properties.Link.eq(recent.getLink())).buildDelete().executeDeleteWithoutDetachingEntities();

            // insertOrReplace overwrites a row whose key matches the item's key, and otherwise
            // inserts one.
            recentDao.insertOrReplace(recent);
            // The event is posted after the row is written and carries the item as its single
            // argument.
            EventBus.getDefault().post(new EventMessage(EventType.UPDATE_RECENT, recent));
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }


    public Observable<List<RecentItem>> fetchRecents() {
        return Observable.create((ObservableOnSubscribe<List<RecentItem>>) emitter -> queryRecents(emitter));
    }

    private void queryRecents(ObservableEmitter<List<RecentItem>> emitter) throws Exception {
        // Returns every row, newest CreateAt first, with no limit.
        List<RecentItem> items = daoSession.getRecentDao().queryBuilder()
                .orderDesc(RecentDao.Properties.CreateAt).build().list();
        emitter.onNext(items);
        emitter.onComplete();
    }

    public Observable<List<RecentItem>> searchRecents(String query) {
        return Observable.create((ObservableOnSubscribe<List<RecentItem>>) emitter -> querySearchRecents(query, emitter));
    }

    /**
     * The query is wrapped on both sides, so "ab" becomes "%ab%" and a null query becomes
     * "%null%". The same pattern goes to Title and Link, and 10 is passed with it.
     */
    private void querySearchRecents(String query, ObservableEmitter<List<RecentItem>> emitter) throws Exception {
        // The query goes into LIKE unescaped, so a % or _ typed by the user acts as a wildcard.
        // The result holds at most 10 rows, newest first.
        List<RecentItem> items = daoSession.getRecentDao().queryBuilder()
                .whereOr(RecentDao.Properties.Title.like("%" + query + "%"),
                        RecentDao.Properties.Link.like("%" + query + "%"))
                .limit(10)
                .orderDesc(RecentDao.Properties.CreateAt).build().list();
        emitter.onNext(items);
        emitter.onComplete();
    }

    public Observable<Boolean> deleteRecent(RecentItem recent) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deleteRecentAsync(recent, emitter));
    }

    private void deleteRecentAsync(RecentItem recent, ObservableEmitter<Boolean> emitter) throws Exception {
        // Emits true without checking whether a row was removed.
        daoSession.getRecentDao().delete(recent);
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Runs synchronously, unlike the Observable methods. UPDATE_BOOKMARK is posted only when the
     * row is written.
     */
    public void saveBookmark(Bookmark bookmark) {
        if (daoSession != null && bookmark != null) {
            daoSession.getBookmarkDao().insertOrReplace(bookmark);
            EventBus.getDefault().post(new EventMessage(EventType.UPDATE_BOOKMARK, bookmark));
        }
    }

    /**
     * Needs an exact link match. A null or empty link returns false without a query.
     */
    public boolean isBookmarked(String link) {
        if (!TextUtils.isEmpty(link) && daoSession != null) {
            long count = daoSession.getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.Properties.Link.eq(link)).count();
            return count > 0;
        }
        return false;
    }

    public Observable<Boolean> deleteBookmark(Bookmark bookmark) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            deleteBookmarkAsync(bookmark, emitter);
        });
    }

    private void deleteBookmarkAsync(Bookmark bookmark, ObservableEmitter<Boolean> emitter) throws Exception {
        // Emits true even when nothing was deleted because the session or the bookmark was null.
        if (daoSession != null && bookmark != null) {
            daoSession.getBookmarkDao().delete(bookmark);
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    public Observable<List<Bookmark>> fetchBookmarks() {
        return Observable.create((ObservableOnSubscribe<List<Bookmark>>) emitter -> queryBookmarks(emitter));
    }

    private void queryBookmarks(ObservableEmitter<List<Bookmark>> emitter) throws Exception {
        // Newest CreateAt first.
        List<Bookmark> bookmarks = daoSession.getBookmarkDao().queryBuilder()
                .orderDesc(BookmarkDao.Properties.CreateAt).build().list();
        emitter.onNext(bookmarks);
        emitter.onComplete();
    }

    public Observable<Boolean> updateBookmark(Bookmark bookmark) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> updateBookmarkAsync(bookmark, emitter));
    }

    private void updateBookmarkAsync(Bookmark bookmark, ObservableEmitter<Boolean> emitter) throws Exception {
        // Emits true once update returns. An exception from update arrives as onError instead.
        daoSession.getBookmarkDao().update(bookmark);
        emitter.onNext(true);
        emitter.onComplete();
    }

    public Observable<Boolean> clearTable(int type) {    //0: clear history, 1: clear bookmark
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> clearTableAsync(type, emitter));
    }

    private void clearTableAsync(int type, ObservableEmitter<Boolean> emitter) throws Exception {
        // Any other type deletes nothing but still emits true; clearTable(2), for example, gives
        // true.
        if (type == 0) {
            daoSession.getRecentDao().deleteAll();
        } else if (type == 1) {
            daoSession.getBookmarkDao().deleteAll();
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    public Observable<Boolean> deleteRecentItems(List<RecentItem> recentItems) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deleteRecentItemsAsync(recentItems, emitter));
    }

    private void deleteRecentItemsAsync(List<RecentItem> recentItems, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            // deleteInTx removes the whole list in one transaction. When the session is null,
            // neither onNext nor onComplete is called, so subscribers never finish.
            daoSession.getRecentDao().deleteInTx(recentItems);
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    public Observable<Boolean> deleteBookmarks(List<Bookmark> bookmarks) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deleteBookmarksAsync(bookmarks, emitter));
    }

    /**
     * Same as deleteRecentItems: no emitter call when the session is null.
     */
    private void deleteBookmarksAsync(List<Bookmark> bookmarks, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            daoSession.getBookmarkDao().deleteInTx(bookmarks);
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    public void saveVideo(DownloadRecord video) {
        if (daoSession != null && video != null) {
            // The generic session insertOrReplace picks the DAO from the entity's class.
            daoSession.insertOrReplace(video);
        }
    }

    public void saveTab(BookmarkItem tabWeb) {
        if (daoSession != null && tabWeb != null) {
            daoSession.getTabWebDao().insertOrReplace(tabWeb);
        }
    }

    public void deleteTab(BookmarkItem tabWeb) {
        if (daoSession != null) {
            daoSession.getTabWebDao().delete(tabWeb);
        }
    }

    public void updateTab(BookmarkItem tabWeb) {
        if (daoSession != null && tabWeb != null) {
            daoSession.getTabWebDao().update(tabWeb);
        }
    }

    /**
     * The query is built on isCurrentTab with false. There is no session check.
     */
    public void clearTabs() {
        // Only rows whose isCurrentTab is false are deleted, so a flagged tab survives.
        daoSession.getTabWebDao().queryBuilder().where(TabWebDao.Properties.isCurrentTab.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public Observable<List<BookmarkItem>> fetchTabs() {
        return Observable.create((ObservableOnSubscribe<List<BookmarkItem>>) this::queryTabs);
    }

    private void queryTabs(ObservableEmitter<List<BookmarkItem>> emitter) throws Exception {
        // Ascending id order.
        List<BookmarkItem> tabWeb = daoSession.getTabWebDao().queryBuilder().orderAsc(TabWebDao.Properties.id).build().list();
        emitter.onNext(tabWeb);
        emitter.onComplete();
    }

    public void saveTabs(List<BookmarkItem> modelList) {
        // Updates the rows in one transaction and inserts nothing. No session check.
        daoSession.getTabWebDao().updateInTx(modelList);
    }

    public Observable<Boolean> insertDownload(DownloadItem item) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> insertDownloadAsync(item, emitter));
    }

    private void insertDownloadAsync(DownloadItem item, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null && item != null) {
            // save updates when the item already has a key and inserts otherwise. The emitted
            // value is whether getDownloadId is non-null afterwards.
            daoSession.getItemDownloadDao().save(item);
            emitter.onNext(item.getDownloadId() != null);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public Observable<List<DownloadItem>> fetchDownloads(boolean isFinished) {
        return Observable.create((ObservableOnSubscribe<List<DownloadItem>>) emitter -> queryDownloads(isFinished, emitter));
    }

    /**
     * Unfinished items with status 0 or 1, or an empty download URL, are set to 2 in memory only,
     * and each one triggers updateBadgerDownload(2). Reversing turns query order A,B,C into
     * C,B,A. The else branch also runs for an empty unfinished list and emits an empty list.
     */
    private void queryDownloads(boolean isFinished, ObservableEmitter<List<DownloadItem>> emitter) throws Exception {
        // A null session emits nothing, so the Observable never completes.
        if (daoSession != null) {
            // No orderBy is given, so the reverse further down acts on the database's return
            // order.
            List<DownloadItem> items = daoSession.getItemDownloadDao().queryBuilder()
                    .where(ItemDownloadDao.Properties.IsComplete.eq(isFinished))
                    .build().list();
            if (!isFinished && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.getStatus() == 0 || item.getStatus() == 1 || TextUtils.isEmpty(item.getDownloadUrl())) {
                        item.setStatus(2);
                        DataManager.getInstance().getDataStore().updateBadgerDownload(2);
                    }
                }
                Collections.reverse(items);
                emitter.onNext(items);
            } else {
                // Items whose file is gone are reported once each through updateBadgerComplete(2)
                // and collected for deleteDownloads. A null file path makes the File constructor
                // throw.
                List<DownloadItem> list = new ArrayList<>();
                List<DownloadItem> listRemove = new ArrayList<>();
                for (DownloadItem item : items) {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        list.add(item);
                    } else {
                        DataManager.getInstance().getDataStore().updateBadgerComplete(2);
                        listRemove.add(item);
                    }
                }
                if (listRemove.size() > 0) {
                    // Subscribed inline with no scheduler, so the rows are deleted synchronously
                    // on this thread before the list is emitted. Their files are already absent.
                    deleteDownloads(listRemove).subscribe();
                }
                Collections.reverse(list);
                emitter.onNext(list);
            }
            emitter.onComplete();
        }
    }

    /**
     * Synchronous variant of fetchDownloads. An empty download URL does not force status 2, no
     * badge counters change and files are not checked. A null session returns an empty list. The
     * reverse runs for both flags, so [A,B,C] comes back as [C,B,A].
     */
    public List<DownloadItem> loadDownloads(boolean isFinished) {
        List<DownloadItem> downloadItems = new ArrayList<>();
        if (daoSession != null) {
            downloadItems = daoSession.getItemDownloadDao()
                    .queryBuilder().where(ItemDownloadDao.Properties.IsComplete.eq(isFinished))
                    .build().list();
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

    public Observable<Boolean> updateDownload(DownloadItem item) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> updateDownloadAsync(item, emitter));
    }

    private void updateDownloadAsync(DownloadItem item, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            // Null session: nothing is emitted and the Observable never completes.
            daoSession.getItemDownloadDao().update(item);
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    public Observable<Boolean> clearFinishedDownloads() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> clearFinishedDownloadsAsync(emitter));
    }

    private void clearFinishedDownloadsAsync(ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            // Loads the finished rows first, so the same list drives both the file deletion and
            // the row deletion.
            List<DownloadItem> items = daoSession.getItemDownloadDao().queryBuilder()
                    .where(ItemDownloadDao.Properties.IsComplete.eq(true)).list();

            for (DownloadItem item : items) {
                // Files go before rows, and the boolean from delete is ignored. If deleteInTx then
                // throws, the files are already removed.
                File file = new File(item.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            daoSession.getItemDownloadDao().deleteInTx(items);
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    public Observable<Boolean> deleteDownloads(List<DownloadItem> downloadItems) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deleteDownloadsAsync(downloadItems, emitter));
    }

    private void deleteDownloadsAsync(List<DownloadItem> downloadItems, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            for (DownloadItem item : downloadItems) {
                // A null path throws in the File constructor before any row is deleted. Files that
                // don't exist are skipped without error.
                File file = new File(item.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            daoSession.getItemDownloadDao().deleteInTx(downloadItems);
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    public Observable<Boolean> deleteDownload(DownloadItem item) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deleteDownloadAsync(item, emitter));
    }

    private void deleteDownloadAsync(DownloadItem item, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            // The row is removed by entity key, and the file on disk is left in place, unlike in
            // deleteDownloads.
            daoSession.getItemDownloadDao().delete(item);
            findDownloadById(item.getDownloadId());
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    /**
     * Synchronous, with no session check and no file removal.
     */
    public void removeDownload(DownloadItem item) {
        daoSession.getItemDownloadDao().delete(item);
    }

    public void deleteDownload(String url, String fileName) {
        // All three conditions must hold. An unfinished row with the same link and name is kept.
        daoSession.getItemDownloadDao().queryBuilder()
                .where(ItemDownloadDao.Properties.LinkDownload.eq(url), ItemDownloadDao.Properties.Name.eq(fileName),
                        ItemDownloadDao.Properties.IsComplete.eq(true))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * url only decides whether to search: a null or empty url returns null. Otherwise the first
     * item whose path contains name wins; with name "" that is the first item. A null name
     * throws.
     */
    public DownloadItem findDownload(String url, String name) {
        DownloadItem result = null;
        DataManager.getInstance().getDataStore().getLocation();
        // Every download row, finished or not, is searched in query order.
        List<DownloadItem> downloadItems = daoSession.getItemDownloadDao().queryBuilder().list();

        if (!TextUtils.isEmpty(url)) {
            for (DownloadItem item : downloadItems) {
                if (item.getPath().contains(name)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    public long countIncompleteDownloads() {
        long count = 0;
        if (daoSession != null) {
            // Counts unfinished rows in SQL. A null session gives 0.
            count = daoSession.getItemDownloadDao().queryBuilder()
                    .where(ItemDownloadDao.Properties.IsComplete.eq(false)).count();
        }
        return count;
    }

    public Observable<Boolean> saveMapId(DownloadItemRelation mapId) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            saveMapIdAsync(mapId, emitter);
        });
    }

    private void saveMapIdAsync(DownloadItemRelation mapId, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null && mapId != null) {
            // insert, not insertOrReplace. The result is whether getRowId is set afterwards.
            daoSession.getMapIdDao().insert(mapId);
            emitter.onNext(mapId.getRowId() != null);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public Observable<Boolean> updateMapId(DownloadItemRelation mapId) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            updateMapIdAsync(mapId, emitter);
        });
    }

    private void updateMapIdAsync(DownloadItemRelation mapId, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null && mapId != null) {
            daoSession.getMapIdDao().update(mapId);
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public Observable<DownloadItemRelation> fetchMapId(Long key) {
        return Observable.create((ObservableOnSubscribe<DownloadItemRelation>) emitter -> {
            queryMapId(key, emitter);
        });
    }

    private void queryMapId(Long key, ObservableEmitter<DownloadItemRelation> emitter) throws Exception {
        if (daoSession != null && key != null) {
            daoSession.getMapIdDao().queryBuilder().list();
            // unique() throws when more than one row matches. With no match it returns null, and
            // an RxJava 2 emitter turns onNext(null) into onError with a NullPointerException.
            DownloadItemRelation mapId = daoSession.getMapIdDao().queryBuilder()
                    .where(MapIdDao.Properties.ItemDownloadId.eq(key))
                    .build().unique();
            emitter.onNext(mapId);
            emitter.onComplete();
        }
    }

    public Observable<Boolean> deleteMapId(Long key) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            deleteMapIdAsync(key, emitter);
        });
    }

    /**
     * key is matched against ItemDownloadId here.
     */
    private void deleteMapIdAsync(Long key, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null && key != null) {
            daoSession.getMapIdDao().queryBuilder()
                    .where(MapIdDao.Properties.ItemDownloadId.eq(key))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public Observable<Boolean> deleteMapIdByKey(Long key) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            deleteMapIdByKeyAsync(key, emitter);
        });
    }

    /**
     * key is matched against the row Id here, not ItemDownloadId.
     */
    private void deleteMapIdByKeyAsync(Long key, ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null && key != null) {
            daoSession.getMapIdDao().queryBuilder()
                    .where(MapIdDao.Properties.Id.eq(key))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public Observable<Boolean> clearMapIds() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            clearMapIdsAsync(emitter);
        });
    }

    private void clearMapIdsAsync(ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            // Removes every mapping row and emits true.
            daoSession.getMapIdDao().deleteAll();
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public Observable<List<DownloadItemRelation>> fetchMapIds() {
        return Observable.create((ObservableOnSubscribe<List<DownloadItemRelation>>) emitter -> {
            queryMapIds(emitter);
        });
    }

    private void queryMapIds(ObservableEmitter<List<DownloadItemRelation>> emitter) throws Exception {
        if (daoSession != null) {
            // Emits all mapping rows. A null session emits nothing.
            List<DownloadItemRelation> items = daoSession.getMapIdDao().loadAll();
            emitter.onNext(items);
            emitter.onComplete();
        }
    }

    public Observable<Boolean> clearIncompleteDownloads() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            clearIncompleteDownloadsAsync(emitter);
        });
    }

    private void clearIncompleteDownloadsAsync(ObservableEmitter<Boolean> emitter) throws Exception {
        if (daoSession != null) {
            // Deletes unfinished rows only and leaves their files on disk, unlike
            // clearFinishedDownloads.
            daoSession.getItemDownloadDao().queryBuilder()
                    .where(ItemDownloadDao.Properties.IsComplete.eq(false))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    public DownloadItem findDownloadById(Long id) {
        // No session check. Returns the first matching row, or null when there is none.
        List<DownloadItem> items = daoSession.getItemDownloadDao().queryBuilder()
                .where(ItemDownloadDao.Properties.Id.eq(id))
                .list();

        return items.size() > 0 ? items.get(0) : null;
    }

    public int countDownloadsByStatus() {
        // Loads the rows with status 1 and counts them in memory rather than with count().
        List<DownloadItem> items = daoSession.getItemDownloadDao().queryBuilder()
                .where(ItemDownloadDao.Properties.Status.eq(1))
                .build().list();
        return items.size();
    }

}
