/*
 * Reads and writes ints and booleans in the private preferences file named ElectricFireHero. Each
 * put is committed synchronously before it returns.
 */
package beldelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsStore
{

    private SharedPreferences prefs;

    public SettingsStore(Activity activity)
    {
        prefs = activity.getSharedPreferences("ElectricFireHero", Context.MODE_PRIVATE);
    }

    public final void putInt(String key, int value)
    {
        prefs.edit().putInt(key, value).commit();
    }

    public final void putBoolean(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).commit();
    }

    public final boolean getBoolean(String key)
    {
        // A missing boolean key reads as true.
        return prefs.getBoolean(key, true);
    }

    public final int getInt(String key)
    {
        // A missing int key reads as 0.
        return prefs.getInt(key, 0);
    }
}
