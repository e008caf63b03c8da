/*
 * AIR extension entry point: each created context is stored in a static field that the receiver
 * and notify handler use to dispatch events; dispose clears it.
 */
package com.elsarix.extension.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class NotificationsExtension implements FREExtension
{
	public static String		ID = "com.elsarix.notifications";

	public static FREContext	context;

			  
	@Override
	public void initialize()
	{		
	}

	
	@Override
	public FREContext createContext(String contextType)
	{
		return context = new NotificationsContext();
	}

	
	@Override
	public void dispose()
	{		
		context = null;
	}

}
