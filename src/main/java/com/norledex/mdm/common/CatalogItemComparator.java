/*
 * Orders catalog items by app name, ascending, using case-sensitive String.compareTo.
 */
package com.norledex.mdm.common;

import java.util.Comparator;

class CatalogItemComparator implements Comparator<CatalogItem> {
    @Override
    public int compare(CatalogItem o1, CatalogItem o2) {
        return o1.getAppName().compareTo(o2.getAppName());
    }
}
