/*
 * Keeps favourite masks as MaskID rows in a Favorites table, read and changed through DbHelper.
 * getAll joins those rows with Masks to build full Mask objects in Favorites.ID order. The
 * overloads taking an SQLiteDatabase let getFavorites and setFavorites read a list of IDs and
 * insert it again on a handle the caller supplies.
 */
package com.briletec.masks.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briletec.database.DbHelper;

import java.util.ArrayList;

public class Favorite {

    /**
     * Favorites rows whose MaskID has no matching Masks row are dropped by the join.
     */
    public static ArrayList<Mask> getAll() {
        final ArrayList<Mask> result = new ArrayList<Mask>();
        String sql = "SELECT Masks.ID, CategoryID, Name, ImageName, ShortDescription, Description, Instruction, Effect, Time " +
                "FROM Favorites, Masks WHERE Favorites.MaskID = Masks.ID ORDER BY Favorites.ID";
        DbHelper.query(sql, null, new DbHelper.OnQueryListener() {
            @Override
            public void onQuery(Cursor c) {
                int idIndex = c.getColumnIndex("ID");
                int categoryIdIndex = c.getColumnIndex("CategoryID");
                int nameIndex = c.getColumnIndex("Name");
                int imageNameIndex = c.getColumnIndex("ImageName");
                int shortDescriptionIndex = c.getColumnIndex("ShortDescription");
                int descriptionIndex = c.getColumnIndex("Description");
                int instructionIndex = c.getColumnIndex("Instruction");
                int effectIndex = c.getColumnIndex("Effect");
                int timeIndex = c.getColumnIndex("Time");

                do {
                    Mask mask = new Mask(c.getInt(idIndex),
                            c.getInt(categoryIdIndex),
                            c.getString(nameIndex),
                            c.getString(imageNameIndex),
                            c.getString(shortDescriptionIndex),
                            c.getString(descriptionIndex),
                            c.getString(instructionIndex),
                            c.getString(effectIndex),
                            c.getInt(timeIndex));

                    result.add(mask);

                } while (c.moveToNext());
            }
        });

        return result;
    }

    /**
     * True only when the Favorites table has no rows at all.
     */
    public static boolean isEmpty() {
        String sql = "SELECT ID FROM Favorites";
        return !DbHelper.exists(sql);
    }

    /**
     * Neither overload checks isFavorite first, so adding one mask twice stores two rows unless
     * the schema refuses.
     */
    public static void add(int maskId) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        add(db, maskId);
    }

    public static void add(SQLiteDatabase db, int maskId) {
        String sql = "INSERT INTO Favorites(MaskID) VALUES (?);";
        DbHelper.execute(db, sql, maskId);
    }

    /**
     * Deletes every row for the mask, so duplicates from repeated add calls go together.
     */
    public static void remove(int maskId) {
        String sql = "DELETE FROM Favorites WHERE MaskID = ?;";
        DbHelper.execute(sql, maskId);
    }

    public static void removeAll() {
        String sql = "DELETE FROM Favorites;";
        DbHelper.execute(sql);
    }

    public static boolean isFavorite(int maskId) {
        String sql = "SELECT ID FROM Favorites WHERE MaskID = ?";
        // The ID is turned into a string because the selection arguments are strings.
        return DbHelper.exists(sql, maskId + "");
    }

    /**
     * No ORDER BY, so IDs come in whatever order the database yields, duplicates kept.
     */
    public static ArrayList<Integer> getFavorites(SQLiteDatabase db) {
        final ArrayList<Integer> result = new ArrayList<Integer>();
        String sql = String.format("SELECT MaskID FROM Favorites");

        DbHelper.query(db, sql, null, new DbHelper.OnQueryListener() {
            @Override
            public void onQuery(Cursor c) {
                int maskIdIndex = c.getColumnIndex("MaskID");
                do {
                    result.add(c.getInt(maskIdIndex));
                } while (c.moveToNext());
            }
        });

        return result;
    }

    /**
     * Existing rows are not cleared first, so IDs already present are inserted again.
     */
    public static void setFavorites(SQLiteDatabase db, ArrayList<Integer> favorites) {
        for (int favorite : favorites)
            add(db, favorite);
    }
}
