/*
 * Stores app settings in one private SharedPreferences file behind a lazily created singleton.
 * init must run once before getInstance, which otherwise returns null. putValue and getValue pick
 * the typed accessor from the runtime type of the value or default. The named getters and setters
 * wrap them with fixed keys and defaults, and login data is kept as a string and parsed back with
 * Gson.
 */
package app.touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melvivan.utman.beans.RegisterUserBean;

public class PrefsManager {
    private static PrefsManager instance;
    private SharedPreferences prefs;

    /**
     * Later calls keep the first instance, so only the first context is used to open the file.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
    }

    public static synchronized PrefsManager getInstance() {
        return instance;
    }

    @SuppressLint("WrongConstant")
    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences("SharedPreUtil", Context.MODE_PRIVATE);
    }

    public int getPointerSpeed() {
        // The Integer default selects getInt, and the result is unboxed. A value stored under this
        // key with another type would make SharedPreferences throw ClassCastException.
        return (Integer) getValue("melvivan_pointer_speed", 5);
    }

    public void setPointerSpeed(int i) {
        putValue("melvivan_pointer_speed", i);
    }

    public void putValue(String str, Object obj) {
        SharedPreferences.Editor edit = prefs.edit();
        if (obj instanceof String) {
            edit.putString(str, (String) obj);
        } else if (obj instanceof Integer) {
            edit.putInt(str, (Integer) obj);
        } else if (obj instanceof Boolean) {
            edit.putBoolean(str, (Boolean) obj);
        } else if (obj instanceof Float) {
            edit.putFloat(str, (Float) obj);
        } else if (obj instanceof Long) {
            edit.putLong(str, (Long) obj);
        } else {
            // Other types are stored as their toString text. A null value also reaches this branch
            // and throws NullPointerException.
            edit.putString(str, obj.toString());
        }
        edit.apply();
    }

    public Object getValue(String str, Object obj) {
        if (obj instanceof String) {
            return prefs.getString(str, (String) obj);
        }
        if (obj instanceof Integer) {
            return prefs.getInt(str, (Integer) obj);
        }
        if (obj instanceof Boolean) {
            return prefs.getBoolean(str, (Boolean) obj);
        }
        if (obj instanceof Float) {
            return prefs.getFloat(str, (Float) obj);
        }
        if (obj instanceof Long) {
            return prefs.getLong(str, (Long) obj);
        }
        // A default of any other type, or null, returns null without reading the file.
        return null;
    }

    public void removeKey(Context context, String str) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(str);
        // commit writes synchronously, unlike the apply used by putValue, and its boolean result
        // is discarded.
        edit.commit();
    }

    public boolean needsShowFloat() {
        return (Boolean) getValue("needs_show_float", true);
    }

    public void setNeedsShowFloat(boolean z) {
        putValue("needs_show_float", z);
    }

    public void setNeedsShowSuperTouchMap(boolean z) {
        putValue("needs_show_super_touch_map", z);
    }

    public boolean needsShowSuperTouchMap() {
        return (Boolean) getValue("needs_show_super_touch_map", true);
    }

    public void setSuperTouchMap(boolean z) {
        putValue("super_touch_map", z);
    }

    public boolean isSuperTouchMap() {
        return (Boolean) getValue("super_touch_map", false);
    }

    public int getGameModelStrategy() {
        // -2 is returned until a strategy has been saved.
        return (Integer) getValue("game_model_strategy", -2);
    }

    public void setGameModelStrategy(int i) {
        putValue("game_model_strategy", i);
    }

    public RegisterUserBean getLoginData() {
        String str = (String) getValue("login_data", "");
        Gson gson = new Gson();
        // The empty default makes Gson return null, so callers get null when nothing is stored.
        // Otherwise the stored text must be JSON that Gson can map onto the bean.
        return (RegisterUserBean) gson.fromJson(str, RegisterUserBean.class);
    }

    public void setLoginData(RegisterUserBean registerUserBean) {
        putValue("login_data", registerUserBean == null ? "" : registerUserBean.toString());
    }
}
