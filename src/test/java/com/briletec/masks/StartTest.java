/*
 * Launches the app and checks the launcher grid's four labels in order, the drawables of the EYES
 * cell, that one start counts one rating call, and that analytics was initialised with the free
 * package name.
 */
package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briletec.controls.LinearGridView;
import com.briletec.masks.model.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
/** The app starts from its manifest on the launcher. */
public class StartTest {

    @After
    public void tearDown() throws Exception {
        App.reset();
    }

    @Test
    public void launcherShowsTheFourCategories() throws Exception {
        Activity launcher = App.launch();

        LinearGridView grid = launcher.findViewById(R.id.gv_categories);
        assertEquals(Arrays.asList("FACE", "HAIR", "BODY", "EYES"), App.texts(grid));
        // Grid child 1 holds the EYES label as its second child.
        TextView eyes = (TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(1);
        assertEquals(R.drawable.button_category_eyes, shadowOf(eyes.getBackground()).getCreatedFromResId());
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        assertEquals(R.drawable.main_category_eyes, shadowOf(eyes.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(1, Settings.getInstance().getRateTimesCalled());
        assertTrue(App.log("FlurryAgent").contains("init com.briletec.masks.free"));
    }
}
