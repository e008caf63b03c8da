/*
 * Removes the one notification whose id is the first argument. Any failure, such as a missing or
 * non-numeric argument, is printed and swallowed, so ActionScript always gets null.
 */
package com.elsarix.extension.notifications.functions;

import android.app.NotificationManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsCancelFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			int id = args[0].getAsInt();
			NotificationManager manager = (NotificationManager) context.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
