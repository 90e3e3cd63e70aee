/*
 * Keeps the app's user settings and badge counters in one private SharedPreferences file, with a
 * getter and setter for each key. Each setter writes one key through an editor and apply(), so
 * later reads on this object see the new value at once while the disk write runs in the
 * background. Getters return a fixed default when a key was never written, and most methods fall
 * back to a constant when the preferences object is null. The download badge is recomputed from
 * the data repository, and the completed badge is adjusted relative to its stored count.
 */
package com.obralix.videodownloader.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.util.MediaUtils;

public class AppPreferences {
    /**
     * Opened once in the constructor; every key below lives in this same file, so key strings must
     * stay distinct.
     */
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("videodownloader_pref", Context.MODE_PRIVATE);
    }

    public void setShowExitDialog(boolean isShow) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_show_exit_dialog", isShow);
            editor.apply();
        }
    }

    public boolean isShowExitDialog() {
        // Defaults to true, so the dialog shows until it is turned off; without a preferences
        // object this returns false.
        return prefs != null && prefs.getBoolean("pref_show_exit_dialog", true);
    }

    public void setShowAskProDialog(boolean isShow) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_show_ask_pro_dialog", isShow);
            editor.apply();
        }
    }

    public boolean isShowAskProDialog() {
        return prefs != null && prefs.getBoolean("pref_show_ask_pro_dialog", true);
    }

    public void setOpenCount(int opencount) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_count_open_app", opencount);
            editor.apply();
        }
    }

    public int getOpenCount() {
        // Returns 0 until setOpenCount stores a value.
        return prefs.getInt("pref_count_open_app", 0);
    }

    public void setHomePage(String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_home_page", value);
            editor.apply();
        }
    }

    public String getHomePage() {
        if (prefs != null)
            return prefs.getString("pref_home_page", "");

        return "";
    }

    public String getCustomHomePage() {
        // An unset custom home page reads as a built-in default address; the empty string comes
        // back only when there is no preferences object.
        if (prefs != null)
            return prefs.getString("pref_cus_home_page", "https://google.com");

        return "";
    }

    public void setCustomHomePage(String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_cus_home_page", value);
            editor.apply();
        }
    }

    public void setLocation(String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_location", value);
            editor.apply();
        }
    }

    public String getLocation() {
        if (prefs != null)
            return prefs.getString("pref_location", MediaUtils.getDownloadDirectory());
        return "";
    }

    public void setSearchEngine(int value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_search_engine", value);
            editor.apply();
        }
    }

    public int getSearchEngine() {
        if (prefs != null)
            return prefs.getInt("pref_search_engine", 1);
        return 1;
    }

    public void setCustomSearchEngine(String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_search_engine_custom", value);
            editor.apply();
        }
    }

    public String getCustomSearchEngine() {
        if (prefs != null)
            return prefs.getString("pref_search_engine_custom", "");
        return "";
    }

    public void setSavePassword(boolean b) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_save_password", b);
            editor.apply();
        }
    }

    public boolean isSavePassword() {
        if (prefs != null) {
            // Defaults to true both when the key is unset and when there is no preferences object.
            return prefs.getBoolean("pref_save_password", true);
        }
        return true;
    }

    // The stored count is taken from the repository; the argument is not used.
    public void updateBadgerDownload(int value) {
        // Counts downloads through the repository held by DataManager, synchronously on the
        // calling thread.
        int badge = DataManager.getInstance().getRepository().countDownloadsByStatus();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_BADGER_DOWNLOAD", badge);
        editor.apply();
    }

    public int getBadgerDownload() {
        if (prefs != null) {
            return prefs.getInt("PREF_BADGER_DOWNLOAD", 0);
        }
        return 0;
    }

    // action 1 increments the badge, 2 decrements it (never below zero), any other value resets it to 0
    public void updateBadgerComplete(int action) {
        if (prefs != null) {
            // Action 0 and unrecognised actions leave this at 0, so both reset the stored badge.
            int badge = 0;
            if (action == 0) {
                badge = 0;
            } else if (action == 1) {
                // Read then write: a stored 4 with action 1 becomes 5.
                badge = getBadgerComplete() + 1;
            } else if (action == 2) {
                badge = getBadgerComplete();
                // Decrementing an empty badge returns before writing, so it stays at 0; a stored 3
                // with action 2 becomes 2.
                if (badge == 0) return;
                badge--;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PREF_BADGER_COMPLETE", badge);
            editor.apply();
        }
    }

    public int getBadgerComplete() {
        if (prefs != null) {
            return prefs.getInt("PREF_BADGER_COMPLETE", 0);
        }
        return 0;
    }

    public void setSelectedIndex(int index) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_selected_index", index);
            editor.apply();
        }
    }

    public void setStartTab(int tab) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_start_tab", tab);
            editor.apply();
        }
    }

    public void setTabCount(int count) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_tab_count", count);
            editor.apply();
        }
    }

}
