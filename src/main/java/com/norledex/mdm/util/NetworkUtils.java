package com.norledex.mdm.util;

import android.content.Context;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.AppCatalogItems;
import com.norledex.mdm.common.AppItems;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.common.ComplexMore;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.samsung.common.ApplicationsInfo;

import org.ksoap2.serialization.SoapObject;

/**
 * The app's requests to its server. Each method sends the SOAP method of its own name in
 * Constants.serviceNamespace, carrying the device's identity (DBName, PhoneID) and then what the
 * caller hands in, through the Server wrapper for the reply's type. The reply is returned as
 * Server gives it: null when the call fails.
 */
public class NetworkUtils {

	/**
	 * The request for a method: the device's identity first, then the name/value pairs given.
	 */
	private static SoapObject Request(String strMethod, String... nameValues) {
		SoapObject request = new SoapObject(Constants.serviceNamespace, strMethod);
		DataContext dc = new DataContext();
		request.addProperty("DBName", dc.DBName());
		request.addProperty("PhoneID", dc.TIMSPhoneID());
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			request.addProperty(nameValues[i], nameValues[i + 1]);
		return request;
	}

	private static boolean IsSuccess(Complex c) {
		return c != null && c.name.equalsIgnoreCase("success");
	}

	public static Complex UpdateMyLastSyncDateTime(Context c, String strDeviceDetails, String strStatCodes, String strMsgID) {
		return Server.MakeWebServiceCall(Request("UpdateMyLastSyncDateTime", "DeviceDetails", strDeviceDetails, "StatCodes", strStatCodes, "MessageID", strMsgID));
	}

	/**
	 * The first run: the server checks the user's credentials; a "success" reply carries the
	 * device's first settings (DBName, PhoneID, modules), an other reply the reason in its value.
	 */
	public static Complex ValidateDevice(Context c, String strUserID, String strPassword, String strAccountCode) {
		return Server.MakeWebServiceCall(Request("ValidateDevice", "UserID", strUserID, "Password", strPassword, "AccountCode", strAccountCode));
	}

	public static Complex GetPSOnAppUpdates(String strFrom) {
		return Server.MakeWebServiceCall(Request("GetPSOnAppUpdates", "From", strFrom));
	}

	public static Complex AcknowledgeServerForUpdates(String strAckStatus) {
		return Server.MakeWebServiceCall(Request("AcknowledgeServerForUpdates", "Status", strAckStatus));
	}

	public static Complex CheckForAppUpdates(Context c, String strVersions) {
		return Server.MakeWebServiceCall(Request("CheckForAppUpdates", "Versions", strVersions));
	}

	public static Complex AcknowledgeAppPushServer(String strAppLogID, String strStatus) {
		return Server.MakeWebServiceCall(Request("AcknowledgeAppPushServer", "AppLogID", strAppLogID, "Status", strStatus));
	}

	public static Complex AcknowledgeServer(String strOrderID, String strStatus) {
		return Server.MakeWebServiceCall(Request("AcknowledgeServer", "OrderID", strOrderID, "Status", strStatus));
	}

	public static Complex UpdateDeviceSettings(Context c, String strSettings) {
		return Server.MakeWebServiceCall(Request("UpdateDeviceSettings", "Settings", strSettings));
	}

	public static Complex NotifySIMChange(String strNewSIMID, String strPhoneNumber, String strCarrier) {
		return Server.MakeWebServiceCall(Request("NotifySIMChange", "SIMID", strNewSIMID, "PhoneNumber", strPhoneNumber, "Carrier", strCarrier));
	}

	public static Complex NotifyIntlRoaming(Context c, String strNetworkISO, String strIsRoaming) {
		return Server.MakeWebServiceCall(Request("NotifyIntlRoaming", "NetworkCountryISO", strNetworkISO, "IsRoaming", strIsRoaming));
	}

