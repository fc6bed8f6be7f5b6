/*
 * Opens the greenDAO database through DaoMaster.DevOpenHelper under the given name. The onUpgrade
 * override only delegates to the superclass, so schema upgrades behave exactly as DevOpenHelper
 * defines them.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavel.sxshgps_haixin_sdk.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class SqliteOpenHelper extends DaoMaster.DevOpenHelper {
    public SqliteOpenHelper(Context context, String name) {
        super(context, name);
    }

    public SqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
