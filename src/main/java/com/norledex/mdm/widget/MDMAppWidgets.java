/*
 * Configures a home-screen widget and keeps the stored widget records in step. On launch it reads
 * the widget ID from the intent and builds an icon menu of widget kinds: the app, the browser, and
 * each usable default browser favorite. It then shows that menu as a dialog. Picking an item
 * stores the widget ID in one of three preference strings through DataContext, has
 * MDMAppWidgetProvider draw the widget, and returns RESULT_OK. The static helpers rewrite
 * favorite-widget records after default favorites change, and remove a widget's record.
 * InitContextMenu must run before showDialog, because onCreateDialog builds the dialog from
 * iconContextMenu.
 */
package com.norledex.mdm.widget;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.IconContextMenu;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.Widget;
import com.norledex.mdm.util.Utils;

import java.util.Locale;

public class MDMAppWidgets extends Activity {
	static final String TAG = "AMTELMDM_MDMAppWidgets";

	private Context context = null;
	/**
	 * Kept so FinishActivity can call finish on this activity.
	 */
	final Activity activity = this;

	private DataContext objDC = null;

	/**
	 * The same ID is given to the IconContextMenu constructor and checked in onCreateDialog, so
	 * the menu and the dialog stay paired.
	 */
	private final int Dialog_WidgetMenu_ID = 1;

	/**
	 * Set only by InitContextMenu. If that method threw first, createMenu fails in onCreateDialog,
	 * the exception is caught there, and the base dialog is used instead.
	 */
	private IconContextMenu iconContextMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.context = this;
			this.objDC = new DataContext();

			Utils.Log(TAG, "MDMAppWidgets Create ");

			// Widget hosts remove a widget whose configure activity ends with RESULT_CANCELED.
			// Setting it first means backing out without a choice cancels the placement.
			setResult(RESULT_CANCELED);
			setContentView(R.layout.appwidget_configure);

