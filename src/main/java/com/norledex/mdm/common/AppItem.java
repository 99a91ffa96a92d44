/*
 * Holds one application entry as fifteen public string fields that ksoap2 fills by index through
 * setProperty, in the order getPropertyInfo names them. Each getter for those fields passes its
 * value through Utils.cStr before returning it. Two private fields, the installed version and an
 * installed flag, are not SOAP properties. AppItems sets them from the device while building its
 * category lists, and IsAppItemUpdateAvailable compares that installed version with the feed's
 * AppVersion.
 */
package com.norledex.mdm.common;

import com.norledex.mdm.util.Utils;

import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AppItem implements KvmSerializable {
	public static final String TAG = "AMTELMDM_AppItem"; 
	/**
	 * Feed fields start as empty strings so getters and comparisons have a value before any is
	 * assigned.
	 */
	public String AppId = "";
	public String AppUrl = "";
	public String AppName = "";
	public String AppCategory = "";
	public String AppShortInfo = "";
	public String Image = "";
	public String ImageUrl = "";
	public String AppVersion = "";
	public String AppIdentifier = "";
	public String AppLongInfo = "";
	public String IsInstalled = "";
	public String IsUpdateAvailable = "";
	public String IsMandatory = "";
	public String ShowUninstall = "";
	public String Dummy = "";

	/**
	 * Not part of the SOAP property set, but Gson writes private fields too, so these travel with
	 * the saved JSON feed.
	 */
	private String installedVersion = "";
	private boolean IsAppInstalled = false;
	

	public Object getProperty(int arg0) {
		return null;
	}

	/**
	 * Must equal the number of cases in getPropertyInfo and setProperty; AppItems.setCatalogItems
	 * uses it to cap how many SOAP properties are copied.
	 */
	public int getPropertyCount() {
		return 15;
	}

	/**
	 * The index order here is the mapping that setProperty and positional copying from SOAP
	 * responses rely on; every property is typed as a string.
	 */
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppId";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppUrl";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppName";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppCategory";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppShortInfo";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Image";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ImageUrl";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppVersion";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppIdentifier";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AppLongInfo";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IsInstalled";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IsUpdateAvailable";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IsMandatory";
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ShowUninstall";
			break;
		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Dummy";
			break;
		}

	}

	/**
	 * Calls toString on value, so a null value throws; indices outside 0 to 14 are ignored.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			AppId = value.toString();
			break;
		case 1:
			AppUrl = value.toString();
			break;
		case 2:
			AppName = value.toString();
			break;
		case 3:
			AppCategory = value.toString();
			break;
		case 4:
			AppShortInfo = value.toString();
			break;
		case 5:
			Image = value.toString();
			break;
		case 6:
			ImageUrl = value.toString();
			break;
		case 7:
			AppVersion = value.toString();
			break;
		case 8:
			AppIdentifier = value.toString();
			break;
		case 9:
			AppLongInfo = value.toString();
			break;
		case 10:
			IsInstalled = value.toString();
			break;
		case 11:
			IsUpdateAvailable = value.toString();
			break;
		case 12:
			IsMandatory = value.toString();
			break;
		case 13:
			ShowUninstall = value.toString();
			break;
		case 14:
			Dummy = value.toString();
			break;
		}
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return Utils.cStr(AppId);
	}

	/**
	 * @return the appUrl
	 */
	public String getAppUrl() {
		return Utils.cStr(AppUrl);
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return Utils.cStr(AppName);
	}

	/**
	 * @return the appCategory
	 */
	public String getAppCategory() {
		return Utils.cStr(AppCategory);
	}

	/**
	 * @return the appShortInfo
	 */
	public String getAppShortInfo() {
		return Utils.cStr(AppShortInfo);
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return Utils.cStr(Image);
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return Utils.cStr(ImageUrl);
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return Utils.cStr(AppVersion);
	}

	/**
	 * @return the appIdentifier
	 */
	public String getAppIdentifier() {
		return Utils.cStr(AppIdentifier);
	}

	/**
	 * @return the appLongInfo
	 */
	public String getAppLongInfo() {
		return Utils.cStr(AppLongInfo);
	}
	
	/**
	 * @return the IsInstalled
	 */
	public String getIsInstalled() {
		return Utils.cStr(IsInstalled);
	}
	
	/**
	 * @return the IsMandatory
	 */
	public String getIsMandatory() {
		return Utils.cStr(IsMandatory);
	}

	/**
	 * @return the IsUpdateAvailable
	 */
	public String getIsUpdateAvailable() {
		return Utils.cStr(IsUpdateAvailable);
	}
	
	/**
	 * @return the ShowUninstall
	 */
	public String getShowUninstall() {
		return Utils.cStr(ShowUninstall);
	}
	
	/**
	 * @return the Dummy
	 */
	public String getDummy() {
		return Utils.cStr(Dummy);
	}

	// Items whose URL contains "-ecat-" are catalog content rather than apps
	public boolean IsApp() {
		try {
			// Lowercasing with the default locale makes the match case-insensitive, so "-ECAT-" in
			// a URL counts too.
			if(getAppUrl().toLowerCase(Locale.getDefault()).contains("-ecat-")){
				return false;
			}
		}
		catch (Exception e) {
			// On any exception the item is logged and treated as an app.
			Utils.Log(TAG, "IsApp err "+  e.getMessage());
		}
		return true;
		
	}

	public void setAppName(String name) {
		this.AppName = name;
	}

	public void setAppCategory(String category) {
		this.AppCategory = category;
	}

	/**
	 * Set by AppItems.populateCategoryList from device state and read back through isAppInstalled.
	 */
	public void setIsAppInstalled(boolean isInstalled) {
		this.IsAppInstalled = isInstalled;
	}

	public void setAppInstalledVersion(String installedVersion) {
		this.installedVersion = installedVersion;

	}

	/**
	 * Concatenates label and value pairs into a single log line with no separators between them.
	 */
	public void printCatalogValues() {

		String AppId = "AppId: " + getAppId(), CatalogUrl = "CatalogUrl: " + getAppUrl(), CatalogName = "CatalogName: "
				+ getAppName(), CatalogCategory = "CatalogCategory: " + getAppCategory(), CatalogShortInfo = "CatalogShortInfo: "
				+ getAppShortInfo(), ImageUrl = "ImageUrl: " + getImageUrl(), ImageVersion = "CatalogVersion: " + getAppVersion(), CatalogIdentifier = "CatalogIdentifier: "
				+ getAppIdentifier(), CatalogLongInfo = "CatalogLongInfo: " + getAppLongInfo(), IsInstalled= "IsInstalled: " + getIsInstalled(), IsUpdateAvailable= "IsUpdateAvailable: " + getIsUpdateAvailable(), IsMandatory= "IsMandatory: " + getIsMandatory(), ShowUninstall= "ShowUninstall: " + getShowUninstall(), Dummy = "Dummy: " + getDummy();

		Utils.Log(TAG, AppId + CatalogUrl + CatalogName + CatalogCategory + CatalogShortInfo + ImageUrl + ImageVersion + CatalogIdentifier
				+ CatalogLongInfo + IsInstalled + IsUpdateAvailable + IsMandatory + ShowUninstall + Dummy);
	}

	public boolean IsAppItemUpdateAvailable() {

		// Passes the feed version first and the installed version second; installedVersion stays
		// empty until setAppInstalledVersion runs.
		if (Utils.IsNewVersion(getAppVersion(), getAppCurrentInstalledVersion())) {
			return true;
		}
		return false;
	}

	public String getAppCurrentInstalledVersion() {
		return installedVersion;
	}

	/**
	 * Returns the flag last set by setIsAppInstalled, false until then.
	 */
	public boolean isAppInstalled(String catalogIdentifier) {
		return IsAppInstalled;
	}
}
