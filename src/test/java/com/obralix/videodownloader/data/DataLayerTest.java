/*
 * Robolectric tests of the data layer against the database the application opens at start. A test
 * EventBus subscriber is registered before each test and unregistered after, and it collects every
 * EventMessage posted. The first test saves one recent, one bookmark and one download, then reads
 * them back through the repository and straight from the file. The second checks that saving a
 * link again replaces the recent, and the order of the posted updates. The third builds a
 * repository with no session and checks how each call answers.
 */
package com.obralix.videodownloader.data;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obralix.videodownloader.data.database.DataRepository;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The database DataManager.init opens at application start (BaseApplication from the manifest) and
 * DataRepository's stores and queries on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Each test gets the application Robolectric builds from the manifest.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    public static class Events {
        /**
         * With EventBus's default POSTING mode, an event is delivered on the posting thread during
         * the post call, so assertions right after a save can see it.
         */
        final List<EventMessage> received = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage message) {
            received.add(message);
        }
    }

    @Before
    public void register() {
        // The default bus is shared, so unregistering after each test keeps one test's subscriber
        // from collecting another test's events.
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void itemsSavedThroughTheRepositoryComeBackFromTheVideoDownloaderDatabase() {
        assertTrue(Arrays.asList(context.databaseList()).contains("video-downloader"));
        DataRepository repo = DataManager.getInstance().getRepository();

        // test() subscribes at once; assertValue(true) passes only if the save has already
        // answered true by then.
        repo.saveRecent(new RecentItem(null, "Clip page", "http://127.0.0.1/clip", 5L)).test().assertValue(true);
        repo.saveBookmark(new Bookmark("Videos", "http://127.0.0.1/videos", 6L));
        DownloadItem download = new DownloadItem("clip.mp4", "clip", "http://127.0.0.1/clip.mp4", "http://127.0.0.1/clip", false);
        repo.insertDownload(download).test().assertValue(true);

        assertEquals("http://127.0.0.1/clip", repo.fetchRecents().blockingFirst().get(0).getLink());
        // The query "clip" finds the recent saved above.
        assertEquals("Clip page", repo.searchRecents("clip").blockingFirst().get(0).getTitle());
        assertTrue(repo.isBookmarked("http://127.0.0.1/videos"));
        assertEquals("Videos", repo.fetchBookmarks().blockingFirst().get(0).getTitle());
        List<DownloadItem> downloading = repo.fetchDownloads(false).blockingFirst();
        assertEquals("http://127.0.0.1/clip.mp4", downloading.get(0).getDownloadUrl());
        // The id the item carries after the insert finds the same row.
        assertEquals("clip.mp4", repo.findDownloadById(download.getDownloadId()).getFileName());
        assertEquals(1, repo.countIncompleteDownloads());

        // The rows are in the file named "video-downloader", not only in the session's cache.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("video-downloader").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            // RECENT, BOOKMARK and ItemDownload are the table names in the file; one row in each
            // shows the writes reached the file.
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "RECENT"));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "BOOKMARK"));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "ItemDownload"));
        } finally {
            // The read-only handle is closed so it does not stay open beside the repository's own
            // connection.
            db.close();
        }
    }

    @Test
    public void savingARecentOrBookmarkPostsItsUpdateAndARecentLinkIsKeptOnce() {
        DataRepository repo = DataManager.getInstance().getRepository();
        RecentItem first = new RecentItem(null, "Old title", "http://127.0.0.1/page", 1L);
        // Same link, a later time and a new title: the second save replaces the first instead of
        // adding a row.
        RecentItem again = new RecentItem(null, "New title", "http://127.0.0.1/page", 2L);
        Bookmark bookmark = new Bookmark("Videos", "http://127.0.0.1/videos", 3L);

        repo.saveRecent(first).test().assertValue(true);
        repo.saveRecent(again).test().assertValue(true);
        repo.saveBookmark(bookmark);

        List<RecentItem> recents = repo.fetchRecents().blockingFirst();
        assertEquals(1, recents.size());
        assertEquals("New title", recents.get(0).getTitle());
        // Three posts, one for each save: index 1 comes from the second saveRecent and index 2
        // from the bookmark.
        assertEquals(3, events.received.size());
        assertEquals(EventType.UPDATE_RECENT, events.received.get(1).type);
        // assertSame: the event carries the very object that was saved, not one read back.
        assertSame(again, events.received.get(1).args[0]);
        assertEquals(EventType.UPDATE_BOOKMARK, events.received.get(2).type);
        assertSame(bookmark, events.received.get(2).args[0]);
    }

    @Test
    public void withoutASessionTheRepositoryAnswersAsItsCommentsSay() {
        // Null in place of the session, so every call takes its no-session path.
        DataRepository repo = new DataRepository(context, null);
        RecentItem recent = new RecentItem(null, "Page", "http://127.0.0.1/page", 1L);
        DownloadItem download = new DownloadItem("clip.mp4", "clip", "http://127.0.0.1/clip.mp4", "", false);

        // saveRecent and insertDownload answer false; saveBookmark does nothing; neither posts.
        repo.saveRecent(recent).test().assertResult(false);
        repo.insertDownload(download).test().assertResult(false);
        repo.saveBookmark(new Bookmark("Videos", "http://127.0.0.1/videos", 2L));
        // Nothing was posted, so the subscriber's list is still empty.
        assertTrue(events.received.isEmpty());
        // The checked lookups answer empty.
        assertFalse(repo.isBookmarked("http://127.0.0.1/videos"));
        assertTrue(repo.loadDownloads(false).isEmpty());
        assertEquals(0, repo.countIncompleteDownloads());
        // The list deletes and the download update never answer.
        repo.deleteRecentItems(Collections.singletonList(recent)).test().assertEmpty();
        // assertEmpty: the observer is subscribed, but no value, error or completion arrives.
        repo.updateDownload(download).test().assertEmpty();
        // The unchecked query throws into the stream.
        repo.fetchRecents().test().assertError(NullPointerException.class);
    }
}
