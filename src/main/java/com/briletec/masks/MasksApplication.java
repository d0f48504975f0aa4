/*
 * Sets up the database helper, Settings and FlurryUtils once at process start, before any screen
 * reaches their static accessors.
 */
package com.briletec.masks;

import android.app.Application;

import com.briletec.database.DbHelper;
import com.briletec.masks.model.Settings;
import com.briletec.utils.FlurryUtils;

public class MasksApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DbHelper.initInstance(this);
        Settings.initInstance(this);
        FlurryUtils.init(this);
    }
}
