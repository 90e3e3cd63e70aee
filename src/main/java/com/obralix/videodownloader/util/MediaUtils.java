/*
 * Static helpers for a video-downloading app: one shared progress dialog, download folder and
 * free-space queries, size and count formatting, sharing files as content URIs, video thumbnails
 * and durations, extension and MIME lookup, cookie clearing, and opening a companion player or
 * store listing. Thumbnails go through loadThumbnail, which tries a cached file via
 * decodeSampledBitmap and otherwise pulls a frame with MediaMetadataRetriever and saves it back to
 * the DiskCache. Shared state is the static progressDialog and the MIME table filled once by the
 * static initializer. getMimeType reads that table before falling back to the platform
 * MimeTypeMap.
 */
package com.obralix.videodownloader.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.imagecache.DiskCache;
import com.utility.UtilsLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaUtils {
    /**
     * Holds the dialog opened by showProgress; the static reference keeps the dialog, and the
     * Context it was built from, alive until dismissProgress clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static MaterialDialog progressDialog;

    /**
     * Suffixes tried by findVideoExtension in this order, as substrings anywhere in the path, and
     * the first hit wins: a ".3gpp" file returns ".3gp" because ".3gp" comes earlier, and ".mpeg"
     * is found before ".mpe" is ever tested.
     */
    public static final String[] videoExtensions = {
            ".mkv", ".flv", ".vob", ".ogv", ".avi",
            ".mov", ".wmv", ".amv", ".mp4", ".m4p",
            ".m4v", ".mpg", ".mpeg", ".mpe", ".mpv",
            ".m2v", ".svi", ".3gp", ".3gpp", ".3g2", ".ts"
    };

    /**
     * Replaces any dialog still open with a new indeterminate one, so callers need not dismiss
     * first.
     */
    public static void showProgress(Context context, String message) {
        dismissProgress();
        // A null or empty message falls back to the please-wait string.
        progressDialog = new MaterialDialog.Builder(context)
                .content(message == null || message.isEmpty() ? context.getString(R.string.msg_please_wait) : message)
                .progress(true, 0)
                .show();
    }

    /**
     * Callable when nothing is showing: a null field returns at once, and a dialog already hidden
     * is not dismissed again.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so the old Context is no longer
            // referenced and a second call does nothing.
            progressDialog = null;
        }
    }

    /**
     * Builds but does not show a dialog with only an OK button that also closes on an outside tap;
     * the caller adds content and calls show().
     */
    public static MaterialDialog buildOkDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(true)
                .positiveText(context.getString(R.string.action_ok))
                .build();
    }

    /**
     * Creates the folder and any missing parents on first use; the path is returned whether or not
     * mkdirs succeeded.
     */
    public static String getDownloadDirectory() {
        // Built from getExternalStorageDirectory, so the folder sits on primary shared storage,
        // independent of any card found by getExternalSdCardPath.
        File download = new File(Environment.getExternalStorageDirectory() + File.separator + "VideoDownloader");
        if (!download.exists()) download.mkdirs();
        return download.getAbsolutePath();
    }

    /**
     * Joins two megabyte figures, e.g. 524288 and 1572864 bytes give "0.50Mb/1.50Mb".
     */
    public static String formatProgress(long progress, long maxProgress) {
        return formatMegabytes(progress) + "/" + formatMegabytes(maxProgress);
    }

    /**
     * Divides by 1024 twice and keeps two decimals; Locale.ENGLISH keeps the decimal point a dot
     * whatever the device locale, so 1572864 bytes reads "1.50Mb".
     */
    public static String formatMegabytes(long bytes) {
        return String.format(Locale.ENGLISH, "%.2fMb", bytes / 1024d / 1024d);
    }

    /**
     * Lowercases both sides and tests containment rather than the ending, so a suffix inside a
     * directory name also matches; returns the array entry as written, or null when none appears.
     * A null path throws.
     */
    public static String findVideoExtension(String path) {
        for (String extension : videoExtensions) {
            if (path.toLowerCase().contains(extension.toLowerCase())) {
                return extension;
            }
        }
        return null;
    }

    public static void shareMedia(Context context, DownloadItem item) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            ArrayList<Uri> items = new ArrayList<>();
            items.add(MediaUtils.getShareUri(context, item.getPath()));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getFileName());
            shareIntent.putExtra(Intent.EXTRA_TEXT, item.getMimeType());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, items);
            // createChooser shows the picker each time instead of using a remembered default app.
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.lbl_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri getShareUri(Context context, String path) {
        try {
            if (path == null || path.isEmpty()) return null;
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    ? Uri.fromFile(new File(path))
                    : getMediaStoreUri(path, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a content:// URI for the given file from the MediaStore files table,
     * inserting a new entry when the file is not indexed yet.
     */
    public static Uri getMediaStoreUri(String filePath, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Looks the file up by its absolute DATA path; ordering by DATE_ADDED descending makes the
        // newest row win if the same path is indexed more than once.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{filePath},
                MediaStore.Files.FileColumns.DATE_ADDED + " desc");

        Uri directShareUri = null;
        // A null cursor returns null without inserting anything.
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves the position after the last row, which is how
            // the not-indexed case is detected.
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                // Registers the file with only its path; the URI returned by insert can be null if
                // the provider refuses the row.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, filePath);
                directShareUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            } else {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int idImg = cursor.getInt(columnIndex);
                // Appends the row id as the last path segment of the table URI, e.g. id 42 gives
                // the table URI followed by "/42".
                directShareUri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(idImg)).build();
                cursor.close();
            }
        }
        return directShareUri;
    }

    public static String getCountryCode(Context context, String country) {
        String[] arrayCountries = context.getResources().getStringArray(R.array.CountryCodes);
        // The supported-language keys are wrapped as a List so contains() can test each candidate
        // code.
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        for (String item : arrayCountries) {
            // Only the first two underscore parts matter: "A_B_C" is compared as A and B, and an
            // entry without an underscore is skipped.
            String[] arr = item.split("_");
            // For an entry "A_B", returns "A" when B equals country ignoring case and A is in
            // key_language_support. The first match wins, and null means no match.
            if (arr.length > 1 && arr[1].equalsIgnoreCase(country) && list.contains(arr[0])) {
                return arr[0];
            }
        }
        return null;
    }

    /**
     * Uppercases the first character and any character after a space, apostrophe, hyphen or slash,
     * and lowercases the rest: "o'NEIL-smith" becomes "O'Neil-Smith".
     */
    public static String toTitleCase(String str) {
        StringBuilder ret = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : str.toCharArray()) {
            c = (nextTitleCase) ? Character.toUpperCase(c) : Character.toLowerCase(c);
            ret.append(c);
            // The test uses the character just appended, so a run of separators still leaves the
            // next letter uppercased.
            nextTitleCase = " '-/".indexOf(c) >= 0;
        }
        return ret.toString();
    }

    /**
     * Empty input and anything starting or ending with a dot is rejected before the other checks.
     */
    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith(".") || url.endsWith(".")) return false;

        // A plain "name.tld" without spaces is accepted directly
        String[] arr = url.split("\\.");
        if (!url.contains(" ") && arr.length == 2) return true;
        try {
            // Constructed only for its exception: a string the URL class cannot parse, such as one
            // without a protocol, ends as false.
            new URL(url);
            // Parsing alone is not enough: URLUtil's prefix check and the full WEB_URL pattern
            // must both accept the whole string.
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // From API 22 the removal goes through CookieManager alone; the null callback means no
        // completion is awaited, and flush writes the emptied store to disk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Older versions route cookie changes through CookieSyncManager, which has to be
            // created before use; stopSync and sync then push the removal of all and session
            // cookies to storage.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static Observable<Bitmap> loadThumbnail(Context context, String path) {
        final DiskCache diskCache = new DiskCache(context);
        // The Observable is cold: nothing is read until subscription, and the work runs on the
        // subscriber's scheduler. The DiskCache is built once per call, on the calling thread.
        return Observable.create(subscriber -> generateThumbnail(diskCache, path, subscriber));
    }

    /**
     * Emits one bitmap, then completes. A cached thumbnail file is tried first; on a miss a frame
     * is pulled from the video and stored, so the next call for the same path hits the cache.
     * Exceptions thrown here reach the subscriber as onError through Observable.create.
     */
    private static void generateThumbnail(DiskCache diskCache, String path, ObservableEmitter subscriber) throws Exception {
        Bitmap bitmap = decodeSampledBitmap(diskCache.getFile(path));
        if (bitmap != null) {
            subscriber.onNext(bitmap);
            subscriber.onComplete();
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            final Bitmap thumb;
            try {
                // The header-map overload is used, which accepts a network URL as well as a local
                // path.
                retriever.setDataSource(path, new HashMap<>());
                // The time is in microseconds, so 1 asks for the frame nearest the very start;
                // OPTION_CLOSEST picks the nearest frame rather than the nearest key frame.
                thumb = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
            } finally {
                // Release sits in finally so the native retriever is freed even when the source
                // cannot be opened; that exception still propagates to onError.
                retriever.release();
            }
            // Saved before emitting, so the cache already holds the frame when the subscriber
            // receives it.
            diskCache.saveBitmap(path, thumb);
            subscriber.onNext(thumb);
            subscriber.onComplete();
        }
    }

    /**
     * Decodes an image file at a power-of-two sample size that keeps both sides at least 70
     * pixels, using a bounds-only pass and then a real decode. Returns null when the file is
     * missing, which is the ordinary cache miss for generateThumbnail, or on any other error.
     */
    public static Bitmap decodeSampledBitmap(File file) {
        try {
            final int THUMBNAIL_SIZE = 70;
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // This pass only reads the image bounds and decodes no pixels. It uses up the
            // stream, which is why the file is opened a second time for the real decode.
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, boundsOptions);
            fis.close();

            // Halve the size while both sides stay at least THUMBNAIL_SIZE
            int width = boundsOptions.outWidth;
            int height = boundsOptions.outHeight;
            // For a 1920x1080 image: 960x540, 480x270 and 240x135 all keep both sides at least 70,
            // giving scale 8; the next halving would make the height 67, so the loop stops and the
            // decode comes out near 240x135.
            int scale = 1;
            // If the bounds could not be read, outWidth and outHeight are -1, the loop never runs
            // and scale stays 1.
            while (width / 2 >= THUMBNAIL_SIZE && height / 2 >= THUMBNAIL_SIZE) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // inSampleSize keeps one pixel in every scale pixels along each axis.
            decodeOptions.inSampleSize = scale;
            fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, decodeOptions);
            fis.close();

            return bitmap;
        } catch (FileNotFoundException e) {
            // no cached file
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the item's mime-type field is non-empty and contains one of the first two
     * listed host names, and its download URL does not contain the third listed host.
     */
    public static boolean isRestrictedSource(DownloadItem item) {
        return !TextUtils.isEmpty(item.getMimeType()) &&
                (item.getMimeType().contains("metacafe.com") || item.getMimeType().contains("myspace.com")) &&
                !item.getDownloadUrl().contains("www.saveoffline.com");
    }

    // Video duration in milliseconds, rounded to the nearest second; -1 on failure.
    public static long getVideoDurationMs(Context context, File file) {
        long timeInMilliseconds = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseLong throw, and the catch turns that into -1.
            timeInMilliseconds = Long.parseLong(time);
            // Rounds to the nearest whole second, with exact halves rounding down: 12600 ms gives
            // 13000, and 12500 gives 12000.
            long timeInSeconds = timeInMilliseconds / 1000;
            long milliseconds = timeInMilliseconds % 1000;
            if (milliseconds > 500) {
                timeInSeconds += 1;
            }
            timeInMilliseconds = timeInSeconds * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            timeInMilliseconds = -1;
            Log.e("KI", "errror");
        } finally {
            // Release has its own catch so a failure while freeing cannot replace the computed
            // result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        return timeInMilliseconds;
    }

    /**
     * Total size of the filesystem that holds path; an invalid path or any other failure yields 0
     * instead of an exception.
     */
    public static long getStorageTotalBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks for a removable card root: first the path from findSecondaryStoragePath, and when that
     * is empty the app directories on secondary volumes, cut back to the volume root before
     * "/Android/data/". Returns null when nothing is found, when the candidate's File.length() is
     * 0, or on any exception.
     */
    public static String getExternalSdCardPath(Context context) {
        File f = context.getExternalFilesDir("/dltest/REQS.pdf");
        boolean removableAccessible = f.exists();

        try {
            String storage = findSecondaryStoragePath(context);
            // findSecondaryStoragePath returns an empty string, never null, when it finds nothing,
            // which is what this isEmpty test relies on.
            if (storage.isEmpty()) {
                // Index 0 of getExternalFilesDirs is primary storage, so the scan starts at 1;
                // entries can be null for volumes that are not available.
                File[] files = ContextCompat.getExternalFilesDirs(context, Environment.MEDIA_MOUNTED);
                if (files.length >= 2) {
                    for (int i = 1; i < files.length; i++) {
                        if (files[i] != null) {
                            String path = files[i].getPath();
                            // A path without "/Android/data/" gives -1 here, substring then
                            // throws, and the outer catch returns null.
                            int end = path.indexOf("/Android/data/");
                            path = path.substring(0, end);
                            File file = new File(path);
                            if (file.length() == 0) continue;
                            try {
                                String[] arrPath = path.split("\\/");
                            } catch (Exception e) {
                            }
                            return path.substring(0, end);
                        }
                    }
                }
                return null;
            } else {
                File storageFile = new File(storage);
                if (storageFile.length() == 0) return null;
                try {
                    String[] arrPath = storage.split("\\/");
                } catch (Exception e) {
                }
                return storage;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries the SECONDARY_STORAGE environment variable, then a fixed list of mount points in
     * order, and returns the first that exists. Returns an empty string when nothing matches or on
     * error.
     */
    private static String findSecondaryStoragePath(Context context) {
        try {
            // An unset variable becomes new File(""), which does not exist, so the fixed list is
            // tried next.
            String env = System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE");
            File defaultStorage = new File(env);
            if (defaultStorage.exists()) return defaultStorage.getAbsolutePath();

            String[] possibleStorages = {
                    "/storage/sdcard1",
                    "/storage/extsdcard",
                    "/storage/sdcard0/external_sdcard",
                    "/mnt/extsdcard",
                    "/mnt/sdcard/external_sd",
                    "/mnt/external_sd",
                    "/mnt/media_rw/sdcard1",
                    "/removable/microsd",
                    "/mnt/emmc",
                    "/storage/external_SD",
                    "/storage/ext_sd",
                    "/storage/removable/sdcard1",
                    "/data/sdext",
                    "/data/sdext2",
                    "/data/sdext3",
                    "/data/sdext4",
                    "/sdcard1",
                    "/sdcard2",
                    "/storage/microsd"
            };

            for (int i = 0; i < possibleStorages.length; i++) {
                // Each candidate has its own try, so an error on one moves on to the next instead
                // of ending the search.
                try {
                    File file = new File(possibleStorages[i]);
                    if (file.exists()) {
                        // /storage/sdcard1 is skipped on "P01Y" devices
                        if (UtilsLib.getInfoDevices(context).contains("P01Y") && file.getPath().contains("/storage/sdcard1"))
                            continue;
                        return file.getAbsolutePath();
                    }
                } catch (Exception e) {
                    //eat the exception
                }
            }
        } catch (Exception err) {
            return "";
        }
        return "";
    }

    /**
     * Bytes usable by the app on primary external storage; getAvailableBlocksLong counts blocks
     * open to ordinary apps, which can be fewer than the free blocks, and the product is computed
     * in long.
     */
    public static long getAvailableExternalBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    /**
     * Same calculation for any path; unlike getStorageTotalBytes, an invalid path makes StatFs
     * throw IllegalArgumentException to the caller.
     */
    public static long getAvailableBytes(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    /**
     * Picks the largest 1024-based unit not above the size and shows up to two decimals: 1000
     * gives "1000 byte", 1536 gives "1.5 KB", 1048576 gives "1 MB". Negative sizes fall into the
     * first branch, e.g. "-5 byte". The top unit, 1024 to the sixth power, still fits in a long.
     */
    public static String formatFileSize(long size) {
        if (size < 1024L) {
            return formatNumber(size) + " byte";
        } else if (size >= 1024L && size < 1048576L) {
            return formatNumber((double) size / (double) 1024L) + " KB";
        } else if (size >= (1024L * 1024L) && size < (1024L * 1024L * 1024L)) {
            return formatNumber((double) size / (double) (1024L * 1024L)) + " MB";
        } else if (size >= (1024L * 1024L * 1024L) && size < (1024L * 1024L * 1024L * 1024L)) {
            return formatNumber((double) size / (double) (1024L * 1024L * 1024L)) + " GB";
        } else if (size >= (1024L * 1024L * 1024L * 1024L) && size < (1024L * 1024L * 1024L * 1024L * 1024L)) {
            return formatNumber((double) size / (double) (1024L * 1024L * 1024L * 1024L)) + " TB";
        } else if (size >= (1024L * 1024L * 1024L * 1024L * 1024L) && size < (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) {
            return formatNumber((double) size / (double) (1024L * 1024L * 1024L * 1024L * 1024L)) + " PB";
        } else if (size >= (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) {
            return formatNumber((double) size / (double) (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) + " EB";
        } else {
            return "anything...";
        }
    }

    /**
     * The "#.##" pattern drops trailing zeros and rounds to two places in DecimalFormat's default
     * half-even mode; the separator follows the device locale, so 1.5 may print as "1,5".
     */
    public static String formatNumber(double value) {
        return new DecimalFormat("#.##").format(value);
    }

    /**
     * True when getExternalFilesDirs lists at least two volumes; null entries, which stand for
     * volumes not currently available, still count.
     */
    public static boolean hasMultipleStorages(Context context) {
        File[] volumes = ContextCompat.getExternalFilesDirs(context, null);
        return volumes.length >= 2;
    }

    public enum Quantity implements Serializable {ONE, TWO, THREE}


    /**
     * Only builds the intent; the caller has to start it. The recipient goes in as a one-element
     * array.
     */
    public static Intent buildEmailIntent(String toAddr, String subject, String msg, String ccAddr) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toAddr });
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, ccAddr);

        // The message/rfc822 type narrows the matching apps to those declaring email-style
        // content.
        intent.setType("message/rfc822");

        return intent;
    }

    /**
     * Returns the text after the last dot as written, or null when there is no dot or the dot is
     * last: "Clip.MP4" gives "MP4", ".nomedia" gives "nomedia", "a." gives null. Unlike
     * getLowerCaseExtension, it neither lowercases nor rejects a leading dot.
     */
    @Nullable
    public static String getFileExtension(String name) {
        String extension = null;
        // Adding 1 turns the no-dot result of -1 into 0, so a single greater-than-zero test covers
        // it.
        int dotPosition = name.lastIndexOf('.') + 1;
        if (dotPosition > 0 && name.length() > dotPosition) {
            extension = name.substring(dotPosition, name.length());
        }
        return extension;
    }

    /**
     * Cuts at the last dot only: "a.tar.gz" gives "a.tar", ".nomedia" gives "", and a name without
     * a dot is returned unchanged.
     */
    public static String removeFileExtension(String fileName) {
        String noExt;
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            noExt = fileName;
        } else {
            noExt = fileName.substring(0, index);
        }
        return noExt;
    }

    /**
     * Tries the market: scheme first and falls back to the web listing when no app handles it; a
     * failure of the fallback is ignored. NEW_TASK lets this start from a Context that is not an
     * Activity.
     */
    public static void openVideoPlayerStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.obralix.videoplayer"));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.videoplayer"));
                context.startActivity(intent);
            }catch (Exception ex){
                // ignore
            }
        }
    }

    /**
     * Launches the player only when isVideoPlayerInstalled is true; a null launch intent or any
     * start failure is swallowed, so nothing visible happens in those cases.
     */
    public static void openVideoPlayer(Context context) {
        if (isVideoPlayerInstalled()) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.obralix.videoplayer"));
            }catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * A disabled install counts as not installed, since the enabled flag is returned. Uses the
     * application singleton, so no Context parameter is needed.
     */
    public static boolean isVideoPlayerInstalled() {
        try {
            ApplicationInfo videoPlayer = BaseApplication.getInstance().getPackageManager().getApplicationInfo("com.obralix.videoplayer", 0);
            return videoPlayer.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First candidate from getMimeTypes, or application/octet-stream when the list is empty:
     * "page.HTML" lowercases to "html" and gives "text/html", the first of its two entries.
     */
    public static String getMimeType(String path)
    {
        final List<String> mimes = getMimeTypes(path);
        return (mimes != null && mimes.size() >= 1) ? mimes.get(0) : "application/octet-stream";
    }

    @NonNull
    private static List<String> getMimeTypes(@NonNull String path) {
        // The local table is checked first, so its entries take precedence over the platform map;
        // MimeTypeMap decides only on a miss.
        final String extension = getLowerCaseExtension(path);
        final List<String> mimes = mimeTypesByExtension.get(extension);

        // Callers receive the stored list itself, which is fixed-size, so adding to it throws.
        if (mimes != null && mimes.size() > 0)
            return mimes;

        final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime != null)
            return Collections.singletonList(mime);

        // An empty list, not null, signals no match, which getMimeType turns into the default
        // type.
        return new ArrayList<>();
    }
    /**
     * Must stay above the static block: static initializers run in text order, and moving the
     * field below would leave initMimeTypes with a null map.
     */
    private static final Map<String, List<String>> mimeTypesByExtension = new HashMap<>();

    static
    {
        initMimeTypes();
    }

    /**
     * Keys are extensions without the dot and in lowercase, because lookups lowercase the
     * extension first; a key with uppercase letters would never match. Where a list holds several
     * types, the first is the one getMimeType returns.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static void initMimeTypes() {
        mimeTypesByExtension.put("3gp", Collections.singletonList("video/3gpp"));
        mimeTypesByExtension.put("7z", Collections.singletonList("application/x-7z-compressed"));
        mimeTypesByExtension.put("accdb", Collections.singletonList("application/msaccess"));
        mimeTypesByExtension.put("ai", Collections.singletonList("application/illustrator"));
        mimeTypesByExtension.put("apk", Collections.singletonList("application/vnd.android.package-archive"));
        mimeTypesByExtension.put("arw", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("avi", Collections.singletonList("video/x-msvideo"));
        mimeTypesByExtension.put("bash", Collections.singletonList("text/x-shellscript"));
        mimeTypesByExtension.put("blend", Collections.singletonList("application/x-blender"));
        mimeTypesByExtension.put("bin", Collections.singletonList("application/x-bin"));
        mimeTypesByExtension.put("bmp", Collections.singletonList("image/bmp"));
        mimeTypesByExtension.put("bpg", Collections.singletonList("image/bpg"));
        mimeTypesByExtension.put("cb7", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("cba", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("cbr", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("cbt", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("cbtc", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("cbz", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("cc", Collections.singletonList("text/x-c"));
        mimeTypesByExtension.put("cdr", Collections.singletonList("application/coreldraw"));
        mimeTypesByExtension.put("cnf", Collections.singletonList("text/plain"));
        mimeTypesByExtension.put("conf", Collections.singletonList("text/plain"));
        mimeTypesByExtension.put("cpp", Collections.singletonList("text/x-c++src"));
        mimeTypesByExtension.put("cr2", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("css", Collections.singletonList("text/css"));
        mimeTypesByExtension.put("csv", Collections.singletonList("text/csv"));
        mimeTypesByExtension.put("cvbdl", Collections.singletonList("application/x-cbr"));
        mimeTypesByExtension.put("c", Collections.singletonList("text/x-c"));
        mimeTypesByExtension.put("c++", Collections.singletonList("text/x-c++src"));
        mimeTypesByExtension.put("dcr", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("deb", Collections.singletonList("application/x-deb"));
        mimeTypesByExtension.put("dng", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("doc", Collections.singletonList("application/msword"));
        mimeTypesByExtension.put("docm", Collections.singletonList("application/vnd.ms-word.document.macroEnabled.12"));
        mimeTypesByExtension.put("docx", Collections.singletonList("application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        mimeTypesByExtension.put("dot", Collections.singletonList("application/msword"));
        mimeTypesByExtension.put("dotx", Collections.singletonList("application/vnd.openxmlformats-officedocument.wordprocessingml.template"));
        mimeTypesByExtension.put("dv", Collections.singletonList("video/dv"));
        mimeTypesByExtension.put("eot", Collections.singletonList("application/vnd.ms-fontobject"));
        mimeTypesByExtension.put("epub", Collections.singletonList("application/epub+zip"));
        mimeTypesByExtension.put("eps", Collections.singletonList("application/postscript"));
        mimeTypesByExtension.put("erf", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("exe", Collections.singletonList("application/x-ms-dos-executable"));
        mimeTypesByExtension.put("flac", Collections.singletonList("audio/flac"));
        mimeTypesByExtension.put("flv", Collections.singletonList("video/x-flv"));
        mimeTypesByExtension.put("gif", Collections.singletonList("image/gif"));
        mimeTypesByExtension.put("gz", Collections.singletonList("application/gzip"));
        mimeTypesByExtension.put("gzip", Collections.singletonList("application/gzip"));
        mimeTypesByExtension.put("h", Collections.singletonList("text/x-h"));
        mimeTypesByExtension.put("hh", Collections.singletonList("text/x-h"));
        mimeTypesByExtension.put("html", Arrays.asList("text/html", "text/plain"));
        mimeTypesByExtension.put("htm", Arrays.asList("text/html", "text/plain"));
        mimeTypesByExtension.put("ical", Collections.singletonList("text/calendar"));
        mimeTypesByExtension.put("ics", Collections.singletonList("text/calendar"));
        mimeTypesByExtension.put("iiq", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("impress", Collections.singletonList("text/impress"));
        mimeTypesByExtension.put("jpeg", Collections.singletonList("image/jpeg"));
        mimeTypesByExtension.put("jpg", Collections.singletonList("image/jpeg"));
        mimeTypesByExtension.put("jps", Collections.singletonList("image/jpeg"));
        mimeTypesByExtension.put("js", Arrays.asList("application/javascript", "text/plain"));
        mimeTypesByExtension.put("json", Arrays.asList("application/json", "text/plain"));
        mimeTypesByExtension.put("k25", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("kdc", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("key", Collections.singletonList("application/x-iwork-keynote-sffkey"));
        mimeTypesByExtension.put("keynote", Collections.singletonList("application/x-iwork-keynote-sffkey"));
        mimeTypesByExtension.put("kra", Collections.singletonList("application/x-krita"));
        mimeTypesByExtension.put("m2t", Collections.singletonList("video/mp2t"));
        mimeTypesByExtension.put("m4v", Collections.singletonList("video/mp4"));
        mimeTypesByExtension.put("markdown", Collections.singletonList("text/markdown"));
        mimeTypesByExtension.put("mdown", Collections.singletonList("text/markdown"));
        mimeTypesByExtension.put("md", Collections.singletonList("text/markdown"));
        mimeTypesByExtension.put("mdb", Collections.singletonList("application/msaccess"));
        mimeTypesByExtension.put("mdwn", Collections.singletonList("text/markdown"));
        mimeTypesByExtension.put("mkd", Collections.singletonList("text/markdown"));
        mimeTypesByExtension.put("mef", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("mkv", Collections.singletonList("video/x-matroska"));
        mimeTypesByExtension.put("mobi", Collections.singletonList("application/x-mobipocket-ebook"));
        mimeTypesByExtension.put("mov", Collections.singletonList("video/quicktime"));
        mimeTypesByExtension.put("mp3", Collections.singletonList("audio/mpeg"));
        mimeTypesByExtension.put("mp4", Collections.singletonList("video/mp4"));
        mimeTypesByExtension.put("mpeg", Collections.singletonList("video/mpeg"));
        mimeTypesByExtension.put("mpg", Collections.singletonList("video/mpeg"));
        mimeTypesByExtension.put("mpo", Collections.singletonList("image/jpeg"));
        mimeTypesByExtension.put("msi", Collections.singletonList("application/x-msi"));
        mimeTypesByExtension.put("mts", Collections.singletonList("video/MP2T"));
        mimeTypesByExtension.put("mt2s", Collections.singletonList("video/MP2T"));
        mimeTypesByExtension.put("nef", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("numbers", Collections.singletonList("application/x-iwork-numbers-sffnumbers"));
        mimeTypesByExtension.put("odf", Collections.singletonList("application/vnd.oasis.opendocument.formula"));
        mimeTypesByExtension.put("odg", Collections.singletonList("application/vnd.oasis.opendocument.graphics"));
        mimeTypesByExtension.put("odp", Collections.singletonList("application/vnd.oasis.opendocument.presentation"));
        mimeTypesByExtension.put("ods", Collections.singletonList("application/vnd.oasis.opendocument.spreadsheet"));
        mimeTypesByExtension.put("odt", Collections.singletonList("application/vnd.oasis.opendocument.text"));
        mimeTypesByExtension.put("oga", Collections.singletonList("audio/ogg"));
        mimeTypesByExtension.put("ogg", Collections.singletonList("audio/ogg"));
        mimeTypesByExtension.put("ogv", Collections.singletonList("video/ogg"));
        mimeTypesByExtension.put("opus", Collections.singletonList("audio/ogg"));
        mimeTypesByExtension.put("orf", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("otf", Collections.singletonList("application/font-sfnt"));
        mimeTypesByExtension.put("pages", Collections.singletonList("application/x-iwork-pages-sffpages"));
        mimeTypesByExtension.put("pdf", Collections.singletonList("application/pdf"));
        mimeTypesByExtension.put("pfb", Collections.singletonList("application/x-font"));
        mimeTypesByExtension.put("pef", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("php", Collections.singletonList("application/x-php"));
        mimeTypesByExtension.put("pl", Collections.singletonList("application/x-perl"));
        mimeTypesByExtension.put("png", Collections.singletonList("image/png"));
        mimeTypesByExtension.put("pot", Collections.singletonList("application/vnd.ms-powerpoint"));
        mimeTypesByExtension.put("potm", Collections.singletonList("application/vnd.ms-powerpoint.template.macroEnabled.12"));
        mimeTypesByExtension.put("potx", Collections.singletonList("application/vnd.openxmlformats-officedocument.presentationml.template"));
        mimeTypesByExtension.put("ppa", Collections.singletonList("application/vnd.ms-powerpoint"));
        mimeTypesByExtension.put("ppam", Collections.singletonList("application/vnd.ms-powerpoint.addin.macroEnabled.12"));
        mimeTypesByExtension.put("pps", Collections.singletonList("application/vnd.ms-powerpoint"));
        mimeTypesByExtension.put("ppsm", Collections.singletonList("application/vnd.ms-powerpoint.slideshow.macroEnabled.12"));
        mimeTypesByExtension.put("ppsx", Collections.singletonList("application/vnd.openxmlformats-officedocument.presentationml.slideshow"));
        mimeTypesByExtension.put("ppt", Collections.singletonList("application/vnd.ms-powerpoint"));
        mimeTypesByExtension.put("pptm", Collections.singletonList("application/vnd.ms-powerpoint.presentation.macroEnabled.12"));
        mimeTypesByExtension.put("pptx", Collections.singletonList("application/vnd.openxmlformats-officedocument.presentationml.presentation"));
        mimeTypesByExtension.put("ps", Collections.singletonList("application/postscript"));
        mimeTypesByExtension.put("psd", Collections.singletonList("application/x-photoshop"));
        mimeTypesByExtension.put("py", Collections.singletonList("text/x-python"));
        mimeTypesByExtension.put("raf", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("rar", Collections.singletonList("application/x-rar-compressed"));
        mimeTypesByExtension.put("reveal", Collections.singletonList("text/reveal"));
        mimeTypesByExtension.put("rtf", Collections.singletonList("application/rtf"));
        mimeTypesByExtension.put("rw2", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("sgf", Collections.singletonList("application/sgf"));
        mimeTypesByExtension.put("sh-lib", Collections.singletonList("text/x-shellscript"));
        mimeTypesByExtension.put("sh", Collections.singletonList("text/x-shellscript"));
        mimeTypesByExtension.put("srf", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("sr2", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("svg", Arrays.asList("image/svg+xml", "text/plain"));
        mimeTypesByExtension.put("swf", Arrays.asList("application/x-shockwave-flash", "application/octet-stream"));
        mimeTypesByExtension.put("tar", Collections.singletonList("application/x-tar"));
        mimeTypesByExtension.put("tex", Collections.singletonList("application/x-tex"));
        mimeTypesByExtension.put("tgz", Collections.singletonList("application/x-compressed"));
        mimeTypesByExtension.put("tiff", Collections.singletonList("image/tiff"));
        mimeTypesByExtension.put("tif", Collections.singletonList("image/tiff"));
        mimeTypesByExtension.put("ttf", Collections.singletonList("application/font-sfnt"));
        mimeTypesByExtension.put("txt", Collections.singletonList("text/plain"));
        mimeTypesByExtension.put("vcard", Collections.singletonList("text/vcard"));
        mimeTypesByExtension.put("vcf", Collections.singletonList("text/vcard"));
        mimeTypesByExtension.put("vob", Collections.singletonList("video/dvd"));
        mimeTypesByExtension.put("wav", Collections.singletonList("audio/wav"));
        mimeTypesByExtension.put("webm", Collections.singletonList("video/webm"));
        mimeTypesByExtension.put("woff", Collections.singletonList("application/font-woff"));
        mimeTypesByExtension.put("wmv", Collections.singletonList("video/x-ms-wmv"));
        mimeTypesByExtension.put("xcf", Collections.singletonList("application/x-gimp"));
        mimeTypesByExtension.put("xla", Collections.singletonList("application/vnd.ms-excel"));
        mimeTypesByExtension.put("xlam", Collections.singletonList("application/vnd.ms-excel.addin.macroEnabled.12"));
        mimeTypesByExtension.put("xls", Collections.singletonList("application/vnd.ms-excel"));
        mimeTypesByExtension.put("xlsb", Collections.singletonList("application/vnd.ms-excel.sheet.binary.macroEnabled.12"));
        mimeTypesByExtension.put("xlsm", Collections.singletonList("application/vnd.ms-excel.sheet.macroEnabled.12"));
        mimeTypesByExtension.put("xlsx", Collections.singletonList("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        mimeTypesByExtension.put("xlt", Collections.singletonList("application/vnd.ms-excel"));
        mimeTypesByExtension.put("xltm", Collections.singletonList("application/vnd.ms-excel.template.macroEnabled.12"));
        mimeTypesByExtension.put("xltx", Collections.singletonList("application/vnd.openxmlformats-officedocument.spreadsheetml.template"));
        mimeTypesByExtension.put("xml", Arrays.asList("application/xml", "text/plain"));
        mimeTypesByExtension.put("xrf", Collections.singletonList("image/x-dcraw"));
        mimeTypesByExtension.put("yaml", Arrays.asList("application/yaml", "text/plain"));
        mimeTypesByExtension.put("yml", Arrays.asList("application/yaml", "text/plain"));
        mimeTypesByExtension.put("zip", Collections.singletonList("application/zip"));
    }

    /**
     * Lowercased text after the last dot, or null when there is no dot or the only dot is the
     * first character: "Movie.MKV" gives "mkv", "archive.tar.gz" gives "gz", ".nomedia" gives
     * null. toLowerCase uses the default locale.
     */
    @Nullable
    public static String getLowerCaseExtension(@NonNull String filename)
    {
        final int dotPos = filename.lastIndexOf('.');

        return dotPos > 0 ? filename.substring(dotPos + 1).toLowerCase() : null;
    }

    /**
     * Pads only 1 through 9 with a leading zero: 7 gives "07", while 0 stays "0" and negatives and
     * values of 10 or more are unchanged.
     */
    public static String formatTwoDigits(int value) {
        return value < 10 && value > 0 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * The plural unit is used only above 1, so 0 and 1 read singular. In "%1s %2s" the digits are
     * minimum field widths, not argument positions, so 5 gives "05" followed by a space and the
     * unit.
     */
    public static String formatSelectCount(Context context, int value) {
        String unit = value > 1 ? context.getString(R.string.str_selects) : context.getString(R.string.str_select);
        return String.format("%1s %2s", formatTwoDigits(value), unit);
    }

    /**
     * Same layout and plural rule as formatSelectCount with the item labels: 1 gives "01" and the
     * singular label.
     */
    public static String formatItemCount(Context context, int value) {
        String unit = value > 1 ? context.getString(R.string.lbl_items) : context.getString(R.string.lbl_item);
        return String.format("%1s %2s", formatTwoDigits(value), unit);
    }


    /**
     * Checks presence only: a package with that id counts whether enabled or not, unlike
     * isVideoPlayerInstalled.
     */
    public static boolean isProInstalled() {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        try {
            pm.getPackageInfo("com.obralix.videodownloader.pro.pro", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e1) {
            return false;
        }
    }

    /**
     * Same market-then-web order as openVideoPlayerStore, but the fallback has no catch, so when
     * neither handler exists the exception reaches the caller. Starts from an Activity, so no
     * NEW_TASK flag is set.
     */
    public static void openProVersionStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + "details?id=com.obralix.videodownloader.pro.pro")));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + "details?id=com.obralix.videodownloader.pro.pro")));
        }
    }
}
