/*
 * Tests CarserWsServiceHelper against AppTest's local server. Each test registers a lambda under
 * an operation name in server.carserOps, calls the helper, and checks how parameters are sent and
 * how XML rows, strings, booleans and faults come back. pointAtServer runs before every test: it
 * stores the service URL in Prefs and only then builds the helper from the same context.
 */
package my.com.quavero.moneyxpress.android.bll.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;

import agentserver.AgentServer;
import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterPhotoInfo;
import my.com.quavero.moneyxpress.android.info.telco.AirtimeLogInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class CarserWsServiceHelperTest extends AppTest {

	private CarserWsServiceHelper helper;

	@Before
	public void pointAtServer() {
		Context context = RuntimeEnvironment.getApplication();
		// Points the helper's service URL at the local server's carserws path; it is set before
		// the helper below is constructed.
		Prefs.setCaCarserWsUrl(context, server.baseUrl() + "/carserws/1_0");
		helper = new CarserWsServiceHelper(context);
	}

	@Test
	public void listRowsFillTheFieldsByTypeAndKeepTheRest() throws Exception {
		// The handler ignores its parameters and returns two rows: the first has every field plus
		// an extra unknown element, and the second has only an ID.
		server.carserOps.put("TestListXML", p -> "<AirtimeLogInfo><AirtimeLog><ID>7</ID><telco>DIGI</telco><amount>12.5</amount>"
				+ "<create_date>2026-03-04 05:06:07</create_date><unknown>x</unknown></AirtimeLog><AirtimeLog><ID>8</ID></AirtimeLog></AirtimeLogInfo>");
		// Arguments are operation, parameters (none here), root element, row element and the class
		// each row is filled into.
		List<AirtimeLogInfo.AirtimeLog> rows = helper.callList("TestListXML", null, "AirtimeLogInfo", "AirtimeLog", AirtimeLogInfo.AirtimeLog.class);

		assertEquals(2, rows.size());
		assertEquals(7, rows.get(0).ID);
		assertEquals("DIGI", rows.get(0).telco);
		assertEquals(12.5, rows.get(0).amount, 0);
		// create_date arrives as text and is parsed into a date; formatting it back with
		// AgentServer.DATE_TIME gives the same string.
		assertEquals("2026-03-04 05:06:07", new SimpleDateFormat(AgentServer.DATE_TIME).format(rows.get(0).create_date));
		// Fields absent from a row stay empty strings for text and null for dates, rather than
		// failing the parse.
		assertEquals("", rows.get(1).telco);
		assertNull(rows.get(1).create_date);

		server.carserOps.put("TestFlagXML", p -> "<ArmasterPhotoInfo><ArmasterPhoto><deleted>1</deleted></ArmasterPhoto></ArmasterPhotoInfo>");
		// A boolean field written as "1" in the XML reads back as true.
		assertTrue(helper.callList("TestFlagXML", null, "ArmasterPhotoInfo", "ArmasterPhoto", ArmasterPhotoInfo.ArmasterPhoto.class).get(0).deleted);

		server.carserOps.put("TestEmptyXML", p -> "<AirtimeLogInfo/>");
		// A self-closing root with no rows gives an empty list rather than null.
		assertTrue(helper.callList("TestEmptyXML", null, "AirtimeLogInfo", "AirtimeLog", AirtimeLogInfo.AirtimeLog.class).isEmpty());
	}

	@Test
	public void parametersGoInOrderAsText() throws Exception {
		// Echoes the received map's toString, so the reply shows parameter order and how each
		// value was turned into text.
		server.carserOps.put("TestEcho", p -> AgentServer.string(p.toString()));
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("b", "x & y");
		params.put("a", 2.5);
		params.put("n", null);
		params.put("photo", new byte[] { 1, 2, 3 });
		// Insertion order b, a, n, photo is kept; "x & y" arrives unescaped, 2.5 arrives as text,
		// null arrives as an empty string, and bytes 1, 2, 3 arrive Base64-encoded as AQID.
		assertEquals("{b=x & y, a=2.5, n=, photo=AQID}", helper.callString("TestEcho", params));

		// Returns true only when v is "yes", so sending "no" checks that a false reply is read as
		// false.
		server.carserOps.put("TestBool", p -> AgentServer.bool(p.get("v").equals("yes")));
		params = new LinkedHashMap<String, Object>();
		params.put("v", "no");
		assertFalse(helper.callBoolean("TestBool", params));
	}

	@Test
	public void serverErrorsAreThrownWithTheirMessage() throws Exception {
		server.carserOps.put("TestFault", p -> {
			// The fault text must reach the caller unchanged as the exception message.
			throw new AgentServer.Fault("Insufficient balance.");
		});
		try {
			helper.callBoolean("TestFault", null);
			fail();
		} catch (Exception e) {
			assertEquals("Insufficient balance.", e.getMessage());
		}
		try {
			// For an operation the server does not know, only the operation name is checked in the
			// message.
			helper.callString("NoSuchOperation", null);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("NoSuchOperation"));
		}
	}

}
