/*
 * Reads and writes single values in the private preferences file "sy_data". The runtime type of
 * the value passed, or of the default, picks the typed setter or getter.
 */
package demo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取, 按传入值的类型(String, Integer, Boolean, Float, Long)读写。
 */
public class SPUtils {

    private static final String FILE_NAME = "sy_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Everything that is not an Integer, Boolean, Float or Long ends up here: a String or
            // null goes through putString, and any other type throws ClassCastException at the
            // cast.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default's type picks the getter, so reading a stored int with a Long default throws
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or null default reads the value as a string.
        return sp.getString(key, (String) defaultValue);
    }
}
