/*
 * Holds fixed integer identifiers for six menu entries, each with an image constant and a position
 * index.
 */
package com.norledex.mdm.constant;

public class MenuItems {
	public static final int MenuHomeImage = 2131165407;
	public static final int MenuContentImage = 2131165405;
	public static final int MenuEAppsImage = 2131165406;
	public static final int MenuMktAppsImage = 2131165403;
	public static final int MenuBrowserImage = 2131165404;
	public static final int MenuSettingsImage = 2131165408;
	
	//Index 
    public static final int Home = 0;
    /**
     * The indices run from Home at 0 to Settings at 5 with no gaps.
     */
    public static final int Content = 1;
    public static final int EApps = 2;
    public static final int MktApps = 3;
    public static final int Browser = 4;
    public static final int Settings = 5;
}
