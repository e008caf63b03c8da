/*
 * Drives the extension through its named functions as ActionScript would, on Robolectric's Android
 * host, and checks what the notification, alarm and broadcast shadows record. Each test gets a new
 * context bound to a plain Activity, whose status events collect in events. call wraps raw
 * arguments, and notify fills in every ActionScript default before the test's own properties.
 * Delays and taps are played by firing shadow alarms or sending content intents, then idling the
 * main looper so posted work runs.
 */
package com.elsarix.extension.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.adobe.fre.FREObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	/**
	 * Status events in arrival order as "code level"; tests compare the whole list, so order and
	 * count both matter.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * JUnit makes a fresh instance per test, so each test initializes and disposes its own
	 * extension.
	 */
	private final NotificationsExtension extension = new NotificationsExtension();
	private Application app;
	private NotificationsContext context;
	private NotificationManager manager;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		extension.initialize();
		context = (NotificationsContext) extension.createContext("");
		// A plain Activity, so the launch and badge checks below expect Activity's class name.
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context.setStatusListener((code, level) -> events.add(code + " " + level));
	}

	@After
	public void tearDown()
	{
		context.dispose();
		extension.dispose();
	}

	private FREObject call(String name, Object... args)
	{
		// A Map argument becomes an ActionScript object with those properties; an unknown function
		// name fails at the lookup.
		FREObject[] objects = Arrays.stream(args).map(FREObject::newObject).toArray(FREObject[]::new);
		return context.getFunctions().get(name).call(context, objects);
	}

	/** notify(id, notification) with the ActionScript defaults, the given properties changed. */
	private void notify(int id, Object... properties)
	{
		Object[] all = {"tickerText", "", "title", "", "body", "", "iconType", "", "count", 1, "vibrate", false,
				"playSound", false, "flags", 0, "delay", 0, "data", ""};
		Map<String, FREObject> notification = new HashMap<>();
		// Defaults go in first so any property the test names overwrites them; properties come as
		// name, value pairs.
		for (Object[] kv : new Object[][] {all, properties})
			for (int i = 0; i < kv.length; i += 2)
				notification.put((String) kv[i], FREObject.newObject(kv[i + 1]));
		call("notify", id, notification);
	}

	private int receiversRegistered()
	{
		// Counts only the extension's own receivers among all those Robolectric has registered.
		return (int) shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof NotificationsReceiver).count();
	}

	@Test
	public void describesItself()
	{
		assertTrue(call("isSupported").getAsBool());
		assertEquals("1.4", call("version").getAsString());
		assertEquals("Android", call("implementation").getAsString());
	}

	@Test
	public void notifyShowsAtOnceAndDispatchesDisplayed()
	{
		notify(26, "tickerText", "Tick", "title", "Hello", "body", "World", "iconType", "mail", "count", 3,
				"vibrate", true, "playSound", true, "flags", Notification.FLAG_AUTO_CANCEL, "data", "ref");

		Notification n = shadowOf(manager).getNotification(26);
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Tick", n.tickerText.toString());
		assertEquals(3, n.number);
		// iconType mail is expected to select the drawable named notification_mail; an unknown
		// type falls back to icon, as checked below.
		assertEquals(R.drawable.notification_mail, n.icon);
		// vibrate and playSound each turn on their default bit.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, n.defaults);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The level is the id as eight hex digits then data: 26 is 1A, so 0000001A followed by
		// ref.
		assertEquals(List.of("notification:displayed 0000001Aref"), events);

		notify(1, "iconType", "nothing");
		assertEquals(R.drawable.icon, shadowOf(manager).getNotification(1).icon);
	}

	@Test
	public void delayedNotifyShowsWhenItsAlarmFires()
	{
		notify(2, "title", "Later", "delay", 60, "data", "d");
		// With a delay, nothing is shown or dispatched until the alarm fires.
		assertEquals(0, shadowOf(manager).size());
		assertEquals(List.of(), events);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Delay is in seconds: 60 lands 60000 ms after the current elapsedRealtime.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		// Idling runs the work the alarm started, which posts the notification and the event.
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf(manager).getNotification(2);
		assertEquals("Later", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(List.of("notification:displayed 00000002d"), events);
	}

	@Test
	public void tapStartsTheAppAndDispatchesSelected() throws Exception
	{
		notify(3, "data", "tapped");
		events.clear();
		// Sending the content intent plays the user's tap.
		shadowOf(manager).getNotification(3).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity.class.getName(), started.getComponent().getClassName());
		assertEquals(List.of("notification:selected 00000003tapped"), events);
	}

	@Test
	public void tapBeforeAnyContextTriesAgainLater()
	{
		// The extension is disposed first, so the tap arrives as it would before any context
		// exists.
		extension.dispose();
		Intent tap = new Intent(NotificationsReceiver.NOTIFICATION_ACTION).putExtra("id", 4);
		new NotificationsReceiver().onReceive(app, tap);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Instead of dispatching, the receiver is expected to try again STARTUP_DELAY ms later by
		// alarm.
		assertEquals(SystemClock.elapsedRealtime() + NotificationsReceiver.STARTUP_DELAY, alarm.triggerAtTime);
		assertEquals(List.of(), events);
	}

	@Test
	public void cancelRemovesOneAndCancelAllTheRest()
	{
		notify(5);
		notify(6);
		notify(7);
		call("cancel", 6);
		assertNull(shadowOf(manager).getNotification(6));
		// Cancel removes only id 6, leaving 5 and 7.
		assertEquals(2, shadowOf(manager).size());
		call("cancelAll");
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void setBadgeNumberBroadcastsTheCount()
	{
		call("setBadgeNumber", 9);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is taken, since others may come before the badge update.
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(9, badge.getIntExtra("badge_count", 0));
		assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
		assertEquals(Activity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void registersTheReceiverOnlyWhenTheManifestLacksOne()
	{
		context.registerReceiver();
		assertEquals(1, receiversRegistered());
		context.dispose();
		// Dispose unregisters what registerReceiver added.
		assertEquals(0, receiversRegistered());

		// a context made after a disposed one registers it again
		context = (NotificationsContext) extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context.registerReceiver();
		assertEquals(1, receiversRegistered());
		context.dispose();

		// Once a manifest receiver resolves a tap intent with the NOTIFICATION_URI scheme,
		// registerReceiver is expected to add none.
		Intent tap = new Intent(NotificationsReceiver.NOTIFICATION_ACTION, Uri.parse(NotificationsReceiver.NOTIFICATION_URI + "://1234"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(tap, new ResolveInfo());
		context.registerReceiver();
		assertEquals(0, receiversRegistered());
	}
}
