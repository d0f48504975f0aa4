/*
 * Holds one row of the Masks table and loads all masks of a category from it. getMasks hands
 * DbHelper.query a parameterised SQL string and a listener; the listener turns each cursor row
 * into a Mask and appends it to a list that getMasks returns once query returns. The class is
 * Serializable, so a whole Mask can travel as an intent extra, as MaskActivity reads it back with
 * getSerializableExtra.
 */
package com.briletec.masks.model;

import android.database.Cursor;

import com.briletec.database.DbHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mask row from the Masks table. Time is in minutes, or -1 for overnight.
 */
public class Mask implements Serializable {
    private int id = 0;
    private int categoryId = 0;
    private String name = null;
    private String imageName = null;
    private String shortDescription = null;
    private String description = null;
    private String instruction = null;
    private String effect = null;
    private int time = 0;

    /**
     * Seven of the nine parameters are Strings passed by position, so swapping two of them still
     * compiles and silently mixes up fields.
     */
    public Mask(int id, int categoryId, String name, String imageName, String shortDescription,
                String description, String instruction, String effect, int time) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.imageName = imageName;
        this.shortDescription = shortDescription;
        this.description = description;
        this.instruction = instruction;
        this.effect = effect;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getEffect() {
        return effect;
    }

    public int getTime() {
        return time;
    }

    /**
     * Rows keep ID order. categoryId comes from the argument, since the query does not select it.
     */
    public static ArrayList<Mask> getMasks(final int categoryId) {
        // Filled only by the listener below; the method returns it as it stands once
        // DbHelper.query has returned.
        final ArrayList<Mask> result = new ArrayList<Mask>();
        String sql = "SELECT ID, Name, ImageName, ShortDescription, Description, Instruction, Effect, Time " +
                "FROM Masks WHERE CategoryID = ? ORDER BY ID";
        // The category id is bound as a selection argument, so it reaches SQLite as a value and
        // not as part of the SQL text.
        DbHelper.query(sql, new String[]{ Integer.toString(categoryId) },
                new DbHelper.OnQueryListener() {
                    @Override
                    public void onQuery(Cursor c) {
                        // Column indexes are looked up once per query rather than once per row;
                        // getColumnIndex gives -1 for a name the SELECT lacks.
                        int idIndex = c.getColumnIndex("ID");
                        int nameIndex = c.getColumnIndex("Name");
                        int imageNameIndex = c.getColumnIndex("ImageName");
                        int shortDescriptionIndex = c.getColumnIndex("ShortDescription");
                        int descriptionIndex = c.getColumnIndex("Description");
                        int instructionIndex = c.getColumnIndex("Instruction");
                        int effectIndex = c.getColumnIndex("Effect");
                        int timeIndex = c.getColumnIndex("Time");

                        // The do-while reads the current row before moving on, so this relies on
                        // the cursor being already on its first row when onQuery is called.
                        do {
                            // categoryId is captured by the anonymous listener, which is why the
                            // parameter is final.
                            Mask mask = new Mask(c.getInt(idIndex), categoryId,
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
}
