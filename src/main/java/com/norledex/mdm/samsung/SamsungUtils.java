/*
 * Pushes device-management policy and requests from the DataContext preference store to a separate
 * plugin app as broadcast intents, and reports whether that plugin is present, current and able to
 * install apps silently. Policy travels as one settings string of "!key~value" pairs.
 * SendIntent_Samsung_PS assembles it, SendIntent_Samsung decides whether to send it in full, send
 * only the application-enabled flag, or send nothing, and SendIntent_Samsung_Permission performs
 * the broadcast. The app, certificate and app-list senders build their own intents but end in the
 * same broadcast helper. Most gating rests on three things: a Build.MANUFACTURER match, the stored
 * DA_StatusSamsung flag, and a stored EnterpriseDeviceManager_State that must not begin with
 * "no_". Each SendIntent_ method except SendIntent_Samsung_Permission catches and logs its own
 * exceptions, so callers get no failure signal, and the version helpers write the detected plugin
 * version back into the store as a side effect.
 */
package com.norledex.mdm.samsung;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.SamsungEmailSPConstants;
import com.norledex.mdm.constant.SP.SamsungRestrictionSPConstants;
import com.norledex.mdm.constant.SP.SamsungVpnSPConstants;
import com.norledex.mdm.presentation.ActivityInstallSamsungPlugin;
import com.norledex.mdm.samsung.common.ApplicationsInfo;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.Utils;

import java.util.Locale;

/**
 * Static helpers only, with no instance state. Everything that persists between calls is read from
 * or written to a DataContext through getPS and setPS.
 */
public class SamsungUtils
{

	/**
	 * Log tag passed to Utils.Log and Utils.LogError by most methods here.
	 */
	public static final String TAG = "SamsungUtils";
	
