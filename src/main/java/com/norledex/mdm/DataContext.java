/*
 * Wraps one private SharedPreferences file as the app's key-value store, keeping each value as a
 * string and answering feature, policy and version questions from it. Reads go through getPS,
 * which turns a missing key, a null key or a failure into "". Writes go through setPS, which
 * commits each value at once, and nearly every other method combines these two calls. loadPSValues
 * takes a server payload of "key~value" pairs joined by "!" and stores them. It then compares the
 * new state with a snapshot taken before the load to start, update or stop alarms, refresh
 * widgets, forward settings to plugins and fetch certificates through PSCertAsyncTask.
 */
package com.norledex.mdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.norledex.mdm.constant.Content;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.constant.SP.EmergencyNotificationSPContants;
import com.norledex.mdm.constant.SP.EncryptionSPConstants;
import com.norledex.mdm.constant.SP.LauncherSPConstants;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.constant.SP.PasswordSPConstants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.samsung.common.ApplicationsInfo;
import com.norledex.mdm.util.AlarmUtils;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.BrowserUtils;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.EncryptionUtils;
import com.norledex.mdm.util.HomeImageUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.RTUMUtils;
import com.norledex.mdm.util.SecurityUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.widget.MDMAppWidgets;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class DataContext {
	/**
	 * Log tag used by the Utils.Log and Utils.LogError calls in this class.
	 */
	public static final String TAG = "AMTELMDM_DC";
	/**
	 * Stays null when no Context was found at construction; getPS and GetPSSize check it, so such
	 * an instance reads as empty with size 0.
	 */
	private SharedPreferences m_ps = null; // PersistentStorage - key-value pairs
	/**
	 * One editor is created per instance and reused by every write; setPS and ClearEntirePS both
	 * commit through it.
	 */
	private SharedPreferences.Editor m_editorPS = null;

	/**
	 * Resolves the Context through Utils.GetContext; if none comes back, both preference fields
	 * stay null and the failure is only logged, never thrown.
	 */
	public DataContext() {
		Context ctxt = Utils.GetContext(null);
		if (ctxt != null) {
			m_ps = ctxt.getSharedPreferences(Constants.PREFERENCES_PS, Context.MODE_PRIVATE);
			m_editorPS = m_ps.edit();
		} else
			Utils.Log(TAG, "DC could not be init. context is null. ");
	}

	/**
	 * Prefers the given Context and falls back to Utils.GetContext only when it is null, then
	 * opens the same preferences file as the no-argument constructor, so instances built either
	 * way see the same stored data.
	 */
	public DataContext(Context ctxt) {
		if (ctxt == null)
			ctxt = Utils.GetContext(null);
		if (ctxt != null) {
			m_ps = ctxt.getSharedPreferences(Constants.PREFERENCES_PS, Context.MODE_PRIVATE);
			m_editorPS = m_ps.edit();
		} else
			Utils.Log(TAG, "DC could not be init. context is null. ");
	}

	/**
	 * Removes every key, including those HasPSMandatoryKeys needs, and commits synchronously, so
	 * the size logged afterwards already reflects the clear.
	 */
	public void ClearEntirePS() {
		if (m_editorPS != null) {
			Utils.Log(TAG, "DC ClearEntirePS-GetPSSize before = " + GetPSSize());
			m_editorPS.clear();
			m_editorPS.commit();
			Utils.Log(TAG, "DC ClearEntirePS-GetPSSize after = " + GetPSSize());
		} else
			Utils.Log(TAG, "DC ClearEntirePS. m_editorPS is null. ");
	}

	/**
	 * Converts the value with Utils.cStr, passes it through Utils.GetDecryptedPSValue and stores
	 * the result; if that call throws, the converted string is stored unchanged. commit() writes
	 * on the calling thread, so storing N keys costs N separate writes.
	 */
	public void setPS(String strKey, Object objValue) {
		String strValue = Utils.cStr(objValue);
		try {
			strValue = Utils.GetDecryptedPSValue(strValue);
		} catch (Exception e) {
			Utils.LogError(TAG, "setPS decrypt value", e);
		}

		// Without an editor, because no Context was found at construction, the value is logged as
		// dropped and nothing is stored.
		if (m_editorPS != null) {
			m_editorPS.putString(strKey, strValue);
			m_editorPS.commit();
		} else
			Utils.Log(TAG, "DC setPS. m_editorPS is null. ");
	}

	/**
	 * Callers cannot tell a missing key from one stored as "": both give "". A null key, missing
	 * preferences, or any exception, such as getString meeting a non-string value under the key,
	 * also gives "".
	 */
	public String getPS(String strKey) {
		String strValue = "";
		try {
			if (m_ps != null && strKey != null) {
				if (m_ps.contains(strKey))
					strValue = Utils.cStr(m_ps.getString(strKey, ""));
				else
					strValue = "";
			} else
				strValue = "";
		} catch (Exception ex) {
			strValue = "";
			Utils.LogError(TAG, "getPS", ex);
		}
		return strValue;
	}

	/**
	 * Appends to the current value, so existing "a,b" plus ",c" stores "a,b,c"; a missing key
	 * appends to "". The joined text passes through setPS and its transform again.
	 */
	public void UpdatePS(String strKey, Object objValue) {
		String strExisting = Utils.cStr(getPS(strKey));
		setPS(strKey, strExisting + Utils.cStr(objValue));
	}

	/**
	 * Treats the store as loaded only when it holds more than five entries: six entries give true,
	 * five give false.
	 */
	public boolean IsLoaded() {
		if (GetPSSize() > 5) {
			try {
				Utils.Log(TAG, "DC GetPSSize = " + GetPSSize());
			} catch (Exception ex) {
				Utils.LogError(TAG, "IsLoaded", ex);
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public int GetPSSize() {
		try {
			if (m_ps != null) {
				// getAll returns every entry, so the count includes keys whose stored value is
				// empty; the cast only matches the declared generic type.
				Map<String, Object> allEntries = (Map<String, Object>) m_ps.getAll();
				return allEntries.size();
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetPSSize", ex);
		}
		return 0;
	}

	/**
	 * Produces text such as "PS (12) " for logging, built from GetPSSize.
	 */
	public String GetPSInfo() {
		try {
			String strPSInfo = "";
			strPSInfo = "PS (" + Utils.cStr(GetPSSize()) + ") ";
			return strPSInfo;
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetPSInfo", ex);
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	public void DisplayPS() {
		try {
			Utils.Log(TAG, "DC DisplayPS ");
			Map<String, Object> allEntries = (Map<String, Object>) m_ps.getAll();

			ArrayList<String> arrKeys = new ArrayList<String>();
			arrKeys.addAll(allEntries.keySet());

			ArrayList<Object> arrValues = new ArrayList<Object>();
			arrValues.addAll(allEntries.values());

			for (int i = 0; i < arrValues.size(); i++)
				Utils.Log(TAG, "DC " + i + " = " + Utils.cStr(arrKeys.get(i)) + " --> " + Utils.cStr(arrValues.get(i)));

		} catch (Exception ex) {
			Utils.LogError(TAG, "DisplayPS", ex);
		}
	}

	/**
	 * All four conditions must hold: the enabled flag, non-empty DBName and TIMSPhoneID, and more
	 * than five entries, the same threshold IsLoaded uses.
	 */
	public boolean HasPSMandatoryKeys() {
		try {
			if (IsApplicationEnabled()
					&& !Utils.cStr(getPS(Constants.DBName)).equals("")
					&& !Utils.cStr(getPS(Constants.TIMSPhoneID)).equals("")
					&& GetPSSize() > 5)
				return true;
		} catch (Exception ex) {
			Utils.LogError(TAG, "HasPSMandatoryKeys", ex);
		}
		return false;
	}

	/**
	 * Master switch: most feature checks below require it first, so clearing this one key turns
	 * those features off together.
	 */
	public boolean IsApplicationEnabled() {
		if (Utils.cBool(getPS(Constants.IsApplicationEnabled)))
			return true;
		return false;
	}

	/**
	 * Builds base + "terms-" + DBName + "-" + TIMSPhoneID; with DBName "db1" and ID "42" this
	 * gives base + "terms-db1-42". Empty values still produce a URL, such as base + "terms--".
	 */
	public String GetTermsAndConditionsURL() {
		try {
			String strURL = Constants.serviceUpdatesUrl + "terms-" + DBName() + "-" + TIMSPhoneID();
			return strURL;
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetTermsAndConditionsURL", ex);
			return "";
		}
	}

	/**
	 * Same shape as the terms URL with the "download-" prefix, giving base + "download-db1-42" for
	 * the values above.
	 */
	public String GetFileTransferURL() {
		try {
			String strURL = Constants.serviceUpdatesUrl + "download-" + DBName() + "-" + TIMSPhoneID();
			return strURL;
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetFileTransferURL", ex);
			return "";
		}
	}

	/**
	 * The code serves both as a URL segment and as the key whose stored value is appended: code
	 * "logo" with stored "7" gives base + "download-db1-42-logo-7". An empty code or an empty
	 * stored value returns "".
	 */
	public String GetHomeImageURL(String strImgUrlCode) {
		try {
			if (!Utils.cStr(strImgUrlCode).equals("") && !getPS(strImgUrlCode).equals("")) {
				String strURL = Constants.serviceUpdatesUrl + "download-" + DBName() + "-" + TIMSPhoneID() + "-" + strImgUrlCode + "-" + getPS(strImgUrlCode);
				return strURL;
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetHomeImageURL", ex);
		}
		return "";
	}

	/**
	 * Uses the "updatesbyid-" prefix with no version segment, such as base + "updatesbyid-db1-42".
	 */
	public String GetVersionUpdatesURL() {
		try {
			String strURL = Constants.serviceUpdatesUrl + "updatesbyid-" + DBName() + "-" + TIMSPhoneID();
			return strURL;
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetVersionUpdatesURL", ex);
			return "";
		}
	}

	/**
	 * Adds the installed app version as the last segment, so version "3.1" gives base +
	 * "updatesbyidsamsung-db1-42-3.1".
	 */
	public String GetVersionUpdatesURL_Samsung() {
		try {
			Context c = Utils.GetContext(null);
			String strAppVersion = AppUtils.getCurrentMDMAppVersion(c);
			String strURL = Constants.serviceUpdatesUrl + "updatesbyidsamsung-" + DBName() + "-" + TIMSPhoneID() + "-" + strAppVersion;
			return strURL;
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetVersionUpdatesURL_Samsung", ex);
			return "";
		}
	}

	/**
	 * Static form that takes the store as a parameter; a null objDC throws inside the try and
	 * yields "". The version segment is the installed main app version, not the launcher's.
	 */
	public static String GetVersionUpdatesURL_Launcher(DataContext objDC) {
		try {
			Context c = Utils.GetContext(null);
			String strAppVersion = AppUtils.getCurrentMDMAppVersion(c);
			String strURL = Constants.serviceUpdatesUrl + "updatesbyidalp-" + objDC.DBName() + "-" + objDC.TIMSPhoneID() + "-" + strAppVersion;
			return strURL;
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetVersionUpdatesURL_Launcher", ex);
			return "";
		}
	}

	/**
	 * True only when the stored notification text is non-empty and contains PushMsgSep; stored
	 * text without that separator counts as no notification.
	 */
	public boolean hasUnseenEmergencyNotifications() {
		if (!getPS(EmergencyNotificationSPContants.emergencyNotifications).equals("") && getPS(EmergencyNotificationSPContants.emergencyNotifications).contains(EmergencyNotificationSPContants.PushMsgSep))
			return true;
		return false;
	}

	/**
	 * Any case-insensitive difference between the stored target version and the installed one
	 * counts as new, whichever is higher. This holds only while the AppUpdateVersion flag is set
	 * and the target is non-empty.
	 */
	public boolean isMDMAppNewVersionAvailable(Context context) {
		try {
			String strPSMDMAppVersionNo = Utils.cStr(getPS(Constants.AppUpdateVersionNo));
			String strCurrentMDMAppVersionNo = AppUtils.getCurrentMDMAppVersion(context);
			if (!strPSMDMAppVersionNo.equals("") && !strPSMDMAppVersionNo.equalsIgnoreCase(strCurrentMDMAppVersionNo) && Utils.cBool(getPS(Constants.AppUpdateVersion)))
				return true;
		} catch (Exception ex) {
			Utils.LogError(TAG, "isMDMAppNewVersionAvailable", ex);
		}
		return false;
	}

	/**
	 * Records the installed launcher version under "appversion_launcher" on every call. It reports
	 * an update when the stored target is non-empty, differs ignoring case and AppUpdateVersionALP
	 * is set.
	 */
	public boolean isALPNewVersionAvailable(Context context) {
		try {
			String strPSALPAppVersionNo = Utils.cStr(getPS("appupdateversion_launcher"));
			String strCurrentALPAppVersionNo = AppUtils.GetPluginVersion("com.norledex.mdm.alp");
			Utils.Log(TAG, "New version of Launcher app" + strPSALPAppVersionNo);
			Utils.Log(TAG, "Current version of Launcher app" + strCurrentALPAppVersionNo);
			// When Utils.IsNewVersion does not rate the stored target above the installed version,
			// the target is overwritten with the installed one. The comparison below still uses
			// the value read before that overwrite, so the reset only affects later calls.
			if (!Utils.IsNewVersion(strPSALPAppVersionNo, strCurrentALPAppVersionNo))
				setPS("appupdateversion_launcher", strCurrentALPAppVersionNo);
			setPS("appversion_launcher", strCurrentALPAppVersionNo);
			if (!strPSALPAppVersionNo.equals("") && !strPSALPAppVersionNo.equalsIgnoreCase(strCurrentALPAppVersionNo) && Utils.cBool(getPS(LauncherSPConstants.AppUpdateVersionALP))) {
				Utils.Log(TAG, "isALPNewVersionAvailable: " + true);
				return true;
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "isALPNewVersionAvailable", ex);
		}
		Utils.Log(TAG, "isALPNewVersionAvailable: " + false);
		return false;
	}

	/**
	 * Where SamsungUtils.isSamsungDevice() is false it returns false without touching the store.
	 * Otherwise it first records the installed plugin version under "appversion_samsung", then
	 * applies the same non-empty, differs and flag test as the main app check.
	 */
	public boolean isSamsungPluginNewVersionAvailable(Context context) {
		try {
			if (SamsungUtils.isSamsungDevice()) {
				String strPSSamsungPluginVersionNo = Utils.cStr(getPS("appupdateversionnosamsung"));
				String strCurrentSamsungPluginVersionNo = AppUtils.GetPluginVersion("com.norledex.mdm.samsung");
				setPS("appversion_samsung", strCurrentSamsungPluginVersionNo);
				if (!strPSSamsungPluginVersionNo.equals("") && !strPSSamsungPluginVersionNo.equalsIgnoreCase(strCurrentSamsungPluginVersionNo) && Utils.cBool(getPS("appupdateversionsamsung")))
					return true;
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "isSamsungPluginNewVersionAvailable", ex);
		}
		return false;
	}

	/**
	 * This and the redirector checks pair an admin flag with a flag of the same name ending in
	 * "User". Both must be true and the app enabled, so either side alone can switch the feature
	 * off.
	 */
	public boolean IsGPSEnabled() {
		if (IsApplicationEnabled()) {
			if (Utils.cBool(getPS(LocationSPConstants.IsGPSEnabled)) && Utils.cBool(getPS(LocationSPConstants.IsGPSEnabledUser)))
				return true;
		}
		return false;
	}

	public boolean Is411RedirectorEnabled() {
		if (IsApplicationEnabled()) {
			if (Utils.cBool(getPS(Constants.Is411RedirectorEnabled)) && Utils.cBool(getPS(Constants.Is411RedirectorEnabledUser)))
				return true;
		}
		return false;
	}

	public boolean IsTollFreeRedirectorEnabled() {
		if (IsApplicationEnabled()) {
			if (Utils.cBool(getPS(Constants.IsTollFreeRedirectorEnabled)) && Utils.cBool(getPS(Constants.IsTollFreeRedirectorEnabledUser)))
				return true;
		}
		return false;
	}

	public boolean IsCustomRedirectorEnabled() {
		if (IsApplicationEnabled()) {
			if (Utils.cBool(getPS(Constants.IsCustomRedirectorEnabled)) && Utils.cBool(getPS(Constants.IsCustomRedirectorEnabledUser)))
				return true;
		}
		return false;
	}

	public boolean IsIntlCallRedirectorEnabled() {
		if (IsApplicationEnabled()) {
			if (Utils.cBool(getPS(Constants.IsIntlCallRedirectorEnabled)) && Utils.cBool(getPS(Constants.IsIntlCallRedirectorEnabledUser)))
				return true;
		}
		return false;
	}

	/**
	 * Uses an exact, case-sensitive string match against the stored redirected number, so two
	 * spellings of one number, such as one with a leading plus sign, do not match.
	 */
	public boolean IsRedirected_ReconnectedCall(String strReconnectedNumber) {
		return (Utils.cBool(getPS(Constants.IsRedirectedCall)) && Utils.cStr(getPS(Constants.RedirectedNumber)).equals(strReconnectedNumber));
	}

	/**
	 * Unlike most checks, this one does not require the app to be enabled.
	 */
	public boolean IsTermsEnabled() {
		if (Utils.cBool(getPS(Constants.IsTermsEnabled)))
			return true;
		return false;
	}

	/**
	 * The module pairs below work alike: "enabled" needs the add-on flag and the module flag,
	 * while "disabled for rule violation" needs the add-on flag with the module flag false. With
	 * the add-on off both return false, and the two can never both be true.
	 */
	public boolean isContentManagementEnabled(Context context) {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsDocumentsAddonEnabled)) && Utils.cBool(getPS(Constants.IsDocumentsEnabled));
	}

	public boolean isContentManagementDisabledForRuleViolation(Context context) {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsDocumentsAddonEnabled)) && !Utils.cBool(getPS(Constants.IsDocumentsEnabled));
	}

	/**
	 * The consent checks read a single flag and ignore the master switch, so they keep their value
	 * while the app is disabled.
	 */
	public boolean isDataSharingConsentAgreed(Context context) {
		if (Utils.cBool(getPS(Constants.AppConsentStatus))) {
			return true;
		}
		return false;
	}

	public boolean isBackgroundLocationConsentAgreed(Context context) {
		if (Utils.cBool(getPS(Constants.AppLocationConsentStatus))) {
			return true;
		}
		return false;
	}

	public boolean isEAppsEnabled(Context context) {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsEnterpriseAppsAddonEnabled)) && Utils.cBool(getPS(Constants.IsEnterpriseAppsEnabled));
	}

	public boolean isEAppsDisabledForRuleViolation(Context context) {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsEnterpriseAppsAddonEnabled)) && !Utils.cBool(getPS(Constants.IsEnterpriseAppsEnabled));
	}

	public boolean isStoreAppsEnabled(Context context) {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsCorporateAppsAddonEnabled)) && Utils.cBool(getPS(Constants.IsCorporateAppsEnabled));
	}

	public boolean isStoreAppsDisabledForRuleViolation(Context context) {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsCorporateAppsAddonEnabled)) && !Utils.cBool(getPS(Constants.IsCorporateAppsEnabled));
	}

	public boolean IsAuditLogEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsAuditLogEnabled));
	}

	/**
	 * The RTUM log checks below each need this RTUM flag as well as their own log flag.
	 */
	public boolean IsRTUMEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(RTUMSPConstants.IsRTUMEnabled));
	}

	public boolean IsRTUMCallLogsEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(RTUMSPConstants.IsRTUMEnabled)) && Utils.cBool(getPS(RTUMSPConstants.CallLogsEnabled));
	}

	public boolean IsRTUMSmsLogsEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(RTUMSPConstants.IsRTUMEnabled)) && Utils.cBool(getPS(RTUMSPConstants.SmsLogsEnabled));
	}

	public boolean IsRTUMDataLogsEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(RTUMSPConstants.IsRTUMEnabled)) && Utils.cBool(getPS(RTUMSPConstants.DataLogsEnabled));
	}

	/**
	 * Keeps the cut-off day within 1 to 31: a stored 15 returns 15, while 0, negative values or 32
	 * fall back to 1.
	 */
	public int RTUMInvoiceCutOff() {
		int nCutOff = Utils.cInt(getPS(RTUMSPConstants.InvoiceCutOff));
		if (nCutOff <= 0 || nCutOff > 31)
			nCutOff = 1;
		return nCutOff;
	}

	public boolean IsWifiConfigEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsWifiConfigEnabled));
	}

	public boolean IsCertificatesEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsCertificatesEnabled));
	}

	/**
	 * Requires both the encryption feature flag and the storage-encryption flag on top of the
	 * master switch.
	 */
	public boolean isEncryptionRequiredOnDevice() {
		return IsApplicationEnabled() && Utils.cBool(getPS(EncryptionSPConstants.IsEncryptionEnabled)) && Utils.cBool(getPS(EncryptionSPConstants.DA_StorageEncryption));
	}

	/**
	 * Below API level 11 it returns false whatever flag is stored.
	 */
	public boolean StorageEncryption_Pending() {
		if (Utils.SDK_APILevel() >= 11) {
			return Utils.cBool(getPS(EncryptionSPConstants.DA_StorageEncryption_Pending));
		} else
			return false;
	}

	/**
	 * Looks for the camera package in the fixed restriction list and then in the fence-based list,
	 * so a match in either restricts it. The stored lists and the package name are lower-cased in
	 * the default locale before DAUtils.IsinPackagesCSV compares them.
	 */
	public boolean IsCameraRestricted() {
		if (IsApplicationEnabled() && IsRestrictionsEnabled()) {
			if (DAUtils.IsinPackagesCSV(Utils.cStr(getPS(Constants.RestrictedPackages)).toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.camera").toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.camera").toLowerCase(Locale.getDefault())))
				return true;
			else if (DAUtils.IsinPackagesCSV(Utils.cStr(getPS(Constants.FenceBasedRestrictedPackages)).toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.camera").toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.camera").toLowerCase(Locale.getDefault())))
				return true;
		}
		return false;
	}

	/**
	 * Stored text is passed through Utils.GetDecryptedPSValue, and an empty result falls back to
	 * the ruleViolatedText string resource.
	 */
	public String getModuleDisabledText() {
		String strRuleViolatedText = Utils.GetDecryptedPSValue(getPS(Constants.RuleViolatedText));
		if (strRuleViolatedText.equals(""))
			strRuleViolatedText = Text.getResourceText(R.string.ruleViolatedText);
		return strRuleViolatedText;
	}

	/**
	 * The enabled flag alone is not enough: a non-empty password regular expression must also be
	 * stored.
	 */
	public boolean IsAppPasswordEnabled() {
		return (IsApplicationEnabled() && Utils.cBool(getPS(PasswordSPConstants.IsAppPasswordEnabled)) && !getPS(PasswordSPConstants.AppPasswordRegEx).equals(""));
	}

	public boolean IsSecurityEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsSecurityEnabled));
	}

	/**
	 * Needs both the admin flag and the user flag, like the redirector checks.
	 */
	public boolean IsRestrictionsEnabled() {
		return IsApplicationEnabled() && Utils.cBool(getPS(Constants.IsRestrictionsEnabled)) && Utils.cBool(getPS(Constants.IsRestrictionsEnabledUser));
	}

	public boolean IsBrowserRestricted() {
		try {
			if (IsApplicationEnabled() && IsRestrictionsEnabled()) {
				// Each list is wrapped in commas so only whole entries match:
				// ",com.x,com.android.browser," contains ",com.android.browser,", while an entry
				// "com.android.browserx" would not match. Entries with spaces next to a comma do
				// not match. Either browser package in either list restricts the browser.
				return ((("," + Utils.cStr(getPS(Constants.RestrictedPackages)).toLowerCase(Locale.getDefault()) + ",").contains(",com.android.browser,") || ("," + Utils.cStr(getPS(Constants.RestrictedPackages)).toLowerCase(Locale.getDefault()) + ",").contains(",com.google.android.browser,") || ("," + Utils.cStr(getPS(Constants.FenceBasedRestrictedPackages)).toLowerCase(Locale.getDefault()) + ",").contains(",com.android.browser,") || ("," + Utils.cStr(getPS(Constants.FenceBasedRestrictedPackages)).toLowerCase(Locale.getDefault()) + ",").contains(",com.google.android.browser,")));
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "IsBrowserRestricted", ex);
		}
		return false;
	}

	/**
	 * Normalises the stored mode to lower-case "allow" or "block"; any other value, or a disabled
	 * app, gives "".
	 */
	public String BrowserType() {
		if (IsApplicationEnabled()) {
			if (Utils.cStr(getPS(BrowserSPConstants.RestrictBrowserType)).equalsIgnoreCase("allow"))
				return "allow";
			else if (Utils.cStr(getPS(BrowserSPConstants.RestrictBrowserType)).equalsIgnoreCase("block"))
				return "block";
		}
		return "";
	}

	/**
	 * Splits the favourites list on WebListSep, takes the entry at whichEntry and returns its part
	 * before WebPairSep. A negative or too-large index gives "". String.split treats both
	 * separators as regular expressions.
	 */
	public String GetBrowserDefaultFavName(int whichEntry) {
		try {
			if (whichEntry > -1 && !(Utils.cStr(getPS(BrowserSPConstants.DefaultBrowserFavs)).equals(""))) {
				String strDefaultBrowserFavs = Utils.cStr(getPS(BrowserSPConstants.DefaultBrowserFavs));
				String[] arrBrowserFavs = strDefaultBrowserFavs.split(Constants.WebListSep);
				if (whichEntry > -1 && whichEntry < arrBrowserFavs.length) {
					String strName = Utils.cStr(arrBrowserFavs[whichEntry]);
					String[] arrWebPairs = strName.split(Constants.WebPairSep);
					String strURL = Utils.cStr(arrWebPairs[0]);
					return strURL;
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetBrowserDefaultFavName", ex);
		}
		return "";
	}

	/**
	 * Returns the part after WebPairSep of the chosen entry; an entry with no separator splits
	 * into one part and gives "". For a list holding entries e0 and e1, index 1 reads e1 and index
	 * 2 gives "".
	 */
	public String GetBrowserDefaultFavURL(int whichEntry) {
		try {
			if (whichEntry > -1 && !(Utils.cStr(getPS(BrowserSPConstants.DefaultBrowserFavs)).equals(""))) {
				String strDefaultBrowserFavs = Utils.cStr(getPS(BrowserSPConstants.DefaultBrowserFavs));
				String[] arrBrowserFavs = strDefaultBrowserFavs.split(Constants.WebListSep);
				if (whichEntry > -1 && whichEntry < arrBrowserFavs.length) {
					String strName = Utils.cStr(arrBrowserFavs[whichEntry]);
					String[] arrWebPairs = strName.split(Constants.WebPairSep);
					if (arrWebPairs.length > 1) {
						String strURL = Utils.cStr(arrWebPairs[1]);
						return strURL;
					}
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetBrowserDefaultFavURL", ex);
		}
		return "";
	}

	public boolean isMarketRestricted() {
		try {
			if (IsApplicationEnabled() && IsRestrictionsEnabled()) {
				// The market package name checked depends on API level, one name from 11 up and
				// another below. Both lists are searched the same way as for the camera.
				if (Utils.SDK_APILevel() >= 11) {
					if (DAUtils.IsinPackagesCSV(Utils.cStr(getPS(Constants.RestrictedPackages)).toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.finsky").toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.finsky").toLowerCase(Locale.getDefault())))
						return true;
					else if (DAUtils.IsinPackagesCSV(Utils.cStr(getPS(Constants.FenceBasedRestrictedPackages)).toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.finsky").toLowerCase(Locale.getDefault()), Utils.cStr("com.google.android.finsky").toLowerCase(Locale.getDefault())))
						return true;
				} else {
					if (DAUtils.IsinPackagesCSV(Utils.cStr(getPS(Constants.RestrictedPackages)).toLowerCase(Locale.getDefault()), Utils.cStr("com.android.vending").toLowerCase(Locale.getDefault()), Utils.cStr("com.android.vending").toLowerCase(Locale.getDefault())))
						return true;
					else if (DAUtils.IsinPackagesCSV(Utils.cStr(getPS(Constants.FenceBasedRestrictedPackages)).toLowerCase(Locale.getDefault()), Utils.cStr("com.android.vending").toLowerCase(Locale.getDefault()), Utils.cStr("com.android.vending").toLowerCase(Locale.getDefault())))
						return true;
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "isMarketRestricted", ex);
		}
		return false;
	}

	public String DBName() {
		return Utils.cStr(getPS(Constants.DBName));
	}

	/**
	 * Asks TelephonyManager through Utils.GetAPIPhoneNumber; a missing Context, or any exception
	 * from the telephony call, returns "".
	 */
	public String PhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) Utils.GetContext(null).getSystemService(Context.TELEPHONY_SERVICE);
			return Utils.GetAPIPhoneNumber(tm, true);
		} catch (Exception ex) {
			Utils.LogError(TAG, "PhoneNumber", ex);
		}
		return "";
	}

	/**
	 * A stored literal "null", in any letter case, is treated as no ID, so the URL builders embed
	 * "" instead of that word.
	 */
	public String TIMSPhoneID() {
		if (Utils.cStr(getPS(Constants.TIMSPhoneID)).equalsIgnoreCase("null"))
			return "";
		else
			return Utils.cStr(getPS(Constants.TIMSPhoneID));
	}

	public String ClientDisplayName() {
		return Utils.cStr(getPS(Constants.ClientDisplayName));
	}

	public String ActivationDeviceID() {
		return Utils.cStr(getPS(Constants.ActivationDeviceID));
	}

	public String ActivationCode() {
		return Utils.cStr(getPS(Constants.ActivationCode));
	}

	public String AppStatus() {
		return Utils.cStr(getPS(Constants.AppStatus));
	}

	/**
	 * Reports a change only when NewSIMID is non-empty and differs from SIMID, ignoring case; an
	 * empty SIMID with a NewSIMID set counts as changed.
	 */
	public boolean SIMChanged() {
		if (!Utils.cStr(getPS(Constants.NewSIMID)).equals("") && !Utils.cStr(getPS(Constants.SIMID)).equalsIgnoreCase(Utils.cStr(getPS(Constants.NewSIMID))))
			return true;
		return false;
	}

	public boolean IsRoaming() {
		return Utils.cBool(getPS(Constants.IsRoaming));
	}

	/**
	 * Stores each "key~value" pair from a "!"-joined payload without the follow-up work
	 * loadPSValues does. For "a~1!b!c~3~x", a gets "1", b is skipped because it has no value, and
	 * c gets "3" with the extra field ignored. Pairs with an empty key are skipped too.
	 */
	public void loadPSValues_JustValues(String strAllPSValues, Context context, String strCallingMethod) {
		try {
			Utils.Log(TAG, "loadPSValues_JustValues strCallingMethod = " + Utils.cStr(strCallingMethod));
			Utils.Log(TAG, "loadPSValues_JustValues strAllPSValues = " + Utils.cStr(strAllPSValues));
			if (!Utils.cStr(strAllPSValues).equalsIgnoreCase("")) {
				strAllPSValues = strAllPSValues.trim();
				Vector<String> pairs = Utils.split(strAllPSValues, '!');
				String pair;
				int i = 0;
				String strTmpKey = "";
				String strTmpVal = "";
				while (i < pairs.size()) {
					pair = Utils.cStr(pairs.elementAt(i));
					Vector<String> kv = Utils.split(pair, '~');
					if (kv.size() >= 2) {
						strTmpKey = Utils.cStr(kv.elementAt(0));
						strTmpVal = Utils.cStr(kv.elementAt(1));
						if (!strTmpKey.equalsIgnoreCase("")) {
							setPS(strTmpKey, strTmpVal);
						}
					}
					i++;
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "loadPSValues_JustValues", ex);
		}
	}

	/**
	 * Stores a server payload in the same "!" and "~" format, then reacts to what changed. It
	 * returns "" on success, or "fail - loadPSValues Err = " plus the message when an exception
	 * escapes the inner handlers, as a null strCallingMethod would. PS_Install skips most side
	 * effects and forces the enabled flag to false. PS_ReInstall and PS_LastSync add shortcut,
	 * plugin and certificate work, and Install, ReInstall and StatsVersionCheck loads never
	 * disable the app.
	 */
	public String loadPSValues(String strAllPSValues, String strCallingMethod, Context context, String strAdmin) {
		try {
			// Note: Changes here may have to be replicated in loadPSRoaming too
			if (strAllPSValues == null)
				strAllPSValues = "";
			else
				strAllPSValues = strAllPSValues.trim();
			Utils.Log(TAG, "****** DC (from:" + strCallingMethod + ") loadPSValues: " + strAllPSValues);
			Utils.Log(TAG, "****** DC (AppVersion) loadPSValues: " + Utils.cStr(getPS(Constants.AppVersion)));
			boolean bHasWifiConfigKeys = false;
			boolean bHasRestKeys = false;
			boolean bHasGeoKeys = false;
			boolean bHasCamKeys = false;
			boolean bHasEncKeys = false;
			boolean bHasSamsungAppUpdateVersionNoKeys = false;
			boolean bHasBrowserFavKeys = false;
			boolean bHasSvcKeys = false;
			boolean bHasRoamKeys = false;
			boolean bHasHomeHeaderKeys = false;
			boolean bHasPassKeys = false;
			boolean bHasSecKeys = false;
			// Snapshot taken before any value is written. Later steps compare it with the new
			// values to decide whether alarms start, update or stop, and whether images or
			// password settings changed.
			boolean bGPSWasEnabled = IsGPSEnabled();
			boolean bRTUMWasEnabled = IsRTUMEnabled();
			boolean bRTUMDataLogsWasEnabled = IsRTUMDataLogsEnabled();
			String strHomeLogo = Utils.cStr(getPS(CustomBrandingSPConstants.HomeLogo));
			String strHomeBGPortraitImg = Utils.cStr(getPS(CustomBrandingSPConstants.HomeBGPortraitImg));
			String strHomeBGLandscapeImg = Utils.cStr(getPS(CustomBrandingSPConstants.HomeBGLandscapeImg));
			String strExistingPeriodicPollInterval = Utils.cStr(getPS(Constants.PeriodicPollInterval));
			String strExistingPeriodicPollTime = Utils.cStr(getPS(Constants.PeriodicPollTime));
			String strExistingRTUMInterval = Utils.cStr(getPS(RTUMSPConstants.RTUMInterval));
			String strExistingRTUMTime = Utils.cStr(getPS(RTUMSPConstants.RTUMTime));
			String strExistingRTUMDataCaptureInterval = Utils.cStr(getPS(RTUMSPConstants.RTUMDataCaptureInterval));
			String strExistingGPSCaptureInterval = Utils.cStr(getPS(LocationSPConstants.GPSCaptureInterval));
			String strExistingGPSSendInterval = Utils.cStr(getPS(LocationSPConstants.GPSSendInterval));
			String strExistingAppPasswordRegEx = Utils.cStr(getPS(PasswordSPConstants.AppPasswordRegEx));
			String strExistingAppPasswordPolicy = Utils.cStr(getPS(PasswordSPConstants.AppPasswordPolicy));
			String strExistingAppPasswordTimeOut = Utils.cStr(getPS("appPasswordTimeOut"));
			String strExistingAppUpdateVersionNo = Utils.cStr(getPS(Constants.AppUpdateVersionNo));
			String strExistingAppUpdateVersionNoSamsung = "";
			boolean bALPAlreadyEnabled = false;
			boolean bHasPollKeys = false;
			boolean bHasGPSSendIntervalKeys = false;
			boolean bHasRTUMIntervalKeys = false;
			boolean bHasRTUMDataKeys = false;
			boolean bHasGPSCaptureIntervalKeys = false;
			// Despite its name, this flag is set from the device type, not from the payload: it is
			// true whenever SamsungUtils.isSamsungDevice() is, even if no version keys arrive.
			if (SamsungUtils.isSamsungDevice()) {
				strExistingAppUpdateVersionNoSamsung = Utils.cStr(getPS("appupdateversionnosamsung"));
				bHasSamsungAppUpdateVersionNoKeys = true;
			}

			if (!strAllPSValues.equalsIgnoreCase("")) {
				Vector<String> pairs = Utils.split(strAllPSValues, '!');
				String pair;
				int i = 0;
				String strTmpKey = "";
				String strTmpVal = "";
				while (i < pairs.size()) {
					pair = Utils.cStr(pairs.elementAt(i));
					Vector<String> kv = Utils.split(pair, '~');
					if (kv.size() >= 2) {
						strTmpKey = Utils.cStr(kv.elementAt(0));
						strTmpVal = Utils.cStr(kv.elementAt(1));

						// Saves the previous favourites under DefaultBrowserFavs_Before before
						// this pair overwrites them, so the old list survives the overwrite below.
						if (strTmpKey.equalsIgnoreCase(BrowserSPConstants.DefaultBrowserFavs)) {
							String strOldValue = Utils.cStr(getPS(BrowserSPConstants.DefaultBrowserFavs));
							setPS(BrowserSPConstants.DefaultBrowserFavs_Before, strOldValue);
							bHasBrowserFavKeys = true;
						}

						// During PS_Install the enabled flag is stored as "false" whatever the
						// server sent.
						if (strTmpKey.equalsIgnoreCase(Constants.IsApplicationEnabled) && strCallingMethod.equalsIgnoreCase(Constants.PS_Install))
							setPS(Constants.IsApplicationEnabled, "false");
						else {
							// The plugin version keys are stored only where
							// SamsungUtils.isSamsungDevice() is true. Elsewhere either key resets
							// both to "0" and "", so no plugin update is left pending on those
							// devices.
							if ((!strTmpKey.equalsIgnoreCase("appupdateversionsamsung") && !strTmpKey.equalsIgnoreCase("appupdateversionnosamsung")) || bHasSamsungAppUpdateVersionNoKeys)
								setPS(strTmpKey, strTmpVal);
							else {
								setPS("appupdateversionsamsung", "0");
								setPS("appupdateversionnosamsung", "");
							}
						}

						// These flags record which groups of keys arrived, matched ignoring case;
						// they gate the follow-up work after the loop.
						if (strTmpKey.equalsIgnoreCase("issamsungpluginenabled"))
							bHasSvcKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.PSIsRoaming) || strTmpKey.equalsIgnoreCase(Constants.PSCurrentCountryIso))
							bHasRoamKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.IsSecurityEnabled))
							bHasSecKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.IsWifiConfigEnabled))
							bHasWifiConfigKeys = true;
						if (strTmpKey.equalsIgnoreCase(EncryptionSPConstants.IsEncryptionEnabled) || strTmpKey.equalsIgnoreCase(EncryptionSPConstants.DA_StorageEncryption))
							bHasEncKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.PeriodicPollInterval) || strTmpKey.equalsIgnoreCase(Constants.PeriodicPollTime))
							bHasPollKeys = true;
						if (strTmpKey.equalsIgnoreCase(RTUMSPConstants.RTUMInterval) || strTmpKey.equalsIgnoreCase(RTUMSPConstants.RTUMTime))
							bHasRTUMIntervalKeys = true;
						if (strTmpKey.equalsIgnoreCase(RTUMSPConstants.RTUMDataCaptureInterval))
							bHasRTUMDataKeys = true;
						if (strTmpKey.equalsIgnoreCase(LocationSPConstants.GPSCaptureInterval))
							bHasGPSCaptureIntervalKeys = true;
						if (strTmpKey.equalsIgnoreCase(LocationSPConstants.GPSSendInterval))
							bHasGPSSendIntervalKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.RestrictedPackages) || strTmpKey.equalsIgnoreCase(Constants.RestrictedPackageFences))
							bHasRestKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.GeoFences))
							bHasGeoKeys = true;
						if (strTmpKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeHeader))
							bHasHomeHeaderKeys = true;
						if (strTmpKey.equalsIgnoreCase(Constants.IsSettingsEnabled))
							bHasCamKeys = true;
						if (strTmpKey.equalsIgnoreCase(PasswordSPConstants.IsAppPasswordEnabled))
							bHasPassKeys = true;

						if (strTmpKey.equalsIgnoreCase("isalpenabled"))
							bALPAlreadyEnabled = true;
					}
					i++;
					strTmpKey = "";
					strTmpVal = "";
				}

				try {
					// Roaming values from the payload are mirrored into IsRoaming and
					// CurrentNetworkCountryCode only on non-GSM phones, and international roaming
					// clears national roaming. A failure here is logged and the load continues.
					TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (bHasRoamKeys && tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
						setPS(Constants.IsRoaming, Utils.cBool(getPS(Constants.PSIsRoaming)));
						setPS(Constants.CurrentNetworkCountryCode, Utils.cStr(getPS(Constants.PSCurrentCountryIso)));
						if (Utils.cBool(getPS(Constants.PSIsRoaming)))    //if roaming is true then automatically set national roaming to false as it is Internation-Roaming...
							setPS(Constants.IsRoamingNational, "false");
						Utils.Log(TAG, "DataContext PS IsRoaming: " + Utils.cStr(getPS(Constants.IsRoaming)));
						Utils.Log(TAG, "DataContext PS CurrentNetworkCountryCode: " + Utils.cStr(getPS(Constants.CurrentNetworkCountryCode)));
					}
				} catch (Exception ex) {
					Utils.LogError(TAG, "loadPSValues Roaming", ex);
				}

				// This whole block is skipped during PS_Install; each step has its own try, so one
				// failure does not stop the steps after it.
				if (!strCallingMethod.equalsIgnoreCase(Constants.PS_Install)) {
					try {
						if (bHasBrowserFavKeys) {
							Utils.Log(TAG, "DC bHasBrowserFavKeys - calling UpdateBrowserFavs");
							MDMAppWidgets.UpdateBrowserFavs(context);
						} else
							Utils.Log(TAG, "DC bHasBrowserFavKeys - not there");
					} catch (Exception ex) {
						Utils.LogError(TAG, "loadPSValues UpdateBrowserFavs", ex);
					}

					try {
						// Either restriction keys or the settings key cause the camera policy to
						// be re-applied through DAUtils.
						if (bHasRestKeys || bHasCamKeys) {
							Utils.Log(TAG, "DC bHasRestKeys - calling SetDACamera");
							DAUtils.SetDACameraDisabled(strCallingMethod, context);
						} else
							Utils.Log(TAG, "DC bHasRestKeys - not there");
					} catch (Exception ex) {
						Utils.LogError(TAG, "loadPSValues SetDACameraDisabled", ex);
					}

					try {
						if (bHasWifiConfigKeys) {
							DAUtils.UpdateWifiConfig(strCallingMethod, context);
							Utils.Log(TAG, "PS UpdateWifiConfig. updated.");
						} else
							Utils.Log(TAG, "PS bHasWifiConfigKeys - not there");
					} catch (Exception ex) {
						Utils.LogError(TAG, "loadPSValues UpdateWifiConfig", ex);
					}

					try {
						// After refreshing the encryption status, the encryption activity is shown
						// while encryption is still pending.
						if (bHasEncKeys) {
							EncryptionUtils.UpdateStorageEncryptionStatus(context, false);
							if (StorageEncryption_Pending())
								EncryptionUtils.showEncryptionActivity(context);
							Utils.Log(TAG, "PS UpdateStorageEncryptionStatus. updated.");
						} else
							Utils.Log(TAG, "PS bHasEncKeys - not there");
					} catch (Exception ex) {
						Utils.LogError(TAG, "loadPSValues UpdateStorageEncryptionStatus", ex);
					}

					try {
						if (bHasGeoKeys) {
							if (!strCallingMethod.equalsIgnoreCase(Constants.PS_Install))
								DAUtils.UpdateFenceAlerts("pschange", context);
						} else
							Utils.Log(TAG, "DC bHasGeoKeys - not there");
					} catch (Exception ex) {
						Utils.LogError(TAG, "loadPSValues UpdateFenceAlerts", ex);
					}

					// Browser shortcuts are rebuilt only for reinstall and last-sync loads, and
					// only while the app is enabled.
					if (strCallingMethod.equalsIgnoreCase(Constants.PS_ReInstall) || strCallingMethod.equalsIgnoreCase(Constants.PS_LastSync)) {
						if (IsApplicationEnabled()) {
							Utils.Log(TAG, "updating shortcuts from PS");
							BrowserUtils.createShortcut(context, "favs");
						}
					}

					// Where SamsungUtils.isSamsungDevice() is true, reinstall and last-sync loads
					// always forward the settings to the plugin; other callers forward them only
					// when the app has ended up disabled.
					if (bHasSamsungAppUpdateVersionNoKeys && (!strCallingMethod.equalsIgnoreCase(Constants.PS_Install))) {
						if ((strCallingMethod.equalsIgnoreCase(Constants.PS_ReInstall)) || (strCallingMethod.equalsIgnoreCase(Constants.PS_LastSync)))
							SamsungUtils.SendIntent_Samsung_PS(context, DataContext.this, strCallingMethod);
						else {
							if (!Utils.cBool(getPS(Constants.IsApplicationEnabled)))
							{
								SamsungUtils.SendIntent_Samsung_PS(context, DataContext.this, strCallingMethod);
							}
						}

					}

					// Needs SamsungUtils.isSamsungDevice() to be true and the payload to contain
					// "issamsungpluginenabled". A pending plugin update is checked against the
					// installed version, and reinstall or last-sync loads also send the app list
					// and certificates to the plugin.
					if (bHasSamsungAppUpdateVersionNoKeys && (bHasSvcKeys) && (!strCallingMethod.equalsIgnoreCase(Constants.PS_Install))) {
						if (Utils.cBool(getPS("appupdateversionsamsung")))
							UpdateSamsungVersionKeys(context);
						if (strCallingMethod.equalsIgnoreCase(Constants.PS_ReInstall) || strCallingMethod.equalsIgnoreCase(Constants.PS_LastSync)) {
							Utils.Log(TAG, "GetApplicationListForSamsung in");
							ApplicationsInfo app_info = NetworkUtils.GetApplicationListForSamsung(context);
							if (app_info != null) {
								Utils.Log(TAG, "GetApplicationListForSamsung success");
								SamsungUtils.SendIntent_Samsung_AppList(context, DataContext.this, "applist", "AMTELMDM_DC", app_info, "", "1");
								Utils.Log(TAG, "GetApplicationListForSamsung send");
							}

							// Certificate entries are split on CertListSep, and each entry on
							// CertPairSep into URL, name, password, mode and type, each passed
							// through Utils.GetDecryptedPSValue. Missing trailing fields stay "",
							// and an entry without a name is skipped. Each remaining entry starts
							// its own PSCertAsyncTask, so downloads run off this thread and may
							// finish after loadPSValues returns.
							if (Utils.IsDataSvcAvailable(context)) {
								NetworkUtils.GetAddRemoveCertificatesPSByID();
								String strAddRemoveCertFiles = getPS(Constants.AddRemoveCertFiles);
								String[] arrCfs = strAddRemoveCertFiles.split(Constants.CertListSep);
								String strCertURL = "";
								String strCertName = "";
								String strCertPwd = "";
								String strCertMode = "";
								String strCertType = "";
								String[] arrCEs;
								Utils.Log(TAG, "Samsung cert feed certs count = " + arrCfs.length);
								for (int j = 0; j < arrCfs.length; j++) {
									strCertURL = "";
									strCertName = "";
									strCertPwd = "";
									strCertMode = "";
									strCertType = "";
									if (!arrCfs[j].equals(""))        // skip empty entries
									{
										String strCF = arrCfs[j];
										arrCEs = strCF.split(Constants.CertPairSep);
										// split on a non-empty string returns at least one
										// element, so index 0 is present for every entry that
										// reaches here.
										strCertURL = Utils.GetDecryptedPSValue(arrCEs[0]);
										if (arrCEs.length > 1)
											strCertName = Utils.GetDecryptedPSValue(arrCEs[1]);
										if (arrCEs.length > 2)
											strCertPwd = Utils.GetDecryptedPSValue(arrCEs[2]);
										if (arrCEs.length > 3)
											strCertMode = Utils.GetDecryptedPSValue(arrCEs[3]);
										if (arrCEs.length > 4)
											strCertType = Utils.GetDecryptedPSValue(arrCEs[4]);

										if (!strCertName.equals("")) {
											Utils.Log(TAG, "Samsung cert feed cert url = " + strCertURL);
											Utils.Log(TAG, "Samsung cert feed cert name,mode,type = " + strCertName + ", " + strCertMode + ", " + strCertType);

											PSCertAsyncTask task = new PSCertAsyncTask(context, DataContext.this, strCertURL, strCertName, strCertPwd, strCertMode, strCertType);
											task.execute(new Object[]{"certopen"});
										}
									}
								}
							}
						}
					}

					try {
						// Launcher work happens only when the payload itself contained
						// "isalpenabled" and the app is enabled; informALP then runs even when the
						// stored launcher flag is false.
						if (bALPAlreadyEnabled && Utils.cBool(getPS(Constants.IsApplicationEnabled))) {
							Utils.Log(TAG, "SP has isalpenabled = " + getPS("isalpenabled"));
							// Install, reinstall and version-check loads never start a launcher
							// download. The boolean given to downloadLauncherApp depends on
							// whether the plugin can install apps silently.
							if (Utils.cBool(getPS("isalpenabled")) && !strCallingMethod.equalsIgnoreCase(Constants.PS_Install) && !strCallingMethod.equalsIgnoreCase(Constants.PS_ReInstall) && !strCallingMethod.equalsIgnoreCase(Constants.PS_StatsVersionCheck)) {
								boolean bALPInstalled = LauncherUtils.isLauncherAppInstalled(DataContext.this);
								Utils.Log(TAG, "Ping isALPInstalled" + bALPInstalled);
								if (!bALPInstalled) {
									if (SamsungUtils.canSamsungPluginSilentlyInstallApps(DataContext.this)) {
										LauncherUtils.downloadLauncherApp(false, context, null);
									} else
										LauncherUtils.downloadLauncherApp(true, context, null);
								}
							}
							LauncherUtils.informALP(context);
						}
					} catch (Exception ex) {
						Utils.LogError(TAG, "loadPSValues ALP", ex);
					}
				}

				// AlarmUtils receives the poll interval and time captured before the load,
				// together with the store holding the new ones.
				if (bHasPollKeys)
					AlarmUtils.updatePingAlarm(DataContext.this, strExistingPeriodicPollInterval, strExistingPeriodicPollTime);

				// GPS alarms are started when GPS was switched on by this load, updated with the
				// pre-load intervals when it was already on, and stopped otherwise. This runs for
				// every caller, including PS_Install.
				if (IsGPSEnabled()) {
					Utils.Log(TAG, "IsGPSEnabled =  true");
					if (!bGPSWasEnabled) {
						Utils.Log(TAG, "IsGPSEnabled start alarm");
						AlarmUtils.StartAlarmService_GPS(null);
					} else {
						Utils.Log(TAG, "IsGPSEnabled update alarm");
						AlarmUtils.UpdateAlarmServices_GPSCapture(DataContext.this, bHasGPSCaptureIntervalKeys, strExistingGPSCaptureInterval);
						AlarmUtils.UpdateAlarmServices_GPSSend(DataContext.this, bHasGPSSendIntervalKeys, strExistingGPSSendInterval);
					}
				} else
					AlarmUtils.StopAlarmService_GPS(context, null, true);

				// RTUM follows the same start, update or stop pattern, with data-log capture
				// handled inside it. When RTUM is off only StopAlarmService_RTUM is called, not
				// the separate data-capture stop.
				if (IsRTUMEnabled()) {
					if (!bRTUMWasEnabled) {
						RTUMUtils.GetScheduledRTUMTime(true);
					} else {
						AlarmUtils.UpdateAlarmServices_RTUM(DataContext.this, bHasRTUMIntervalKeys, strExistingRTUMInterval, strExistingRTUMTime);
					}

					if (IsRTUMDataLogsEnabled()) {
						if (!bRTUMDataLogsWasEnabled) {
							AlarmUtils.StartAlarmService_RTUMData(strCallingMethod, context, Utils.cStr(getPS(RTUMSPConstants.RTUMDataCaptureInterval)));
							Utils.Log(TAG, "PS StartAlarmService_RTUMData. interval = " + Utils.cStr(getPS(RTUMSPConstants.RTUMDataCaptureInterval)));
						} else {
							AlarmUtils.UpdateAlarmServices_RTUMData(DataContext.this, context, bHasRTUMDataKeys, strExistingRTUMDataCaptureInterval);
							Utils.Log(TAG, "PS UpdateAlarmServices_RTUMData. updated. interval = " + Utils.cStr(getPS(RTUMSPConstants.RTUMDataCaptureInterval)));
						}
					} else {
						AlarmUtils.StopAlarmService_RTUMDataCapture(context);
					}
				} else
					AlarmUtils.StopAlarmService_RTUM(context);

				// Records the installed app version whenever it differs from the stored one.
				Utils.Log(TAG, "DC AppVersion = " + AppUtils.getCurrentMDMAppVersion(context));
				if (!Utils.cStr(getPS(Constants.AppVersion)).equalsIgnoreCase(AppUtils.getCurrentMDMAppVersion(context)))
					setPS(Constants.AppVersion, AppUtils.getCurrentMDMAppVersion(context));

				// Each downloaded-version marker is cleared unless it equals the target version
				// captured before this load. Where no plugin target was captured, that value is
				// "", so any non-empty plugin marker is cleared.
				if (!strExistingAppUpdateVersionNo.equalsIgnoreCase(Utils.cStr(getPS(Constants.AppUpdateVersionNo_Downloaded))))
					setPS(Constants.AppUpdateVersionNo_Downloaded, "");
				if (!strExistingAppUpdateVersionNoSamsung.equalsIgnoreCase(Utils.cStr(getPS("appupdateversionnodownloadedsamsung"))))
					setPS("appupdateversionnodownloadedsamsung", "");

				// The image update receives the logo and background names captured before the
				// load, while the store already holds the new ones.
				if (bHasHomeHeaderKeys) {
					HomeImageUtils.updateHomeImages(strHomeLogo, strHomeBGLandscapeImg, strHomeBGPortraitImg);
				}

				// On install the device password policy is queried; on other loads the policy is
				// updated only if the regular expression, the policy or the timeout text changed.
				if (bHasPassKeys) {
					if (strCallingMethod.equalsIgnoreCase(Constants.PS_Install))
						AppPasswordUtils.queryPwdPolicy(context, DataContext.this);// query device password policy
					else {
						String strNewAppPasswordRegEx = Utils.cStr(getPS(PasswordSPConstants.AppPasswordRegEx));
						String strNewAppPasswordPolicy = Utils.cStr(getPS(PasswordSPConstants.AppPasswordPolicy));
						String strNewAppPasswordTimeOut = Utils.cStr(getPS("appPasswordTimeOut"));
						if (!strExistingAppPasswordRegEx.equals(strNewAppPasswordRegEx) || !strExistingAppPasswordPolicy.equals(strNewAppPasswordPolicy) || !strExistingAppPasswordTimeOut.equals(strNewAppPasswordTimeOut))
							AppPasswordUtils.updatePwdPolicy(context, DataContext.this);
					}
				}

				Utils.Log(TAG, "DC checking IsApplicationEnabled " + IsApplicationEnabled());
				// A disabled app is torn down through Utils.DisableApp, except during install,
				// reinstall and version-check loads, which leave the store as it is.
				if (!IsApplicationEnabled()) {
					boolean bClearPS = true;
					if ((strCallingMethod.equalsIgnoreCase(Constants.PS_Install)) || (strCallingMethod.equalsIgnoreCase(Constants.PS_ReInstall)) || (strCallingMethod.equalsIgnoreCase(Constants.PS_StatsVersionCheck)))
						bClearPS = false;
					Utils.Log(TAG, "DC checking bClearPS " + bClearPS);
					Utils.Log(TAG, "DC checking strFrom " + strCallingMethod);
					if (bClearPS) {
						Utils.DisableApp(context, bClearPS);
					}
				}
			}

			// Runs even for an empty payload: the feed of each add-on that is switched off is
			// emptied, and decrypted content files are deleted when the documents add-on is off.
			if (IsApplicationEnabled()) {
				if (!Utils.cBool(getPS(Constants.IsDocumentsAddonEnabled))) {
					ContentUtils.deleteDecryptedContentFiles("allfiles");
					setPS(Content.contentFeed, "");
				}

				if (!Utils.cBool(getPS(Constants.IsCorporateAppsAddonEnabled))) {
					setPS(Content.mktAppFeed, "");
				}

				if (!Utils.cBool(getPS(Constants.IsEnterpriseAppsAddonEnabled))) {
					setPS(Content.eAppFeed, "");
				}
			}

			// Last-sync loads also check for app updates, even when the payload is empty.
			if (strCallingMethod.equalsIgnoreCase(Constants.PS_LastSync))
				AppUtils.CheckAppUpdates_Notification("psupdates", DataContext.this);

			// Only a non-empty payload can set bHasSecKeys; a failure while updating the policy is
			// logged and does not turn the result into a failure.
			if (bHasSecKeys) {
				try {
					DAUtils.UpdatePasswordPolicy(context);

					if (IsApplicationEnabled())
						SecurityUtils.showDevicePwdMessageActivity(Utils.GetContext(null));

				} catch (Exception ex) {
					Utils.LogError(TAG, "loadPSValues UpdatePasswordPolicy", ex);
				}
			}

			return "";
		} catch (Exception ex) {
			String strResult = "fail - loadPSValues Err = " + ex.getMessage();
			Utils.LogError(TAG, "loadPSValues", ex);
			return strResult;
		}
	}

	/**
	 * Clears the pending plugin update flag and target when the installed plugin already matches
	 * the target, ignoring case, or when Utils.IsNewVersion does not rate the target as newer. An
	 * empty installed version leaves both keys untouched.
	 */
	public void UpdateSamsungVersionKeys(Context context) {
		try {
			if (context == null)
				context = Utils.GetContext(null);
			if (Utils.cBool(getPS("appupdateversionsamsung"))) {
				String strNewVersion = AppUtils.GetPluginVersion("com.norledex.mdm.samsung");

				if (!strNewVersion.equals("")) {
					if (strNewVersion.equalsIgnoreCase(getPS("appupdateversionnosamsung"))) {
						setPS("appupdateversionsamsung", "0");
						setPS("appupdateversionnosamsung", "");
					} else if (!Utils.IsNewVersion(getPS("appupdateversionnosamsung"), strNewVersion)) {
						setPS("appupdateversionsamsung", "0");
						setPS("appupdateversionnosamsung", "");
					}
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "UpdateSamsungVersionKeys", ex);
		}
	}

	/**
	 * Handles only the PSIsRoaming and PSCurrentCountryIso keys of a payload and ignores the rest;
	 * GSM phones and empty payloads change nothing. It always returns "", even when a null payload
	 * throws and is logged.
	 */
	public String loadPSRoaming(String strAllPSValues, String strAdmin, Context context) {
		try {
			Context ctxt = context;
			TelephonyManager tManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
			if (!strAllPSValues.equals("") && tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
				strAllPSValues = strAllPSValues.trim();
				Vector<String> pairs = Utils.split(strAllPSValues, '!');
				String pair;
				int i = 0;
				String strTmpKey = "";
				String strTmpVal = "";
				while (i < pairs.size()) {
					pair = Utils.cStr(pairs.elementAt(i));
					Vector<String> kv = Utils.split(pair, '~');
					if (kv.size() >= 2) {
						strTmpKey = Utils.cStr(kv.elementAt(0));
						strTmpVal = Utils.cStr(kv.elementAt(1));

						// Stores the raw value, then the IsRoaming value derived from it; a true
						// roaming value also sets IsRoamingNational to "false".
						if (strTmpKey.equalsIgnoreCase(Constants.PSIsRoaming)) {
							setPS(Constants.PSIsRoaming, strTmpVal);
							setPS(Constants.IsRoaming, Utils.cBool(getPS(Constants.PSIsRoaming)));
							if (Utils.cBool(getPS(Constants.PSIsRoaming)))    //if roaming is true then automatically set national roaming to false as it is Internation-Roaming...
								setPS(Constants.IsRoamingNational, "false");
							Utils.Log(TAG, "DataContext ACK PS IsRoaming: " + Utils.cStr(getPS(Constants.IsRoaming)));
						}
						if (strTmpKey.equalsIgnoreCase(Constants.PSCurrentCountryIso)) {
							setPS(Constants.PSCurrentCountryIso, strTmpVal);
							setPS(Constants.CurrentNetworkCountryCode, Utils.cStr(getPS(Constants.PSCurrentCountryIso)));
							Utils.Log(TAG, "DataContext ACK PS PSCurrentCountryIso: " + Utils.cStr(getPS(Constants.PSCurrentCountryIso)));
						}
					}
					i++;
					strTmpKey = "";
					strTmpVal = "";
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "loadPSRoaming", ex);
		}
		return "";
	}

	/**
	 * This asynctask (background thread) Executes and downloads external certificates from an URL and according to it respective intent will be sent to activate the certificates
	 *
	 */
	class PSCertAsyncTask extends AsyncTask<Object, Void, Object> {

		/**
		 * isCert and bytes hold the download; the other fields are set by the constructor and read
		 * in doInBackground. As a non-static inner class, each task also keeps a reference to its
		 * enclosing DataContext.
		 */
		InputStream isCert = null;
		byte[] bytes = null;
		Context mCon = null;
		DataContext mObjDC = null;
		String mCertFileUrl = "";
		String mCertName = "";
		String mCertPwd = "";
		String mCertMode = "";
		String mCertType = "";

		/**
		 * Only stores the certificate fields; no work starts until execute is called.
		 */
		public PSCertAsyncTask(Context pCon, DataContext pDC, String pCertFileUrl, String pCertName, String pCertPwd, String pCertMode, String pCertType) {
			mCon = pCon;
			mObjDC = pDC;
			mCertFileUrl = pCertFileUrl;
			mCertName = pCertName;
			mCertPwd = pCertPwd;
			mCertMode = pCertMode;
			mCertType = pCertType;
		}

		@Override
		protected Object doInBackground(Object... args) {
			// Locks on this task instance, and each certificate gets a new task, so the lock does
			// not order separate tasks.
			synchronized (this) {
				try {
					// Without a data service nothing is downloaded and nothing is sent.
					if (Utils.IsDataSvcAvailable(mCon)) {
						// An empty URL skips the download, but the intent below is still sent,
						// with bytes left null.
						if (!mCertFileUrl.equals("")) {
							URL myFileUrl = new URL(mCertFileUrl);
							HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
							try {
								conn.setRequestMethod("GET");
								conn.setDoOutput(false);
								conn.connect();

								isCert = conn.getInputStream();
								// The content length is passed as a size hint; HttpURLConnection
								// reports -1 when the server gives none.
								bytes = Utils.getBytesFromInputStream(isCert, conn.getContentLength());
							} finally {
								if (isCert != null)
									isCert.close();
								conn.disconnect();
							}
						}
						// Name, password, mode and type are joined with PackPairSep in that order
						// for the plugin intent.
						String strCertInfo = mCertName + Constants.PackPairSep + mCertPwd + Constants.PackPairSep + mCertMode + Constants.PackPairSep + mCertType;
						SamsungUtils.SendIntent_Samsung_Cert(mCon, mObjDC, "AMTELMDM_DC", "cert", bytes, strCertInfo);
					}
				} catch (Exception ex) {
					Utils.LogError(TAG, "PSCertAsyncTask", ex);
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}
}
