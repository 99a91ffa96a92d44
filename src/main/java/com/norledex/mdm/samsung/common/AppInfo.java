/*
 * Holds one application record as four strings (identifier, URL, version and mandatory flag) and
 * moves it across Android Parcels. writeToParcel writes the fields in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * setProperty fills the same four fields by position, so a caller can copy a generic property list
 * into a record without knowing the field names.
 */
package com.norledex.mdm.samsung.common;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
	private static final String TAG = " AppInfo ";
	
	/**
	 * Each field starts as an empty string, so a field that setProperty never reaches stays empty
	 * rather than null.
	 */
	private String AppIdentifier = "";
	private String AppUrl = "";
	private String AppVersion = "";
	private String IsMandatory = "" ;

	public AppInfo(){
		
	}
	
	/**
	 * The read order must match writeToParcel: identifier, URL, version, then mandatory flag. A
	 * mismatch would shift every value into the wrong field.
	 */
	private AppInfo(Parcel in){
		    this.AppIdentifier = in.readString();
		    this.AppUrl = in.readString();
		    this.AppVersion = in.readString();
		    this.IsMandatory = in.readString();
	}
	
	public AppInfo(String AppIdentifier, String AppUrl, String AppVersion, String IsMandatory) {
		this.AppIdentifier = AppIdentifier;
		this.AppUrl = AppUrl;
		this.AppVersion = AppVersion;
		this.IsMandatory = IsMandatory;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(AppIdentifier);
		dest.writeString(AppUrl);
		dest.writeString(AppVersion);
		dest.writeString(IsMandatory);

	}
	
	@Override
	public int describeContents() {
		return 0;
	}


	public String getAppIdentifier() {
		return AppIdentifier;
	}


	public void setAppIdentifier(String appIdentifier) {
		AppIdentifier = appIdentifier;
	}


	public String getAppUrl() {
		return AppUrl;
	}


	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}


	public String getIsMandatory() {
		return IsMandatory;
	}


	public void setIsMandatory(String isMandatory) {
		IsMandatory = isMandatory;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public int getPropertyCount() {
		return 4;
	}

	/**
	 * Indexes 0 to 3 map to identifier, URL, version and mandatory flag, in line with
	 * getPropertyCount. Any other index is ignored without error, so setProperty(4, "x") changes
	 * nothing.
	 */
	public void setProperty(int index, String value) {
		if (index == 0) {
			this.AppIdentifier = value;
		} else if (index == 1) {
			this.AppUrl = value;
		} else if (index == 2) {
			this.AppVersion = value;
		} else if (index == 3) {
			this.IsMandatory = value;
		}
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
