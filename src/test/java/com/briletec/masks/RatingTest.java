/*
 * Robolectric tests of the rating prompt, which shows as the "RateAppDialog" fragment on every
 * fifth counted call, about two seconds after the call. The first test counts starts through
 * App.launch, accepts the prompt, and checks the store intent, the stored rated flag and the
 * subcategory list of category 2. The second calls Rater.showRateDialog directly to check that
 * declining keeps the five-call rhythm, and that Rater.rate stops both the prompts and the
 * counting.
 */
package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.briletec.masks.model.Rater;
import com.briletec.masks.model.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Every fifth start asks for a rating; a rating shows subcategory 11. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @After
    public void tearDown() throws Exception {
        App.reset();
    }

    private static DialogFragment prompt(Activity activity) {
        // Returns null when no prompt fragment has been added.
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RateAppDialog");
    }

    @Test
    public void fifthStartAsksForARating() throws Exception {
        // Starts 1 to 4 each wait 3000 ms, well past the prompt delay, to prove no prompt appears.
        // The restart makes the next launch count as a new start.
        for (int start = 1; start < 5; start++) {
            Activity launcher = App.launch();
            App.idleFor(3000);
            assertNull(prompt(launcher));
            App.restart();
        }
        Activity launcher = App.launch();
        // On the fifth start the prompt is still absent at 1900 ms and present by 2100 ms, so its
        // delay lies between the two.
        App.idleFor(1900);
        assertNull(prompt(launcher));
        App.idleFor(200);

        prompt(launcher).getDialog().findViewById(R.id.btn_positive).performClick();
        App.idle();
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.briletec.masks.free", store.getDataString());

        App.restart();
        assertTrue(Settings.getInstance().isAlreadyRated());
        // The counter stays at 5 after the restart, and the five later starts below show no
        // prompt.
        assertEquals(5, Settings.getInstance().getRateTimesCalled());
        Activity body = App.openCategory(2);
        assertEquals(Arrays.asList("SPA AT HOME", "SCRUBS", "FIRMING"),
                App.texts(body.findViewById(R.id.lv_sub_categories)));
        for (int start = 0; start < 5; start++) {
            App.idleFor(3000);
            assertNull(prompt(App.launch()));
        }
    }

    @Test
    public void promptComesEveryFifthCallUntilRated() throws Exception {
        // The launch counts as call 1, so the loop's calls 2 to 5 make the fifth call, whose
        // prompt appears after the wait.
        Activity launcher = App.launch();
        for (int call = 2; call <= 5; call++) {
            Rater.showRateDialog(launcher);
        }
        App.idleFor(2000);
        // Declining closes the prompt without setting the rated flag and logs the close event.
        prompt(launcher).getDialog().findViewById(R.id.btn_negative).performClick();
        App.idle();
        assertFalse(Settings.getInstance().isAlreadyRated());
        assertTrue(App.log("FlurryAgent").contains("event Rate dialog closed {}"));

        // Calls 6 to 10 bring the second display, so "displayed" is logged twice.
        for (int call = 6; call <= 10; call++) {
            Rater.showRateDialog(launcher);
        }
        App.idleFor(2000);
        assertEquals(2, Collections.frequency(App.log("FlurryAgent"), "event Rate dialog displayed {}"));

        // After Rater.rate, calls 11 to 20 add no display, and the counter stays at 10, so calls
        // made after rating are not counted.
        Rater.rate(launcher);
        for (int call = 11; call <= 20; call++) {
            Rater.showRateDialog(launcher);
        }
        App.idleFor(2000);
        assertEquals(2, Collections.frequency(App.log("FlurryAgent"), "event Rate dialog displayed {}"));
        assertEquals(10, Settings.getInstance().getRateTimesCalled());
    }
}
