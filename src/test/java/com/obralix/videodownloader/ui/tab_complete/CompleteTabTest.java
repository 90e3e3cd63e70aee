/*
 * Robolectric tests that reach the Complete tab through MainActivity's bottom bar and then act on
 * its rows, row popup, toolbar and dialogs, checking the list, toasts, files on disk and database
 * columns. Fixtures come from video(), which writes a 2048-byte file into the data store's
 * download folder and inserts a finished record, so most tests call it before start() builds the
 * activity. After each user action the helpers idle the main looper so posted callbacks and dialog
 * results settle before the assertions run. setUp routes RxJava's io work onto the trampoline so
 * repository calls finish inline, and tearDown resets those hooks.
 */
package com.obralix.videodownloader.ui.tab_complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.TestSupport;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.screen_player.ActivityVideoPlayer;
import com.obralix.videodownloader.ui.screen_player.PlaylistData;
import com.obralix.videodownloader.ui.tab_complete.dialog.PropertiesDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.obralix.videodownloader.TestSupport.started;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Complete tab as the user reaches it: MainActivity's bottom bar, then the rows, their popup and the toolbar.
 * Videos are real files in the app's download folder with the records the download service leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteTabTest {
    /**
     * Null until start() runs; every view helper reads through it, so start() must come first.
     */
    private MainActivity activity;
    /**
     * The data store's download location, read once per test; fixtures are written here and
     * assertions look files up here by name.
     */
    private String dir;

    @Before
    public void setUp() {
        // Trampoline runs io-scheduled work on the calling thread, so inserts and list loads
        // complete before the next statement; the last test swaps in a TestScheduler to hold that
        // work back instead.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        dir = DataManager.getInstance().getDataStore().getLocation();
    }

    @After
    public void tearDown() {
        // Draining the main looper before the reset lets work already queued by the test run while
        // the trampoline handler is still installed.
        ShadowLooper.idleMainLooper();
        RxJavaPlugins.reset();
    }

    /** A finished download as DownloadService and DownloadingPresenter store it (title = path, extension = folder). */
    private DownloadItem video(String fileName) throws IOException {
        // Zero-filled 2048 bytes, matching setSize below, so the list and properties both show "2
        // KB".
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // The title is the file name without ".mp4", e.g. "clip.mp4" gives "clip", which is what
        // rowTitle and the rename dialog are compared against.
        DownloadItem item = new DownloadItem(fileName, fileName.replace(".mp4", ""),
                "http://127.0.0.1/" + fileName, "http://127.0.0.1/page", true);
        item.setPath(file.getAbsolutePath());
        item.setLocation(dir);
        item.setStatus(3);
        item.setSize(2048);
        // blockingFirst waits for the insert to emit, so the record exists before the activity
        // first queries the repository.
        DataManager.getInstance().getRepository().insertDownload(item).blockingFirst();
        return item;
    }

    private void start() {
        // setup() drives create through resume; idling afterwards lets the first list load post
        // its results to the adapter.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void openCompleteTab() {
        // The tab is switched only by this click, so tests that post events before calling it see
        // the tab while it is hidden.
        activity.findViewById(R.id.nav_complete).performClick();
        ShadowLooper.idleMainLooper();
    }

    private TabCompleteFragment fragment() {
        // Searches the activity's attached fragments; the AssertionError means the tab was never
        // added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabCompleteFragment) return (TabCompleteFragment) f;
        }
        throw new AssertionError("no complete tab");
    }

    private RecyclerView list() {
        return fragment().getView().findViewById(R.id.rl_complete);
    }

    private View row(int position) {
        // Idling first lets pending adapter updates bind holders; findViewHolderForAdapterPosition
        // returns null for an unbound position, which would throw here.
        ShadowLooper.idleMainLooper();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_title)).getText().toString();
    }

    private View toolbar(int id) {
        return fragment().getView().findViewById(id);
    }

    /** Toolbar icons go through ButterKnife's debouncer, which lets the next tap through once the main looper runs. */
    private void tap(int id) {
        toolbar(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void clickPopup(int rowPosition, int itemId) {
        row(rowPosition).findViewById(R.id.iv_more).performClick();
        // Robolectric keeps the most recent popup shown in the application, which is the one the
        // iv_more click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MaterialDialog dialog() {
        // The cast assumes the newest dialog is a MaterialDialog; the properties dialog is a
        // DialogFragment and is looked up by tag instead.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String toast() {
        // The app's toasts use a custom view, so the text is read from its tv_message rather than
        // from the toast's plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** The saved paths of finished downloads in the database file, read past greenDAO's session cache. */
    private List<String> stored(String column) {
        // The column name is concatenated into the query, and ORDER BY path gives a stable order
        // so a result like "[holiday]" can be compared as a string.
        return TestSupport.column("SELECT " + column + " FROM ItemDownload WHERE complete = 1 ORDER BY path");
    }

    @Test
    public void listsFinishedVideosNewestFirstAndForgetsThoseWhoseFileIsGone() throws Exception {
        video("first.mp4");
        video("second.mp4");
        DownloadItem gone = video("gone.mp4");
        // The record for gone.mp4 stays in the database while its file is removed before the
        // activity starts.
        new File(gone.getPath()).delete();

        start();
        openCompleteTab();

        // Three records but only two files: the missing one is neither listed nor kept, as the
        // stored count checks.
        assertEquals(2, list().getAdapter().getItemCount());
        // Newest first: second.mp4 was inserted after first.mp4 and so sits on row 0.
        assertEquals("second", rowTitle(0));
        assertEquals("first", rowTitle(1));
        assertEquals("2 KB", ((TextView) row(0).findViewById(R.id.tv_size)).getText().toString());
        assertEquals(2, stored("path").size());
        assertEquals(View.GONE, toolbar(R.id.empty_view).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        start();
        openCompleteTab();

        assertEquals(View.VISIBLE, toolbar(R.id.empty_view).getVisibility());
        assertEquals(activity.getString(R.string.lbl_empty_video),
                ((TextView) toolbar(R.id.tv_content_empty)).getText().toString());
    }

    @Test
    public void aDownloadFinishingLiveGoesOnTopAndRaisesTheBadgeOnlyWhileTheTabIsHidden() throws Exception {
        video("old.mp4");
        start();

        // Posted while the tab is still hidden: the list grows anyway and the complete badge
        // counts one.
        EventBus.getDefault().post(new EventMessage(EventType.UPDATE_DOWNLOAD_COMPLETE, video("new.mp4")));
        ShadowLooper.idleMainLooper();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(1, DataManager.getInstance().getDataStore().getBadgerComplete());

        openCompleteTab();
        // Opening the tab clears the badge back to zero.
        assertEquals(0, DataManager.getInstance().getDataStore().getBadgerComplete());
        assertEquals("new", rowTitle(0));

        // With the tab visible, a further completion goes on top without raising the badge.
        EventBus.getDefault().post(new EventMessage(EventType.UPDATE_DOWNLOAD_COMPLETE, video("newer.mp4")));
        ShadowLooper.idleMainLooper();
        assertEquals("newer", rowTitle(0));
        assertEquals(0, DataManager.getInstance().getDataStore().getBadgerComplete());
    }

    @Test
    public void tappingAVideoPlaysItWithTheOthersAsPlaylist() throws Exception {
        DownloadItem first = video("first.mp4");
        video("second.mp4");
        start();
        openCompleteTab();

        // Row 1 holds first.mp4 (newest first), so the playlist starts at index 1 and its current
        // video's hash is that file's path.
        row(1).performClick();

        Intent started = started(activity, ActivityVideoPlayer.class.getName());
        PlaylistData playlist = started.getParcelableExtra("extra_playlist_video");
        assertEquals(2, playlist.getVideos().size());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(first.getPath(), playlist.getCurrentVideo().getHash());
        assertEquals(activity.getString(R.string.tab_completed), playlist.getTitle());
    }

    @Test
    public void tappingAVideoWhoseFileWasRemovedDropsItInsteadOfPlaying() throws Exception {
        DownloadItem gone = video("gone.mp4");
        video("kept.mp4");
        start();
        openCompleteTab();
        // Deleted after the list loaded, so the row is still shown and the tap itself must notice
        // the file is gone.
        new File(gone.getPath()).delete();

        // gone.mp4 was inserted first and so sits on row 1.
        row(1).performClick();

        assertNull(started(activity, ActivityVideoPlayer.class.getName()));
        assertEquals(activity.getString(R.string.msg_video_not_found), toast());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(1, stored("path").size());
    }

    @Test
    public void renameMovesTheFileAndUpdatesTheRecord() throws Exception {
        String oldPath = video("clip.mp4").getPath();
        start();
        openCompleteTab();

        clickPopup(0, R.id.ll_edit_name);
        // The rename field is prefilled with the title, without the extension.
        assertEquals("clip", dialog().getInputEditText().getText().toString());
        dialog().getInputEditText().setText("holiday");
        confirm();

        File renamed = new File(dir, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(new File(oldPath).exists());
        assertEquals(activity.getString(R.string.message_rename_success), toast());
        // One record remains, now holding the renamed file's absolute path, and its title follows
        // the new name.
        assertEquals("[" + renamed.getAbsolutePath() + "]", stored("path").toString());
        assertEquals("[holiday]", stored("title").toString());
        assertEquals("holiday", rowTitle(0));
    }

    @Test
    public void renameRefusesAnEmptyATooLongOrATakenName() throws Exception {
        DownloadItem clip = video("clip.mp4");
        String clipPath = clip.getPath();
        video("other.mp4");
        start();
        openCompleteTab();
        // Looks up clip's row by its title rather than assuming the list order.
        int clipRow = rowTitle(0).equals("clip") ? 0 : 1;

        clickPopup(clipRow, R.id.ll_edit_name);
        // Whitespace only counts as empty; the dialog stays open, so the next attempts reuse the
        // same one.
        dialog().getInputEditText().setText("   ");
        confirm();
        assertEquals(activity.getString(R.string.msg_video_name_empty), toast());
        assertTrue(dialog().isShowing());

        // Fifty-one '\0' chars replaced with 'x' give a 51-character name, which is refused as too
        // long.
        dialog().getInputEditText().setText(new String(new char[51]).replace('\0', 'x'));
        confirm();
        assertEquals(activity.getString(R.string.lbl_alert_name_too_long), toast());
        assertTrue(dialog().isShowing());

        // A name that already exists in the folder is refused without touching either file: clip
        // stays at its path and other.mp4 keeps its 2048 bytes.
        dialog().getInputEditText().setText("other");
        confirm();
        assertEquals(activity.getString(R.string.msg_video_name_exist), toast());
        assertTrue(new File(clipPath).exists());
        assertEquals(2048, new File(dir, "other.mp4").length());
        assertTrue(stored("path").contains(clipPath));
    }

    @Test
    public void deleteFromThePopupRemovesTheFileTheRecordAndItsNotification() throws Exception {
        DownloadItem clip = video("clip.mp4");
        start();
        openCompleteTab();
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Posts a notification under the download id plus 1000, on the "downloading_notification"
        // channel, so the delete can be seen to cancel it.
        notifications.notify(clip.getDownloadId().intValue() + 1000,
                new android.app.Notification.Builder(activity, "downloading_notification").build());

        clickPopup(0, R.id.ll_delete);
        // Deleting one video from its popup uses the single-item confirmation text.
        assertEquals(activity.getString(R.string.lbl_confirm_delete_only), dialog().getContentView().getText().toString());
        confirm();

        assertFalse(new File(dir, "clip.mp4").exists());
        assertTrue(stored("path").isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
        // No notifications remain after the delete.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void selectedVideosAreDeletedAfterConfirmingAndTheRestStay() throws Exception {
        video("a.mp4");
        video("b.mp4");
        video("c.mp4");
        start();
        openCompleteTab();

        // With nothing selected, the first delete tap enters selection mode, shown by the cancel
        // icon.
        tap(R.id.iv_delete);
        assertEquals(View.VISIBLE, toolbar(R.id.iv_cancel).getVisibility());
        // In selection mode a row tap toggles its selection instead of playing it.
        row(0).performClick();
        row(2).performClick();
        // The count is padded to two digits: 2 selected shows "02 selected".
        assertEquals("02 selected", ((TextView) toolbar(R.id.tv_number_selected)).getText().toString());
        tap(R.id.iv_delete);
        // A partial selection uses the "more" confirmation text.
        assertEquals(activity.getString(R.string.lbl_confirm_delete_more), dialog().getContentView().getText().toString());
        confirm();

        // Rows 0 and 2 hold c.mp4 and a.mp4 (newest first); b.mp4 in the middle is kept.
        assertFalse(new File(dir, "c.mp4").exists());
        assertFalse(new File(dir, "a.mp4").exists());
        assertTrue(new File(dir, "b.mp4").exists());
        assertEquals(1, stored("path").size());
        assertEquals(1, list().getAdapter().getItemCount());
        // After the delete the toolbar leaves selection mode and shows its title again.
        assertEquals(View.VISIBLE, toolbar(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, toolbar(R.id.tv_number_selected).getVisibility());
    }

    @Test
    public void selectionModeAsksBeforeDeletingAndBackLeavesIt() throws Exception {
        video("a.mp4");
        video("b.mp4");
        start();
        openCompleteTab();

        tap(R.id.iv_delete);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.iv_delete);
        assertEquals(activity.getString(R.string.msg_no_video_select), toast());
        // With nothing selected, a delete tap only toasts; the identity check proves no new dialog
        // was shown.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // Select all picks every row, and a full selection uses the "all" confirmation text.
        tap(R.id.iv_select_all);
        assertEquals("02 selected", ((TextView) toolbar(R.id.tv_number_selected)).getText().toString());
        tap(R.id.iv_delete);
        assertEquals(activity.getString(R.string.lbl_confirm_delete_all), dialog().getContentView().getText().toString());
        // The negative button dismisses the dialog and nothing is deleted, as the stored count
        // below confirms.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Back leaves selection mode rather than the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, toolbar(R.id.iv_cancel).getVisibility());
        assertEquals(View.VISIBLE, toolbar(R.id.tv_title).getVisibility());
        assertEquals(2, stored("path").size());

        // A long press enters selection mode with that row picked; a single pick uses the "only"
        // text.
        row(0).performLongClick();
        assertEquals("01 selected", ((TextView) toolbar(R.id.tv_number_selected)).getText().toString());
        tap(R.id.iv_delete);
        assertEquals(activity.getString(R.string.lbl_confirm_delete_only), dialog().getContentView().getText().toString());
    }

    /**
     * The stream URI comes from MediaStore by the file's DATA path; Robolectric's media provider follows scoped
     * storage and refuses DATA, so only the intent around it is checked here.
     */
    @Test
    public void shareSendsTheFileThroughTheSystemChooser() throws Exception {
        video("clip.mp4");
        start();
        openCompleteTab();

        clickPopup(0, R.id.ll_share);

        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Uses the multiple-send action even for one file; the subject is the file name and the
        // text is the page URL given to DownloadItem.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals("clip.mp4", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://127.0.0.1/page", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void propertiesShowTheFileDetails() throws Exception {
        DownloadItem clip = video("clip.mp4");
        // The shadow retriever is keyed by file path; these values come back as the "1280x720"
        // resolution.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        start();
        openCompleteTab();

        clickPopup(0, R.id.ll_properties);

        // The properties dialog is added to the tab's child fragment manager under this tag.
        Fragment dialog = fragment().getChildFragmentManager().findFragmentByTag("PropertiesDialog");
        View view = dialog.getView();
        assertEquals("clip", ((TextView) view.findViewById(R.id.tv_video_name)).getText().toString());
        assertEquals(clip.getPath(), ((TextView) view.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("2 KB", ((TextView) view.findViewById(R.id.tv_size)).getText().toString());
        // Extension and MIME type follow from the ".mp4" name.
        assertEquals("mp4", ((TextView) view.findViewById(R.id.tv_file_extension)).getText().toString());
        assertEquals("video/mp4", ((TextView) view.findViewById(R.id.tv_file_type)).getText().toString());
        assertEquals("1280x720", ((TextView) view.findViewById(R.id.tv_resolution)).getText().toString());
    }

    /** The thumbnail is read in the background here, so the dialog can be closed or opened again before it arrives. */
    @Test
    public void propertiesOpenedAgainReplaceTheOpenOneAndAClosedOneDropsItsLateThumbnail() throws Exception {
        video("clip.mp4");
        start();
        openCompleteTab();
        // Swapped in after the list has loaded, so only work started from now on is held until
        // triggerActions.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this handler; the "[]" check below proves none were
        // raised.
        RxJavaPlugins.setErrorHandler(errors::add);

        clickPopup(0, R.id.ll_properties);
        // Opening the dialog a second time must leave a single PropertiesDialog among the child
        // fragments.
        clickPopup(0, R.id.ll_properties);
        int shown = 0;
        for (Fragment f : fragment().getChildFragmentManager().getFragments()) {
            if (f instanceof PropertiesDialog) shown++;
        }
        assertEquals(1, shown);

        ((DialogFragment) fragment().getChildFragmentManager().findFragmentByTag("PropertiesDialog"))
                .getDialog().onBackPressed();
        // Idling commits the dismissal, so the tag no longer resolves.
        ShadowLooper.idleMainLooper();
        assertNull(fragment().getChildFragmentManager().findFragmentByTag("PropertiesDialog"));
        // Releases the held background work after the dialog is gone; its late result must be
        // dropped without raising an error.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("[]", errors.toString());
    }
}
