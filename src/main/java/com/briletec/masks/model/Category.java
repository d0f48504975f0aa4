/*
 * Models a mask category from the Categories table and decides whether a stored purchase unlocks
 * it. getCategories and getCategory build categories from DbHelper query callbacks. For each row
 * getCategories calls getAvailable, which runs a second query on Purchases while the first cursor
 * is still open. purchase writes the rows that getAvailable later reads and verifies.
 */
package com.briletec.masks.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.briletec.billing.PurchaseInfo;
import com.briletec.database.DbHelper;
import com.briletec.masks.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    private int id = 0;
    private int parentId = 0;
    private String name = null;
    private String productId = null;
    private String purchaseName = null;
    /**
     * Only read by checkAvailable when productId is non-null; set from the purchase lookup in
     * getCategories.
     */
    private boolean isAvailable = false;

    /**
     * Product ID included in every getAvailable lookup, so one verified purchase of it unlocks
     * every category.
     */
    public static final String ALL_MASKS = "all_masks";

    public Category(int id, int parentId, String name, String productId, String purchaseName, boolean isAvailable) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.productId = productId;
        this.purchaseName = purchaseName;
        this.isAvailable = isAvailable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseName() {
        return purchaseName;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Returns a style for ids 1 to 4 and -1 for anything else, including 0.
     */
    private int getThemeById(int id) {
        int theme = -1;
        switch (id) {
            case 1:
                theme = R.style.AppTheme_Face;
                break;

            case 2:
                theme = R.style.AppTheme_Hair;
                break;

            case 3:
                theme = R.style.AppTheme_Body;
                break;

            case 4:
                theme = R.style.AppTheme_Eyes;
                break;
        }

        return theme;
    }

    /**
     * Falls back to the parent when the own id has no style: id 7 under parent 2 gets
     * AppTheme_Hair, while id 7 under parent 9 returns -1.
     */
    public int getTheme() {
        int theme = getThemeById(this.id);
        if (theme == -1)
            theme = getThemeById(parentId);

        return theme;
    }

    /**
     * A null productId means the category is free; any other value, even an empty string, defers
     * to the stored flag.
     */
    public boolean checkAvailable() {
        return (productId == null ? true : isAvailable);
    }

    /**
     * Counts a row only when PurchaseInfo.verify accepts its data and signature; one verified row
     * among the bundle, productId1 and productId2 returns true.
     */
    public static boolean getAvailable(final String productId1, final String productId2) {
        final ArrayList<PurchaseInfo> result = new ArrayList<PurchaseInfo>();
        String sql = "SELECT ProductID, Data, Signature FROM Purchases WHERE ProductID in (?, ?, ?)";
        DbHelper.query(sql, new String[]{ ALL_MASKS, productId1, productId2},
                new DbHelper.OnQueryListener() {
                    @Override
                    public void onQuery(Cursor c) {
                        int productIdIndex = c.getColumnIndex("ProductID");
                        int dataIndex = c.getColumnIndex("Data");
                        int signatureIndex = c.getColumnIndex("Signature");

                        // Reads the current row before moving, so the cursor must already sit on a
                        // row when onQuery runs.
                        do {
                            PurchaseInfo purchaseInfo = new PurchaseInfo(c.getString(productIdIndex),
                                    c.getString(dataIndex), c.getString(signatureIndex));

                            if (purchaseInfo.verify("YOUR_BASE64_BILLING_PUBLIC_KEY"))
                                result.add(purchaseInfo);

                        } while (c.moveToNext());
                    }
                });

        return !result.isEmpty();
    }

    /**
     * Excludes ID 0 only and gives no parent product, so every child keeps availability false.
     */
    public static ArrayList<Category> getCategories(int parentId) {
        return getCategories(parentId, null, 0);
    }

    public static ArrayList<Category> getCategories(final int parentId, final String parentProductId, int excludedId) {
        final ArrayList<Category> result = new ArrayList<Category>();
        String sql;
        String[] parameters;

        sql = String.format("SELECT ID, Name, ProductID, PurchaseName FROM Categories WHERE ParentID = ? AND ID != ? ORDER BY ID");
        parameters = new String[]{ Integer.toString(parentId), Integer.toString(excludedId) };

        DbHelper.query(sql, parameters, new DbHelper.OnQueryListener() {
            @Override
            public void onQuery(Cursor c) {
                int idIndex = c.getColumnIndex("ID");
                int nameIndex = c.getColumnIndex("Name");
                int productIdIndex = c.getColumnIndex("ProductID");
                int purchaseNameIndex = c.getColumnIndex("PurchaseName");

                do {
                    boolean isAvailable = false;
                    String productId = c.getString(productIdIndex);

                    // Looks up availability only when both the row and the parent carry a product
                    // ID; otherwise the flag stays false.
                    if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(parentProductId)) {
                        isAvailable = getAvailable(parentProductId, productId);
                    }

                    Category category = new Category(c.getInt(idIndex),
                            parentId,
                            c.getString(nameIndex),
                            productId,
                            c.getString(purchaseNameIndex),
                            isAvailable);

                    result.add(category);

                } while (c.moveToNext());
            }
        });

        return result;
    }

    /**
     * Selects only parent and name, so the result has no product ID and checkAvailable reports
     * true; returns null when nothing was added.
     */
    public static Category getCategory(final int id) {
        final ArrayList<Category> result = new ArrayList<Category>();
        String sql = "SELECT ParentID, Name FROM Categories WHERE ID = ?";
        DbHelper.query(sql, new String[]{ Integer.toString(id) },
                new DbHelper.OnQueryListener() {
                    @Override
                    public void onQuery(Cursor c) {
                        int parentIdIndex = c.getColumnIndex("ParentID");
                        int nameIndex = c.getColumnIndex("Name");

                        result.add(new Category(id, c.getInt(parentIdIndex), c.getString(nameIndex), null, null, false));
                    }
                });

        return (!result.isEmpty() ? result.get(0) : null);
    }

    /**
     * Stores the purchase as given; verification happens later, on each getAvailable read.
     */
    public static void purchase(String productId, String data, String signature) {
        String sql = "INSERT INTO Purchases(ProductID, Data, Signature) VALUES (?, ?, ?)";
        DbHelper.execute(sql, productId, data, signature);
    }
}
