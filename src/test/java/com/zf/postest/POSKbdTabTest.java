/*
 * Tests the POSKeyboard tab through the DeviceTabTest helpers. A key line of 42 must raise a
 * DataEvent whose key data and key-down event type appear in the panel. clearInputProperties must
 * be refused as no keyboard method.
 */
package com.zf.postest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class POSKbdTabTest extends DeviceTabTest
{
	protected Object create()
	{
		return new POSKbd112Component();
	}

	protected String inputFile()
	{
		return "POSKeyboard.input";
	}

	protected String goodInput()
	{
		return "42";
	}

	protected String badInput()
	{
		// F1 is not a number, so it cannot be read as a key code and makes the bad input.
		return "F1";
	}

	@Test
	public void keyPressShowsTheKeyData() throws Exception
	{
		enable();
		click("DataEventEnabled");
		input("42");
		awaitLog("DataEvent occurred");
		awaitProp("POSKeyData", "42");
		assertTrue(shows(panel, "42"));
		assertTrue(shows(panel, "KBD_KET_KEYDOWN"));
		assertTrue(shows(panel, "KBD_ET_DOWN"));
		assertEquals("FALSE", prop("CapKeyUp"));
	}

	@Test
	public void clearInputPropertiesIsNoKeyboardMethod() throws Exception
	{
		click("open");
		click("clearInputProperties");
		assertTrue(log().contains("clearInputProperties: not a POSKeyboard method"));
	}
}
