package com.obralix.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: reading the database file and finding a started activity. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The first column of each row, read from the database file past greenDAO's session cache. */
    public static List<String> column(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("video-downloader").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        } finally {
            db.close();
        }
        return values;
    }

    /** The next activity started for the given action or class, past others (the storage permission prompt). */
    public static Intent started(Activity activity, String actionOrClass) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (actionOrClass.equals(intent.getAction())
                    || (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }
}
