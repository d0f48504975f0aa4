package com.briletec.masks;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's start command: starts the app in Robolectric from its manifest, with the store
 * stand-in registered, and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Map<String, String> catalogue = new LinkedHashMap<>();
        catalogue.put("all_masks", "$4.99");
        catalogue.put("face_masks", "$1.99");
        catalogue.put("face_anti_aging", "$0.99");
        App.registerStore(catalogue);

        Activity launcher = App.launch();
        System.out.println(launcher.getTitle() + ": " + App.texts(launcher.findViewById(R.id.gv_categories)));
    }
}
