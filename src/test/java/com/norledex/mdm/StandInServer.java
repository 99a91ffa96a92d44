package com.norledex.mdm;

import com.norledex.mdm.constant.SP.Constants;

import mdmserver.MdmServerStandIn;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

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

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}
}
