/*
 * Callback for a browser row click, carrying the clicked row's LogID string.
 */
package com.norledex.mdm.controller;

public interface onBrowserRowClickListener {
	public void onUrlClick(String LogID);
}
