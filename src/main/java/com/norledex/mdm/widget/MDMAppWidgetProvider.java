/*
 * Keeps the app's home-screen widgets pointed at the right screen. Each widget id is filed in one
 * of three stored id lists: browser, main screen, or browser bookmark with its bookmark id, name
 * and URL. updateAppWidgets reads those lists to choose a menu id and bookmark data for each
 * widget, and updateAppWidget builds the icon, title and click PendingIntent and pushes them to
 * the AppWidgetManager. This runs on system update broadcasts and on time or time-zone changes;
 * with no ids given, the stored lists themselves are walked. Each callback catches and logs its
 * own exceptions.
 */
package com.norledex.mdm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.Widget;
import com.norledex.mdm.presentation.ActivityBrowser;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;

public class MDMAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "ORBISMDM_AppWidgetProvider";
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled, so only the time broadcasts need handling here.
		super.onReceive(context, intent);
		try {
			final String action = intent.getAction();
	    	if (action.equals( Intent.ACTION_TIMEZONE_CHANGED ) || action.equals( Intent.ACTION_TIME_CHANGED ))
	    	{
	    		Utils.Log(TAG, "AppWidgetProvider action = " + action);
	    		// Passing null ids makes updateAppWidgets rebuild every widget listed in the
	    		// stored id lists rather than a given array.
	    		MDMAppWidgetProvider.updateAppWidgets(context, AppWidgetManager.getInstance(context), null);
	    	}
		} catch (Exception e) {
			Utils.LogError(TAG, "AppWidgetProvider onReceive", e);
		}
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	try {
    		Utils.Log(TAG, "onUpdate ");
    		updateAppWidgets(context, appWidgetManager, appWidgetIds);
		} catch (Exception e) {
			Utils.LogError(TAG, "onUpdate", e);
		}
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	try {
	    	Utils.Log(TAG,"onDeleted");
	    	for (int i = 0; i < appWidgetIds.length; i++) {
	    		// Hands each deleted id to MDMAppWidgets, one call per id.
	    		MDMAppWidgets.deleteWidget_FromPS(context, appWidgetIds[i]);
	    	}
    	} catch (Exception e) {
			Utils.LogError(TAG, "onDeleted", e);
		}
    }

    @Override
    public void onEnabled(Context context) {
    	try {
    		Utils.Log(TAG, "onEnabled");
    		PackageManager pm = context.getPackageManager();
    		// onEnabled runs when the first instance of this widget is placed; DONT_KILL_APP keeps
    		// the app's process running while the component state changes.
    		pm.setComponentEnabledSetting(new ComponentName(Constants.PackageName, ".ExampleBroadcastReceiver"),
    				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    	} catch (Exception e) {
			Utils.LogError(TAG, "onEnabled", e);
		}
    }

    @Override
    public void onDisabled(Context context) {
    	try {
	    	Utils.Log(TAG, "onDisabled");
	    	PackageManager pm = context.getPackageManager();
	    	// Mirror of onEnabled: when the last instance is removed, the same component is
	    	// switched off.
	    	pm.setComponentEnabledSetting(new ComponentName(Constants.PackageName, ".ExampleBroadcastReceiver"),
	    			PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    	} catch (Exception e) {
			Utils.LogError(TAG, "onDisabled", e);
		}
    }

    /**
     * Renders one widget. nMenuID picks the target activity and icon (2 browser, 7 bookmark, 3 or
     * anything else main screen), a blank bookmark name or URL is looked up by nBrowserFavDefID,
     * and the result is pushed only when appWidgetId is not -1.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, int nMenuID, int nBrowserFavDefID, String sBrowserFavDefName, String sBrowserFavDefUrl) {

    	try {
	        Utils.Log(TAG, "updateAppWidget appWidgetId = " + appWidgetId + ", menuId = " + nMenuID + ", nBrowserFavDefID = " + nBrowserFavDefID);
	        DataContext dc = new DataContext();
	    	
	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
	    	
	    	Intent intent = new Intent(context, MainActivity.class);
	    	
	    	String title = "";
	
	        views.setTextViewText(R.id.appwidget_text, context.getString(R.string.app_name) + " widget");
	        views.setImageViewResource(R.id.appwidget_icon, R.drawable.amtellogo);
	        // Every render resets the widget to its normal section and hides the other one.
	        views.setViewVisibility(R.id.appwidget_linearNormal, View.VISIBLE);
	        views.setViewVisibility(R.id.appwidget_linearAll, View.GONE);
	
	        switch (nMenuID)
	        {
		        case 2: // browser
		        	intent = new Intent(context, ActivityBrowser.class);
		        	views.setImageViewResource(R.id.appwidget_icon, R.drawable.web);
		        	break;
		        case 3: // main screen
		        	intent = new Intent(context, MainActivity.class);
		        	views.setImageViewResource(R.id.appwidget_icon, R.drawable.amtellogo);
		        	break;
		        case 7: // default browser bookmark
		        	intent = new Intent(context, ActivityBrowser.class);
		        	views.setImageViewResource(R.id.appwidget_icon, R.drawable.web_shortcut);
		        	break;
		        // Any other menu id, including 0 for widgets found in no list, keeps the
		        // MainActivity intent and the default logo.
		        default: break;
	        }
	        
	
	        // The browser and main-screen refreshes pass blank name and URL, so these are filled
	        // from the stored default bookmarks by id and the intent always carries both extras.
	        if (sBrowserFavDefName.equals("")) sBrowserFavDefName = dc.GetBrowserDefaultFavName(nBrowserFavDefID);
	        if (sBrowserFavDefUrl.equals(""))  sBrowserFavDefUrl  = dc.GetBrowserDefaultFavURL(nBrowserFavDefID);
	        
	        // The id goes in twice, as the standard int extra and as a string under WidgetID, next
	        // to the bookmark id, name and URL for the opened activity to read.
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        intent.putExtra("WidgetID", Utils.cStr(appWidgetId));
	        intent.putExtra("FavDefID", Utils.cStr(nBrowserFavDefID));
	        intent.putExtra("FavDefName", sBrowserFavDefName);
	        intent.putExtra("FavDefUrl", sBrowserFavDefUrl);
	
	        // An id of -1 stands for no real widget; then nothing is built or pushed.
	        if (!Utils.cStr(appWidgetId).equalsIgnoreCase("-1"))
	        {
	        	// The system matches PendingIntents by request code and target, not by extras.
	        	// The widget id is used as request code, so each widget keeps its own
	        	// PendingIntent and its own extras.
	        	PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        	
	        	// This title replaces the generic app-name text set earlier.
	        	title = GetWidgetTitleByMenuID(nMenuID, nBrowserFavDefID);
	        		
	    		views.setTextViewText(R.id.appwidget_text, title);
	        	// Icon and label both open the same activity.
	        	views.setOnClickPendingIntent(R.id.appwidget_icon, pendingIntent);
	    	    views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
	        	
	    	    if (nBrowserFavDefID != -1) Utils.Log(TAG, "ids = " + dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs));
	            // updateAppWidget replaces the widget's whole view with this RemoteViews, so every
	            // view above must be set again on each call.
	            appWidgetManager.updateAppWidget(appWidgetId, views);
	        }
    	} catch (Exception e) {
			Utils.LogError(TAG, "updateAppWidget", e);
		}
    }

    /**
     * Refreshes either the given ids, working out each one's menu from the stored lists, or, when
     * ids is null or empty, every id held in those lists.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	
    	try {
	        DataContext dc = new DataContext();
	
	        if (appWidgetIds != null && appWidgetIds.length > 0)
	        {
		        for (int i = 0; i < appWidgetIds.length; ++i) {
		        	try {
			            
		    	        int appWidgetId = appWidgetIds[i];
		
		    	        String[] sBrowserFavDefData = null;
		    	        String sBrowserFavDefName = "", sBrowserFavDefUrl = "", sBrowserFavDefIndexes = "";
		    	        int nBrowserFavDefID = -1, nMenuID = 0;
		
		    	        // Appending a separator makes the last entry also end with one, so the
		    	        // delimited contains check can match it.
		    	        sBrowserFavDefIndexes = Utils.cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)) +
					    			Constants.WSepMain;
					    // Lists are checked in the order browser, main screen, bookmark; the first
					    // list holding the id decides the menu.
					    if (sBrowserFavDefIndexes.contains(Constants.WSepMain + Utils.cStr(appWidgetIds[i]) + Constants.WSepMain))
					    {
					    	nMenuID = 2;
					    }
					    else
					    {
					    	sBrowserFavDefIndexes = Utils.cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)) +
					    			Constants.WSepMain;
					    
						    if (sBrowserFavDefIndexes.contains(Constants.WSepMain + Utils.cStr(appWidgetIds[i]) + Constants.WSepMain))
						    {
						    	nMenuID = 3;
						    }
						    else
						    {
						    	sBrowserFavDefIndexes = Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)) +
						    			Constants.WSepMain;
						    	
							    // Bookmark entries carry more fields after the widget id, so the
							    // match ends with WSep instead of WSepMain; an entry is widget id,
							    // bookmark id, name and URL joined by WSep.
							    if (sBrowserFavDefIndexes.contains(Constants.WSepMain + Utils.cStr(appWidgetIds[i]) + Constants.WSep))
							    {
							    	nMenuID = 7;
							    	int idx = sBrowserFavDefIndexes.indexOf(Constants.WSepMain + Utils.cStr(appWidgetIds[i]) + Constants.WSep);
							    	
							    	sBrowserFavDefIndexes = Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)) + Constants.WSepMain;
							    	
							    	if (!sBrowserFavDefIndexes.equals(""))
							    	{
							    		// With M for WSepMain and F for WSep, widget 15 and a list
							    		// holding M15F2FDocsFu plus the appended M: the text after
							    		// M15F is 2FDocsFuM, cutting at the next M leaves
							    		// 2FDocsFu, and the split gives bookmark id 2, name Docs
							    		// and URL u.
							    		sBrowserFavDefIndexes = sBrowserFavDefIndexes.substring(idx + (Constants.WSepMain + Utils.cStr(appWidgetIds[i]) + Constants.WSep).length());
							    	
								    	// For the last entry, the terminating WSepMain is the one
								    	// appended above.
								    	sBrowserFavDefIndexes = sBrowserFavDefIndexes.substring(0, sBrowserFavDefIndexes.indexOf(Constants.WSepMain));
								    	
								    	if (!sBrowserFavDefIndexes.equals(""))
								    	{
									    	sBrowserFavDefData = Utils.cStr(sBrowserFavDefIndexes).split(Constants.WSep);
									    	// A missing name or URL stays empty here and is looked
									    	// up again in updateAppWidget.
									    	nBrowserFavDefID = Utils.cInt(sBrowserFavDefData[0]);
									        
									    	if (sBrowserFavDefData.length > 1)
									    		sBrowserFavDefName = Utils.cStr(sBrowserFavDefData[1]);
									        
									    	if (sBrowserFavDefData.length > 2)
									    		sBrowserFavDefUrl = Utils.cStr(sBrowserFavDefData[2]);
								    	}
							    	}
							    }
						    }
					    }
					    // Widgets found in no list arrive here with menu 0 and bookmark id -1.
					    updateAppWidget(context, appWidgetManager, appWidgetId, nMenuID, nBrowserFavDefID, sBrowserFavDefName, sBrowserFavDefUrl);
		        	} catch (Exception e) {
				    	// A failure on one widget is logged and the loop moves on to the next.
				    	Utils.LogError(TAG, "updateAppWidgets each widget", e);
				    }
		        }
	        }
	        else
	        {
		        if (!Utils.cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)).equals(""))
		        {
		        	String[] ids = Utils.cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)).split(Constants.WSepMain);
			        
			        for(int i = 0; i < ids.length; i++)
			        {
			        	// Entries that convert to 0 are skipped.
			        	if (Utils.cInt(ids[i]) != 0)
			        		updateAppWidget(context, appWidgetManager, Utils.cInt(ids[i]), 2, -1, "", "");
			        }
		        }
		        
		        if (!Utils.cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)).equals(""))
		        {
		        	String[] ids = Utils.cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)).split(Constants.WSepMain);
			        
			        
			        for(int i = 0; i < ids.length; i++)
			        {
			        	if (Utils.cInt(ids[i]) != 0)
			        		updateAppWidget(context, appWidgetManager, Utils.cInt(ids[i]), 3, -1, "", "");
			        }
		        }
		        
		        if (!Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)).equals(""))
		        {
			        String[] ids = Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)).split(Constants.WSepMain);
			        
			        Utils.Log(TAG, "favdef wids = " + Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)));
			        
			        for(int i = 0; i < ids.length; i++)
			        {
			        	if (!Utils.cStr(ids[i]).equals(""))
			        	{
			        		Utils.Log(TAG, "favdef wid = " + Utils.cStr(ids[i]));
			        		// Here the entry is split whole, so the fields are widget id, bookmark
			        		// id, name and URL; entries with four or fewer fields or a negative
			        		// bookmark id are skipped.
			        		String[] data = Utils.cStr(ids[i]).split(Constants.WSep);
			        		if (data.length > 3 && Utils.cInt(data[1]) > -1)
			        			updateAppWidget(context, appWidgetManager, Utils.cInt(data[0]), 7, Utils.cInt(data[1]), Utils.cStr(data[2]), Utils.cStr(data[3]));
			        	}
			        }
		        }
	        }
    	} catch (Exception e) {
			Utils.LogError(TAG, "updateAppWidgets", e);
		}
    }

	/**
	 * Always returns an empty list; the arguments are not read.
	 */
	static ArrayList<AppWidgetProviderInfo> GetAppWidgetProviderInfo_test(DataContext dc, int appWidgetId, int nMenuID)
	{
		ArrayList<AppWidgetProviderInfo> infos = new ArrayList<AppWidgetProviderInfo>();
		
	    return infos;
	    
	}

	/**
	 * Builds one Bundle holding the widget id, the bookmark id and that bookmark's URL looked up
	 * through DataContext, all as strings; unlike the click intent, it carries no name.
	 */
	static ArrayList<Bundle> GetCustomExtras_test(DataContext dc, int appWidgetId, int nBrowserFavDefID)
	{
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
	    Bundle extras = new Bundle();
	    extras.putString("WidgetID", Utils.cStr(appWidgetId));
	    extras.putString("FavDefID", Utils.cStr(nBrowserFavDefID));
	    extras.putString("FavDefUrl", dc.GetBrowserDefaultFavURL(nBrowserFavDefID));
	    
	    bundles.add(extras);
	    
	    return bundles;
	    
	}
	
	/**
	 * Picks the label under the widget. A bookmark widget shows its bookmark's title only when the
	 * stored default bookmark at that index has both a title and a URL; otherwise it keeps the
	 * generic bookmark label.
	 */
	private static String GetWidgetTitleByMenuID(int menuId, int nBrowserFavDefID)
	{
		String title = "Orbis Secure";
		try {
			DataContext dc = new DataContext();
			
	        if (menuId == 2)
	        	title = "Orbis Browser";
	        else if (menuId == 3)
	        	title = "Orbis Secure";
	        else if (menuId == 7)
	        {
	        	String[] favs = null;
	        	String fav = "";
	        	String sFavDef_Title = "";
	        	String sFavDef_Url = "";
	        	
	        	title = "Bookmark";
	        	
		        if (!Utils.cStr(dc.getPS(BrowserSPConstants.DefaultBrowserFavs)).equals(""))
				{
					// The default bookmarks are one string of entries split by WebListSep, each a
					// title and URL joined by WebPairSep. With two entries A and B, id 1 yields
					// B's title, while id 2 is out of range and keeps the bookmark label.
					favs = Utils.cStr(dc.getPS(BrowserSPConstants.DefaultBrowserFavs)).split(Constants.WebListSep);

					String[] data_value = null;
					
        			if (nBrowserFavDefID > -1 && nBrowserFavDefID < favs.length && !Utils.cStr(favs[nBrowserFavDefID]).equals(""))
        			{
        				fav = Utils.cStr(favs[nBrowserFavDefID]);
        				
        				data_value = Utils.cStr(fav).split(Constants.WebPairSep);
        				sFavDef_Title = Utils.cStr(data_value[0]); 
        				if (data_value.length > 1)
        					sFavDef_Url = Utils.cStr(data_value[1]);
        				else
        					sFavDef_Url = "";
        				
        				if (!sFavDef_Title.equals("") && !sFavDef_Url.equals(""))
        				{
        					title = sFavDef_Title; 
        				}
        			}
				}
	        }
		} catch (Exception e) {
	    	Utils.LogError(TAG, "GetWidgetTitleByMenuID", e);
	    	// Any exception falls back to the main-screen title, even for browser or bookmark
	    	// widgets.
	    	title = "Orbis Secure";
	    }
    	return title;
	}
}
