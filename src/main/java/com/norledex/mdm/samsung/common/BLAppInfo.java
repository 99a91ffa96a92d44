/*
 * Holds one black-list application record as four strings (identifier, permission, restricted flag
 * and delete flag) and moves it across Android Parcels. writeToParcel and the private Parcel
 * constructor used by CREATOR share one field order, and setProperty fills the fields by that same
 * position, 0 to 3.
 */
package com.norledex.mdm.samsung.common;

import android.os.Parcel;
import android.os.Parcelable;

public class BLAppInfo implements Parcelable {
	private static final String TAG = " BLBLAppInfo ";
	
	/**
	 * Fields start as empty strings, so any position that a caller never sets through setProperty
	 * stays empty rather than null.
	 */
	private String AppIdentifier = ""; 
	private String AppPermission = "";
	private String IsRestricted = "";
	private String CanDelete = "";
	
	public BLAppInfo(){
		
	}
	
	/**
	 * Reads follow writeToParcel's order. Reordering either side on its own would swap field
	 * values after a round trip.
	 */
	private BLAppInfo(Parcel in){
		    this.AppIdentifier = in.readString();
		    this.AppPermission = in.readString();
		    this.IsRestricted = in.readString();
		    this.CanDelete = in.readString();
	}
	
	public BLAppInfo(String AppIdentifier, String AppPermission, String IsRestricted, String CanDelete) {
		this.AppIdentifier = AppIdentifier;
		this.AppPermission = AppPermission;
		this.IsRestricted = IsRestricted;
		this.CanDelete = CanDelete;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(AppIdentifier);
		dest.writeString(AppPermission);
		dest.writeString(IsRestricted);
		dest.writeString(CanDelete);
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

	public String getAppPermission() {
		return AppPermission;
	}

	public void setAppPermission(String appPermission) {
		AppPermission = appPermission;
	}

	public String getIsRestricted() {
		return IsRestricted;
	}

	public void setIsRestricted(String isRestricted) {
		IsRestricted = isRestricted;
	}

	public void setCanDelete(String canDelete) {
		CanDelete = canDelete;
	}

	public String getCanDelete() {
		return CanDelete;
	}

	public int getPropertyCount() {
		return 4;
	}

	/**
	 * An index outside 0 to 3 is ignored, so when a source has more than getPropertyCount values,
	 * the extra ones go unused.
	 */
	public void setProperty(int index, String value) {
		if (index == 0) {
			this.AppIdentifier = value;
		} else if (index == 1) {
			this.AppPermission = value;
		} else if (index == 2) {
			this.IsRestricted = value;
		} else if (index == 3) {
			this.CanDelete = value;
		}
	}

	public static final Parcelable.Creator<BLAppInfo> CREATOR = new Parcelable.Creator<BLAppInfo>() {
		public BLAppInfo createFromParcel(Parcel in) {
			return new BLAppInfo(in);
		}

		public BLAppInfo[] newArray(int size) {
			return new BLAppInfo[size];
		}
	};
}
