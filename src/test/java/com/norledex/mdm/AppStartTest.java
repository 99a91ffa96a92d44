package com.norledex.mdm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationFromManifestOpensDatabaseAndBuildsDataContext() {
		NorledexMDM app = (NorledexMDM) RuntimeEnvironment.getApplication();

		assertNotNull(app.objDC);
		assertNotNull(NorledexMDM.getDBUtil());
		assertTrue(app.getDatabasePath("norledexmdm.db").exists());
		assertNotNull(NorledexMDM.getDBUtil().FetchAll_Messages(""));
	}
}
