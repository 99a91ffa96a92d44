/*
 * Builds the settings category list and passes the chosen category to the host activity.
 * onCreateView inflates the list layout and calls InitUIElements. That method collects a fixed run
 * of category keys, plus two optional ones, with their display titles into two comma-joined
 * strings through AddCategoryRow. It then splits them back into parallel arrays and binds them to
 * CustomArrayAdapter. A row click reads the category from the row view's tag, records the position
 * in the static listitem_position_selected and checks the row. It then forwards position and
 * category to mCallback, which onAttach takes from the host activity.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.controller.CustomArrayAdapter;
import com.norledex.mdm.util.Utils;

public class ActivityStatsFragList extends Fragment {
	private Fragment frag = null;
	final public static String TAG = "AMTELMDM_ActivityStatsFragList";
	private View view = null;
	private Activity act = null;
	private Context context = null;
	private DataContext objDC = null;
	private ListView list = null;

	/**
	 * Static, so every instance shares it and it outlives a re-created fragment; only the row
	 * click handler writes it.
	 */
	public static int listitem_position_selected = 0; // last selected position

	public interface OnItemSelectedListener {
		public void onItemSelected(int position, String category);
	}

	/**
	 * Set in onAttach by casting the host activity; if the host does not implement the interface,
	 * the cast's exception is logged and this stays null, and a later click then ends in the
	 * handler's catch block.
	 */
	public OnItemSelectedListener mCallback;

	public ActivityStatsFragList() {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			Utils.Log(TAG, "onAttach   ");
			mCallback = (OnItemSelectedListener) activity;
		} catch (Exception e) {
			Utils.LogError(TAG, "LogError", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			frag = this;
			context = Utils.GetContext(null);
			act = frag.getActivity();

			Utils.Log(TAG, "ActivityStatsFragList onCreateView ");
			view = inflater.inflate(R.layout.frag_stats, container, false);
			view.setBackgroundColor(getResources().getColor(R.color.white));
			act = getActivity();
			context = Utils.GetContext(null);

			objDC = new DataContext();

			list = (ListView) view.findViewById(R.id.list);
			list.setBackgroundColor(getResources().getColor(R.color.white));
			InitUIElements();
		} catch (Exception e) {
			Utils.LogError(TAG, "onCreate", e);
		}
		return view;
	}

	/**
	 * Appends the key and its display title, each preceded by a comma once its builder is
	 * non-empty, so index i of both split arrays names the same row; after "deviceinfo" and "make"
	 * the key builder holds "deviceinfo,make".
	 */
	private void AddCategoryRow(String cat, StringBuilder sbCat,
			StringBuilder sbTitle) {
		try {
			// The title is fetched before either builder changes, so if it throws, neither gets an
			// entry and the pairing stays aligned.
			String title = Utils.GetStatsDisplayText(cat);
			if (!sbCat.toString().equals("")) {
				sbCat.append(",");
			}
			sbCat.append(cat);
			if (!sbTitle.toString().equals("")) {
				sbTitle.append(",");
			}
			sbTitle.append(title);
		} catch (Exception e) {
			Utils.LogError("AMTELMDM_ActivityStatsFragList",
					"AddCategoryRow", e);
		}
	}

	private void InitUIElements() {
		StringBuilder sbCategories = new StringBuilder(); // stat_category
		StringBuilder sbTitles = new StringBuilder(); // stat_title
		try {
			if (objDC == null) {
				objDC = new DataContext();
			}
			AddCategoryRow("deviceinfo", sbCategories, sbTitles);
			AddCategoryRow("make", sbCategories, sbTitles);
			AddCategoryRow("connection", sbCategories, sbTitles);
			AddCategoryRow("location", sbCategories, sbTitles);
			AddCategoryRow("memory", sbCategories, sbTitles);
			AddCategoryRow("plans", sbCategories, sbTitles);
			AddCategoryRow("exchange", sbCategories, sbTitles);
			AddCategoryRow("certs", sbCategories, sbTitles);
			AddCategoryRow("notes", sbCategories, sbTitles);
			// Optional rows shift the positions of every later row such as "checkupdates", which
			// is why the click handler finds the category from the row's tag and not from its
			// position.
			if (objDC != null && objDC.IsAppPasswordEnabled()) {
				AddCategoryRow("change_apppassword", sbCategories, sbTitles); // optional
			}
			if (Utils.cBool(objDC
					.getPS(Constants.IsRestrictionsEnabled))) {
				AddCategoryRow("appsettings", sbCategories, sbTitles); // optional
			}

			AddCategoryRow("checkupdates", sbCategories, sbTitles);

		} catch (Exception e) {
			Utils.LogError("AMTELMDM_ActivityStatsFragList",
					"InitUIElements LoadStatCategories", e);
		}
		// Runs even when collecting failed partway, binding whatever rows were gathered; with
		// none, each split array holds a single empty string.
		try {
			String[] cat_array = sbCategories.toString().split(",");
			String[] title_array = sbTitles.toString().split(",");

			CustomArrayAdapter ArrayAdapter = new CustomArrayAdapter(context,
					R.layout.row, cat_array, title_array,
					UI.UseFragments(context, act));
			list.setAdapter(ArrayAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View customselected_listrow, int position, long id) {
					try {
						String cat = "";
						if (customselected_listrow != null) {
							cat = Utils.cStr(customselected_listrow.getTag(R.string.category));
						}

						// A row with no category tag opens the "deviceinfo" page.
						if (cat.equals("")) {
							cat = "deviceinfo"; // default
						}
						// An "rtum" row does nothing while RTUM is disabled: no selection is
						// stored, no row is checked and no callback fires.
						if (cat.equals("rtum") && !objDC.IsRTUMEnabled()) {
							// do nothing
						} else {
							// highlight the clicked row
							listitem_position_selected = position;
							if (list != null) {
								// Marks the clicked row as checked so the list shows which page is
								// open.
								list.setItemChecked(position, true);
							}
							mCallback.onItemSelected(position, cat);
							Utils.Log(TAG, "onItemClick  listitem_position_selected = " +  listitem_position_selected );
						}
					} catch (Exception e) {
						Utils.LogError(TAG, "list_setOnItemClickListener", e);
					}
				}
			});

		} catch (Exception e) {
			Utils.LogError(TAG, "InitUIElements", e);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
