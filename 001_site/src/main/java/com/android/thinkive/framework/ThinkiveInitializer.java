/*
 * Lazily created singleton that keeps the application context and triggers the address config
 * load; getContext returns null until initialize has run.
 */
package com.android.thinkive.framework;

import android.content.Context;

import com.android.thinkive.framework.config.ConfigManager;

public class ThinkiveInitializer {

    private volatile static ThinkiveInitializer sInstance;
    private Context mContext;

    private ThinkiveInitializer() {

    }

    public static ThinkiveInitializer getInstance() {
        // Double-checked locking; the volatile field makes the finished instance visible to other
        // threads.
        if (null == sInstance) {
            synchronized (ThinkiveInitializer.class) {
                if (null == sInstance) {
                    sInstance = new ThinkiveInitializer();
                }
            }
        }
        return sInstance;
    }

    // keeps the application context and loads the address settings
    public void initialize(Context context) {
        mContext = context.getApplicationContext();
        ConfigManager.getInstance().loadConfig(mContext);
    }

    public Context getContext() {
        return mContext;
    }
}
