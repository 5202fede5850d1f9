/*
 * SQLite access to two tables: camera, keyed by device id, and firstpic, which holds paths per
 * device id. Callers call open before any query or write and close afterwards, because every
 * method uses the handle that open stored. BridgeService reads and closes the returned cursor
 * before it closes the database.
 */
package ipcam.demo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cameras the user added, and the first snapshot of each, in SQLite.
 */
public class DatabaseUtil {
    public static final String KEY_DID = "did";
    public static final String KEY_NAME = "name";
    public static final String KEY_USER = "user";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_PATH = "path";
    private static final String TABLE_CAMERA = "camera";
    private static final String TABLE_FIRSTPIC = "firstpic";

    private final Helper helper;
    private SQLiteDatabase db;

    public DatabaseUtil(Context context) {
        helper = new Helper(context);
    }

    public DatabaseUtil open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public Cursor fetchAllCameras() {
        // Ordered by rowid, which SQLite assigns on insert.
        return db.query(TABLE_CAMERA, new String[]{KEY_DID, KEY_NAME, KEY_USER, KEY_PWD}, null, null, null, null, "rowid");
    }

    public long createCamera(String name, String did, String user, String pwd) {
        ContentValues v = new ContentValues();
        v.put(KEY_DID, did);
        v.put(KEY_NAME, name);
        v.put(KEY_USER, user);
        v.put(KEY_PWD, pwd);
        // insert returns the new rowid, or -1 on failure, for example when the did already exists
        // as the primary key.
        return db.insert(TABLE_CAMERA, null, v);
    }

    public boolean deleteCamera(String did) {
        // The snapshot rows are removed first. firstpic has no key, so one did may have several
        // rows, and all of them go. The result reports only whether a camera row was deleted.
        db.delete(TABLE_FIRSTPIC, KEY_DID + "=?", new String[]{did});
        return db.delete(TABLE_CAMERA, KEY_DID + "=?", new String[]{did}) > 0;
    }

    public Cursor queryFirstpic(String did) {
        return db.query(TABLE_FIRSTPIC, new String[]{KEY_DID, KEY_PATH}, KEY_DID + "=?", new String[]{did}, null, null, null);
    }

    public long addFirstpic(String did, String path) {
        ContentValues v = new ContentValues();
        v.put(KEY_DID, did);
        v.put(KEY_PATH, path);
        return db.insert(TABLE_FIRSTPIC, null, v);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 of ipcam.db. onCreate builds both tables when the file is first created.
            super(context, "ipcam.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE camera (did TEXT PRIMARY KEY, name TEXT, user TEXT, pwd TEXT)");
            db.execSQL("CREATE TABLE firstpic (did TEXT, path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
