/*
 * Stand-in for an MSR device service; no card reader is behind it. A line of its input file is a
 * swipe: track 1 as %...?, tracks 2 and 3 as ;...?, joined by |. The data are parsed as ISO 7813
 * track 1 (format B) and track 2.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.services.MSRService115;

public class StandInMSR extends StandInService
{
	private static final String FIELDS = "AccountNumber,ExpirationDate,FirstName,MiddleInitial,ServiceCode,"
		+ "Suffix,Surname,Title,Track1DiscretionaryData,Track2DiscretionaryData";

	public StandInMSR()
	{
		props.put("CapISO", true);
		props.put("CapJISOne", false);
		props.put("CapJISTwo", false);
		props.put("CapTransmitSentinels", true);
		props.put("CapWritableTracks", MSRConst.MSR_TR_NONE);
		props.put("CapCardAuthentication", "");
		props.put("CapDataEncryption", MSRConst.MSR_DE_NONE);
		props.put("CapDeviceAuthentication", MSRConst.MSR_DA_NOT_SUPPORTED);
		props.put("CapTrackDataMasking", false);
		props.put("CardTypeList", "BANK");
		props.put("DataEncryptionAlgorithm", MSRConst.MSR_DE_NONE);
		props.put("DecodeData", true);
		props.put("ParseDecodeData", false);
		props.put("TransmitSentinels", false);
		props.put("TracksToRead", MSRConst.MSR_TR_1_2_3);
		props.put("TracksToWrite", MSRConst.MSR_TR_NONE);
		props.put("ErrorReportingType", MSRConst.MSR_ERT_CARD);
		props.put("DeviceAuthenticated", false);
		props.put("DeviceAuthenticationProtocol", MSRConst.MSR_AP_NONE);
		props.put("EncodingMaxLength", 0);
		props.put("WriteCardType", "");
	}

	protected Class<?> serviceInterface()
	{
		return MSRService115.class;
	}

	protected Map<String, Object> blankData()
	{
		Map<String, Object> d = new HashMap<String, Object>();
		for (String s : FIELDS.split(","))
			d.put(s, s.startsWith("Track") ? new byte[0] : "");
		for (int i = 1; i <= 4; i++)
		{
			d.put("Track" + i + "Data", new byte[0]);
			d.put("Track" + i + "EncryptedData", new byte[0]);
			d.put("Track" + i + "EncryptedDataLength", 0);
		}
		d.put("AdditionalSecurityInformation", new byte[0]);
		d.put("CardAuthenticationData", new byte[0]);
		d.put("CardAuthenticationDataLength", 0);
		d.put("CardPropertyList", "");
		d.put("CardType", "");
		return d;
	}

	protected Object call(String name, Object[] args) throws JposException
	{
		if (!name.equals("retrieveCardProperty"))
			return this;
		String prop = (String)args[0];
		if (!("," + props.get("CardPropertyList") + ",").contains("," + prop + ",") || prop.isEmpty())
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "No card property " + prop);
		Object value = props.get(prop);
		((String[])args[1])[0] = value instanceof byte[] ? new String((byte[])value, StandardCharsets.ISO_8859_1)
			: (String)value;
		return null;
	}

	/**
	 * Tracks outside TracksToRead are skipped, empty tracks stay empty; a track without its
	 * sentinels makes the swipe an error.
	 */
	protected Object parse(String line)
	{
		String[] part = line.split("\\|", -1);
		int tracks = (Integer)props.get("TracksToRead");
		String[] text = { "", "", "" };
		Map<String, Object> d = blankData();
		int status = 0;
		int extended = 0;
		for (int i = 0; i < 3 && i < part.length; i++)
		{
			String s = part[i].trim();
			if ((tracks & (1 << i)) == 0 || s.isEmpty())
				continue;
			if (s.charAt(0) != (i == 0 ? '%' : ';'))
				extended |= MSRConst.JPOS_EMSR_START << (8 * i);
			else if (s.length() < 2 || !s.endsWith("?"))
				extended |= MSRConst.JPOS_EMSR_END << (8 * i);
			else
			{
				text[i] = s.substring(1, s.length() - 1);
				byte[] b = ((Boolean)props.get("TransmitSentinels") ? s : text[i]).getBytes(StandardCharsets.ISO_8859_1);
				if (!(Boolean)props.get("DecodeData"))
					for (int j = 0; j < b.length; j++)
						b[j] -= i == 0 ? 0x20 : 0x30;
				d.put("Track" + (i + 1) + "Data", b);
				status |= b.length << (8 * i);
			}
		}
		if (extended != 0)
		{
			if ((Integer)props.get("ErrorReportingType") == MSRConst.MSR_ERT_TRACK)
				return inputError(JposConst.JPOS_E_EXTENDED, extended);
			return inputError(JposConst.JPOS_E_FAILURE, 0);
		}
		d.put("Status", status);
		// Every accepted swipe reports CardType BANK and the same fixed property list, whatever
		// its tracks hold; a real MSR service sets these from the card it reads.
		d.put("CardType", "BANK");
		d.put("CardPropertyList", FIELDS);
		if ((Boolean)props.get("ParseDecodeData"))
		{
			parseTrack1(text[0], d);
			parseTrack2(text[1], d);
		}
		return d;
	}

	/** Format B: B, account number, ^, SURNAME[ SUFFIX]/FIRST[ M][.TITLE], ^, YYMM, service code, discretionary data. */
	private void parseTrack1(String t, Map<String, Object> d)
	{
		String[] f = t.split("\\^", -1);
		if (f.length != 3 || !f[0].startsWith("B") || f[2].length() < 7)
			return;
		d.put("AccountNumber", f[0].substring(1));
		String[] name = f[1].trim().split("/", 2);
		String[] surname = name[0].split(" ", 2);
		d.put("Surname", surname[0]);
		d.put("Suffix", surname.length > 1 ? surname[1] : "");
		String[] given = (name.length > 1 ? name[1] : "").split("\\.", 2);
		d.put("Title", given.length > 1 ? given[1] : "");
		String[] first = given[0].split(" ", 2);
		d.put("FirstName", first[0]);
		d.put("MiddleInitial", first.length > 1 ? first[1] : "");
		d.put("ExpirationDate", f[2].substring(0, 4));
		d.put("ServiceCode", f[2].substring(4, 7));
		d.put("Track1DiscretionaryData", f[2].substring(7).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Account number, =, YYMM, service code, discretionary data; track 1 wins where both give a field. */
	private void parseTrack2(String t, Map<String, Object> d)
	{
		String[] f = t.split("=", 2);
		if (f.length != 2 || f[1].length() < 7)
			return;
		if ("".equals(d.get("AccountNumber")))
		{
			d.put("AccountNumber", f[0]);
			d.put("ExpirationDate", f[1].substring(0, 4));
			d.put("ServiceCode", f[1].substring(4, 7));
		}
		d.put("Track2DiscretionaryData", f[1].substring(7).getBytes(StandardCharsets.ISO_8859_1));
	}
}
