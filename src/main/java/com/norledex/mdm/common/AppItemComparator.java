/*
 * Orders AppItem objects by app name, using case-sensitive String comparison.
 */
package com.norledex.mdm.common;

import java.util.Comparator;

class AppItemComparator implements Comparator<AppItem> {
	public int compare(AppItem p1, AppItem p2) {
		return p1.getAppName().compareTo(p2.getAppName());
	}
}
