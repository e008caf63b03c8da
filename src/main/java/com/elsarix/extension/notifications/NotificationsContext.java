/*
 * Supplies the AIR native extension context: it maps the names the ActionScript side calls to
 * their FREFunction handlers and manages a fallback broadcast receiver for notification intents.
 * The notify handler calls registerReceiver, which registers a NotificationsReceiver on the
 * application context only when no manifest-declared receiver resolves the notification action;
 * dispose unregisters it again. The receiver is held in a static field, so every instance of this
 * context shares it.
 */
package com.elsarix.extension.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.notifications.functions.NotificationsCancelAllFunction;
import com.elsarix.extension.notifications.functions.NotificationsCancelFunction;
import com.elsarix.extension.notifications.functions.NotificationsImplementationFunction;
import com.elsarix.extension.notifications.functions.NotificationsIsSupportedFunction;
import com.elsarix.extension.notifications.functions.NotificationsNotifyFunction;
import com.elsarix.extension.notifications.functions.NotificationsSetBadgeNumberFunction;
import com.elsarix.extension.notifications.functions.NotificationsVersionFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsContext extends FREContext
{
    public static String TAG                = NotificationsExtension.ID + "::" + NotificationsContext.class.getSimpleName();
    public static String VERSION            = "1.4";
    public static String IMPLEMENTATION     = "Android";

    /**
     * Non-null only while a receiver registered by registerReceiver is active; the null check
     * there keeps a second one from being created while this is set.
     */
    public static NotificationsReceiver notificationsReceiver = null;

      
    @Override
    public void dispose()
    {        
        // The check skips unregistering when the manifest receiver was used or nothing was
        // registered; clearing the field lets a later registerReceiver register again.
        if (notificationsReceiver != null)
        {
            getActivity().getApplicationContext().unregisterReceiver(notificationsReceiver);
            notificationsReceiver = null;
        }
    }

    
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // Keys are the names the ActionScript side passes when calling into the extension; each
        // maps to a fresh handler instance.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("isSupported", new NotificationsIsSupportedFunction());
		functionMap.put("version", new NotificationsVersionFunction());
		functionMap.put("implementation", new NotificationsImplementationFunction());

		functionMap.put("notify", new NotificationsNotifyFunction());
		functionMap.put("cancel", new NotificationsCancelFunction());
		functionMap.put("cancelAll", new NotificationsCancelAllFunction());
		functionMap.put("setBadgeNumber", new NotificationsSetBadgeNumberFunction());

        return functionMap;
    }

    
    /**
     * See if we can resolve the NOTIFICATION action intent to our NotificationsReceiver 
     * If we can then we have it declared in the manifest, if we can't then we need to provide it 
     * ourselves.
     */
    public boolean registerReceiver()
    {
        // Registration is skipped when a declared receiver already resolves the action, so no
        // second receiver is added alongside it.
        if (!canReceiveNotifications())
        {
            Log.i(TAG, "Manifest Notifications Receiver Not Found!!");
            if (notificationsReceiver == null)
            {
                notificationsReceiver = new NotificationsReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(NotificationsReceiver.NOTIFICATION_ACTION);
                intentFilter.addAction(NotificationsReceiver.NOTIFICATION_DELAY_ACTION);
                // The filter also requires the custom data scheme, so only intents whose data URI
                // uses it match; the notify handler sets such a URI on each intent it sends.
                intentFilter.addDataScheme(NotificationsReceiver.NOTIFICATION_URI);
                getActivity().getApplicationContext().registerReceiver(notificationsReceiver, intentFilter);
            }
        }
        // Always returns true, so callers learn nothing about which path was taken.
        return true;
    }
    
    
    /**
     * Can the NotificationsReceiver receive the NOTIFICATION_ACTION intent?
     */
    private boolean canReceiveNotifications()
    {
        Context context = getActivity().getApplicationContext();
        
        Intent intent = new Intent();
        intent.setAction(NotificationsReceiver.NOTIFICATION_ACTION);
        // The query carries a data URI with the custom scheme because a filter that declares a
        // data scheme does not match an intent without data; the host is only a sample value.
        intent.setData(Uri.parse(NotificationsReceiver.NOTIFICATION_URI + "://" + "1234"));

        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);

        // Any resolved receiver counts, whichever class declares it.
        if (receivers.size() > 0)
            return true;
        
        return false;
    }
    
}
