/*
 * Keeps queued statistics events in an SQLite table so they can be sent later; each row holds a
 * URL, a method, an optional body, an attempt count and a creation time. The constructor
 * initialises DbHelper, derives the table name and makes sure the table and its body column exist.
 * Every other method opens the database through the DbHelper singleton and closes it in a finally
 * block, so each call is its own open/close cycle. getOldestEvent reads in creation-time order,
 * and updateCreatedAtToNow moves a row to the back of that order.
 */
package com.airpush.injector.internal.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.NetworksMethods;
import com.airpush.injector.internal.common.db.DbHelper;
import com.airpush.injector.internal.common.utils.ByteUtils;

public class StatisticsDbStorage implements IStatisticsStorage {

    /**
     * Static, so each new instance overwrites it. genTableName depends only on the runtime class's
     * canonical name, so instances of this class all compute the same value.
     */
    private static String tableName;

    /**
     * COLUMN_ID is an INTEGER PRIMARY KEY and genContent never sets it, so SQLite assigns the id
     * when add inserts a row.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "b";
    private static final String COLUMN_METHOD = "c";
    private static final String COLUMN_SEND_TRYS_COUNT = "d";
    private static final String COLUMN_BODY = "f";
    private static final String COLUMN_CREATED_AT = "e";

    /**
     * DbHelper.init has to come first, because createTableIfNotExists fetches the singleton. The
     * table must exist before any other method runs.
     */
    StatisticsDbStorage(@NonNull Context context){
        DbHelper.init(context);
        tableName = genTableName();
        createTableIfNotExists(tableName);
    }

    @Nullable
    @Override
    public StatisticsEvent getOldestEvent(){
        DbHelper db = DbHelper.getInstance();
        Cursor cursor = null;
        try {
            cursor = db
                    .openDatabase()
                    .query(tableName, null, null, null, null, null, COLUMN_CREATED_AT + " ASC");
            if (cursor.moveToFirst()) {
                return readEvent(cursor);
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
            db.closeDatabase();
        }


        return null;
    }

    @Override
    public void incrementSendAttemptsCount(int id) {
        // This read checks that the row exists and supplies the current count, so a stored 2 is
        // written back as 3; a missing id does nothing. The read and the update are separate
        // database sessions, not one transaction.
        StatisticsEvent event = getEventById(id);
        if (event == null) return;
        DbHelper db = DbHelper.getInstance();

        try {
            ContentValues content = new ContentValues();
            content.put(COLUMN_SEND_TRYS_COUNT, event.getSendAttemptsCount()+1);
            db.openDatabase().update(tableName,
                    content,
                    COLUMN_ID + " = ?",
                    new String[]{"" + id});
        } finally {
            db.closeDatabase();
        }
    }

    @Override
    public void updateCreatedAtToNow(int id) {
        // After this update the row sorts last, so getOldestEvent returns it only once every older
        // row is gone.
        StatisticsEvent event = getEventById(id);
        if (event == null) return;
        DbHelper db = DbHelper.getInstance();

        try {
            ContentValues content = new ContentValues();
            content.put(COLUMN_CREATED_AT, System.currentTimeMillis());
            db.openDatabase().update(tableName,
                    content,
                    COLUMN_ID + " = ?",
                    new String[]{"" + id});
        } finally {
            db.closeDatabase();
        }
    }

    @Override
    public void add(@NonNull StatisticsEvent event){
        DbHelper db = DbHelper.getInstance();

        try {
            db
                    .openDatabase()
                    .insertWithOnConflict(tableName, null,
                        genContent(event),
                        SQLiteDatabase.CONFLICT_REPLACE);

        } finally {
            db.closeDatabase();
        }
    }

    @Override
    public boolean remove(int id){
        DbHelper db = DbHelper.getInstance();
        try {
            // True only if a row with that id was deleted; an unknown id gives false.
            return db.openDatabase().delete(tableName, COLUMN_ID + " = ?", new String[]{"" + id}) > 0;
        } finally {
            db.closeDatabase();
        }
    }

    /**
     * Works like getOldestEvent but filters by _id; it gives null when no row matches.
     */
    private StatisticsEvent getEventById(int id){
        DbHelper db = DbHelper.getInstance();
        Cursor cursor = null;
        try {
            cursor = db.openDatabase().query(
                    tableName,
                    null,
                    COLUMN_ID + " = ?",
                    new String[]{"" + id},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                return readEvent(cursor);
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
            db.closeDatabase();
        }


        return null;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The stored
     * method string is turned back into a NetworksMethods value, and the body is null when none
     * was stored.
     */
    private StatisticsEvent readEvent(Cursor cursor){
        String urlString = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
        String method = cursor.getString(cursor.getColumnIndex(COLUMN_METHOD));
        int sendAttemptsCount = cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_TRYS_COUNT));
        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        byte[] postBody = cursor.getBlob(cursor.getColumnIndex(COLUMN_BODY));

        return new StatisticsEvent(urlString,
                NetworksMethods.fromString(method), postBody, sendAttemptsCount, id);
    }




    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a table without column f
     * would stay without it. The column check that follows adds the column with ALTER TABLE, and
     * rows already there get a null body.
     */
    private void createTableIfNotExists(String tableName) {
        DbHelper db = DbHelper.getInstance();
        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY , "
                + COLUMN_URL + " TEXT , "
                + COLUMN_METHOD + " TEXT , "
                + COLUMN_SEND_TRYS_COUNT + " INTEGER , "
                + COLUMN_BODY + " BLOB , "
                + COLUMN_CREATED_AT + " INTEGER)";
        try {
            SQLiteDatabase database = db.openDatabase();
            database.execSQL(CREATE_TABLE);
            final boolean containsBody = existsColumnInTable(database, COLUMN_BODY);
            if (!containsBody){
                addBodyColumn(database);
            }
        } finally {
            db.closeDatabase();
        }

    }
    /**
     * The name is "F" followed by ByteUtils.md5 of this class's canonical name and a fixed string,
     * so it stays the same across runs while the class name does.
     */
    private String genTableName(){
        return "F" + ByteUtils.md5(getClass().getCanonicalName(), "lDQMC7i14FyTu2eiAG");

    }

    private ContentValues genContent(StatisticsEvent item){

        ContentValues content = new ContentValues();

        // getUrl must not be null here, since toString is called on it.
        content.put(COLUMN_URL, item.getUrl().toString());
        content.put(COLUMN_METHOD, item.getMethod());
        content.put(COLUMN_SEND_TRYS_COUNT, item.getSendAttemptsCount());
        content.put(COLUMN_BODY, item.getPostBody());
        content.put(COLUMN_CREATED_AT, System.currentTimeMillis());

        return content;
    }

    private void addBodyColumn(SQLiteDatabase database) {
        String sql = "ALTER TABLE "  + tableName+ " ADD COLUMN " + COLUMN_BODY + " BLOB;";
        database.execSQL(sql);
    }

    /**
     * Any error while probing is logged and treated as a missing column, so the caller then tries
     * ALTER TABLE.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String columnToCheck) {
        Cursor cursor = null;
        try {
            // Query no rows, only the column layout
            cursor = inDatabase.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            return cursor.getColumnIndex(columnToCheck) != -1;
        } catch (Exception e) {
            Logger.logInternalError(e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

}
