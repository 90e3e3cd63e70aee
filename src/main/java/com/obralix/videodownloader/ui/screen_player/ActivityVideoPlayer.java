/*
 * Runs a full-screen playlist video player: it reads a playlist from the launching intent or
 * restores state after recreation, then hands each video to a VideoPlayerController whose
 * listeners call back here for completion, info, errors and control taps. The currentIndex field,
 * the repeat and shuffle flags and the shuffledIndexes history decide what playNext and
 * playPrevious load, and saveCurrentVideoProgress writes the position back through the presenter
 * before each switch. A sleep timer works either as a minute countdown or as a stop at the end of
 * the current video, and any expiry finishes the activity. Dialogs pause playback, and onDismiss
 * resumes it only when playWhenReady is set.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.media.session.MediaButtonReceiver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obralix.tohvideoplayer.VideoPlayerController;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseActivity;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.screen_player.dialog.BrightnessDialog;
import com.obralix.videodownloader.ui.screen_player.dialog.GuidePlayerDialog;
import com.obralix.videodownloader.ui.screen_player.dialog.TimerDialog;
import com.obralix.videodownloader.ui.screen_player.dialog.VolumeDialog;
import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Wires ButterKnife-bound views to one VideoPlayerController and the presenter, and also acts as
 * the listener for dialog dismissal, clicks, the timer dialog and the playlist bottom sheet.
 */
