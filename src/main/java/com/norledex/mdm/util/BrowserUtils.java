/*
 * Helpers that decide whether a URL's host appears in a comma-separated allow or block list read
 * from the data context, and that launch the browser and shortcut activities. isDomainAllowed and
 * isDomainBlocked build a lowercase list from stored settings and hand it to IsinDomains.
 * IsinDomains reduces the URL and each list entry to a bare host with getUrlHost, which builds on
 * getUrlDomain, then matches exact hosts or subdomains. The check and launch methods catch and log
 * their errors, returning false or doing nothing.
 */
package com.norledex.mdm.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.presentation.ActivityBrowser;
import com.norledex.mdm.presentation.ActivityShortCut;

import java.util.Locale;
import java.util.Vector;

public class BrowserUtils {
	
	public static final String TAG = "BrowserUtils";
	
	public static final String BROWSER_MODE_ALLOW ="allow";
	public static final String BROWSER_MODE_BLOCK ="block";
	
	public static String getUrlDomain(String url){

		String retVal = url.toLowerCase(Locale.getDefault());
		
		retVal = retVal.replaceFirst("^https://", "");
		retVal = retVal.replaceFirst("^http://","");
		retVal = retVal.replaceFirst("^www\\.", "");
		
		int NextIndex = retVal.indexOf("/");
		
		if(NextIndex >0)
			retVal = retVal.substring(0 ,NextIndex );
		
		return retVal;
		
	}
	
	public static boolean isDomainAllowed(DataContext dataContext, String UrlToCheck){ 
		
		boolean isAllowed = false;
		try{	
			String strAllowed = "";
			
			strAllowed = Utils.cStr(dataContext.getPS(BrowserSPConstants.AllowedDomains)).toLowerCase(Locale.getDefault());
			// The default and search URLs are appended so their hosts always pass; empty settings
			// add empty entries, which IsinDomains skips.
			strAllowed = strAllowed + "," + Utils.cStr(dataContext.getPS(BrowserSPConstants.WebDefaultUrl)).toLowerCase(Locale.getDefault());
			strAllowed = strAllowed + "," + Utils.cStr(dataContext.getPS(BrowserSPConstants.WebSearchUrl)).toLowerCase(Locale.getDefault());

			String strAllDomainList = strAllowed;
			
			isAllowed = IsinDomains(strAllDomainList, Utils.cStr(UrlToCheck).toLowerCase(Locale.getDefault()));
		}catch(Exception err){
			Utils.Log("AMTELMDM_DAUtils", "IsAllowedDomain err = " + err.getMessage());
		}
		return isAllowed;
		
	}
	
	public static boolean isDomainBlocked(DataContext dataContext, String UrlToCheck){
				
		boolean isBlocked = false;
		try{
			// A URL that is empty once these prefixes are removed is never reported as blocked and
			// skips the list lookup.
			if(!Utils.cStr(UrlToCheck).replaceFirst("https://", "")
					.replaceFirst("http://", "")
					.replaceFirst("www.", "").equals(""))
			{
				String strBlocked = dataContext.getPS(BrowserSPConstants.BlockedDomains);
			
				strBlocked = Utils.cStr(strBlocked).toLowerCase(Locale.getDefault());
			
				String strAllDomainList = strBlocked;
			
				isBlocked = IsinDomains(strAllDomainList, Utils.cStr(UrlToCheck).toLowerCase(Locale.getDefault()));
			}
		}catch(Exception err){
			Utils.Log("AMTELMDM_DAUtils", "IsBlockedDomain err = " + err.getMessage());
		}
		return isBlocked;
		
	}
	
	/**
	 * Returns false for an empty list or on any error, so a failed check never matches.
	 */
	public static boolean IsinDomains(String DomainList,String UrlToCheck){
		
		boolean isAllowed = false;
		
		try{
			DomainList = Utils.cStr(DomainList).toLowerCase(Locale.getDefault());
			UrlToCheck = Utils.cStr(UrlToCheck).toLowerCase(Locale.getDefault());
			
			if(!DomainList.equals("")){
				Vector<String> allowedList = Utils.split(DomainList,',');
				String urlHost = getUrlHost(UrlToCheck);
				
				for(int index = 0;index < allowedList.size();index++){
					String domain = getUrlHost(allowedList.elementAt(index));
					// Skips blanks left by empty entries or double commas; an empty domain would
					// otherwise match an empty URL host.
					if(domain.equals("")){
						continue;
					}
					// The dot prefix restricts suffix matches to subdomains: "mail.example.com"
					// matches entry "example.com" but "badexample.com" does not.
					if(urlHost.equals(domain) || urlHost.endsWith("."+domain)){
						isAllowed = true;
						break;
					}
				}
			}
		}catch(Exception err){
			Utils.LogError(TAG, "IsinDomains", err);
		}
		
		return isAllowed;
		
	}
	
	private static String getUrlHost(String url){
		String host = getUrlDomain(Utils.cStr(url).trim());
		for(char c : new char[]{'?', '#', '\\'}){
			int idx = host.indexOf(c);
			if(idx >= 0)
				host = host.substring(0, idx);
		}
		// Uses the last '@' so only the part after every user-info separator remains.
		int at = host.lastIndexOf('@');
		if(at >= 0)
			host = host.substring(at + 1);
		int colon = host.indexOf(':');
		if(colon >= 0)
			host = host.substring(0, colon);
		while(host.endsWith("."))
			host = host.substring(0, host.length() - 1);
		return host;
	}
	
	public static void openBrowser(Context context){
		try{
			Intent outIntent = new Intent(context,ActivityBrowser.class);
			// Marks the launch as coming from the app's own activity start.
			outIntent.putExtra("startingappactivity", true);
			context.startActivity(outIntent);
		}catch(Exception err){
			Utils.LogError(TAG, "openBrowser", err);
		}
	}
	public static void createShortcut(Context context,String strType){
		try{
			Utils.Log("AMTELMDM_Utils", "send shortcut intent strType = "+ strType);
			Intent outIntent = new Intent(context,ActivityShortCut.class);
			outIntent.setAction("android.intent.action.CREATE_SHORTCUT");
			outIntent.addCategory("android.intent.category.DEFAULT");
			// Starting an activity from a non-activity context needs NEW_TASK.
			outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(Utils.SDK_APILevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				outIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			// ActivityShortCut reads this type to decide what to create; null becomes an empty
			// string via cStr.
			outIntent.putExtra("ShortcutType", Utils.cStr(strType));
			context.startActivity(outIntent);
		}catch(Exception err){ 
			Utils.LogError(TAG, "createShortcut", err);
		}
	}
	
	/**
	 * Sends the same intent as createShortcut, with the fixed type "deleteall" in place of a
	 * caller-supplied one.
	 */
	public static void deleteShortcut(Context context){
		try{
			Intent outIntent = new Intent(context,ActivityShortCut.class);
			outIntent.setAction("android.intent.action.CREATE_SHORTCUT");
			outIntent.addCategory("android.intent.category.DEFAULT");
			outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(Utils.SDK_APILevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				outIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			outIntent.putExtra("ShortcutType", "deleteall");
			context.startActivity(outIntent);
		}catch(Exception err){
			Utils.LogError(TAG, "deleteShortcut", err);
		}
	}
}
