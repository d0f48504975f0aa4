/*
 * Keeps one app-wide SQLite helper whose database is a prebuilt asset copied into the app's
 * database path, plus static shortcuts for reading and writing. Construction calls createDataBase,
 * which opens the existing file and compares its version table with DB_VERSION. A missing or
 * outdated file is overwritten by the asset, and favorites read from an outdated copy are written
 * back afterwards through the favorites field. The static helpers go through getInstance, which
 * returns null until initInstance has run.
 */
package com.briletec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.briletec.masks.model.Favorite;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "masks.sqlite";
    /**
     * Must equal the num stored in the bundled asset's version table. An installed file reporting
     * 1 while this is 2 fails checkVersion, so its favorites are saved and the asset is copied
     * over it.
     */
    private static final int DB_VERSION = 2;

    private static DbHelper instance;

    /**
     * Non-null only between checkDataBase finding an outdated file and createDataBase restoring
     * the favorites into the fresh copy.
     */
    private ArrayList<Integer> favorites = null;

    private String dbPath = null;
    private final Context context;

    public static DbHelper getInstance() {
        return instance;
    }

    public static void initInstance(Context context) {
        if (instance == null)
            instance = new DbHelper(context);
    }

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        dbPath = context.getDatabasePath(DB_NAME).getPath();
        try {
            // Runs inside the constructor, so the copied database is in place before the singleton
            // is handed out; an IOException becomes an Error.
            createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Opening and closing through the helper first creates the database file and its
            // folder at dbPath, so the FileOutputStream in copyDataBase has somewhere to write.
            SQLiteDatabase dbRead = this.getReadableDatabase();
            dbRead.close();
            try {
                copyDataBase();
                if (favorites != null) {
                    Favorite.setFavorites(this.getWritableDatabase(), favorites);
                    favorites = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase() {
        SQLiteDatabase db = null;
        try {
            // An SQLiteException here means no usable file yet, and checkDataBase then returns
            // false.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // outdated database: keep the favorites so they survive the recopy
            if (!checkVersion()) {
                favorites = Favorite.getFavorites(db);
                db.close();
                db = null;
            }
        } catch (SQLiteException e) {
            //database doesn't exist yet.
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    /**
     * Returns true only when the first row's num equals DB_VERSION; an empty table or an
     * SQLException yields false, which triggers a recopy.
     */
    private boolean checkVersion() {
        boolean rv = false;
        String checkQuery = "SELECT num FROM version";
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = this.getReadableDatabase();
            c = db.rawQuery(checkQuery, null);
            if (c.moveToFirst()) {
                rv = c.getInt(0) == DB_VERSION;
            }
        } catch (SQLException sqexc) {
            sqexc.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }

        return rv;
    }

    private void copyDataBase() throws IOException {

        InputStream myInput = context.getAssets().open(DB_NAME);

        OutputStream myOutput = new FileOutputStream(dbPath);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public interface OnQueryListener {
        void onQuery(Cursor c);
    }

    /**
     * For reading from database.
     */
    public static void query(String sql, String[] params, OnQueryListener listener) {
        query(DbHelper.getInstance().getReadableDatabase(), sql, params, listener);
    }

    /**
     * The listener is called once, with the cursor on the first row, and only if the result has
     * rows. It must read everything it needs before returning, because the cursor is closed in
     * finally.
     */
    public static void query(SQLiteDatabase db, String sql, String[] params, OnQueryListener listener) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, params);
            if (c.moveToFirst()) {
                listener.onQuery(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * True when the query returns at least one row.
     */
    public static boolean exists(String sql, String... params) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            c = db.rawQuery(sql, params);
            return c.moveToFirst();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * For writing in database.
     */
    public static void execute(String sql, Object... params) {
        execute(getInstance().getWritableDatabase(), sql, params);
    }

    public static void execute(SQLiteDatabase db, String sql, Object... params) {
        db.execSQL(sql, params);
    }
}
