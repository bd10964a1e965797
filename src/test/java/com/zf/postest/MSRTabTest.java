/*
 * Tests the MSR tab. Each test drives an MSR112Component through helpers inherited from
 * DeviceTabTest, which click controls, choose list entries and feed swipe lines, and then checks
 * the log, the shown properties and the panel text. CARD is the good swipe: a track 1 and a track
 * 2 joined by |. badInput is the failing swipe.
 */
package com.zf.postest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSR;

import org.junit.Test;

public class MSRTabTest extends DeviceTabTest
{
	static final String CARD = "%B4111111111111111^DOE/JOHN A.MR^2512101123400000?|;4111111111111111=25121011234?|";

	protected Object create()
	{
		return new MSR112Component();
	}

	protected String inputFile()
	{
		return "MSR.input";
	}

	protected String goodInput()
	{
		return CARD;
	}

	protected String badInput()
	{
		return "%B4111^DOE/JOHN^2512101?|;4111=2512101";
	}

	/**
	 * Each swipe needs DataEventEnabled clicked first. It waits for the DataEvent in the log and
	 * then for CardType to read BANK, so the caller checks only a delivered card.
	 */
	private void swipe(String card) throws Exception
	{
		click("DataEventEnabled");
		input(card);
		awaitLog("DataEvent occurred");
		awaitProp("CardType", "BANK");
	}

	@Test
	public void msrPropertyControls() throws Exception
	{
		click("open");
		click("claim");
		click("DecodeData");
		click("ParseDecodeData");
		click("TransmitSentinels");
		select("tracksToRead", "MSR_TR_2");
		select("errorReportingType", "MSR_ERT_TRACK");
		for (String s : new String[] { "DecodeData=FALSE", "ParseDecodeData=TRUE", "TransmitSentinels=TRUE",
			"TracksToRead=MSR_TR_2", "ErrorReportingType=MSR_ERT_TRACK" })
			assertTrue(s, log().contains(s));
		assertEquals("MSR_TR_2", prop("TracksToRead"));
		assertEquals("MSR_ERT_TRACK", prop("ErrorReportingType"));
		assertEquals("TRUE", prop("TransmitSentinels"));
	}

	@Test
	public void swipeShowsTracksAndParsedFields() throws Exception
	{
		enable();
		click("ParseDecodeData");
		swipe(CARD);
		// 48 and 28 are the lengths of CARD's track 1 and track 2 text between the sentinels:
		// 1+16+1+13+1+16 for track 1 and 16+1+11 for track 2.
		assertTrue(log().contains("Track 1:48"));
		assertTrue(log().contains("Track 2:28"));
		for (String s : new String[] { "B4111111111111111^DOE/JOHN A.MR^2512101123400000", "48",
			"4111111111111111=25121011234", "4111111111111111", "2512", "DOE", "JOHN", "A", "MR", "101", "123400000", "1234" })
			assertTrue(s, shows(panel, s));
	}

	@Test
	public void undecodedTracksShowAsHex() throws Exception
	{
		enable();
		click("DecodeData");
		click("TransmitSentinels");
		// Track 1 is empty and track 2 is ;12?. With DecodeData now off and sentinels sent, each
		// byte drops by 0x30, so ; 1 2 ? give 0B 01 02 0F.
		swipe("|;12?|");
		assertTrue(shows(panel, " 0B 01 02 0F"));
	}

	@Test
	public void retrieveCardPropertyMode() throws Exception
	{
		enable();
		click("ParseDecodeData");
		click("1.12 retrieveCardProperty");
		assertTrue(log().contains("JPOS 1.12 Mode=TRUE"));
		swipe(CARD);
		awaitProp("1.12:Surname", "\"DOE\"");
		assertTrue(shows(panel, "retrieveCardProperty()"));
		assertTrue(shows(panel, "Surname"));
		assertTrue(shows(panel, "DOE"));
	}

	@Test
	public void retrieveCardPropertyModeShowsEighteenAndNamesFailures() throws Exception
	{
		// a service that lists 19 card properties and cannot retrieve a 20th
		((MSR112Component)component).msr = new MSR()
		{
			public String getCardPropertyList()
			{
				return "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,Gone";
			}

			public void retrieveCardProperty(String name, String[] value) throws JposException
			{
				if (name.equals("Gone"))
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				value[0] = name.toLowerCase();
			}
		};
		click("open");
		click("1.12 retrieveCardProperty");
		// Of the 20 listed names, the panel is expected to show only the first 18, so p18 appears
		// and p19 does not. Gone still shows its error code.
		assertEquals("\"JPOS_E_ILLEGAL\"", prop("1.12:Gone"));
		assertTrue(shows(panel, "p18"));
		assertFalse(shows(panel, "p19"));
	}

	@Test
	public void clearInputPropertiesBlanksTheCard() throws Exception
	{
		enable();
		swipe(CARD);
		click("clearInputProperties");
		assertTrue(log().contains("msr.clearInputProperties();"));
		assertEquals("", prop("CardType"));
	}

	@Test
	public void trackErrorsGiveExtendedCodes() throws Exception
	{
		enable();
		select("errorReportingType", "MSR_ERT_TRACK");
		click("DataEventEnabled");
		// The second track of badInput lacks its closing ?, so with track error reporting the
		// error is extended. Track 1 is whole and still reports success.
		input(badInput());
		answerDialog("JPOS_ER_CLEAR");
		awaitLog("Extended Error Code:");
		assertTrue(log().contains("ErrorCode = JPOS_E_EXTENDED"));
		assertTrue(log().contains("Track 1 = JPOS_SUCCESS"));
	}
}
