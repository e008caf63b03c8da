package com.elsarix.extension.notifications;

final public class BuildConfig
{
	public static final boolean	DEBUG = true;
	
}
