package com.briletec.masks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.briletec.controls.LinearGridView;
import com.briletec.database.DbHelper;
import com.briletec.masks.model.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The host's part of a run: starts the app from its manifest and follows what it starts. */
public final class App {

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as the device's home screen would. */
    public static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** Builds and shows the activity an intent names, through create, start, resume and focus. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** From the launcher, taps the category at this position and opens its subcategories. */
    public static Activity openCategory(int position) throws Exception {
        Activity launcher = launch();
        LinearGridView grid = launcher.findViewById(R.id.gv_categories);
        int columns = grid.getColumnsCount();
        ((ViewGroup) grid.getChildAt(position / columns)).getChildAt(position % columns).performClick();
        return next(launcher);
    }

    /** Taps a row of the subcategory list and lets its animations run. */
    public static void tapRow(Activity categories, int position) {
        ListView list = categories.findViewById(R.id.lv_sub_categories);
        list.performItemClick(list.getChildAt(position), position, position);
        idleFor(1000);
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Registers the store stand-in for the intent BillingManager.bind() sends. */
    public static StoreBillingService registerStore(Map<String, String> catalogue) {
        StoreBillingService store = new StoreBillingService(context(), catalogue);
        ComponentName component = new ComponentName(StoreBillingService.PACKAGE, StoreBillingService.class.getName());
        shadowOf(context().getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(context().getPackageManager()).addIntentFilterForService(component, new IntentFilter(StoreBillingService.ACTION_BIND));
        shadowOf(context()).setComponentNameAndServiceForBindService(component, store);
        return store;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock, and so animations and delayed posts, run on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The messages logged under a tag so far. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Starts the application again, as a new process of it would. */
    public static void restart() throws Exception {
        reset();
        context().onCreate();
    }

    /** Closes the database and forgets the process-wide instances. */
    public static void reset() throws Exception {
        if (DbHelper.getInstance() != null) {
            DbHelper.getInstance().close();
        }
        for (Class<?> type : new Class<?>[]{DbHelper.class, Settings.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