    // Sends all stored policy settings to the Samsung plugin in one intent
    public static void SendIntent_Samsung_PS(Context context, DataContext dataObj, String from)
    {
        // The string is fully built before anything is sent, so an exception while reading any key
        // means nothing is broadcast; the error is only logged below.
        try
        {
        	// A null dataObj is replaced by a DataContext built with the no-argument constructor,
        	// not the Context-taking one used by the other senders.
        	if(dataObj == null) {
        		dataObj = new DataContext();
        	}
        	
        	// isSamsungAppInstalled is false when the manufacturer does not match or no plugin
        	// version is found, and then the whole method does nothing. That call also stores the
        	// detected version under appversion_samsung.
        	if(isSamsungAppInstalled())
        	{

	            // Each entry is written as "!" + key + "~" + value and entries are simply
	            // concatenated, so with two keys k1 and k2 the result is "!k1~v1!k2~v2". No
	            // escaping is applied to keys or values.
	            StringBuilder str = new StringBuilder();
	            // For install, reinstall and stats-version-check callers, IsApplicationEnabled is
	            // forced to "true" whatever is stored; any other caller sends the stored value.
	            // Matching ignores case, and a null from throws here, which the catch logs without
	            // sending.
	            if (from.equalsIgnoreCase(Constants.PS_Install) || from.equalsIgnoreCase(Constants.PS_ReInstall) || from.equalsIgnoreCase(Constants.PS_StatsVersionCheck))
	            	str.append("!" + Constants.IsApplicationEnabled + "~" + "true");
	            else
	                str.append("!" + Constants.IsApplicationEnabled + "~" + dataObj.getPS(Constants.IsApplicationEnabled));
	             
	            // From here on every pair copies the stored value as is. The order of appends only
	            // decides the order of pairs in the string, so adding a key means adding one
	            // append with the same key on both sides.
	            str.append("!" + Constants.IsSettingsEnabled + "~" + dataObj.getPS(Constants.IsSettingsEnabled));
	            str.append("!" + Constants.IsRestrictionsEnabledUser + "~" + dataObj.getPS(Constants.IsRestrictionsEnabledUser));
	            str.append("!" + Constants.DateTimeChangable + "~" + dataObj.getPS(Constants.DateTimeChangable));
	            str.append("!" + Constants.AutoDateTime + "~" + dataObj.getPS(Constants.AutoDateTime));
	            str.append("!" + Constants.DateFormat + "~" + dataObj.getPS(Constants.DateFormat));
	            str.append("!" + Constants.TimeFormat + "~" + dataObj.getPS(Constants.TimeFormat));
	            str.append("!" + Constants.AllowNonMarketApps + "~" + dataObj.getPS(Constants.AllowNonMarketApps));
	            str.append("!" + Constants.AllowScreenCapture + "~" + dataObj.getPS(Constants.AllowScreenCapture));
	            str.append("!" + Constants.EnableBackup + "~" + dataObj.getPS(Constants.EnableBackup));
	            str.append("!" + Constants.EnableGPS + "~" + dataObj.getPS(Constants.EnableGPS));
	            str.append("!" + Constants.EnableNetworkLocation + "~" + dataObj.getPS(Constants.EnableNetworkLocation));
	            str.append("!" + Constants.AllowGPSStateChange + "~" + dataObj.getPS(Constants.AllowGPSStateChange));
	            str.append("!" + Constants.EnableRoamingVoice + "~" + dataObj.getPS(Constants.EnableRoamingVoice));
	            str.append("!" + Constants.EnableRoamingData + "~" + dataObj.getPS(Constants.EnableRoamingData));
	            str.append("!" + Constants.EnableRoamingSync + "~" + dataObj.getPS(Constants.EnableRoamingSync));
	            str.append("!" + Constants.EnableRoamingPush + "~" + dataObj.getPS(Constants.EnableRoamingPush));
	            // Email account pairs begin here, keyed by SamsungEmailSPConstants. Server
	            // address, credentials, sync windows and peak-time values are all sent as the raw
	            // stored strings.
	            str.append("!" + SamsungEmailSPConstants.IsExchangeEnabled + "~" + dataObj.getPS(SamsungEmailSPConstants.IsExchangeEnabled));
	            str.append("!" + SamsungEmailSPConstants.EASServerAddress + "~" + dataObj.getPS(SamsungEmailSPConstants.EASServerAddress));
	            str.append("!" + SamsungEmailSPConstants.EASServerPathPrefix + "~" + dataObj.getPS(SamsungEmailSPConstants.EASServerPathPrefix));
	            str.append("!" + SamsungEmailSPConstants.EASDomain + "~" + dataObj.getPS(SamsungEmailSPConstants.EASDomain));
	            str.append("!" + SamsungEmailSPConstants.EASVersion + "~" + dataObj.getPS(SamsungEmailSPConstants.EASVersion));
	            str.append("!" + SamsungEmailSPConstants.EASSyncLookBack + "~" + dataObj.getPS(SamsungEmailSPConstants.EASSyncLookBack));
	            str.append("!" + SamsungEmailSPConstants.EASSyncInterval + "~" + dataObj.getPS(SamsungEmailSPConstants.EASSyncInterval));
	            str.append("!" + SamsungEmailSPConstants.EASUseSSL + "~" + dataObj.getPS(SamsungEmailSPConstants.EASUseSSL));
	            str.append("!" + SamsungEmailSPConstants.EASUseTLS + "~" + dataObj.getPS(SamsungEmailSPConstants.EASUseTLS));
	            str.append("!" + SamsungEmailSPConstants.EASAcceptAllCerts + "~" + dataObj.getPS(SamsungEmailSPConstants.EASAcceptAllCerts));
	            str.append("!" + SamsungEmailSPConstants.EASNotificationMode + "~" + dataObj.getPS(SamsungEmailSPConstants.EASNotificationMode));
	            str.append("!" + SamsungEmailSPConstants.EASEmailAddress + "~" + dataObj.getPS(SamsungEmailSPConstants.EASEmailAddress));
	            str.append("!" + SamsungEmailSPConstants.EASEmailPassword + "~" + dataObj.getPS(SamsungEmailSPConstants.EASEmailPassword));
	            str.append("!" + SamsungEmailSPConstants.EASEmailUser + "~" + dataObj.getPS(SamsungEmailSPConstants.EASEmailUser));
	            str.append("!" + SamsungEmailSPConstants.EASEmailDisplayname + "~" + dataObj.getPS(SamsungEmailSPConstants.EASEmailDisplayname));
	            str.append("!" + SamsungEmailSPConstants.EASEmailSendername + "~" + dataObj.getPS(SamsungEmailSPConstants.EASEmailSendername));
	            str.append("!" + SamsungEmailSPConstants.EASEmailSignature + "~" + dataObj.getPS(SamsungEmailSPConstants.EASEmailSignature));
	            str.append("!" + SamsungEmailSPConstants.EASPeakStart + "~" + dataObj.getPS(SamsungEmailSPConstants.EASPeakStart));
	            str.append("!" + SamsungEmailSPConstants.EASPeakEnd + "~" + dataObj.getPS(SamsungEmailSPConstants.EASPeakEnd));
	            str.append("!" + SamsungEmailSPConstants.EASPeakDays + "~" + dataObj.getPS(SamsungEmailSPConstants.EASPeakDays));
	            str.append("!" + SamsungEmailSPConstants.EASOffPeakSync + "~" + dataObj.getPS(SamsungEmailSPConstants.EASOffPeakSync));
	            str.append("!" + SamsungEmailSPConstants.EASRetrivalSize + "~" + dataObj.getPS(SamsungEmailSPConstants.EASRetrivalSize));
	            str.append("!" + SamsungEmailSPConstants.EASCalendarSyncLookBack + "~" + dataObj.getPS(SamsungEmailSPConstants.EASCalendarSyncLookBack));
	            str.append("!" + SamsungEmailSPConstants.EASRoamingSync + "~" + dataObj.getPS(SamsungEmailSPConstants.EASRoamingSync));
	            str.append("!" + SamsungEmailSPConstants.EASNotifyNew + "~" + dataObj.getPS(SamsungEmailSPConstants.EASNotifyNew));

	            // Per-content sync switches for the same email account are sent next to the
	            // account fields so the plugin receives them in the same update.
	            str.append("!" + SamsungEmailSPConstants.EASContactsSync + "~" + dataObj.getPS(SamsungEmailSPConstants.EASContactsSync));
	            str.append("!" + SamsungEmailSPConstants.EASCalendarSync + "~" + dataObj.getPS(SamsungEmailSPConstants.EASCalendarSync));
	            str.append("!" + SamsungEmailSPConstants.EASNotesSync + "~" + dataObj.getPS(SamsungEmailSPConstants.EASNotesSync));
	            str.append("!" + SamsungEmailSPConstants.EASTasksSync + "~" + dataObj.getPS(SamsungEmailSPConstants.EASTasksSync));

	            str.append("!" + SamsungEmailSPConstants.EASDefaultAccount + "~" + dataObj.getPS(SamsungEmailSPConstants.EASDefaultAccount));
	            str.append("!" + SamsungEmailSPConstants.allowEmailSettingsChange + "~" + dataObj.getPS(SamsungEmailSPConstants.allowEmailSettingsChange));
	            str.append("!" + SamsungEmailSPConstants.allowEmailNotificationsState + "~" + dataObj.getPS(SamsungEmailSPConstants.allowEmailNotificationsState));
	            str.append("!" + SamsungEmailSPConstants.allowInComingAttachments + "~" + dataObj.getPS(SamsungEmailSPConstants.allowInComingAttachments));
	            str.append("!" + SamsungEmailSPConstants.allowInComingAttachmentsSize + "~" + dataObj.getPS(SamsungEmailSPConstants.allowInComingAttachmentsSize));

	            // Size and age limits are passed as stored text; no number parsing or range check
	            // happens in this method.
	            str.append("!" + SamsungEmailSPConstants.setMaxCalendarAgeFilterSize + "~" + dataObj.getPS(SamsungEmailSPConstants.setMaxCalendarAgeFilterSize));
	            str.append("!" + SamsungEmailSPConstants.setMaxEmailAgeFilterSize + "~" + dataObj.getPS(SamsungEmailSPConstants.setMaxEmailAgeFilterSize));
	            str.append("!" + SamsungEmailSPConstants.setMaxEmailBodyTruncationSize + "~" + dataObj.getPS(SamsungEmailSPConstants.setMaxEmailBodyTruncationSize));
	            str.append("!" + SamsungEmailSPConstants.setMaxEmailHTMLBodyTruncationSize + "~" + dataObj.getPS(SamsungEmailSPConstants.setMaxEmailHTMLBodyTruncationSize));
	            // Device restriction pairs start here, keyed by SamsungRestrictionSPConstants, and
	            // continue through the hardware-key, Bluetooth, browser, Wi-Fi and email
	            // restriction entries below.
	            str.append("!" + SamsungRestrictionSPConstants.EnableBlueTooth + "~" + dataObj.getPS(SamsungRestrictionSPConstants.EnableBlueTooth));
	            str.append("!" + SamsungRestrictionSPConstants.setMicrophoneState + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setMicrophoneState));

	            str.append("!" + SamsungRestrictionSPConstants.setEnableNFC + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setEnableNFC));
	            str.append("!" + SamsungRestrictionSPConstants.EnableSettings + "~" + dataObj.getPS(SamsungRestrictionSPConstants.EnableSettings));

	            str.append("!" + SamsungRestrictionSPConstants.EnableTaskMgr + "~" + dataObj.getPS(SamsungRestrictionSPConstants.EnableTaskMgr));

	            str.append("!" + SamsungRestrictionSPConstants.HideSystemBar + "~" + dataObj.getPS(SamsungRestrictionSPConstants.HideSystemBar));
	            str.append("!" + SamsungRestrictionSPConstants.setEnableVPN + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setEnableVPN));
	            str.append("!" + SamsungRestrictionSPConstants.setStatusBarExpansion + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setStatusBarExpansion));
	            str.append("!" + SamsungRestrictionSPConstants.EnablePowerOff + "~" + dataObj.getPS(SamsungRestrictionSPConstants.EnablePowerOff));
	            str.append("!" + SamsungRestrictionSPConstants.allowEmergencyCallsOnly + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowEmergencyCallsOnly));
	            str.append("!" + SamsungRestrictionSPConstants.allowFactoryReset + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowFactoryReset));
	            str.append("!" + SamsungRestrictionSPConstants.allowGoogleCrashReport + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowGoogleCrashReport));

	            str.append("!" + SamsungRestrictionSPConstants.allowIncomingMMS + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowIncomingMMS));
	            str.append("!" + SamsungRestrictionSPConstants.allowIncomingSMS + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowIncomingSMS));
	            str.append("!" + SamsungRestrictionSPConstants.allowOTAUpgrade + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowOTAUpgrade));
	            str.append("!" + SamsungRestrictionSPConstants.allowOutgoingMMS + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowOutgoingMMS));
	            str.append("!" + SamsungRestrictionSPConstants.allowOutgoingSMS + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowOutgoingSMS));
	            str.append("!" + SamsungRestrictionSPConstants.allowSDCardWrite + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowSDCardWrite));
	            str.append("!" + SamsungRestrictionSPConstants.allowWallpaperChange + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowWallpaperChange));
	            str.append("!" + SamsungRestrictionSPConstants.allowWiFi + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowWiFi));

	            str.append("!" + SamsungRestrictionSPConstants.setBackGroundData + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setBackGroundData));
	            str.append("!" + SamsungRestrictionSPConstants.setBluetoothTethering + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setBluetoothTethering));
	            str.append("!" + SamsungRestrictionSPConstants.setCellularData + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setCellularData));
	            str.append("!" + SamsungRestrictionSPConstants.setClipboardEnabled + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setClipboardEnabled));
	            str.append("!" + SamsungRestrictionSPConstants.setHomeKeyState + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setHomeKeyState));
	            str.append("!" + SamsungRestrictionSPConstants.setSDCardState + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setSDCardState));
	            str.append("!" + SamsungRestrictionSPConstants.setTethering + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setTethering));
	            str.append("!" + SamsungRestrictionSPConstants.setUsbMassStorage + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setUsbMassStorage));
	            str.append("!" + SamsungRestrictionSPConstants.setUsbMediaPlayerAvailability + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setUsbMediaPlayerAvailability));
	            str.append("!" + SamsungRestrictionSPConstants.setUsbTethering + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setUsbTethering));
	            str.append("!" + SamsungRestrictionSPConstants.setWifiTethering + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setWifiTethering));

	            // Hardware key permissions are sent one key per button, each with its own stored
	            // value.
	            str.append("!" + SamsungRestrictionSPConstants.allowMenuHwKey + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowMenuHwKey));
	            str.append("!" + SamsungRestrictionSPConstants.allowBackHwKey + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowBackHwKey));
	            str.append("!" + SamsungRestrictionSPConstants.allowVolumeUpHwKey + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowVolumeUpHwKey));
	            str.append("!" + SamsungRestrictionSPConstants.allowVolumeDownHwKey + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowVolumeDownHwKey));

	            str.append("!" + SamsungRestrictionSPConstants.EnableRoamingWapPush + "~" + dataObj.getPS(SamsungRestrictionSPConstants.EnableRoamingWapPush));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothoutgoingcalls + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothoutgoingcalls));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothdatatransfer + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothdatatransfer));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothdesktopconnection + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothdesktopconnection));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothdiscoverablemode + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothdiscoverablemode));

	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothlimiteddiscoverablemode + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothlimiteddiscoverablemode));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothpairing + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothpairing));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothcallerid + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothcallerid));
	            // Browser restrictions, including the proxy and URL filter values that follow, go
	            // out as whatever text was stored for them.
	            str.append("!" + SamsungRestrictionSPConstants.allowbrowserautofill + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowbrowserautofill));
	            str.append("!" + SamsungRestrictionSPConstants.allowbrowsercookies + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowbrowsercookies));
	            str.append("!" + SamsungRestrictionSPConstants.allowbrowserforcefraudwarning + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowbrowserforcefraudwarning));

	            str.append("!" + SamsungRestrictionSPConstants.allowbrowserjavascript + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowbrowserjavascript));
	            str.append("!" + SamsungRestrictionSPConstants.allowbrowserpopups + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowbrowserpopups));
	            str.append("!" + SamsungRestrictionSPConstants.setbrowserhttpproxy + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setbrowserhttpproxy));
	            str.append("!" + SamsungRestrictionSPConstants.allowuseraddwifi + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowuseraddwifi));
	            str.append("!" + SamsungRestrictionSPConstants.allowandroidbrowser + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowandroidbrowser));
	            str.append("!" + SamsungRestrictionSPConstants.enablebluetoothpairing + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enablebluetoothpairing));

	            str.append("!" + SamsungRestrictionSPConstants.allowandroidmarket + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowandroidmarket));
	            str.append("!" + SamsungRestrictionSPConstants.allowvoicedialer + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowvoicedialer));
	            str.append("!" + SamsungRestrictionSPConstants.allowyoutube + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowyoutube));
	            str.append("!" + SamsungRestrictionSPConstants.minwifisecurity + "~" + dataObj.getPS(SamsungRestrictionSPConstants.minwifisecurity));
	            str.append("!" + SamsungRestrictionSPConstants.setmarketnetworktype + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setmarketnetworktype));
	            str.append("!" + SamsungRestrictionSPConstants.seturlfilter + "~" + dataObj.getPS(SamsungRestrictionSPConstants.seturlfilter));
	            str.append("!" + SamsungRestrictionSPConstants.enableurlfilter + "~" + dataObj.getPS(SamsungRestrictionSPConstants.enableurlfilter));
	            str.append("!" + SamsungRestrictionSPConstants.allowcamera + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowcamera));
	            str.append("!" + SamsungRestrictionSPConstants.setlockscreentext + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setlockscreentext));
	            str.append("!" + SamsungRestrictionSPConstants.allowandroidbeam + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowandroidbeam));
	            str.append("!" + SamsungRestrictionSPConstants.allowaudiorecord + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowaudiorecord));
	            str.append("!" + SamsungRestrictionSPConstants.allowbackgroundprocesslimit + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowbackgroundprocesslimit));
	            str.append("!" + SamsungRestrictionSPConstants.allowclipboardshare + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowclipboardshare));
	            str.append("!" + SamsungRestrictionSPConstants.allowlockscreenmultwidgetsview + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowlockscreenmultwidgetsview));
	            str.append("!" + SamsungRestrictionSPConstants.allowlockscreenshortcutsview + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowlockscreenshortcutsview));
	            str.append("!" + SamsungRestrictionSPConstants.allowsbeam + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowsbeam));
	            str.append("!" + SamsungRestrictionSPConstants.allowsvoice + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowsvoice));
	            str.append("!" + SamsungRestrictionSPConstants.allowsafemode + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowsafemode));
	            str.append("!" + SamsungRestrictionSPConstants.allowsharelist + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowsharelist));
	            str.append("!" + SamsungRestrictionSPConstants.allowstopsystemapp + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowstopsystemapp));
	            str.append("!" + SamsungRestrictionSPConstants.allowusbhoststorage + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowusbhoststorage));
	            str.append("!" + SamsungRestrictionSPConstants.allowusermobiledatalimit + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowusermobiledatalimit));
	            str.append("!" + SamsungRestrictionSPConstants.allowvideorecord + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowvideorecord));

	            str.append("!" + SamsungRestrictionSPConstants.allowwifidirect + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowwifidirect));
	            str.append("!" + SamsungRestrictionSPConstants.setnontrustedappinstallblock + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setnontrustedappinstallblock));
	            str.append("!" + SamsungRestrictionSPConstants.allowsecurevpnconn + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowsecurevpnconn));
	            str.append("!" + SamsungRestrictionSPConstants.setautoconntowifi + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setautoconntowifi));
	            str.append("!" + SamsungRestrictionSPConstants.allowopenwifihotspot + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowopenwifihotspot));
	            str.append("!" + SamsungRestrictionSPConstants.allowemailforwarding + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowemailforwarding));
	            str.append("!" + SamsungRestrictionSPConstants.allowhtmlemail + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowhtmlemail));
	            str.append("!" + SamsungRestrictionSPConstants.allowCallerIDDisplay + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowCallerIDDisplay));
	            str.append("!" + SamsungRestrictionSPConstants.allowWAPPush + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowWAPPush));
	            str.append("!" + SamsungRestrictionSPConstants.allowaccountaddition + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowaccountaddition));
	            // This key is written as a literal, not a constant, so it must match exactly the
	            // key under which the value was saved.
	            str.append("!" + "isalpenabled" + "~" + dataObj.getPS("isalpenabled"));

	            // VPN
	            str.append("!" + SamsungVpnSPConstants.IsVPNModuleEnabled + "~" + dataObj.getPS(SamsungVpnSPConstants.IsVPNModuleEnabled));
	            str.append("!vpnprofilename~" + dataObj.getPS("vpnprofilename"));
	            str.append("!vpnusrname~" + dataObj.getPS("vpnusrname"));
	            str.append("!vpnserver~" + dataObj.getPS("vpnserver"));
	            str.append("!vpntype~" + dataObj.getPS("vpntype"));
	            // Certificate and shared-secret values for the VPN profile are read from the store
	            // and placed in the same settings string as every other pair.
	            str.append("!ipseccacertificate~" + dataObj.getPS("ipseccacertificate"));
	            str.append("!ipsecpresharedkey~" + dataObj.getPS("ipsecpresharedkey"));
	            str.append("!ipsecusercertificate~" + dataObj.getPS("ipsecusercertificate"));
	            str.append("!l2tpsecret~" + dataObj.getPS("l2tpsecret"));
	            str.append("!l2tpsecretenable~" + dataObj.getPS("l2tpsecretenable"));
	            str.append("!pptpencryptionenable~" + dataObj.getPS("pptpencryptionenable"));
	            str.append("!dnsservers~" + dataObj.getPS("dnsservers"));
	            str.append("!forwardroutes~" + dataObj.getPS("forwardroutes"));
	            str.append("!ipsecidentifier~" + dataObj.getPS("ipsecidentifier"));
	            str.append("!searchdomains~" + dataObj.getPS("searchdomains"));
	            str.append("!" + SamsungVpnSPConstants.allowUserAddProfiles + "~" + dataObj.getPS(SamsungVpnSPConstants.allowUserAddProfiles));
	            str.append("!" + SamsungVpnSPConstants.allowUserChangeProfiles + "~" + dataObj.getPS(SamsungVpnSPConstants.allowUserChangeProfiles));
	            str.append("!" + SamsungVpnSPConstants.allowUserSetAlwaysOn + "~" + dataObj.getPS(SamsungVpnSPConstants.allowUserSetAlwaysOn));
	            str.append("!" + SamsungVpnSPConstants.allowAlwaysOnProfile + "~" + dataObj.getPS(SamsungVpnSPConstants.allowAlwaysOnProfile));
	            // Email
	            str.append("!" + SamsungEmailSPConstants.IsEmailEnabled + "~" + dataObj.getPS(SamsungEmailSPConstants.IsEmailEnabled));
	            str.append("!" + SamsungEmailSPConstants.IsEmailEnabledUser + "~" + dataObj.getPS(SamsungEmailSPConstants.IsEmailEnabledUser));
	            str.append("!" + SamsungEmailSPConstants.EmlDisplayName + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlDisplayName));
	            str.append("!" + SamsungEmailSPConstants.EmlEmailAddress + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlEmailAddress));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingProtocol + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingProtocol));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerAddress + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerAddress));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerPort + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerPort));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerLogin + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerLogin));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerPassword + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerPassword));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingProtocol + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingProtocol));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerAddress + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerAddress));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerPort + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerPort));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerLogin + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerLogin));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerPassword + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerPassword));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerUseSSL + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerUseSSL));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerUseTLS + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerUseTLS));
	            str.append("!" + SamsungEmailSPConstants.EmlOutGoingServerAcceptAllCerts + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlOutGoingServerAcceptAllCerts));

	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerUseSSL + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerUseSSL));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerUseTLS + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerUseTLS));
	            str.append("!" + SamsungEmailSPConstants.EmlInComingServerAcceptAllCerts + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlInComingServerAcceptAllCerts));
	            str.append("!" + SamsungEmailSPConstants.EmlSignature + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlSignature));
	            str.append("!" + SamsungEmailSPConstants.EmlIsNotify + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlIsNotify));
	            str.append("!" + SamsungEmailSPConstants.EmlAlwaysVibrateOnEmailNotification + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlAlwaysVibrateOnEmailNotification));
	            str.append("!" + SamsungEmailSPConstants.EmlSilentVibrateOnEmailNotification + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlSilentVibrateOnEmailNotification));
	            str.append("!" + SamsungEmailSPConstants.EmlIsDefaultAccount + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlIsDefaultAccount));
	            str.append("!" + SamsungEmailSPConstants.EmlSenderName + "~" + dataObj.getPS(SamsungEmailSPConstants.EmlSenderName));
	            // Usage restriction
	            str.append("!" + Constants.IsUsageRestrictionsEnabled + "~" + dataObj.getPS(Constants.IsUsageRestrictionsEnabled));
	            // Data, voice-call and SMS limits are sent as separate day, week and month pairs,
	            // each read as stored text.
	            str.append("!" + SamsungRestrictionSPConstants.setdatacalllimit + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setdatacalllimit));
	            str.append("!" + SamsungRestrictionSPConstants.datalimitday + "~" + dataObj.getPS(SamsungRestrictionSPConstants.datalimitday));
	            str.append("!" + SamsungRestrictionSPConstants.datalimitweek + "~" + dataObj.getPS(SamsungRestrictionSPConstants.datalimitweek));
	            str.append("!" + SamsungRestrictionSPConstants.datalimitmonth + "~" + dataObj.getPS(SamsungRestrictionSPConstants.datalimitmonth));
	            str.append("!" + SamsungRestrictionSPConstants.setvoicecalllimit + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setvoicecalllimit));
	            str.append("!" + SamsungRestrictionSPConstants.incomingcalllimitday + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingcalllimitday));
	            str.append("!" + SamsungRestrictionSPConstants.incomingcalllimitweek + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingcalllimitweek));
	            str.append("!" + SamsungRestrictionSPConstants.incomingcalllimitmonth + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingcalllimitmonth));

	            str.append("!" + SamsungRestrictionSPConstants.outgoingcalllimitday + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingcalllimitday));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingcalllimitweek + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingcalllimitweek));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingcalllimitmonth + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingcalllimitmonth));
	            // Incoming and outgoing restriction switches are sent next to their limits so the
	            // plugin gets limits and switches together.
	            str.append("!" + SamsungRestrictionSPConstants.incomingcallrestriction + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingcallrestriction));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingcallrestriction + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingcallrestriction));
	            str.append("!" + SamsungRestrictionSPConstants.setsmscalllimit + "~" + dataObj.getPS(SamsungRestrictionSPConstants.setsmscalllimit));
	            str.append("!" + SamsungRestrictionSPConstants.incomingsmslimitday + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingsmslimitday));
	            str.append("!" + SamsungRestrictionSPConstants.incomingsmslimitweek + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingsmslimitweek));
	            str.append("!" + SamsungRestrictionSPConstants.incomingsmslimitmonth + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingsmslimitmonth));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingsmslimitday + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingsmslimitday));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingsmslimitweek + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingsmslimitweek));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingsmslimitmonth + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingsmslimitmonth));
	            str.append("!" + SamsungRestrictionSPConstants.incomingsmsrestriction + "~" + dataObj.getPS(SamsungRestrictionSPConstants.incomingsmsrestriction));
	            str.append("!" + SamsungRestrictionSPConstants.outgoingsmsrestriction + "~" + dataObj.getPS(SamsungRestrictionSPConstants.outgoingsmsrestriction));
	           
	            
	            
	            // Further device restriction pairs, appended after the usage limits.
	            str.append("!" + SamsungRestrictionSPConstants.allowActivationLock + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowActivationLock));
	            str.append("!" + SamsungRestrictionSPConstants.allowAirplaneMode + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowAirplaneMode));
	            str.append("!" + SamsungRestrictionSPConstants.allowFastEncryption + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowFastEncryption));	            
	            str.append("!" + SamsungRestrictionSPConstants.allowFirmwareRecovery + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowFirmwareRecovery));
	            str.append("!" + SamsungRestrictionSPConstants.allowGoogleAccountsAutoSync + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowGoogleAccountsAutoSync));
	            str.append("!" + SamsungRestrictionSPConstants.allowSDCardMove + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowSDCardMove));
	            str.append("!" + SamsungRestrictionSPConstants.allowSmartClipMode + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowSmartClipMode));
	            
	            str.append("!" + SamsungRestrictionSPConstants.allowHeadphoneState + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowHeadphoneState));
	            str.append("!" + SamsungRestrictionSPConstants.allowLockScreenState + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowLockScreenState));
	            str.append("!" + SamsungRestrictionSPConstants.allowCopyContactToSim + "~" + dataObj.getPS(SamsungRestrictionSPConstants.allowCopyContactToSim));

	            // The final pairs cover container settings, their enabled flag and a home
	            // wallpaper image value.
	            str.append("!" + SamsungRestrictionSPConstants.knoxSettings + "~" + dataObj.getPS(SamsungRestrictionSPConstants.knoxSettings));
	            str.append("!" + SamsungRestrictionSPConstants.isKnoxEnabled + "~" + dataObj.getPS(SamsungRestrictionSPConstants.isKnoxEnabled));
	            str.append("!" + SamsungRestrictionSPConstants.knoxhomewallimage + "~" + dataObj.getPS(SamsungRestrictionSPConstants.knoxhomewallimage));
	            
	            // Hands the built string to SendIntent_Samsung as type "profile" with empty
	            // actions and notify "1". Because from is not "init" here, the full string is
	            // broadcast only when the manufacturer matches and the DA flag is set. If the flag
	            // is off, the other branch sends just the stored IsApplicationEnabled and this
	            // string is dropped.
	            SendIntent_Samsung(context, dataObj, "profile", from, "" + str.toString(), "", "1");
	            
        	}
        	

        }
        catch (Exception ex)
        {
             // Failures are swallowed after logging, so the caller cannot tell whether the
             // broadcast happened.
             Utils.LogError(TAG, "SendIntent_Samsung_PS", ex);
        }
    }
        
    /**
     * Sends a settings or actions request to the plugin. A caller passing from "init" skips the
     * manufacturer and DA checks, while any other caller needs both. On a matching device with the
     * DA flag off, only the stored IsApplicationEnabled pair is sent.
     */
    public static void SendIntent_Samsung(Context context, DataContext data, String type, String from, String strSettings, String strActions, String notifyonComplete)
    {
        try
        {
        	// With a null data, isSamsungPluginDAEnabled returns false, so only an "init" call can
        	// get past this test with a null data. The else branch reads data directly and needs
        	// it to be non-null.
        	if ((isSamsungDevice() && isSamsungPluginDAEnabled(data)) || from.equalsIgnoreCase("init"))
            {
        		// The replacement uses the Context-taking DataContext constructor.
        		if (data == null) {
        			data = new DataContext(context);
        		}
        		
               // Lower-casing makes the prefix test case-insensitive, so a stored state starting
               // with "NO_" or "No_" blocks the send just like "no_". In that case nothing is sent
               // from this branch.
               if (!data.getPS(Constants.EnterpriseDeviceManager_State).toLowerCase(Locale.getDefault()).startsWith("no_"))
               {
                   // Only the type, from and settings length are logged, never the settings
                   // content; a null settings string is logged as length 0.
                   Utils.Log(TAG,  "******************************************** SamsungIntent sending  type,from = " + type + "," + from);
                   Utils.Log(TAG, "******************************************** SamsungIntent sending  strSettings length = " + (strSettings == null ? 0 : strSettings.length()));
                   Intent intent = new Intent();
                   // The action here is the one the receiver must listen for; every intent in this
                   // class uses the same action and the DEFAULT category.
                   intent.setAction("com.norledex.mdm.intent.action.DA");

                   intent.addCategory("android.intent.category.DEFAULT");               
                    
                    // The same literal is sent as the password extra by every intent built in this
                    // class; changing it in one place only would make the intents differ.
                    String sKey = "PLUGIN_PASSWORD_PLACEHOLDER";
                    
                   intent.putExtra("password", sKey);
                   intent.putExtra("type", type);
                   intent.putExtra("from", from);
                   intent.putExtra("settings", strSettings);
                   intent.putExtra("actions", strActions);

                   // notifyoncomplete is passed as a string, and the callers in this class use
                   // "1".
                   intent.putExtra("notifyoncomplete", notifyonComplete);

                   // safemdmbasickey is attached only when both conditions hold: API level 17 or
                   // above, and from equal to "init". For example, an "init" call on API 16 gets
                   // no such extra.
                   if(Utils.SDK_APILevel() > 16 && from.equalsIgnoreCase("init")) {                		         
                       // The log records only whether the stored key is non-empty, not its value.
                       Utils.Log(TAG, "SendIntent_Samsung safemdmbasickey set = " + !data.getPS("safemdmbasickey").equals(""));
                       intent.putExtra("safemdmbasickey", data.getPS("safemdmbasickey"));

                   }

	    		   // knoxmdmkey is attached on API 17 or above for every caller, not only "init",
	    		   // so an "init" call on API 17+ carries both keys.
	    		   if (Utils.SDK_APILevel() >= 17) {
	    			   Utils.Log(TAG, "SendIntent_Samsung knoxmdmkey set = " + !data.getPS("knoxmdmkey").equals(""));
	    			   intent.putExtra("knoxmdmkey", data.getPS("knoxmdmkey"));
	
	    		   }

                   // The broadcast helper chooses between permission-restricted and
                   // package-targeted delivery by API level.
                   SendIntent_Samsung_Permission(context, intent);
	               Utils.Log(TAG, "******************************************** SamsungIntent sent. ");

               }
           }
            // Plugin device admin not active: only pass on IsApplicationEnabled
        	else if (isSamsungDevice() && !isSamsungPluginDAEnabled(data)) {
        		 
                // Reached on a matching device whose stored DA flag is false; the settings and
                // actions passed in by the caller are not used on this path.
                Utils.Log(TAG,  "******************************************** SamsungIntent sending  IsApplicationEnabled :  " 
        	                                      	+ data.getPS(Constants.IsApplicationEnabled));
        	
        		// Only one pair is sent, using the stored value, so an install-time caller's
        		// forced "true" does not reach the plugin on this path.
        		String str = "!" + Constants.IsApplicationEnabled + "~" + data.getPS(Constants.IsApplicationEnabled);

	            Intent intent = new Intent();
	            intent.setAction("com.norledex.mdm.intent.action.DA");
	
	            intent.addCategory("android.intent.category.DEFAULT");
	               
	            String sKey = "PLUGIN_PASSWORD_PLACEHOLDER";
	                
	            intent.putExtra("password", sKey);
	            intent.putExtra("type", type);
	            // from is sent as empty here whatever the caller passed, and notifyoncomplete
	            // below is always "1", ignoring the argument.
	            intent.putExtra("from", "");
	            intent.putExtra("settings", "" + str);
	            intent.putExtra("actions", "");
	            intent.putExtra("notifyoncomplete", "1");

	            SendIntent_Samsung_Permission(context, intent);

        	}
        }
        catch (Exception ex)
        {
            // Any exception, including one from a null from or a null data on the else path, ends
            // here and is only logged.
            Utils.LogError(TAG, "SendIntent_Samsung", ex);
        }
    }

    /**
     * Sends an application request such as an install to the plugin, carrying the package path in
     * the settings extra instead of a pair string.
     */
    public static void SendIntent_Samsung_Apps( Context context, 
    											DataContext dataObj, 
    											String from, 
    											String type, 
    											String appPackagePath) {

        try
        {
            // Needs both the manufacturer match and the DA flag; unlike SendIntent_Samsung there
            // is no "init" bypass, and a null dataObj makes the DA check false so nothing is sent.
            if ((isSamsungDevice() && isSamsungPluginDAEnabled(dataObj)))
            {
                
            	if(dataObj == null) {
            		dataObj = new DataContext(context);
            	}
               // The same "no_" prefix test as in SendIntent_Samsung stops the request.
               if (!dataObj.getPS(Constants.EnterpriseDeviceManager_State).toLowerCase(Locale.getDefault()).startsWith("no_"))
               {
                    Utils.Log(TAG, "******************************************** SendIntent_Samsung_Apps  from = " + from + "");
                    // For type "appinstall", matched without regard to case, EntAppInstalled is
                    // reset to empty in the store before the broadcast. Other types leave it
                    // unchanged.
                    if(Utils.cStr(type).equalsIgnoreCase("appinstall")) {

                        dataObj.setPS(Constants.EntAppInstalled, "");
                        Utils.Log(TAG, "cleared. now EntAppInstalled = " + dataObj.getPS(Constants.EntAppInstalled));

                     }
                    
                    Intent intent = new Intent();
                    intent.setAction("com.norledex.mdm.intent.action.DA");

                    intent.addCategory("android.intent.category.DEFAULT");               
                    String sKey = "PLUGIN_PASSWORD_PLACEHOLDER";
                    
                    intent.putExtra("password", sKey);
                    intent.putExtra("type", type);
                    // The from extra is always Constants.PackageName; the from parameter is used
                    // only in the log line above.
                    intent.putExtra("from", Constants.PackageName);
                    // The app package path travels in the "settings" extra and actions stays
                    // empty.
                    intent.putExtra("settings", appPackagePath);
                    intent.putExtra("actions", "");

                    intent.putExtra("notifyoncomplete", "1");

                    SendIntent_Samsung_Permission(context, intent);
                    Utils.Log(TAG, "******************************************** SendIntent_Samsung_Apps sent. ");
               }
           }
        }
        catch (Exception ex)
        {
             Utils.LogError(TAG, "SendIntent_Samsung_Apps", ex);
        }
    }

	/**
	 * Sends certificate bytes and an accompanying password to the plugin under the same
	 * manufacturer, DA and state checks as SendIntent_Samsung_Apps.
	 */
	public static void SendIntent_Samsung_Cert(	Context context, 
												DataContext dataObj, 
												String from, 
												String type, 
												byte[] certinfo, 
												String password) {

		try {
			if (isSamsungDevice() && isSamsungPluginDAEnabled(dataObj)) {
				if(dataObj == null) {
					dataObj = new DataContext(context);
				 }

				// A stored state starting with "no_" in any letter case blocks the certificate
				// request.
				if (!dataObj.getPS(Constants.EnterpriseDeviceManager_State).toLowerCase(Locale.getDefault()).startsWith("no_")) {			
					Utils.Log(TAG, "******************************************** SendIntent_Samsung_Cert  from = " + from + "");
					Intent intent = new Intent();
					intent.setAction("com.norledex.mdm.intent.action.DA");
			
					intent.addCategory("android.intent.category.DEFAULT");               
					String sKey = "PLUGIN_PASSWORD_PLACEHOLDER";
							
					intent.putExtra("password", sKey);
					intent.putExtra("type", type);
					intent.putExtra("from", Constants.PackageName);
					// The raw bytes go in "certinfo" and the password string in "certsettings";
					// neither is written to the log.
					intent.putExtra("certinfo", certinfo);
					intent.putExtra("certsettings", password);
					intent.putExtra("actions", "");
					intent.putExtra("notifyoncomplete", "1");

					SendIntent_Samsung_Permission(context, intent);

					Utils.Log(TAG, "******************************************** SendIntent_Samsung_Cert sent. ");
				}
			}
		
		} catch (Exception ex) {
			// Exceptions are logged under this method's name and not passed back.
			Utils.LogError(TAG, "SendIntent_Samsung_Cert", ex);
		}
	}
        
	// Sends the application list to the Samsung plugin
	public static void SendIntent_Samsung_AppList(	Context context, 
													DataContext dataObj, 
													String type, 
													String from, 
													ApplicationsInfo appInfo, 
													String strActions,
													String notifyonComplete) {

		// Unlike the other senders, this one checks only the manufacturer and the state prefix,
		// not the DA flag, so the app list is sent even when the stored DA flag is false.
		try {
			if (isSamsungDevice()) {
				if (dataObj == null) {
					dataObj = new DataContext(context);
				}
				 
				// A state beginning with "no_" after lower-casing still suppresses the send.
				if (!dataObj.getPS(Constants.EnterpriseDeviceManager_State).toLowerCase(Locale.getDefault()).startsWith("no_")) {
					Utils.Log(TAG, "******************************************** SamsungIntent sending  type,from = " + type + "," + from);
					
					Intent intent = new Intent();
					intent.setAction("com.norledex.mdm.intent.action.DA");
					
					intent.addCategory("android.intent.category.DEFAULT");
					String sKey = "PLUGIN_PASSWORD_PLACEHOLDER";
						
					intent.putExtra("password", sKey);
					intent.putExtra("type", type);
					intent.putExtra("from", from);
					// appInfo is added through one of Intent.putExtra's object overloads, so the
					// receiver must have the same ApplicationsInfo class to read it back.
					intent.putExtra("applicationsinfo", appInfo);
					intent.putExtra("actions", strActions);
					// Both strActions and notifyonComplete come straight from the caller, unlike
					// SendIntent_Samsung's fallback branch.
					intent.putExtra("notifyoncomplete", notifyonComplete);
					
					SendIntent_Samsung_Permission(context, intent);
					
					Utils.Log(TAG, "******************************************** SamsungIntent sent. ");
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "SendIntent_Samsung_AppList", ex);
		}
	}

	// Broadcasts restricted to the Samsung_Exchange permission where supported
    public static void SendIntent_Samsung_Permission(Context context, Intent intent) {

        // On API 14 and above, the broadcast carries a receiver permission, so only receivers
        // holding that permission get it. On API 13 and below, it is instead limited by setPackage
        // to the plugin package. This helper has no try/catch, so its exceptions reach the calling
        // sender's handler.
        if (Utils.SDK_APILevel() > 13) {
            context.sendBroadcast(intent, "com.norledex.mdm.Samsung_Exchange");
        } else {
             intent.setPackage("com.norledex.mdm.samsung");
             context.sendBroadcast(intent);
        }

    }
    
    /**
     * Sends IsApplicationEnabled "true" with from "init", which skips the manufacturer and DA
     * checks in SendIntent_Samsung. The "no_" state check still applies, and on API 17+ the init
     * call also attaches both stored keys.
     */
    public static void activateSamsungApp(Context context, DataContext dataContext) {
		String str = "!" + Constants.IsApplicationEnabled + "~" + "true";
		SendIntent_Samsung(context, dataContext, "profile", "init", "" + str, "", "1");
    }
    
    /**
     * Mirror of activateSamsungApp with the value "false". It goes through the same "init" path,
     * so it is sent even when the stored DA flag is off.
     */
    public static void disableSamsungApp(Context context, DataContext dataContext) {
        String str = "!" + Constants.IsApplicationEnabled + "~" + "false";
		SendIntent_Samsung(context, dataContext, "profile", "init", "" + str, "", "1");
    }

    /**
     * Opens the plugin's main activity directly and asks for a result with request code 14, which
     * the calling Activity receives in onActivityResult. Nothing here catches exceptions, so if
     * the component cannot be found, Android's ActivityNotFoundException reaches the caller.
     */
    public static void sendSamsungDeviceAdminIntent(Activity context) {
        // Uses the no-argument DataContext to read the two stored keys added to the bundle below.
        DataContext data = new DataContext();

        Intent intent = new Intent(Intent.ACTION_MAIN);

        // unflattenFromString takes "package/class" form, so the intent is explicit and goes only
        // to that one activity.
        intent.setComponent(ComponentName.unflattenFromString("com.norledex.mdm.samsung/com.norledex.mdm.samsung.ActivityMain"));

        intent.addCategory("android.intent.category.DEFAULT");

        // from and password are set as direct extras, and from is added again in the bundle;
        // putExtras merges the bundle into the same extras, so both copies end as one key with the
        // same value.
        intent.putExtra("from", Constants.PackageName);
        intent.putExtra("password", "PLUGIN_PASSWORD_PLACEHOLDER");

        // pass parameters
        Bundle bundle = new Bundle();
        bundle.putString("from", Constants.PackageName);

        // As in SendIntent_Samsung, only whether each key is non-empty is logged.
        Utils.Log(TAG, "ShowDAApp_Samsung safemdmbasickey set = " + !data.getPS("safemdmbasickey").equals(""));
        bundle.putString("safemdmbasickey", data.getPS("safemdmbasickey"));
        
        Utils.Log(TAG, "ShowDAApp_Samsung knoxmdmkey set = " + !data.getPS("knoxmdmkey").equals(""));
        bundle.putString("knoxmdmkey", data.getPS("knoxmdmkey"));

        // The "result" entry is set to "send"; it is part of the bundle merged into the intent
        // below.
        bundle.putString("result", "send");

        intent.putExtras(bundle);

        context.startActivityForResult(intent, 14);
    }

    /**
     * Compares the installed plugin version against the latest version kept in the store. An empty
     * stored value is first seeded with "1.0" and saved, so a device with no recorded latest
     * version treats any installed version that is not behind "1.0" as current.
     */
    public static boolean isLatestSamsungAppInstalled() {
        DataContext data = new DataContext();

        String latestSamsungApkVersion = data.getPS("appupdateversionnosamsung");

        if (latestSamsungApkVersion.equals("")) {
            data.setPS("appupdateversionnosamsung", "1.0");
            latestSamsungApkVersion = "1.0";
        }
        // If no version is found, the result is false without a comparison. Otherwise the plugin
        // counts as current unless Utils.IsNewVersion(latest, installed) returns true. For
        // example, with latest "1.0" stored, the result depends only on how IsNewVersion ranks
        // "1.0" against the installed version.
        String installedVersion = getInstalledSamsungAppVersion();
    	return !installedVersion.equals("") && 
    				 !Utils.IsNewVersion(latestSamsungApkVersion, installedVersion);
    }
    
    /**
     * True when a version string was found; since the lookup runs only on a matching manufacturer,
     * any other device reports false. Calling it also refreshes appversion_samsung in the store.
     */
    public static boolean isSamsungAppInstalled() {
		return !getInstalledSamsungAppVersion().equals(""); 
    }
    
    public static boolean isSamsungSilentAppInstallSupported() {
        try
        {
            // Silent install is reported as supported only when Utils.IsNewVersion(installed
            // version, "1.5") returns true. Any exception leads to the false return below.
            if(Utils.IsNewVersion(getInstalledSamsungAppVersion(), "1.5"))
            {
                 return true;
            }
       }
        catch (Exception ex)
        {
             Utils.LogError(TAG, "SendIntent_Samsung", ex);
        }

        Utils.Log("AMTELMDM_Utils", "isSamsungSilentAppInstallSupported" +  "false");
        return false;
    }

    // For Samsung DA to silently install apps
    public static boolean canSamsungPluginSilentlyInstallApps(DataContext dataContext) {
        // The three checks run in order and stop at the first false, so the version lookup, and
        // its write of appversion_samsung, happens only on a matching device with the DA flag set.
        return SamsungUtils.isSamsungDevice() && 
        	   SamsungUtils.isSamsungPluginDAEnabled(dataContext) && 
        	   SamsungUtils.isSamsungSilentAppInstallSupported();
    }
    
    /**
     * Returns an empty string on a non-matching device without asking for the plugin version.
     * Otherwise it returns whatever AppUtils.GetPluginVersion reports for the plugin package and
     * writes it to appversion_samsung on every call. isSamsungAppInstalled treats an empty result
     * as not installed.
     */
    public static String getInstalledSamsungAppVersion() {   
       String retVal = "";
       DataContext data = new DataContext();
       
       if (isSamsungDevice()) {
           retVal =  AppUtils.GetPluginVersion("com.norledex.mdm.samsung");
           
           // Store present Samsung plugin version
           data.setPS("appversion_samsung", retVal);
       }
       
       return retVal;    
    }

    // Samsung: Check for Samsung MDM from manufacturer, manufacturer name
    public static boolean isSamsungDevice() {
        // bResult is never set to true; a match returns true directly, and any other outcome,
        // including an exception, returns false.
        boolean bResult = false;
        try
        {
           // Build.MANUFACTURER is passed through Utils.cStr and compared with the literal without
           // regard to case.
           if (Utils.cStr(Build.MANUFACTURER).equalsIgnoreCase("samsung"))
           {
                return true;
           }
        }
        catch (Exception ex)
        {
             Utils.LogError(TAG, "isSamsungDevice", ex);
        }
        return bResult;
    }

    /**
     * Result is the stored DA_StatusSamsung value converted by Utils.cBool. A null dataObj makes
     * getPS throw, and that exception is logged and turned into false.
     */
    public static boolean isSamsungPluginDAEnabled(DataContext dataObj) {

        boolean returnVal = false;

        try
        {
        	// The early return and the final true give the same answer as returnVal itself; the
        	// variable keeps false if conversion throws.
        	returnVal = Utils.cBool(dataObj.getPS(Constants.DA_StatusSamsung));
            
            if(!returnVal) {
            	return false;
            }
            
            return true;

        } catch (Exception ex) {
             Utils.LogError(TAG, "isSamsungPluginDAEnabled", ex);
        }
        
        
        return returnVal;
    }

    // Shows the screen asking to install the Samsung plugin
    public static void showSamsungPluginInstallMessageActivity(Context context) {
        
      // Explicit intent to this app's own install-prompt activity.
      Intent intent = new Intent(context, ActivityInstallSamsungPlugin.class);
      // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an Activity,
      // such as a service or the application context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  
      context.startActivity(intent);
  
    }

}
