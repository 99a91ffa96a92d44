/*
 * Holds the catalog feed as one list that ksoap2 reads and fills by index through the
 * KvmSerializable methods, turns it into CatalogItem objects and saves it as Gson JSON under
 * Content.eAppFeed. setCatalogItems needs the list to still hold SoapObject elements, as stored
 * through setProperty; setCatalogItemsFromPS instead restores the list from the saved JSON.
 * populateCategoryList walks the list once and checks each item against the device's installed
 * version and the install queue. From that it builds the Installed, Pending and Updates sublists,
 * per-category counts and a CategoriesList of summary rows. getCategoryList and
 * getCatelogListByCategory share those cached lists and rebuild them only on first use or when
 * passed "reload".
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

public class AppCatalogItems implements KvmSerializable {

	private static final String TAG = "AppCatalogItems";
	/**
	 * Starts as an empty vector so GetSize and the loops work before any feed arrives; after
	 * setCatalogItems or setCatalogItemsFromPS it holds CatalogItem objects.
	 */
	private Vector<CatalogItem> CatalogList = new Vector<CatalogItem>();
	/**
	 * Summary rows built by populateCategoryList; while null, the next getter call triggers a
	 * build.
	 */
	private Vector<CatalogItem> CategoriesList;
	private Vector<CatalogItem> SavedCatalogList;
	private Vector<CatalogItem> UpdatesAvailCatalogList;
	private Vector<CatalogItem> PendingCatalogList;
	/**
	 * Item counts keyed by the exact category text, so "Tools" and "tools" are counted apart.
	 */
	private HashMap<String, Integer> catelogCategories;

	public Object getProperty(int arg0) {

		switch (arg0) {
		case 0:
			return CatalogList;
		}
		return null;
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * Maps index 0 to the CatalogList vector for ksoap2; any other index leaves info untouched.
	 */
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {

		switch (index) {
		case 0:
			info.type = new Vector<CatalogItem>().getClass();
			info.name = "CatalogList";
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void setProperty(int index, Object value) {

		switch (index) {
		case 0:
			CatalogList = (Vector<CatalogItem>) value;
		default:
			break;
		}
	}

	public int GetSize() {
		try {
			if (CatalogList != null)
				return CatalogList.size();
		} catch (Exception err) {
		}
		return 0;
	}

	// Converts the raw SOAP objects received into the list to CatalogItem instances and stores them
	public void setCatalogItems() {
		Vector<CatalogItem> AppItems = new Vector<CatalogItem>();
		@SuppressWarnings("rawtypes")
		Vector cList = CatalogList;

		// Each element must be a SoapObject; once this has run the list holds CatalogItem objects,
		// so a second call would fail the cast.
		for (int k = 0; k < cList.size(); k++) {
			SoapObject catItem = (SoapObject) cList.elementAt(k);
			CatalogItem appItem = new CatalogItem();
			for (int i = 0; i < catItem.getPropertyCount(); i++) {
				// Copies by position, so the SOAP field order must match CatalogItem's index
				// order; SOAP fields beyond its property count are dropped.
				if (i < appItem.getPropertyCount() && catItem.getPropertyCount() > i)
					appItem.setProperty(i, Utils.cStr(catItem.getProperty(i)));
			}
			AppItems.add(appItem);
		}
		CatalogList = AppItems;
		// Saving the converted list lets setCatalogItemsFromPS restore it later without a new SOAP
		// response.
		String adb_s = new Gson().toJson(AppItems);
		new DataContext().setPS(Content.eAppFeed, adb_s);
	} 

	public void setCatalogItemsFromPS() {
		String adb_s = new DataContext().getPS(Content.eAppFeed);
		Type ttype = new TypeToken<Vector<CatalogItem>>(){}.getType();
		// Gson returns null for a null or empty stored string, so an empty list is kept instead.
		CatalogList = new Gson().fromJson(adb_s, ttype);
		if (CatalogList == null)
			CatalogList = new Vector<CatalogItem>();
	}

	private void populateCategoryList(String type) { 
		Utils.Log(TAG, "populateCategoryList");
		int totalCatelogCount = 0, totalSavedCount = 0, totalPendingCount = 0, totalUpdatesCount = 0;

		catelogCategories = new HashMap<String, Integer>();
		SavedCatalogList = new Vector<CatalogItem>();
		UpdatesAvailCatalogList = new Vector<CatalogItem>();
		PendingCatalogList = new Vector<CatalogItem>();
		ArrayList<String> temp = new ArrayList<>();
		if (CatalogList != null) {
			for (int i = 0; i < CatalogList.size(); i++) {
				CatalogItem item = CatalogList.get(i);
				totalCatelogCount++;
				updateHashMap(catelogCategories, item.getAppCategory());
				if (!temp.contains(item.getAppCategory()))
					temp.add(item.getAppCategory());
				// Installed state is read from the device at build time, not from the feed, so the
				// sublists reflect the moment of the last build.
				String installedVersion = AppUtils.getAppVersionByPackage(item.getAppIdentifier());
				// Pending: mandatory but not installed, or queued for install
				boolean isPending = false;
				if (installedVersion.equals("")) {
					item.setIsContentInstalled(false);
					item.setContentInstalledVersion("");
					if (Utils.cBool(item.getIsMandatory()))
						isPending = true;
				} else {
					item.setIsContentInstalled(true);
					item.setContentInstalledVersion(installedVersion);
					totalSavedCount += 1;
					SavedCatalogList.add(item);
					if (Utils.cBool(item.IsCatalogItemUpdateAvailable())) {
						totalUpdatesCount += 1;
						UpdatesAvailCatalogList.add(item);
					}
				}
				// A queued install marks the item pending even when it is already installed, so
				// one item can sit in both Installed and Pending.
				if (MyQueue.FindApp(item.getAppIdentifier(), "install") != null) {
					isPending = true;
				}
				if (isPending) {
					totalPendingCount += 1;
					PendingCatalogList.add(item);
				}
			}
		}
		CategoriesList = new Vector<CatalogItem>();

		// The four fixed rows come first, each carrying its count as text in the category field.
		addCatalogItem(CategoriesList, "All Categories", totalCatelogCount);
		addCatalogItem(CategoriesList, "Installed", totalSavedCount);
		addCatalogItem(CategoriesList, "Pending", totalPendingCount);
		addCatalogItem(CategoriesList, "Updates", totalUpdatesCount);

		// Example: categories Tools, Games, Tools give rows Games 1 then Tools 2 after the fixed
		// rows, since strings sort in case-sensitive natural order.
		Collections.sort(temp);
		for (int i = 0; i < temp.size(); i++) {
			addCatalogItem(CategoriesList, temp.get(i), catelogCategories.get(temp.get(i)));
		}
	}

	public Vector<CatalogItem> getCategoryList(String type) {
		if (CategoriesList == null || type.equals("reload")) {
			populateCategoryList(type);
		}
		return CategoriesList;
	}

	public Vector<CatalogItem> getCatelogListByCategory(String category, String type) { 
		if (CategoriesList == null || type.equals("reload")) {
			populateCategoryList(type);
		}

		// The returned vectors are the stored lists sorted in place, so callers share them, and
		// "All Categories" reorders CatalogList itself; a feed category named Installed, Pending
		// or Updates is answered by these fixed branches.
		if (category.equals("All Categories")) {
			sort("name", CatalogList);
			return CatalogList;
		} else if (category.equals("Installed")) {
			sort("name", SavedCatalogList);
			return SavedCatalogList;
		} else if (category.equals("Pending")) {
			sort("name", PendingCatalogList);
			return PendingCatalogList;
		} else if (category.equals("Updates")) {
			sort("name", UpdatesAvailCatalogList);
			return UpdatesAvailCatalogList;
		} else {
			Vector<CatalogItem> filteredSet = new Vector<CatalogItem>();
			for (int i = 0; i < CatalogList.size(); i++) {
				CatalogItem item = CatalogList.get(i);
				// Matching here ignores case, while the row counts follow exact spelling.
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

	private void addCatalogItem(Vector<CatalogItem> list, String name, int count) { 
		CatalogItem item = new CatalogItem();
		item.setAppName(name);
		item.setAppCategory(Utils.cStr(count));
		list.add(item);
	}

	/**
	 * Any type other than "name" or "category" sorts by name; sorting summary rows by "category"
	 * compares counts as text, so "10" comes before "9".
	 */
	public void sort(final String type, List<CatalogItem> list) {
		Collections.sort(list, new Comparator<CatalogItem>() {
			public int compare(CatalogItem m1, CatalogItem m2) {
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
