/*
 * Stand-in for a POS keyboard device service; no keyboard is behind it. A line of its input file
 * is a key press: the key code as a number.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.POSKeyboardConst;
import jpos.services.POSKeyboardService115;

public class StandInPOSKeyboard extends StandInService
{
	public StandInPOSKeyboard()
	{
		props.put("CapKeyUp", false);
		props.put("EventTypes", POSKeyboardConst.KBD_ET_DOWN);
	}

	protected Class<?> serviceInterface()
	{
		return POSKeyboardService115.class;
	}

	protected Map<String, Object> blankData()
	{
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("POSKeyData", 0);
		d.put("POSKeyEventType", 0);
		return d;
	}

	protected Object parse(String line)
	{
		int key;
		try
		{
			key = Integer.parseInt(line);
		} catch (NumberFormatException e) {
			return inputError(JposConst.JPOS_E_FAILURE, 0);
		}
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("Status", key);
		d.put("POSKeyData", key);
		d.put("POSKeyEventType", POSKeyboardConst.KBD_KET_KEYDOWN);
		return d;
	}
}
