/*
 * Under the "large" qualifier, category 0 shows its subcategory list beside an R.id.details pane.
 * The test taps masks and rows and reads which fragment fills the pane, the title and the masks
 * grid. It checks that the first row starts checked with a MasksFragment, that a mask opens the
 * recipe and Back returns to the list, and that switching rows while a recipe is open shows the
 * new row's masks with an empty back stack.
 */
package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.briletec.masks.fragments.MaskFragment;
import com.briletec.masks.fragments.MasksFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** On a large screen the masks and the recipe open in the details pane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TwoPaneTest {

    @After
    public void tearDown() throws Exception {
        App.reset();
    }

    private static Fragment details(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    private static void tapFirstMask(FragmentActivity activity) {
        GridView grid = activity.findViewById(R.id.gv_masks);
        // Item 0 is clicked with position 0 and id 0. idleFor(1000) lets the fragment change
        // finish before the pane is read.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        App.idleFor(1000);
    }

    @Test
    public void listAndDetailsShareTheScreen() throws Exception {
        FragmentActivity face = (FragmentActivity) App.openCategory(0);
        App.idleFor(500);

        ListView list = face.findViewById(R.id.lv_sub_categories);
        // The first row is checked without any tap.
        assertEquals(0, list.getCheckedItemPosition());
        assertTrue(details(face) instanceof MasksFragment);
        assertEquals("Masks Face", face.getTitle());
        assertEquals("HONEY AND OAT", App.texts(face.findViewById(R.id.gv_masks)).get(0));

        tapFirstMask(face);
        assertTrue(details(face) instanceof MaskFragment);
        assertEquals("Recipe", face.getTitle());
        // Back removes the recipe and brings back the masks list.
        face.onBackPressed();
        App.idle();
        assertTrue(details(face) instanceof MasksFragment);

        tapFirstMask(face);
        // Row 1 is tapped while the recipe is open.
        App.tapRow(face, 1);
        assertEquals(1, ((MasksFragment) details(face)).getIndex());
        // An empty back stack means Back cannot return to the recipe after switching rows.
        assertEquals(0, face.getSupportFragmentManager().getBackStackEntryCount());
        // Each mask contributes two texts to the grid: its name, then its description.
        assertEquals(Arrays.asList("AVOCADO", "Rich moisture", "OVERNIGHT YOGURT", "Moisture while you sleep"),
                App.texts(face.findViewById(R.id.gv_masks)));
    }
}
