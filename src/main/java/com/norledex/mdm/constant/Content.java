/*
 * Shared configuration constants for media content: local folder and file naming, content type
 * codes, accepted file extensions, intent extra keys, download error codes, action and load mode
 * names, feed names and the APK MIME type. The String fields are public static but not final, so
 * any code can change them at runtime.
 */
package com.norledex.mdm.constant;

public class Content {
	// Media Content Local Config
	public static String AppRoot = ".AMTELMDM";
	public static String EntCatalogPath = "Catalog";
	public static String EntCatalogNameSep = "_";
	/**
	 * Built from EntCatalogNameSep once, when the class is initialised, giving "Dec_"; later
	 * changes to EntCatalogNameSep leave this prefix unchanged.
	 */
	public static String EntDecPrefix = "Dec" + EntCatalogNameSep;
	public static String EntEncPrefix = ".";
	public static String EntEncryptedFileExtn = ".norledex";
	
	// Media Content Types
	public static final int image = 1;
	public static final int audio = 2;
	public static final int video = 3;
	public static final int document = 4;
	
	// Media Content File Verification Config
	public static String ALlowedImageExtns = ",png,gif,jpeg,jpg,bmp,";
	/**
	 * Every entry in these extension lists has a comma on both sides, the first and last included,
	 * so the substring ",jpg," matches only the exact entry and never part of a longer one.
	 */
	public static String AllowedVideoExtns = ",mp4,3gp,3g2,";
	public static String AllowedAudioExtns = ",mp3,wav,m4a,";
	
	// Media Activity Parametes (For Intents)
	public static final String MediaContentType = "mediacontenttype";
	public static final String MediaContentName = "mediacontentname";
	public static final String MediaLocalFilePath = "medialocalfilepath";
	
	// Content Download Status
	public static final int FileNotFoundError = 1;
	/**
	 * These codes reuse the values 1 to 4 that the content types above also use.
	 */
	public static final int NoAppsForContentError = 2;
	public static final int ContentDownloadError = 3;
	public static final int AppInstallationError = 4;
	
	// Content Actions
	public static final String Action_Download = "download";
	public static final String Action_Install = "install";
	public static final String Action_Update = "update";
	public static final String Action_View = "view";
	public static final String Action_Delete = "delete";
	
	//Media Load/Refresh/Reload
	public static final String LOAD = "load";
	public static final String REFRESH = "refresh";
	public static final String RELOAD = "reload";
	
	//Download Feeds
	public static String contentFeed = "contentfeed";
	public static String eAppFeed = "eappfeed";
	public static String mktAppFeed = "mktappfeed";
	
	//Media Type
	public static final String apkMimeType = "application/vnd.android.package-archive";
}
