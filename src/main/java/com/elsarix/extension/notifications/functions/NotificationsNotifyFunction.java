/*
 * Implements the ActionScript notify call: it reads an id and a notification object's properties,
 * resolves an icon, and builds a Notification whose tap broadcasts NOTIFICATION_ACTION to
 * NotificationsReceiver. With a positive delay, the notification is parceled into a
 * DELAYED_NOTIFICATION broadcast scheduled through AlarmManager, and the receiver posts it later.
 * Otherwise it is posted at once and a displayed event is dispatched immediately.
 */
package com.elsarix.extension.notifications.functions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.NotificationsExtension;
import com.elsarix.extension.notifications.NotificationsReceiver;
import com.elsarix.extension.notifications.events.NotificationsEvents;
import com.elsarix.extension.util.Resources;

import java.util.Locale;

public class NotificationsNotifyFunction implements FREFunction
{
    private static String TAG               = NotificationsExtension.ID + "::" + NotificationsNotifyFunction.class.getSimpleName();
    
    NotificationsReceiver notificationsReceiver = null;

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{		
        NotificationsContext    nc          = (NotificationsContext) context;
        // Must run before any broadcast is scheduled, so that a receiver exists when the tap or
        // alarm intent fires.
        nc.registerReceiver();
        Activity                activity    = nc.getActivity();
        Context                 appContext  = activity.getApplicationContext();

		int id						= 0;	
		String tickerText			= "";
		String title				= "";
		String body					= "";
		String iconType				= "";
		int count					= 1;
		Boolean vibrate				= false;
		Boolean playSound			= false;
		int flags					= 0;
		int delay                   = 0;
		String data                 = "";
		
		Log.i(TAG, "notify");
		
		// Any failure, such as a missing property or a wrong argument type, is caught below and
		// printed, and no notification is posted; the call returns null either way.
		try
		{			
			id = args[0].getAsInt();
			FREObject asNotification = args[1];
			
			tickerText			= asNotification.getProperty("tickerText").getAsString();
			title				= asNotification.getProperty("title").getAsString();
			body				= asNotification.getProperty("body").getAsString();
			iconType			= asNotification.getProperty("iconType").getAsString();
			count				= asNotification.getProperty("count").getAsInt();
			vibrate				= asNotification.getProperty("vibrate").getAsBool();
			playSound			= asNotification.getProperty("playSound").getAsBool();
			flags				= asNotification.getProperty("flags").getAsInt();
			delay               = asNotification.getProperty("delay").getAsInt(); // number of seconds
			data                = asNotification.getProperty("data").getAsString(); // String ref data to be returned
			
			// The 1000L keeps the product in long arithmetic; as an int it would overflow once
			// delay exceeds 2147483 seconds. Example: delay 10 gives now plus 10000 ms, the
			// timestamp shown on the notification.
			long when									= System.currentTimeMillis() + delay * 1000L;
			
			// TODO - investigate and find a better icon setup, ideally theme based rather than drawable based
			
			int icon = -1;
			try
			{
				// The AIR resource map is tried first; when that lookup throws, the name is tried
				// as a drawable in the app package.
				icon = context.getResourceId( iconType );
			}
			catch (Exception e)
			{
				// Try and map known icon names to the bundled
				// "notification_" drawables. Otherwise fall
				// back to a generic icon.
				if ( iconType.equals("calendar")
				 ||	 iconType.equals("document")
				 ||	 iconType.equals("error")
				 ||	 iconType.equals("flag")
				 ||	 iconType.equals("mail")
				 ||	 iconType.equals("preferences")
				 ||	 iconType.equals("star")
				)
					iconType = "notification_"+iconType;

				// Example: "mail" becomes "notification_mail"; names outside the list are looked
				// up unchanged, and a result of -1 falls back to the drawable named icon.
				icon = Resources.getResourseIdByName( activity.getPackageName(), "drawable", iconType );
				if (icon == -1)
					icon = Resources.getResourseIdByName( activity.getPackageName(), "drawable", "icon" );
			}
			
			Intent notificationIntent = new Intent(NotificationsReceiver.NOTIFICATION_ACTION);
			notificationIntent.putExtra("when", when);
			notificationIntent.putExtra("data", data);
			notificationIntent.putExtra("id", id);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notificationIntent.setData(Uri.parse(NotificationsReceiver.NOTIFICATION_URI + "://" + (String.valueOf(id) + title + body).replaceAll("\\s+", "")));
			PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification(icon, tickerText, when);
            notification.setLatestEventInfo(appContext, title, body, contentIntent);
            notification.number = count;
            
            if( vibrate )   notification.defaults |= Notification.DEFAULT_VIBRATE;
            if( playSound ) notification.defaults |= Notification.DEFAULT_SOUND;
            // Caller-supplied flag bits are OR'd in unchecked on top of whatever the constructor
            // set.
            notification.flags |= flags;
            
            if( delay > 0 )
            {
                // Elapsed realtime counts from boot and ignores wall-clock changes; an
                // ELAPSED_REALTIME alarm does not wake the device, so it fires the next time the
                // device is awake after this point.
                long fireTime = SystemClock.elapsedRealtime() + delay*1000L;
                
                Intent delayIntent = new Intent(NotificationsReceiver.NOTIFICATION_DELAY_ACTION);
                delayIntent.putExtra("id", id);
                delayIntent.putExtra("data", data);
                delayIntent.putExtra("notification", notification);
                delayIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // This is the same URI as the tap intent, but the different action keeps the two
                // PendingIntents distinct.
                delayIntent.setData(Uri.parse(NotificationsReceiver.NOTIFICATION_URI + "://" + (String.valueOf(id) + title + body).replaceAll("\\s+", "")));
                PendingIntent delayPendingIntent = PendingIntent.getBroadcast(appContext, 0, delayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.ELAPSED_REALTIME,
                       fireTime,
                       delayPendingIntent);
            }
            else
            {
                NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(id, notification);
                // The immediate path reports display right away; for delayed notifications the
                // receiver sends this event when the alarm posts the notification.
                NotificationsExtension.context.dispatchStatusEventAsync(NotificationsEvents.NOTIFICATION_DISPLAYED, String.format(Locale.US, "%08X", id) + data);
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}		
}
