/*
 * Base for preference stores: a subclass names its SharedPreferences file and gets private-mode
 * preferences plus one editor shared by all of its setters.
 */
package com.obralix.videodownloader.ui.screen_player.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;
    protected Context context;

    public BasePreferences(Context context) {
        // Only the application context is kept, so the store does not hold on to an activity
        // passed in here.
        this.context = context.getApplicationContext();
        // getPrefName is called from this constructor, before any subclass fields are set, so its
        // implementation must not depend on them.
        prefs = context.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    abstract protected String getPrefName();
}
