/*
 * Holds one ingredient line of a mask and loads all of a mask's ingredients. getIngredients joins
 * Ingredients with IngredientTypes for the given mask, sorts by ingredient type, and copies maskId
 * into each result because the query does not select it.
 */
package com.briletec.masks.model;

import android.database.Cursor;

import com.briletec.database.DbHelper;

import java.util.ArrayList;

public class Ingredient {
    /**
     * Filled from the getIngredients argument, not from a column.
     */
    private int maskId = 0;
    private String quantity = null;
    private String name = null;
    private String imageName = null;

    public Ingredient(int maskId, String quantity, String name, String imageName) {
        this.maskId = maskId;
        this.quantity = quantity;
        this.name = name;
        this.imageName = imageName;
    }

    public int getMaskId() {
        return maskId;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Quantity is kept as the column's text, not parsed into a number.
     */
    public static ArrayList<Ingredient> getIngredients(final int maskId) {
        final ArrayList<Ingredient> result = new ArrayList<Ingredient>();
        String sql = "SELECT Quantity, Name, ImageName FROM Ingredients, IngredientTypes " +
                "WHERE Ingredients.IngredientTypeID = IngredientTypes.ID AND MaskID = ? ORDER BY IngredientTypeID";
        DbHelper.query(sql, new String[]{ Integer.toString(maskId) },
                new DbHelper.OnQueryListener() {
                    @Override
                    public void onQuery(Cursor c) {
                        int quantityIndex = c.getColumnIndex("Quantity");
                        int nameIndex = c.getColumnIndex("Name");
                        int imageNameIndex = c.getColumnIndex("ImageName");

                        // Reads the current row before advancing, so the cursor must already be on
                        // a row when onQuery runs.
                        do {
                            Ingredient ingredient = new Ingredient(maskId, c.getString(quantityIndex),
                                    c.getString(nameIndex), c.getString(imageNameIndex));
                            result.add(ingredient);

                        } while (c.moveToNext());
                    }
                });

        return result;
    }
}
