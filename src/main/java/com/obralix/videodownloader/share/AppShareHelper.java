/*
 * Opens store pages, an email problem report and a share chooser for the app, each through an
 * implicit intent started from the given context. Store links try the market scheme first and
 * retry with the web store address when no activity handles it. The developer page needs the store
 * path held in the static developerId. While that is empty, openDeveloperPage shows a progress
 * dialog and fetches it on an IO thread. The callback then stores the result and opens the store,
 * falling back to a built-in path. The share chooser holds one targeted intent for each known app
 * keyword found on the device.
 */
package com.obralix.videodownloader.share;

import io.reactivex.disposables.Disposable;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.MoreAppInfo;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.util.MediaUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class AppShareHelper {

	/**
	 * Used as the subject of every targeted share intent built by createShareIntent.
	 */
	public static String appName = "Video Downloader";
	private static String developerId = "";

	public static void rateApp(Context c) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a non-Activity context such as the application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			intent.setData(Uri.parse("market://details?id=com.obralix.videodownloader.pro"));
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No Play Store app, fall back to the web store
			try {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.videodownloader.pro"));
				// A failure here is caught and ignored, so the call returns without opening
				// anything and no error reaches the caller.
				c.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	private static void openDeveloperStore(Context context) {
		String developerRequest = developerId;
		// No loaded path yet, so the built-in developer path is used instead.
		if (developerId.isEmpty())
			developerRequest = "developer?id=Example+Studio";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			intent.setData(Uri.parse("market://" + developerRequest));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				intent.setData(Uri.parse("https://play.google.com/store/apps/" + developerRequest));
				context.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	public static void sendReport(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/email");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@videoapp.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " +
				context.getString(com.utility.R.string.app_name));
		// The two leading blank lines leave room above the device info block for the user's own
		// message.
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n---- Device Info ----\n" + UtilsLib.getInfoDevices(context));

		// Unlike the store methods, this start is not wrapped in a try, so the chooser call is the
		// only guard.
		context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.lbl_report_problem)));
	}

	/**
	 * Returns silently on a null context; when no keyword matches any installed activity, nothing
	 * is shown.
	 */
	public static void shareApp(Context context) {
		if (context == null) {
			return;
		}
		List<Intent> targetedShareIntents = new ArrayList<>();
		for (String name : new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"}) {
			Intent shareIntent = createShareIntent(context, name);
			if (shareIntent != null) {
				targetedShareIntents.add(shareIntent);
			}
		}
		if (!targetedShareIntents.isEmpty()) {
			try {
				// The first found intent becomes the chooser's main target and the rest go in as
				// initial intents, so each found app appears once. Example: if facebook, line and
				// gmail match, facebook is the target and the other two are extras.
				Intent chooserIntent =
						Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.lbl_share));
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
				context.startActivity(chooserIntent);
			} catch (Exception e) {
			}
		}
	}

	// Builds a share intent aimed at the first activity whose package or class name contains the keyword
	private static Intent createShareIntent(Context context, String packageName) {
		// Returns null when no activity handles the query or none matches the keyword, so shareApp
		// can skip it.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The type is set before the query, so it decides which activities are listed for
		// matching.
		if (packageName.equals("gmail"))
			shareIntent.setType("*/*");
		else
			shareIntent.setType("text/plain");
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			boolean found = false;
			for (ResolveInfo info : resInfo) {
				// Only the installed names are lowercased; the keywords passed in are already
				// lowercase, so the match ignores case. The first match wins and ends the loop.
				if (info.activityInfo.packageName.toLowerCase().contains(packageName) ||
						info.activityInfo.name.toLowerCase().contains(packageName)) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.obralix.videodownloader.pro");
					// Restricts the intent to the matched app's package, so it opens that app
					// rather than a chooser.
					shareIntent.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {
				return null;
			}
			return shareIntent;
		}
		return null;
	}

	/**
	 * With a known path the store opens at once; otherwise the fetch below runs first and its
	 * callbacks open the store.
	 */
	public static void openDeveloperPage(Context context) {
		if (!TextUtils.isEmpty(developerId)) {
			openDeveloperStore(context);
			return;
		}
		// Load the developer page id first, then open the store page
		MediaUtils.showProgress(context, context.getString(R.string.msg_please_wait));
		Disposable disposable = DataManager.getInstance()
				.getDataSource()
				.fetchMoreApps()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(moreAppInfo -> onDeveloperLoaded(context, moreAppInfo),
						throwable -> onDeveloperLoadError(context, throwable));
		// Hands the subscription to the application object instead of keeping it in this static
		// helper.
		BaseApplication.getInstance().addDisposable(disposable);
	}

	/**
	 * Runs on the main thread because of observeOn; the progress dialog is dismissed before the
	 * store opens, and a null result leaves developerId as it was.
	 */
	private static void onDeveloperLoaded(Context context, MoreAppInfo moreAppInfo) throws Exception {
		MediaUtils.dismissProgress();
		if (moreAppInfo != null) {
			developerId = moreAppInfo.moreApp;
		}
		openDeveloperStore(context);
	}

	/**
	 * Logs the failure, then still opens the store with whatever developerId holds, so the user
	 * reaches a developer page either way.
	 */
	private static void onDeveloperLoadError(Context context, Throwable throwable) throws Exception {
		DebugLog.loge(throwable.getMessage());
		MediaUtils.dismissProgress();
		openDeveloperStore(context);
	}
}