			int mAppWidgetId = this.GetAppWidgetID();

			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.FinishActivity();
			}

			InitContextMenu(mAppWidgetId);
			showDialog(Dialog_WidgetMenu_ID);
		} catch (Exception ex) {
			Utils.LogError(TAG, "onCreate", ex);
		}
	}

	/**
	 * Returns INVALID_APPWIDGET_ID when the intent, its extras or the key is missing. In the first
	 * two cases it also logs which one was absent.
	 */
	private int GetAppWidgetID() {
		int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

		try {
			if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
				mAppWidgetId = this.getIntent().getExtras()
						.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			} else {
				if (this.getIntent() == null) {
					Utils.Log(TAG, "GetAppWidgetID Intent = null ");
				} else {
					if (this.getIntent().getExtras() == null) {
						Utils.Log(TAG, "GetAppWidgetID IntentExtras = null ");
					}
				}
			}

			Utils.Log(TAG, "GetAppWidgetID = " + mAppWidgetId);
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetAppWidgetID", ex);
		}

		return mAppWidgetId;
	}

	/**
	 * Menu IDs chosen here drive onClick: 3 is the main app widget, 2 is the browser widget, and
	 * 100 plus i is the default favorite at index i of the split favorites list.
	 */
	private void InitContextMenu(final int mAppWidgetId) {
		try {
			this.iconContextMenu = new IconContextMenu("widgets", this, Dialog_WidgetMenu_ID);

			if (Utils.IsTablet(this.context)) {
				this.iconContextMenu.SetListPadding(60, 20, 16);
			} else {
				this.iconContextMenu.SetListPadding(50, 14, 12);
			}

			this.iconContextMenu.addItem(getResources(), Constants.AppName, R.drawable.amtellogosmall, 3);
			this.iconContextMenu.addItem(getResources(), "Browser", R.drawable.websmall, 2);

			// DefaultBrowserFavs holds entries split by WebListSep, and each entry is a name and a
			// URL joined by WebPairSep.
			if (!Utils.cStr(this.objDC.getPS(BrowserSPConstants.DefaultBrowserFavs)).equals("")) {
				final String[] defFavs = Utils.cStr(this.objDC.getPS(BrowserSPConstants.DefaultBrowserFavs))
						.split(Constants.WebListSep);

				for (int i = 0; i < defFavs.length; i++) {
					if (!Utils.cStr(defFavs[i]).equals("")) {
						final String[] fav = Utils.cStr(defFavs[i]).split(Constants.WebPairSep);
						String name = Utils.cStr(fav[0]);
						String url = "";

						if (fav.length > 1) {
							url = Utils.cStr(fav[1]);
						}

						// Entries with a blank name, or with no WebPairSep and so no URL, get no
						// menu item.
						if (!name.equals("") && !url.equals("")) {
							// The ID uses the split index, not a count of added items. With
							// entries "a", "" and "b", the IDs are 100 and 102, so the offset
							// still matches the index used by GetBrowserDefaultFavName.
							this.iconContextMenu.addItem(getResources(), name, R.drawable.websmall_shortcut, 100 + i);
						}
					}
				}
			}

			this.iconContextMenu
					.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
						@Override
						public void onClick(final String itemtext) {
						}

						@Override
						public void onClick(final int menuId) {
							// Each stored record starts with WSepMain, the layout that
							// deleteWidget_FromPS and UpdateBrowserFavs search and split on.
							try {
								int defaultbrowserID = -1;
								int newmenuID = menuId;
	
								if (newmenuID == 2) {
									objDC.UpdatePS(Widget.AppWidget_Browser_WidgetIDs,
											Constants.WSepMain + mAppWidgetId);
								} else {
									if (newmenuID == 3) {
										objDC.UpdatePS(Widget.AppWidget_Main_WidgetIDs,
												Constants.WSepMain + mAppWidgetId);
									} else {
										if (newmenuID == 7) {
											objDC.UpdatePS(Widget.AppWidget_BrowserFavDef_WidgetIDs,
													Constants.WSepMain + mAppWidgetId);
										} else {
											// Menu ids from 100 up are the default browser favorites
											if (newmenuID >= 100) {
												// For example, menuId 102 gives favorite index 2 and
												// widget kind 7. The record becomes WSepMain, widget
												// ID, WSep, 2, WSep, name, WSep, URL, which is the
												// four-field layout UpdateBrowserFavs parses.
												defaultbrowserID = newmenuID - 100;
												newmenuID = 7;
	
												final String siteName =
														objDC.GetBrowserDefaultFavName(defaultbrowserID);
												final String siteURL =
														objDC.GetBrowserDefaultFavURL(defaultbrowserID);
	
												objDC.UpdatePS(Widget.AppWidget_BrowserFavDef_WidgetIDs,
														Constants.WSepMain + mAppWidgetId + Constants.WSep +
														defaultbrowserID + Constants.WSep + siteName +
														Constants.WSep + siteURL);
											}
										}
									}
								}
	
								Utils.Log(TAG, "0. mAppWidgetId = " + Utils.cStr(mAppWidgetId));
								Utils.Log(TAG, "0. main = " +
										Utils.cStr(objDC.getPS(Widget.AppWidget_Main_WidgetIDs)));
								Utils.Log(TAG, "0. br = " +
										Utils.cStr(objDC.getPS(Widget.AppWidget_Browser_WidgetIDs)));
								Utils.Log(TAG, "0. brs = " +
										Utils.cStr(objDC.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)));
	
								final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	
								// The kind passed is the rewritten newmenuID, so every favorite is
								// drawn as kind 7 with its index. The index stays -1 for the other
								// kinds.
								MDMAppWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId,
										newmenuID, defaultbrowserID, "", "");
	
								// The host keeps the widget only when RESULT_OK comes back with
								// EXTRA_APPWIDGET_ID set.
								Intent resultValue = new Intent();
								resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
								setResult(RESULT_OK, resultValue);
	
								finish();
							} catch (Exception ex) {
								Utils.LogError(TAG, "iconContextMenu_OnClick", ex);
							}
						}
					});
		} catch (Exception ex) {
			Utils.LogError(TAG, "InitContextMenu", ex);
		}
	}

	/**
	 * Falls back to the base dialog when the ID differs, when createMenu returns null, or when it
	 * throws.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == Dialog_WidgetMenu_ID) {
			try {
				final Dialog dialog =
						this.iconContextMenu.createMenu("Add Widget / Bookmark", 0, "left");

				if (dialog != null) {
					Utils.Log(TAG, "dialog is NOT null ");

					return dialog;
				}
			} catch (Exception ex) {
				Utils.LogError(TAG, "onCreateDialog", ex);
			}
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Walks the favorite-widget records, each laid out as widget ID, favorite index, site name and
	 * URL joined by WSep. It rewrites any record whose site was renamed or whose URL changed in
	 * DefaultBrowserFavs, then redraws all widgets if anything changed.
	 */
	public static void UpdateBrowserFavs(final Context context) {
		try {
			Utils.Log(TAG, "MDMAppWidgets UpdateBrowserFavs ");

			final DataContext dc = new DataContext();

			if (!Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)).equals("")) {
				Utils.Log(TAG, "bef brs = " +
						Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)));

				final String[] browserFavs =
						Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs))
						.split(Constants.WSepMain);

				boolean favdefChanged = false;
				String newwidgetIDs = "";

				for (int i = 0; i < browserFavs.length; i++) {
					if (!Utils.cStr(browserFavs[i]).equals("")) {
						final String[] widgetData = Utils.cStr(browserFavs[i]).split(Constants.WSep);

						// Records with fewer than four fields, or with a negative favorite index,
						// are left out of the rebuilt string.
						if (widgetData.length >= 4) {
							if (Utils.cInt(widgetData[1]) > -1) {
								String newwidgetInfo = Utils.cStr(browserFavs[i]);

								int mAppWidgetID = Utils.cInt(widgetData[0]);
								int defaultbrowserID = Utils.cInt(widgetData[1]);
								String bsite = Utils.cStr(widgetData[2]);
								String bsiteurl = Utils.cStr(widgetData[3]);

								boolean found = false;
								String defName = "";
								String defURL = "";

								// The favorites list is read again for every record, and the first
								// favorite that matches ends the scan.
								final String[] defFavs =
										Utils.cStr(dc.getPS(BrowserSPConstants.DefaultBrowserFavs)).
										split(Constants.WebListSep);

								for (int j = 0; j < defFavs.length; j++) {
									if (!Utils.cStr(defFavs[j]).equals("")) {
										final String[] fav =
												Utils.cStr(defFavs[j]).split(Constants.WebPairSep);
										String name = Utils.cStr(fav[0]);
										String url = "";

										if (fav.length > 1) {
											url = Utils.cStr(fav[1]);
										}

										// Comparison ignores case. A favorite whose name and URL
										// both match, or both differ, changes nothing and the scan
										// goes on.
										if (!name.equals("") && !url.equals("")) {
											// Same name, changed URL: take the new URL
											if (bsite.toLowerCase(Locale.getDefault())
													.equals(name.toLowerCase(Locale.getDefault())) &&
												!bsiteurl.toLowerCase(Locale.getDefault())
													.equals(url.toLowerCase(Locale.getDefault()))) {
												// For example, a stored site "News" with an old URL,
												// against a favorite "news" with a new URL, takes
												// the favorite's URL and keeps the stored name
												// "News".
												bsiteurl = url;

												found = true;

												break;
											}

											// Same URL, changed name: take the new name
											if (!bsite.toLowerCase(Locale.getDefault())
													.equals(name.toLowerCase(Locale.getDefault())) &&
												bsiteurl.toLowerCase(Locale.getDefault())
													.equals(url.toLowerCase(Locale.getDefault()))) {
												bsite = name;

												found = true;
												defName = name;
												defURL = url;

												break;
											}
										}
									}
								}

								// Only matched records are rebuilt from their fields. Unmatched
								// records keep their original text.
								if (found) {
									newwidgetInfo = Utils.cStr(mAppWidgetID) + Constants.WSep +
											Utils.cStr(defaultbrowserID) + Constants.WSep + bsite +
											Constants.WSep + bsiteurl;

									Utils.Log(TAG, "favdef bef " + i + " = " + defName + " " + defURL);
									Utils.Log(TAG, "favdef aft " + i + " = " + bsite + " " + bsiteurl);

									favdefChanged = true;
								}

								// The rebuilt string puts WSepMain in front of every record.
								if (newwidgetIDs.equals("")) {
									newwidgetIDs = Constants.WSepMain + newwidgetInfo;
								} else {
									newwidgetIDs = newwidgetIDs + Constants.WSepMain + newwidgetInfo;
								}
							}
						}
					}
				}

				// The rebuilt string is saved only when some record changed. Otherwise the stored
				// value, including any records skipped above, stays as it was.
				if (favdefChanged) {
					dc.setPS(Widget.AppWidget_BrowserFavDef_WidgetIDs, newwidgetIDs);
				}

				Utils.Log(TAG, "aft brs = " +
						Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)));

				if (favdefChanged) {
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

					// Passing null as the ID list goes to updateAppWidgets.
					MDMAppWidgetProvider.updateAppWidgets(context, appWidgetManager, null);
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "UpdateBrowserFavs", ex);
		}
	}

	/**
	 * Searches the browser, main and favorite lists in that order, and edits only the first list
	 * that holds the ID.
	 */
	static void deleteWidget_FromPS(final Context context, final int appWidgetId) {
		try {
            final DataContext dc = new DataContext();

            Utils.Log(TAG, "1. main = " +
                    Utils.cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)));
            Utils.Log(TAG, "1. br = " +
                    Utils.cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)));
            Utils.Log(TAG, "1. brs = " +
                    Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)));

            // Adding a trailing WSepMain lets the last entry match too, and the separators on both
            // sides stop ID 12 from matching 123. For example, WSepMain 5 WSepMain 12 becomes
            // WSepMain 5 WSepMain 12 WSepMain, and removing 12 leaves WSepMain 5 WSepMain.
            if ((Utils.cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)) + Constants.WSepMain)
                    .contains(Constants.WSepMain + Utils.cStr(appWidgetId) + Constants.WSepMain)) {
                dc.setPS(Widget.AppWidget_Browser_WidgetIDs, (Utils
                        .cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)) + Constants.WSepMain).replace(
                        Constants.WSepMain + Utils.cStr(Integer.valueOf(appWidgetId)) + Constants.WSepMain, Constants.WSepMain));
            } else if ((Utils.cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)) + Constants.WSepMain)
                    .contains(Constants.WSepMain + Utils.cStr(appWidgetId) + Constants.WSepMain)) {
                dc.setPS(Widget.AppWidget_Main_WidgetIDs, (Utils
                        .cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)) + Constants.WSepMain).replace(
                        Constants.WSepMain + Utils.cStr(Integer.valueOf(appWidgetId)) + Constants.WSepMain, Constants.WSepMain));
            } else if ((Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs))
                    + Constants.WSepMain)
                    .contains(Constants.WSepMain + Utils.cStr(appWidgetId) + Constants.WSep)) {
                try {
                    final int pos = (Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs))
                            + Constants.WSepMain)
                            .indexOf(
                                    Constants.WSepMain + Utils.cStr(Integer.valueOf(appWidgetId))
                                            + Constants.WSep);

                    // Cuts the record body from just past its leading WSepMain. The appended
                    // trailing separator makes sure the indexOf on the next line finds an end.
                    String s = (Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs))
                            + Constants.WSepMain).substring(pos).substring(Constants.WSepMain.length());

                    s = s.substring(0, s.indexOf(Constants.WSepMain));

                    dc.setPS(Widget.AppWidget_BrowserFavDef_WidgetIDs, (Utils
                            .cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)) + Constants.WSepMain)
                            .replace(
                                    Constants.WSepMain + s + Constants.WSepMain, Constants.WSepMain));

                    // Collapses doubled separators left by the removal, and the checks below clear
                    // the value when only separators remain.
                    dc.setPS(Widget.AppWidget_BrowserFavDef_WidgetIDs, (Utils
                                    .cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)))
                                    .replace(Constants.WSepMain + Constants.WSepMain, Constants.WSepMain));

                    if ((Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs))
                            .equals((Constants.WSepMain + Constants.WSepMain)))) {
                        dc.setPS(Widget.AppWidget_BrowserFavDef_WidgetIDs, "");
                    }

                    if ((Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs))
                            .equals((Constants.WSepMain)))) {
                        dc.setPS(Widget.AppWidget_BrowserFavDef_WidgetIDs, "");
                    }
                } catch (Exception ex) {
                    Utils.LogError(TAG, "deleteWidgetFromPS", ex);
                }
            }

            Utils.Log(TAG, "2. main = " +
                    Utils.cStr(dc.getPS(Widget.AppWidget_Main_WidgetIDs)));
            Utils.Log(TAG, "2. br = " +
                    Utils.cStr(dc.getPS(Widget.AppWidget_Browser_WidgetIDs)));
            Utils.Log(TAG, "2. brs = " +
                    Utils.cStr(dc.getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs)));
		} catch (Exception ex) {
			Utils.LogError(TAG, "deleteWidget_FromPS", ex);
		}
	}
	
	/**
	 * Ends the activity with RESULT_OK and an intent that carries no widget ID.
	 */
	private void FinishActivity() {
		this.setResult(RESULT_OK, new Intent());
		this.activity.finish();
	}
}
