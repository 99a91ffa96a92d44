/*
 * Holds integer ids for three widget providers (3, 2 and 7) and the non-final preference labels
 * that pair with each of them.
 */
package com.norledex.mdm.constant;

public class Widget {	
	//Widget Provider Id's
	public static final int AppWidget_Main = 3;
	public static final int AppWidget_Browser = 2;
	public static final int AppWidget_BrowserFavDef = 7;

	//Preferences Label Identifier
	public static String AppWidget_Main_WidgetIDs = "appwidget_main_widgetids";
	public static String AppWidget_Browser_WidgetIDs = "appwidget_browser_widgetids";
	public static String AppWidget_BrowserFavDef_WidgetIDs = "appwidget_browserfavdef_widgetids";
}
