/*
 * Static string storage in one private SharedPreferences file named xyys; read yields an empty
 * string for a missing key, so a stored empty value looks the same as none.
 */
package lornezo.keeper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值(token, username, password, gtclientid ...)
 */
public class MyKeeper {
    private static final String PREFS_NAME = "xyys";

    public static String read(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void write(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        sp.edit().putString(key, value).commit();
    }
}
