package com.briletec.masks;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        App.reset();
    }

    @Test
    public void launcherShowsTheFourCategories() throws Exception {
        Activity launcher = App.launch();

        assertEquals(Arrays.asList("FACE", "HAIR", "BODY", "EYES"),
                App.texts(launcher.findViewById(R.id.gv_categories)));
    }
}
