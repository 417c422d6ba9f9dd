/*
 * Keeps the application context in a static field set in onCreate, so code without its own Context
 * can reach it through getAppContext.
 */
package com.melvirex.products;

import android.app.Application;
import android.content.Context;

public class AppState extends Application {
	private static Context context;
	
	public static boolean LoggingEnabled;
	
    public void onCreate() {
        super.onCreate();
        AppState.context = getApplicationContext();
        LoggingEnabled=false;
    }

    public static Context getAppContext() {
        return AppState.context;
    }
}
