package com.obralix.tohvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * Stands in for the maker's player module (not to be had): plays the file through Android's
 * MediaPlayer on a TextureView in the player layout, with the controls the activity calls.
 */
public class VideoPlayerController {

    // Resize modes as ijkplayer's aspect ratios: 0 fit, 1 fill, 2 the video's own size, 3 stretch,
    // 4 16:9, 5 4:3. Repeat modes: 0 off, 1 one, 2 all (the completion listener moves on).
    private static final int[] RESIZE_CYCLE = {0, 1, 3, 4, 5};
    private static final long CONTROLS_TIMEOUT = 3000;
    private static final long PROGRESS_INTERVAL = 500;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioManager audioManager;
    private final TextureView textureView;
    private final View playButton;
    private final View topBox;
    private final View bottomBox;
    private final SeekBar seekBar;
    private final TextView currentTimeText;
    private final TextView endTimeText;
    private final TextView titleText;
    private final View lockButton;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private long pendingSeek;
    private int videoWidth;
    private int videoHeight;
    private int resizeMode;
    private int repeatMode;
    private int orientation;
    private boolean locked;
    private boolean seeking;
    private float volumeSwipe;

    private OnProgressListener onProgressListener;
    private Runnable onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private ControlListener controlListener;

    private final Runnable hideControlsRunnable = () -> hideControls(true);

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long position = getCurrentPosition();
            updateProgressViews(position);
            if (onProgressListener != null) {
                onProgressListener.onProgress(position);
            }
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayerController(Activity activity, int orientation, boolean locked) {
        this.activity = activity;
        this.orientation = orientation;
        this.locked = locked;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.setRequestedOrientation(orientation);

        // The video goes into the layout's container_area when it is a ViewGroup, otherwise
        // behind the whole layout.
        View area = find("container_area");
        ViewGroup videoParent = area instanceof ViewGroup ? (ViewGroup) area : activity.findViewById(android.R.id.content);
        videoParent.setBackgroundColor(Color.BLACK);
        textureView = new TextureView(activity);
        videoParent.addView(textureView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new SurfaceListener());
        textureView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> applyResizeMode());
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureListener());
        textureView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // Controls are found in the activity's layout by id name; each is optional. A tap on the
        // video shows or hides the two boxes, a vertical swipe on its right half sets the volume.
        playButton = find("app_video_play");
        topBox = find("app_video_top_box");
        bottomBox = find("app_video_bottom_box");
        seekBar = find("app_video_seekBar");
        currentTimeText = find("app_video_currentTime");
        endTimeText = find("app_video_endTime");
        titleText = find("app_video_title");
        lockButton = find("app_video_lock");
        View nextButton = find("app_video_next");
        View previousButton = find("app_video_previous");
        View rotateButton = find("app_video_rotate");

        // The play button's click is also passed on to the activity, whose own handler for it
        // this listener replaces.
        if (playButton != null) {
            playButton.setOnClickListener(v -> {
                if (isPlaying()) {
                    pause();
                    if (controlListener != null) {
                        controlListener.onPause();
                    }
                } else {
                    start();
                    if (controlListener != null) {
                        controlListener.onPlay();
                    }
                }
                if (activity instanceof View.OnClickListener) {
                    ((View.OnClickListener) activity).onClick(v);
                }
            });
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> {
                if (controlListener != null) {
                    controlListener.onNext();
                }
            });
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(v -> {
                if (controlListener != null) {
                    controlListener.onPrevious();
                }
            });
        }
        if (lockButton != null) {
            lockButton.setSelected(locked);
            lockButton.setOnClickListener(v -> setLocked(!this.locked));
        }
        if (rotateButton != null) {
            rotateButton.setOnClickListener(v -> rotate());
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekListener());
        }
        if (locked) {
            hideControls(false);
        } else {
            resetControlsTimeout();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : (T) activity.findViewById(id);
    }

    public void setVideoPath(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        pendingSeek = 0;
        handler.removeCallbacks(progressRunnable);
        updatePlayButton();
        try {
            mediaPlayer.setDataSource(path);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // The failures setDataSource documents for a path it cannot open.
            if (onErrorListener != null) {
                onErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setLooping(repeatMode == 1);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            applyResizeMode();
            if (seekBar != null) {
                seekBar.setMax((int) getDuration());
            }
            if (endTimeText != null) {
                endTimeText.setText(formatTime(getDuration()));
            }
            if (pendingSeek > 0) {
                seekPlayer(pendingSeek, false);
            }
            if (playWhenReady) {
                start();
            } else {
                updateProgressViews(getCurrentPosition());
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyResizeMode();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressRunnable);
            updatePlayButton();
            if (onCompletionListener != null) {
                onCompletionListener.run();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(what, extra);
            }
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            handler.removeCallbacks(progressRunnable);
            updatePlayButton();
            if (onErrorListener != null) {
                onErrorListener.onError(what, extra);
            }
            return true;
        });
        return player;
    }

    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void start() {
        playWhenReady = true;
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
        updatePlayButton();
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressRunnable);
        updatePlayButton();
    }

    public void resume() {
        start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            start();
        } else {
            pause();
        }
    }

    /**
     * accurate seeks to the exact frame; otherwise to the sync frame at or before the position.
     * Before the video is prepared the position is kept and applied once it is.
     */
    public void seekTo(long position, boolean accurate) {
        if (prepared) {
            seekPlayer(position, accurate);
            updateProgressViews(position);
        } else {
            pendingSeek = position;
        }
    }

    private void seekPlayer(long position, boolean accurate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(position, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            mediaPlayer.seekTo((int) position);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeek;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setLooping(repeatMode == 1);
        }
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        applyResizeMode();
    }

    public int nextResizeMode() {
        int next = RESIZE_CYCLE[0];
        for (int i = 0; i < RESIZE_CYCLE.length; i++) {
            if (RESIZE_CYCLE[i] == resizeMode) {
                next = RESIZE_CYCLE[(i + 1) % RESIZE_CYCLE.length];
                break;
            }
        }
        setResizeMode(next);
        return next;
    }

    public boolean isLocked() {
        return locked;
    }

    private void showControls() {
        if (locked) {
            return;
        }
        setControlsVisibility(View.VISIBLE);
        resetControlsTimeout();
    }

    /**
     * Restarts the wait after which shown controls hide themselves.
     */
    public void resetControlsTimeout() {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, CONTROLS_TIMEOUT);
    }

    public void hideControls(boolean animate) {
        handler.removeCallbacks(hideControlsRunnable);
        for (final View box : new View[]{topBox, bottomBox}) {
            if (box == null || box.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (animate) {
                box.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                    box.setVisibility(View.GONE);
                    box.setAlpha(1f);
                });
            } else {
                box.setVisibility(View.GONE);
            }
        }
    }

    private boolean controlsShown() {
        return (topBox != null && topBox.getVisibility() == View.VISIBLE)
                || (bottomBox != null && bottomBox.getVisibility() == View.VISIBLE);
    }

    private void setControlsVisibility(int visibility) {
        for (View box : new View[]{topBox, bottomBox}) {
            if (box != null) {
                box.animate().cancel();
                box.setAlpha(1f);
                box.setVisibility(visibility);
            }
        }
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        if (lockButton != null) {
            lockButton.setSelected(locked);
        }
        if (locked) {
            hideControls(false);
        } else {
            showControls();
        }
        if (controlListener != null) {
            controlListener.onLockChanged(locked);
        }
    }

    private void rotate() {
        orientation = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(orientation);
        if (controlListener != null) {
            controlListener.onOrientationChanged(orientation);
        }
    }

    private void changeVolume(float distanceY) {
        if (audioManager == null || textureView.getHeight() == 0) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSwipe += distanceY / textureView.getHeight() * max;
        int steps = (int) volumeSwipe;
        if (steps == 0) {
            return;
        }
        volumeSwipe -= steps;
        int volume = Math.max(0, Math.min(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + steps));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if (controlListener != null) {
            controlListener.onVolumeChanged(volume);
        }
    }

    /**
     * Scales the TextureView's picture (stretched to the view by default) to the resize mode.
     */
    private void applyResizeMode() {
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        if (videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0) {
            return;
        }
        float displayWidth;
        float displayHeight;
        if (resizeMode == 3) {
            displayWidth = width;
            displayHeight = height;
        } else if (resizeMode == 2) {
            displayWidth = videoWidth;
            displayHeight = videoHeight;
        } else {
            float ratio = resizeMode == 4 ? 16f / 9f : resizeMode == 5 ? 4f / 3f : (float) videoWidth / videoHeight;
            // Fit fills the view on the picture's wider side, fill on its narrower side.
            boolean widerThanView = ratio > (float) width / height;
            if (widerThanView != (resizeMode == 1)) {
                displayWidth = width;
                displayHeight = width / ratio;
            } else {
                displayHeight = height;
                displayWidth = height * ratio;
            }
        }
        Matrix matrix = new Matrix();
        matrix.setScale(displayWidth / width, displayHeight / height, width / 2f, height / 2f);
        textureView.setTransform(matrix);
    }

    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setSelected(isPlaying());
        }
    }

    private void updateProgressViews(long position) {
        if (seekBar != null && !seeking) {
            seekBar.setProgress((int) position);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void onPause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressRunnable);
        updatePlayButton();
    }

    public void onStop() {
        hideControls(false);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        textureView.post(this::applyResizeMode);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    public VideoPlayerController setOnCompletionListener(Runnable listener) {
        onCompletionListener = listener;
        return this;
    }

    public VideoPlayerController setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
        return this;
    }

    public VideoPlayerController setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
        return this;
    }

    public void setControlListener(ControlListener listener) {
        controlListener = listener;
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
            applyResizeMode();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            applyResizeMode();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            volumeSwipe = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controlsShown()) {
                hideControls(true);
            } else {
                showControls();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (locked || e1 == null || e1.getX() < textureView.getWidth() / 2f
                    || Math.abs(distanceY) < Math.abs(distanceX)) {
                return false;
            }
            changeVolume(distanceY);
            return true;
        }
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && currentTimeText != null) {
                currentTimeText.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            handler.removeCallbacks(hideControlsRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            seeking = false;
            seekTo(bar.getProgress(), true);
            resetControlsTimeout();
        }
    }

    public interface OnProgressListener {

        void onProgress(long position);
    }

    public interface OnInfoListener {

        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {

        void onError(int what, int extra);
    }

    public interface ControlListener {

        void onNext();

        void onPrevious();

        void onPlay();

        void onPause();

        void onVolumeChanged(int volume);

        void onLockChanged(boolean screenLocked);

        void onOrientationChanged(int newOrientation);
    }
}
