/*
 * Names the launcher app's package and class, its stored version keys, apk file name and settings
 * keys.
 */
package com.norledex.mdm.constant.SP;

public class LauncherSPConstants {
	public static final String AppPackage_Launcher = "com.norledex.mdm.alp";
	/**
	 * Both parts are final constants, so the compiler folds this into
	 * "com.norledex.mdm.alp.presentation.Launcher" and inlines it into callers.
	 */
	public static final String AppPackage_Launcher_Class = AppPackage_Launcher
			+ ".presentation.Launcher";

	public static final String AppVersion_Launcher = "appversion_launcher";
	/**
	 * Unlike the fields around it, this one is not final, so it is read at run time rather than
	 * copied into callers.
	 */
	public static String AppUpdateVersionALP = "appupdateversionalp";

	public static final String AppUpdateVersionNo_Launcher = "appupdateversion_launcher";
	public static final String AppUpdateVersionNo_Downloaded_Launcher = "appupdateversionnodownloaded_launcher";

	public static final String SDCardApkName_Launcher = "NorledexLauncher.apk";
	public static final String alpsettings = "alpsettings";
	public static final String isalpenabled = "isalpenabled";

}
