package com.ixvitro.bqpublic.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, so that the program can be closed as a whole.
 */
public class ActivityStackControlUtil
{
    private static final List<Activity> activityList = new ArrayList<Activity>();

    public static synchronized void add(Activity activity)
    {
        activityList.add(activity);
    }

    public static synchronized void remove(Activity activity)
    {
        activityList.remove(activity);
    }

    /**
     * Finishes every tracked activity; each one's onDestroy removes it, so a copy is walked.
     */
    public static synchronized void finishProgram()
    {
        for (Activity activity : new ArrayList<Activity>(activityList))
        {
            activity.finish();
        }
        activityList.clear();
    }
}
