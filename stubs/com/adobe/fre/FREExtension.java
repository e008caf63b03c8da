// Stand-in for the AIR runtime's FREExtension, which no registry serves: what AIR loads from the extension.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
