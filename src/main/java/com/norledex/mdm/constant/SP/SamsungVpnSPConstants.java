/*
 * Gives the string keys for VPN profile settings: IPSec and L2TP secrets, server and login,
 * routing and DNS lists, and always-on and user-change permissions. IsVPNModuleEnabled and the
 * four allow keys are not final, while every other field is.
 */
package com.norledex.mdm.constant.SP;

public class SamsungVpnSPConstants {
	public static String IsVPNModuleEnabled = "isvpnmoduleenabled";

	public static final String IPSecPreSharedKey = "ipsecpresharedkey";
	public static final String IPSecUserCertificate = "ipsecusercertificate";
	public static final String IPSecCaCertificate = "ipseccacertificate";

	public static final String PPTPEncryptionEnable = "pptpencryptionenable";
	/**
	 * L2TPSecretEnable and L2TPSecret are separate keys, so setting one does not set the other.
	 */
	public static final String L2TPSecretEnable = "l2tpsecretenable";
	public static final String L2TPSecret = "l2tpsecret";

	public static final String VpnProfileName = "vpnprofilename";
	public static final String VpnServer = "vpnserver";
	public static final String VpnUsrName = "vpnusrname";
	public static final String VpnPassword = "vpnpassword";
	public static final String VpnType = "vpntype";

	public static final String forwardRoutes = "forwardroutes";
	public static final String searchDomains = "searchdomains";
	public static final String dnsServers = "dnsservers";

	public static final String ipsecIdentifier = "ipsecidentifier";

	public static String allowAlwaysOnProfile = "allowalwaysonprofile";
	public static String allowUserSetAlwaysOn = "allowusersetalwayson";
	public static String allowUserChangeProfiles = "allowuserchangeprofiles";
	public static String allowUserAddProfiles = "allowuseraddprofiles";

}
