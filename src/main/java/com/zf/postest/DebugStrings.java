/*
 * Turns JavaPOS numeric codes and raw bytes into readable text for the test panels and the debug
 * log. Each lookup method switches over JposConst constants and returns the constant's name, with
 * a fallback for codes it does not list. convertToHex renders byte arrays, and the track table
 * converts in both directions between MSR track-selection names and their numeric values.
 */
package com.zf.postest;

import jpos.JposConst;

public class DebugStrings
{
	/**
	 * Puts a space before every byte, pads one-digit hex values with a zero, then upper-cases the
	 * result; for example {0x0A, 0x1F} gives " 0A 1F", and an empty array gives an empty string.
	 */
	public static String convertToHex(byte []bytes)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<bytes.length; i++)
		{
			String s = Integer.toHexString(bytes[i]);
			if(s.length() ==1)
				sb.append(" 0" + s);
			else
				sb.append(" "+s);
		}
		return sb.toString().toUpperCase();
	}
	
	/**
	 * Returns the JposConst name of an error code, such as JPOS_E_CLAIMED, or "Unknown" when the
	 * code matches none of the listed cases.
	 */
	public static String getErrorName(int errorCode)
	{
		String val="";
		switch(errorCode)
		{
			case	JposConst.JPOS_SUCCESS:			val="JPOS_SUCCESS";           break;
			case	JposConst.JPOS_E_CLOSED:			val="JPOS_E_CLOSED";          break;
			case	JposConst.JPOS_E_CLAIMED:			val="JPOS_E_CLAIMED";         break;
			case	JposConst.JPOS_E_NOTCLAIMED:		val="JPOS_E_NOTCLAIMED";      break;
			case	JposConst.JPOS_E_NOSERVICE:			val="JPOS_E_NOSERVICE";       break;
			case	JposConst.JPOS_E_DISABLED:			val="JPOS_E_DISABLED";        break;
			case	JposConst.JPOS_E_ILLEGAL:			val="JPOS_E_ILLEGAL";         break;
			case	JposConst.JPOS_E_NOHARDWARE:		val="JPOS_E_NOHARDWARE";      break;
			case	JposConst.JPOS_E_OFFLINE:			val="JPOS_E_OFFLINE";         break;
			case	JposConst.JPOS_E_NOEXIST:			val="JPOS_E_NOEXIST";         break;
			case	JposConst.JPOS_E_EXISTS:			val="JPOS_E_EXISTS";          break;
			case	JposConst.JPOS_E_FAILURE:			val="JPOS_E_FAILURE";         break;
			case	JposConst.JPOS_E_TIMEOUT:			val="JPOS_E_TIMEOUT";         break;
			case	JposConst.JPOS_E_BUSY:				val="JPOS_E_BUSY";            break;
			case	JposConst.JPOS_E_EXTENDED:			val="JPOS_E_EXTENDED";        break;
			default:                                 val="Unknown";
		}
		return val;
	}

	/**
	 * Maps the three error-response values to their names; any other value gives "Unknown".
	 */
	public static String getErrorResponseString(int resp)
	{
		String val="";
		switch(resp)
		{
			/* Return codes */
			case	JposConst.JPOS_ER_RETRY:			val="JPOS_ER_RETRY";       break;
			case	JposConst.JPOS_ER_CLEAR:			val="JPOS_ER_CLEAR";       break;
			case    JposConst.JPOS_ER_CONTINUEINPUT:        val="JPOS_ER_CONTINUEINPUT";  break;
			default:                                 val="Unknown";
		}
		return val;
	}

	public static String getErrorLocusString(int locus)
	{
		String val="";
		switch(locus)
		{
			/* Error locii */
			case	JposConst.JPOS_EL_OUTPUT:			val="JPOS_EL_OUTPUT";          break;
			case	JposConst.JPOS_EL_INPUT:			val="JPOS_EL_INPUT";           break;
			case	JposConst.JPOS_EL_INPUT_DATA:		val="JPOS_EL_INPUT_DATA";      break;
			default:                                 val="Unknown";
		}
		return val;
	}

	/**
	 * Unlike the other lookups, an unmatched status falls back to upper-case "UNKNOWN", so callers
	 * that compare results should not assume one spelling.
	 */
	public static String getStatusUpdateEventString(int stat)
	{
		String s;

		switch ( stat ) {
			case JposConst.JPOS_SUE_POWER_ONLINE:			              s = "JPOS_SUE_POWER_ONLINE";               break;
			case JposConst.JPOS_SUE_POWER_OFF:			              s = "JPOS_SUE_POWER_OFF";                  break;
			case JposConst.JPOS_SUE_POWER_OFFLINE:                     s = "JPOS_SUE_POWER_OFFLINE";              break;
			case JposConst.JPOS_SUE_POWER_OFF_OFFLINE:                 s = "JPOS_SUE_POWER_OFF_OFFLINE";          break;
			case JposConst.JPOS_SUE_UF_PROGRESS:                        s = "JPOS_SUE_UF_PROGRESS";                break;
			case JposConst.JPOS_SUE_UF_COMPLETE:                        s = "JPOS_SUE_UF_COMPLETE";                break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_OK:                   s = "JPOS_SUE_UF_FAILED_DEV_OK";           break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_UNRECOVERABLE:        s = "JPOS_SUE_UF_FAILED_DEV_UNRECOVERABLE"; break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_NEEDS_FIRMWARE:       s = "JPOS_SUE_UF_DEV_NEEDS_FIRMWARE";      break;
			case JposConst.JPOS_SUE_UF_FAILED_DEV_UNKNOWN:              s = "JPOS_SUE_UF_FAILED_DEV_UNKNOWN";      break;
			case JposConst.JPOS_SUE_UF_COMPLETE_DEV_NOT_RESTORED:       s = "JPOS_SUE_UF_COMPLETE_DEV_NOT_RESTORED"; break;
			default:                                                    s = "UNKNOWN";
		}
		return s;
	}


	/**
	 * The index order forms a bit mask: bit 0 is track 1, bit 1 track 2, bit 2 track 3 and bit 3
	 * track 4. So index 5 (binary 0101) is MSR_TR_1_3, and index 15 is all four tracks.
	 */
	public static String ttr_stringarray[] = {
		"MSR_TR_NONE",
		"MSR_TR_1",
		"MSR_TR_2",
		"MSR_TR_1_2",
		"MSR_TR_3",
		"MSR_TR_1_3",
		"MSR_TR_2_3",
		"MSR_TR_1_2_3",
		"MSR_TR_4",
		"MSR_TR_1_4",
		"MSR_TR_2_4",
		"MSR_TR_1_2_4",
		"MSR_TR_3_4",
		"MSR_TR_1_3_4",
		"MSR_TR_2_3_4",
		"MSR_TR_1_2_3_4"
	};

	/**
	 * Searches linearly for an exact name match. An unknown name returns 0, the same as
	 * MSR_TR_NONE, and a null argument throws NullPointerException from compareTo.
	 */
	public static int getTracks(String t)
	{
		for(int i=0; i<ttr_stringarray.length; i++)
		{
			if(ttr_stringarray[i].compareTo(t)==0)
				return i;
		}
		return 0;
	}

	/**
	 * There is no range check: t must be 0 to 15, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getTracks(int t)
	{
		return ttr_stringarray[t];
	}
	
}
