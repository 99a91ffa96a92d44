/*
 * Row callbacks: expanding a row passes its LogID string, while a click and the view, download,
 * update and delete actions pass the row model.
 */
package com.norledex.mdm.controller;

public interface onRowActionListener {
	public void onRowExpanded(String LogID);
	public void onRowClick(Object model);
	public void onViewClick(Object model);
	public void onDownloadClick(Object model);
	public void onUpdateClick(Object model);
	public void onDeleteClick(Object model);
}
