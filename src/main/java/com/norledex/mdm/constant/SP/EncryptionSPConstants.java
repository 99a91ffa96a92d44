/*
 * Stored keys for storage-encryption state, plus four lowercase status words compared as exact
 * strings, so "Active" would not equal encryption_active.
 */
package com.norledex.mdm.constant.SP;

public class EncryptionSPConstants {
	public static String IsEncryptionEnabled = "isencryptionenabled";
	public static String DA_StorageEncryption_Pending = "dastorageencryptionpending";
	public static String DA_StorageEncryption = "dastorageencryption";
	public static String encryption_unsupported = "unsupported";
	public static String encryption_inactive = "inactive";
	public static String encryption_activating = "activating";
	public static String encryption_active = "active";

}
