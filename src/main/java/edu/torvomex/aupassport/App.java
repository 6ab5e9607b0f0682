package edu.torvomex.aupassport;

import android.app.Application;

/**
 * The application; get() gives it to classes that have no context of their own.
 */
public class App extends Application {

    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
