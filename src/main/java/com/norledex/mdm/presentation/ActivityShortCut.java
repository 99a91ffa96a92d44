/*
 * Handles launcher create-shortcut requests by syncing home-screen shortcuts with the default
 * browser favorites kept in DataContext preferences, then finishes at once. Favorites are one
 * string: rows split by Constants.WebListSep, each row a name and an address split by
 * Constants.WebPairSep. DefaultBrowserFavs holds the current list and DefaultBrowserFavs_Before a
 * snapshot from the last sync. Comparing the two decides which old shortcuts to uninstall; kept
 * rows are installed again and the snapshot is then overwritten. Every install and uninstall is a
 * launcher broadcast whose inner intent opens ActivityBrowser with the favorite's index, name and
 * address.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityShortCut extends Activity {
    public static final String TAG = "EXAMPLEMDM_ActivityShortCut";

    private Context context = null;
    private android.app.Activity act = null;
    /**
     * Replaced with a new DataContext on each shortcut request; every helper reads preferences
     * through it, so they run only after processIntent sets it.
     */
    private DataContext objDC = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = this;
            act = this;

            Utils.Log(TAG, "onCreate ActivityShortCut");

            setTitle("Shortcuts");

            // Handles the launching intent right away; the activity shows no layout of its own and
            // finishes at the end of processIntent.
            processIntent(getIntent());
        } catch (Exception ex) {
            Utils.LogError(TAG,"onCreate", ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A request delivered to an already running instance goes through the same handling and
        // also ends by finishing.
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        String strAction = Utils.cStr(intent.getAction());

        // Any other action skips all shortcut work and falls through to finishing.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(strAction) || strAction.equalsIgnoreCase("android.intent.action.CREATE_SHORTCUT")) {

            String strType = "";
            // Without a ShortcutType extra the type stays empty, matches neither branch below and
            // nothing is broadcast.
            if (intent.hasExtra("ShortcutType")) strType = Utils.cStr(intent.getStringExtra("ShortcutType"));

            Utils.Log(TAG, "ActivityShortCut Type = " + strType);

            objDC = new DataContext();

            synchronized (this) {
                if (strType.equalsIgnoreCase("favs")) {
                    // Current favorites are uninstalled first so that DelayedCreate, reached from
                    // CreateShortcuts_BrowserFavs, installs them again without leaving an older
                    // copy behind.
                    DeleteShortcuts_BrowserFavs(); // delete browser favorites defaults
                    CreateShortcuts_BrowserFavs(); // create browser favorites defaults
                    // The browser shortcut is always removed first; the block below installs it
                    // again only when the browser shortcut setting is enabled and DeleteType is
                    // blank.
                    Shortcut_Activity(objDC, "deleteall"); // to delete activity browser shortcut
                    if (Utils.isBrowserShortCutEnabled(this)) {
                        String strDeleteType = "";
                        if (intent.hasExtra("DeleteType")) strDeleteType = Utils.cStr(intent.getStringExtra("DeleteType"));
                        Shortcut_Activity(objDC, strDeleteType); // strDeleteType = blank for create, "delete_act" for delete and "deleteall" for delete all
                    }
                } else if (strType.equalsIgnoreCase("deleteall")) { // Delete all shortcuts
                    // Clearing the snapshot means the next "favs" request sees no earlier list, so
                    // it compares nothing and just installs all current favorites.
                    if (objDC != null) objDC.setPS(BrowserSPConstants.DefaultBrowserFavs_Before, "");
                    DeleteShortcuts_BrowserFavs(); // delete browser favorites defaults
                    Shortcut_Activity(objDC, strType); // delete activity browser shortcut
                }
            }
        }

        FinishActivity();
    }

    // Deletes the shortcuts of the current default browser favorites
    private void DeleteShortcuts_BrowserFavs() {
        try {

            String strAppName = Utils.cStr(context.getString(R.string.app_name));
            // Falls back to a fixed name when the string resource is empty; the name is passed on
            // to DeleteShortcut.
            if (strAppName.equals("")) strAppName = "Example Suite";

            // An empty current list means nothing to uninstall; rows without both a name and an
            // address are skipped as well.
            if (!Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).equals("")) {
                String[] strRows_Currents = Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).split(Constants.WebListSep);

                for (int i = 0; i < strRows_Currents.length; i++) {
                    if (!Utils.cStr(strRows_Currents[i]).equals("")) {
                        String[] strObj_Currents = Utils.cStr(strRows_Currents[i]).split(Constants.WebPairSep);

                        String strName = Utils.cStr(strObj_Currents[0]);
                        String strAdr = (strObj_Currents.length > 1) ? Utils.cStr(strObj_Currents[1]) : "";

                        if (!strName.equals("") && !strAdr.equals("")) {
                            Utils.Log(TAG, "shortcut delete name,url = " + strName + "," + strAdr);
                            // The row index i is used as the shortcut ID, the same index
                            // DelayedCreate gives the same row when it installs it.
                            DeleteShortcut(objDC, i, strAppName, strName, strAdr);
                        }
                        Utils.Log(TAG, "favdef delete " + i + " = " + strName + " " + strAdr);
                    }
                }
            }

        } catch (Exception ex) {
            Utils.LogError(TAG,"DeleteShortcuts_BrowserFavs", ex);
        }
    }

    // This is creation of shortcuts when default browser favorites is updated
    private void CreateShortcuts_BrowserFavs() {
        try {
            boolean isCreateNew = false;
            String strName_ = "";
            String strAdr_ = "";

            String strAppName = Utils.cStr(context.getString(R.string.app_name));
            if (strAppName.equals("")) strAppName = "Example Suite";

            // isCreateNew is true only when a snapshot exists and differs, ignoring case, from the
            // current list; an empty snapshot leads straight to installing every current row.
            if (!objDC.getPS(BrowserSPConstants.DefaultBrowserFavs_Before).equals("") && !objDC.getPS(BrowserSPConstants.DefaultBrowserFavs_Before).equalsIgnoreCase(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)))
                isCreateNew = true;

            String[] strRows_Befores = Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs_Before)).split(Constants.WebListSep);

            // Keep holds whole current rows lowercased, NewDelete the lowercased names of old
            // shortcuts already uninstalled, ItemNames the lowercased current names; DelayedCreate
            // and DeleteFavs_NoMore read them.
            ArrayList<String> strData_Items_Keep = new ArrayList<String>();
            ArrayList<String> strData_Items_NewDelete = new ArrayList<String>();
            ArrayList<String> strData_ItemNames = new ArrayList<String>();

            if (!Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).equals("")) {
                String[] strRows_Currents = Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).split(Constants.WebListSep);

                for (int i = 0; i < strRows_Currents.length; i++) {
                    if (!Utils.cStr(strRows_Currents[i]).equals("")) {
                        String[] strObj_Currents = Utils.cStr(strRows_Currents[i]).split(Constants.WebPairSep);

                        String strName = Utils.cStr(strObj_Currents[0]);
                        String strAdr = (strObj_Currents.length > 1) ? Utils.cStr(strObj_Currents[1]) : "";

                        if (!strName.equals("") && !strAdr.equals("")) {
                            if (isCreateNew) {
                                // Finds the earlier row that shares this row's name or address.
                                // Example: before (News, a.com), now (News, b.com) matches by
                                // name, the addresses differ, so the old News shortcut is
                                // uninstalled and the new row kept. With no match the result is
                                // {""}, leaving both old values empty.
                                String[] strFav_B = SearchFavObject(strName, strAdr, strRows_Befores);
                                strName_ = Utils.cStr(strFav_B[0]);
                                strAdr_ = (strFav_B.length > 1) ? Utils.cStr(strFav_B[1]) : "";

                                // Name and address both unchanged: the row is only kept, and its
                                // shortcut is installed again later.
                                if (strName.equalsIgnoreCase(strName_) && strAdr.equalsIgnoreCase(strAdr_)) { // All same, no need to delete. 
                                    strData_Items_Keep.add(Utils.cStr(strRows_Currents[i]).toLowerCase(Locale.getDefault())); // move to keep lists
                                    strData_ItemNames.add(strName.toLowerCase(Locale.getDefault()));
                                } else { // name or url changed: delete the old shortcut once and keep the new one
                                    boolean isNotPresent = true;
                                    // An old name already in NewDelete is not uninstalled a second
                                    // time when another current row points back to the same
                                    // earlier favorite.
                                    if (!strName_.equals("") && strData_Items_NewDelete.contains(strName_.toLowerCase(Locale.getDefault()))) isNotPresent = false;
                                    if (isNotPresent) {
                                        DeleteShortcut(objDC, i, strAppName, strName_, strAdr_);
                                        strData_Items_NewDelete.add(strName_.toLowerCase(Locale.getDefault()));
                                    }
                                    strData_Items_Keep.add(Utils.cStr(strRows_Currents[i]).toLowerCase(Locale.getDefault()));
                                    strData_ItemNames.add(strName.toLowerCase(Locale.getDefault()));
                                }
                            } else {
                                // No usable snapshot, so every valid current row is kept without
                                // comparison.
                                strData_Items_Keep.add(Utils.cStr(strRows_Currents[i]).toLowerCase(Locale.getDefault()));
                                strData_ItemNames.add(strName.toLowerCase(Locale.getDefault()));
                            }
                        }

                    }
                }
            }

            // Removes earlier favorites that have no counterpart in the current list; this runs
            // only after the keep and delete lists are complete.
            if (isCreateNew) DeleteFavs_NoMore(strData_Items_Keep,strData_Items_NewDelete,strData_ItemNames,strRows_Befores,strAppName);
            DelayedCreate(strAppName,strData_Items_Keep);
            // The snapshot is updated last, so the next run compares against the list just synced.
            objDC.setPS(BrowserSPConstants.DefaultBrowserFavs_Before, objDC.getPS(BrowserSPConstants.DefaultBrowserFavs));

        } catch (Exception ex) {
            Utils.LogError(TAG,"CreateShortcuts_BrowserFavs", ex);
        }
    }

    /**
     * Installs a shortcut for each valid current row whose lowercased text is in the keep list,
     * using the row index as its ID; duplicate is always false.
     */
    private void DelayedCreate(String strAppName, ArrayList<String> strData_Items_Keep) {
        try {
            if (!Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).equals("")) {
                String[] strRows_Currents = Utils.cStr(objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).split(Constants.WebListSep);

                for (int i = 0; i < strRows_Currents.length; i++) {
                    if (!Utils.cStr(strRows_Currents[i]).equals("")) {
                        String[] strObj_Currents = Utils.cStr(strRows_Currents[i]).split(Constants.WebPairSep);

                        String strName = Utils.cStr(strObj_Currents[0]);
                        String strAdr = (strObj_Currents.length > 1) ? Utils.cStr(strObj_Currents[1]) : "";

                        if (!strName.equals("") && !strAdr.equals("")) {
                            // Rows are compared lowercased with the default locale, the same way
                            // they were added, so case differences alone never block creation.
                            if (strData_Items_Keep.contains(Utils.cStr(strRows_Currents[i]).toLowerCase(Locale.getDefault()))) { // moved to keep lists = create new
                                CreateShortcut(objDC, i, strAppName, false, strName, strAdr); // create new
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG,"DelayedCreate", ex);
        }
    }

    /**
     * Uninstalls shortcuts for earlier rows that are not kept, under their earlier index j, unless
     * the earlier name is still in use by a current row or already appears in NewDelete.
     */
    private String[] DeleteFavs_NoMore(ArrayList<String> strData_Items_Keep, ArrayList<String> strData_Items_NewDelete, ArrayList<String> strData_ItemNames,String[] strRows_Befores, String strAppName) {
        String[] strFav = {""};
        try {
            Utils.Log(TAG,"shortcut DeleteFavs_NoMore");

            for (int j = 0; j < strRows_Befores.length; j++) {
                if (!Utils.cStr(strRows_Befores[j]).equals("")) {
                    String[] strObj_Currents_B = Utils.cStr(strRows_Befores[j]).split(Constants.WebPairSep);
                    // A row still present, ignoring case, in the keep list is left alone.
                    if (!strData_Items_Keep.contains(Utils.cStr(strRows_Befores[j]).toLowerCase(Locale.getDefault()))) {
                        String strName = Utils.cStr(strObj_Currents_B[0]);
                        String strAdr = (strObj_Currents_B.length > 1) ? Utils.cStr(strObj_Currents_B[1]) : "";

                        if (!strName.equals("") && !strAdr.equals("")) {
                            // Example: before had (Mail, m.com) and the current list has no Mail
                            // row; the name is in neither ItemNames nor NewDelete, so that
                            // shortcut is uninstalled.
                            if (!strData_ItemNames.contains(strName.toLowerCase(Locale.getDefault())) && !strData_Items_NewDelete.contains(strName.toLowerCase(Locale.getDefault())) && !strData_Items_NewDelete.contains(strAdr.toLowerCase(Locale.getDefault()))) {
                                Utils.Log(TAG,"shortcut delete " + j + " = " + strName + " " + strAdr);
                                DeleteShortcut(objDC, j, strAppName, strName, strAdr);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Utils.LogError(TAG,"DeleteFavs_NoMore", ex);
        }
        return strFav;
    }

    /**
     * Returns the split parts of the first earlier row with a non-empty name and address whose
     * name or address equals the input, ignoring case, or {""} when none does or an error occurs.
     */
    private String[] SearchFavObject(String inStrName, String inStrAdr, String[] strRows_ItemLines) {
        String[] strFav = {""};
        try {
            for (String strRows_ItemLine : strRows_ItemLines) {
                if (!Utils.cStr(strRows_ItemLine).equals("")) {
                    String[] strObj_Line = Utils.cStr(strRows_ItemLine).split(Constants.WebPairSep);

                    String strName = Utils.cStr(strObj_Line[0]);
                    String strAdr = (strObj_Line.length > 1) ? Utils.cStr(strObj_Line[1]) : "";

                    if (!strName.equals("") && !strAdr.equals("")) {

                        // A match on either field is enough, so a renamed favorite with the same
                        // address is still treated as the same earlier entry.
                        if (strName.equalsIgnoreCase(inStrName) || strAdr.equalsIgnoreCase(inStrAdr)) {
                            strFav = strObj_Line;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG,"SearchFavObject", ex);
        }
        return strFav;
    }

    /**
     * Builds an ActivityBrowser launch intent carrying the favorite's index and details, wraps it
     * in a launcher install broadcast with the favorite's name and icon, and sends it; errors are
     * only logged.
     */
    private void CreateShortcut(DataContext data_, int inID, String inAppName, boolean isDuplicate, String strDefName, String strDefAddress) {
        try {

            Utils.Log(TAG, "CreateShortcut index, name = " + inID + ", " + Utils.cStr(isDuplicate) + ", " + strDefName + ", " + strDefAddress);

            Intent intentBrw = new Intent(Intent.ACTION_MAIN);
            intentBrw.setClassName(this, Constants.PackageName + ".presentation.ActivityBrowser");
            // The index is sent as an int under one key and as a string under two others, with the
            // name, address and a "shortcut" origin tag alongside.
            intentBrw.putExtra("appWidgetId", inID);
            intentBrw.putExtra("WidgetID", Utils.cStr(inID));
            intentBrw.putExtra("FavDefID", Utils.cStr(inID));
            intentBrw.putExtra("FavDefName", strDefName);
            intentBrw.putExtra("FavDefUrl", strDefAddress);

            intentBrw.putExtra("FromType", "shortcut");

            Intent shortcutIntent = new Intent();
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentBrw);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strDefName);

            if (isDuplicate) {
                shortcutIntent.putExtra("duplicate", true);
            } else {
                shortcutIntent.putExtra("duplicate", false);
            }

            Intent.ShortcutIconResource iconResourse = Intent.ShortcutIconResource.fromContext(this, R.drawable.web_shortcut);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResourse);
            sendBroadcast(shortcutIntent);

        } catch (Exception ex) {
            Utils.LogError(TAG,"CreateShortcut", ex);
        }
    }

    /**
     * Builds the same inner intent as CreateShortcut for a given index, name and address, but
     * sends it in a launcher uninstall broadcast.
     */
    private void DeleteShortcut(DataContext data_, int inID, String inAppName, String strDefName, String strDefAddress) {
        try {

            Utils.Log(TAG, "DeleteShortcut index, name = " + inID + ", " + strDefName + ", " + strDefAddress);

            Intent intentBrw = new Intent(Intent.ACTION_MAIN);
            intentBrw.setClassName(this, Constants.PackageName + ".presentation.ActivityBrowser");
            intentBrw.putExtra("appWidgetId", inID);
            intentBrw.putExtra("WidgetID", Utils.cStr(inID));
            intentBrw.putExtra("FavDefID", Utils.cStr(inID));
            intentBrw.putExtra("FavDefName", strDefName);
            intentBrw.putExtra("FavDefUrl", strDefAddress);

            intentBrw.putExtra("FromType", "shortcut");

            Intent shortcutIntent = new Intent();
            shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentBrw);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strDefName);

            shortcutIntent.putExtra("duplicate", false);

            Intent.ShortcutIconResource iconResourse = Intent.ShortcutIconResource.fromContext(this, R.drawable.web_shortcut);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResourse);
            sendBroadcast(shortcutIntent);

        } catch (Exception ex) {
            Utils.LogError(TAG,"DeleteShortcut", ex);
        }
    }

    /**
     * Installs or uninstalls the single general browser shortcut named "Example Web"; its inner
     * intent uses Constants.SHORTCUT_ID_Browser and "-1" IDs with empty favorite details.
     */
    private void Shortcut_Activity(DataContext data_, String strDeleteType) {
        try {

            Utils.Log(TAG, "Shortcut_Activity strDeleteType = " + strDeleteType);

            Intent intentBrw = new Intent(Intent.ACTION_MAIN);
            intentBrw.setClassName(this, Constants.PackageName + ".presentation.ActivityBrowser");
            intentBrw.putExtra("appWidgetId", Constants.SHORTCUT_ID_Browser);
            intentBrw.putExtra("WidgetID", "-1");
            intentBrw.putExtra("FavDefID", "-1");
            intentBrw.putExtra("FavDefName", "");
            intentBrw.putExtra("FavDefUrl", "");

            intentBrw.putExtra("FromType", "shortcut");

            Intent shortcutIntent = new Intent();

            // "delete_act" or "deleteall", ignoring case, uninstalls; any other value, blank
            // included, installs.
            if(Utils.cStr(strDeleteType).equalsIgnoreCase("delete_act") || Utils.cStr(strDeleteType).equalsIgnoreCase("deleteall")){
                shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                Utils.Log(TAG, "UNINSTALL_SHORTCUT browser");
            }else{
                shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                Utils.Log(TAG, "INSTALL_SHORTCUT browser");
            }

            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example Web");

            Intent.ShortcutIconResource iconResourse = Intent.ShortcutIconResource.fromContext(this, R.drawable.web);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResourse);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentBrw);
            shortcutIntent.putExtra("duplicate", false);
            sendBroadcast(shortcutIntent);

        } catch (Exception ex) {
            Utils.LogError(TAG,"Shortcut_Activity", ex);
        }
    }

    /**
     * Uses the act field set in onCreate to finish this activity, returning RESULT_OK with an
     * empty intent.
     */
    private void FinishActivity() {
        setResult(RESULT_OK, new Intent());
        act.finish();
    }
}
