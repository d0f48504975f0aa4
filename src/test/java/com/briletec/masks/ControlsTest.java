/*
 * Exercises the controls and helpers the screens are built from: how LinearGridView and
 * LinearListView turn adapter items into rows and report taps, how TextViewEx fonts and
 * AutoResizeTextView shrinking behave in real layouts, and how FlurryUtils pairs event parameters.
 * Each test launches the app to get a themed activity context; clicks are gathered as strings in
 * one list so a single assertion checks their order and content. tearDown clears the database and
 * the process-wide instances so each test starts as a fresh process.
 */
package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briletec.controls.AutoResizeTextView;
import com.briletec.controls.LinearGridView;
import com.briletec.controls.LinearListView;
import com.briletec.utils.FlurryUtils;
import com.briletec.utils.TypefaceCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The controls and helpers the screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    // an ingredient row this wide leaves its name some 40 px
    private static final int WIDTH = 80;

    /**
     * JUnit builds a new instance per test method, so this list starts empty in every test.
     */
    private final List<String> clicks = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Closes the database and nulls the DbHelper and Settings instances so no state leaks into
        // the next test.
        App.reset();
    }

    /**
     * Item p is the letter 'a' + p, so count 7 gives a to g and position 6 is g.
     */
    private ArrayAdapter<String> letters(Activity activity, int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(String.valueOf((char) ('a' + i)));
        }
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
    }

    @Test
    public void gridStartsARowEveryColumnsCountItemsAndReportsClicks() throws Exception {
        Activity activity = App.launch();
        LinearGridView grid = new LinearGridView(activity);
        grid.setRowLayout(R.layout.row_categories);
        grid.setColumnsCount(3);
        grid.setOnItemClickListener((object, position) -> clicks.add("click " + object + position));
        grid.setAdapter(letters(activity, 7));

        // 7 items in 3 columns need 3 rows: two full rows of 3 and a last row holding only g.
        assertEquals(3, grid.getChildCount());
        assertEquals(3, ((ViewGroup) grid.getChildAt(1)).getChildCount());
        assertEquals(1, ((ViewGroup) grid.getChildAt(2)).getChildCount());
        // The only cell of the last row is item g at position 6, which is why the expected clicks
        // end in g6.
        View last = ((ViewGroup) grid.getChildAt(2)).getChildAt(0);
        last.performClick();
        // with no long-click listener the event is left to the view
        assertFalse(last.performLongClick());
        // Once a long-click listener is set, the grid consumes the event, so performLongClick now
        // returns true.
        grid.setOnItemLongClickListener((object, position) -> clicks.add("long " + object + position));
        assertTrue(last.performLongClick());
        assertEquals(Arrays.asList("click g6", "long g6"), clicks);
    }

    @Test
    public void listBuildsOneRowAnItemAndReportsClicks() throws Exception {
        Activity activity = App.launch();
        LinearListView list = new LinearListView(activity, null);
        list.setOnItemClickListener((object, position) -> clicks.add("click " + object + position));
        list.setOnItemLongClickListener((object, position) -> clicks.add("long " + object + position));
        list.setAdapter(letters(activity, 3));

        // Unlike the grid, the list makes one child row per item with no grouping into columns.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        list.getChildAt(2).performLongClick();
        assertEquals(Arrays.asList("click b1", "long c2"), clicks);
    }

    /**
     * Measures the row at exactly WIDTH with unbounded height and lays it out, which runs
     * AutoResizeTextView.onLayout and so resizeText with that width minus the compound padding.
     */
    private static void layOut(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, WIDTH, row.getMeasuredHeight());
    }

    @Test
    public void textsTakeTheirFontAndShrinkToFit() throws Exception {
        Activity activity = App.launch();
        TextView category = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_category, null);
        // assertSame holds because TypefaceCache returns the same Typeface instance for the same
        // font; item_category asks for Comfortaa bold.
        assertSame(TypefaceCache.get(activity, TypefaceCache.Font.COMFORTAA_BOLD), category.getTypeface());

        FrameLayout parent = new FrameLayout(activity);
        View row = LayoutInflater.from(activity).inflate(R.layout.item_ingredient, parent, false);
        AutoResizeTextView name = row.findViewById(R.id.tv_name);
        // The size read before any layout is the one from the layout file, which is also the
        // largest the view will use.
        float size = name.getTextSize();
        name.setText("Oil");
        layOut(row);
        // "Oil" fits in about 40 px, so resizeText's loop never runs and the size stays as it was.
        assertEquals(size, name.getTextSize(), 0);

        name.setText("Cold-pressed extra virgin coconut oil from the islands");
        layOut(row);
        // The long name cannot fit in about 40 px, so the loop steps the size down; only "smaller"
        // is checked because the 8 px floor may stop it before the text fits.
        assertTrue(name.getTextSize() < size);
    }

    @Test
    public void eventParamsArePairsAndAnOddKeyIsDropped() {
        // After the event name, "a" and "1" form one pair and "b" has no value, so the logged map
        // is {a=1}.
        FlurryUtils.logFlurryEvent("Event", "a", "1", "b");
        assertTrue(App.log("FlurryAgent").contains("event Event {a=1}"));
    }
}
