/*
 * Gives the app one greenDAO session: initDB opens the database and keeps a new session, and
 * getDaoSession returns it. getDaoSession returns null before initDB, and a later initDB swaps in
 * a new session.
 */
package com.zalnerel.android.palm.local_p_db_module.db.greenDao;

import android.content.Context;

/**
 * Holds the app's greenDAO session on the "palm.db" database.
 */
public class DbManager {

    private static final String DB_NAME = "palm.db";

    private static final DbManager instance = new DbManager();

    private DaoSession daoSession;

    private DbManager() {
    }

    public static DbManager getInstance() {
        return instance;
    }

    /**
     * Opens (creating it if needed) the database and starts a new session on it.
     */
    public void initDB(Context context) {
        // DevOpenHelper drops and recreates all tables when the schema version changes, so stored
        // rows are lost at that point.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
