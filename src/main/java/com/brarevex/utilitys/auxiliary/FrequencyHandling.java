/*
 * Records on which days the app is opened and reports the usage to Firebase Analytics. The history
 * lives in preferences as a ring of 35 day slots, each stored as "slot|flag|time" with flag 1 for
 * a day the app was opened, along with the head slot and the last recorded midnight. handle runs
 * per app start: the first run seeds the ring. A later run on a new day advances the head past
 * each elapsed day, marks today as opened and saves the state. It then works out days installed, a
 * user group and weekly percentages from the ring, newest day first.
 */
package com.brarevex.utilitys.auxiliary;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class FrequencyHandling
{
    /**
     * Five weeks of seven days, one slot per day, matching the five weekly reports.
     */
    private static final int C_TRACKER_LENGTH = 35;

    public static void handle(Context ctx)
    {
        // The preference getter also returns 0 when nothing has been saved, so 0 marks the first
        // run.
        long lastAccessTime = PreferencesHandling.getPreferenceLong(ctx, PreferencesHandling.TRACK_TIME_LAST_ACCESS);

        if (lastAccessTime == 0)
        {
            firstContact(ctx);
        }
        else
        {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();

            // Whole days since the last stored midnight, rounded, so a 23- or 25-hour day across a
            // daylight-saving change still counts as 1.
            int deltaDays = (int) Math.round((time - lastAccessTime) / (24.0 * 60 * 60 * 1000));

            // A negative delta, for example after the clock is set back, also returns here, so
            // nothing is recorded until a later day is reached.
            if (deltaDays < 1)
            {
                // same day opened as before, do nothing more
                return;
            }

            int queueHead = PreferencesHandling.getPreferenceInt(ctx, PreferencesHandling.TRACK_QUEUE_HEAD);

            // The ring comes back from a set in no useful order, so it is sorted by slot before
            // any slot is indexed.
            String[] list          = getValuesSorted(ctx);

            // Each elapsed day, including skipped ones, gets its own slot marked not opened. With
            // head 33 and 3 days, slots 34, 0 and 1 are cleared and the head ends at 1. With 35 or
            // more days, every slot is cleared.
            for (int i=0; i<deltaDays; i++)
            {
                queueHead ++;
                queueHead %= C_TRACKER_LENGTH;
                list[queueHead] = String.format("%03d", queueHead) + "|" + "0" + "|" + "0"; // use fake access time
            }

            // The last slot the loop reached is today, so it is overwritten as opened with today's
            // midnight.
            list[queueHead] = String.format("%03d", queueHead) + "|" + "1" + "|" + time;

            // Ring, head and last midnight are saved before reporting, so the next call compares
            // against today.
            PreferencesHandling.setPreferencesStringArray(ctx, PreferencesHandling.TRACK_VALUES, list);
            PreferencesHandling.setPreference(ctx, PreferencesHandling.TRACK_QUEUE_HEAD, queueHead);
            PreferencesHandling.setPreference(ctx, PreferencesHandling.TRACK_TIME_LAST_ACCESS, time);

            notifyFirebase(ctx, list, queueHead);
        }
    }

    /**
     * Seeds every slot as not opened, then marks slot 0 as opened today and reports a one-time
     * user.
     */
    private static void firstContact(Context ctx)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time = cal.getTime().getTime();

        String[] list = new String[C_TRACKER_LENGTH];
        for(int i=0; i<C_TRACKER_LENGTH; i++)
        {
            // The three-digit slot prefix keeps the entries distinct, which the set-based storage
            // needs. Without it, the identical unopened entries would merge into one.
            list[i] = String.format("%03d", i) + "|" + "0" + "|" + "0"; // use fake access time
        }

        list[0] = "000|1|" + time;

        PreferencesHandling.setPreferencesStringArray(ctx, PreferencesHandling.TRACK_VALUES, list);
        PreferencesHandling.setPreference(ctx, PreferencesHandling.TRACK_QUEUE_HEAD, 0);
        PreferencesHandling.setPreference(ctx, PreferencesHandling.TRACK_TIME_LAST_ACCESS, time);
        // Stores the current moment, not midnight; notifyFirebase rounds it down to midnight
        // itself.
        PreferencesHandling.setPreference(ctx, PreferencesHandling.TRACK_FIRST_OPEN, Calendar.getInstance().getTime().getTime());

        // send App started firing
        FirebaseHelper fireHelper = FirebaseHelper.getInstance();
        FirebaseAnalytics fireAnalytics = FirebaseAnalytics.getInstance(ctx);

        fireHelper.logString(fireAnalytics, FirebaseHelper.C_ID_USER_GROUP_NAME, FirebaseHelper.C_VAL_USERTYPE_1_ONE_TIME, FirebaseHelper.C_EVENT_TRACK_ACTIVITY );
        fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_USER_GROUP_NAME, FirebaseHelper.C_VAL_USERTYPE_1_ONE_TIME );
    }

    private static String[] getValuesSorted(Context ctx)
    {
        String[] list = PreferencesHandling.getPreferenceStringArray(ctx, PreferencesHandling.TRACK_VALUES);
        // The list view is backed by the array, so sorting it reorders the array itself.
        List<String> listTest = Arrays.asList(list);

        // Sort values by their queue slot index
        Collections.sort(listTest, (k1, k2)->(Integer.compare(Integer.parseInt(k1.split("\\|")[0]), Integer.parseInt(k2.split("\\|")[0]))));
        listTest.toArray(list);

        return list;
    }

    private static void notifyFirebase(Context ctx, String[] list, int queueHead)
    {
        FirebaseHelper fireHelper = FirebaseHelper.getInstance();
        FirebaseAnalytics fireAnalytics = FirebaseAnalytics.getInstance(ctx);

        // reorder queue so that the most recent day is placed at index 0
        ArrayList<String> strList = new ArrayList<String>();
        for (String aList : list)
            strList.add(aList.split("\\|")[1]);
        // Moves head+1 entries from the front to the back, then reverses the list. With head 2,
        // the order s0..s34 becomes s2, s1, s0, s34 ... s3, so index 0 is today and index k is k
        // days earlier.
        while(queueHead>-1)
        {
            strList.add(strList.remove(0));
            queueHead--;
        }
        Collections.reverse(strList);

        // count app installed time, till today but format to 00:00:00 to decide days installed
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time = cal.getTime().getTime();

        long appFirstOpenTime = PreferencesHandling.getPreferenceLong(ctx,PreferencesHandling.TRACK_FIRST_OPEN);
        cal.setTime(new Date(appFirstOpenTime));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Counts whole days between the first-open midnight and today's midnight. First opened
        // yesterday gives (86400000 + 1) / 86400000 = 1.
        long openedForTime = time + 1 - cal.getTime().getTime();
        int daysInstalled = (int)(openedForTime/(24L * 60L * 60L * 1000L));

        String userGroup = calculateUserType(daysInstalled, strList);

        fireHelper.logInt(fireAnalytics, FirebaseHelper.C_ID_DAYS_APP_INSTALLED, daysInstalled, FirebaseHelper.C_EVENT_TRACK_ACTIVITY);
        fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_DAYS_APP_INSTALLED, daysInstalled);

        fireHelper.logString(fireAnalytics, FirebaseHelper.C_ID_USER_GROUP_NAME, userGroup, FirebaseHelper.C_EVENT_TRACK_ACTIVITY );
        fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_USER_GROUP_NAME, userGroup );

        // report the usage percentage of each full week the app has been installed
        if (daysInstalled > 6)
        {
            int x = 0;
            for (int i=0; i<7; i++)
                if (strList.get(i).equals("1")) x++;

            fireHelper.logInt(fireAnalytics, FirebaseHelper.C_ID_WEEK_01, toPercentageInt(x), FirebaseHelper.C_EVENT_TRACK_ACTIVITY);
            fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_WEEK_01, toPercentageInt(x));

            if (daysInstalled > 13)
            {
                x = 0;
                for (int i = 7; i < 14; i++)
                    if (strList.get(i).equals("1")) x++;

                fireHelper.logInt(fireAnalytics, FirebaseHelper.C_ID_WEEK_02, toPercentageInt(x), FirebaseHelper.C_EVENT_TRACK_ACTIVITY);
                fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_WEEK_02, toPercentageInt(x));

                if (daysInstalled > 20)
                {
                    x = 0;
                    for (int i = 14; i < 21; i++)
                        if (strList.get(i).equals("1")) x++;

                    fireHelper.logInt(fireAnalytics, FirebaseHelper.C_ID_WEEK_03, toPercentageInt(x), FirebaseHelper.C_EVENT_TRACK_ACTIVITY);
                    fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_WEEK_03, toPercentageInt(x));

                    if (daysInstalled > 27)
                    {
                        x = 0;
                        for (int i = 21; i < 28; i++)
                            if (strList.get(i).equals("1")) x++;

                        fireHelper.logInt(fireAnalytics, FirebaseHelper.C_ID_WEEK_04, toPercentageInt(x), FirebaseHelper.C_EVENT_TRACK_ACTIVITY);
                        fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_WEEK_04, toPercentageInt(x));

                        if (daysInstalled > 34)
                        {
                            x = 0;
                            for (int i = 28; i < 35; i++)
                                if (strList.get(i).equals("1")) x++;

                            fireHelper.logInt(fireAnalytics, FirebaseHelper.C_ID_WEEK_05, toPercentageInt(x), FirebaseHelper.C_EVENT_TRACK_ACTIVITY);
                            fireHelper.setUserProperty(fireAnalytics, FirebaseHelper.C_ID_WEEK_05, toPercentageInt(x));
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts opened days among the newest min(daysInstalled, 28) entries and maps the count to a
     * group: above 20 is heavy, 11 to 20 steady, 6 to 10 frequent, and anything else sparse. For
     * example, 12 opened days gives steady. With 0 days installed nothing is counted, so the
     * result is sparse.
     */
    private static String calculateUserType(int daysInstalled, ArrayList<String> strList)
    {
        int daysTheseOpen = 0;

        for (int i=0; i<Math.min(daysInstalled, 28); i++)
            if (strList.get(i).equals("1")) daysTheseOpen++;

        if (daysTheseOpen > 20)
        {
            return FirebaseHelper.C_VAL_USERTYPE_5_HEAVY;
        }
        else if (daysTheseOpen > 10)
        {
            return FirebaseHelper.C_VAL_USERTYPE_4_STEADY;
        }
        else if (daysTheseOpen > 5)
        {
            return FirebaseHelper.C_VAL_USERTYPE_3_FREQUENT;
        }
        else
        {
            return FirebaseHelper.C_VAL_USERTYPE_2_SPARSE;
        }
    }

    /**
     * Share of 7 days, truncated by integer division: 3 gives 300 / 7 = 42, and 7 gives 100.
     */
    private static int toPercentageInt(int num)
    {
        return (num*100)/7;
    }
}
