/*
 * Holds the browser's stored key names and the two separators used to pack browsing history into
 * one string. Every field is a public static String without final, so it is read at run time and
 * any reassignment is seen by all later readers.
 */
package com.norledex.mdm.constant.SP;

public class BrowserSPConstants {

	public static String BrowserHistoryListSep = "@##@";
	public static String BrowserHistoryPairSep = "@#@";
	public static String WebFavs = "webfavs";
	public static String WebHistory = "webhistory";
	public static String DefaultBrowserFavs = "browserfavs";
	public static String DefaultBrowserFavs_Before = "browserfavsbefore";

	public static String RestrictBrowserType = "restrictbrowsertype";
	public static String AllowedDomains = "alloweddomains";
	public static String BlockedDomains = "blockeddomains";
	public static String Javascript = "javascript";
	public static String Geolocation = "geolocation";
	public static String Defaultzoom = "defaultzoom";
	public static String SavePassword = "savepassword";
	public static String SaveFormdata = "saveformdata";
	public static String Bookmarks = "bookmarks";

	public static String IsBrowserKiosk = "isbrowserkiosk";
	public static String isBrowserShortCutEnabled = "isbrowsershortcutenabled";
	public static String WebSearchUrl = "websearchurl";
	public static String WebDefaultUrl = "webdefaulturl";
	public static String kioskNavigationAllowed = "kiosknavigationallowed";

}
