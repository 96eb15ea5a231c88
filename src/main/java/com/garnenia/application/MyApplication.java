package com.garnenia.application;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The app's Application: keeps the application context for the classes that have none at hand
 * and opens the LitePal database.
 */
public class MyApplication extends Application {

    /**
     * These are set in onCreate and stay null before it, for example in a ContentProvider's
     * onCreate.
     */
    public static Application instance;
    public static Context context;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        appContext = context;
        // Must run before any LitePal model is saved or queried.
        LitePal.initialize(this);
    }

    public static Context getContext() {
        return context;
    }
}
