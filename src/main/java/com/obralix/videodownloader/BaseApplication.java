/*
 * Initializes process-wide services at startup and holds static state that other code reads and
 * writes. onCreate publishes the instance and sets up the data manager, the utility library, a
 * crash handler and the downloader with its database on. It then registers for process lifecycle
 * events that flip isInForeground. A crash is logged and ends in either a scheduled relaunch of
 * MainActivity or a plain exit, chosen by a restart counter kept in shared preferences.
 */
package com.obralix.videodownloader;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.Utils;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.settings.LanguageHelper;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication implements LifecycleObserver {
	private static BaseApplication instance;
	private io.reactivex.disposables.CompositeDisposable disposables;

	public static int lastSelectedIndex = -1;
	public static long lastResetTime = -1;
	public static int lastStatusCode = -1;
	/**
	 * Set by the process lifecycle callbacks at the end of the class, so it follows the whole app
	 * rather than one activity.
	 */
	public static boolean isInForeground = false;
	public static int toastOffsetY = 0;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other initializers run, so code they call can already use
		// getInstance.
		instance = this;
		DebugLog.DEBUG = false;
		DataManager.getInstance().init(getApplicationContext());

		Utils.init(this);
		initCrashHandler();

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		PRDownloader.initialize(this, PRDownloaderConfig.newBuilder()
				.setDatabaseEnabled(true)
				.build());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageHelper.wrapWithSavedLanguage(this);
	}

	public void addDisposable(io.reactivex.disposables.Disposable disposable) {
		if (disposables == null) {
			disposables = new io.reactivex.disposables.CompositeDisposable();
		}
		disposables.add(disposable);
	}

	@SuppressLint("MissingPermission")
	private void initCrashHandler() {
		CrashUtils.init((s, e) -> onCrash(s, e));
	}

	private void onCrash(String s, Throwable e) {
		DebugLog.loge(e);
		restartApp();
	}

	// Restarts the app after a crash, at most three times in a row
	private void restartApp() {
		// Counter trace: crashes one to three find 0, 1 and 2 stored, pass the check, raise it to
		// 1, 2 and 3 and schedule a relaunch. The fourth crash finds 3, resets it to 0 and exits
		// without relaunching. Within this class the counter returns to 0 only on that path.
		if (!canAutoRestart()) {
			SharedPreference.setInt(this, "AUTO_RESTART", 0);
			exitApp();
		} else {
			incrementRestartCount();
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (mgr == null) {
				return;
			}
			// The alarm is held by the system, so it still delivers the pending intent and starts
			// MainActivity after exitApp has killed this process.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1, pendingIntent);
			exitApp();
		}
	}

	private void exitApp() {
		ActivityUtils.finishAllActivities();
		Process.killProcess(Process.myPid());
		System.exit(1);
	}

	private boolean canAutoRestart() {
		return SharedPreference.getInt(this, "AUTO_RESTART", 0) < 3;
	}

	private void incrementRestartCount() {
		SharedPreference.setInt(this, "AUTO_RESTART", SharedPreference.getInt(this, "AUTO_RESTART", 0) + 1);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		DataManager.getInstance().reset();

		if (disposables != null) {
			disposables.clear();
		}
	}

	/**
	 * Puts the -1 markers back. toastOffsetY and isInForeground are not touched.
	 */
	public static void resetState() {
		lastSelectedIndex = -1;
		lastResetTime = -1;
		lastStatusCode = -1;
	}


	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		isInForeground = true;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground() {
		isInForeground = false;
	}
}
