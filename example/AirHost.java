// The start: plays the AIR runtime's part under Robolectric, the Android host. It loads the extension as AIR
// does, runs the calls in the file that -Dcalls names, and prints what the extension shows and dispatches.
// mvn -q test -Dtest=AirHost -Dcalls=example/calls.txt

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs under the Robolectric test runner so the Android calls below work on the JVM; the calls
 * file path comes from the calls system property.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Needs a launcher activity in the manifest: its intent supplies both the class to build
		// and the intent to build it with.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launchClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Lets alarms for delayed notifications fire by themselves once a wait moves the main
		// looper clock past them.
		ShadowAlarmManager.setAutoSchedule(true);

		NotificationsExtension extension = new NotificationsExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Set before any call, since the functions reach system services through the context's
		// activity.
		context.setActivity(Robolectric.buildActivity(launchClass, launch).setup().get());
		context.setStatusListener((code, level) -> System.out.println("  status " + code + " " + level));

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			// At most three words, so the notification part may hold spaces: "notify 2 title=Good
			// morning;delay=5" gives notify, 2 and the rest.
			String[] words = line.trim().split("\\s+", 3);
			// A blank line trims and splits to one empty word, so it is skipped like a comment
			// line.
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			// "wait N" advances the main looper clock N seconds; "tap N" sends notification N's
			// content intent, as a tap would.
			if (words[0].equals("wait"))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
			else if (words[0].equals("tap"))
				shadowOf(manager).getNotification(Integer.parseInt(words[1])).contentIntent.send();
			else
			{
				FREFunction function = context.getFunctions().get(words[0]);
				if (function == null)
				{
					System.out.println("  no function " + words[0]);
					continue;
				}
				List<FREObject> args = new ArrayList<>();
				// The second word always becomes an integer first argument and the third a
				// notification object second.
				if (words.length > 1)
					args.add(FREObject.newObject(Integer.parseInt(words[1])));
				if (words.length > 2)
					args.add(FREObject.newObject(notification(words[2])));
				FREObject result = function.call(context, args.toArray(new FREObject[0]));
				if (result != null)
					System.out.println("  returns " + result);
			}
			// Runs work posted to the main thread so the listing below shows its effects.
			shadowOf(Looper.getMainLooper()).idle();

			for (StatusBarNotification shown : manager.getActiveNotifications())
			{
				Notification n = shown.getNotification();
				System.out.println("  showing " + shown.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", number " + n.number
						+ ", icon " + app.getResources().getResourceEntryName(n.icon));
			}
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				if (sent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE"))
					System.out.println("  badge " + sent.getIntExtra("badge_count", 0) + " for " + sent.getStringExtra("badge_count_class_name"));
			// Broadcasts pile up in the shadow, so clearing keeps each line's output to its own
			// badge updates.
			shadowOf(app).clearBroadcastIntents();
		}
		context.dispose();
		extension.dispose();
	}

	/** The ActionScript notification object: every property at its default, then those given as key=value;... */
	private static Map<String, FREObject> notification(String given)
	{
		Map<String, Object> values = new LinkedHashMap<>(Map.of("tickerText", "", "title", "", "body", "", "iconType", "",
				"count", 1, "vibrate", false, "playSound", false, "flags", 0, "delay", 0, "data", ""));
		for (String pair : given.split(";"))
		{
			String[] kv = pair.split("=", 2);
			Object old = values.get(kv[0].trim());
			// The default's type picks the parse, integers by Integer.valueOf and booleans by
			// Boolean.valueOf, else the raw untrimmed text: "count=3;vibrate=yes;title= Hi" gives
			// 3, false and " Hi". Each pair needs an '='.
			values.put(kv[0].trim(), old instanceof Integer ? Integer.valueOf(kv[1].trim())
					: old instanceof Boolean ? Boolean.valueOf(kv[1].trim()) : kv[1]);
		}
		Map<String, FREObject> properties = new LinkedHashMap<>();
		values.forEach((key, value) -> properties.put(key, FREObject.newObject(value)));
		return properties;
	}
}
