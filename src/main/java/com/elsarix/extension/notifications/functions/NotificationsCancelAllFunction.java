/*
 * Removes every notification the app has posted, through the notification service of the context's
 * activity; arguments are ignored and ActionScript gets null back.
 */
package com.elsarix.extension.notifications.functions;

import android.app.NotificationManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsCancelAllFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		NotificationManager manager = (NotificationManager) context.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		return null;
	}
}
