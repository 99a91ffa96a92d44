/*
 * Holds the string keys for location capture settings, with one set of four keys per weekday, plus
 * shared in-memory state for the latest location fixes. Every key field is public, static and not
 * final, so any code can reassign it and every later reader sees the new string. The Location and
 * time fields are plain static state with no locking, held per class loader and lost when the
 * process ends.
 */
package com.norledex.mdm.constant.SP;

import android.location.Location;

public class LocationSPConstants {
	public static String IsGPSEnabledUser = "isgpsenableduser";
	public static String GPSCaptureInterval = "captureinterval";
	public static String GPSSendInterval = "sendinterval";
	public static String GPSDistCaptureInterval = "distcaptureinterval";
	public static String AllowGPSinRoaming = "allowgpsinroaming";

	public static String IsGPSEnabled = "isgpsenabled";

	/**
	 * All three Location fields start as null until some code assigns them, so a reader must check
	 * for null first.
	 */
	public static Location lastTrackedLocation;
	public static Location lastLocation;
	public static Location lastLocation_Country;
	/**
	 * Both times start at 0. lastLocationTime goes with lastLocation and lastLocationTime_Country
	 * goes with lastLocation_Country, but nothing here keeps a pair in step.
	 */
	public static long lastLocationTime = 0;
	public static long lastLocationTime_Country = 0;

	public static String IsCaptureOnBusinessHours = "bizhoursonly";

	/**
	 * Each weekday repeats these four keys. The Is value puts is before the lowercase day name,
	 * and the others add from, to or allhours after it, for example tuesdayallhours.
	 */
	public static String IsMonday = "ismonday";
	public static String MondayFrom = "mondayfrom";
	public static String MondayTo = "mondayto";
	public static String MondayAllHours = "mondayallhours";

	public static String IsTuesday = "istuesday";
	public static String TuesdayFrom = "tuesdayfrom";
	public static String TuesdayTo = "tuesdayto";
	public static String TuesdayAllHours = "tuesdayallhours";

	public static String IsWednesday = "iswednesday";
	public static String WednesdayFrom = "wednesdayfrom";
	public static String WednesdayTo = "wednesdayto";
	public static String WednesdayAllHours = "wednesdayallhours";

	public static String IsThursday = "isthursday";
	public static String ThursdayFrom = "thursdayfrom";
	public static String ThursdayTo = "thursdayto";
	public static String ThursdayAllHours = "thursdayallhours";

	public static String IsFriday = "isfriday";
	public static String FridayFrom = "fridayfrom";
	public static String FridayTo = "fridayto";
	public static String FridayAllHours = "fridayallhours";

	public static String IsSaturday = "issaturday";
	public static String SaturdayFrom = "saturdayfrom";
	public static String SaturdayTo = "saturdayto";
	public static String SaturdayAllHours = "saturdayallhours";

	public static String IsSunday = "issunday";
	public static String SundayFrom = "sundayfrom";
	public static String SundayTo = "sundayto";
	public static String SundayAllHours = "sundayallhours";

	public static String LocSvcsEnabled = "locsvcsenabled";

}
