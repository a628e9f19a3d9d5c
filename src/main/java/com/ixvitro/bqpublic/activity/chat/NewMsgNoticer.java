/*
 * Keeps one status-bar notification whose text counts messages that arrived while the app was in
 * the background. notice adds to a running count and reposts under a fixed id, so each call
 * replaces the last notice rather than stacking. clear zeros the count and removes the notice.
 * Both methods are synchronized on the single instance, which keeps count consistent across
 * threads.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.BqPublicUtil;

/**
 * The status-bar notice of new messages that came while the app was not in front; opening the
 * chat screen clears it.
 */
public class NewMsgNoticer
{
    /**
     * Fixed id, so notify replaces and cancel removes the same notice.
     */
    public static final int NOTICE_ID = 1;

    private static NewMsgNoticer instance;

    private int count;

    public static synchronized NewMsgNoticer getInstance()
    {
        if (instance == null)
        {
            instance = new NewMsgNoticer();
        }
        return instance;
    }

    public synchronized void notice(int newCount)
    {
        Context context = GlobalData.applicationContext;
        // Nothing is counted while the app is in front or before the context is set; those
        // messages never add to the total.
        if (context == null || BqPublicUtil.isClientRunTop(context))
        {
            return;
        }
        // Running total until clear: calls with 3 and then 2 show a count of 5.
        count += newCount;
        Intent intent = new Intent(context, BqPublicActivity.class);
        // SINGLE_TOP lets an existing BqPublicActivity on top take the tap instead of a new one
        // being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(com.zzy292.bqpublic.R.string.new_msg_notice, count))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true).build();
        manager(context).notify(NOTICE_ID, notification);
    }

    public synchronized void clear()
    {
        count = 0;
        Context context = GlobalData.applicationContext;
        if (context != null)
        {
            // With no context there is no notice to cancel, but the count is still reset.
            manager(context).cancel(NOTICE_ID);
        }
    }

    private static NotificationManager manager(Context context)
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
