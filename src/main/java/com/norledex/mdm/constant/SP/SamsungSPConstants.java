/*
 * Holds final string constants for a separate app package: its update and version keys, its
 * package name, its apk file name, and three more keys.
 */
package com.norledex.mdm.constant.SP;

public class SamsungSPConstants {
	public final static String AppUpdateVersionNo_Samsung = "appupdateversionnosamsung";
	public final static String AppUpdateVersionNo_Downloaded_Samsung = "appupdateversionnodownloadedsamsung";
	public final static String AppUpdateVersion_Samsung = "appupdateversionsamsung";
	public static final String AppPackage_Samsung = "com.norledex.mdm.samsung";
	public static final String AppVersion_Samsung = "appversion_samsung";
	/**
	 * Unlike the keys in this class, this value is a file name with its .apk extension.
	 */
	public static final String SDCardApkName_Samsung = "NorledexMDMSamsung.apk";
	
	public static final String safemdmbasickey = "safemdmbasickey";
	public static final String knoxmdmkey = "knoxmdmkey";
	
	public static final String IsSamsungPluginEnabled = "issamsungpluginenabled";
}
