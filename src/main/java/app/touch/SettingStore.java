/*
 * Keeps settings in the private "setting_data" SharedPreferences file through a lazily created,
 * double-checked singleton. put, get and remove dispatch on the runtime type of the value or
 * default and apply changes asynchronously.
 */
package app.touch;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStore {
    private static SettingStore instance;
    private SharedPreferences preferences;

    /**
     * Only the call that creates the instance uses its context; contexts passed to later calls are
     * ignored.
     */
    public static SettingStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingStore.class) {
                if (instance == null) {
                    instance = new SettingStore(context);
                }
            }
        }
        return instance;
    }

    private SettingStore(Context context) {
        preferences = context.getSharedPreferences("setting_data", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor edit = preferences.edit();
        // A value of any other type, including null, writes nothing, though the empty edit is
        // still applied.
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        edit.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        // apply returns before the removal reaches disk.
        edit.apply();
    }

    /**
     * The default's type picks the accessor. A default of another type, or null, returns null.
     */
    public Object get(String key, Object value) {
        if (value instanceof String) {
            return preferences.getString(key, (String) value);
        }
        if (value instanceof Integer) {
            return preferences.getInt(key, (Integer) value);
        }
        if (value instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) value);
        }
        if (value instanceof Float) {
            return preferences.getFloat(key, (Float) value);
        }
        if (value instanceof Long) {
            return preferences.getLong(key, (Long) value);
        }
        return null;
    }
}
