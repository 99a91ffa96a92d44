/*
 * Names the stored keys for the home screen's custom branding: flags, text lines, colours and
 * images, plus one path name.
 */
package com.norledex.mdm.constant.SP;

public class CustomBrandingSPConstants {

	// Change status
	public static String IsHomeLogo = "ishomelogo";
	public static String IsHomeBGColor = "ishomebgcolorimage";

	/**
	 * Field numbers and key strings are offset: HomeLine1 uses "homecname", HomeLine2 "homeline1",
	 * HomeLine3 "homeline2", and the colour keys follow the same shift.
	 */
	public static String HomeLine1 = "homecname";
	public static String HomeLine2 = "homeline1";
	public static String HomeLine3 = "homeline2";
	public static String HomeHeader = "homeheader";
	public static String HomeLogo = "homelogo";

	public static String HomePoweredbyImg = "homepoweredbyimg";

	public static String HomeBGColor = "homebgcolor";
	public static String HomeHeaderBGColor = "homeheaderbgcolor";
	public static String HomeHeaderColor = "homeheadercolor";

	public static String HomeLine1Color = "homecnamecolor";
	public static String HomeLine2Color = "homeline1color";
	public static String HomeLine3Color = "homeline2color";

	public static String HomeBGPortraitImg = "homebgportraitimg";
	public static String HomeBGLandscapeImg = "homebglandscapeimg";

	// CustomImages
	public static String HomeImagesInternalPath = "HomeImages";

}
