// Stand-in for the AIR runtime's FREContext, which no registry serves: the host hands in its activity
// and a listener that takes the status events AIR would dispatch to ActionScript.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
	private Activity activity;
	private BiConsumer<String, String> statusListener;

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setStatusListener(BiConsumer<String, String> statusListener)
	{
		this.statusListener = statusListener;
	}

	public Activity getActivity()
	{
		return activity;
	}

	/** The id of an app resource named "type.name"; throws when there is none. */
	public int getResourceId(String name)
	{
		int id = activity.getResources().getIdentifier(name.replace('.', '/'), null, activity.getPackageName());
		if (id == 0)
			throw new IllegalArgumentException("No resource " + name);
		return id;
	}

	/**
	 * Calls the listener at once, while AIR dispatches to ActionScript later.
	 */
	public void dispatchStatusEventAsync(String code, String level)
	{
		if (statusListener != null)
			statusListener.accept(code, level);
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
