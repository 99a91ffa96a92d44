/*
 * Removes the fragment with a given tag from the activity's support FragmentManager, using a fade
 * transition; nothing happens when no fragment has that tag.
 */
package com.norledex.mdm.presentation.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHelper
{
	// debug constants
	private static final String TAG = " UIHelper ";

	/*
	 * Removes the fragment with the given tag, if it is present
	 */
	public static void removeFragment(FragmentActivity p_FragmentActivity, String p_Fragment)
	{
		FragmentManager fm = p_FragmentActivity.getSupportFragmentManager();
		
		Fragment fragment = fm.findFragmentByTag(p_Fragment);
		if(fragment != null)
		{
			FragmentTransaction ft = p_FragmentActivity.getSupportFragmentManager().beginTransaction();
	
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.remove(fragment);
			// commit schedules the removal rather than doing it at once, and throws
			// IllegalStateException if the activity has already saved its state.
			ft.commit();
		}
	}
	
}
