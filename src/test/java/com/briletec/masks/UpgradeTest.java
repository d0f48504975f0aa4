/*
 * Builds an outdated masks.sqlite by hand: version 1, a single "Masks Old" category, and
 * favourites pointing at mask ids 12 and 3. The test then restarts and launches the app, and
 * expects the four bundled categories plus the favourites resolved as Cucumber and Avocado. After
 * recording a face_masks purchase and restarting again, the favourites must be unchanged and
 * DbHelper.exists must report true for the Purchases query.
 */
package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.briletec.database.DbHelper;
import com.briletec.masks.model.Category;
import com.briletec.masks.model.Favorite;
import com.briletec.masks.model.Mask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An outdated stored database is replaced by the bundled one, keeping the favourites. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void tearDown() throws Exception {
        App.reset();
    }

    private static List<String> favourites() {
        List<String> names = new ArrayList<>();
        // Names come back in the order Favorite.getAll returns them.
        for (Mask mask : Favorite.getAll()) {
            names.add(mask.getName());
        }
        return names;
    }

    @Test
    public void updateKeepsTheFavourites() throws Exception {
        App.reset();
        File path = App.context().getDatabasePath("masks.sqlite");
        // Deleting first means openOrCreateDatabase builds the file from nothing rather than
        // reusing one left by an earlier run.
        SQLiteDatabase.deleteDatabase(path);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE version(num INTEGER)");
        old.execSQL("INSERT INTO version VALUES (1)");
        old.execSQL("CREATE TABLE Categories(ID INTEGER, ParentID INTEGER, Name TEXT, ProductID TEXT, PurchaseName TEXT)");
        // If the stored file were kept, "Masks Old" would be the only category. The launcher
        // showing the four bundled ones shows the file was replaced.
        old.execSQL("INSERT INTO Categories VALUES (1, 0, 'Masks Old', NULL, NULL)");
        old.execSQL("CREATE TABLE Favorites(ID INTEGER PRIMARY KEY AUTOINCREMENT, MaskID INTEGER)");
        // Ids 12 and 3 are inserted in that order and are expected back as Cucumber then Avocado.
        old.execSQL("INSERT INTO Favorites(MaskID) VALUES (12), (3)");
        // The handle is closed before the restart so the app opens the file itself.
        old.close();

        App.restart();
        Activity launcher = App.launch();
        assertEquals(Arrays.asList("FACE", "HAIR", "BODY", "EYES"), App.texts(launcher.findViewById(R.id.gv_categories)));
        assertEquals(Arrays.asList("Cucumber", "Avocado"), favourites());

        // Recording a purchase, then restarting, must not drop the favourites.
        Category.purchase("face_masks", "{}", "");
        App.restart();
        assertEquals(Arrays.asList("Cucumber", "Avocado"), favourites());
        assertTrue(DbHelper.exists("SELECT ProductID FROM Purchases"));
    }
}
