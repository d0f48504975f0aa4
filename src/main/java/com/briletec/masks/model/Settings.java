/*
 * Persists the rating counter and rated flag in a private SharedPreferences file, behind one
 * shared instance. initInstance must run before getInstance, which otherwise returns null. Setters
 * change only memory until save is called.
 */
package com.briletec.masks.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    private static final String PERSISTENCE_NAME = "Settings";
    private static final String KEY_RATE_TIMES_CALLED = "rateTimesCalled";
    private static final String KEY_IS_ALREADY_RATED = "isAlreadyRated";

    private static Settings instance = null;
    private SharedPreferences sharedPrefs = null;

    private int rateTimesCalled = 0;
    private boolean isAlreadyRated = false;

    private Settings(Context context) {
        sharedPrefs = context.getSharedPreferences(PERSISTENCE_NAME, Context.MODE_PRIVATE);
        load();
    }

    public static Settings getInstance() {
        return instance;
    }

    public static void initInstance(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null)
            instance = new Settings(context);
    }

    /**
     * The current field values, 0 and false, act as defaults for keys never saved.
     */
    private void load() {
        rateTimesCalled = sharedPrefs.getInt(KEY_RATE_TIMES_CALLED, rateTimesCalled);
        isAlreadyRated = sharedPrefs.getBoolean(KEY_IS_ALREADY_RATED, isAlreadyRated);
    }

    /**
     * Writes both values each time; commit blocks until the write finishes.
     */
    public void save() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(KEY_RATE_TIMES_CALLED, rateTimesCalled);
        editor.putBoolean(KEY_IS_ALREADY_RATED, isAlreadyRated);
        editor.commit();
    }

    public int getRateTimesCalled() {
        return rateTimesCalled;
    }

    public void setRateTimesCalled(int ratingCounter) {
        this.rateTimesCalled = ratingCounter;
    }

    public boolean isAlreadyRated() {
        return isAlreadyRated;
    }

    public void setAlreadyRated(boolean isAlreadyRated) {
        this.isAlreadyRated = isAlreadyRated;
    }
}
