/*
 * Status codes the extension dispatches when a notification is tapped or shown.
 */
package com.elsarix.extension.notifications.events;

public class NotificationsEvents
{
	public static final String NOTIFICATION_SELECTED	= "notification:selected";
	public static final String NOTIFICATION_DISPLAYED	= "notification:displayed";
}
