/*
 * Lazily created singleton: the first getInstance opens or creates the database through
 * DaoMaster's helper and keeps one session that every caller reuses.
 */
package com.melrarel.cloudhome.utils;

import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.db.DaoMaster;
import com.melrarel.cloudhome.db.DaoSession;

/**
 * The app's one database ("cloudhome.db") and its session.
 */
public class DaoManager {

    private static DaoManager sInstance;
    private final DaoSession daoSession;

    private DaoManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MyApplication.getInstance(), "cloudhome.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Synchronized so two threads cannot both open the database.
     */
    public static synchronized DaoManager getInstance() {
        if (sInstance == null) {
            sInstance = new DaoManager();
        }
        return sInstance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
