package com.norledex.mdm.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.Utils;

/**
 * Opened by Settings' "Manage space" in place of "Clear data" (android:manageSpaceActivity): the
 * enrollment lives in the app's data, so only the cache and the decrypted copies of documents can
 * be freed here.
 */
public class ActivityManageSpace extends Activity
{
	public static final String TAG = "ActivityManageSpace";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			UI.LoadTitlebar_Custom_Back(this, this, R.layout.manage_space, "", getString(R.string.manage_space_title));
			findViewById(R.id.btnFreeSpace).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ContentUtils.deleteDecryptedContentFiles("alldec");
					ContentUtils.DeleteDirectory(getCacheDir(), true, "");
					finish();
				}
			});
		} catch (Exception ex)
		{
			Utils.LogError(TAG, "onCreate", ex);
		}
	}
}
