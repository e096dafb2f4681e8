/*
 * Wraps Firebase Analytics calls behind one shared helper and holds the parameter, event and value
 * names used for usage tracking. Callers pass their own FirebaseAnalytics instance on each call,
 * and the helper keeps no state besides its singleton. Each log method puts one typed value into a
 * Bundle under the given parameter name and logs it as an event. The setUserProperty overloads
 * turn numbers into text before setting a user property.
 */
package com.brarevex.utilitys.auxiliary;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FirebaseHelper instance = null;

    public final static String C_ID_WEEK_01                      = "Week01";
    public final static String C_ID_WEEK_02                      = "Week02";
    public final static String C_ID_WEEK_03                      = "Week03";
    public final static String C_ID_WEEK_04                      = "Week04";
    public final static String C_ID_WEEK_05                      = "Week05";
    public final static String C_ID_DAYS_APP_INSTALLED           = "Days app is installed";
    public final static String C_ID_USER_GROUP_NAME              = "UserGroup";
    public final static String C_EVENT_TRACK_ACTIVITY            = "Track_Activity";
    /**
     * User-group values, ordered from fewest to most opened days. FrequencyHandling sets the
     * one-time value only on the first run and picks the others from counts of opened days.
     */
    public final static String C_VAL_USERTYPE_1_ONE_TIME         = "OneTimeUser";
    public final static String C_VAL_USERTYPE_2_SPARSE           = "SparseUser";
    public final static String C_VAL_USERTYPE_3_FREQUENT         = "FrequentUser";
    public final static String C_VAL_USERTYPE_4_STEADY           = "SteadyUser";
    public final static String C_VAL_USERTYPE_5_HEAVY            = "HeavyUser";

    private FirebaseHelper()
    {
        // use getInstance
    }

    /**
     * Builds the instance lazily on the first call, and later calls return that same object.
     */
    public static FirebaseHelper getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseHelper();
        }

        return instance;
    }

    public void logInt(FirebaseAnalytics fbAnalytics, String paramId, int value, String event )
    {
        Bundle bundle = new Bundle();
        bundle.putInt(paramId, value);

        // A null event name falls back to the standard select-content event, so the value is still
        // sent.
        if (event == null)
        {
            fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        else
        {
            fbAnalytics.logEvent(event, bundle);
        }
    }

    public void logDouble(FirebaseAnalytics fbAnalytics, String paramId, double value, String event )
    {
        Bundle bundle = new Bundle();
        bundle.putDouble(paramId, value);

        if (event == null)
        {
            fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        else
        {
            fbAnalytics.logEvent(event, bundle);
        }
    }

    public void logString(FirebaseAnalytics fbAnalytics, String paramId, String value, String event )
    {
        Bundle bundle = new Bundle();
        bundle.putString(paramId, value);

        if (event == null)
        {
            fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        else
        {
            fbAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Numbers are set as their decimal text, so 42 becomes "42" and 2.5 becomes "2.5".
     */
    public void setUserProperty(FirebaseAnalytics fbAnalytics, String userPropId, int value)
    {
        setUserProperty(fbAnalytics, userPropId, Integer.toString(value));
    }

    public void setUserProperty(FirebaseAnalytics fbAnalytics, String userPropId, double value)
    {
        setUserProperty(fbAnalytics, userPropId, Double.toString(value));
    }

    public void setUserProperty(FirebaseAnalytics fbAnalytics, String userPropId, String value)
    {
        fbAnalytics.setUserProperty(userPropId, value);
    }
}
