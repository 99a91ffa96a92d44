package com.norledex.mdm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norledex.mdm.constant.SP.Constants;

import mdmserver.MdmServerStandIn;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.util.function.BooleanSupplier;

/**
 * Test rule: the MDM server stand-in on 127.0.0.1 with an empty data folder of its own, and the app
 * pointed at it for the test.
 */
public class StandInServer extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	public MdmServerStandIn server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		server = new MdmServerStandIn(folder.newFolder("data"), 0);
		Constants.serviceUrl = server.serviceUrl();
		Constants.serviceUpdatesUrl = server.serviceUpdatesUrl();
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}
}
