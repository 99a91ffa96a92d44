/*
 * Stand-in for ZBar's Config (net.sourceforge.zbar), which no registry serves: the setting names
 * ActivityScan passes to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
