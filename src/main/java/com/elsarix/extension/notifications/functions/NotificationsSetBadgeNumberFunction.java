package com.elsarix.extension.notifications.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Android has no badge call of its own: launchers that show an icon badge
 * take the BADGE_COUNT_UPDATE broadcast for the app's launch activity.
 */
public class NotificationsSetBadgeNumberFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			// The count is sent as given; zero or negative values are not checked.
			int count = args[0].getAsInt();
			Activity activity = context.getActivity();
			String packageName = activity.getPackageName();
			// Null when the manifest has no launcher activity; the NullPointerException below is
			// then caught and nothing is sent.
			Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);

			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", packageName);
			intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
			activity.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
