package com.norledex.mdm.constant;

public class PermissionConstants {
	//Exchange related
	public static final String Samsung_Exchange = "com.norledex.mdm.Samsung_Exchange";
}
