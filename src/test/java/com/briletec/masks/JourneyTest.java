/*
 * Walks the app as a user would, from launcher through category, subcategory and mask to the
 * recipe, and checks titles, themes, texts, images, animations, analytics log lines and
 * favourites; it also checks model rules for theme inheritance and purchase availability. Each
 * step starts the activity the previous one started last, through App helpers, and waits with
 * idleFor so tap animations finish first. The expected names, ids and times come from the bundled
 * database. tearDown resets the database and singletons after each test.
 */
package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briletec.masks.controls.AnimatedSector;
import com.briletec.masks.fragments.MaskFragment;
import com.briletec.masks.fragments.MasksFragment;
import com.briletec.masks.model.Category;
import com.briletec.masks.model.Favorite;
import com.briletec.masks.model.Mask;
import com.briletec.masks.screens.MaskActivity;
import com.briletec.masks.screens.MasksActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** From a category to a recipe, and favourites. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

    @After
    public void tearDown() throws Exception {
        App.reset();
    }

    /**
     * Opens category 0, taps its first subcategory row, then taps the first mask cell; each
     * idleFor(1000) lets the tap's animations run out before the next started activity is read.
     */
    private static Activity openFirstMask() throws Exception {
        Activity face = App.openCategory(0);
        App.tapRow(face, 0);
        Activity masks = App.next(face);
        GridView grid = masks.findViewById(R.id.gv_masks);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        App.idleFor(1000);
        return App.next(masks);
    }

    @Test
    public void categoryShowsItsSubcategoriesInItsTheme() throws Exception {
        // Position 2 of the launcher grid is the Body category, as the title check below confirms.
        Activity body = App.openCategory(2);

        assertEquals("Masks Body", body.getTitle());
        TypedValue icon = new TypedValue();
        // Resolving with resolveRefs true gives the theme's string; the %d is left in place for a
        // subcategory number.
        body.getTheme().resolveAttribute(R.attr.subCategoryPurchaseIcon, icon, true);
        assertEquals("purchase_body_%d", icon.string);
        ListView list = body.findViewById(R.id.lv_sub_categories);
        // subcategory 11 waits for a rating
        assertEquals(Arrays.asList("SCRUBS", "FIRMING"), App.texts(list));
        // The first row is free and shows no lock, the second is not and shows one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
        // App.start gives the window focus, which starts one animation on each row before any tap.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1, shadowOf(list.getChildAt(i)).getAnimations().size());
        }
    }

    @Test
    public void freeSubcategoryDropsItsRowsAndOpensItsMasks() throws Exception {
        Activity face = App.openCategory(0);
        App.tapRow(face, 0);

        ListView list = face.findViewById(R.id.lv_sub_categories);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The tap adds a second animation to each row, of the AnimationSet type that
            // Animations.getDropAnimation returns.
            assertTrue(shadowOf(list.getChildAt(i)).getAnimations().get(1) instanceof AnimationSet);
        }
        Intent intent = shadowOf(face).getNextStartedActivity();
        assertEquals(MasksActivity.class.getName(), intent.getComponent().getClassName());
        // The Face theme travels on to MasksActivity as an int extra, which MasksActivity applies
        // before inflating.
        assertEquals(R.style.AppTheme_Face, intent.getIntExtra(MasksFragment.KEY_THEME, 0));
        Activity masks = App.start(intent);
        GridView grid = masks.findViewById(R.id.gv_masks);
        // Each grid cell shows a mask's name then its short description, in the ID order that
        // Mask.getMasks returns.
        assertEquals(Arrays.asList("HONEY AND OAT", "Gentle daily cleansing", "CLAY AND LEMON", "Deep pore cleansing"),
                App.texts(grid));
        ImageView photo = grid.getChildAt(1).findViewById(R.id.iv_photo);
        assertEquals(R.drawable.mask_2, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // MasksActivity.onStart opens a session named after the activity, and the fragment's
        // params carry the subcategory id 5.
        assertTrue(App.log("FlurryAgent").contains("start session MasksActivity"));
        assertTrue(App.log("FlurryAgent").toString().contains("Subcategory id=5"));
    }

    @Test
    public void maskOpensItsRecipe() throws Exception {
        Activity recipe = openFirstMask();

        assertEquals("Recipe", recipe.getTitle());
        // The recipe reads top to bottom: name, description, time, each ingredient with its
        // amount, instruction and effect.
        assertEquals(Arrays.asList("HONEY AND OAT", "Honey draws out dirt while oatmeal soothes the skin.", "15 min",
                "Honey", "1 tbsp", "Oatmeal", "2 tbsp",
                "Mix the honey with the oatmeal, spread on the face, wash off with warm water.", "Clean, soft skin."),
                App.texts(recipe.findViewById(android.R.id.content)));
        ImageView icon = recipe.findViewById(R.id.lv_ingredients).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.honey, shadowOf(icon.getDrawable()).getCreatedFromResId());
        AnimatedSector clock = recipe.findViewById(R.id.clock);
        // 15 minutes of the hour the clock stands for
        assertEquals(25, clock.getEndValue());
        assertEquals(1, shadowOf(clock).getAnimations().size());
    }

    @Test
    public void overnightMaskFillsTheClock() throws Exception {
        // The second mask of subcategory 6 is an overnight one; MaskActivity is started directly
        // with both extras instead of through the taps.
        Mask overnight = Mask.getMasks(6).get(1);
        Activity recipe = App.start(new Intent(App.context(), MaskActivity.class)
                .putExtra(MaskFragment.KEY_MASK, overnight).putExtra(MasksFragment.KEY_THEME, R.style.AppTheme_Face));

        assertEquals("overnight", ((TextView) recipe.findViewById(R.id.tv_time)).getText().toString());
        // An overnight mask fills the whole sector, 100 of 100, and shows the word in place of
        // minutes.
        assertEquals(100, ((AnimatedSector) recipe.findViewById(R.id.clock)).getEndValue());
    }

    @Test
    public void favouriteItemAddsAndRemovesTheMask() throws Exception {
        Activity recipe = openFirstMask();
        MenuItem item = shadowOf(recipe).getOptionsMenu().findItem(R.id.action_favorite);
        assertEquals(R.drawable.ab_button_favorites_normal, shadowOf(item.getIcon()).getCreatedFromResId());

        // The first click stores mask 1 as a favourite and swaps the icon to the selected
        // drawable.
        shadowOf(recipe).clickMenuItem(R.id.action_favorite);
        assertEquals(R.drawable.ab_button_favorites_selected, shadowOf(item.getIcon()).getCreatedFromResId());
        assertTrue(Favorite.isFavorite(1));
        ArrayList<Mask> all = Favorite.getAll();
        assertEquals(1, all.size());
        // The model keeps the stored case of the name; the screens show it in capitals.
        assertEquals("Honey and oat", all.get(0).getName());

        // A second click on the same item removes the mask again, leaving no favourites.
        shadowOf(recipe).clickMenuItem(R.id.action_favorite);
        assertEquals(R.drawable.ab_button_favorites_normal, shadowOf(item.getIcon()).getCreatedFromResId());
        assertTrue(Favorite.isEmpty());
        assertEquals(Collections.emptyList(), Favorite.getAll());
    }

    @Test
    public void themeFallsBackToTheParent() {
        // A category with a theme of its own keeps it, one without takes its parent's theme, and
        // one whose parent has none gets -1.
        assertEquals(R.style.AppTheme_Face, new Category(1, 0, "Masks Face", null, null, false).getTheme());
        assertEquals(R.style.AppTheme_Body, new Category(13, 3, "Firming", null, null, false).getTheme());
        assertEquals(-1, new Category(20, 9, "Nested", null, null, false).getTheme());
    }

    @Test
    public void onlyFreeOrVerifiedCategoriesAreAvailable() {
        // an unsigned purchase row unlocks nothing
        Category.purchase("face_anti_aging", "{\"productId\":\"face_anti_aging\"}", "");
        ArrayList<Category> face = Category.getCategories(1, "face_masks", 0);

        // The first subcategory is free; the third is paid and stays unavailable after the
        // unsigned purchase row stored above.
        assertTrue(face.get(0).checkAvailable());
        assertFalse(face.get(2).checkAvailable());
    }
}
