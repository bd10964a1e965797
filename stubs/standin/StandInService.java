/*
 * Stand-in for a vendor's JavaPOS device service; no hardware is behind it. The JavaPOS loader
 * creates it through Factory from stubs/jpos.xml. It keeps the common device rules (open, claim,
 * enable, power notify, checkHealth, the input queue and event delivery) and reads its input, one
 * line an item, from the lines appended to its input file while it is enabled. Any method it does
 * not handle throws JPOS_E_ILLEGAL.
 */
package standin;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;

public abstract class StandInService implements InvocationHandler, Runnable
{
	/**
	 * Creates the service class named in the entry and hands out its proxy.
	 */
	public static class Factory implements JposServiceInstanceFactory
	{
		public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
		{
			try
			{
				StandInService s = (StandInService)Class.forName((String)entry.getPropertyValue("serviceClass"))
					.getConstructor().newInstance();
				s.inputFile = new File((String)entry.getPropertyValue("inputFile"));
				s.props.put("PhysicalDeviceName", entry.getPropertyValue("productName"));
				s.props.put("PhysicalDeviceDescription", entry.getPropertyValue("productDescription"));
				s.props.put("DeviceServiceDescription", entry.getPropertyValue("vendorName"));
				return (JposServiceInstance)Proxy.newProxyInstance(s.getClass().getClassLoader(),
					new Class[] { s.serviceInterface(), JposServiceInstance.class }, s);
			} catch (ReflectiveOperationException e) {
				throw new JposException(JposConst.JPOS_E_NOSERVICE, "Cannot create " + logicalName, e);
			}
		}
	}

	/**
	 * Property values by name, as the getters and setters of the service interface see them.
	 */
	protected final Map<String, Object> props = new HashMap<String, Object>();
	protected EventCallbacks callbacks;
	/**
	 * Input not yet delivered: data as property maps (with the event status under "Status"), or
	 * ErrorEvents.
	 */
	private final List<Object> queue = new ArrayList<Object>();
	private File inputFile;
	private long offset;
	private volatile Thread reader;

	protected StandInService()
	{
		props.put("State", JposConst.JPOS_S_CLOSED);
		props.put("Claimed", false);
		props.put("DeviceEnabled", false);
		props.put("DataEventEnabled", false);
		props.put("FreezeEvents", false);
		props.put("AutoDisable", false);
		props.put("PowerNotify", JposConst.JPOS_PN_DISABLED);
		props.put("PowerState", JposConst.JPOS_PS_UNKNOWN);
		props.put("CapPowerReporting", JposConst.JPOS_PR_STANDARD);
		props.put("CapCompareFirmwareVersion", false);
		props.put("CapStatisticsReporting", false);
		props.put("CapUpdateFirmware", false);
		props.put("CapUpdateStatistics", false);
		props.put("CheckHealthText", "");
		props.put("DeviceServiceVersion", 1015000);
		props.putAll(blankData());
	}

	/** The device category's service interface that the proxy implements. */
	protected abstract Class<?> serviceInterface();

	/** The data properties as clearInputProperties leaves them. */
	protected abstract Map<String, Object> blankData();

	/** One input line as queued data (a property map with "Status") or as an ErrorEvent. */
	protected abstract Object parse(String line);

	/** Methods of the device category; returns this to pass the call on to the common rules. */
	protected Object call(String name, Object[] args) throws JposException
	{
		return this;
	}

