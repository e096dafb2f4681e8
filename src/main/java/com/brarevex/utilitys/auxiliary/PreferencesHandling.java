/*
 * Reads and writes single values in the app's default shared preferences, under keys that include
 * the TRACK_ constants holding the day-tracking state. Each setter edits one key and saves it, and
 * each getter returns a fixed default when the key is absent. String arrays are stored as string
 * sets, so element order is lost and equal elements merge, which callers have to allow for.
 */
package com.brarevex.utilitys.auxiliary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class PreferencesHandling
{
    /**
     * Index of the ring slot for the most recently recorded day.
     */
    public static final String TRACK_QUEUE_HEAD           = "track_queue_head";
    /**
     * The day slots, kept as a string set.
     */
    public static final String TRACK_VALUES               = "track_values";
    /**
     * Midnight of the last recorded day, in epoch milliseconds.
     */
    public static final String TRACK_TIME_LAST_ACCESS     = "track_time_last_access";
    /**
     * Moment of the first run, in epoch milliseconds.
     */
    public static final String TRACK_FIRST_OPEN           = "track_first_open";

    public static void setPreference(Context ctx, String key, Boolean value)
    {
        SharedPreferences prefsSharedEditor = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefsSharedEditor.edit();
        editor.putBoolean(key, value).apply();
        editor.commit();
    }

    public static void setPreference(Context ctx, String key, int value)
    {
        SharedPreferences prefsSharedEditor = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefsSharedEditor.edit();
        editor.putInt(key, value).apply();
        editor.commit();
    }

    public static void setPreference(Context ctx, String key, long value)
    {
        SharedPreferences prefsSharedEditor = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefsSharedEditor.edit();
        editor.putLong(key, value).apply();
        editor.commit();
    }

    public static void setPreference(Context ctx, String key, String value)
    {
        SharedPreferences prefsSharedEditor = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefsSharedEditor.edit();
        editor.putString(key, value).apply();
        editor.commit();
    }

    /**
     * Absent keys read as false here, as 0 for int and long, and as null for strings and sets. The
     * 0 default for the last-access time is what the day tracker uses to detect a first run.
     */
    public static boolean getPreferenceBoolean(Context ctx, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, false);
    }

    public static int getPreferenceInt(Context ctx, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
    }

    public static long getPreferenceLong(Context ctx, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(key, 0);
    }

    public static String getPreferenceString(Context ctx, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null);
    }

    public static Set getPreferenceStringSet(Context ctx, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getStringSet(key, null );
    }

    public static void setPreferencesStringSet(Context ctx, String key, Set dbList)
    {
        SharedPreferences prefsSharedEditor = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefsSharedEditor.edit();
        editor.putStringSet(key, dbList).apply();
        editor.commit();
    }

    /**
     * A missing set yields an empty array rather than null. The element order follows the set's
     * iteration and carries no meaning.
     */
    public static String[] getPreferenceStringArray(Context ctx, String key)
    {
        Set valSet = getPreferenceStringSet(ctx, key);

        if (valSet == null)
        {
            return new String[]{};
        }

        String[] valArray = new String[valSet.size()];
        valSet.toArray(valArray);

        return valArray;
    }

    public static void setPreferencesStringArray(Context ctx, String key, String[] dbArray)
    {
        // Duplicates collapse in the set, so two equal "a" entries are stored once. Entries must
        // all be distinct for each of them to be kept.
        Set<String> dbList = new HashSet<String>(Arrays.asList(dbArray));
        setPreferencesStringSet(ctx, key, dbList);
    }
}
