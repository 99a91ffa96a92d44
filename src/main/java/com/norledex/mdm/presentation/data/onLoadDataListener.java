/*
 * Callbacks the data fragments call on their activity with items, origin and error.
 */
package com.norledex.mdm.presentation.data;

public interface onLoadDataListener
{
    void onLoadComplete(String tag, Object catalogItems, String from, String error);
    void onLoadSearchComplete(String tag, Object catalogItems, String from);
}
