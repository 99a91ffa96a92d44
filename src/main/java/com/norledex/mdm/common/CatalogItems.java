/*
 * Holds the full catalog list and the views derived from it. After ksoap2 fills CatalogList,
 * setCatalogItems converts the raw entries into CatalogItem objects and stores them as JSON, and
 * setCatalogItemsFromPS restores that JSON. The first category request, or any request with op
 * "reload", rescans saved content on the SD card and links each stored file to its item by AppId.
 * That scan builds the saved, mandatory and updates lists with per-category counts, and deletes
 * stored files whose AppId is no longer in the catalog. The derived lists share item objects with
 * CatalogList.
 */
package com.norledex.mdm.common;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.Content;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CatalogItems implements KvmSerializable {
	
	/**
	 * Only this list is exposed through SOAP, as property 0; the other vectors are rebuilt by
	 * populateCategoryList.
	 */
	private Vector<CatalogItem> CatalogList;
	/**
	 * Pseudo-items for the category menu: AppName holds the label and AppCategory holds the item
	 * count.
	 */
	private Vector<CatalogItem> CategoriesList;
	private Vector<CatalogItem> SavedCatalogList;
	private Vector<CatalogItem> UpdatesAvailCatalogList;
	private Vector<CatalogItem> MandatoryCatalogList;
	/**
	 * Item count per real category, keyed exactly as returned by getAppCategory.
	 */
	private HashMap<String, Integer> catelogCategories;
	private static final String TAG = "CatalogItems";
	
	public CatalogItems(){		
		CatalogList = new Vector<CatalogItem>();
	}

	@Override
	public Object getProperty(int index) {
    	switch (index) {
    		case 0: return CatalogList;
    	}
		return null;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                    info.type = Vector.class;
                    info.name = "CatalogList";
                    break;
        }		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value) {
    	switch (index) {
    		// Unchecked cast: whatever ksoap2 supplies is stored as is, and element types are
    		// checked only when setCatalogItems casts them.
    		case 0: CatalogList = (Vector<CatalogItem>)value; break;
    	}
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}
	
	public int GetSize(){
		int retVal = 0;
		try {
			// A null list counts as size 0.
			if (CatalogList!=null) retVal = CatalogList.size();			
		} catch (Exception e) {

		}
		return retVal;
	}
	
    @SuppressWarnings("rawtypes")
    public void setCatalogItems() {
        
    	Vector<CatalogItem> fmlist = new Vector<CatalogItem>();
    	// after SOAP deserialization the list holds SoapObject entries
    	Vector rawList = CatalogList;
    	
        for (int i = 0; i < rawList.size(); i++) {
            // Each element must be a SoapObject; otherwise the cast throws ClassCastException
            // before CatalogList is replaced, so the list stays unchanged.
            SoapObject so = (SoapObject) rawList.elementAt(i);
            
            CatalogItem catalogItem = new CatalogItem();
            
            for (int j = 0; j < so.getPropertyCount(); j++) {
                // Properties are copied by position, so the server's order must match
                // CatalogItem's indices. Properties past index 18 are ignored, and missing ones
                // keep their empty defaults.
                if (j < catalogItem.getPropertyCount() && so.getPropertyCount() > j) {
                   catalogItem.setProperty(j,  Utils.cStr(so.getProperty(j)));
                }
            }
            
            fmlist.addElement(catalogItem);
        }
        CatalogList = fmlist;
        
        // persist values in shared preferences
        Gson gson = new Gson();
        // Gson writes every non-static field, including the local filename and install state,
        // under Content.contentFeed.
        String json = gson.toJson(fmlist);
        new DataContext().setPS(Content.contentFeed, json);
    }
    
    /**
     * Derived lists are not rebuilt here; that waits for a "reload" or the first category request.
     * Empty stored JSON makes Gson return null; CatalogList is then left empty and GetSize is 0.
     */
    public void setCatalogItemsFromPS(){
    	
    	// restore values from shared preferences
        String json = new DataContext().getPS(Content.contentFeed);
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type, so Gson builds CatalogItem
        // objects rather than plain maps.
        Vector<CatalogItem> fmlist = gson.fromJson(json, new TypeToken<Vector<CatalogItem>>(){}.getType());
        if (fmlist == null) fmlist = new Vector<CatalogItem>();
        CatalogList = fmlist;
    	
    }
    
    // populate category lists and their counts
    private void populateCategoryList(String op){
    	Utils.Log(TAG, "populateCategoryList");
    	// All derived lists and counts are recreated from scratch on each scan, so earlier results
    	// are replaced, not merged.
    	catelogCategories = new HashMap<String, Integer>();
    	SavedCatalogList = new Vector<CatalogItem>();
    	UpdatesAvailCatalogList = new Vector<CatalogItem>();
    	MandatoryCatalogList = new Vector<CatalogItem>();
    	int saved = 0;
    	int total = 0;
    	int updates = 0;
    	int mandatory = 0;
    	HashMap<String, CatalogItem> contentList;
    	boolean rn;
    	ArrayList<String> categoriesL = new ArrayList<String>();
    	
    	// get all saved content from SD Card
    	contentList = ContentUtils.getSavedContentFromSDCard();
    	
    	if (CatalogList != null) {
	    	for (int i=0; i<CatalogList.size(); i++) {
	    		CatalogItem catalog = CatalogList.get(i);
	    		total = total + 1;
	    		updateHashMap(catelogCategories, catalog.getAppCategory());
	    		if (!categoriesL.contains(catalog.getAppCategory()))
	    			categoriesL.add(catalog.getAppCategory());
	    		
	    		// get mandatory content
	    		if (Utils.cBool(catalog.getIsMandatory())) {
	    			mandatory = mandatory + 1;
	    			MandatoryCatalogList.add(catalog);
	    		}
	    		
	    		// get all saved content
	    		if (contentList.containsKey(catalog.getAppId())) {	    			
	    			
	    			// update details about saved files from SDCard into CatalogItem object
	    			CatalogItem item = contentList.get(catalog.getAppId());
	    			catalog.setEncryptedFilename(item.getEncryptedFilename());
	    			catalog.setDecryptedFilename(item.getDecryptedFilename());
	    			catalog.setIsContentInstalled(true);
	    			// The installed version comes from the stored copy, so the update check below
	    			// compares it against the catalog version.
	    			catalog.setContentInstalledVersion(item.getAppVersion());
	    			
	    			saved = saved + 1;
	    			SavedCatalogList.add(catalog);
	    			
	    			// get all updates
	    			if (Utils.cBool(catalog.IsCatalogItemUpdateAvailable())) {
	    				updates = updates + 1;
			    		UpdatesAvailCatalogList.add(catalog);
			    	} else {
			    		
			    		// rename only if the content does not have an update
			    		if (!catalog.getEncodedCatalogFileName().equalsIgnoreCase(catalog.getEncryptedFilename())) {
			        		// The stored file is renamed to the canonical encoded name only when
			        		// the two differ ignoring case. The item's file names change only if
			        		// the rename reports success; otherwise the old names stay.
			        		rn = ContentUtils.renameFileOnSDCard(catalog.getEncryptedFilename(), catalog.getEncodedCatalogFileName());
			        		if (rn) {
			        			catalog.setEncryptedFilename(catalog.getEncodedCatalogFileName());
			        			catalog.setDecryptedFilename(catalog.getDecodedCatalogFileName());
			        		}
		        		}
			    	}
	    			
	    			// after updating Catalog List remove this item from the main list
	    			// this list will be final after this iteration which will have all orphan files
	    			contentList.remove(catalog.getAppId());
	    		} else {
	    			// Items without a stored copy are reset, which clears any state left by an
	    			// earlier scan.
	    			catalog.setEncryptedFilename("");
	    			catalog.setDecryptedFilename("");
	    			catalog.setIsContentInstalled(false);
	    			catalog.setContentInstalledVersion("");
	    		}
	    	}
    	}
    	
    	// Add categories to a vector
    	CategoriesList = new Vector<CatalogItem>();
    	// The four fixed entries always come first, followed by the real categories in sorted
    	// order. For example, items in Docs, Apps and Docs with one saved and none mandatory give
    	// All Categories 3, Saved 1, Mandatory 0, Updates 0, Apps 1, Docs 2.
    	addCatalogItem(CategoriesList, "All Categories", total);
    	addCatalogItem(CategoriesList, "Saved", saved);
    	addCatalogItem(CategoriesList, "Mandatory", mandatory);
    	addCatalogItem(CategoriesList, "Updates", updates);
    	
    	// Natural String order, so uppercase names sort before lowercase ones.
    	Collections.sort(categoriesL);
    	for(int j=0; j < categoriesL.size(); j++) {
    		// Every name in categoriesL was also counted in catelogCategories, so get returns a
    		// value here before unboxing to int.
    		addCatalogItem(CategoriesList, categoriesL.get(j), catelogCategories.get(categoriesL.get(j)));
    	}
    	
    	// delete all orphan content files from SD Card
    	for (Map.Entry<String, CatalogItem> entry : contentList.entrySet()) {
    	    // Deletes by AppId, the map key, for each stored item that the loop did not match.
    	    ContentUtils.deleteContentFile(entry.getKey());
    	}
    }
    
    /**
     * Builds the derived lists on first use or when op is "reload"; op must not be null, and any
     * other value reuses the last scan's results.
     */
    public Vector<CatalogItem> getCategoryList(String op){
    	// populate data first
    	if (CategoriesList == null || op.equals("reload")) populateCategoryList(op);
    	return CategoriesList;
    }
    
    public Vector<CatalogItem> getCatelogListByCategory(String category, String op){
    	// populate data first
    	if (CategoriesList == null || op.equals("reload")) populateCategoryList(op);
    	
    	// The four fixed labels match case-sensitively and return the shared list itself, sorted
    	// in place by name, so callers see and change the stored order.
    	if (category.equals("All Categories")) {
    		sort("name", CatalogList);
    		return CatalogList;
    	}    
    	
    	if (category.equals("Saved")) {
    		sort("name", SavedCatalogList);
    		return SavedCatalogList;
    	}
    	
    	if (category.equals("Mandatory")) {
    		sort("name", MandatoryCatalogList);
    		return MandatoryCatalogList;
    	}
    	
    	if (category.equals("Updates")) {
    		sort("name", UpdatesAvailCatalogList);
    		return UpdatesAvailCatalogList;
    	}
    	
    	// Any other label builds a fresh list of items whose category matches ignoring case; an
    	// unknown label gives an empty list.
    	Vector<CatalogItem> catalogList = new Vector<CatalogItem>();
    	for (int i=0; i<CatalogList.size(); i++) {
    		CatalogItem item = CatalogList.get(i);
			if (item.getAppCategory().equalsIgnoreCase(category)) catalogList.add(item);
		}
    	sort("name", catalogList);
    	return catalogList;
    }
    
    private void updateHashMap(HashMap<String, Integer> map, String category) {
    	if (map.containsKey(category)) {
    		// Adds one to an existing count, or starts a new category at 1.
    		map.put(category, Utils.cInt(map.get(category)) + 1);
    	} else {
    		map.put(category, 1);
    	}
    }
    
    private void addCatalogItem(Vector<CatalogItem> catalogList, String category, int count) {
    	CatalogItem item = new CatalogItem();
		item.setAppName(category);
		// The count travels in the category field of the pseudo-item.
		item.setAppCategory(Utils.cStr(count));
		catalogList.add(item);
    }
    
    public void sort(final String field, List<CatalogItem> Catalog){
    	
		Collections.sort(Catalog, new Comparator<CatalogItem>() {
			@Override
			public int compare(CatalogItem  v1, CatalogItem  v2) {
				
				// Only "name" and "category" are recognized, and any other field falls back to
				// name order; comparison is case-sensitive through String.compareTo.
				if (field.equals("name")) {
					return v1.getAppName().compareTo(v2.getAppName());
				} else if (field.equals("category")) {
					return v1.getAppCategory().compareTo(v2.getAppCategory());
				}
				
				return v1.getAppName().compareTo(v2.getAppName()); // default sorting is on name
			}
		});
    }
}
