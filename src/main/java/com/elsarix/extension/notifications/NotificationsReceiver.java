/*
 * Handles the two broadcasts the extension sends: a tap on a notification, which brings the app's
 * launch activity forward and reports the selection to the ActionScript side, and a
 * delayed-notification alarm, which posts the notification carried in the intent and reports that
 * it was shown. Both event payloads are the id as eight uppercase hex digits followed by the
 * caller's data string.
 */
package com.elsarix.extension.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.elsarix.extension.notifications.events.NotificationsEvents;

import java.util.Locale;

public class NotificationsReceiver extends BroadcastReceiver
{
    private static String TAG                   = NotificationsExtension.ID + "::" + NotificationsReceiver.class.getSimpleName();
    
    public static String NOTIFICATION_URI                   = "elsarix";
    public static String NOTIFICATION_ACTION                = "com.elsarix.extension.notifications.NOTIFICATION";
    public static String NOTIFICATION_DELAY_ACTION          = "com.elsarix.extension.notifications.DELAYED_NOTIFICATION";
    
    /**
     * Milliseconds to wait before re-sending a selection broadcast that arrived while no extension
     * context existed.
     */
    public static long STARTUP_DELAY = 5 * 1000;
    
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Log.i(TAG,"onReceive");
        
        if( NOTIFICATION_ACTION.equals(intent.getAction()))
        {
            Log.i(TAG,"Notification selected");
            // These extras come from the intent built by the notify handler; a missing id reads as
            // 0.
            int id                  = intent.getIntExtra("id", 0);
            String data             = intent.getStringExtra("data");
            
			PackageManager      pm              = context.getPackageManager();
			Intent       appIntent       = pm.getLaunchIntentForPackage(context.getPackageName());
			// REORDER_TO_FRONT brings an existing instance of the launch activity forward instead
			// of stacking a new one.
			appIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			context.startActivity(appIntent);
            
            if (NotificationsExtension.context != null)
            {
                // Example: id 255 with data "abc" sends "000000FFabc"; %08X always yields exactly
                // eight characters for an int, so the listener can split off the id by length.
                NotificationsExtension.context.dispatchStatusEventAsync(NotificationsEvents.NOTIFICATION_SELECTED, String.format(Locale.US, "%08X", id) + data);
            }
            else
            {
                // The same intent is re-broadcast after STARTUP_DELAY, so this branch runs again,
                // relaunching the activity each time, until a context exists.
                PendingIntent delayPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                // We're probably starting up so wait a while and try again
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + STARTUP_DELAY,
                        delayPendingIntent);
            }
        }
        
        if( NOTIFICATION_DELAY_ACTION.equals(intent.getAction()))
        {
            Log.i(TAG,"Delayed notification");
            // The notify handler parcels the notification into this extra when it is given a
            // positive delay.
            Notification notification   = intent.getParcelableExtra("notification");
            int id                      = intent.getIntExtra("id", 0);
            String data                 = intent.getStringExtra("data");
            Log.i(TAG,String.format(Locale.US,"Delayed notification [%d] %s : (%s)",id,notification != null ? notification.tickerText : null,data));
            if( notification != null )
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting under the caller's id means a later notify with the same id replaces
                // this one.
                notificationManager.notify(id, notification);
                
                if (NotificationsExtension.context != null)
                    NotificationsExtension.context.dispatchStatusEventAsync(NotificationsEvents.NOTIFICATION_DISPLAYED, String.format(Locale.US, "%08X", id) + data);
            }
        }
    }
}