	public static Complex UpdateGPSLogs(Context c, String strGPSLogs) {
		return Server.MakeWebServiceCall(Request("UpdateGPSLogs", "GPSLogs", strGPSLogs));
	}

	public static Complex UpdateRTUMLogs(Context c, String strUsage, String strCallLog, String strDataLog, String strRef) {
		return Server.MakeWebServiceCall(Request("UpdateRTUMLogs", "Usage", strUsage, "CallLog", strCallLog, "DataLog", strDataLog, "Ref", strRef));
	}

	public static Complex NotifyUnSecureWiFi(Context c, String strSettings) {
		return Server.MakeWebServiceCall(Request("NotifyUnSecureWiFi", "Settings", strSettings));
	}

	/**
	 * True when the server took the log, so the caller may clear it.
	 */
	public static boolean UpdateAuditLogs(String strAuditLog) {
		return IsSuccess(Server.MakeWebServiceCall(Request("UpdateAuditLogs", "AuditLog", strAuditLog)));
	}

	/**
	 * strSettings may be null (device admin disabled); it is sent as nil.
	 */
	public static Complex UpdateProfileSettings(Context c, String strSettings) {
		return Server.MakeWebServiceCall(Request("UpdateProfileSettings", "Settings", strSettings));
	}

	public static Complex UpdateModuleSettings(Context c, String strSettings) {
		return Server.MakeWebServiceCall(Request("UpdateModuleSettings", "Settings", strSettings));
	}

	public static Complex UpdateTermsSettings(Context c, String strSettings) {
		return Server.MakeWebServiceCall(Request("UpdateTermsSettings", "Settings", strSettings));
	}

	/**
	 * Asks the server to reset the app password; the server later pushes the reset order.
	 */
	public static Complex RequestAppPasswordReset(Context c) {
		return Server.MakeWebServiceCall(Request("RequestAppPasswordReset"));
	}

	public static AppItems GetMarketAppsByCategory(String strCategory) {
		return Server.MakeWebServiceCall_App(Request("GetMarketAppsByCategory", "Category", strCategory));
	}

	public static CatalogItems GetDocumentsByCategory(String strCategory) {
		return Server.MakeWebServiceCall_Catalog(Request("GetDocumentsByCategory", "Category", strCategory));
	}

	public static AppCatalogItems GetEnterpriseAppsByCategory(String strCategory) {
		return Server.MakeWebServiceCall_AppCatalog(Request("GetEnterpriseAppsByCategory", "Category", strCategory));
	}

	/**
	 * strVersion is what the caller has: the image's URL from DataContext.GetHomeImageURL.
	 */
	public static ComplexMore GetHomeImageByID(String strVersion, String strImgID) {
		return Server.MakeWebServiceCall_ComplexMore(Request("GetHomeImageByID", "Version", strVersion, "ImageID", strImgID));
	}

	public static ApplicationsInfo GetApplicationListForSamsung(Context c) {
		return Server.MakeWebServiceCall_ApplicationsInfo(Request("GetApplicationListForSamsung"));
	}

	/**
	 * On success the certificate list (value) is stored under Constants.CertFiles, where the
	 * certificates screen reads it. Returns the reply's name, or "fail" when there is no reply.
	 */
	public static String GetCertificatesPSByID() {
		Complex c = Server.MakeWebServiceCall(Request("GetCertificatesPSByID"));
		if (IsSuccess(c))
			new DataContext().setPS(Constants.CertFiles, c.value);
		return c == null ? "fail" : c.name;
	}

	/**
	 * On success the list of certificates to add or remove (value) is stored under
	 * Constants.AddRemoveCertFiles, where DataContext reads it next.
	 */
	public static Complex GetAddRemoveCertificatesPSByID() {
		Complex c = Server.MakeWebServiceCall(Request("GetAddRemoveCertificatesPSByID"));
		if (IsSuccess(c))
			new DataContext().setPS(Constants.AddRemoveCertFiles, c.value);
		return c;
	}
}