	public synchronized Object invoke(Object proxy, Method m, Object[] args) throws JposException
	{
		String name = m.getName();
		switch (name)
		{
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return getClass().getName();
			case "open":
				callbacks = (EventCallbacks)args[1];
				props.put("State", JposConst.JPOS_S_IDLE);
				reader = new Thread(this, "stand-in " + args[0]);
				reader.setDaemon(true);
				reader.start();
				return null;
			case "close":
			case "deleteInstance":
				reader = null;
				queue.clear();
				props.put("DeviceEnabled", false);
				props.put("Claimed", false);
				props.put("State", JposConst.JPOS_S_CLOSED);
				return null;
			case "claim":
				props.put("Claimed", true);
				return null;
			case "release":
				props.put("Claimed", false);
				enable(false);
				return null;
			case "setDeviceEnabled":
				if (!(Boolean)props.get("Claimed"))
					throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
				enable((Boolean)args[0]);
				return null;
			case "setPowerNotify":
				if ((Boolean)props.get("DeviceEnabled"))
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "PowerNotify is set only while disabled");
				props.put("PowerNotify", args[0]);
				return null;
			case "checkHealth":
				if (!(Boolean)props.get("DeviceEnabled"))
					throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
				String[] texts = { "Internal HCheck: Successful", "External HCheck: Successful",
					"Interactive HCheck: Complete" };
				int level = (Integer)args[0];
				if (level < JposConst.JPOS_CH_INTERNAL || level > JposConst.JPOS_CH_INTERACTIVE)
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Unknown level " + level);
				props.put("CheckHealthText", texts[level - JposConst.JPOS_CH_INTERNAL]);
				return null;
			case "getDataCount":
				return queue.size();
			case "clearInput":
				queue.clear();
				return null;
			case "clearInputProperties":
				props.putAll(blankData());
				return null;
		}
		Object ret = call(name, args);
		if (ret != this)
			return ret;
		String prop = name.substring(3);
		if (name.startsWith("get") && props.containsKey(prop))
			return props.get(prop);
		if (name.startsWith("set") && props.containsKey(prop))
		{
			props.put(prop, args[0]);
			return null;
		}
		throw new JposException(JposConst.JPOS_E_ILLEGAL, name + " is not supported by the stand-in");
	}

	/**
	 * Enabling reads only the lines appended from now on; with PowerNotify enabled the device
	 * reports itself online.
	 */
	private void enable(boolean on)
	{
		props.put("DeviceEnabled", on);
		offset = inputFile.length();
		boolean online = on && (Integer)props.get("PowerNotify") == JposConst.JPOS_PN_ENABLED;
		props.put("PowerState", online ? JposConst.JPOS_PS_ONLINE : JposConst.JPOS_PS_UNKNOWN);
		if (online)
			callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(),
				JposConst.JPOS_SUE_POWER_ONLINE));
	}

	/**
	 * The reader: every 100 ms it queues new input lines and delivers the head of the queue while
	 * DataEventEnabled is true and FreezeEvents false. Events are fired outside the lock, since a
	 * listener may block (an error response dialog) while the application reads properties.
	 */
	public void run()
	{
		while (reader == Thread.currentThread())
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			Object item = null;
			synchronized (this)
			{
				if ((Boolean)props.get("DeviceEnabled"))
					readInput();
				if (!queue.isEmpty() && (Boolean)props.get("DataEventEnabled") && !(Boolean)props.get("FreezeEvents"))
				{
					item = queue.remove(0);
					props.put("DataEventEnabled", false);
					if (item instanceof Map)
					{
						Map<String, Object> data = (Map<String, Object>)item;
						item = new DataEvent(callbacks.getEventSource(), (Integer)data.remove("Status"));
						props.putAll(data);
						if ((Boolean)props.get("AutoDisable"))
							enable(false);
					}
				}
			}
			if (item instanceof DataEvent)
				callbacks.fireDataEvent((DataEvent)item);
			else if (item instanceof ErrorEvent)
			{
				callbacks.fireErrorEvent((ErrorEvent)item);
				if (((ErrorEvent)item).getErrorResponse() == JposConst.JPOS_ER_CLEAR)
					synchronized (this)
					{
						queue.clear();
					}
			}
		}
	}

	private void readInput()
	{
		if (inputFile.length() <= offset)
			return;
		try (RandomAccessFile in = new RandomAccessFile(inputFile, "r"))
		{
			byte[] b = new byte[(int)(in.length() - offset)];
			in.seek(offset);
			in.readFully(b);
			int start = 0;
			for (int i = 0; i < b.length; i++)
			{
				if (b[i] != '\n')
					continue;
				String line = new String(b, start, i - start, StandardCharsets.ISO_8859_1).trim();
				if (!line.isEmpty())
					queue.add(parse(line));
				start = i + 1;
			}
			offset += start;
		} catch (java.io.IOException e) {
			System.out.println(inputFile + ": " + e.getMessage());
		}
	}

	protected ErrorEvent inputError(int code, int extended)
	{
		return new ErrorEvent(callbacks.getEventSource(), code, extended, JposConst.JPOS_EL_INPUT,
			JposConst.JPOS_ER_CLEAR);
	}
}
