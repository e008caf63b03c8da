package com.elsarix.extension.util;

public class Resources
{
	/** The id of the resource name of the given type in packageName's R class, -1 when there is none. */
	public static int getResourseIdByName(String packageName, String type, String name)
	{
		try
		{
			// A missing class or field makes the lookup fail, giving -1.
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
