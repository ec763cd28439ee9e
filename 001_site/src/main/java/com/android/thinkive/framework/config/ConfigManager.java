/*
 * Singleton map from setting name to AddressConfigBean. loadConfig fills it from a properties
 * asset, and getAddressConfigBean reads it by name.
 */
package com.android.thinkive.framework.config;

import android.content.Context;

import com.android.thinkive.framework.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class ConfigManager {

    // asset with one address setting a line: NAME=address|address
    private static final String ADDRESS_CONFIG = "address_config.txt";
    private volatile static ConfigManager sInstance;
    private final HashMap<String, AddressConfigBean> mAddressConfig = new HashMap<>();

    private ConfigManager() {

    }

    public static ConfigManager getInstance() {
        if (null == sInstance) {
            synchronized (ConfigManager.class) {
                if (null == sInstance) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    public void loadConfig(Context context) {
        // Clearing first means a reload replaces every entry, and a failed read leaves the map
        // empty rather than stale.
        mAddressConfig.clear();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(ADDRESS_CONFIG)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset is only logged; the loop below then finds no names.
            Log.i("address config not read: " + e);
        }
        for (String name : properties.stringPropertyNames()) {
            AddressConfigBean bean = new AddressConfigBean();
            // The pipe is escaped because split takes a regex; a value a|b becomes [a, b], and the
            // priority value is left null.
            bean.setValue(new ArrayList<>(Arrays.asList(properties.getProperty(name).split("\\|"))));
            mAddressConfig.put(name, bean);
        }
    }

    public AddressConfigBean getAddressConfigBean(String name) {
        return mAddressConfig.get(name);
    }
}