public class ActivityVideoPlayer extends BaseActivity<PlayerContract>
        implements DialogInterface.OnDismissListener, View.OnClickListener
        , PlayerView, TimerDialog.OnTimerSelectedListener, PlayListBottomSheet.PlayListSheetListener {

    @BindView(R.id.tv_scale_type)
    TextView tvScaleType;
    @BindView(R.id.btn_volume)
    ImageView btnVolume;
    @BindView(R.id.snackbar)
    View snackbarContinuePlaying;
    @BindView(R.id.btn_start_over)
    View btnStartOver;
    /**
     * Tracks whether playback should continue. It is set by the play and pause callbacks, cleared
     * when the last video finishes, and read in onResume and onDismiss to decide whether to
     * restart the player.
     */
    private boolean playWhenReady;
    /**
     * Milliseconds left on the countdown timer, updated on every tick. Both ways of cancelling the
     * timer set it to -1, so a recreated activity restarts the countdown only when the value is
     * above 0.
     */
    private long timerRemain = 0;

    @BindView(R.id.container_area)
    View containerView;
    @BindView(R.id.ll_banner_bottom)
    FrameLayout frameAds;


    @BindView(R.id.btn_repeat)
    ImageView btnRepeat;

    @BindView(R.id.btn_resize)
    ImageView btnResize;

    @BindView(R.id.btn_more)
    ImageView btnMore;

    @BindView(R.id.btn_download_app)
    View btnDownloadApp;

    @BindView(R.id.view_more)
    View viewMore;

    @BindView(R.id.btn_guide)
    View btnGuide;

    @BindView(R.id.timer_count)
    TextView tvTimerCount;

    /**
     * True when the playlist is shuffled or repeat mode 3 is chosen; it makes isShuffleMode send
     * next and previous through pickRandomIndex.
     */
    private boolean isShuffle;

    // control boolean on timer
    private boolean isTimerEnd;
    /**
     * Resize mode index; it is shared with PlayerSettings and with the controller's nextResizeMode
     * cycle.
     */
    private int resizeMode;
    /**
     * Repeat mode 0 to 3. Mode 1 uses the repeat-one icon, mode 2 wraps around at either end of
     * the list, and mode 3 is treated as shuffle.
     */
    private int repeatMode;

    /**
     * Position in milliseconds to start from. It comes from the playlist on first launch, or from
     * the saved bundle, which adds 500 ms.
     */
    private long playbackPosition;
    private PlaylistData playlist;
    private int currentIndex = 0;
    private PlayListBottomSheet playlistDialog;
    private VideoPlayerController videoPlayer;

    private AudioManager audioManager;
    /**
     * Playlist indexes already played in shuffle order. pickRandomIndex draws only indexes missing
     * from this list, and it is cleared once every index has been played. Each add checks contains
     * first, so this code never adds the same index twice.
     */
    private ArrayList<Integer> shuffledIndexes = new ArrayList<>();

    /**
     * Orientation value handed to the controller; it is kept up to date by onOrientationChanged
     * and saved across recreation.
     */
    private int orientation = 1;
    private boolean isLocked = false;

    /**
     * Posted 900 ms after showScaleTypeLabel to hide the resize label again. The null check covers
     * a run after the view is gone.
     */
    private Runnable hideScaleTypeRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvScaleType != null) {
                tvScaleType.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Slides the "continue playing" bar away when it is still visible. showContinueSnackbar posts
     * it 3000 ms ahead, and every slide cancels it.
     */
    private Runnable hideSnackbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (snackbarContinuePlaying != null && snackbarContinuePlaying.getVisibility() == View.VISIBLE) {
                slideDown(snackbarContinuePlaying);
            }
        }
    };
    /**
     * Blocks repeated taps on the finish button so finish runs only once.
     */
    boolean finishClicked = false;

    /**
     * Starts the player for a result with request code 112. CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance at the top of the stack instead of stacking a new one. The extra key must
     * match the one onCreate reads.
     */
    public static void start(Activity context, PlaylistData playlist) {
        Intent starter = new Intent(context, ActivityVideoPlayer.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("extra_playlist_video", playlist);
        context.startActivityForResult(starter, 112);
    }

    @Override
    protected BasePresenter createPresenter() {
        return new PlayerPresenter<>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window flags are set before setContentView so the layout is inflated without
        // a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoplayer);
        ButterKnife.bind(this);

        // The shuffle history is an optional extra; without it shuffledIndexes keeps its empty
        // list. An extra that holds null leaves the field null, and later code checks for that.
        if (getIntent().getExtras() != null) {
            playlist = getIntent().getExtras().getParcelable("extra_playlist_video");
            if (getIntent().hasExtra("extra_shuffle_video")) {
                shuffledIndexes = getIntent().getExtras().getIntegerArrayList("extra_shuffle_video");
            }
        }
        // Without at least one video there is nothing to play, so the activity closes before any
        // view or player is set up.
        if (playlist == null || playlist.getVideos() == null || playlist.getVideos().size() == 0) {
            finish();
            return;
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // On first launch the playlist object supplies the index, position and timer state. An
        // intent flag "play_when_ready" overrides the playlist's own setting.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("play_when_ready")) {
                playWhenReady = getIntent().getExtras().getBoolean("play_when_ready");
            } else {
                playWhenReady = playlist.isPlayWhenReady();
            }

            resizeMode = PlayerSettings.getInstance().getResizeMode();

            currentIndex = playlist.getCurrentIndex();
            playbackPosition = playlist.getLastPosition();
            isTimerEnd = playlist.isTimerEnd();
            timerRemain = playlist.getTimerRemain();
        } else {
            // After recreation the bundle written by onSaveInstanceState wins, and the playlist
            // index is brought into line so getCurrentVideo returns the same video.
            isLocked = savedInstanceState.getBoolean(Bundle_KEY_IS_LOCKED);
            orientation = savedInstanceState.getInt(Bundle_KEY_ORIENTATION);
            playWhenReady = savedInstanceState.getBoolean("play_when_ready");
            currentIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");

            timerRemain = savedInstanceState.getLong(Bundle_KEY_TIMER_REMAIN);
            isTimerEnd = savedInstanceState.getBoolean(Bundle_KEY_IS_TIMER_END, false);
            resizeMode = savedInstanceState.getInt(EXO_RATIO);
            playlist.setCurrentIndex(currentIndex);
        }

        // The repeat mode is always read from shared settings, whether or not the activity is
        // being restored.
        repeatMode = PlayerSettings.getInstance().getRepeatMode();
        isShuffle = playlist.isShuffled();
        // For a fresh shuffled start with no history and no saved position, a random first video
        // is chosen and repeatMode is set to 3 locally. A resumed position keeps the stored index
        // so the same video continues.
        if (isShuffle) {
            if (shuffledIndexes == null || shuffledIndexes.size() == 0) {
                if (playbackPosition == 0) {
                    repeatMode = 3;
                    currentIndex = pickRandomIndex();
                    playlist.setCurrentIndex(currentIndex);
                }
            }
        }

        // The continue bar starts hidden, and only playVideo's resume branch shows it.
        snackbarContinuePlaying.setVisibility(View.GONE);
        btnStartOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbarContinuePlaying != null) {
                    snackbarContinuePlaying.removeCallbacks(hideSnackbarRunnable);
                    slideDown(snackbarContinuePlaying);
                }
                // Start over moves the current video back to 0 ms without changing the index or
                // playWhenReady.
                if (null != playlist && videoPlayer != null) {
                    videoPlayer.seekTo(0L, false);
                }
            }
        });

        // The controller is built with the restored orientation and lock state. It must exist
        // before applyPlayerSettings and playVideo, because playVideo returns early when it is
        // null.
        videoPlayer = new VideoPlayerController(this, orientation, isLocked);
        videoPlayer.setResizeMode(resizeMode);
        // The stop-at-end timer overrides the chosen repeat mode, so the current video plays only
        // once.
        videoPlayer.setRepeatMode(isTimerEnd ? 0 : repeatMode);
        videoPlayer.setOnProgressListener(new VideoPlayerController.OnProgressListener() {
            @Override
            public void onProgress(long position) {
                updateTimerCount();
            }
        });

        // On completion the finished video's position is saved first. Then the activity either
        // finishes for the stop-at-end timer or advances with showMsgNoNext false, which finishes
        // at the end of a non-wrapping list instead of showing a toast.
        videoPlayer.setOnCompletionListener(new Runnable() {
            @Override
            public void run() {
                saveCurrentVideoProgress();
                hideContinueSnackbar();
                if (isTimerEnd) {
                    ActivityVideoPlayer.this.finish();
                } else {
                    playNext(false);
                }
            }
        }).setOnInfoListener(new VideoPlayerController.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // The open playlist sheet's selection is moved to currentIndex on each info event,
                // so it follows automatic advances.
                if (playlistDialog != null && playlistDialog.getDialog() != null
                        && playlistDialog.getDialog().isShowing()) {
                    playlistDialog.selectPosition(currentIndex);
                }
                // On info code 702 the timer display is refreshed and the player's repeat mode is
                // applied again: 0 for stop-at-end, otherwise the value from settings.
                if (what == 702) {
                    updateTimerCount();
                    if (isTimerEnd) {
                        videoPlayer.setRepeatMode(0);
                    } else {
                        videoPlayer.setRepeatMode(PlayerSettings.getInstance().getRepeatMode());
                    }
                }
            }
        }).setOnErrorListener(new VideoPlayerController.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                // Under the stop-at-end timer a playback error closes the player instead of
                // leaving it stalled.
                if (isTimerEnd) {
                    ActivityVideoPlayer.this.finish();
                }
            }
        });

        // Player controls report back through these callbacks. Next and previous go through the
        // playlist logic, and the other callbacks only mirror controller state into fields that
        // onSaveInstanceState writes out.
        videoPlayer.setControlListener(new VideoPlayerController.ControlListener() {
            @Override
            public void onNext() {
                playNext(true);
            }

            @Override
            public void onPrevious() {
                playPrevious();
            }

            @Override
            public void onPlay() {
                playWhenReady = true;
            }

            @Override
            public void onPause() {
                playWhenReady = false;
            }

            @Override
            public void onVolumeChanged(int volume) {
                // A volume of 0 shows the muted icon; any other value shows the normal one.
                updateVolumeIcon(volume == 0);
            }

            @Override
            public void onLockChanged(boolean screenLocked) {
                isLocked = screenLocked;
            }

            @Override
            public void onOrientationChanged(int newOrientation) {
                orientation = newOrientation;
            }
        });

        // Icons and window brightness are applied before the first video starts; brightness is
        // stored as 0–100 and divided down to the window's 0–1 range.
        applyPlayerSettings();
        playVideo(playlist.getCurrentVideo(), playbackPosition);
        // The starting index is recorded in the shuffle history so pickRandomIndex does not choose
        // it again in this round.
        if (shuffledIndexes != null && !shuffledIndexes.contains(currentIndex)) {
            shuffledIndexes.add(currentIndex);
        }
        // A countdown restored from the playlist or bundle is resumed with the time that was left.
        if (timerRemain > 0) {
            startCountDown(timerRemain);
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            onNetworkAvailable();
        }

        // The guide shows until onStop marks it as opened, and the controls are hidden so they do
        // not sit over it.
        if (!PlayerPreferences.getInstance().isGuideOpened()) {
            showGuideDialog();
            hidePlayerControls();
        }
    }

    /**
     * Hides the continue bar only when it is showing, so an extra slide animation is not run on a
     * hidden view.
     */
    private void hideContinueSnackbar() {
        if (snackbarContinuePlaying != null && snackbarContinuePlaying.getVisibility() == View.VISIBLE) {
            slideDown(snackbarContinuePlaying);
        }
    }

    /**
     * Shows the continue bar with a slide-up and resets its 3-second hide timer, so each resumed
     * video gets a full 3 seconds.
     */
    private void showContinueSnackbar() {
        if (snackbarContinuePlaying == null) {
            return;
        }
        // Setting GONE first means slideUp always starts from hidden, even when the bar is already
        // up.
        snackbarContinuePlaying.setVisibility(View.GONE);
        slideUp(snackbarContinuePlaying);
        snackbarContinuePlaying.removeCallbacks(hideSnackbarRunnable);
        snackbarContinuePlaying.postDelayed(hideSnackbarRunnable, 3000L);
    }

    /**
     * Shuffle applies when the playlist flag is set or when the shared repeat mode is 3. The
     * settings value is read here, not the local repeatMode field.
     */
    private boolean isShuffleMode() {
        return isShuffle || PlayerSettings.getInstance().getRepeatMode() == 3;
    }

    /**
     * Saves the outgoing video's progress, then chooses the next index. Shuffle takes priority
     * over repeat. showMsgNoNext separates a user tap, which only shows a toast at the end of the
     * list, from automatic completion, which stops playback and finishes.
     */
    public void playNext(boolean showMsgNoNext) {
        hideContinueSnackbar();
        saveCurrentVideoProgress();
        // If we are in shuffle mode pick the next video
        if (isShuffleMode()) {
            // Shuffle starts the pick at 0 ms and leaves playWhenReady unchanged.
            currentIndex = pickRandomIndex();
            playVideo(playlist.getVideos().get(currentIndex), 0);
            return;
        }
        // At the last video without repeat-all: show a message or finish
        if (currentIndex == playlist.getVideos().size() - 1 && repeatMode != 2) {
            if (showMsgNoNext) {
                Toast.makeText(ActivityVideoPlayer.this, R.string.msg_no_video_next, Toast.LENGTH_SHORT).show();
            } else {
                playWhenReady = false;
                finish();
            }
        } else if (repeatMode == 2 && currentIndex == playlist.getVideos().size() - 1) {
            currentIndex = 0;
            playWhenReady = true;
            playVideo(playlist.getVideos().get(currentIndex), 0);
            if (shuffledIndexes != null && !shuffledIndexes.contains(currentIndex)) {
                shuffledIndexes.add(currentIndex);
            }
        } else {
            // The guards keep the index within 0 to size-1 before get is called.
            if (currentIndex < playlist.getVideos().size() - 1) {
                currentIndex++;
            }
            if (currentIndex < playlist.getVideos().size()) {
                playWhenReady = true;
                playVideo(playlist.getVideos().get(currentIndex), 0);
                if (shuffledIndexes != null && !shuffledIndexes.contains(currentIndex)) {
                    shuffledIndexes.add(currentIndex);
                }
            }
        }
    }

    /**
     * Returns a random playlist index not yet in shuffledIndexes and records it. When every index
     * has been used, the history is cleared so a new round starts. For example, with 3 videos and
     * history [0, 2], draws repeat until 1 comes up, and the list becomes [0, 2, 1].
     */
    private int pickRandomIndex() {
        if (shuffledIndexes == null) {
            shuffledIndexes = new ArrayList<>();
        }

        // A full history is cleared first, so the loop below always has at least one unused index
        // to find.
        if (shuffledIndexes.size() == playlist.getVideos().size()) {
            shuffledIndexes.clear();
        }

        boolean continueSearching = true;
        int index = 0;
        Random rand = new Random();
        // Rejection sampling: each pass draws from 0 to size-1 and stops at the first index
        // missing from the history. With few indexes left it may take several draws.
        while (continueSearching) {
            index = rand.nextInt(playlist.getVideos().size());
            if (!shuffledIndexes.contains(index)) {
                shuffledIndexes.add(index);
                continueSearching = false;//equivalent to break
            }
        }
        return index;
    }

    /**
     * Mirrors playNext going backward. Shuffle picks another random index instead of stepping
     * back, and index 0 shows a toast unless repeat mode 2 wraps to the last video.
     */
    private void playPrevious() {
        hideContinueSnackbar();
        saveCurrentVideoProgress();
        // If we are in shuffle mode pick the next video
        if (isShuffleMode()) {
            currentIndex = pickRandomIndex();
            playVideo(playlist.getVideos().get(currentIndex), 0);
            return;
        }

        if (currentIndex == 0 && repeatMode != 2) {
            Toast.makeText(this, R.string.msg_no_video_prev, Toast.LENGTH_SHORT).show();
        } else if (currentIndex == 0 && repeatMode == 2) {
            currentIndex = playlist.getVideos().size() - 1;
            playWhenReady = true;
            playVideo(playlist.getVideos().get(currentIndex), 0);
            if (shuffledIndexes != null && !shuffledIndexes.contains(currentIndex)) {
                shuffledIndexes.add(currentIndex);
            }
        } else {
            if (currentIndex > 0) {
                currentIndex--;
            }
            if (currentIndex >= 0) {
                playWhenReady = true;
                playVideo(playlist.getVideos().get(currentIndex), 0);
                if (shuffledIndexes != null && !shuffledIndexes.contains(currentIndex)) {
                    shuffledIndexes.add(currentIndex);
                }
            }
        }
    }

    /**
     * Brings the button icons and window brightness in line with the saved settings and the
     * current music stream volume.
     */
    private void applyPlayerSettings() {
        updateResizeIcon();

        if (audioManager != null) {
            updateVolumeIcon(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        }

        updateRepeatIcon();

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The saved brightness is a percentage; for example, 40 becomes 0.4 for screenBrightness.
        layout.screenBrightness = PlayerSettings.getInstance().getBrightness() / 100.0f;
        getWindow().setAttributes(layout);
    }

    /**
     * Sets the repeat icon from repeatMode, then lets shuffle mode override it, so a shuffled
     * playlist shows the shuffle icon whatever the repeat value.
     */
    private void updateRepeatIcon() {
        switch (repeatMode) {
            case 0:
                btnRepeat.setImageResource(R.drawable.player_repeat);
                break;
            case 1:
                btnRepeat.setImageResource(R.drawable.player_repeat_one);
                break;
            case 2:
                btnRepeat.setImageResource(R.drawable.player_repeat_all);
                break;
            case 3:
                btnRepeat.setImageResource(R.drawable.more_shuffle);
                break;
            default:
                break;
        }

        if (isShuffleMode()) {
            btnRepeat.setImageResource(R.drawable.more_shuffle);
        }
    }

    /**
     * Maps the resize mode to its button icon. Mode 2 has no icon, so the previous icon stays.
     */
    private void updateResizeIcon() {
        switch (resizeMode) {
            case 0: {
                btnResize.setImageResource(R.drawable.ic_original);
            }
            break;
            case 1: {
                btnResize.setImageResource(R.drawable.ic_fill);
            }
            break;
            case 3: {
                btnResize.setImageResource(R.drawable.ic_stretch);
            }
            break;
            case 4: {
                btnResize.setImageResource(R.drawable.ic_169);
            }
            break;
            case 5: {
                btnResize.setImageResource(R.drawable.ic_43);
            }
            break;
            default:
                break;
        }
    }

    /***
     * Play video
     *
     * @param video video need play
     * @param postion save position
     */
    private void playVideo(DownloadRecord video, long postion) {
        // Loads a video's path and title into the controller, chooses the start position and
        // starts playback. Without a controller or a video nothing happens.
        if (video == null || videoPlayer == null) {
            return;
        }
        updateTimerCount();
        videoPlayer.setVideoPath(video.getHash());
        videoPlayer.setTitle(video.getTitle());
        // A request to start at 0 resumes from the video's stored progress if resuming is enabled
        // and that progress is more than 2000 from either end. For example, with size 60000 and
        // progress 30000 it seeks to 30000 and shows the continue bar; progress 1500 starts from
        // 0.
        if (postion == 0 && presenter.isResumeEnabled() && video.getDownloaded() > 2000
                && video.getDownloaded() < video.getSize() - 2000) {
            videoPlayer.seekTo(video.getDownloaded(), false);
            showContinueSnackbar();
        } else {
            videoPlayer.seekTo(postion, false);
        }
        videoPlayer.start();
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; the two must stay in step.
     */
    private static final String EXO_RATIO = "key_ratio";
    private static final String Bundle_KEY_IS_TIMER_END = "key_is_timer_end";

    private static final String Bundle_KEY_IS_LOCKED = "key_is_locked";
    private static final String Bundle_KEY_ORIENTATION = "key_orientation";
    private static final String Bundle_KEY_TIMER_REMAIN = "TIMER_REMAIN";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The live player position is read first so the bundle holds the current playback point.
        savePlaybackPosition();
        outState.putBoolean(Bundle_KEY_IS_LOCKED, isLocked);
        outState.putInt(Bundle_KEY_ORIENTATION, orientation);

        outState.putInt(EXO_RATIO, resizeMode);

        outState.putBoolean("play_when_ready", playWhenReady);
        outState.putBoolean(Bundle_KEY_IS_TIMER_END, isTimerEnd);

        outState.putInt("window", currentIndex);
        // The stored position is 500 ms past the captured one; for example, 12000 is restored as
        // 12500.
        outState.putLong("position", playbackPosition + 500);
        outState.putLong(Bundle_KEY_TIMER_REMAIN, timerRemain);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the controller's current position into playbackPosition; without a controller the old
     * value stays.
     */
    private void savePlaybackPosition() {
        if (videoPlayer == null) {
            return;
        }
        playbackPosition = videoPlayer.getCurrentPosition();
    }

    /***
     * Save the playback position of the current video
     */
    private void saveCurrentVideoProgress() {
        // Records the current position as the video's progress value and hands the record to the
        // presenter. playVideo reads that value back when it resumes the video.
        if (playlist == null || videoPlayer == null) {
            return;
        }
        // This relies on currentIndex still pointing at the outgoing video, which is why each
        // switch calls this before changing the index.
        playlist.getVideos().get(currentIndex).setDownloaded(videoPlayer.getCurrentPosition());
        presenter.saveVideo(playlist.getVideos().get(currentIndex));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared application resume state before saving, so onResume acts only on
        // values set while this activity was paused.
        BaseApplication.resetState();
        saveCurrentVideoProgress();
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping marks the guide as seen, so onCreate does not open it again.
        PlayerPreferences.getInstance().markGuideOpened();
        if (videoPlayer != null) {
            videoPlayer.onStop();
        }
    }

    /**
     * Moves the controller to its next resize mode, shows a short label and icon for it, and saves
     * it to settings for the next launch.
     */
    private void changeScaleType() {
        // The controller decides the order of modes; a value with no case below, such as 2, leaves
        // the label and icon as they were but is still saved.
        resizeMode = videoPlayer.nextResizeMode();
        switch (resizeMode) {
            case 0: {
                showScaleTypeLabel(getString(R.string.original));
                btnResize.setImageResource(R.drawable.ic_original);
            }
            break;
            case 1: {
                showScaleTypeLabel(getString(R.string.fill));
                btnResize.setImageResource(R.drawable.ic_fill);
            }
            break;
            case 3: {
                showScaleTypeLabel(getString(R.string.stretch));
                btnResize.setImageResource(R.drawable.ic_stretch);
            }
            break;
            case 4: {
                showScaleTypeLabel("16:9");
                btnResize.setImageResource(R.drawable.ic_169);
            }
            break;
            case 5: {
                showScaleTypeLabel("4:3");
                btnResize.setImageResource(R.drawable.ic_43);
            }
            break;
            default:
                break;
        }
        PlayerSettings.getInstance().setResizeMode(resizeMode);
    }

    /**
     * Shows the label and restarts its hide timer, so quick repeated taps keep it up until 900 ms
     * after the last one.
     */
    private void showScaleTypeLabel(String lable) {
        if (tvScaleType != null) {
            tvScaleType.setVisibility(View.VISIBLE);
            tvScaleType.setText(lable);
            tvScaleType.removeCallbacks(hideScaleTypeRunnable);
            tvScaleType.postDelayed(hideScaleTypeRunnable, 900);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The system bars are hidden again whenever focus comes back, for example after a
            // dialog closes.
            hideSystemUi();
        }
    }

    @OnClick({2131296354, 2131296350, 2131296365, 2131296361, 2131296364, 2131296370, 2131296300, 2131296305,
            2131296349, 2131296360, 2131296339, 2131296368, 2131296699, 2131296348, 2131296346})
    @Optional
    @Override
    public void onClick(View v) {
        if (null != videoPlayer) {
            videoPlayer.resetControlsTimeout();
        }
        switch (v.getId()) {
            case R.id.app_video_play:
                updateTimerCount();
                break;
            case R.id.btn_equalizer:
                hidePlayerControls();
                break;
            case R.id.timer_count:
            case R.id.btn_timer:
                hidePlayerControls();
                // Playback is paused while the timer dialog is open; onDismiss resumes it only
                // when playWhenReady is still true.
                videoPlayer.pause();
                TimerDialog.newInstance().show(getSupportFragmentManager(), "TimerDialog");
                break;
            case R.id.app_video_finish: {
                // The guard stops a second tap from calling finish again while the activity is
                // closing.
                if (finishClicked) {
                    return;
                }
                finishClicked = true;
                finish();
            }
            break;
            case R.id.btn_playlist: {
                hidePlayerControls();
                if (videoPlayer != null) {
                    // The playlist's index is synced before it goes to the sheet, so the sheet
                    // opens on the video that is playing.
                    playlist.setCurrentIndex(currentIndex);
                }
                playlistDialog = PlayListBottomSheet.newInstance(playlist);
                playlistDialog.show(getSupportFragmentManager(), "play_list");
            }
            break;
            case R.id.btn_resize: {
                changeScaleType();
            }
            break;
            case R.id.btn_repeat: {
                changeRepeatMode();
            }
            break;
            case R.id.btn_volume: {
                hidePlayerControls();
                VolumeDialog.newInstance().show(getSupportFragmentManager(), "VolumeDialog");
            }
            break;
            case R.id.btn_brightess: {
                hidePlayerControls();
                BrightnessDialog.newInstance().show(getSupportFragmentManager(), "BrightnessDialog");
            }
            break;
            case R.id.btn_more: {
                if (viewMore.getVisibility() == View.VISIBLE) {
                    viewMore.setVisibility(View.GONE);
                } else {
                    viewMore.setVisibility(View.VISIBLE);
                }

                // The download-app button shows only when MediaUtils reports that the separate
                // player is not installed.
                if (MediaUtils.isVideoPlayerInstalled()) {
                    btnDownloadApp.setVisibility(View.GONE);
                } else {
                    btnDownloadApp.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.btn_download_app: {
                MediaUtils.openVideoPlayerStore(this);
            }
            break;
            case R.id.btn_guide: {
                showGuideDialog();
            }
            break;
            default:
                break;
        }
    }

    private void showGuideDialog() {
        hidePlayerControls();
        GuidePlayerDialog.newInstance().show(getSupportFragmentManager(), "GuidePlayerDialog");
    }


    /**
     * Cycles repeat mode 0→1→2→3→0, with 3 meaning shuffle, and saves the new mode to settings.
     * The controller gets the new mode unless the stop-at-end timer is on, which holds it at 0.
     */
    private void changeRepeatMode() {
        switch (repeatMode) {
            case 0:
                repeatMode = 1;
                btnRepeat.setImageResource(R.drawable.player_repeat_one);
                break;
            case 1:
                repeatMode = 2;
                btnRepeat.setImageResource(R.drawable.player_repeat_all);
                break;
            case 2:
                repeatMode = 3;
                btnRepeat.setImageResource(R.drawable.more_shuffle);
                break;
            case 3:
                repeatMode = 0;
                btnRepeat.setImageResource(R.drawable.player_repeat);
                break;
            default:
                break;
        }
        // The shuffle flag follows the new mode in the field and in the playlist, so isShuffleMode
        // and later launches agree.
        if (repeatMode != 3) {
            isShuffle = false;
            if (playlist != null) {
                playlist.setShuffled(false);
            }
        } else {
            isShuffle = true;
            if (playlist != null) {
                playlist.setShuffled(true);
            }
        }
        PlayerSettings.getInstance().setRepeatMode(repeatMode);
        if (isTimerEnd) {
            videoPlayer.setRepeatMode(0);
        } else {
            videoPlayer.setRepeatMode(repeatMode);
        }
    }

    /***
     * Hide menu when menu appear
     */
    private void hidePlayerControls() {
        if (null != videoPlayer) {
            videoPlayer.hideControls(true);
        }
    }

    @Override
    protected void onResume() {
        // The media button intent is sent before super.onResume and before playback state is
        // applied.
        sendMediaSessionIntent();
        super.onResume();

        if (videoPlayer != null) {
            // A status code other than -1, left in the shared application state, overrides the
            // local play flag; only code 1 means play.
            if (BaseApplication.lastStatusCode != -1) {
                playWhenReady = BaseApplication.lastStatusCode == 1;
            }
            videoPlayer.setPlayWhenReady(playWhenReady);
            // With a saved index and time, that video is loaded at that time. With only a time,
            // the current video seeks to it. The shared state is reset afterward so it is used
            // only once.
            if (BaseApplication.lastResetTime != -1 && BaseApplication.lastSelectedIndex != -1) {
                currentIndex = BaseApplication.lastSelectedIndex;
                playVideo(playlist.getVideos().get(BaseApplication.lastSelectedIndex), BaseApplication.lastResetTime);
            } else if (BaseApplication.lastResetTime != -1 && BaseApplication.lastSelectedIndex == -1) {
                videoPlayer.seekTo(BaseApplication.lastResetTime, false);
            }
            BaseApplication.resetState();
        }

    }

    /***
     * Sends the media button pending intent for the stop action
     */
    private void sendMediaSessionIntent() {
        // Builds a media button intent for action 1L and sends it; a null result or a cancelled
        // intent is skipped.
        PendingIntent mediaButtonIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, 1L);
        if (mediaButtonIntent == null) return;
        try {
            mediaButtonIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached and the pending hide runnables are removed, so none of them
        // runs on a destroyed activity.
        presenter.detachView();
        if (tvScaleType != null) {
            tvScaleType.removeCallbacks(hideScaleTypeRunnable);
        }
        if (snackbarContinuePlaying != null) {
            snackbarContinuePlaying.removeCallbacks(hideSnackbarRunnable);
        }

        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }

        // Both timers are stopped: the countdown so its onFinish cannot finish a dead activity,
        // and the handler updater so it stops rescheduling.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        cancelTimerUpdates();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the screen is locked, configuration changes are not passed to the player, so its
        // layout stays as it was.
        if (videoPlayer != null && videoPlayer.isLocked()) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // While the screen is locked, back does nothing.
        if (videoPlayer != null && videoPlayer.isLocked()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onTimerSelected(int time) {
        // A selection of -100 changes nothing. A negative value cancels the timer, 1111 selects
        // stop at the end of the current video, and any other value is minutes for a countdown.
        if (time == -100) {
            return;
        }
        if (time > -1) {
            PlayerSettings.getInstance().setTimerSeconds(time);
            // Stop at the end of the current video: the countdown is stopped, timerRemain is set
            // to -1 so recreation does not restart it, and looping is turned off so completion can
            // finish the activity.
            if (time == 1111) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                isTimerEnd = true;
                timerRemain = -1;
                if (videoPlayer != null) {
                    videoPlayer.setRepeatMode(0);
                }
                updateTimerCount();
            } else {
                if (videoPlayer != null) {
                    videoPlayer.setRepeatMode(PlayerSettings.getInstance().getRepeatMode());
                }
                // Clearing isTimerEnd stops the end-of-video display loop before the countdown
                // takes over.
                isTimerEnd = false;
                cancelTimerUpdates();
                // The value is treated as minutes; for example, 15 becomes 15 × 60 × 1000 = 900000
                // ms.
                startCountDown(time * 60 * 1000);
            }

        } else {
            // Cancelling brings back the repeat mode from settings, stops both timers and hides
            // the count.
            if (videoPlayer != null) {
                videoPlayer.setRepeatMode(PlayerSettings.getInstance().getRepeatMode());
            }
            PlayerSettings.getInstance().setTimerSeconds(time);
            timerRemain = -1;
            isTimerEnd = false;
            cancelTimerUpdates();
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            tvTimerCount.setVisibility(View.GONE);
        }
    }

    /***
     * setup update timer
     */
    private void updateTimerCount() {
        // Only the stop-at-end mode is shown here: the time left in the current video, duration
        // minus position. For example, 60000 − 45000 shows 00:15.
        if (videoPlayer != null && isTimerEnd) {
            long duration = videoPlayer == null ? 0 : videoPlayer.getDuration();
            long currentPosition = videoPlayer == null ? 0 : videoPlayer.getCurrentPosition();
            updateTimerText(duration - currentPosition);
            // Any pending update is removed before posting again, so at most one updater is
            // queued.
            handler.removeCallbacks(timerCountUpdater);
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                // While playing, the display refreshes every 500 ms; when paused the loop stops,
                // and a later play or info event starts it again.
                handler.postDelayed(timerCountUpdater, 500);
            }
        } else {
            handler.removeCallbacks(timerCountUpdater);
        }
    }

    /**
     * Handler on the thread that creates the activity; it runs timerCountUpdater for the
     * stop-at-end display.
     */
    Handler handler = new Handler();

    /***
     * cancel update timer time
     */
    private void cancelTimerUpdates() {
        handler.removeCallbacks(timerCountUpdater);
    }

    /**
     * Calls updateTimerCount, which posts this runnable again while playback continues.
     */
    private final Runnable timerCountUpdater = new Runnable() {
        public void run() {
            updateTimerCount();
        }
    };

    /**
     * Countdown for the minute-based timer. It is replaced each time startCountDown runs and
     * cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    /***
     * @param duration : remain time
     */
    private void startCountDown(long duration) {
        // A negative duration hides the count and stops any running countdown without starting a
        // new one.
        if (duration < 0) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            tvTimerCount.setVisibility(View.GONE);
            return;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Ticks once per second, storing the remaining milliseconds in timerRemain so
        // onSaveInstanceState can carry it over. When it finishes it hides the count and closes
        // the activity.
        mCountDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("Fkcer", "setCountDownTimer : " + timerRemain);
                timerRemain = millisUntilFinished;
                tvTimerCount.setText(formatTime(millisUntilFinished));
            }

            public void onFinish() {
                tvTimerCount.setVisibility(View.GONE);
                ActivityVideoPlayer.this.finish();
            }
        };
        this.tvTimerCount.setVisibility(View.VISIBLE);
        mCountDownTimer.start();
    }

    /***
     * @param remainDuration : remain time
     */
    private void updateTimerText(long remainDuration) {
        // With under 100 ms left while playing, the activity finishes at once instead of waiting
        // for completion; for example, duration 60000 and position 59950 leave 50.
        if (remainDuration < 100 && null != videoPlayer && videoPlayer.isPlaying()) {
            handler.removeCallbacks(this.timerCountUpdater);
            finish();
            return;
        }

        if (tvTimerCount == null) {
            return;
        }
        // A negative remainder hides the count instead of showing a negative time.
        if (remainDuration < 0) {
            tvTimerCount.setVisibility(View.GONE);
        } else {
            tvTimerCount.setVisibility(View.VISIBLE);
            tvTimerCount.setText(formatTime(remainDuration));
        }
    }

    /**
     * Switches the volume button between the muted and normal icons; it does nothing before the
     * view is bound.
     */
    public void updateVolumeIcon(boolean muted) {
        if (btnVolume == null) {
            return;
        }
        if (muted) {
            btnVolume.setImageResource(R.drawable.player_vol_mute);
        } else {
            btnVolume.setImageResource(R.drawable.player_vol);
        }
    }

    /**
     * Formats milliseconds as MM:SS, taking whole minutes away from total seconds; for example,
     * 125000 ms gives 02:05. Minutes are not capped at 59, so 3900000 ms gives 65:00.
     */
    private String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public void onItemSelected(int pos) {
        // The progress of the video being left is saved before currentIndex moves to the picked
        // position.
        saveCurrentVideoProgress();
        // A pick from the sheet is added to the shuffle history so pickRandomIndex will not choose
        // it again in this round.
        if (videoPlayer != null) {
            currentIndex = pos;
            if (shuffledIndexes != null && !shuffledIndexes.contains(currentIndex)) {
                shuffledIndexes.add(currentIndex);
            }
            playVideo(playlist.getVideos().get(pos), 0);
            if (playlistDialog != null) {
                playlistDialog.dismiss();
            }
        }
    }

    /**
     * Called from onCreate only when NetworkUtils reports a network; the body is empty.
     */
    public void onNetworkAvailable() {

    }

    /***
     * hide status bar show active window
     */
    private void hideSystemUi() {
        // Immersive flags hide the status and navigation bars while the layout stays full-screen;
        // a swipe from the edge brings them back until focus returns.
        View decorView = getWindow().getDecorView();

        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(visibility);
    }

    /*** when a dialog is dismissed, resume playback if it was playing */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dialogs pause playback, so playback resumes on dismissal only if the user had not
        // paused.
        if (videoPlayer != null && playWhenReady) {
            videoPlayer.resume();
        }
    }


    /*** Listener volume change*/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys change the stream volume, and the icon is refreshed on each event before it
        // is passed on unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (audioManager != null) {
                updateVolumeIcon(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Makes the view visible and animates it up from one view height below into place over 200 ms.
     * Any pending hide runnable is removed so it cannot cut the entrance short.
     */
    public void slideUp(View view) {
        if (view == null) return;
        view.removeCallbacks(hideSnackbarRunnable);
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(200);
        // fillAfter is false, so the view keeps its layout position once the animation ends.
        animate.setFillAfter(false);
        view.startAnimation(animate);
    }

    // slide the view from its current position to below itself
    public void slideDown(View view) {
        // Removes the pending hide runnable, then animates the view down by its own height over
        // 200 ms and sets it GONE.
        if (view == null) return;
        view.removeCallbacks(hideSnackbarRunnable);
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(200);
        animate.setFillAfter(false);
        view.startAnimation(animate);
        // The view is marked GONE straight after the animation starts, so visibility checks such
        // as hideContinueSnackbar see it as hidden at once.
        view.setVisibility(View.GONE);
    }
}
