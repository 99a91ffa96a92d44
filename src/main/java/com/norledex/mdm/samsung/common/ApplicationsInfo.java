/*
 * Carries an application policy made of two record lists and a mode string, and serves both ksoap
 * serialization, through the KvmSerializable index methods, and Android Parcel transfer. The three
 * index methods share one numbering: 0 is the AppInfo list, 1 the BLAppInfo list and 2 the
 * BlackListMode string. Elements of either list may be SoapObjects rather than records, so
 * writeToParcel turns each into a typed record before writing. Reading back through CREATOR then
 * gives lists that hold only AppInfo and BLAppInfo objects.
 */
package com.norledex.mdm.samsung.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.norledex.mdm.util.Utils;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ApplicationsInfo implements KvmSerializable, Parcelable {
	private static final String TAG = " ApplicationsInfo ";
	private static final long serialVersionUID = -332823323665239577L;
	
	private Vector<AppInfo> AppInfoList = new Vector<AppInfo>();
	private Vector<BLAppInfo> BLAppInfoList = new Vector<BLAppInfo>();
	private String BlackListMode = "";

	public ApplicationsInfo(){
		
	}

	private ApplicationsInfo(Parcel in){
	    int sdk = Utils.SDK_APILevel();
	    // Arrays.copyOf is only available above API level 8
	    boolean b = ( sdk > 8 ? true : false);
	    // Reads follow writeToParcel's order: the AppInfo array, then the BLAppInfo array, then
	    // the mode string. Each array is read with its own class loader so that its elements can
	    // be rebuilt through their CREATOR.
	    Parcelable[] parcelableArray = in.readParcelableArray(AppInfo.class.getClassLoader());
	    Parcelable[] parcelableArrayBL = in.readParcelableArray(BLAppInfo.class.getClassLoader());

	    AppInfo[] array = null;
	    BLAppInfo[] arrayBL = null;
	    
		if ( parcelableArray != null){
			// Both branches turn the Parcelable[] from the parcel into a typed array. The
			// System.arraycopy path serves API level 8 and below, and it checks each element's
			// type as it stores it.
			if ( b ) 
			    array = Arrays.copyOf(parcelableArray, parcelableArray.length, AppInfo[].class);
			else {
				array = new AppInfo[parcelableArray.length];
				System.arraycopy(parcelableArray, 0, array, 0, parcelableArray.length);
			}
		}
		
		if ( parcelableArrayBL != null){
			if ( b )
			    arrayBL = Arrays.copyOf(parcelableArrayBL, parcelableArrayBL.length, BLAppInfo[].class);
			else {
				arrayBL = new BLAppInfo[parcelableArrayBL.length];
				System.arraycopy(parcelableArrayBL, 0, arrayBL, 0, parcelableArrayBL.length);
			}
		}
		
		// Fresh vectors receive the elements in array order, so list positions survive the round
		// trip.
		this.AppInfoList = new Vector<AppInfo>();
		this.BLAppInfoList = new Vector<BLAppInfo>();
		
		for(int i = 0; i < array.length; i++) {
            this.AppInfoList.add(array[i]);
		}
		
		for(int i = 0; i < arrayBL.length; i++) {
            this.BLAppInfoList.add(arrayBL[i]);
		}

	    this.BlackListMode = in.readString();
	}

	@Override
	public Object getProperty(int index) {
		Object prop = null;
		
		switch (index) {
		case 0:
			prop = AppInfoList;
			break;
		case 1:
			prop = BLAppInfoList;
			break;
		case 2:
			prop = BlackListMode;
			break;
		default:
			break;
		}
		
		return prop;
	}

	@Override
	public int getPropertyCount() {

		return 3;
	}

	/**
	 * Index 0 is published under the name WhiteListEnterpriseAppsList rather than the field's
	 * name, while indexes 1 and 2 use BlackListAppsList and BlackListMode. An index outside 0 to 2
	 * leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = Vector.class;
			info.name="WhiteListEnterpriseAppsList";
			break;
		case 1:
			info.type = Vector.class;
			info.name="BlackListAppsList";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name="BlackListMode";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {

		switch (index) {
		case 0:
			// The casts are unchecked, so whatever Vector ksoap passes becomes the list as it is,
			// with its elements unconverted. writeToParcel deals with the element types later.
			AppInfoList = (Vector<AppInfo>) value;
			break;
		case 1:
			BLAppInfoList = (Vector<BLAppInfo>) value;
			break;
		case 2:
			BlackListMode = value.toString();
			break;
		default:
			break;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The arrays are sized from the lists up front, so loop pass i fills slot i and the
		// written arrays have the same lengths as the lists.
		AppInfo[] array = new AppInfo[this.AppInfoList.size()];
		BLAppInfo[] arrayBL = new BLAppInfo[this.BLAppInfoList.size()];
		
		// raw vectors: the lists are filled with SoapObject entries by ksoap
		Vector AppInfoList = this.AppInfoList;
		Vector BLAppInfoList = this.BLAppInfoList;
		
		for(int i = 0; i < AppInfoList.size(); i++){
			 // Each element that is not already an AppInfo must be a SoapObject, and its properties
			 // are copied by position into AppInfo.setProperty. Only the first four are used: a
			 // record with six properties keeps 0 to 3, and one with two leaves version and
			 // mandatory flag empty.
			 if (AppInfoList.elementAt(i) instanceof AppInfo) { array[i] = (AppInfo) AppInfoList.elementAt(i); continue; }
			 SoapObject recordSOAP = (SoapObject) AppInfoList.elementAt(i);
			 AppInfo record = new AppInfo();
			 
				 for (int j = 0; j < recordSOAP.getPropertyCount(); j++) {
					 if ( j < record.getPropertyCount() && recordSOAP.getPropertyCount() > j)
						 record.setProperty(j, Utils.cStr(recordSOAP.getProperty(j)));
				 }
			 array[i] = record;
		 }

		 // Black-list entries go through the same conversion, filling identifier, permission,
		 // restricted flag and delete flag by position.
		 for(int i = 0; i < BLAppInfoList.size(); i++){
			 if (BLAppInfoList.elementAt(i) instanceof BLAppInfo) { arrayBL[i] = (BLAppInfo) BLAppInfoList.elementAt(i); continue; }
			 SoapObject recordSOAP = (SoapObject) BLAppInfoList.elementAt(i);
			 BLAppInfo record = new BLAppInfo();
			 
				 for (int j = 0; j < recordSOAP.getPropertyCount(); j++) {
					 if ( j < record.getPropertyCount() && recordSOAP.getPropertyCount() > j)
						 record.setProperty(j, Utils.cStr(recordSOAP.getProperty(j)));
				 }
			 arrayBL[i] = record;
		 }
		 
		// Flags of 0 are passed down to each element's writeToParcel. Both arrays are written
		// before the string, which is the order the Parcel constructor reads them in.
		dest.writeParcelableArray(array, 0);
		dest.writeParcelableArray(arrayBL, 0);
		dest.writeString(BlackListMode);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApplicationsInfo> CREATOR = new Parcelable.Creator<ApplicationsInfo>() {

		public ApplicationsInfo createFromParcel(Parcel in) {
			return new ApplicationsInfo(in);
		}

		public ApplicationsInfo[] newArray(int size) {
			return new ApplicationsInfo[size];
		}
	};

}
