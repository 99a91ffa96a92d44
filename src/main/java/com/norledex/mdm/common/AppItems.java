/*
 * Holds the market app feed as one list that ksoap2 reads and fills by index, converts it to
 * AppItem objects and saves it as Gson JSON under Content.mktAppFeed. setCatalogItems needs the
 * list to still hold SoapObject elements from setProperty; setCatalogItemsFromPS rebuilds the list
 * from the saved JSON instead. populateCategoryList checks every app against its installed version
 * on the device and the install queue. It then fills the Installed, Pending and Updates sublists,
 * per-category counts and summary rows. Both public getters reuse those cached results and rebuild
 * them only on first use or when passed "reload".
 */
package com.norledex.mdm.common;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.Content;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.MyQueue;
import com.norledex.mdm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AppItems implements KvmSerializable {

	private static final String TAG = "AppItems";
	/**
	 * Empty rather than null at start, so GetSize and the category build work before any feed is
	 * loaded.
	 */
	private Vector<AppItem> AppsList = new Vector<AppItem>();
	/**
	 * Null until the first build; the fixed rows and one row per category, each holding its count
	 * as text in AppCategory.
	 */
	private Vector<AppItem> CategoriesList;
	private Vector<AppItem> SavedCatalogList;
	private Vector<AppItem> UpdatesAvailCatalogList;
	private Vector<AppItem> PendingCatalogList;
	private HashMap<String, Integer> catelogCategories;

	public Object getProperty(int arg0) {

		switch (arg0) {
		case 0:
			return AppsList;
		}
		return null;
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {

		switch (index) {
		case 0:
			// Tells ksoap2 that index 0 is the AppsList vector; other indices leave info
			// unchanged.
			info.type = new Vector<AppItem>().getClass();
			info.name = "AppsList";
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void setProperty(int index, Object value) {

		switch (index) {
		case 0:
			AppsList = (Vector<AppItem>) value;
		default:
			break;
		}
	}

	public int GetSize() {
		try {
			if (AppsList != null)
				return AppsList.size();
		} catch (Exception err) {
		}
		return 0;
	}

	// Converts the raw SOAP objects received into the list to AppItem instances and stores them
	public void setCatalogItems() {
		Vector<AppItem> AppItems = new Vector<AppItem>();
		@SuppressWarnings("rawtypes")
		Vector cList = AppsList;

		// Elements must still be SoapObjects; after this runs they are AppItems, so calling it a
		// second time would fail the cast.
		for (int k = 0; k < cList.size(); k++) {
			SoapObject catItem = (SoapObject) cList.elementAt(k);
			AppItem appItem = new AppItem();
			for (int i = 0; i < catItem.getPropertyCount(); i++) {
				
				// Copies only positions 0 to 14, since AppItem reports 15 properties; a SOAP item
				// with 17 properties loses the last two, and one with 10 leaves the rest empty.
				if(i < appItem.getPropertyCount() && catItem.getPropertyCount() > i)
				appItem.setProperty(i, Utils.cStr(catItem.getProperty(i)));
			}
			AppItems.add(appItem);
		}
		AppsList = AppItems;
		String app_s = new Gson().toJson(AppItems);
		// The saved JSON is what setCatalogItemsFromPS reads back later.
		new DataContext().setPS(Content.mktAppFeed, app_s);

	}

	public void setCatalogItemsFromPS() {
		String adb_s = new DataContext().getPS(Content.mktAppFeed);
		Type ttype = new TypeToken<Vector<AppItem>>(){}.getType();
		// Gson yields null for a null or empty stored string; an empty list is kept instead.
		AppsList = new Gson().fromJson(adb_s, ttype);
		if (AppsList == null)
			AppsList = new Vector<AppItem>();
	}

	private void populateCategoryList(String type) { 
		Utils.Log(TAG, "populateCategoryList");
		int totalCatelogCount = 0, totalSavedCount = 0, totalPendingCount = 0, totalUpdatesCount = 0;

		catelogCategories = new HashMap<String, Integer>();
		SavedCatalogList = new Vector<AppItem>();
		UpdatesAvailCatalogList = new Vector<AppItem>();
		PendingCatalogList = new Vector<AppItem>();
		ArrayList<String> temp = new ArrayList<>();
		if (AppsList != null) {
			for (int i = 0; i < AppsList.size(); i++) {
				AppItem item = AppsList.get(i);
				totalCatelogCount++;
				updateHashMap(catelogCategories, item.getAppCategory());
				if (!temp.contains(item.getAppCategory()))
					temp.add(item.getAppCategory());
				// Installed state comes from the device at build time and is written into the
				// shared AppItem objects, so later reads of those items see it.
				String installedVersion = AppUtils.getAppVersionByPackage(item.getAppIdentifier());
				// Pending: mandatory but not installed, or queued for install
				boolean isPending = false;
				if (installedVersion.equals("")) {
					item.setIsAppInstalled(false);
					item.setAppInstalledVersion("");
					if (Utils.cBool(item.getIsMandatory()))
						isPending = true;
				} else {
					item.setIsAppInstalled(true);
					item.setAppInstalledVersion(installedVersion);
					totalSavedCount += 1;
					SavedCatalogList.add(item);
					if (Utils.cBool(item.IsAppItemUpdateAvailable())) {
						totalUpdatesCount += 1;
						UpdatesAvailCatalogList.add(item);
					}
				}
				// Being queued for install makes an app pending regardless of its installed state,
				// so it can appear in Installed and Pending at once.
				if (MyQueue.FindApp(item.getAppIdentifier(), "install") != null) {
					isPending = true;
				}
				if (isPending) {
					totalPendingCount += 1;
					PendingCatalogList.add(item);
				}
			}
		}
		CategoriesList = new Vector<AppItem>();

		addCatalogItem(CategoriesList, "All Categories", totalCatelogCount);
		addCatalogItem(CategoriesList, "Installed", totalSavedCount);
		addCatalogItem(CategoriesList, "Pending", totalPendingCount);
		addCatalogItem(CategoriesList, "Updates", totalUpdatesCount);
		
		// Example: categories Office, Games, Office yield rows Games 1 and Office 2 after the four
		// fixed rows.
		Collections.sort(temp) ;
		for (int i = 0; i < temp.size(); i++) {
			addCatalogItem(CategoriesList, temp.get(i), catelogCategories.get(temp.get(i)));
		}
	}

	public Vector<AppItem> getCategoryList(String type) {
		if (CategoriesList == null || type.equals("reload")) {
			populateCategoryList(type);
		}
		return CategoriesList;
	}

	public Vector<AppItem> getCatelogListByCategory(String category, String type) {
		if (CategoriesList == null ||  type.equals("reload")) {
			populateCategoryList(type);
		}
		// Fixed category names return the stored vectors, sorted in place and shared with callers;
		// "All Categories" reorders AppsList itself.
		if (category.equals("All Categories")) {
			sort("name", AppsList);
			return AppsList;
		} else if (category.equals("Installed")) {
			sort("name", SavedCatalogList);
			return SavedCatalogList;
		}  else if (category.equals("Pending")) {
			sort("name", PendingCatalogList);
			return PendingCatalogList;
		}else if (category.equals("Updates")) {
			sort("name", UpdatesAvailCatalogList);
			return UpdatesAvailCatalogList;
		} else {
			Vector<AppItem> filteredSet = new Vector<AppItem>(); 
			for (int i = 0; i < AppsList.size(); i++) {
				AppItem item = AppsList.get(i);
				// Case is ignored here, although catelogCategories counts each exact spelling
				// separately.
				if (item.getAppCategory().equalsIgnoreCase(category)) {
					filteredSet.add(item);
				}
			}
			sort("name", filteredSet);
			return filteredSet;
		}
	}

	private void updateHashMap(HashMap<String, Integer> map, String value) { 
		if (map.containsKey(value)) {
			map.put(value, Utils.cInt(map.get(value)) + 1);
		} else {
			map.put(value, 1);
		}
	}

	private void addCatalogItem(Vector<AppItem> list, String name, int count) { 
		AppItem item = new AppItem();
		item.setAppName(name);
		// Stores the count as text in the category field, e.g. 3 becomes "3".
		item.setAppCategory(Utils.cStr(count));
		list.add(item);
	}

	/**
	 * Sorting by "category" compares strings, so summary counts like "10" and "9" sort as text;
	 * any unknown type falls back to name.
	 */
	public void sort(final String type, List<AppItem> list) {
		Collections.sort(list, new Comparator<AppItem>() {
			public int compare(AppItem m1, AppItem m2) {
				if (type.equals("name")) {
					return m1.getAppName().compareTo(m2.getAppName());
				} else if (type.equals("category")) {
					return m1.getAppCategory().compareTo(m2.getAppCategory());
				}
				return m1.getAppName().compareTo(m2.getAppName());
			}

		});
	}
}
