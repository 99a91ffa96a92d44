/*
 * Binds a list of StatSetting name/value pairs to list rows inflated from the layout id given to
 * the constructor. Each row's two TextViews are cached in a holder kept as the view's tag, so
 * recycled rows skip the lookups.
 */
package com.norledex.mdm.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norledex.mdm.R;
import com.norledex.mdm.common.StatSetting;

import java.util.List;

public class StatsAdapter extends ArrayAdapter<StatSetting> {
	Context context; 
	int layoutResID;
	List<StatSetting> statList;

	public StatsAdapter(Context context, int layoutResourceId, List<StatSetting> settings) {
		super(context, layoutResourceId, settings);
		this.context = context;
		this.statList = settings;
		this.layoutResID = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		StatItemHolder holder = null;

		if (row == null) {
			// The cast needs the adapter to be built with an Activity context; any other Context
			// throws ClassCastException here.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			holder = new StatItemHolder();
			row = inflater.inflate(this.layoutResID, parent, false);
			holder.Name = (TextView) row.findViewById(R.id.txtName);
			holder.Value = (TextView) row.findViewById(R.id.txtValue);
			row.setTag(holder);
		} else {
			holder = (StatItemHolder) row.getTag();
		}

		// Reads the same list that was passed to the superclass, so position indexes it directly.
		StatSetting logItem = statList.get(position);
		holder.Name.setText(logItem.getName());
		holder.Value.setText(logItem.getValue());
		
		return row;
	}

	private static class StatItemHolder {
		TextView Name;
		TextView Value;
	}
}
