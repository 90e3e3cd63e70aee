/*
 * Opens the named greenDAO database through DaoMaster.OpenHelper, whose onCreate builds the
 * tables; only onUpgrade is overridden.
 */
package com.obralix.videodownloader.data.database;

import android.content.Context;

import com.obralix.videodownloader.data.models.DaoMaster;

public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    // Upgrades leave the existing tables as they are.
    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
    }
}
