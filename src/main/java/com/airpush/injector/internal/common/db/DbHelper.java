package com.airpush.injector.internal.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one shared database. Each openDatabase is paired with a closeDatabase; the database
 * closes when the last user closes it, so several threads can use it together.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "injector.db";
    private static final int DB_VERSION = 1;

    private static DbHelper instance;
    private int openCounter;
    private SQLiteDatabase database;

    private DbHelper(Context ctx) {
        super(ctx.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized void init(Context ctx) {
        if (instance == null) instance = new DbHelper(ctx);
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DbHelper.class.getSimpleName() + " is not initialized, call init(Context ctx) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (++openCounter == 1) database = getWritableDatabase();
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCounter == 0) database.close();
    }

    /**
     * Tables are created by their storages.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
