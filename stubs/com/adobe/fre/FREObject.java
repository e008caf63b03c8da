// Stand-in for the AIR runtime's FREObject, which no registry serves: an ActionScript value,
// a number, string or boolean, or an object given as a map of its properties by name.
package com.adobe.fre;

import java.util.Map;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	/**
	 * Takes any value, maps too, unlike AIR's typed overloads.
	 */
	public static FREObject newObject(Object value)
	{
		return new FREObject(value);
	}

	public int getAsInt()
	{
		return ((Number) value).intValue();
	}

	public String getAsString()
	{
		return (String) value;
	}

	public boolean getAsBool()
	{
		return (Boolean) value;
	}

	public FREObject getProperty(String name)
	{
		FREObject property = (FREObject) ((Map<?, ?>) value).get(name);
		if (property == null)
			throw new IllegalStateException("No property " + name);
		return property;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
