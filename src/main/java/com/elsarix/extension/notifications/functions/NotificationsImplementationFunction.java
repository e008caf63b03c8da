/*
 * Returns NotificationsContext.IMPLEMENTATION to ActionScript, the platform name the tests expect
 * to read as "Android"; arguments are ignored.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;

public class NotificationsImplementationFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		return FREObject.newObject(NotificationsContext.IMPLEMENTATION);
	}
}
