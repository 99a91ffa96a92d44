/*
 * Holds one catalog entry received over SOAP through the ksoap2 KvmSerializable contract.
 * getPropertyInfo and setProperty map indices 0 to 18 onto the nineteen public string fields, and
 * CatalogItems fills those indices by position and stores the items as JSON. Next to the server
 * fields it keeps local state about a copy on storage: the stored file names, an installed flag
 * and the installed version, which the catalog scan sets through the setters. Getters pass each
 * string through Utils.cStr. The derived file names all build on getCatalogFileName, which is
 * computed once and then cached.
 */
package com.norledex.mdm.common;

import com.norledex.mdm.constant.Content;
import com.norledex.mdm.util.Utils;

import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CatalogItem implements KvmSerializable {
	
	public static final String TAG = "AMTELMDM_CatalogItem";
		
	public String CatalogId = "";
	public String CatalogUrl = "";
	public String CatalogName = "";
	public String CatalogCategory = "";
	public String CatalogShortInfo  = "";
	public String Image = "";
	public String ImageUrl = "";
	public String CatalogVersion = "";
	public String CatalogIdentifier = "";
	public String CatalogType = "";
	public String CatalogLongInfo = "";
	/**
	 * Server-supplied flags kept as strings. IsMandatory is read through Utils.cBool when the
	 * catalog scan builds its mandatory list, while the local installed state is held separately
	 * in IsContentInstalled.
	 */
	public String IsInstalled = "";
	public String IsUpdateAvailable = "";
	public String IsMandatory = "";
	public String DocumentOptions = "";
	public String ShowUninstall = "";
	public String MimeType = "";
	public String OpenWith = "";
	/**
	 * Index 18 in the SOAP mapping, the last field covered by the property count of 19.
	 */
	public String Dummy = "";
	/**
	 * The fields from here on are not part of the SOAP mapping and are set locally, yet Gson still
	 * writes them into the stored JSON because it serializes private fields too.
	 */
	private String encryptedFilename = "";
	private String decryptedFilename = "";
	private String encodedCatalogFileName;
	private String decodedCatalogFileName;
	/**
	 * Cache for getCatalogFileName; null means the name has not been built yet.
	 */
	private String catalogFileName;
	/**
	 * Set by the catalog scan when it finds a stored copy with this AppId; isCatalogInstalled
	 * returns it.
	 */
	private boolean IsContentInstalled = false;
	/**
	 * Version of the stored copy, empty when there is none; it is compared against CatalogVersion
	 * to detect updates.
	 */
	private String installedVersion = "";
	
	
    
	/**
	 * Each getter returns its field through Utils.cStr rather than the raw field.
	 */
	public String getAppId() { return Utils.cStr(CatalogId); }
    public String getAppUrl() { return Utils.cStr(CatalogUrl); }
    public String getAppName() { return Utils.cStr(CatalogName); }
    public String getAppCategory() { return Utils.cStr(CatalogCategory); }
    public String getAppShortInfo() { return Utils.cStr(CatalogShortInfo); }
    public String getImage() { return Utils.cStr(Image); }
    public String getImageUrl() { return Utils.cStr(ImageUrl); }
    public String getAppVersion() { return Utils.cStr(CatalogVersion); }
    public String getAppIdentifier() { return Utils.cStr(CatalogIdentifier); }
    public String getAppType() { return Utils.cStr(CatalogType); }
    public String getAppLongInfo() { return Utils.cStr(CatalogLongInfo); }
    public String getIsInstalled() { return Utils.cStr(IsInstalled); }
    public String getIsUpdateAvailable() { return Utils.cStr(IsUpdateAvailable); }
    public String getIsMandatory() { return Utils.cStr(IsMandatory); }
    public String getDocumentOptions() { return Utils.cStr(DocumentOptions); }
    public String getShowUninstall () { return Utils.cStr(ShowUninstall); }
    public String getMimeType() { return Utils.cStr(MimeType); }
    public String getOpenWith() { return Utils.cStr(OpenWith); }
    public String getDummy() { return Utils.cStr(Dummy); }
    public String getEncryptedFilename() { return Utils.cStr(encryptedFilename); }
    public String getDecryptedFilename() { return Utils.cStr(decryptedFilename); }
    
    public boolean IsApp(){
    	boolean result = true;
    	try {
			// A URL that contains "-ecat-" in any letter case marks catalog content rather than an
			// app, so .../Sales-ECAT-01 gives false and any other URL gives true.
			if (getAppUrl().toLowerCase(Locale.getDefault()).contains("-ecat-")) result = false;    		
    	} catch (Exception e) {
			// On any exception the default of true is kept and only the message is logged.
			Utils.Log(TAG, "IsApp err " + e.getMessage());
		}
    	return result;
    }
    
    
	@Override
	public Object getProperty(int index) {
		return null;
	}


	@Override
	public int getPropertyCount() {
		
		// Must equal the number of cases in getPropertyInfo and setProperty (0 to 18).
		// CatalogItems also uses it to cap how many SOAP properties it copies into an item.
		return 19;
	}


	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		// Index order is the wire contract: index n here names the field that setProperty fills
		// for the same n, and every field is typed as a string.
		switch (index) {
			case  0: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogId"; break; 
			case  1: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogUrl"; break; 
			case  2: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogName"; break; 
			case  3: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogCategory"; break; 
			case  4: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogShortInfo"; break;
			case  5: info.type = PropertyInfo.STRING_CLASS; info.name = "Image"; break; 
			case  6: info.type = PropertyInfo.STRING_CLASS; info.name = "ImageUrl"; break; 
			case  7: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogVersion"; break; 
			case  8: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogIdentifier"; break; 
			case  9: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogType"; break; 
			case 10: info.type = PropertyInfo.STRING_CLASS; info.name = "CatalogLongInfo"; break; 
			case 11: info.type = PropertyInfo.STRING_CLASS; info.name = "IsInstalled"; break; 
			case 12: info.type = PropertyInfo.STRING_CLASS; info.name = "IsUpdateAvailable"; break; 
			case 13: info.type = PropertyInfo.STRING_CLASS; info.name = "IsMandatory"; break; 
			case 14: info.type = PropertyInfo.STRING_CLASS; info.name = "DocumentOptions"; break; 
			case 15: info.type = PropertyInfo.STRING_CLASS; info.name = "ShowUninstall"; break; 
			case 16: info.type = PropertyInfo.STRING_CLASS; info.name = "MimeType"; break; 
			case 17: info.type = PropertyInfo.STRING_CLASS; info.name = "OpenWith"; break; 
			case 18: info.type = PropertyInfo.STRING_CLASS; info.name = "Dummy"; break; 
		}		
	}


	@Override
	public void setProperty(int index, Object value) {
		// Precondition: value is not null, because toString is called on it; indices outside 0 to
		// 18 fall through and change nothing.
		switch (index) {
			case  0: CatalogId = value.toString(); break; 
			case  1: CatalogUrl = value.toString(); break; 
			case  2: CatalogName = value.toString(); break; 
			case  3: CatalogCategory = value.toString(); break; 
			case  4: CatalogShortInfo = value.toString(); break;
			case  5: Image = value.toString(); break; 
			case  6: ImageUrl = value.toString(); break; 
			case  7: CatalogVersion = value.toString(); break; 
			case  8: CatalogIdentifier  = value.toString(); break; 
			case  9: CatalogType  = value.toString(); break; 
			case 10: CatalogLongInfo  = value.toString(); break; 
			case 11: IsInstalled = value.toString(); break; 
			case 12: IsUpdateAvailable = value.toString(); break; 
			case 13: IsMandatory = value.toString(); break; 
			case 14: DocumentOptions = value.toString(); break; 
			case 15: ShowUninstall = value.toString(); break; 
			case 16: MimeType = value.toString(); break; 
			case 17: OpenWith = value.toString(); break; 
			case 18: Dummy = value.toString(); break;
		}
	}
	
	
	// setter methods
	public void setAppId(String appid) {CatalogId = appid;}
    public void setAppName(String appName) {CatalogName = appName;}
    public void setAppCategory(String appCategory) {CatalogCategory = appCategory;}
    public void setAppVersion(String appVersion) {CatalogVersion = appVersion;}
    public void setAppIdentifier(String appIdentifier) {CatalogIdentifier = appIdentifier;}
    public void setAppUrl(String apppUrl) {CatalogUrl = apppUrl;}
    /**
     * This setter and the ones below are called by the catalog scan with what it found on storage,
     * or with empty values and false when it found nothing.
     */
    public void setEncryptedFilename(String encryptedFilename) {this.encryptedFilename = encryptedFilename;}
    public void setDecryptedFilename(String decryptedFilename) {this.decryptedFilename = decryptedFilename;}
    public void setIsContentInstalled(boolean b) {IsContentInstalled = b;}
    public void setContentInstalledVersion(String installedVersion) {this.installedVersion = installedVersion;}
    
    // Prints contents of catalog in log
    public void printCatalogValues(){
    	
    	String appStr = "AppId: " + getAppId();
    	String AppUrlStr = "CatalogUrl: " + getAppUrl(); 
    	String AppNameStr = "CatalogName: " + getAppName();
    	String AppCategoryStr = "CatalogCategory: " + getAppCategory();
    	String AppShortInfoStr = "CatalogShortInfo: " + getAppShortInfo();
    	String ImageUrlStr = "ImageUrl: " + getImageUrl();
    	String AppVersionStr = "CatalogVersion: " + getAppVersion();
    	String AppIdentifierStr = "CatalogIdentifier: " + getAppIdentifier();
    	String AppTypeStr = "CatalogType: " + getAppType();
    	String AppLongInfoStr = "CatalogLongInfo: " + getAppLongInfo();
    	String IsInstalledStr = "IsInstalled: " + getIsInstalled();
    	String IsUpdateAvailableStr = "IsUpdateAvailable: " + getIsUpdateAvailable();
    	String IsMandatoryStr = "IsMandatory: " + getIsMandatory();
    	String DocumentOptionsStr = "DocumentOptions: " + getDocumentOptions();
    	String ShowUninstallStr = "ShowUninstall: " + getShowUninstall();
    	String MimeTypeStr = "MimeType: " + getMimeType();
    	String OpenWithStr = "OpenWith: " + getOpenWith();
    	String DummyStr = "Dummy: " + getDummy();
    	
    	// string printing
        String logStr = appStr + AppUrlStr + AppNameStr + AppCategoryStr + AppShortInfoStr +
        				ImageUrlStr + AppVersionStr + AppIdentifierStr + AppTypeStr + AppLongInfoStr +
        				IsInstalledStr + IsUpdateAvailableStr + IsMandatoryStr + DocumentOptionsStr + 
        				ShowUninstallStr + MimeTypeStr + OpenWithStr + DummyStr;
        // All labels and values run together without separators into a single log entry.
        Utils.Log(TAG, logStr);
    	
    }
    
    public boolean IsCatalogItemUpdateAvailable() {
    	boolean b=false;
    	// Compares the catalog version with the installed one through Utils.IsNewVersion;
    	// installedVersion stays empty until the scan finds a stored copy.
    	if (Utils.IsNewVersion(getAppVersion(), getCatalogCurrentInstalledVersion()))  b=true;
    	return b;
    }
    
    public String getCatalogCurrentInstalledVersion() {
    	return installedVersion;
    }
    
    public boolean isCatalogInstalled(String appType) {
    	// Returns the flag last set through setIsContentInstalled.
    	return IsContentInstalled;
    }
    

    
    // Gives Catalog File name
    public String getCatalogFileName() {
    	try {
 
	    	// The name is built only on the first call, so later changes to id, name, category,
	    	// version or identifier do not alter the cached name.
	    	if (catalogFileName==null) {
		    	
		    	String CatalogNameClean = Utils.CleanNonAlphaNumeric(getAppName());
		    	String CatalogCategoryClean = Utils.CleanNonAlphaNumeric(getAppCategory());
		    	// Layout is id, separator, cleaned category, separator, cleaned name, separator,
		    	// version, a dot, then identifier. For example, id 7, version 2 and identifier pdf
		    	// give 7, sep, category, sep, name, sep, and then 2.pdf.
		    	catalogFileName = getAppId() + Content.EntCatalogNameSep + CatalogCategoryClean + Content.EntCatalogNameSep +  
		    					CatalogNameClean + Content.EntCatalogNameSep + getAppVersion() + "." +
		    					getAppIdentifier();
	    	}
    		
    	} catch (Exception e) {
    		// The empty string is cached as well, so later calls return it without trying to
    		// rebuild.
    		catalogFileName = "";
    		Utils.LogError(TAG, "getCatalogFileName", e);
    	}
        
    	return catalogFileName;
    }

    public String getEncodedCatalogFileName() {
    	try {
    		
    		// Recomputed on every call by placing the cached base name between
    		// Content.EntEncPrefix and Content.EntEncryptedFileExtn; the field only keeps the last
    		// result. The catalog scan compares this value with the stored encrypted name to
    		// decide whether to rename.
    		encodedCatalogFileName = Content.EntEncPrefix + getCatalogFileName() + Content.EntEncryptedFileExtn;
    		
    	} catch (Exception e) {
    		encodedCatalogFileName = "";
    		Utils.LogError(TAG, "getEncodedCatalogFileName", e);
    	}
    	return encodedCatalogFileName;
    
    }
    
    public String getDecodedCatalogFileName() {
    	try {
    		
    		// Uses the same base name with only Content.EntDecPrefix and no extension; the scan
    		// records this as the decrypted name after a successful rename.
    		decodedCatalogFileName = Content.EntDecPrefix + getCatalogFileName();
    		
    	} catch (Exception e) {
    		decodedCatalogFileName = "";
    		Utils.LogError(TAG, "getDecodedCatalogFileName", e);
    	}
    	return decodedCatalogFileName;
    	
    }
}
