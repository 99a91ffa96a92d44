package com.norledex.mdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.common.ComplexMore;
import com.norledex.mdm.util.NetworkUtils;

import mdmserver.MdmServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.Vector;

/** The app's SOAP requests against the server stand-in, one per reply type. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	@Rule
	public StandInServer standIn = new StandInServer();

	@Test
	public void complexReplyComesBackAndTheRequestCarriesTheCallersValues() throws Exception {
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", "pollint~15!"));
		new DataContext().setPS("dbname", "tenant7");

		Complex reply = NetworkUtils.UpdateMyLastSyncDateTime(RuntimeEnvironment.getApplication(), ";Model->X", ",di,", "m1");

		assertEquals("success", reply.name);
		assertEquals("pollint~15!", reply.value);
		MdmServerStandIn.Request request = standIn.server.log.get(0);
		assertEquals("UpdateMyLastSyncDateTime", request.method);
		assertTrue(request.body, request.body.contains(">tenant7</DBName>"));
		assertTrue(request.body, request.body.contains(">;Model-&gt;X</DeviceDetails>"));
		assertTrue(request.body, request.body.contains(">m1</MessageID>"));
	}

	@Test
	public void catalogListComesBackWithItsItemsFieldsInPlace() throws Exception {
		standIn.server.setReply("GetDocumentsByCategory", "<Result xsi:type=\"types:CatalogItems\">"
				+ "<CatalogList xsi:type=\"soapenc:Array\">"
				+ item("d1", "http://docs/a.pdf", "Handbook", "HR") + item("d2", "http://docs/b.png", "Map", "Office")
				+ "</CatalogList></Result>");

		CatalogItems items = NetworkUtils.GetDocumentsByCategory("");
		items.setCatalogItems();

		assertEquals(2, items.GetSize());
		CatalogItem second = (CatalogItem) ((Vector<?>) items.getProperty(0)).get(1);
		assertEquals("d2", second.getAppId());
		assertEquals("http://docs/b.png", second.getAppUrl());
		assertEquals("Map", second.getAppName());
		assertEquals("Office", second.getAppCategory());
	}

	@Test
	public void homeImageBytesComeBack() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
		standIn.server.setReply("GetHomeImageByID", "<Result xsi:type=\"types:ComplexMore\">"
				+ "<name xsi:type=\"xsd:string\">success</name><value xsi:type=\"xsd:string\"></value>"
				+ "<ByteArrayName xsi:type=\"xsd:string\">logo.png</ByteArrayName>"
				+ "<ByteArray xsi:type=\"xsd:base64Binary\">" + Base64.getEncoder().encodeToString(png) + "</ByteArray>"
				+ "</Result>");

		ComplexMore reply = NetworkUtils.GetHomeImageByID("3", "logo");

		assertArrayEquals(png, reply.ByteArray);
	}

	@Test
	public void serverDownOrWithoutAnswerGivesNull() throws Exception {
		assertNull(NetworkUtils.UpdateDeviceSettings(RuntimeEnvironment.getApplication(), ";A->1"));

		standIn.server.stop();
		assertNull(NetworkUtils.UpdateDeviceSettings(RuntimeEnvironment.getApplication(), ";A->1"));
	}

	private static String item(String id, String url, String name, String category) {
		return "<CatalogItem><CatalogId>" + id + "</CatalogId><CatalogUrl>" + url + "</CatalogUrl><CatalogName>" + name
				+ "</CatalogName><CatalogCategory>" + category + "</CatalogCategory></CatalogItem>";
	}
}
