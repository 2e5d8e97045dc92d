/*
 * Checks what init sets up and what every later request depends on. After init, ElvaNoPlatform and
 * UuzuProxy report the same operator and spreader ids. Requests from ElvaNoRequest and
 * AsyncUuzuRunner are accepted with status 0. After a second init with another key, both get
 * status 1, so signing follows the key from the latest init. The result format picks XML or JSON
 * for the login callback text.
 */
package com.elvano.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.UuzuProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

/** ElvaNoPlatform.init and the request signing that every later request rests on. */
public class InitTest extends AppTest {

	@Test
	public void initReadsPackidIntoBothSdks() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ElvaNoPlatform.init(host, GAME_ID, APP_KEY, true);
		assertEquals("1", ElvaNoPlatform.getOPID());
		assertEquals("1001", ElvaNoPlatform.getSpreaderId());
		assertEquals("1", UuzuProxy.getOPID());
		assertEquals("1001", UuzuProxy.getSpreaderId());
		assertEquals(3, UuzuProxy.getUserstatus(host));
	}

	@Test
	public void requestsSignedByBothUtilsAreAcceptedAndAWrongKeyIsRefused() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ElvaNoPlatform.init(host, GAME_ID, APP_KEY, true);
		assertEquals(0, new JSONObject(ElvaNoRequest.checkTel(GAME_ID, "13900000000", "1")).getInt("status"));
		assertEquals(0, new JSONObject(new AsyncUuzuRunner().checkVersion("1", "1001")).getInt("status"));

		// A later init replaces the app key for both request paths.
		ElvaNoPlatform.init(host, GAME_ID, "another-key", true);
		JSONObject refused = new JSONObject(ElvaNoRequest.checkTel(GAME_ID, "13900000000", "1"));
		assertEquals(1, refused.getInt("status"));
		assertEquals("签名错误", refused.getString("desc"));
		assertEquals(1, new JSONObject(new AsyncUuzuRunner().checkVersion("1", "1001")).getInt("status"));
	}

	@Test
	public void resultFormatChoosesXmlOrJsonForTheLoginCallback() throws Exception {
		ElvaNoPlatform.setResultFormat("XML");
		String xml = Util.getLoginCallbackData("player", "u-1", "t-1");
		// The XML form puts account, uuid and token next to each other, in that order.
		assertTrue(xml, xml.contains("<account>player</account><uuid>u-1</uuid><token>t-1</token>"));
		ElvaNoPlatform.setResultFormat("json");
		JSONObject json = new JSONObject(Util.getLoginCallbackData("player", "u-1", "t-1"));
		assertEquals("t-1", json.getString("token"));
		// After an unknown name such as yaml, return_format reads json.
		ElvaNoPlatform.setResultFormat("yaml");
		assertEquals("json", ElvaNo.getInstance().return_format);
	}
}
